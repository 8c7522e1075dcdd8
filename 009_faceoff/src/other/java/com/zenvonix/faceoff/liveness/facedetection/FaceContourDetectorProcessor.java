/*
 * Runs a face-liveness check over camera frames with Firebase ML Kit, moving through a setup phase
 * and a chain of timed challenges. Each detection result arrives in onSuccess: until the check
 * starts, startLivenessCheck asks for an upright phone and a straight, framed face, then
 * handleStart posts mStartSessionRunnable to run the first challenge. After that, each frame feeds
 * the current ChallengeDetector through initChallenge, which advances mCurStep, drives the
 * countdown and sound cues, and ends through returnResult. The boolean flags, the step index and
 * the current challengeType are shared by the frame callbacks and the runnables posted to
 * mainHandler.
 */
package com.zenvonix.faceoff.liveness.facedetection;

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
import com.zenvonix.faceoff.liveness.GlobalHelper;
import com.zenvonix.faceoff.liveness.LivenessActivityCallback;
import com.zenvonix.faceoff.liveness.LivenessResponse;
import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.VisionProcessorBase;
import com.zenvonix.faceoff.liveness.challenges.ChallengeDetector;
import com.zenvonix.faceoff.liveness.challenges.ChallengeResult;
import com.zenvonix.faceoff.liveness.challenges.ChallengeType;
import com.zenvonix.faceoff.liveness.challenges.FaceDimension;
import com.zenvonix.faceoff.liveness.common.CameraImageGraphic;
import com.zenvonix.faceoff.liveness.common.CameraSource;
import com.zenvonix.faceoff.liveness.common.FrameMetadata;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;
import com.zenvonix.faceoff.liveness.common.LivenessUtils;
import com.zenvonix.faceoff.liveness.helpers.CircleProgressBar;
import com.zenvonix.faceoff.liveness.helpers.IDetection;
import com.zenvonix.faceoff.liveness.helpers.IMediaPlayer;
import com.zenvonix.faceoff.liveness.helpers.SensorUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class FaceContourDetectorProcessor extends VisionProcessorBase<List<FirebaseVisionFace>> {

  private static final String TAG = "Tavel";
    /**
     * Number of challenges needed to pass; initChallenge compares the step count against it, and
     * IDetection gets it for its views.
     */
    private static final int MAX_CHALLENGES = 3;
    /**
     * Time allowed per challenge in milliseconds, measured from challengeStartedOn.
     */
    private static final int TIMEOUT = 10_000;

  private final FirebaseVisionFaceDetector contourDetector;
  private final FirebaseVisionFaceDetector classificationDetector;
  /**
   * didLivenessCheckStarted moves onSuccess from setup prompts to challenge handling;
   * didLivenessCheckFinished, once set by returnResult, makes onSuccess ignore every later frame
   * apart from redrawing the camera image.
   */
  private boolean didLivenessCheckStarted = false, didLivenessCheckFinished = false;
    /**
     * True while a ChallengeDetector is live; while false, initChallenge must launch a new one
     * before feeding frames.
     */
    private boolean didChallengeStarted = false;
  private ChallengeType challengeType;
  private SensorUtil sensorUtil;
  private LivenessActivityCallback livenessActivityCallback;
  /**
   * Captured once, from the first straight frame at step 0, and sent with every result.
   */
  private Bitmap fullImage, faceImage;
  private ChallengeDetector challengeDetector;
  private Date challengeStartedOn;
    //背景动画view
    private LinearLayout headViewLinear;

    private TextView timeOutText;
    private RelativeLayout timeOutRel;
    private CircleProgressBar mCircleProgressBar;
    private CameraSource cameraSource;
    private Context context;
    /**
     * 步骤数
     */
    private int mCurStep = 0;
    private Handler mainHandler;
    private IMediaPlayer mIMediaPlayer;
    //动画与操作的效果
    private IDetection mIDetection;

    /**
     * Builds a contour detector and a classification detector because each challenge type needs
     * different face data, then binds the countdown views. new Handler() takes the calling
     * thread's Looper, so the constructor must run on a thread that has one, normally the main
     * thread; later UI updates are posted there.
     */
    public FaceContourDetectorProcessor(final Context context, View view, CameraSource cameraSource ,LivenessActivityCallback livenessActivityCallback) {

    FirebaseVisionFaceDetectorOptions contourDetectorOptions = new FirebaseVisionFaceDetectorOptions.Builder()
        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
        .setContourMode(FirebaseVisionFaceDetectorOptions.ALL_CONTOURS)
        .build();
    FirebaseVisionFaceDetectorOptions classificationDetectorOptions = new FirebaseVisionFaceDetectorOptions.Builder()
        .setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
        .setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
        .build();

    contourDetector = FirebaseVision.getInstance().getVisionFaceDetector(contourDetectorOptions);
    classificationDetector = FirebaseVision.getInstance().getVisionFaceDetector(classificationDetectorOptions);

        headViewLinear = view.findViewById(R.id.liveness_layout_bottom_tips_head);
        timeOutRel = view.findViewById(R.id.detection_step_timeoutRel);
        timeOutText = view.findViewById(R.id.detection_step_timeout_garden);
        mCircleProgressBar = view.findViewById(R.id.detection_step_timeout_progressBar);

        timeOutText.setText("10");
        this.context= context;
        mainHandler  = new Handler();
    sensorUtil = new SensorUtil(context);
    this.livenessActivityCallback = livenessActivityCallback;

        mIMediaPlayer = new IMediaPlayer(context);
        mIDetection = new IDetection(context, view, MAX_CHALLENGES);
        mIDetection.viewsInit();
        this.cameraSource = cameraSource;
        // animationInit runs on a background thread, so it may still be running after the
        // constructor returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mIDetection.animationInit();
            }
        }).start();
        

  }

    /**
     * Slides the tip header out and the first step view in, shows the countdown once the header
     * has gone, then posts the session start. The challenge itself begins in
     * mStartSessionRunnable, not here.
     */
    private void handleStart(){



        Animation rightInAnimation = AnimationUtils.loadAnimation(context, R.anim.liveness_rightin);
        Animation leftOutAnimation = AnimationUtils.loadAnimation(context, R.anim.liveness_leftout);

        headViewLinear.startAnimation(leftOutAnimation);

        mIDetection.mAnimViews[0].setVisibility(View.VISIBLE);
        mIDetection.mAnimViews[0].startAnimation(rightInAnimation);

        leftOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                timeOutRel.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mainHandler.post(mStartSessionRunnable);

    }

    //开始检测
    private void initDetecteSession(){

        mIDetection.detectionTypeInit();

        mCurStep = 0;
    }
    /**
     * Picks the first step's type, plays its prompt, marks the check as started and launches that
     * challenge at once. Because this runs on mainHandler, onSuccess keeps calling
     * startLivenessCheck until it has run.
     */
    private Runnable mStartSessionRunnable = new Runnable() {

        @Override
        public void run() {

            initDetecteSession();
            challengeType = mIDetection.mDetectionSteps.get(mCurStep);
            changeType(challengeType,10);
            didLivenessCheckStarted = true;
            launchChallenge(challengeType);
        }
    };

    /**
     * The first step plays the prompt sound for its own type. Later steps first play the well-done
     * clip and then pass the type to the player's completion listener. The timeOut argument is
     * handed to IDetection unchanged.
     */
    public void changeType(ChallengeType type,long timeOut) {

        mIDetection.changeType(type,timeOut);


        Log.d(TAG, String.valueOf(mCurStep));
        if (mCurStep == 0){
            mIMediaPlayer.doPlay(mIMediaPlayer.getSoundRes(type));
        }else{
            mIMediaPlayer.doPlay(R.raw.faceoff_well_done);
            mIMediaPlayer.setOnCompletionListener(type);
        }


    }




    /**
     * Shows whole seconds, for example 7450 ms gives "7". The bar gets tenths of a second, so 7450
     * ms gives 74 and the full 10 000 ms gives 100. A value of 0 or below posts nothing.
     */
    public void updateCountdown(final long remainTime) {

        if (remainTime > 0){
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    timeOutText.setText(remainTime/1000+"");

                    mCircleProgressBar.setProgress((int)(remainTime/100));
                }
            });
        }
    }


  @Override
  protected Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
      if (challengeType == ChallengeType.BLINK || challengeType == ChallengeType.SMILE) {
          return classificationDetector.detectInImage(image);
      } else {
          return contourDetector.detectInImage(image);
      }
  }

  @Override
  public void stop() {
    try {
      sensorUtil.release();
      contourDetector.close();
      classificationDetector.close();
    } catch (IOException e) {
      Log.e(TAG, "Exception thrown while trying to close Face Contour Detector: " + e);
    }
  }

  @Override
  protected void onSuccess(
          @Nullable Bitmap originalCameraImage,
      @NonNull List<FirebaseVisionFace> results,
      @NonNull FrameMetadata frameMetadata,
      @NonNull GraphicOverlay graphicOverlay) {
        graphicOverlay.clear();
            if (originalCameraImage != null) {
                graphicOverlay.add(new CameraImageGraphic(graphicOverlay, originalCameraImage));
            }
        if (!didLivenessCheckFinished) {
            if (didLivenessCheckStarted) {
                if (results.isEmpty()) {
                    //FACE LOST
                    returnResult(LivenessResponse.Response.FACE_LOST);
                } else {
                    // Before a challenge is launched the face must be straight. After a success,
                    // didChallengeStarted is false again, so the next challenge waits for a
                    // straight face; during a challenge, any detected face is fed.
                    if (didChallengeStarted || LivenessUtils.isFaceStraight(results.get(0))) {
                        // Saves the frame only once: on the first step and only if a bitmap came
                        // with the frame.
                        if (fullImage == null && faceImage == null && mCurStep == 0 && originalCameraImage != null) {
                            fullImage = originalCameraImage;
                            // The box can reach past the image edges; the crop keeps to the image.
                            Rect rect = new Rect(results.get(0).getBoundingBox());
                            rect.intersect(0, 0, originalCameraImage.getWidth(), originalCameraImage.getHeight());
                            faceImage = Bitmap.createBitmap(originalCameraImage, rect.left, rect.top, rect.right - rect.left , rect.bottom - rect.top);
                        }
                        // Reads the step type again on every frame, because initChallenge clears
                        // challengeType after each finished challenge.
                        challengeType = mIDetection.mDetectionSteps.get(mCurStep);
                        initChallenge(challengeType, results, graphicOverlay);
                    }
                }
            } else {
                //LIVENESS CHECK HASN'T STARTED YET
                startLivenessCheck(results);
            }
        }
  }

  /**
   * Gives the user one prompt per frame, checked in order: phone upright, a face present, face
   * size and position, then a straight face. Only a frame that passes every check calls
   * handleStart.
   */
  private void startLivenessCheck(@NonNull List<FirebaseVisionFace> results) {
      if (sensorUtil.isVertical()) {

          if (!results.isEmpty()) {
              FaceDimension faceDimension = LivenessUtils.isFaceInRect(results.get(0), cameraSource);
              if (faceDimension == FaceDimension.IN_RECT) {
                  if (LivenessUtils.isFaceStraight(results.get(0))) {
                      handleStart();
                  } else {
                      livenessActivityCallback.promptText("Show me your full face");
                  }
              } else if (faceDimension == FaceDimension.TOO_LARGE) {
                  //TOO CLOSE
                  livenessActivityCallback.promptText("Face is too large");
              } else if (faceDimension == FaceDimension.TOO_SMALL) {
                  //TOO FAR
                  livenessActivityCallback.promptText("Face is too small");
              } else {
                  //CENTER FACE
                  livenessActivityCallback.promptText("Face is not in the rect");
              }
          } else {
              //PLEASE POINT CAMERA TOWARDS YOUR FACE
              livenessActivityCallback.promptText("Face not Found");
          }
      } else {
          // A Y reading of exactly 0 is taken to mean the sensor gives no data, not that the phone
          // is tilted.
          if (sensorUtil.Y == 0) {
              //NO SENSOR READING
              livenessActivityCallback.promptText("Please allow fitness data permissions");
          } else {
              //PLEASE KEEP YOUR PHONE VERTICALLY
              livenessActivityCallback.promptText("Keep your phone vertically");
          }
      }
  }

    /**
     * Creates a fresh ChallengeDetector and stamps the start time that the timeout is counted
     * from.
     */
    private void launchChallenge(ChallengeType challengeType) {
        didChallengeStarted = true;
        challengeDetector = new ChallengeDetector(challengeType);
        challengeStartedOn = new Date();

        timeOutRel.setVisibility(View.VISIBLE);

        Log.d(TAG, challengeType.name() + " launched");
    }

    /**
     * Feeds the first face to the current detector. For example, if it started at time t, a
     * PENDING result at t+7450 shows 7 seconds, and one at t+10001 ends the check as TIMEOUT. A
     * non-pending result clears the challenge state and moves to the next step.
     */
    private void initChallenge(ChallengeType challengeType, @NonNull List<FirebaseVisionFace> results, @NonNull GraphicOverlay graphicOverlay) {
        if (!results.isEmpty()) {
            if (!didChallengeStarted) {
                launchChallenge(challengeType);
            }
            ChallengeResult challengeResult = challengeDetector.feed(results.get(0));
            Log.d(TAG, challengeResult.name());
            if (challengeResult == ChallengeResult.PENDING) {
                long remainTime = challengeStartedOn.getTime() + TIMEOUT - new Date().getTime();
                if (remainTime > 0){
                    updateCountdown(remainTime);
                }else{

                    //TIMEOUT
                    returnResult(LivenessResponse.Response.TIMEOUT);
                }

            } else {
                // Clearing this state makes the next frame launch a new detector and restart the
                // clock for the next step.
                didChallengeStarted = false;
                challengeStartedOn = null;
                challengeDetector = null;
                timeOutRel.setVisibility(View.INVISIBLE);
                this.challengeType = null;

                mCurStep++;

                if (challengeResult == ChallengeResult.SUCCESS) {
                    // With MAX_CHALLENGES at 3, the third success returns SUCCESS. The first and
                    // second successes only switch the prompt, and the new detector starts on a
                    // later frame.
                    if (mCurStep == MAX_CHALLENGES) {
                        returnResult(LivenessResponse.Response.SUCCESS);
                    } else {
                        //NEXT CHALLENGE
                        changeType(mIDetection.mDetectionSteps.get(mCurStep), 10);
                    }
                } else {
                    // Any non-pending result other than SUCCESS ends the whole check at once.
                    returnResult(LivenessResponse.Response.FAILED);
                }
            }
            graphicOverlay.postInvalidate();
        }
    }

  @Override
  protected void onFailure(@NonNull Exception e) {
    Log.e(TAG, "Face detection failed " + e);
  }

    /**
     * Sends the result with both captured images encoded. If a failure happens before any image
     * was captured, fullImage and faceImage are still null here. The finished flag is set before
     * the callback, so frames that arrive later are ignored.
     */
    private void returnResult(LivenessResponse.Response response) {
        LivenessResponse livenessResponse = new LivenessResponse(response, GlobalHelper.getBase64EncodedImage(fullImage), GlobalHelper.getBase64EncodedImage(faceImage));
        didLivenessCheckFinished = true;
        livenessActivityCallback.onLivenessCheckFinished(livenessResponse);
        if (livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS) {
            mIMediaPlayer.doPlay(R.raw.faceoff_success);
        } else {
            mIMediaPlayer.doPlay(R.raw.faceoff_failed);
        }
    }
}
