package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.challenges.FaceDimension;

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

/**
 * A utilities class for Liveness elements.
 */
public class LivenessUtils {

    /**
     * These are absolute pixel tolerances, so the same slack applies however large the face
     * appears.
     */
    private static int STRAIGHT_FACE_HORIZONTAL_SLACK = 50;
    private static int STRAIGHT_FACE_VERTICAL_SLACK = 50;

    /**
     * Calculates the L2 distance between two points.
     *
     * @param p1 the first point
     * @param p2 the second point
     * @return the L2 distance
     */
    public static double l2Distance(FirebaseVisionPoint p1, FirebaseVisionPoint p2) {
        // Plain Euclidean distance: (0,0) to (3,4) gives 5.
        return Math.abs(Math.sqrt((p2.getY() - p1.getY()) * (p2.getY() - p1.getY()) + (p2.getX() - p1.getX()) * (p2.getX() - p1.getX())));
    }

    /**
     * Checks if the detected face is looking straight into the camera.
     *
     * @param face the face detect result to check against
     * @return true if the nose tip is about equally far from the nose top and chin, and from the
     * landmarks of both ears, within fixed slack values
     */
    public static boolean isFaceStraight(FirebaseVisionFace face) {
        List<FirebaseVisionPoint> points = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        double noseTipToTop = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(NOSE_TOP));
        double noseTipToChin = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(CHIN_BOTTOM));
        double noseTipToRightTragus = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(RIGHT_TRAGUS));
        double noseTipToRightEarlobe = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(RIGHT_EARLOBE));
        double noseTipToLeftTragus = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(LEFT_TRAGUS));
        double noseTipToLeftEarlobe = LivenessUtils.l2Distance(points.get(NOSE_TIP), points.get(LEFT_EARLOBE));

        boolean isVerticallyStraight = Math.abs(noseTipToTop - noseTipToChin) < STRAIGHT_FACE_VERTICAL_SLACK;
        boolean isHorizontalLowStraight = Math.abs(noseTipToRightEarlobe - noseTipToLeftEarlobe) < STRAIGHT_FACE_HORIZONTAL_SLACK;
        boolean isHorizontalTopStraight = Math.abs(noseTipToRightTragus - noseTipToLeftTragus) < STRAIGHT_FACE_HORIZONTAL_SLACK;

        // The vertical balance is required, but only one ear pair needs to balance. Example: nose
        // top 60 and chin 100 (gap 40) passes; 40 and 100 (gap 60) fails.
        return isVerticallyStraight && (isHorizontalLowStraight || isHorizontalTopStraight);
    }

    /**
     * Checks if the detected face is in the rectangle frame. The logic for classification for the
     * frame comprises of a few different thresholds based on the ear distance and the relative
     * location of the forehead, chin and ears in the frame.
     *
     * @param face         the face detect result to check against
     * @param cameraSource the camera source whose preview height defines the frame
     * @return the dimension description of the face relative to the frame.
     */
    public static FaceDimension isFaceInRect(FirebaseVisionFace face, CameraSource cameraSource) {
        List<FirebaseVisionPoint> points = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        // The preview height bounds both x and y, so the target area is a square of that side.
        // With 480: first bounds 80 (480/6, integer division) and 192 (480/2.5).
        int detectLengthSides = cameraSource.getPreviewSize().getHeight();
        int outerBound = detectLengthSides / 6;//top,left
        int innerBound = (int) (detectLengthSides / 2.5);//bottom,right

        FirebaseVisionPoint rightEar = points.get(RIGHT_EAR_UPPER);
        FirebaseVisionPoint leftEar = points.get(LEFT_EAR_UPPER);
        double earDistance = LivenessUtils.l2Distance(leftEar, rightEar);
        // With 480, an ear distance above 240 is TOO_LARGE and below about 137.1 is TOO_SMALL.
        if (earDistance > detectLengthSides * 0.5) return FaceDimension.TOO_LARGE;
        if (earDistance < detectLengthSides / 3.5) return FaceDimension.TOO_SMALL;

        FirebaseVisionPoint forehead = points.get(FOREHEAD_TOP);
        FirebaseVisionPoint chin = points.get(CHIN_BOTTOM);

        boolean foreheadInRect = (forehead.getY() > outerBound && forehead.getY() < innerBound);
        // The right ear is expected in the low-x band and the left ear in the high-x band.
        boolean rightEarInRect = (rightEar.getX() > outerBound) && rightEar.getX() < innerBound;

        // Mirrors the bounds, so the forehead and right-ear checks above must run first. With 480
        // this gives 400 and 288, and the left ear x and chin y must fall between them.
        outerBound = detectLengthSides - outerBound;
        innerBound = detectLengthSides - innerBound;

        boolean leftEarInRect = (leftEar.getX() < outerBound) && leftEar.getX() > innerBound;
        boolean chinInRect = (chin.getY() < outerBound) && chin.getY() > innerBound;

        if (foreheadInRect && rightEarInRect && leftEarInRect && chinInRect)
            return FaceDimension.IN_RECT;
        else return FaceDimension.OUT_OF_RECT;

    }
}
