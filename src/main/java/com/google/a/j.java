package com.google.a;

/**
 * No barcode found in the image, as ZXing's {@link com.google.zxing.NotFoundException}.
 */
public final class j extends l {

  private j() {
  }

  public static j a() {
    return new j();
  }
}
