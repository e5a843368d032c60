package com.google.a;

import java.util.Map;

/**
 * Decodes a barcode within an image.
 */
public interface k {

  /**
   * @param image image of barcode to decode
   * @param hints decoding options keyed by {@link e_2}, may be null
   * @return {@link m} the decoding result
   */
  m a(c_2 image, Map<e_2,?> hints)
      throws d_2, g_2, j;

}
