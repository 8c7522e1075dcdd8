/*
 * Runs on the processor's handler after a non-2xx reply: clears the capture progress and shows a
 * Retry dialog whose button restarts selfie capture.
 */
package com.zenvonix.faceoff.liveness.detection;

class HttpErrorRunnable implements Runnable {
    final SelfieUploadCallback callback;

    HttpErrorRunnable(SelfieUploadCallback uploadCallback) {
        callback = uploadCallback;
    }

    public void run() {
        callback.processor.progressOverlay.resetProgress();
        callback.processor.showErrorDialog("Unable to process selfie", "Something went wrong please try again", "Retry");
    }
}
