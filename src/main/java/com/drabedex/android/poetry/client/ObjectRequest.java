/*
 * Describes a call by method name, text parameters and expected response class, plus a rule check
 * and a settable timestamp.
 */
package com.drabedex.android.poetry.client;

import java.util.Map;

public interface ObjectRequest<T extends ObjectResponse> {

	public String getApiMethodName();

	public Map<String, String> getTextParams();

	public Class<T> getResponseClass();

	public void check() throws ApiRuleException;
	
	public Long getTimestamp();
	
	public void setTimestamp(Long timestamp);
	
}
