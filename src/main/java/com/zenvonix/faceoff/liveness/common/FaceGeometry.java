/*
 * Static geometry checks over the face contour points, indexed by the landmark constants imported
 * from Constants. distance gives the straight-line distance between two points. isFaceStraight
 * uses it to test whether the face is symmetric about the nose tip within a tolerance.
 * checkFacePosition first judges face size from the spacing of the upper ear points, then checks
 * that the forehead, ears and chin lie inside bands derived from the preview height.
 */
package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.contourchallenge.FaceDimension;

import java.util.List;

import static com.zenvonix.faceoff.liveness.Constants.CHIN_BOTTOM;
import static com.zenvonix.faceoff.liveness.Constants.FOREHEAD_TOP;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_EARLOBE;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_EAR_UPPER;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TIP;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TOP;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_EARLOBE;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_EAR_UPPER;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_TRAGUS;

public class FaceGeometry {
    /**
     * Largest allowed difference, in contour coordinate units, between paired nose-tip distances:
     * horizontal for the ear pairs, vertical for the top and chin pair below.
     */
    private static int horizontalTolerance = 50;
    private static int verticalTolerance = 50;

    public static double distance(FirebaseVisionPoint p1, FirebaseVisionPoint p2) {
        // Euclidean distance; for example, points (0,0) and (3,4) give 5.
        return Math.abs(Math.sqrt((p2.getY() - p1.getY()) * (p2.getY() - p1.getY()) + (p2.getX() - p1.getX()) * (p2.getX() - p1.getX())));
    }

    public static boolean isFaceStraight(FirebaseVisionFace face) {
        // The full contour list is indexed directly by landmark constant, so a list shorter than
        // the largest index makes get throw IndexOutOfBoundsException.
        List<FirebaseVisionPoint> contourPoints = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        double noseTipToTop = distance(contourPoints.get(NOSE_TIP), contourPoints.get(NOSE_TOP));    // nose tip to top
        double noseTipToChin = distance(contourPoints.get(NOSE_TIP), contourPoints.get(CHIN_BOTTOM));    // nose tip to chin
        double noseTipToRightTragus = distance(contourPoints.get(NOSE_TIP), contourPoints.get(RIGHT_TRAGUS));    // nose tip to right tragus
        double noseTipToRightEarlobe = distance(contourPoints.get(NOSE_TIP), contourPoints.get(RIGHT_EARLOBE));    // nose tip R earlobe
        double noseTipToLeftTragus = distance(contourPoints.get(NOSE_TIP), contourPoints.get(LEFT_TRAGUS));    // nose tip to left tragus
        double noseTipToLeftEarlobe = distance(contourPoints.get(NOSE_TIP), contourPoints.get(LEFT_EARLOBE));    // nose tip L earlobe

        // For example, nose-to-top 120 and nose-to-chin 150 differ by 30, which is under 50, so
        // the vertical test passes.
        boolean isVerticallyStraight = Math.abs(noseTipToTop - noseTipToChin) < verticalTolerance;
        boolean isHorizontalLowStraight = Math.abs(noseTipToRightEarlobe - noseTipToLeftEarlobe) < horizontalTolerance;
        boolean isHorizontalTopStraight = Math.abs(noseTipToRightTragus - noseTipToLeftTragus) < horizontalTolerance;

        // Only one of the two horizontal pairs, tragus or earlobe, has to match, but the vertical
        // test is always required.
        return isVerticallyStraight && (isHorizontalLowStraight || isHorizontalTopStraight);
    }

    public static FaceDimension checkFacePosition(FirebaseVisionFace face, CameraSource cameraSource) {
        List<FirebaseVisionPoint> contourPoints = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        // The preview height is the single reference length for both axes; with a height of 600,
        // min is 100 and max is 240.
        int length = cameraSource.getPreviewSize().getHeight();
        int min = length / 6;
        int max = (int) (length / 2.5);

        FirebaseVisionPoint rightEar = contourPoints.get(RIGHT_EAR_UPPER);
        FirebaseVisionPoint leftEar = contourPoints.get(LEFT_EAR_UPPER);
        double earDistance = distance(leftEar, rightEar);

        // ear distance is bigger than height/2 or smaller than height/3.5
        if (earDistance > length * 0.5) return FaceDimension.TOO_LARGE;
        // Size verdicts return before any position test, so a face that is too large or too small
        // is never reported as out of the rectangle.
        if (earDistance < length / 3.5) return FaceDimension.TOO_SMALL;

        FirebaseVisionPoint foreheadTop = contourPoints.get(FOREHEAD_TOP);
        FirebaseVisionPoint chin = contourPoints.get(CHIN_BOTTOM);

        // The forehead top's y and the right upper ear's x must lie strictly inside the near band,
        // between 100 and 240 for a height of 600.
        boolean isForeheadInRegion = foreheadTop.getY() > min && foreheadTop.getY() < max ;
        boolean isRightEarInRegion = rightEar.getX() > min && rightEar.getX() < max ;
        // This mirrors the band to the far side. For a height of 600, min becomes 500 and max
        // becomes 360, so the left ear's x and the chin's y must lie strictly between 360 and 500.
        // The x bands also use the height, not the width.
        min = length - min;
        max = length - max;
        boolean isLeftEarInRegion = leftEar.getX() < min && leftEar.getX() > max ;
        boolean isChinInRegion = chin.getY() < min && chin.getY() > max ;

        // All four landmarks must be inside their bands; missing any one gives OUT_OF_RECT.
        if (isForeheadInRegion && isRightEarInRegion && isLeftEarInRegion && isChinInRegion) {
            return FaceDimension.IN_RECT;
        }

        return FaceDimension.OUT_OF_RECT;
    }

}
