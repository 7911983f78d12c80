package com.drabedex.android.poetry.internal.util.codec;

/**
 * Byte-array form of Encoder.
 */
public abstract interface BinaryEncoder extends Encoder
{
  public abstract byte[] encode(byte[] paramArrayOfByte) throws EncoderException;
}
