/*
 * Runs a face liveness session from camera frames. onDetected first rejects dim faces, then sends
 * each frame to the selfie stage, or to the challenge stage once challenges have started. The
 * selfie stage checks phone tilt, face presence, background, placement and a frontal pose. It
 * collects the configured number of bitmaps at least one second apart and posts them as a
 * multipart request, whose reply SelfieUploadCallback handles. The challenge stage works through a
 * shuffled sequence, each challenge tracked by a ChallengeDetector with a 20-second limit.
 * sendResponse reports the outcome to the listener and sets sessionEnded, after which frames get
 * no stage processing.
 */
package com.zenvonix.faceoff.liveness.detection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions;
import com.zenvonix.faceoff.liveness.DebugLog;
import com.zenvonix.faceoff.liveness.FrameProcessor;
import com.zenvonix.faceoff.liveness.LivenessConfig;
import com.zenvonix.faceoff.liveness.LivenessDetector;
import com.zenvonix.faceoff.liveness.LivenessResponse;
import com.zenvonix.faceoff.liveness.LivenessView;
import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.challenge.ChallengeDetector;
import com.zenvonix.faceoff.liveness.challenge.ChallengeType;
import com.zenvonix.faceoff.liveness.challenge.DetectionResult;
import com.zenvonix.faceoff.liveness.challenge.FaceBoundsStatus;
import com.zenvonix.faceoff.liveness.common.BitmapGraphic;
import com.zenvonix.faceoff.liveness.common.CameraSource;
import com.zenvonix.faceoff.liveness.common.FaceUtils;
import com.zenvonix.faceoff.liveness.common.FrameMetadata;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;
import com.zenvonix.faceoff.liveness.helpers.ChallengeViewManager;
import com.zenvonix.faceoff.liveness.helpers.CircularOverlay;
import com.zenvonix.faceoff.liveness.helpers.HeadTiltSensor;
import com.zenvonix.faceoff.liveness.helpers.PromptAudioPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FaceLivenessProcessor extends FrameProcessor<List<FirebaseVisionFace>> {
    private static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    /**
     * Both detectors run in FAST mode; detectInImage uses the classification one only for BLINK
     * and SMILE challenges and the contour one for every other frame.
     */
    private final FirebaseVisionFaceDetector contourDetector, classificationDetector;
    /**
     * The constructor replaces this with the configured count; processChallengeFrame reports
     * SUCCESS when challengeIndex reaches it.
     */
    private int challengeCount = 3;
    private LivenessConfig livenessConfig;
    /**
     * Set by challengeStarter; from then on onDetected routes frames to the challenge stage
     * instead of the selfie stage.
     */
    private boolean challengesStarted = false;
    /**
     * Set by every sendResponse call and never cleared here, so after the first result onDetected
     * returns before either stage runs.
     */
    private boolean sessionEnded = false;
    /**
     * True while a ChallengeDetector tracks the current challenge; a final result clears it, which
     * makes the next frame launch a fresh tracker.
     */
    private boolean challengeActive = false;
    /**
     * Package-visible because SelfieUploadCallback sets them; only the error dialog's button
     * clears them again.
     */
    boolean uploadInProgress = false, uploadComplete = false;
    private LinearLayout bottomTipsLayout;
    private TextView timeoutText;
    private RelativeLayout timeoutLayout;
    /**
     * Runs challengeStarter, countdown text updates and every runnable posted by
     * SelfieUploadCallback.
     */
    Handler handler;
    private Date challengeStartTime;
    private int challengeIndex = 0;
    private ChallengeType currentChallengeType;
    private HeadTiltSensor phoneOrientation;
    private ChallengeViewManager livenessHelper;
    private ChallengeDetector currentChallengeTracker;
    private PromptAudioPlayer soundPlayer;
    private Context context;
    private LivenessView livenessListener;
    /**
     * Stays null unless a successful upload stores the returned image string here; sendResponse
     * passes it on in every result.
     */
    String sessionToken;
    private List<Bitmap> capturedBitmaps = new ArrayList<>();
    private OkHttpClient httpClient;
    private Integer selfieRotation = 270;
    /**
     * Zero means no still period is running; otherwise it is the time in milliseconds after which
     * captures may start.
     */
    private long captureAllowedAt = 0;
    private int previewWidth = 640, previewHeight = 480;
    private int engineMode = 7;
    private float engineConfidence = 0f;
    /**
     * With allowWithoutEngine set, isPlainBackground passes every frame whatever the engine
     * returns or whether it is ready.
     */
    private boolean engineReady = false, allowWithoutEngine = false;
    private LivenessDetector faceEngine;
    CircularOverlay progressOverlay;
    /**
     * Time of the last accepted capture; starting at zero lets the first capture through at once.
     */
    private long lastCaptureTime = 0;
    private CameraSource previewSource;
    private long currentCaptureTime = 0;

    public FaceLivenessProcessor(Context context, View detectionStepsLayout, CameraSource cameraSource, LivenessView listener, LivenessConfig config, LivenessDetector livenessDetector, CircularOverlay progressOverlay) {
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
        livenessConfig = config;
        // Overrides the default of 3 before ChallengeViewManager is built with it below.
        challengeCount = livenessConfig.getChallengeCount();
        contourDetector = FirebaseVision.getInstance().getVisionFaceDetector(contourDetectorOptions);
        classificationDetector = FirebaseVision.getInstance().getVisionFaceDetector(classificationDetectorOptions);
        bottomTipsLayout = detectionStepsLayout.findViewById(R.id.liveness_layout_bottom_tips_head);
        timeoutLayout = detectionStepsLayout.findViewById(R.id.detection_step_timeoutRel);
        timeoutText = detectionStepsLayout.findViewById(R.id.detection_step_timeout_garden);
        // Starts at 20, the same number of seconds processChallengeFrame allows per challenge as
        // 20000 ms.
        timeoutText.setText(String.valueOf(20));

        this.context = context;
        // The no-argument Handler binds to the current thread's Looper, so this constructor must
        // run on a thread that has one.
        this.handler = new Handler();
        phoneOrientation = new HeadTiltSensor(context);
        this.livenessListener = listener;
        soundPlayer = new PromptAudioPlayer(context);
        livenessHelper = new ChallengeViewManager(context, detectionStepsLayout, challengeCount, livenessConfig);
        livenessHelper.initStepLayouts();
        this.previewSource = cameraSource;
        faceEngine = livenessDetector;
        // Read once; if the engine was not ready here, isPlainBackground fails every checked frame
        // unless allowWithoutEngine is set.
        engineReady = livenessDetector.isInitialized();
        this.progressOverlay = progressOverlay;
        // Connect and read each allow 60 seconds; a timeout reaches the upload callback's
        // onFailure as an IOException.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Drawables load on a separate thread, so construction does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                livenessHelper.preloadDrawables();
            }
        }).start();
    }

    /**
     * Slides the tips layout out and the first step in, shows the timeout once the slide-out ends,
     * and queues challengeStarter on the handler.
     */
    private void startChallengeSequence() {
        Animation rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.liveness_rightin);
        Animation leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.liveness_leftout);
        bottomTipsLayout.startAnimation(leftOutAnimation);
        livenessHelper.stepLayouts[0].setVisibility(View.VISIBLE);
        livenessHelper.stepLayouts[0].startAnimation(rightInAnimation);
        leftOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                timeoutLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        handler.post(challengeStarter);
    }

    /**
     * Order matters: resetChallenges reshuffles before the first type is read, and
     * scheduleChallenge runs while challengeIndex is still 0, so it plays the plain prompt rather
     * than the well-done sound.
     */
    private Runnable challengeStarter = new Runnable() {
        @Override
        public void run() {
            resetChallenges();
            currentChallengeType = livenessHelper.challengeSequence.get(challengeIndex);
            scheduleChallenge(currentChallengeType, 20);
            // From the next frame on, onDetected hands frames to processChallengeFrame.
            challengesStarted = true;
            launchChallenge(currentChallengeType);
        }
    };

    private void resetChallenges() {
        livenessHelper.shuffleChallenges();
        challengeIndex = 0;
    }

    /**
     * Setting uploadInProgress first makes processSelfieFrame return at once and onDetected skip
     * its brightness check until the reply is handled.
     */
    private void uploadSelfies(List<Bitmap> bitmaps) {
        uploadInProgress = true;
        livenessListener.showPrompt("Please wait processing selfie");
        livenessListener.showState(R.id.progress_circular);
        postSelfies("https://liveness-api.example/spoof-reloaded", bitmaps, uploadCallback);
    }

    /**
     * Every gate must pass in order: tilt, face present, plain background, face inside the circle,
     * frontal face. A failed gate resets captureAllowedAt, so the one-second still period starts
     * over. Captured bitmaps are kept across such interruptions; only a Retry in the error dialog
     * clears them.
     */
    private void processSelfieFrame(Bitmap selfieBitmap, ByteBuffer latestBufMain, @NonNull List<FirebaseVisionFace> faces) {
        // While an upload is pending every frame is ignored, so a full list is sent only once.
        if (uploadInProgress) return;

        Log.e("Merrow", "startLivenessCheck: isVertical" + phoneOrientation.isTiltedCorrectly());
        // Each failing gate shows its own prompt; the tilt gate alone leaves captureAllowedAt as
        // it is.
        if (phoneOrientation.isTiltedCorrectly()) { // phone is vertical
            if (!faces.isEmpty()) {
                if (isPlainBackground(latestBufMain)) {
                    FaceBoundsStatus facePlacementStatus = FaceUtils.checkFacePosition(faces.get(0), previewSource);
                    if (facePlacementStatus == FaceBoundsStatus.IN_RECT) {
                        if (FaceUtils.isFrontal(faces.get(0))) {
                            if (!uploadComplete) {
                                // Example: the first frame passing every gate at t = 5000 ms sets
                                // 6000; frames up to 6000 show Keep Still, and the first later one
                                // may be captured.
                                if (captureAllowedAt == 0) captureAllowedAt = System.currentTimeMillis() + 1000;
                                if (System.currentTimeMillis() > captureAllowedAt) {
                                    if (!uploadInProgress && !uploadComplete) {
                                        if (capturedBitmaps.size() < livenessConfig.getSelfieCount()) {
                                            currentCaptureTime = System.currentTimeMillis();
                                            // Captures are at least one second apart: with a
                                            // selfie count of 3 and the still period ending at
                                            // 6000, frames at 6010, 7010 and 8020 are kept, and
                                            // the third one triggers the upload.
                                            if(currentCaptureTime - lastCaptureTime >= 1000){
                                                capturedBitmaps.add(selfieBitmap);
                                                lastCaptureTime = currentCaptureTime;
                                                progressOverlay.setProgress(capturedBitmaps.size(), livenessConfig.getSelfieCount());
                                            }
                                        }
                                        // Checked after the add, so the frame that fills the list
                                        // starts the upload at once.
                                        if (capturedBitmaps.size() == livenessConfig.getSelfieCount()) {
                                            uploadSelfies(capturedBitmaps);
                                        }
                                    }
                                } else {
                                    livenessListener.showPrompt("Keep Still - Taking Selfie");
                                    livenessListener.showState(R.id.iv_vertical_phone);
                                }
                            } else {
                                // Reached only while uploadComplete is set.
                                if (livenessConfig.areChallengesEnabled()) {
                                    startChallengeSequence();
                                }
                            }
                        } else {
                            livenessListener.showPrompt("Face is not straight");
                            captureAllowedAt = 0;
                        }
                    } else {
                        captureAllowedAt = 0;
                        if (facePlacementStatus == FaceBoundsStatus.TOO_LARGE) {
                            livenessListener.showPrompt("Face is too large");
                        } else if (facePlacementStatus == FaceBoundsStatus.TOO_SMALL) {
                            livenessListener.showPrompt("Face is too small");
                        } else
                            livenessListener.showPrompt("Face is not in the circle");
                    }
                } else {
                    captureAllowedAt = 0;
                    livenessListener.showPrompt("Plain background needed for selfie");
                    livenessListener.showState(R.id.iv_vertical_phone);
                }
            } else {
                captureAllowedAt = 0;
                livenessListener.showPrompt("Face not Found");
                livenessListener.showState(R.id.iv_vertical_phone);
            }
        } else {
            livenessListener.showState(R.id.iv_vertical_phone);
            // A Y reading of exactly 0 is taken to mean no accelerometer data.
            if (phoneOrientation.accelY == 0)
                livenessListener.showPrompt("Unable to detect accelerometer sensor");
            else livenessListener.showPrompt("Keep your phone vertically");
        }
    }

    /**
     * One shared callback object; it holds this processor so it can set the upload flags and the
     * session token and post to the handler.
     */
    private Callback uploadCallback = new SelfieUploadCallback(this);

    /**
     * The tracker gets the preview width; challengeStartTime anchors the 20-second limit checked
     * in processChallengeFrame.
     */
    private void launchChallenge(ChallengeType type) {
        challengeActive = true;
        currentChallengeTracker = new ChallengeDetector(type, previewSource.getPreviewSize().getWidth());
        challengeStartTime = new Date();
        timeoutLayout.setVisibility(View.VISIBLE);
        Log.d("Merrow", type.name() + " launched");
    }

    /**
     * Does nothing without a face; with a plain background it launches a tracker if none is
     * active, then feeds it the first face.
     */
    private void processChallengeFrame(ChallengeType challengeType, @Nullable ByteBuffer latestBufMain, @NonNull List<FirebaseVisionFace> faces, @NonNull GraphicOverlay graphicOverlay) {
        if (!faces.isEmpty()) {
            if (isPlainBackground(latestBufMain)) {
                if (!challengeActive) {
                    launchChallenge(challengeType);
                }
                DetectionResult result = currentChallengeTracker.evaluate(faces.get(0));
                Log.d("Merrow", result.name());
                if (result == DetectionResult.PENDING) {
                    // Example: a challenge launched at 10000 ms and checked at 25500 ms has 4500
                    // ms left, shown as 4; from 30000 ms on the session ends with TIMEOUT.
                    long timeLeftMillis = challengeStartTime.getTime() + 20000 - new Date().getTime();
                    if (timeLeftMillis > 0) {
                        updateCountdown(timeLeftMillis);
                    } else {
                        sendResponse(LivenessResponse.Response.TIMEOUT);
                    }
                } else {
                    // A final result tears down the tracker, so the next frame launches one for
                    // the new type through launchChallenge.
                    challengeActive = false;
                    challengeStartTime = null;
                    currentChallengeTracker = null;
                    timeoutLayout.setVisibility(View.INVISIBLE);
                    currentChallengeType = null;
                    // Incremented before the check: with challengeCount 3, the third SUCCESS
                    // brings it to 3 and ends the session with SUCCESS.
                    challengeIndex = challengeIndex + 1;
                    if (result == DetectionResult.SUCCESS) {
                        if (challengeIndex == challengeCount) {
                            sendResponse(LivenessResponse.Response.SUCCESS);
                        } else {
                            scheduleChallenge(livenessHelper.challengeSequence.get(challengeIndex), 20);
                        }
                    } else {
                        // Any final result other than SUCCESS fails the whole session; a single
                        // challenge is not retried.
                        sendResponse(LivenessResponse.Response.FAILED);
                    }
                }
            } else {
                livenessListener.showPrompt("Plain background needed for challenges");
            }
            graphicOverlay.postInvalidate();
        }
    }

    /**
     * Called directly from SelfieUploadCallback on OkHttp's callback thread as well as from the
     * frame path, so onLivenessResult may run on either. The failure sound plays for every
     * response except SUCCESS and IMAGE_PROCESSING_FAILED.
     */
    void sendResponse(LivenessResponse.Response response) {
        LivenessResponse livenessResponse = new LivenessResponse(response, sessionToken, "", null, null);
        sessionEnded = true;
        livenessListener.onLivenessResult(livenessResponse);
        if (livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS || livenessResponse.getResponse() == LivenessResponse.Response.IMAGE_PROCESSING_FAILED) {
        } else {
            soundPlayer.playRawResource(R.raw.faceoff_failed);
            return;
        }
    }

    /**
     * Builds one form part per bitmap, named image0.png, image1.png and so on in list order, adds
     * the three config fields and enqueues the call, so the reply arrives later in the callback.
     */
    private Call postSelfies(String url, List<Bitmap> bitmaps, Callback callback) {
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < bitmaps.size(); i++) {
            Bitmap bitmap = bitmaps.get(i);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            String base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
            RequestBody image = RequestBody.create(MediaType.parse("image/png"), byteArray);
            multipartBuilder.addFormDataPart("images", "image" + i + ".png", image);
        }

        // Booleans go out as the strings True and False.
        String useIcao = livenessConfig.isIcaoEnabled() ? "True" : "False";
        String skipAi = livenessConfig.shouldSkipAi() ? "True" : "False";
        String strictness = livenessConfig.getStrictness().toString();

        multipartBuilder.addFormDataPart("useIcao", useIcao);
        multipartBuilder.addFormDataPart("skipAI", skipAi);
        multipartBuilder.addFormDataPart("strictness", strictness);

        MultipartBody requestBody = multipartBuilder.build();
        // The device headers carry manufacturer, model, OS release, API level and the app's
        // package name.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("content-type", "multipart/form-data")
                .addHeader("device-manufacturer", Build.MANUFACTURER)
                .addHeader("device-model", Build.MODEL)
                .addHeader("os-version", "Android " + Build.VERSION.RELEASE)
                .addHeader("sdk-version", "SDK Version " + Build.VERSION.SDK_INT)
                .addHeader("application-id", context.getApplicationContext().getPackageName())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(callback);

        return call;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; nothing is shown
     * while it is finishing. The upload runnables post this call to the handler.
     */
    void showErrorDialog(String title, String message, String positiveButtonText) {
        if (!((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                        // The dialog cannot be cancelled, so this button is the only way out; it
                        // resets every capture flag, so selfie capture restarts from an empty list
                        // and a fresh still period.
                        public void onClick(DialogInterface dialog, int which) {
                            uploadComplete = false;
                            uploadInProgress = false;
                            capturedBitmaps.clear();
                            livenessListener.showState(R.id.iv_vertical_phone);
                            captureAllowedAt = 0;
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns true at once when the check is disabled; otherwise the engine scores the raw frame
     * bytes with the fixed preview size and mode.
     */
    private boolean isPlainBackground(ByteBuffer latestBufMain) {
        boolean retStatus = false;
        if (!livenessConfig.isBackgroundCheckEnabled()) return true;
        if (engineReady) {
            // flip makes the bytes written so far readable from the start: the limit becomes the
            // current position and the position becomes 0.
            latestBufMain.flip();
            byte[] data = new byte[latestBufMain.remaining()];
            latestBufMain.get(data);
            engineConfidence = faceEngine.computeConfidence(data, previewWidth, previewHeight, engineMode);
            Log.e("Engine Result: ", "confidence: " + engineConfidence);
            // a confidence of at least 0.9 counts as a plain background
            retStatus = engineConfidence >= 0.9f;
        } else {
            // An engine that was not ready shows this toast on every checked frame and fails the
            // check unless allowWithoutEngine is set.
            Toast.makeText(context, "Engine init failed.", Toast.LENGTH_LONG).show();
        }
        return allowWithoutEngine ? true : retStatus;
    }

    /**
     * The sound depends on challengeIndex: at 0 only the challenge's prompt plays, at any later
     * index the well-done sound plays and then the prompt, so callers must set the index first.
     */
    public void scheduleChallenge(final ChallengeType challenge, long delay) {
        livenessHelper.animateToStep(challenge, delay);
        Log.d("Merrow", String.valueOf(challengeIndex));
        if (challengeIndex == 0) {
            soundPlayer.playRawResource(soundPlayer.getPromptResource(challenge));
        } else {
            soundPlayer.playRawResource(R.raw.faceoff_well_done);
            soundPlayer.playChallengePrompt(challenge);
        }
    }

    /**
     * Seconds are truncated: 4500 ms shows 4 and 999 ms shows 0; non-positive values change
     * nothing.
     */
    public void updateCountdown(final long timeLeftMillis) {
        if (timeLeftMillis > 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timeoutText.setText(timeLeftMillis / 1000 + "");
                }
            });
        }
    }

    /**
     * Chosen per frame from currentChallengeType, which is null during the selfie stage and
     * between challenges, so those frames use the contour detector.
     */
    @Override
    protected Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        if (currentChallengeType == ChallengeType.BLINK || currentChallengeType == ChallengeType.SMILE)
            return classificationDetector.detectInImage(image);
        else return contourDetector.detectInImage(image);
    }

    /**
     * Releases the tilt sensor and both detectors; a close failure is only logged.
     */
    @Override
    public void stop() {
        try {
            phoneOrientation.unregisterSensor();
            contourDetector.close();
            classificationDetector.close();
        } catch (IOException e) {
            DebugLog.log("Exception thrown while trying to close Face Contour Detector: " + e);
        }
    }

    /**
     * Averages per-pixel luma with the BT.709 weights over the face box. Example: pixel 0xFF8040C0
     * gives red 128, green 64 and blue 192, so 27.2 + 45.8 + 13.9 = 86.8, truncated to 86. Pixels
     * outside the bitmap make getPixel throw and are left out of both the sum and the count.
     */
    public int calculateBrightness(Bitmap snap, Rect bounds) {
        int red, green, blue, perceivedBrightness;
        int brightnessSum = 0;
        int pixelCount = 0;
        for (int i = bounds.top; i < bounds.bottom; i++) {
            for (int j = bounds.left; j < bounds.right; j++) {
                try {
                    int pixel = snap.getPixel(j, i);
                    red = (pixel >> 16) & 0xff;
                    green = (pixel >> 8) & 0xff;
                    blue = (pixel) & 0xff;
                    perceivedBrightness = (int) ((0.2126 * red) + (0.7152 * green) + (0.0722 * blue));
                    brightnessSum += perceivedBrightness;
                    ++pixelCount;
                } catch (Exception e) {
                    DebugLog.log("calculateBrightnessEstimate: Exception: " + e);
                }
            }
        }
        return brightnessSum / pixelCount;
    }

    /**
     * Draws the frame, applies the light gate, then routes it: no stage after a result, the
     * challenge stage once started, the selfie stage otherwise.
     */
    @Override
    protected void onDetected(@Nullable Bitmap selfieBitmap, @Nullable ByteBuffer latestBufMain, @NonNull List<FirebaseVisionFace> faces, @NonNull FrameMetadata frameMetadata, @NonNull GraphicOverlay graphicOverlay) {
        graphicOverlay.clear();
        if (selfieBitmap != null) {
            graphicOverlay.addGraphic(new BitmapGraphic(graphicOverlay, selfieBitmap));
            // The light gate is skipped during an active challenge and while an upload is pending,
            // and it returns before the sessionEnded check.
            if (!faces.isEmpty() && !challengeActive && !uploadInProgress) {
                int currentBrightness = calculateBrightness(selfieBitmap, faces.get(0).getBoundingBox());
                // An average luma below 65 on the 0 to 255 scale counts as too dark.
                int minBrightness = 65;

                if (currentBrightness < minBrightness) {
                    livenessListener.showPrompt("Not enough light");
                    livenessListener.showState(R.id.iv_vertical_phone);
                    return;
                }
            }
        }

        if (sessionEnded) return;
        if (challengesStarted) {
            if (faces.isEmpty()) {
                // During challenges, a frame with no face ends the session at once.
                sendResponse(LivenessResponse.Response.FACE_LOST);
            } else {
                // A new challenge only begins on a frontal face; once a challenge is active, any
                // pose is tracked.
                if (challengeActive || FaceUtils.isFrontal(faces.get(0))) {
                    // Set here on every frame, so detectInImage picks the right detector for the
                    // following frames.
                    currentChallengeType = livenessHelper.challengeSequence.get(challengeIndex);
                    processChallengeFrame(currentChallengeType, latestBufMain, faces, graphicOverlay);
                }
            }
        } else {
            processSelfieFrame(selfieBitmap, latestBufMain, faces);
        }
    }

    /**
     * Only logged; no session state changes, so the next frame is handled as usual.
     */
    @Override
    protected void onDetectionFailed(@NonNull Exception e) {
        Log.e("Merrow", "Face detection failed " + e);
    }
}
