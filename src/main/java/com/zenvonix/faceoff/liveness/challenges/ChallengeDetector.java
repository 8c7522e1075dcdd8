package com.zenvonix.faceoff.liveness.challenges;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;

import java.util.ArrayList;
import java.util.List;

import static com.zenvonix.faceoff.liveness.Constants.CHIN_BOTTOM;
import static com.zenvonix.faceoff.liveness.Constants.LEFT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.LOWER_LIP_CENTER;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TIP;
import static com.zenvonix.faceoff.liveness.Constants.NOSE_TOP;
import static com.zenvonix.faceoff.liveness.Constants.RIGHT_TRAGUS;
import static com.zenvonix.faceoff.liveness.Constants.UPPER_LIP_CENTER;
import static com.zenvonix.faceoff.liveness.common.LivenessUtils.l2Distance;

/**
 * An abstraction for classifiers that can detect if a certain liveness challenge has completed
 * successfully.
 */
public class ChallengeDetector {

    /**
     * The ratio thresholds compare landmark distances. The mouth slacks are in image coordinates.
     * The eye and smile slacks are classifier probabilities in 0..1.
     */
    private static final double MOVEMENT_RATIO = 0.3;
    private static final double NOD_RATIO = 0.4;
    private static final double ERROR_SLACK = 0.5;
    private static final int MIN_MOVES = 3;
    private static final double MOUTH_CLOSED_SLACK = 3.0;
    private static final double MOUTH_OPEN_SLACK = 12.0;
    private static final double EYES_CLOSED_SLACK = 0.9;
    private static final double SMILE_SLACK = 0.9;

    // Variables storing whether or not the user had a closed mouth / was not smiling / had open eyes on init
    private boolean isMouthClosedOnInit = false;
    private boolean isEyesOpenOnInit = false;
    private boolean isNotSmilingOnInit = false;

    // The challenge type associated with this specific detector
    private ChallengeType challengeType;
    private List<Double> movement;

    /**
     * Will construct the detector for a specific challenge type.
     */
    public ChallengeDetector(ChallengeType challengeType) {
        this.challengeType = challengeType;
        this.movement = new ArrayList<>();
    }

    /**
     * Verifies that movement is consistent enough to be considered a "successful movement".
     *
     * @return success if the users movement is consistent, failed if it is inconsistent or not enough movement was detected.
     */
    private ChallengeResult verifyMovement() {
        // Needs at least 3 recorded ratios, and each may rise over the one before by less than
        // 0.5. [1.0, 0.8, 1.2] passes (rise 0.4); [1.0, 0.4, 1.0] fails (rise 0.6).
        if (movement.size() < MIN_MOVES) return ChallengeResult.FAILED;
        for (int i = 1; i < movement.size(); i++) {
            if (movement.get(i) <= movement.get(i - 1)) continue;
            else if (Math.abs(movement.get(i) - movement.get(i - 1)) < ERROR_SLACK) continue;
            else {
                return ChallengeResult.FAILED;
            }
        }
        return ChallengeResult.SUCCESS;
    }

