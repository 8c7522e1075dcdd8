/*
 * Stand-in for Firebase ML Vision's detected face (an ML service SDK, not on Maven Central): its
 * box, its contours by type and its classification probabilities.
 */
package com.google.firebase.ml.vision.face;

import android.graphics.Rect;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Unlike Firebase's face, this one has no landmarks, tracking id or head Euler angles.
 */
public class FirebaseVisionFace {
    private final Rect boundingBox;
    private final Map<Integer, List<FirebaseVisionPoint>> contours;
    private final float smiling, leftEyeOpen, rightEyeOpen;

    public FirebaseVisionFace(Rect boundingBox, Map<Integer, List<FirebaseVisionPoint>> contours, float smiling, float leftEyeOpen, float rightEyeOpen) {
        this.boundingBox = boundingBox;
        this.contours = contours;
        this.smiling = smiling;
        this.leftEyeOpen = leftEyeOpen;
        this.rightEyeOpen = rightEyeOpen;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    /** A type the detector did not give has no points. */
    public FirebaseVisionFaceContour getContour(int type) {
        List<FirebaseVisionPoint> points = contours.get(type);
        return new FirebaseVisionFaceContour(type, points == null ? Collections.<FirebaseVisionPoint>emptyList() : points);
    }

    public float getSmilingProbability() {
        return smiling;
    }

    public float getLeftEyeOpenProbability() {
        return leftEyeOpen;
    }

    public float getRightEyeOpenProbability() {
        return rightEyeOpen;
    }
}
