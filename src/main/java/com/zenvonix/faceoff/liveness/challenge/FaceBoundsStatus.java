/*
 * States for a face's placement and size relative to a target rectangle.
 */
package com.zenvonix.faceoff.liveness.challenge;

public enum FaceBoundsStatus {
    IN_RECT,
    OUT_OF_RECT,
    TOO_LARGE,
    TOO_SMALL
}
