package com.google.a;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;

import java.util.Map;

/**
 * The image to decode: ZXing's {@link BinaryBitmap} over the given binarizer.
 */
public final class c_2 {
  private final BinaryBitmap a;

  public c_2(Binarizer binarizer) {
    a = new BinaryBitmap(binarizer);
  }

  /**
   * Decodes this image with a ZXing reader; hints, result and exceptions are translated to and from
   * this package's types.
   */
  public m a(Reader reader, Map<e_2, ?> hints) throws d_2, g_2, j {
    try {
      return new m(reader.decode(a, e_2.a(hints)));
    } catch (NotFoundException e) {
      throw j.a();
    } catch (ChecksumException e) {
      throw new d_2();
    } catch (FormatException e) {
      throw new g_2();
    }
  }
}