    /**
     * A method that takes a single face detection result frame at a time, calculates a local image
     * characteristics, and returns the current state of the challenge: if it's completed
     * successfully, failed, or in a state that we need more detections to decide on a final result.
     *
     * @param face a single face detection result to run a verification on.
     * @return the result of the challenge validation on the single face detection result given.
     */
    public ChallengeResult feed(FirebaseVisionFace face) {

        // In the case of eyes / smile, we have probabilities directly reported in the result:
        if (this.challengeType == ChallengeType.BLINK || this.challengeType == ChallengeType.SMILE)
            switch (this.challengeType) {
                case BLINK:
                    float leftEyeOpenProb = face.getLeftEyeOpenProbability();
                    float rightEyeOpenProb = face.getRightEyeOpenProbability();
                    return handleBlink(leftEyeOpenProb, rightEyeOpenProb);
                case SMILE:
                    float smilingProbability = face.getSmilingProbability();
                    return handleSmile(smilingProbability);
            }
        // Otherwise, we're dealing with an orientation-based challenge:
        else {
            List<FirebaseVisionPoint> points = face.getContour(FirebaseVisionFaceContour.ALL_POINTS).getPoints();
            /*
            Calculate indicators of the user's current condition based on the ratios between the
            landmarks on their face's coordinates:
            */
            double lRnTdistanceRatio = l2Distance(points.get(NOSE_TIP), points.get(LEFT_TRAGUS)) / l2Distance(points.get(NOSE_TIP), points.get(RIGHT_TRAGUS));
            // This is always the reciprocal of lRnTdistanceRatio. When lRn is 0.25, rRn is 4, so
            // the LEFT and RIGHT thresholds test opposite ends of one quantity.
            double rRnTdistanceRatio = l2Distance(points.get(NOSE_TIP), points.get(RIGHT_TRAGUS)) / l2Distance(points.get(NOSE_TIP), points.get(LEFT_TRAGUS));
            double nRcTdistanceRatio = l2Distance(points.get(NOSE_TIP), points.get(NOSE_TOP)) / l2Distance(points.get(NOSE_TIP), points.get(CHIN_BOTTOM));
            double mouthDistance = l2Distance(points.get(UPPER_LIP_CENTER), points.get(LOWER_LIP_CENTER));
            // Latched on any frame with a closed mouth, not only the first, and never reset. Until
            // then, an open mouth cannot fail or pass a challenge.
            if (!isMouthClosedOnInit && mouthDistance < MOUTH_CLOSED_SLACK)
                isMouthClosedOnInit = true;
            switch (this.challengeType) {
                case LEFT:
                    return handleLeft(lRnTdistanceRatio, rRnTdistanceRatio, nRcTdistanceRatio, mouthDistance);
                case RIGHT:
                    return handleRight(lRnTdistanceRatio, rRnTdistanceRatio, nRcTdistanceRatio, mouthDistance);
                case NOD:
                    return handleNod(lRnTdistanceRatio, rRnTdistanceRatio, nRcTdistanceRatio, mouthDistance);
                case MOUTH:
                    return handleMouth(lRnTdistanceRatio, rRnTdistanceRatio, nRcTdistanceRatio, mouthDistance);
            }
        }

        // Reached only for a type with no case in either switch.
        throw new RuntimeException("The logic for ChallengeType '" + this.challengeType.name() + "' is not implemented");
    }

    private ChallengeResult handleSmile(float smilingProbability) {
        // Latches once any frame is at or below 0.9. Success needs a frame above 0.9 after that,
        // so a user smiling from the start stays pending. An uncomputed probability (-1) latches
        // but never succeeds.
        if (!isNotSmilingOnInit) {
            //initialize first frame if not smiling or not to check later on in process
            isNotSmilingOnInit = smilingProbability <= SMILE_SLACK;
        }

        if (isNotSmilingOnInit && smilingProbability > SMILE_SLACK)
            return ChallengeResult.SUCCESS;

        else return ChallengeResult.PENDING;
    }

    private ChallengeResult handleBlink(float leftEyeOpenProb, float rightEyeOpenProb) {
        // Both eyes must read open (>= 0.9) on some frame before a close counts. With
        // classification off, the probabilities are -1, so this never latches and the challenge
        // stays pending.
        if (!isEyesOpenOnInit) {
            // Initialize first frame if eyes open or not to check later on in process
            isEyesOpenOnInit = leftEyeOpenProb >= EYES_CLOSED_SLACK && rightEyeOpenProb >= EYES_CLOSED_SLACK;
        }

        // Both eyes must be below 0.9 in the same frame; a one-eyed wink stays pending.
        if (isEyesOpenOnInit && leftEyeOpenProb < EYES_CLOSED_SLACK && rightEyeOpenProb < EYES_CLOSED_SLACK) {
            return ChallengeResult.SUCCESS;
        } else return ChallengeResult.PENDING;
    }

