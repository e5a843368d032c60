package com.google.a;

/**
 * Barcode formats, by the names of ZXing's {@link com.google.zxing.BarcodeFormat}; e_2 maps them
 * onto it by name.
 */
public enum a_2 {
  AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE, PDF_417,
  QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E
}
