/*
 * Judges one liveness challenge from successive detected faces, returning PENDING until the face
 * shows a decisive action. For LEFT, RIGHT, NOD and MOUTH, contour points become three ratios and
 * a lip gap. Any off-axis movement fails the challenge, the active ratio is recorded while
 * waiting, and the recorded history is checked on completion. BLINK and SMILE read classifier
 * probabilities instead. Flags latch once a neutral state is seen, so an action counts only after
 * that state, and there is no reset, so each challenge needs its own instance.
 */
package com.zenvonix.faceoff.liveness.contourchallenge;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.zenvonix.faceoff.liveness.common.FaceGeometry;

import java.util.ArrayList;
import java.util.List;

import static com.zenvonix.faceoff.liveness.Constants.CHIN_BOTTOM;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.LOWER_LIP_CENTER;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TIP;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TOP;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.UPPER_LIP_CENTER;

public class ChallengeEvaluator {
    /**
     * Each flag turns true at most once and then stays true for the evaluator's lifetime.
     */
    private boolean mouthWasClosed = false;
    private boolean eyesWereOpen = false;
    private boolean wasNotSmiling = false;
    private ChallengeType challengeType;
    /**
     * Holds the active ratio from each PENDING frame of LEFT, RIGHT or NOD, in frame order, for
     * evaluateHistory.
     */
    private List<Double> ratios;

    public ChallengeEvaluator(ChallengeType challengeType) {
        this.challengeType = challengeType;
        ratios = new ArrayList<>();
    }

    // The recorded ratios must fall steadily; only small rises are tolerated.
    private ChallengeResult evaluateHistory() {
        // Fewer than three recorded frames before the completion threshold fails the challenge
        // outright.
        if (ratios.size() < 3) {
            return ChallengeResult.FAILED;
        } else {
            for (int i = 1; i < ratios.size(); i++) {
                // A step passes if it falls, stays equal, or rises by less than 0.5. For example,
                // 1.2, 0.9, 1.1, 0.6 passes (one rise of 0.2), while 0.8 followed by 1.4 fails (a
                // rise of 0.6).
                if (ratios.get(i) <= ratios.get(i - 1) || (Math.abs(ratios.get(i) - ratios.get(i - 1)) < 0.5))
                    continue;
                else
                    return ChallengeResult.FAILED;
            }
            return ChallengeResult.SUCCESS;
        }
    }

