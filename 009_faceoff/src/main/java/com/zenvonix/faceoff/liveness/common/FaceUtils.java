package com.zenvonix.faceoff.liveness.common;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.zenvonix.faceoff.liveness.challenge.FaceBoundsStatus;

import java.util.List;

import static java.lang.Math.abs;
import static java.lang.Math.sqrt;

public class FaceUtils {

    /**
     * Thresholds are in the same pixel units as the contour points.
     */
    private static int eyeDistanceThreshold = 120, noseDistanceThreshold = 120;

    public static double distance(FirebaseVisionPoint p1, FirebaseVisionPoint p2){
        // Euclidean distance; for example, (0,0) to (3,4) is 5.
        return abs(sqrt((p2.getY() - p1.getY())*(p2.getY()- p1.getY()) + (p2.getX() - p1.getX())*(p2.getX() - p1.getX())));
    }

    /**
     * Needs a contour with at least 128 points, or get throws. Point 127 is the reference. The two
     * side distances must differ by less than 120, and at least one of the two symmetric pairs
     * must also differ by less than 120.
     */
    public static boolean isFrontal(FirebaseVisionFace face){
        // contour type 1 holds every face point
        List<FirebaseVisionPoint> contour = face.getContour(1).getPoints();
        double leftDistance = distance(contour.get(127), contour.get(126));
        double rightDistance = distance(contour.get(127), contour.get(18));
        double noseToLeft1 = distance(contour.get(127), contour.get(27));
        double noseToLeft2 = distance(contour.get(127), contour.get(26));
        double noseToRight1 = distance(contour.get(127), contour.get(9));
        double noseToRight2 = distance(contour.get(127), contour.get(10));
        int cond1 = abs(leftDistance - rightDistance) < noseDistanceThreshold ? 1 : 0;
        int cond2 = abs(noseToLeft2 - noseToRight2) < eyeDistanceThreshold ? 1 : 0;
        int cond3 = abs(noseToLeft1 - noseToRight1) < eyeDistanceThreshold ? 1: 0;
        return cond1 == 1 && (cond2 == 1 || cond3 == 1);
    }

    public static FaceBoundsStatus checkFacePosition(FirebaseVisionFace face, CameraSource cameraSource) {
        List<FirebaseVisionPoint> faceContour = face.getContour(1).getPoints();
        FirebaseVisionPoint noseBridgeTop = face.getContour(13).getPoints().get(0);
        // The box is inset 8% of the preview width from each side. The same d is used vertically
        // around the height centre. For a 480x640 preview: left about 38, right about 442, top
        // about 118, bottom about 522.
        double d = cameraSource.getPreviewSize().getWidth()/2 - (8 * cameraSource.getPreviewSize().getWidth())/100;
        double left = cameraSource.getPreviewSize().getWidth()/2 - d;
        double right = cameraSource.getPreviewSize().getWidth()/2 + d;
        double bottom = cameraSource.getPreviewSize().getHeight()/2 + d;
        double top = cameraSource.getPreviewSize().getHeight()/2 - d;
        FirebaseVisionPoint point11 = faceContour.get(29);
        FirebaseVisionPoint point2 = faceContour.get(7);
        FirebaseVisionPoint point29Top = faceContour.get(0);
        FirebaseVisionPoint topPoint = point29Top;
        FirebaseVisionPoint point5 = faceContour.get(18);
        double hx = distance(point29Top, noseBridgeTop);
        // The top point is moved up by its distance to the nose bridge top, so the area above the
        // contour must also fit in the box.
        boolean topPointCond = topPoint.getY() - hx > top && topPoint.getY() - hx < bottom && topPoint.getX() > left &&topPoint.getX() < right;
        boolean point11Cond =  (point11.getY() > top && point11.getY() < bottom && point11.getX() > left && point11.getX() < right) ;
        boolean point2Cond = (point2.getY() > top && point2.getY() < bottom && point2.getX() > left && point2.getX() < right);
        boolean point5Cond =  (point5.getY() > top && point5.getY() < bottom && point5.getX() > left && point5.getX() < right);
        // All four points must lie strictly inside the box.
        if (point11Cond && point2Cond && topPointCond && point5Cond) {
            return FaceBoundsStatus.IN_RECT;
        }
        return FaceBoundsStatus.OUT_OF_RECT;
    }
}
