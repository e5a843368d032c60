package com.google.a.f;

import com.google.a.c_2;
import com.google.a.d_2;
import com.google.a.e_2;
import com.google.a.g_2;
import com.google.a.j;
import com.google.a.k;
import com.google.a.m;
import com.google.zxing.pdf417.PDF417Reader;

import java.util.Map;

/**
 * PDF417 reader: ZXing's {@link PDF417Reader}.
 */
public final class b_2 implements k {
  private final PDF417Reader a = new PDF417Reader();

  @Override
  public m a(c_2 image, Map<e_2, ?> hints) throws d_2, g_2, j {
    return image.a(a, hints);
  }
}
