/*
 * Task-type ids that are passed as the first argument of AsyncUpdate.updateViews so that one
 * callback can tell which task reported.
 */
package com.drabedex.android.poetry.task;

public final class AsyncUpdateType {
	public static final int NONE = 0;
	public static final int DOWN_VIDEO_TASK=1;
	public static final int GET_SONG_LIST_TASK=2;
	public static final int PLAY_RECORD_TASK=3;
	public static final int CHECK_VERSION_TASK=4;
	public static final int DOWN_UPDATE_FILE_TASK=5;
}
