package com.zenvonix.faceoff.liveness.detection;

/**
 * Prediction code outside 1 to 3, or no prediction. Retry restarts capture.
 */
class UnknownResponseRunnable implements Runnable {
    final SelfieUploadCallback callback;

    UnknownResponseRunnable(SelfieUploadCallback uploadCallback) {
        callback = uploadCallback;
    }

    public void run() {
        callback.processor.progressOverlay.resetProgress();
        callback.processor.showErrorDialog("Unable to process selfie", "Something went wrong please try again", "Retry");
    }
}
