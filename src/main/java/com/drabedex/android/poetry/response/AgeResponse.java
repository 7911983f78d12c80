/*
 * Reply to AgeRequest that holds the list of AgeEntity values returned by "app/6/age.php".
 */
package com.drabedex.android.poetry.response;

import com.drabedex.android.poetry.client.ObjectResponse;
import com.drabedex.android.poetry.domain.AgeEntity;

import java.util.List;

public class AgeResponse extends ObjectResponse {
	private List<AgeEntity> ages;

	public List<AgeEntity> getAges() {
		return ages;
	}

	public void setAges(List<AgeEntity> ages) {
		this.ages = ages;
	}
}
