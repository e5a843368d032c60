package com.google.a;

/**
 * A barcode was found but its checksum failed, as ZXing's {@link com.google.zxing.ChecksumException}.
 */
public final class d_2 extends l {
}