    public ChallengeResult evaluate(FirebaseVisionFace face) {
        if (challengeType != ChallengeType.BLINK && challengeType != ChallengeType.SMILE) {
            List<FirebaseVisionPoint> contourPoints = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();

            // Head pose ratios from distances between contour points
            double leftRatio = FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(LEFT_TRAGUS)) /
                    FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(RIGHT_TRAGUS));
            // rightRatio is the reciprocal of leftRatio. Distances of 30 and 90 give 0.33 and 3.0,
            // and a leftRatio under 0.3 forces a rightRatio over 3.33, so the two sides can never
            // both fail at once.
            double rightRatio = FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(RIGHT_TRAGUS)) /
                    FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(LEFT_TRAGUS));
            // nodRatio falls as the nose-tip-to-nose-top distance shrinks relative to nose tip to
            // chin bottom. Below 0.4 it completes NOD and fails every other head challenge.
            double nodRatio = FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(NOSE_TOP)) /
                    FaceGeometry.distance(contourPoints.get(NOSE_TIP), contourPoints.get(CHIN_BOTTOM));
            // The lip gap is measured in contour coordinates: under 3.0 counts as closed and over
            // 12.0 as open.
            double mouthOpen = FaceGeometry.distance(contourPoints.get(UPPER_LIP_CENTER), contourPoints.get(LOWER_LIP_CENTER));
            // Latched before dispatch, so an opening past 12.0 fails LEFT, RIGHT or NOD only after
            // some frame has shown a closed mouth.
            if (!mouthWasClosed && mouthOpen < 3.0) {
                mouthWasClosed = true;
            }
            switch (challengeType) {
                case LEFT:
                    return evaluateLeft(leftRatio, rightRatio, nodRatio, mouthOpen);
                case RIGHT:
                    return evaluateRight(leftRatio, rightRatio, nodRatio, mouthOpen);
                case NOD:
                    return evaluateNod(leftRatio, rightRatio, nodRatio, mouthOpen);
                case MOUTH:
                    return evaluateMouth(leftRatio, rightRatio, nodRatio, mouthOpen);
                // Unreachable with the current enum; it is reached only if a constant is added to
                // ChallengeType without a matching branch.
                default:
                    throw new RuntimeException("The logic for ChallengeType '" + challengeType.name() + "' is not implemented");
            }
        } else {
            switch (challengeType) {
                case BLINK:
                    float leftEyeOpenProb = face.getLeftEyeOpenProbability();
                    float rightEyeOpenProb = face.getRightEyeOpenProbability();
                    return evaluateBlink(leftEyeOpenProb, rightEyeOpenProb);
                case SMILE:
                    float smilingProbability = face.getSmilingProbability();
                    return evaluateSmile(smilingProbability);
                default:
                    throw new RuntimeException("The logic for ChallengeType '" + challengeType.name() + "' is not implemented");
            }
        }
    }

    /**
     * Needs a frame at or below 0.9 first, then a frame above 0.9. One frame cannot satisfy both,
     * so success takes at least two frames.
     */
    private ChallengeResult evaluateSmile(float smilingProbability) {
        if (!wasNotSmiling) {
            wasNotSmiling = (smilingProbability <= 0.9);
        }
        if (wasNotSmiling && smilingProbability > 0.9) {
            return ChallengeResult.SUCCESS;
        } else {
            return ChallengeResult.PENDING;
        }
    }

    /**
     * Both eyes must first read 0.9 or more, then both below 0.9 on a later frame. (0.95, 0.97)
     * followed by (0.1, 0.2) succeeds, while a one-eyed (0.95, 0.1) stays PENDING.
     */
    private ChallengeResult evaluateBlink(float leftEyeOpenProb, float rightEyeOpenProb) {
        if (!eyesWereOpen) {
            eyesWereOpen = (leftEyeOpenProb >= 0.9 && rightEyeOpenProb >= 0.9);
        }

        if (eyesWereOpen && leftEyeOpenProb < 0.9 && rightEyeOpenProb < 0.9) {
            return ChallengeResult.SUCCESS;
        } else {
            return ChallengeResult.PENDING;
        }
    }

    /**
     * Failure checks run first: the opposite turn, a nod, or a mouth opened after being closed.
     * Trace: leftRatio values 1.0, 0.8 and 0.5 are recorded as PENDING, then 0.25 triggers
     * evaluateHistory on those three values and succeeds.
     */
    private ChallengeResult evaluateLeft(double leftRatio, double rightRatio, double nodRatio, double mouthOpen) {
        if (rightRatio < 0.3 || nodRatio < 0.4 || (mouthOpen > 12.0 && mouthWasClosed)) {
            return ChallengeResult.FAILED;
        } else if (leftRatio < 0.3) {
            return evaluateHistory();
        } else {
            ratios.add(leftRatio);
            return ChallengeResult.PENDING;
        }
    }

    /**
     * Mirrors evaluateLeft with the roles of the two ratios swapped.
     */
    private ChallengeResult evaluateRight(double leftRatio, double rightRatio, double nodRatio, double mouthOpen) {
        if (leftRatio < 0.3 || nodRatio < 0.4 || (mouthOpen > 12.0 && mouthWasClosed)) {
            return ChallengeResult.FAILED;
        } else if (rightRatio < 0.3) {
            return evaluateHistory();
        } else {
            ratios.add(rightRatio);
            return ChallengeResult.PENDING;
        }
    }

    /**
     * Fails on a turn to either side or on an opened mouth. It completes once nodRatio drops below
     * 0.4, and the recorded nodRatio history then decides the result.
     */
    private ChallengeResult evaluateNod(double leftRatio, double rightRatio, double nodRatio, double mouthOpen) {
        if (leftRatio < 0.3 || rightRatio < 0.3 || (mouthOpen > 12.0 && mouthWasClosed)) {
            return ChallengeResult.FAILED;
        } else if (nodRatio < 0.4) {
            return evaluateHistory();
        } else {
            ratios.add(nodRatio);
            return ChallengeResult.PENDING;
        }
    }

    /**
     * Records no history. It fails on any turn or nod and succeeds once the gap exceeds 12.0 after
     * an earlier frame under 3.0.
     */
    private ChallengeResult evaluateMouth(double leftRatio, double rightRatio, double nodRatio, double mouthOpen) {
        if (leftRatio < 0.3 || rightRatio < 0.3 || nodRatio < 0.4) {
            return ChallengeResult.FAILED;
        } else {
            if (mouthWasClosed && mouthOpen > 12.0) {
                return ChallengeResult.SUCCESS;
            } else {
                return ChallengeResult.PENDING;
            }
        }
    }
}
