/*
 * Template response that pairs with TempRequest and holds the TempEntity list that is set through
 * setConferences.
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;
import com.drabedex.android.poetry.domain.TempEntity;

import java.io.File;
import java.util.List;

/**
 * 模板Response对象，继承ObjectResponse
 */
public class TempResponse extends ObjectResponse{
	private List<TempEntity> conferences;

	
	public List<TempEntity> getConferences() {
		return conferences;
	}

	public void setConferences(List<TempEntity> conferences) {
		this.conferences = conferences;
		new File("");
		
	}
}
