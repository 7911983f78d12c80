/*
 * A subtype of ApiException, so any catch of ApiException also receives it.
 */
package com.drabedex.android.poetry.client;

/**
 * 请求参数检查不通过
 */
public class ApiRuleException extends ApiException {

	private static final long serialVersionUID = 1L;

	public ApiRuleException(String message) {
		super(message);
	}

}
