/*
 * Reads the selfie upload reply on OkHttp's callback thread and maps its prediction code to an
 * outcome. Code 1 stores the returned image as the session token and reports SUCCESS. Code 2
 * reports FAILED, and code 3 shows the server's message in an error dialog. Any other code, a body
 * that parses to nothing or a non-2xx status offers a retry. Dialogs and overlay resets are posted
 * to the processor's handler, while flag updates and sendResponse run directly on the callback
 * thread.
 */
package com.zenvonix.faceoff.liveness.detection;

import com.google.gson.Gson;
import com.zenvonix.faceoff.liveness.LivenessPrediction;
import com.zenvonix.faceoff.liveness.LivenessResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

class SelfieUploadCallback implements Callback {
    final FaceLivenessProcessor processor;

    SelfieUploadCallback(FaceLivenessProcessor faceLivenessProcessor) {
        processor = faceLivenessProcessor;
    }

    /**
     * A failed request, including a timeout, shows the exception's message in a Retry dialog.
     */
    public void onFailure(Call call, IOException e) {
        processor.handler.post(new UploadFailureRunnable(this, e));
    }

    public void onResponse(Call call, Response response) throws IOException {
        if (response.isSuccessful()) {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                LivenessPrediction livenessPrediction = new Gson().fromJson(responseBody.string(), LivenessPrediction.class);
                if (livenessPrediction != null) {
                    // Codes 1 and 2 both mark the upload complete, and each ends the session
                    // through sendResponse.
                    if (livenessPrediction.getPrediction() == 1) {  //Alive
                        processor.sessionToken = livenessPrediction.getImage();
                        processor.uploadComplete = true;
                        processor.uploadInProgress = false;
                        processor.sendResponse(LivenessResponse.Response.SUCCESS);
                    } else if (livenessPrediction.getPrediction() == 2) {  // Spoof
                        processor.uploadComplete = true;
                        processor.uploadInProgress = false;
                        processor.handler.post(new HideOverlayRunnable(this));
                        processor.sendResponse(LivenessResponse.Response.FAILED);
                    } else if (livenessPrediction.getPrediction() == 3) {
                        // On this and the retry paths below, uploadInProgress stays true, so
                        // frames are ignored until the dialog's button is pressed.
                        processor.handler.post(new ServerErrorRunnable(this, livenessPrediction));
                    } else {
                        processor.handler.post(new UnknownResponseRunnable(this));
                    }
                } else {
                    // An empty body gives no prediction, which is offered as a retry like an
                    // unknown one.
                    processor.handler.post(new UnknownResponseRunnable(this));
                }
            }
        } else {
            // Non-2xx status; the body is not read, only closed.
            response.close();
            processor.handler.post(new HttpErrorRunnable(this));
        }
    }
}
