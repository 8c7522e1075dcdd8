package com.zenvonix.faceoff.liveness.challenges;

/**
 * The dimension descriptions of a face in the camera.
 */
public enum FaceDimension {
    /**
     * isFaceInRect checks size first, so TOO_LARGE and TOO_SMALL take precedence over position.
     */
    IN_RECT,
    OUT_OF_RECT,
    TOO_LARGE,
    TOO_SMALL
}
