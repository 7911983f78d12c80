/*
 * Template request for the "hyy.conferences.get" method that sends a single "loginid" parameter
 * and whose reply is read as a TempResponse. There is no timestamp, and the check accepts every
 * request.
 */
package com.drabedex.android.poetry.request;

import com.drabedex.android.poetry.client.ApiRuleException;
import com.drabedex.android.poetry.client.ObjectRequest;
import com.drabedex.android.poetry.internal.util.ObjectHashMap;
import com.drabedex.android.poetry.response.TempResponse;

import java.util.Map;

/**
 * 模板Request对象，实现ObjectRequest接口
 */
public class TempRequest implements ObjectRequest<TempResponse> {

	/**
	 *用户ID
	 */
	private Long loginid;
		
	@Override
	public String getApiMethodName() {
		return "hyy.conferences.get";
	}

	/**
	 * 网络连接参数名+value
	 */
	@Override
	public Map<String, String> getTextParams() {
		ObjectHashMap objectMap = new ObjectHashMap();
		// loginid is a Long that stays null until setLoginid is called, and it is put into the map
		// as it is.
		objectMap.put("loginid", loginid);
		return objectMap;
	}

	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		
	}

	@Override
	public Class<TempResponse> getResponseClass() {
		return TempResponse.class;
	}

	/**
	 * 请求前参数检查
	 */
	@Override
	public void check() throws ApiRuleException {

	}

	
	/*****************get/set**********************/
	public Long getLoginid() {
		return loginid;
	}

	public void setLoginid(Long loginid) {
		this.loginid = loginid;
	}
	
}
