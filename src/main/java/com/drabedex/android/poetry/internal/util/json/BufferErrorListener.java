/*
 * Error listener that keeps the input passed to start and appends one line per error, such as
 * "JSON error at 12: message", to buffer.
 */
package com.drabedex.android.poetry.internal.util.json;

/**
 * 把解析错误记到buffer里
 */
public class BufferErrorListener implements JSONErrorListener {

	protected StringBuffer buffer = new StringBuffer();

	protected String input;

	public void start(String input) {
		this.input = input;
	}

	public void error(String message, int indexOfError) {
		buffer.append("JSON error at ").append(indexOfError).append(": ").append(message).append('\n');
	}

	public void end() {
	}

}
