/*
 * Checked exception for decoding failures, with either no message or a text message.
 */
package com.drabedex.android.poetry.internal.util.codec;

/**
 * Decoder的异常
 */
public class DecoderException extends Exception {

	private static final long serialVersionUID = 1L;

	public DecoderException() {
		super();
	}

	public DecoderException(String message) {
		super(message);
	}

}
