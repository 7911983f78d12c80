/*
 * Untyped decoding contract from Object to Object, failing with DecoderException.
 */
package com.drabedex.android.poetry.internal.util.codec;

public interface Decoder
{
  public Object decode(Object source)
    throws DecoderException;
}
