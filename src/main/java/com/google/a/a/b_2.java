package com.google.a.a;

import com.google.a.c_2;
import com.google.a.d_2;
import com.google.a.e_2;
import com.google.a.g_2;
import com.google.a.j;
import com.google.a.k;
import com.google.a.m;
import com.google.zxing.aztec.AztecReader;

import java.util.Map;

/**
 * Aztec reader: ZXing's {@link AztecReader}.
 */
public final class b_2 implements k {
  private final AztecReader a = new AztecReader();

  @Override
  public m a(c_2 image, Map<e_2, ?> hints) throws d_2, g_2, j {
    return image.a(a, hints);
  }
}
