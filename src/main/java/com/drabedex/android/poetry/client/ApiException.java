/*
 * Checked exception for failed API calls. HttpObjectClient wraps connection failures, bad HTTP
 * statuses, I/O errors and JSON errors in it.
 */
package com.drabedex.android.poetry.client;

/**
 * 接口调用异常
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String message) {
		super(message);
	}

	public ApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApiException(Throwable cause) {
		super(cause);
	}

}
