/*
 * Geometry checks on a detected face's full contour. isFrontal judges whether the face looks
 * straight at the camera, using distances from the nose tip to other contour points.
 * checkFacePosition tests whether four outer points lie inside a box derived from the camera
 * preview size. Both read points by the index constants from Constants, so the all-points contour
 * must hold at least that many points. distance is the Euclidean helper both use.
 */
package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.challenge.FaceBoundsStatus;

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
import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

public class FaceUtils {

    /**
     * The largest allowed differences between paired distances in isFrontal, in the same units as
     * the contour coordinates.
     */
    private static int earDistanceThreshold = 120, noseDistanceThreshold = 120;

    public static double distance(FirebaseVisionPoint p1, FirebaseVisionPoint p2){
        return abs(sqrt((p2.getY() - p1.getY())*(p2.getY()- p1.getY()) + (p2.getX() - p1.getX())*(p2.getX() - p1.getX())));
    }

    /**
     * A face counts as frontal when the nose tip is about as far from the NOSE_TOP point as from
     * the chin bottom, and about as far from both earlobes or from both tragus points; only one of
     * the two ear pairs has to match. For example, nose-to-top 100 and nose-to-chin 180 differ by
     * 80, which is under 120 and passes the vertical test.
     */
    public static boolean isFrontal(FirebaseVisionFace face){
        // contour type 1 holds every face point
        List<FirebaseVisionPoint> contour = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        double noseTopDistance = distance(contour.get(NOSE_TIP), contour.get(NOSE_TOP));
        double chinDistance = distance(contour.get(NOSE_TIP), contour.get(CHIN_BOTTOM));
        double rightTragusDistance = distance(contour.get(NOSE_TIP), contour.get(RIGHT_TRAGUS));
        double rightEarlobeDistance = distance(contour.get(NOSE_TIP), contour.get(RIGHT_EARLOBE));
        double leftTragusDistance = distance(contour.get(NOSE_TIP), contour.get(LEFT_TRAGUS));
        double leftEarlobeDistance = distance(contour.get(NOSE_TIP), contour.get(LEFT_EARLOBE));
        int verticalMatch = abs(noseTopDistance - chinDistance) < noseDistanceThreshold ? 1 : 0;
        int lowerSidesMatch = abs(rightEarlobeDistance - leftEarlobeDistance) < earDistanceThreshold ? 1 : 0;
        int upperSidesMatch = abs(rightTragusDistance - leftTragusDistance) < earDistanceThreshold ? 1: 0;
        return verticalMatch == 1 && (lowerSidesMatch == 1 || upperSidesMatch == 1);
    }

    /**
     * All four points must lie strictly inside the box, so a point exactly on an edge counts as
     * outside.
     */
    public static FaceBoundsStatus checkFacePosition(FirebaseVisionFace face, CameraSource cameraSource) {
        List<FirebaseVisionPoint> faceContour = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
        FirebaseVisionPoint noseBridgeTop = face.getContour(FirebaseVisionFaceContour.NOSE_BRIDGE).getPoints().get(0);
        // The box is inset 8% of the preview width from each side. halfSide is also used vertically
        // around the height centre. For a 480x640 preview: left about 38, right about 442, top
        // about 118, bottom about 522.
        double halfSide = cameraSource.getPreviewSize().getWidth()/2 - (8 * cameraSource.getPreviewSize().getWidth())/100;
        double left = cameraSource.getPreviewSize().getWidth()/2 - halfSide;
        double right = cameraSource.getPreviewSize().getWidth()/2 + halfSide;
        double bottom = cameraSource.getPreviewSize().getHeight()/2 + halfSide;
        double top = cameraSource.getPreviewSize().getHeight()/2 - halfSide;
        FirebaseVisionPoint rightEarUpper = faceContour.get(RIGHT_EAR_UPPER);
        FirebaseVisionPoint leftEarUpper = faceContour.get(LEFT_EAR_UPPER);
        FirebaseVisionPoint foreheadTop = faceContour.get(FOREHEAD_TOP);
        FirebaseVisionPoint chinBottom = faceContour.get(CHIN_BOTTOM);
        // The forehead point is tested after being moved up by its distance to the top of the nose
        // bridge, since image y grows downward and subtracting raises it; the check therefore uses
        // a point above the contour's top.
        double noseBridgeDistance = distance(foreheadTop, noseBridgeTop);
        boolean foreheadInBox = foreheadTop.getY() - noseBridgeDistance > top && foreheadTop.getY() - noseBridgeDistance < bottom && foreheadTop.getX() > left &&foreheadTop.getX() < right;
        boolean rightEarInBox =  (rightEarUpper.getY() > top && rightEarUpper.getY() < bottom && rightEarUpper.getX() > left && rightEarUpper.getX() < right) ;
        boolean leftEarInBox = (leftEarUpper.getY() > top && leftEarUpper.getY() < bottom && leftEarUpper.getX() > left && leftEarUpper.getX() < right);
        boolean chinInBox =  (chinBottom.getY() > top && chinBottom.getY() < bottom && chinBottom.getX() > left && chinBottom.getX() < right);
        if (rightEarInBox && leftEarInBox && foreheadInBox && chinInBox) {
            return FaceBoundsStatus.IN_RECT;
        }
        return FaceBoundsStatus.OUT_OF_RECT;
    }
}
