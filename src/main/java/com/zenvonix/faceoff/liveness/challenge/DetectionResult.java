/*
 * Per-frame answer from ChallengeDetector.evaluate: passed, failed, or still waiting for frames.
 */
package com.zenvonix.faceoff.liveness.challenge;

public enum DetectionResult {
    SUCCESS,
    FAILED,
    PENDING
}
