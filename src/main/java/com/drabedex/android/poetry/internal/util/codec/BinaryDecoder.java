/*
 * Decoder narrowed to byte arrays; decoding failures raise DecoderException.
 */
package com.drabedex.android.poetry.internal.util.codec;

public interface BinaryDecoder extends Decoder
{
  public byte[] decode(byte[] source) throws DecoderException;
}
