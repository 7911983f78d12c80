package com.drabedex.android.poetry.internal.util.codec;

/**
 * Byte-array form of Decoder.
 */
public abstract interface BinaryDecoder extends Decoder
{
  public abstract byte[] decode(byte[] paramArrayOfByte) throws DecoderException;
}
