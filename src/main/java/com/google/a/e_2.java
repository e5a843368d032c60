package com.google.a;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decode hints, by the names of ZXing's {@link DecodeHintType}.
 */
public enum e_2 {
  POSSIBLE_FORMATS, TRY_HARDER;

  /**
   * ZXing's hint map for one keyed by e_2: each key and each listed format goes over by name. Keys
   * of other types (f_2 is an encode hint) are no decode hints, so ZXing would ignore them anyway.
   */
  public static Map<DecodeHintType, Object> a(Map<?, ?> hints) {
    if (hints == null) {
      return null;
    }
    Map<DecodeHintType, Object> zxingHints = new EnumMap<>(DecodeHintType.class);
    for (Map.Entry<?, ?> entry : hints.entrySet()) {
      if (entry.getKey() == POSSIBLE_FORMATS) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (Object format : (Collection<?>) entry.getValue()) {
          formats.add(BarcodeFormat.valueOf(((a_2) format).name()));
        }
        zxingHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
      } else if (entry.getKey() instanceof e_2) {
        zxingHints.put(DecodeHintType.valueOf(((e_2) entry.getKey()).name()), entry.getValue());
      }
    }
    return zxingHints;
  }
}
