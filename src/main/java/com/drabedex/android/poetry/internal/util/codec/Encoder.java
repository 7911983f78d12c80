/*
 * Untyped encoding contract from Object to Object, failing with EncoderException.
 */
package com.drabedex.android.poetry.internal.util.codec;

public interface Encoder
{
  public Object encode(Object source)
    throws EncoderException;
}
