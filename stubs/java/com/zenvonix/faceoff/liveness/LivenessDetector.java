/*
 * Stand-in for the background engine (a native engine with a model, not to be had here). It judges
 * how plain the background is from the frame's luma (the first width x height bytes of an NV21
 * frame): the confidence is 1 less the luma's standard deviation over 64, at least 0, so an even
 * frame gives 1 and a busy one falls towards 0. The mode is the engine's and is not used here.
 */
package com.zenvonix.faceoff.liveness;

import android.content.res.AssetManager;

public class LivenessDetector {
    private boolean initialized;

    public LivenessDetector(AssetManager assetManager) {
        initialized = assetManager != null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public float computeConfidence(byte[] frame, int width, int height, int mode) {
        int count = Math.min(frame.length, width * height);
        if (!initialized || count == 0) return 0f;
        double sum = 0, squares = 0;
        for (int i = 0; i < count; i++) {
            int luma = frame[i] & 0xff;
            sum += luma;
            squares += luma * luma;
        }
        double mean = sum / count;
        double deviation = Math.sqrt(Math.max(0, squares / count - mean * mean));
        return (float) Math.max(0, 1 - deviation / 64);
    }

    public void release() {
        initialized = false;
    }
}
