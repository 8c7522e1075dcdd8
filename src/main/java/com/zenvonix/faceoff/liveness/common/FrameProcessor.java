/*
 * Contract for analysing one camera frame buffer with its FrameMetadata and an overlay, and for
 * stopping.
 */
package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

public interface FrameProcessor {
    void process(ByteBuffer frame, FrameMetadata frameMetadata, GraphicOverlay overlay) throws FirebaseMLException;
    void stop();
}
