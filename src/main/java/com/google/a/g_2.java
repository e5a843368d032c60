package com.google.a;

/**
 * A barcode was found but did not conform to its format, as ZXing's
 * {@link com.google.zxing.FormatException}.
 */
public final class g_2 extends l {
}
