/*
 * Immutable holder for a camera frame's width, height, rotation and facing, created only through
 * the nested Builder so each value is set by name before build(). Any value not set on the Builder
 * stays 0.
 */
package com.zenvonix.faceoff.liveness.common;

/**
 * Describing the frame metadata passed from Camera to ML Kit.
 */
public class FrameMetadata {

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }


    private final int width;
    private final int height;
    private final int rotation;
    private final int facing;

    public int getFacing() {
        return facing;
    }


    /**
     * Private, so the only way to get an instance is Builder.build().
     */
    private FrameMetadata(int width, int height, int rotation, int facing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.facing = facing;
    }

    /**
     * Builder of {@link FrameMetadata}.
     */
    public static class Builder {

        private int width;
        private int height;
        private int rotation;
        private int facing;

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

        public Builder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        /**
         * Copies the Builder's current int values, so changing or reusing the Builder later does
         * not affect instances already built.
         */
        public FrameMetadata build() {
            return new FrameMetadata(width, height, rotation, facing);
        }
    }
}
