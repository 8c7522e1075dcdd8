/*
 * Resets the selfie progress overlay on the processor's handler; SelfieUploadCallback posts it
 * after a spoof prediction.
 */
package com.zenvonix.faceoff.liveness.detection;

class HideOverlayRunnable implements Runnable {
    final SelfieUploadCallback callback;

    HideOverlayRunnable(SelfieUploadCallback uploadCallback) {
        callback = uploadCallback;
    }

    public void run() {
        callback.processor.progressOverlay.resetProgress();
    }
}
