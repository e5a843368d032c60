package com.google.a.b.a;

import com.google.zxing.common.detector.MathUtils;

/**
 * ZXing's {@link MathUtils}: a(aX, aY, bX, bY) is the distance between two points.
 */
public final class a {

  private a() {
  }

  public static float a(float aX, float aY, float bX, float bY) {
    return MathUtils.distance(aX, aY, bX, bY);
  }
}
