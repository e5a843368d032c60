package com.google.a.c;

import com.google.a.c_2;
import com.google.a.d_2;
import com.google.a.e_2;
import com.google.a.g_2;
import com.google.a.j;
import com.google.a.k;
import com.google.a.m;
import com.google.zxing.datamatrix.DataMatrixReader;

import java.util.Map;

/**
 * Data Matrix reader: ZXing's {@link DataMatrixReader}.
 */
public final class a_2 implements k {
  private final DataMatrixReader a = new DataMatrixReader();

  @Override
  public m a(c_2 image, Map<e_2, ?> hints) throws d_2, g_2, j {
    return image.a(a, hints);
  }
}
