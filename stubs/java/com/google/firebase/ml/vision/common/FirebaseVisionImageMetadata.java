/*
 * Stand-in for Firebase ML Vision's image metadata (an ML service SDK, not on Maven Central):
 * format, size and rotation of a frame.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

/**
 * Holds the format, size and rotation that a Builder sets, but in this stub nothing reads them
 * back, unlike Firebase ML Vision, whose metadata has a getter for each.
 */
public class FirebaseVisionImageMetadata {
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 1;
    public static final int ROTATION_180 = 2;
    public static final int ROTATION_270 = 3;

    private final int format, width, height, rotation;

    private FirebaseVisionImageMetadata(int format, int width, int height, int rotation) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public static class Builder {
        private int format, width, height, rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(format, width, height, rotation);
        }
    }
}