    /**
     * The fail checks run first, so a frame that also looks like another challenge fails even when
     * it meets this one.
     */
    private ChallengeResult handleLeft(double lRnTdistanceRatio, double rRnTdistanceRatio, double nRcTdistanceRatio, double mouthDistance) {
        // If the current condition parameters indicate that the other challenges are being performed, fail:
        if (rRnTdistanceRatio < MOVEMENT_RATIO || nRcTdistanceRatio < NOD_RATIO || (mouthDistance > MOUTH_OPEN_SLACK && isMouthClosedOnInit))
            return ChallengeResult.FAILED;
            // If our condition parameter is met:
        else if (lRnTdistanceRatio < MOVEMENT_RATIO)
            return verifyMovement();
            // Otherwise, add the current ratio and keep the challenge pending:
        else {
            // Only frames still short of the threshold are recorded, and the list is never
            // cleared. Use a new detector for each attempt, or old frames will count toward the
            // next check.
            this.movement.add(lRnTdistanceRatio);
            return ChallengeResult.PENDING;
        }
    }

    private ChallengeResult handleRight(double lRnTdistanceRatio, double rRnTdistanceRatio, double nRcTdistanceRatio, double mouthDistance) {
        // If the current condition parameters indicate that the other challenges are being performed, fail:
        if (lRnTdistanceRatio < MOVEMENT_RATIO || nRcTdistanceRatio < NOD_RATIO || (mouthDistance > MOUTH_OPEN_SLACK && isMouthClosedOnInit))
            return ChallengeResult.FAILED;
            // If our condition parameter is met:
        else if (rRnTdistanceRatio < MOVEMENT_RATIO)
            return verifyMovement();
            // Otherwise, add the current ratio and keep the challenge pending:
        else {
            this.movement.add(rRnTdistanceRatio);
            return ChallengeResult.PENDING;
        }
    }

    /**
     * The ratio drops below 0.4 when the nose-top-to-tip distance shrinks against the tip-to-chin
     * distance.
     */
    private ChallengeResult handleNod(double lRnTdistanceRatio, double rRnTdistanceRatio, double nRcTdistanceRatio, double mouthDistance) {
        // If the current condition parameters indicate that the other challenges are being performed, fail:
        if (lRnTdistanceRatio < MOVEMENT_RATIO || rRnTdistanceRatio < MOVEMENT_RATIO || (mouthDistance > MOUTH_OPEN_SLACK && isMouthClosedOnInit))
            return ChallengeResult.FAILED;
            // If our condition parameter is met:
        else if (nRcTdistanceRatio < NOD_RATIO)
            return verifyMovement();
            // Otherwise, add the current ratio and keep the challenge pending:
        else {
            this.movement.add(nRcTdistanceRatio);
            return ChallengeResult.PENDING;
        }
    }

    /**
     * No movement history is kept here. Success needs a closed mouth seen earlier and a lip gap
     * above 12 on this frame.
     */
    private ChallengeResult handleMouth(double lRnTdistanceRatio, double rRnTdistanceRatio, double nRcTdistanceRatio, double mouthDistance) {
        // If the current condition parameters indicate that the other challenges are being performed, fail:
        if (lRnTdistanceRatio < MOVEMENT_RATIO || rRnTdistanceRatio < MOVEMENT_RATIO || nRcTdistanceRatio < NOD_RATIO)
            return ChallengeResult.FAILED;
            // If our condition parameter is met:
        else if (isMouthClosedOnInit && mouthDistance > MOUTH_OPEN_SLACK)
            return ChallengeResult.SUCCESS;
            // Otherwise simply return pending status
        else {
            return ChallengeResult.PENDING;
        }
    }
}
