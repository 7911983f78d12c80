package com.drabedex.android.poetry.internal.util.codec;

/**
 * Generic object decoder; failures surface as DecoderException.
 */
public abstract interface Decoder
{
  public abstract Object decode(Object paramObject)
    throws DecoderException;
}
