package com.google.a;

import com.google.zxing.Result;

/**
 * A decoded barcode: ZXing's {@link Result}, whose toString() is the decoded text.
 */
public final class m {
  private final Result a;

  m(Result result) {
    a = result;
  }

  @Override
  public String toString() {
    return a.toString();
  }
}
