/*
 * Stand-in for Firebase ML Vision's face detector options (an ML service SDK, not on Maven Central).
 */
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    public static final int FAST = 1;
    public static final int ALL_CONTOURS = 2;
    public static final int ALL_CLASSIFICATIONS = 2;

    private final int performanceMode, contourMode, classificationMode;

    private FirebaseVisionFaceDetectorOptions(int performanceMode, int contourMode, int classificationMode) {
        this.performanceMode = performanceMode;
        this.contourMode = contourMode;
        this.classificationMode = classificationMode;
    }

    public static class Builder {
        /**
         * Contour and classification modes start at 0 here; Firebase's builder starts them at
         * NO_CONTOURS and NO_CLASSIFICATIONS.
         */
        private int performanceMode = FAST, contourMode, classificationMode;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setContourMode(int contourMode) {
            this.contourMode = contourMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(performanceMode, contourMode, classificationMode);
        }
    }
}
