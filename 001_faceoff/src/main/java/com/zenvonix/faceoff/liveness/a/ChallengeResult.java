package com.zenvonix.faceoff.liveness.a;

/**
 * SUCCESS and FAILED end the current challenge. PENDING waits for more frames.
 */
public enum ChallengeResult {
    SUCCESS,
    FAILED,
    PENDING
}
