/*
 * Encoder narrowed to byte arrays; encoding failures raise EncoderException.
 */
package com.drabedex.android.poetry.internal.util.codec;

public interface BinaryEncoder extends Encoder
{
  public byte[] encode(byte[] source) throws EncoderException;
}
