/*
 * Posted when the upload request fails with an IOException; on the handler's thread it clears the
 * progress and shows the exception message in a Retry dialog.
 */
package com.zenvonix.faceoff.liveness.detection;

import java.io.IOException;

class UploadFailureRunnable implements Runnable {
    final IOException exception;
    final SelfieUploadCallback callback;

    UploadFailureRunnable(SelfieUploadCallback uploadCallback, IOException ioException) {
        callback = uploadCallback;
        this.exception = ioException;
    }

    public void run() {
        callback.processor.progressOverlay.resetProgress();
        callback.processor.showErrorDialog("Error", exception.getMessage(), "Retry");
    }
}
