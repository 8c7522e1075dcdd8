/*
 * Contract for code that takes a frame's raw bytes with its FrameMetadata, may draw results on a
 * GraphicOverlay, and can be stopped.
 */
package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

/** Processes camera frames. */
public interface FrameProcessor {

    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) throws FirebaseMLException;

    void stop();
}
