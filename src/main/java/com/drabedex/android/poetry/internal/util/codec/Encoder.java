package com.drabedex.android.poetry.internal.util.codec;

/**
 * Generic object encoder; failures surface as EncoderException.
 */
public abstract interface Encoder
{
  public abstract Object encode(Object paramObject)
    throws EncoderException;
}
