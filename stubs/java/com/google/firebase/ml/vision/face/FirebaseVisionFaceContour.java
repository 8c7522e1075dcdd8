/*
 * Stand-in for Firebase ML Vision's face contour (an ML service SDK, not on Maven Central): the
 * points of one contour type; type ALL_POINTS holds every point of the face, NOSE_BRIDGE the nose
 * bridge from its top.
 */
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.List;

public class FirebaseVisionFaceContour {
    public static final int ALL_POINTS = 1;
    public static final int NOSE_BRIDGE = 13;

    private final int type;
    private final List<FirebaseVisionPoint> points;

    public FirebaseVisionFaceContour(int type, List<FirebaseVisionPoint> points) {
        this.type = type;
        this.points = points;
    }

    public List<FirebaseVisionPoint> getPoints() {
        return points;
    }
}
