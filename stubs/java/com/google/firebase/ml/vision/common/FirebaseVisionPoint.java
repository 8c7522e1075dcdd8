/*
 * Stand-in for Firebase ML Vision's point (an ML service SDK, not on Maven Central): one contour
 * point in the upright image's pixels.
 */
package com.google.firebase.ml.vision.common;

public class FirebaseVisionPoint {
    private final Float x, y, z;

    public FirebaseVisionPoint(Float x, Float y, Float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * No getZ here, unlike Firebase's point.
     */
    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
