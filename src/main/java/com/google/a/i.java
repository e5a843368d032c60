/*
 * Decodes an image by trying a list of k readers in turn until one returns a result. a(hints)
 * builds that list from the POSSIBLE_FORMATS and TRY_HARDER hints and stores the hints in field a.
 * The private a(image) then walks the array b, passing those hints to each reader. The public
 * two-argument a runs both steps in that order, so every decode rebuilds the list from the hints
 * given with it.
 */
package com.google.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Wraps a series of readers and applies them one at a time.
 */
public final class i implements k {

  private Map<e_2, ?> a;
  /**
   * Readers in trial order; stays null until a(hints) runs, and until then a(image) tries none and
   * throws.
   */
  private k[] b;

  @Override
  public m a(c_2 image, Map<e_2,?> hints) throws j {
    a(hints);
    return a(image);
  }

  public void a(Map<e_2, ?> hints) {
    a = hints;
    // Only the presence of the TRY_HARDER key counts; its value is never read.
    boolean tryHarder = hints != null && hints.containsKey(e_2.TRY_HARDER);
    @SuppressWarnings("unchecked")
    Collection<a_2> formats =
        hints == null ? null : (Collection<a_2>) hints.get(e_2.POSSIBLE_FORMATS);
    Collection<k> readers = new ArrayList<>();
    if (formats != null) {
      // Any one of these eleven formats switches on the com.google.a.e.i reader, which goes first
      // or last depending on tryHarder.
      boolean addOneDReader =
          formats.contains(a_2.UPC_A) ||
          formats.contains(a_2.UPC_E) ||
          formats.contains(a_2.EAN_13) ||
          formats.contains(a_2.EAN_8) ||
          formats.contains(a_2.CODABAR) ||
          formats.contains(a_2.CODE_39) ||
          formats.contains(a_2.CODE_93) ||
          formats.contains(a_2.CODE_128) ||
          formats.contains(a_2.ITF) ||
          formats.contains(a_2.RSS_14) ||
          formats.contains(a_2.RSS_EXPANDED);
      // Put 1D readers upfront in "normal" mode
      if (addOneDReader && !tryHarder) {
        readers.add(new com.google.a.e.i(hints));
      }
      if (formats.contains(a_2.QR_CODE)) {
        readers.add(new com.google.a.g.a_2());
      }
      if (formats.contains(a_2.DATA_MATRIX)) {
        readers.add(new com.google.a.c.a_2());
      }
      if (formats.contains(a_2.AZTEC)) {
        readers.add(new com.google.a.a.b_2());
      }
      if (formats.contains(a_2.PDF_417)) {
        readers.add(new com.google.a.f.b_2());
      }
      if (formats.contains(a_2.MAXICODE)) {
        readers.add(new com.google.a.d.a_2());
      }
      // At end in "try harder" mode
      if (addOneDReader && tryHarder) {
        readers.add(new com.google.a.e.i(hints));
      }
    }
    // Also reached when formats names none of the checked formats, such as an empty set; then all
    // six readers are added.
    if (readers.isEmpty()) {
      if (!tryHarder) {
        readers.add(new com.google.a.e.i(hints));
      }

      readers.add(new com.google.a.g.a_2());
      readers.add(new com.google.a.c.a_2());
      readers.add(new com.google.a.a.b_2());
      readers.add(new com.google.a.f.b_2());
      readers.add(new com.google.a.d.a_2());

      if (tryHarder) {
        readers.add(new com.google.a.e.i(hints));
      }
    }
    b = readers.toArray(new k[readers.size()]);
  }

  private m a(c_2 image) throws j {
    if (b != null) {
      for (k reader : b) {
        try {
          // A reader that throws l is skipped and the next one tried; the first value returned
          // wins.
          return reader.a(image, a);
        } catch (l re) {
          // continue
        }
      }
    }
    throw j.a();
  }

}
