package com.google.a;

/**
 * Encode hints, by the names of ZXing's {@link com.google.zxing.EncodeHintType}.
 */
public enum f_2 {
  CHARACTER_SET
}
