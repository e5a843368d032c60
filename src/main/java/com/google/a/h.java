package com.google.a;

import com.google.zxing.LuminanceSource;

/**
 * ZXing's {@link LuminanceSource} under this package's member names: b() and c() are the width and
 * height, a() the whole matrix and a(y, row) one row.
 */
public abstract class h extends LuminanceSource {

  protected h(int width, int height) {
    super(width, height);
  }

  public final int b() {
    return getWidth();
  }

  public final int c() {
    return getHeight();
  }

  public abstract byte[] a();

  public abstract byte[] a(int y, byte[] row);

  @Override
  public final byte[] getMatrix() {
    return a();
  }

  @Override
  public final byte[] getRow(int y, byte[] row) {
    return a(y, row);
  }
}
