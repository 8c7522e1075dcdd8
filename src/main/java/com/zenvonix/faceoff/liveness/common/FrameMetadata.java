/*
 * An immutable record of a frame's width, height, rotation and facing. Because the constructor is
 * private, it can only be built through FrameMetadataBuilder. FrameConverter reads these values to
 * decode the frame and orient it.
 */
package com.zenvonix.faceoff.liveness.common;

public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;
    private final int facing;

    private FrameMetadata(int width, int height, int rotation, int facing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.facing = facing;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getFacing() {
        return facing;
    }

    /**
     * Fields left unset stay 0 in the built object, and each build call creates a new
     * FrameMetadata from the current values, so one builder can produce several.
     */
    public static class FrameMetadataBuilder{

        private int width;
        private int height;
        private int rotation;
        private int facing;


        public FrameMetadataBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public FrameMetadataBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FrameMetadataBuilder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FrameMetadataBuilder setFacing(int facing) {
            this.facing = facing;
            return this;
        }

        public FrameMetadata build(){
            return new FrameMetadata(width, height, rotation, facing);
        }
    }
}
