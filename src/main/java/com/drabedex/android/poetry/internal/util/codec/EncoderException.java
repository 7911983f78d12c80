/*
 * Checked exception for encoding failures, with either no message or a text message.
 */
package com.drabedex.android.poetry.internal.util.codec;

/**
 * Encoder的异常
 */
public class EncoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncoderException() {
		super();
	}

	public EncoderException(String message) {
		super(message);
	}

}
