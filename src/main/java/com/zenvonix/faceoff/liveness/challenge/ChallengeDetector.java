/*
 * Judges one liveness challenge from a stream of ML Kit face detections. Each frame goes to
 * evaluate, which answers PENDING until the required movement is seen, then SUCCESS or FAILED.
 * Blink and smile use the detector's eye and smile probabilities, while head turns, nod and mouth
 * use distances between face contour points. Three flags latch a starting pose (mouth closed, eyes
 * open, not smiling) that must be seen before the matching action can succeed. Turns and nods
 * collect ratio samples in a list that is checked once the ratio leaves its range, and the flags
 * are never cleared once set.
 */
package com.zenvonix.faceoff.liveness.challenge;

import android.util.Log;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.common.FaceUtils;

import java.util.ArrayList;
import java.util.List;

import static com.zenvonix.faceoff.liveness.Constants.CHIN_BOTTOM;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.LOWER_LIP_CENTER;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TIP;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TOP;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.UPPER_LIP_CENTER;

public class ChallengeDetector {

    /**
     * Set by evaluate, for every type other than BLINK and SMILE, once the lip gap falls below 3;
     * it stays true afterward.
     */
    private boolean mouthWasClosed = false;
    /**
     * Latched by checkBothEyesBlink once both eyes reach an open probability of 0.9.
     */
    private boolean eyesWereOpen = false;
    /**
     * Latched by checkSmiling once the smile probability is at most 0.9.
     */
    private boolean wasNotSmiling = false;

    /**
     * Ratios gathered by the turn and nod handlers while the head moves; only a turn handler that
     * sees a frontal face clears them.
     */
    private List<Double> samples;
    private int sampleLimit;

    private ChallengeType challengeType;

    public ChallengeDetector(ChallengeType type, int sliceCount) {
        challengeType = type;
        samples = new ArrayList<>();
        sampleLimit = sliceCount;
    }

    /**
     * A ratio below 0.3 ends the turn and hands the collected samples to checkSampleSequence, a
     * frontal face discards them and restarts, and any other frame adds its ratio. For example,
     * with ratios 0.9, 0.6 and 0.25, the first two are stored and the third triggers the check.
     */
    private DetectionResult processLeftTurn(double slice, FirebaseVisionFace firebaseVisionFace) {
        if (slice < 0.3) {
            Log.i("Liveness",String.valueOf(samples.size()));
            return checkSampleSequence();
        }

        if (FaceUtils.isFrontal(firebaseVisionFace)) {
            samples.clear();
            return DetectionResult.PENDING;
        }

        samples.add(slice);
        return DetectionResult.PENDING;
    }

    /**
     * Same steps as processLeftTurn, fed the mirrored ratio from evaluate.
     */
    private DetectionResult processRightTurn(double slice, FirebaseVisionFace firebaseVisionFace) {
        if (slice < 0.3) {
            Log.i("Liveness",String.valueOf(samples.size()));
            return checkSampleSequence();
        }

        if (FaceUtils.isFrontal(firebaseVisionFace)) {
            samples.clear();
            return DetectionResult.PENDING;
        }

        samples.add(slice);
        return DetectionResult.PENDING;

    }

    /**
     * Ratios from 0.4 to 1.5 inclusive are stored, and the first one outside that range triggers
     * the sequence check. There is no frontal check here, so nod samples are never cleared.
     */
    private DetectionResult processNodSample(double slice) {
        if (slice < 0.4 || slice > 1.5) {
            return checkSampleSequence();
        }
        samples.add(slice);
        return DetectionResult.PENDING;
    }

    /**
     * Fails as soon as a sample rises by 0.5 or more over the one before it, while drops and rises
     * under 0.5 pass. For 1.2, 1.5, 2.3 the step of 0.3 passes and the step of 0.8 gives FAILED.
     * An empty or one-sample list gives SUCCESS.
     */
    private DetectionResult checkSampleSequence() {
        for (int i = 1; i < samples.size(); i++) {
            if (samples.get(i) <= samples.get(i - 1) || Math.abs(samples.get(i) - samples.get(i - 1)) < 0.5)
                continue;
            // collected a set of samples that doesn't match the challenge scenario
            return DetectionResult.FAILED;
        }
        return DetectionResult.SUCCESS;
    }

