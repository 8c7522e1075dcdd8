package com.zenvonix.faceoff.liveness.challenges;

/**
 * An enumeration of the possible liveness challenge types.
 */
public enum ChallengeType {

    /**
     * BLINK and SMILE use classifier probabilities; the rest use contour landmarks.
     */
    RIGHT,
    LEFT,
    NOD,
    MOUTH,
    BLINK,
    SMILE
}
