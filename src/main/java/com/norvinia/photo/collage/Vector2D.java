package com.norvinia.photo.collage;

import android.graphics.PointF;

/**
 * Represents a two-dimensional vector/point.
 */
public class Vector2D extends PointF {
    /**
     * Returns the signed angle from vector a to vector b, in degrees.
     * Both vectors are normalized in place.
     */
    public static float angleBetween(Vector2D a, Vector2D b) {
        a.normalize();
        b.normalize();
        double angleB = Math.atan2(b.y, b.x);
        double angleA = Math.atan2(a.y, a.x);

        // Gives b's angle minus a's, from two atan2 values, so the result lies in (-360, 360) and
        // is not wrapped. For example, a=(1,0) and b=(0,1) give 90.
        return (float) ((angleB - angleA) * 180 / Math.PI);
    }

    /**
     * Converts this vector to one with a length of 1.
     */
    public void normalize() {
        // Scales the vector to length 1 while keeping its direction, so (3,4) becomes (0.6,0.8).
        float r = (float) Math.sqrt(x * x + y * y);
        x /= r;
        y /= r;
    }
}