    /**
     * Success needs a frame at or below 0.9 first and a later frame above 0.9, so a single frame
     * cannot satisfy both.
     */
    private DetectionResult checkSmiling(float smileProbability) {
        if (!wasNotSmiling) {
            wasNotSmiling = smileProbability <= 0.9;
        }

        if (wasNotSmiling && smileProbability > 0.9) {
            return DetectionResult.SUCCESS;
        }
        return DetectionResult.PENDING;
    }

    /**
     * Both eyes must first be seen at 0.9 or more, then both below 0.9 in a later frame; one eye
     * closing alone keeps the result PENDING.
     */
    private DetectionResult checkBothEyesBlink(float leftEyeProbabilty, float rightEyeProbabilty) {
        if (!eyesWereOpen) {
            eyesWereOpen = leftEyeProbabilty >= 0.9 && rightEyeProbabilty >= 0.9;
        }

        if (eyesWereOpen && leftEyeProbabilty < 0.9 && rightEyeProbabilty < 0.9) {
            return DetectionResult.SUCCESS;
        }
        return DetectionResult.PENDING;
    }

    /**
     * Succeeds only after a closed-mouth frame (gap under 3) and then a gap above 18, both in
     * contour coordinates.
     */
    private DetectionResult checkMouthOpen(double upperLowerDistance) {
        if (mouthWasClosed && upperLowerDistance > 18) {
            return DetectionResult.SUCCESS;
        }
        return DetectionResult.PENDING;
    }

    /**
     * BLINK and SMILE return before the contour is read, so they never touch mouthWasClosed or
     * samples.
     */
    public DetectionResult evaluate(FirebaseVisionFace firebaseVisionFace) {
        DetectionResult result = DetectionResult.FAILED;
        switch (challengeType) {
            case BLINK:
                return checkBothEyesBlink(firebaseVisionFace.getLeftEyeOpenProbability(),
                        firebaseVisionFace.getRightEyeOpenProbability());
            case SMILE:
                return checkSmiling(firebaseVisionFace.getSmilingProbability());
        }


        // contour 1 holds all face contour points
        List<FirebaseVisionPoint> faceContour = firebaseVisionFace.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();

        // Runs before the per-type switch, so a closed mouth in the current frame already counts
        // for MOUTH. That same gap can't pass the 18 test, so success still takes a later frame.
        if (!mouthWasClosed){
            double upperLower = FaceUtils.distance(faceContour.get(UPPER_LIP_CENTER),faceContour.get(LOWER_LIP_CENTER));

            if (upperLower < 3){
                mouthWasClosed = true;
            }
        }

        switch (challengeType) {
            case LEFT:
                // Nose-to-left-tragus over nose-to-right-tragus: for distances 30 and 120 the
                // ratio is 0.25, under the 0.3 limit, so the sequence is checked.
                double sliceLeft = FaceUtils.distance(faceContour.get(NOSE_TIP),faceContour.get(LEFT_TRAGUS)) /
                        FaceUtils.distance(faceContour.get(NOSE_TIP),faceContour.get(RIGHT_TRAGUS));
                result = processLeftTurn(sliceLeft,firebaseVisionFace);
                break;
            case RIGHT:
                double sliceRight = FaceUtils.distance(faceContour.get(NOSE_TIP),faceContour.get(RIGHT_TRAGUS)) /
                        FaceUtils.distance(faceContour.get(NOSE_TIP),faceContour.get(LEFT_TRAGUS));
                result = processRightTurn(sliceRight,firebaseVisionFace);
                break;
            case NOD:
                double noseTopDistance = FaceUtils.distance(faceContour.get(NOSE_TIP), faceContour.get(NOSE_TOP)) ;
                double chinDistance = FaceUtils.distance(faceContour.get(NOSE_TIP),faceContour.get(CHIN_BOTTOM)) ;
                // Nose-top distance over chin distance, both from the nose tip; for example 40 /
                // 50 = 0.8, which is inside the nod range and gets stored.
                double sliceNod = noseTopDistance / chinDistance;
                result = processNodSample(sliceNod);
                break;
            case MOUTH:

                double upperLower = FaceUtils.distance(faceContour.get(UPPER_LIP_CENTER),faceContour.get(LOWER_LIP_CENTER));
                result = checkMouthOpen(upperLower);
                break;
            // Reached only by a type handled by neither switch.
            default:
                throw new RuntimeException("The logic for ChallengeType '" + challengeType.name() + "' is not implemented");
        }

        return result;
    }

}
