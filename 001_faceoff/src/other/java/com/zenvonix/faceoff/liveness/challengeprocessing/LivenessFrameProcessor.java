/*
 * Drives a face liveness check over camera frames. Until the challenges start, each detection
 * result is used to check that the phone is upright and that the face is in the frame rect,
 * correctly sized and straight. After that, a run of CHALLENGES_COUNT challenges from
 * ChallengeViewManager is played one at a time, and each challenge is judged by its own
 * ChallengeEvaluator. The flags challengeStarted, challengeLaunched and finished, together with
 * challengeIndex and currentChallenge, carry the state between frames, and currentChallenge also
 * selects the detector. A run ends on overall success, a failed challenge, a lost face or a
 * timeout, and the result is reported once through LivenessCallback.
 */
package com.zenvonix.faceoff.liveness.challengeprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.zenvonix.faceoff.liveness.AppLog;
import com.zenvonix.faceoff.liveness.LivenessCallback;
import com.zenvonix.faceoff.liveness.LivenessResponse;
import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.VisionFrameProcessor;
import com.zenvonix.faceoff.liveness.contourchallenge.ChallengeEvaluator;
import com.zenvonix.faceoff.liveness.contourchallenge.ChallengeResult;
import com.zenvonix.faceoff.liveness.contourchallenge.ChallengeType;
import com.zenvonix.faceoff.liveness.contourchallenge.FaceDimension;
import com.zenvonix.faceoff.liveness.common.BitmapGraphic;
import com.zenvonix.faceoff.liveness.common.CameraSource;
import com.zenvonix.faceoff.liveness.common.FaceGeometry;
import com.zenvonix.faceoff.liveness.common.FrameMetadata;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;
import com.zenvonix.faceoff.liveness.helpers.AccelerometerMonitor;
import com.zenvonix.faceoff.liveness.helpers.ChallengeSoundPlayer;
import com.zenvonix.faceoff.liveness.helpers.ChallengeViewManager;
import com.zenvonix.faceoff.liveness.helpers.CircleProgressBar;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class LivenessFrameProcessor extends VisionFrameProcessor<List<FirebaseVisionFace>> {
    private static final String TAG = "FaceLiveness";
    // Seconds allowed per challenge
    private static final int CHALLENGE_TIMEOUT = 10;
    /**
     * Number of challenges in a run. It is passed to ChallengeViewManager, and challengeIndex is
     * compared with it after each success to decide overall SUCCESS.
     */
    private static final int CHALLENGES_COUNT = 3;

    /**
     * The contour detector serves the head-turn, nod and mouth challenges, and runs on every frame
     * while no challenge is current. The classification detector serves BLINK and SMILE, which
     * need eye-open and smiling probabilities.
     */
    private final FirebaseVisionFaceDetector contourDetector;
    private final FirebaseVisionFaceDetector classificationDetector;
    private ChallengeEvaluator challengeEvaluator;
    /**
     * Set when a challenge launches. The countdown is measured from it, and it is cleared when the
     * challenge ends.
     */
    private Date challengeStartTime;

    private AccelerometerMonitor accelerometerMonitor;
    private ChallengeViewManager challengeSequencer;
    private CameraSource cameraSource;
    private ChallengeSoundPlayer soundPlayer;

    /**
     * Set once by the posted start task; until then every frame goes to checkFacePosition.
     */
    private boolean challengeStarted = false;
    /**
     * Set by finishLiveness; after that, frames are only drawn and never evaluated again.
     */
    private boolean finished = false;
    /**
     * True while a challenge's evaluator and timer are live. It is false between challenges, when
     * frames wait for a straight face.
     */
    private boolean challengeLaunched = false;
    private int challengeIndex = 0;
    private ChallengeType currentChallenge;

    private LivenessCallback livenessCallback;

    private LinearLayout tipsHeadLayout;
    private RelativeLayout timeoutLayout;
    private TextView timeoutText;
    private CircleProgressBar timeoutProgressBar;

    private Context context;
    /**
     * Captured once, from the first usable frame of the first challenge. Both stay null if no
     * frame is captured, and finishLiveness encodes whatever they hold.
     */
    private Bitmap fullImage, faceImage;
    /**
     * Bound to the looper of the thread that constructs this object; the countdown updates and the
     * start task are posted through it.
     */
    private Handler handler;

    public LivenessFrameProcessor(Context context, View view, CameraSource cameraSource, LivenessCallback livenessActivityCallback) {

        FirebaseVisionFaceDetectorOptions contourDetectorOptions =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                        .setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS)
                        .build();

        FirebaseVisionFaceDetectorOptions classificationDetectorOptions =
                new FirebaseVisionFaceDetectorOptions.Builder()
                        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
                        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
                        .build();

        contourDetector = FirebaseVision.getInstance()
                .getVisionFaceDetector(contourDetectorOptions);

        classificationDetector = FirebaseVision.getInstance()
                .getVisionFaceDetector(classificationDetectorOptions);

        tipsHeadLayout = view.findViewById(R.id.liveness_layout_bottom_tips_head);
        timeoutLayout = view.findViewById(R.id.detection_step_timeoutRel);
        timeoutText = view.findViewById(R.id.detection_step_timeout_garden);
        timeoutProgressBar = view.findViewById(R.id.detection_step_timeout_progressBar);
        // Shows the full timeout in seconds before any countdown update arrives.
        timeoutText.setText(CHALLENGE_TIMEOUT + "");

        this.context = context;
        this.handler = new Handler();
        this.accelerometerMonitor = new AccelerometerMonitor(context);
        this.livenessCallback = livenessActivityCallback;
        this.soundPlayer = new ChallengeSoundPlayer(context);
        this.challengeSequencer = new ChallengeViewManager(context, view, CHALLENGES_COUNT);
        this.challengeSequencer.setupLayouts();
        this.cameraSource = cameraSource;

        // Drawables load on a separate thread, so the constructor returns without waiting for
        // them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                challengeSequencer.preloadDrawables();
            }
        }).start();

    }

    /**
     * Slides the tips header out and the first challenge layout in, and shows the timeout panel
     * once the exit animation ends. It posts the start task so that the task runs later on the
     * handler's looper, not inside this frame callback.
     */
    private void showChallengeAnimation() {
        Animation animationIn = AnimationUtils.loadAnimation(context, R.anim.liveness_rightin);
        Animation animationOut = AnimationUtils.loadAnimation(context, R.anim.liveness_leftout);

        tipsHeadLayout.startAnimation(animationOut);
        challengeSequencer.layouts[0].setVisibility(View.VISIBLE);
        challengeSequencer.layouts[0].startAnimation(animationIn);

        animationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                timeoutLayout.setVisibility(View.VISIBLE);
            }
        });

        handler.post(startChallengeTask);
    }

    /**
     * Generates a fresh challenge list and resets the index to 0, then announces and launches the
     * first challenge. Setting challengeStarted sends later frames to challenge processing instead
     * of position checks.
     */
    private Runnable startChallengeTask = new Runnable() {
        @Override
        public void run() {
            resetChallengeState();

            currentChallenge = challengeSequencer.challenges.get(challengeIndex);
            announceChallenge(currentChallenge, CHALLENGE_TIMEOUT);

            challengeStarted = true;
            startChallenge(currentChallenge);
        }
    };

    private void resetChallengeState() {
        challengeSequencer.generateChallenges();
        challengeIndex = 0;
    }

    /**
     * The first challenge gets only its own prompt sound; later challenges get a well-done sound
     * followed by the prompt. The timeout is passed through to showNextStep for display.
     */
    public void announceChallenge(ChallengeType challengeType, long timeout) {
        challengeSequencer.showNextStep(challengeType, timeout);
        Log.d(TAG, String.valueOf(challengeIndex));
        if (challengeIndex == 0)
            soundPlayer.playRawResource(soundPlayer.getPromptResId(challengeType));
        else {
            soundPlayer.playRawResource(R.raw.faceoff_well_done);
            soundPlayer.playPrompt(challengeType);

        }

    }

    /**
     * Values of zero or less are dropped. The text shows whole seconds and the bar shows tenths of
     * a second: 5700 ms left shows 5 and progress 57, and a fresh 10000 ms gives 10 and 100.
     */
    public void updateCountdown(final long remainTime) {
        if (remainTime > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timeoutText.setText(remainTime / 1000 + "");
                    timeoutProgressBar.setProgress((int) (remainTime / 100));
                }
            });

        }
    }

    /**
     * The detector is chosen by currentChallenge at detection time. When it is null, before the
     * first challenge or between challenges, the contour detector runs.
     */
    @Override
    protected Task<List<FirebaseVisionFace>> createDetectionTask(FirebaseVisionImage image) {
        if (currentChallenge == ChallengeType.BLINK || currentChallenge == ChallengeType.SMILE)
            return classificationDetector.detectInImage(image);
        return contourDetector.detectInImage(image);
    }

    /**
     * Unregisters the accelerometer and closes both detectors; an IOException from closing is
     * logged, not rethrown.
     */
    @Override
    public void stop() {
        try {
            accelerometerMonitor.unregister();
            contourDetector.close();
            classificationDetector.close();
        } catch (IOException e) {
            Log.e(TAG, "Exception thrown while trying to close Face Contour Detector: " + e);
        }
    }

    /**
     * Every result first redraws the camera frame. Before the challenges start, frames only check
     * position. After that, an empty face list ends the run as FACE_LOST. Otherwise the frame is
     * processed if a challenge is already launched, or if the face is straight so the next
     * challenge can launch; frames with a turned face between challenges are skipped.
     */
    @Override
    protected void processResults(
            @Nullable Bitmap originalCameraImage, @NonNull List<FirebaseVisionFace> faces,
            @NonNull FrameMetadata frameMetadata,
            @NonNull GraphicOverlay graphicOverlay) {
        graphicOverlay.clear();
        if (originalCameraImage != null) {
            graphicOverlay.addGraphic(new BitmapGraphic(graphicOverlay, originalCameraImage));
        }
        if (!finished) {
            if (challengeStarted) {
                if (faces.isEmpty()) {
                    finishLiveness(LivenessResponse.Response.FACE_LOST);

                } else if (challengeLaunched || FaceGeometry.isFaceStraight(faces.get(0))) {
                    // Captured only during challenge 0, only while both images are null, and only
                    // when a camera image exists. So both images come from the first such frame.
                    if (fullImage == null && faceImage == null) {
                        if (challengeIndex == 0 && originalCameraImage != null) {
                            fullImage = originalCameraImage;
                            // The box can reach past the image edges; the crop keeps to the image.
                            Rect faceRect = new Rect(faces.get(0).getBoundingBox());
                            // A box of (-20, 30, 200, 260) on a 480x640 frame becomes (0, 30, 200,
                            // 260), which gives a 200x230 crop.
                            faceRect.intersect(0, 0, originalCameraImage.getWidth(), originalCameraImage.getHeight());
                            faceImage = Bitmap.createBitmap(originalCameraImage, faceRect.left, faceRect.top, faceRect.right - faceRect.left, faceRect.bottom - faceRect.top);
                        }
                    }
                    // Re-read from the list on each frame because currentChallenge is nulled when
                    // a challenge ends. Setting it here also points createDetectionTask at the
                    // right detector for the following frames.
                    currentChallenge = challengeSequencer.challenges.get(challengeIndex);
                    processChallengeFrame(currentChallenge, faces, graphicOverlay);
                }

            } else {
                checkFacePosition(faces);
            }
        }
    }

    /**
     * Reports the first problem it finds, in this order: phone not upright, no face, face outside
     * the rect or wrongly sized, face not straight. Only an upright phone with a straight face in
     * the rect starts the challenge animation.
     */
    private void checkFacePosition(@NonNull List<FirebaseVisionFace> faces) {
        if (accelerometerMonitor.isPhoneUpright()) {
            if (!faces.isEmpty()) {
                FaceDimension faceDimension = FaceGeometry.checkFacePosition(faces.get(0), cameraSource);
                if (faceDimension == FaceDimension.IN_RECT) {
                    if (FaceGeometry.isFaceStraight(faces.get(0))) {
                        showChallengeAnimation();
                    } else {
                        livenessCallback.showMessage("Show me your full face");
                    }

                } else if (faceDimension == FaceDimension.TOO_LARGE) {
                    livenessCallback.showMessage("Face is too large");

                } else if (faceDimension == FaceDimension.TOO_SMALL) {
                    livenessCallback.showMessage("Face is too small");

                } else {
                    livenessCallback.showMessage("Face is not in the rect");
                }
            } else {
                livenessCallback.showMessage("Face not Found");

            }
        } else {
            // An exact zero Y reading is treated as missing sensor data, so it shows a permissions
            // prompt instead of an orientation prompt.
            if (accelerometerMonitor.accelerationY == 0) {
                livenessCallback.showMessage("Please allow fitness data permissions");

            } else {
                livenessCallback.showMessage("Keep your phone vertically");

            }
        }

    }

    /**
     * Each launch creates a fresh ChallengeEvaluator, so its latched flags and ratio history never
     * carry over from the previous challenge. It also restarts the timer.
     */
    private void startChallenge(ChallengeType challengeType) {
        challengeLaunched = true;
        challengeEvaluator = new ChallengeEvaluator(challengeType);
        challengeStartTime = new Date();
        timeoutLayout.setVisibility(View.VISIBLE);
        Log.d(TAG, challengeType.name() + " launched");
    }

    private void processChallengeFrame(ChallengeType challengeType, @NonNull List<FirebaseVisionFace> faces,
                                       @NonNull GraphicOverlay graphicOverlay) {
        if (!faces.isEmpty()) {
            if (!challengeLaunched) {
                startChallenge(challengeType);
            }
            ChallengeResult challengeResult = challengeEvaluator.evaluate(faces.get(0));

            Log.d(TAG, challengeResult.name());

            if (challengeResult == ChallengeResult.PENDING) {
                // Remaining milliseconds: with a start at t and the current time at t + 4300, 10 *
                // 1000 - 4300 leaves 5700. The timeout is checked only on PENDING frames that
                // contain a face.
                long remainingTime = CHALLENGE_TIMEOUT * 1000 + challengeStartTime.getTime() - new Date().getTime();

                if (remainingTime > 0) {
                    updateCountdown(remainingTime);
                } else {
                    finishLiveness(LivenessResponse.Response.TIMEOUT);
                }
            } else {
                // Any non-PENDING result clears the per-challenge state and advances the index
                // before the outcome is chosen, including on failure.
                challengeLaunched = false;
                challengeStartTime = null;
                challengeEvaluator = null;
                timeoutLayout.setVisibility(View.INVISIBLE);
                currentChallenge = null;
                challengeIndex++;
                if (challengeResult == ChallengeResult.SUCCESS) {
                    // Reaching CHALLENGES_COUNT means every challenge has passed.
                    if (challengeIndex == CHALLENGES_COUNT) {
                        finishLiveness(LivenessResponse.Response.SUCCESS);
                    } else {
                        // The next challenge is only announced here. It launches on a later frame,
                        // once processResults sees a straight face while challengeLaunched is
                        // false.
                        ChallengeType nextChallengeType = challengeSequencer.challenges.get(challengeIndex);
                        announceChallenge(nextChallengeType, CHALLENGE_TIMEOUT);
                    }

                } else {
                    finishLiveness(LivenessResponse.Response.FAILED);
                }
            }
            graphicOverlay.postInvalidate();
        }
    }

    @Override
    protected void onDetectionFailure(@NonNull Exception e) {
        Log.e(TAG, "Face detection failed " + e);
    }

    /**
     * Builds the response with both captured images encoded, and sets finished so that
     * processResults stops evaluating frames. It then notifies the callback and plays the success
     * or failure sound.
     */
    private void finishLiveness(LivenessResponse.Response response) {
        LivenessResponse livenessResponse = new LivenessResponse(
                response,
                AppLog.encodeBitmap(fullImage),
                AppLog.encodeBitmap(faceImage)
        );
        finished = true;
        livenessCallback.onLivenessResult(livenessResponse);

        if (livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS) {
            soundPlayer.playRawResource(R.raw.faceoff_success);
        } else {
            soundPlayer.playRawResource(R.raw.faceoff_failed);
        }
    }
}
