/*
 * Face placement verdict from FaceGeometry.checkFacePosition; only IN_RECT lets the challenges
 * start.
 */
package com.zenvonix.faceoff.liveness.contourchallenge;

public enum FaceDimension {
    IN_RECT,
    OUT_OF_RECT,
    TOO_LARGE,
    TOO_SMALL

}
