/*
 * Challenge kinds: BLINK and SMILE use classifier probabilities, and the rest use contour points.
 */
package com.zenvonix.faceoff.liveness.contourchallenge;

public enum ChallengeType {
    RIGHT,
    LEFT,
    NOD,
    MOUTH,
    BLINK,
    SMILE
}
