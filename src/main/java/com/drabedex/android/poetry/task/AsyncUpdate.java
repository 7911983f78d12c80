/*
 * Result codes that tasks hand to a view callback together with an AsyncUpdateType id identifying
 * which task finished.
 */
package com.drabedex.android.poetry.task;

public interface AsyncUpdate {
	
	public int FAIL=0;
	public int SUCCESS=1;
	public int CANCEL=2;
	public int PWD_USERNAME=3;
	public int NO_USERNAME=4;
	
	public void updateViews(int asyncTaskType,int result);

}
