package com.google.a.e;

import com.google.a.c_2;
import com.google.a.d_2;
import com.google.a.e_2;
import com.google.a.g_2;
import com.google.a.j;
import com.google.a.k;
import com.google.a.m;
import com.google.zxing.oned.MultiFormatOneDReader;

import java.util.Map;

/**
 * Reader of all 1D formats: ZXing's {@link MultiFormatOneDReader}, made with the same hints.
 */
public final class i implements k {
  private final MultiFormatOneDReader a;

  public i(Map<e_2, ?> hints) {
    a = new MultiFormatOneDReader(e_2.a(hints));
  }

  @Override
  public m a(c_2 image, Map<e_2, ?> hints) throws d_2, g_2, j {
    return image.a(a, hints);
  }
}
