package com.zenvonix.faceoff.liveness.common;

import android.graphics.Bitmap;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

/**
 * Takes frames either as a byte buffer with its metadata or as a bitmap, each with an overlay.
 */
public interface VisionImageProcessor {

    /** Processes the images on the Byte Buffer */
    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws FirebaseMLException;

    /** Processes the images on the Bitmap */
    void process(Bitmap bitmap, GraphicOverlay graphicOverlay);

    /** Stops the processor and releases its resources. */
    void stop();
}
