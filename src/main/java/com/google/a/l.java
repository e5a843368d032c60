package com.google.a;

/**
 * A decode failure, as ZXing's {@link com.google.zxing.ReaderException}.
 */
public abstract class l extends Exception {
}
