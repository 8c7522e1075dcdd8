/*
 * Declares two callbacks, one receiving prompt text and one receiving the final liveness response.
 */
package com.zenvonix.faceoff.liveness;

public interface LivenessActivityCallback {
    void promptText(String text);
    void onLivenessCheckFinished(LivenessResponse livenessResponse);
}
