package com.zenvonix.faceoff.liveness.challenge;

/**
 * Types of challenges that can be presented to the user.
 */
public enum ChallengeType {
    /**
     * Head turned to the right side of face completely.
     */
    RIGHT,

    /**
     * Head turned to the left side of face completely.
     */
    LEFT,

    /**
     * Head nodded so that pitch is maximum.
     */
    NOD,

    /**
     * MOUTH opened and closed.
     */
    MOUTH,

    /**
     * Eyes opened and closed
     */
    BLINK,
    /**
     * Head detected in smiling face.
     */
    SMILE
}
