/*
 * Callbacks for showing prompts and states and delivering the final liveness result.
 */
package com.zenvonix.faceoff.liveness;

public interface LivenessView {

    void showPrompt(String message);

    void showState(int state);

    void onLivenessResult(LivenessResponse livenessResult);
}
