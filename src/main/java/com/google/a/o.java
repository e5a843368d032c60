package com.google.a;

import com.google.a.b.a.a;

/**
 * A point with float x (a_4) and y (b).
 */
public class o {
  private final float a_4;
  private final float b;

  public o(float x, float y) {
    this.a_4 = x;
    this.b = y;
  }

  public final float a() {
    return a_4;
  }

  public final float b() {
    return b;
  }

  @Override
  public final boolean equals(Object other) {
    if (other instanceof o) {
      o point = (o) other;
      // Coordinates are compared exactly with ==.
      return a_4 == point.a_4 && b == point.b;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    return 31 * Float.floatToIntBits(a_4) + Float.floatToIntBits(b);
  }

  @Override
  public final String toString() {
    StringBuilder result = new StringBuilder(25);
    result.append('(').append(a_4).append(',').append(b).append(')');
    return result.toString();
  }

  /**
   * Orders an array of three points in an order [A,B,C] such that AB < AC and
   * BC < AC and the angle between BC and BA is less than 180 degrees.
   *
   * @param patterns array of three points to order
   */
  public static void a(o[] patterns) {

    // Find distances between points
    float zeroOneDistance = a(patterns[0], patterns[1]);
    float oneTwoDistance = a(patterns[1], patterns[2]);
    float zeroTwoDistance = a(patterns[0], patterns[2]);

    // B is taken as the point opposite the longest side. For (0,0), (10,0), (0,10): side 1-2 is
    // 14.1, the longest, so B = (0,0), A = (10,0), C = (0,10).
    o pointA;
    o pointB;
    o pointC;
    // Assume one closest to other two is B; A and C will just be guesses at first
    if (oneTwoDistance >= zeroOneDistance && oneTwoDistance >= zeroTwoDistance) {
      pointB = patterns[0];
      pointA = patterns[1];
      pointC = patterns[2];
    } else if (zeroTwoDistance >= oneTwoDistance && zeroTwoDistance >= zeroOneDistance) {
      pointB = patterns[1];
      pointA = patterns[0];
      pointC = patterns[2];
    } else {
      pointB = patterns[2];
      pointA = patterns[0];
      pointC = patterns[1];
    }

    // Use cross product to figure out whether A and C are correct or flipped.
    // This asks whether BC x BA has a positive z component, which is the arrangement
    // we want for A, B, C. If it's negative, then we've got it flipped around and
    // should swap A and C.
    if (a(pointA, pointB, pointC) < 0.0f) {
      // In that example the cross product is 0*0 - 10*10 = -100, so A and C swap: A = (0,10), C =
      // (10,0).
      o temp = pointA;
      pointA = pointC;
      pointC = temp;
    }

    // Reorders the array in place; it needs at least three points and only the first three are
    // used.
    patterns[0] = pointA;
    patterns[1] = pointB;
    patterns[2] = pointC;
  }

  /**
   * @param pattern1 first point
   * @param pattern2 second point
   * @return distance between two points
   */
  public static float a(o pattern1, o pattern2) {
    return a.a(pattern1.a_4, pattern1.b, pattern2.a_4, pattern2.b);
  }

  /**
   * Returns the z component of the cross product between vectors BC and BA.
   */
  private static float a(o pointA, o pointB, o pointC) {
    float bX = pointB.a_4;
    float bY = pointB.b;
    return ((pointC.a_4 - bX) * (pointA.b - bY)) - ((pointC.b - bY) * (pointA.a_4 - bX));
  }

}
