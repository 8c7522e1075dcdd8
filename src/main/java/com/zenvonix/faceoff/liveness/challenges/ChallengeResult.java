package com.zenvonix.faceoff.liveness.challenges;

/**
 * An enumeration of the possible outcome states of each challenge.
 */
public enum ChallengeResult {

    /**
     * PENDING asks for more frames; SUCCESS and FAILED decide the challenge.
     */
    SUCCESS,
    FAILED,
    PENDING;
}
