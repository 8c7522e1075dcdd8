/*
 * Per-frame challenge outcome; PENDING keeps the challenge running, and the other two end it.
 */
package com.zenvonix.faceoff.liveness.contourchallenge;

public enum ChallengeResult {
    SUCCESS,
    FAILED,
    PENDING
}
