/*
 * Drives FaceoffLivenessActivity under Robolectric. start registers a back and a front camera,
 * creates the licensing singleton, builds the screen, announces its surface and idles through the
 * countdown. feed then pushes synthetic NV21 frames through the camera's preview callback,
 * queueing a fake face per frame for the detector stub and waiting out uploads. Tests read the
 * outcome with prompt, dialogShowing and result. start must come before feed, and it leaves its
 * controller in the static screen.
 */
package com.zenvonix.faceoff.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import com.google.firebase.ml.vision.face.FirebaseVisionFace;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceContour;
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector;
import com.zenvonix.faceoff.liveness.licensing.LicensingHelper;
import com.zenvonix.faceoff.stubs.LocalServers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

/**
 * The processor reads Robolectric's clock (robolectric.properties), so frames come 200 ms of
 * looper time apart. The liveness run uses the default front camera, whose frames are mirrored; the
 * other runs use the back camera.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceoffLivenessActivityTest {
  /**
   * SPOOF is the local servers' path that receives the selfies; UPLOADING is the prompt text that
   * feed waits on while a send is in flight.
   */
  static final String SPOOF = "/spoof-reloaded", UPLOADING = "Please wait processing selfie";
  private LocalServers servers;
  /**
   * Overwritten by each start; the pause test drives the lifecycle through it.
   */
  static ActivityController<FaceoffLivenessActivity> screen;

  @Before
  public void startServers() throws Exception {
    servers = LocalServers.start();
  }

  /**
   * Same extra key the screen reads; without it setup throws, as noConfigOrNoSdkThrows checks.
   */
  static Activity start(LivenessConfig config) {
    return start(new Intent().putExtra("faceoff_liveness_config", config));
  }

  /** The host part (SDK initialised, a back and a front camera), then the screen, through the countdown. */
  public static Activity start(Intent intent) {
    LivenessConfig config = intent.getParcelableExtra("faceoff_liveness_config");
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    // A fresh CameraInfo has facing 0, which is CAMERA_FACING_BACK, so camera 0 is the back camera
    // and camera 1 the front one.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    ShadowCamera.addCameraInfo(1, front);
    // Without this singleton, setup throws "SDK is not initialized".
    LicensingHelper.getInstance(RuntimeEnvironment.getApplication());
    screen = Robolectric.buildActivity(FaceoffLivenessActivity.class, intent).setup();
    Activity activity = screen.get();
    // Must follow setup: the camera source starts only once the surface is announced.
    announceSurface(activity);
    // Idles for the whole countdown, e.g. 3 s when the config gives 3 countdown seconds, so feed's
    // first frame comes after it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(config.getCountdownSeconds()));
    return activity;
  }

  /** Robolectric's holder never announces its surface; the preview starts the camera source on it. */
  static void announceSurface(Activity activity) {
    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(preview(activity))).getFakeSurfaceHolder();
    for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
  }

  static LivenessConfig backCamera() {
    return new LivenessConfig.Builder().setCameraView(LivenessConfig.CameraView.BACK_CAMERA).build();
  }

  static SurfaceView preview(Activity activity) {
    return (SurfaceView) ((FrameLayout) activity.findViewById(R.id.fl_camera_preview)).getChildAt(0);
  }

  /** A plain 640x480 NV21 frame of the given luma. */
  static byte[] frame(int luma) {
    // 640*480 luma bytes plus half as many interleaved chroma bytes: 307200 + 153600 = 460800.
    byte[] frame = new byte[640 * 480 * 3 / 2];
    Arrays.fill(frame, 0, 640 * 480, (byte) luma);
    // Chroma 128 is zero colour difference, so the frame is a flat grey of the given luma.
    Arrays.fill(frame, 640 * 480, frame.length, (byte) 128);
    return frame;
  }

  /** A face in the 640x480 frame, moved by dx, its nose tip turned by noseDx. */
  public static FirebaseVisionFace face(int dx, int noseDx) {
    List<FirebaseVisionPoint> points = new ArrayList<>();
    // All 128 contour points start at the face centre (dx+320, 240); only the indices listed below
    // move.
    for (int i = 0; i < 128; i++) points.add(point(dx + 320, 240));
    // Rows are {point index, x, y}, with x before the dx shift; point 127, the nose tip, sits
    // noseDx right of centre, e.g. at x 420 for noseDx 100.
    int[][] marks = {{0, 320, 140}, {7, 240, 220}, {29, 400, 220}, {18, 320, 360}, {126, 320, 210},
        {9, 250, 250}, {10, 250, 250}, {26, 390, 250}, {27, 390, 250}, {127, 320 + noseDx, 240}};
    for (int[] mark : marks) points.set(mark[0], point(dx + mark[1], mark[2]));
    Map<Integer, List<FirebaseVisionPoint>> contours = new HashMap<>();
    contours.put(FirebaseVisionFaceContour.ALL_POINTS, points);
    contours.put(FirebaseVisionFaceContour.NOSE_BRIDGE, Collections.singletonList(point(dx + 320, 180)));
    // A 160x220 box on the same centre; dx 250 moves it to x 490..650, past the frame's right edge
    // at 640.
    return new FirebaseVisionFace(new Rect(dx + 240, 140, dx + 400, 360), contours, -1f, -1f, -1f);
  }

  static FirebaseVisionPoint point(int x, int y) {
    return new FirebaseVisionPoint((float) x, (float) y, 0f);
  }

  /**
   * Feeds frames, each with the face (if any) queued for the detector, until the screen finishes,
   * a dialog shows or the frames run out. While the selfies are being sent, no frames are fed: the
   * run waits for the server's answer (30 s of real time at most), and stops when none came.
   */
  public static void feed(Activity activity, int frames, FirebaseVisionFace face, int luma, int step) throws InterruptedException {
    // The preview keeps its Camera in a private field named camera; frames go in through that
    // camera's shadow.
    Camera camera = ReflectionHelpers.getField(preview(activity), "camera");
    for (int i = 0; i < frames && !activity.isFinishing() && !dialogShowing(); i++) {
      // Queued per frame so the detector stub answers this frame with it; with null, the stub
      // answers with no face.
      if (face != null) FirebaseVisionFaceDetector.queueFaces(Collections.singletonList(face));
      // i * step % 50 binds as (i * step) % 50, so for step 1 luma cycles through luma..luma+49
      // (150, 151 ... 199, 150); step 0 repeats one frame.
      shadowOf(camera).invokePreviewCallback(frame(luma + i * step % 50));
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      Thread.sleep(10);
      long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
      // Idles the main looper every 10 ms of real time while the upload prompt stays, until the
      // screen ends, a dialog shows or 30 s pass.
      while (prompt(activity).equals(UPLOADING) && !activity.isFinishing() && !dialogShowing() && System.nanoTime() < deadline) {
        Thread.sleep(10);
        shadowOf(Looper.getMainLooper()).idle();
      }
      // True only when the upload wait used the full 30 s; feeding then stops.
      if (System.nanoTime() >= deadline) return;
    }
  }

  static boolean dialogShowing() {
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    return dialog != null && dialog.isShowing();
  }

  static void retry() {
    // Idles so the click's handler runs; the tests then feed again, expecting the selfies to start
    // over.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  static LivenessResponse result(Activity activity) {
    // The response is looked up in LivenessResponseIPC under the int code in the result intent, or
    // -1 when that code is absent.
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return LivenessResponseIPC.getInstance().getLivenessResponse(shadowOf(activity).getResultIntent().getIntExtra("liveness_response_code", -1));
  }

  static String prompt(Activity activity) {
    return ((TextView) activity.findViewById(R.id.liveness_layout_promptText)).getText().toString();
  }

  @Test
  public void straightFaceGivesSuccessWithTheServersToken() throws Exception {
    Activity activity = start(new LivenessConfig.Builder().build());
    feed(activity, 200, face(0, 0), 150, 1);
    LivenessResponse response = result(activity);
    assertEquals(LivenessResponse.Response.SUCCESS, response.getResponse());
    assertEquals(1, servers.requestsTo(SPOOF).size());
    assertNotNull(response.getSessionToken());
  }

  @Test
  public void noConfigOrNoSdkThrows() {
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    LicensingHelper.getInstance(RuntimeEnvironment.getApplication());
    // A bare Intent lacks the config extra, while the SDK is still initialised.
    assertEquals("LivenessConfig cannot be null", assertThrows(IllegalArgumentException.class,
        () -> Robolectric.buildActivity(FaceoffLivenessActivity.class, new Intent()).setup()).getMessage());
    // Clearing the singleton's static instance field makes the SDK count as uninitialised.
    ReflectionHelpers.setStaticField(LicensingHelper.class, "instance", null);
    Intent intent = new Intent().putExtra("faceoff_liveness_config", backCamera());
    assertEquals("SDK is not initialized", assertThrows(IllegalArgumentException.class,
        () -> Robolectric.buildActivity(FaceoffLivenessActivity.class, intent).setup()).getMessage());
  }

  @Test
  public void framesFailingAGateShowTheirPromptAndTakeNoSelfie() throws Exception {
    SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    // Added before start, so the sensor exists when the screen starts.
    Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    shadowOf(sensors).addSensor(accelerometer);
    Activity activity = start(backCamera());
    feed(activity, 25, null, 150, 1);
    assertEquals("Face not Found", prompt(activity));
    // Luma 40 with step 0 makes every frame the same dark grey.
    feed(activity, 25, face(0, 0), 40, 0);
    assertEquals("Not enough light", prompt(activity));
    feed(activity, 25, face(250, 0), 150, 1);
    assertEquals("Face is not in the circle", prompt(activity));
    feed(activity, 25, face(0, 100), 150, 1);
    assertEquals("Face is not straight", prompt(activity));
    // A phone lying flat on a table.
    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0.3f, 9.8f}).build());
    feed(activity, 5, face(0, 0), 150, 1);
    assertEquals("Keep your phone vertically", prompt(activity));
    assertTrue(servers.requestsTo(SPOOF).isEmpty());
  }

  @Test
  public void framesGoOnAfterAFailedDetectionAndAPauseAndTheRingMeasuresAfterAZeroSize() throws Exception {
    Activity activity = start(backCamera());
    // Only the first frame gets the failure; the next two find the queue empty, so the Face not
    // Found prompt shows that frames kept flowing.
    FirebaseVisionFaceDetector.queueFailure("model not ready");
    feed(activity, 3, null, 150, 1);
    assertEquals("Face not Found", prompt(activity));

    screen.pause().resume();
    assertEquals(1, ((FrameLayout) activity.findViewById(R.id.fl_camera_preview)).getChildCount());
    announceSurface(activity);
    feed(activity, 3, face(250, 0), 150, 1);
    assertEquals("Face is not in the circle", prompt(activity));

    View ring = activity.findViewById(R.id.circularOverlay);
    // A zero-size UNSPECIFIED pass comes first; an exact 300x300 spec afterwards must still give
    // 300.
    ring.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    ring.forceLayout(); // measures anew, not from the layout pass's cache
    ring.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
    assertEquals(300, ring.getMeasuredWidth());
  }

  @Test
  public void identicalSelfiesGiveFailed() throws Exception {
    Activity activity = start(backCamera());
    // Step 0 makes every frame, and so every selfie, identical.
    feed(activity, 200, face(0, 0), 150, 0);
    assertEquals(LivenessResponse.Response.FAILED, result(activity).getResponse());
  }

  @Test
  public void networkFailureServerMessageOrEmptyAnswerOffersRetryThatStartsTheSelfiesOver() throws Exception {
    Activity activity = start(backCamera());
    // OkHttp retries a dropped connection, so the server drops every try.
    for (int i = 0; i < 5; i++) servers.answerNext(SPOOF, new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
    feed(activity, 200, face(0, 0), 150, 1);
    assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    retry();

    // Fresh servers from here on; the final count covers only them.
    servers = LocalServers.start();
    // A prediction of 3 comes with a message, and the dialog shows that message.
    servers.answerNext(SPOOF, new MockResponse().setBody("{\"prediction\":3,\"message\":\"Face too far\"}"));
    feed(activity, 200, face(0, 0), 150, 1);
    assertEquals("Face too far", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    retry();

    // A default MockResponse has an empty body, which gives the generic message.
    servers.answerNext(SPOOF, new MockResponse());
    feed(activity, 200, face(0, 0), 150, 1);
    assertEquals("Something went wrong please try again", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    retry();

    // No answer is queued now, and the run succeeds; three requests in all reach the new servers.
    feed(activity, 200, face(0, 0), 150, 1);
    assertEquals(LivenessResponse.Response.SUCCESS, result(activity).getResponse());
    assertEquals(3, servers.requestsTo(SPOOF).size());
  }
}
