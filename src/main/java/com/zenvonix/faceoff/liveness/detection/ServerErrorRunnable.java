/*
 * Carries a prediction with code 3 to the processor's handler, where it clears the progress
 * overlay and shows the prediction's message in a dialog whose "Retry again" button restarts
 * selfie capture.
 */
package com.zenvonix.faceoff.liveness.detection;

import com.zenvonix.faceoff.liveness.LivenessPrediction;

class ServerErrorRunnable implements Runnable {
    final LivenessPrediction prediction;
    final SelfieUploadCallback callback;

    ServerErrorRunnable(SelfieUploadCallback uploadCallback, LivenessPrediction livenessPrediction) {
        callback = uploadCallback;
        this.prediction = livenessPrediction;
    }

    public void run() {
        callback.processor.progressOverlay.resetProgress();
        callback.processor.showErrorDialog("Unable to process selfie", prediction.getMessage(), "Retry again");
    }
}
