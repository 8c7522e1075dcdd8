/*
 * Tests the fingerprint screen end to end under Robolectric against the local servers. host sets
 * the camera features and the API key meta-data; open starts the screen with a FingerprintConfig
 * and extras. runStarted plays the screen it starts (finger selection, then capture) and passes
 * the result back, and response reads the FingerprintResponse from the ResultIPC singleton by the
 * key in the result intent. The servers field records every request, so tests check request
 * bodies, headers and queued failure answers per path, and read the analytics batches the screen
 * posts in the background.
 */
package com.zenvonix.faceoff.fingerprint;

import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Mode.ENROLL;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Mode.EXPORT_PNG;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Mode.EXPORT_WSQ;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Mode.IDENTIFY;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Mode.NADRA;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;

import com.veridiumid.sdk.fingerselector.FingerSelectionActivity;
import com.veridiumid.sdk.model.biometrics.results.BiometricResultsParser;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Png;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class FingerprintScannerActivityTest {
  /**
   * These are paths on the local servers. requestsTo and answerNext match on these strings, so
   * they must equal the paths the screen calls.
   */
  static final String ENROLL_PATH = "/api/v1.0/Biometrics/Enroll", IDENTIFY_PATH = "/api/v1.0/Biometrics/Identify",
      TOKEN = "/connect/token", VERIFY = "/api/v1.0/Biometrics/Verify";
  private LocalServers servers;

  @Before
  public void setUp() throws Exception {
    servers = LocalServers.start();
    host(true, true, true);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
  }

  /** What the host gives: the camera features and the API key meta-data (a placeholder no licence server accepts). */
  public static void host(boolean camera, boolean autofocus, boolean flash) {
    Application app = RuntimeEnvironment.getApplication();
    ShadowPackageManager pm = shadowOf(app.getPackageManager());
    pm.setSystemFeature(PackageManager.FEATURE_CAMERA, camera);
    pm.setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, autofocus);
    pm.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
    Bundle metaData = new Bundle();
    metaData.putString(FingerprintConstants.API_KEY_META_DATA, "placeholder-api-key");
    // The meta-data is written into the package's own ApplicationInfo, where the screen looks up
    // the API key. host can be called again mid-test to change features, as the missing-camera
    // test does.
    pm.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
  }

  static FingerprintConfig.Builder config(FingerprintConfig.Mode mode) {
    return new FingerprintConfig.Builder().setMode(mode);
  }

  static void idleUntil(Activity activity) throws InterruptedException {
    ShadowActivity shadow = shadowOf(activity);
    // Up to 200 rounds of 25 ms, about 5 seconds: the sleep lets background network work finish,
    // and each idle runs whatever that work posted to the main thread. The loop stops early once
    // the screen finishes or queues a started activity; peek leaves that activity queued for the
    // caller.
    for (int i = 0; i < 200 && !activity.isFinishing() && shadow.peekNextStartedActivity() == null; i++) {
      Thread.sleep(25);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  /** Starts the screen as a host would, with extras as name/value pairs, and runs it up to the capture. */
  static Activity open(FingerprintConfig config, String... extras) throws Exception {
    Intent intent = new Intent().putExtra(FingerprintScannerActivity.FACEOFF_FINGERPRINT_CONFIG, config);
    // Extras must come in pairs; an odd count reads past the end of the array and throws.
    for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
    Activity activity = Robolectric.buildActivity(FingerprintScannerActivity.class, intent).setup().get();
    idleUntil(activity);
    return activity;
  }

  /** Shows the started screen (finger selection or capture), hands its result back and runs on. */
  static void runStarted(Activity activity) throws Exception {
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    // The plain queue holds this intent as well; popping it keeps later peeks in idleUntil from
    // seeing the screen already handled.
    shadowOf(activity).getNextStartedActivity();
    // The screen class is taken from the started intent, so the same code builds either the finger
    // selection or the capture screen.
    Class<? extends Activity> screen = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
    Thread.sleep(300); // the user holds the fingers up while a token request finishes
    Activity shown = Robolectric.buildActivity(screen, started.intent).setup().get();
    if (shown instanceof FingerSelectionActivity) shown.findViewById(2).performClick();
    // The shown screen's result code and data go back to the caller, matched to the original
    // intent.
    shadowOf(activity).receiveResult(started.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
    idleUntil(activity);
    // A finger selection only picks fingers; the capture it leads to is started next and is
    // handled by one more call.
    if (shown instanceof FingerSelectionActivity) runStarted(activity);
  }

  /** A whole run: open, capture, and the response that the host fetches from ResultIPC. */
  public static FingerprintResponse run(FingerprintConfig config, String... extras) throws Exception {
    Activity activity = open(config, extras);
    // A screen that already finished during open, such as for a missing camera, started nothing,
    // so the capture step is skipped.
    if (!activity.isFinishing()) runStarted(activity);
    return response(activity);
  }

  static FingerprintResponse response(Activity activity) {
    assertTrue(activity.isFinishing());
    // -1 marks a missing key; the response is held by the ResultIPC singleton, and the intent
    // carries only its key.
    int key = shadowOf(activity).getResultIntent().getIntExtra(FingerprintScannerActivity.FINGERPRINT_RESPONSE_CODE, -1);
    FingerprintResponse response = ResultIPC.getInstance().getFingerprintResponse(key);
    // The result code set on the activity must match the response's own code.
    assertEquals(response.getResponse().getResponseCode(), shadowOf(activity).getResultCode());
    return response;
  }

  public static FingerprintResponse enroll(String name, String cnic) throws Exception {
    return run(config(ENROLL).build(0, android.R.color.black),
        FingerprintScannerActivity.NAME_FOR_FINGERPRINT, name, FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, cnic);
  }

  /** Waits for the scan telemetry event with this code to reach the analytics server. */
  void assertScanTelemetry(int code) throws InterruptedException {
    // Polls up to 100 times at 50 ms. Each event's payload is a JSON string inside the batch, so
    // its inner quotes appear escaped: the text searched for is responseCode\": followed by the
    // code.
    for (int i = 0; i < 100; i++) {
      for (String batch : servers.analytics.toArray(new String[0])) {
        if (batch.contains("\"eventId\":\"202\"") && batch.contains("responseCode\\\":" + code)) return;
      }
      Thread.sleep(50);
    }
    fail("no scan telemetry " + code);
  }

  @Test
  public void enrollSendsTheFingersWithNameAndCnic() throws Exception {
    assertEquals(Response.SUCCESS_ENROLLMENT, enroll("Alice", "3520112345671").getResponse());
    // The first recorded Enroll request carries the name, the CNIC and four fingerprints, the
    // count the Builder's default fingers give.
    JSONObject body = new JSONObject(servers.requestsTo(ENROLL_PATH).get(0).getBody().readUtf8());
    assertEquals("Alice", body.getString("citizenName"));
    assertEquals("3520112345671", body.getString("citizenNumber"));
    assertEquals(4, body.getJSONArray("fingerprints").length());
    assertScanTelemetry(112);
  }

  @Test
  public void identifyFindsTheEnrolledCitizen() throws Exception {
    enroll("Bilal", "3520112345672");
    FingerprintResponse response = run(config(IDENTIFY).build(0, android.R.color.black));
    assertEquals(Response.SUCCESS_IDENTIFICATION, response.getResponse());
    assertEquals("Bilal", response.getIdentificationResponse().getCitizenName());
    assertEquals("3520112345672", response.getIdentificationResponse().getCitizenNumber());
  }

  @Test
  public void nadraVerifiesWithTheTokenAndReturnsThePerson() throws Exception {
    enroll("Sana", "3520112345673");
    // The COVALENT host is given client credentials, so a token is fetched first and the Verify
    // request carries it.
    NadraConfig nadra = new NadraConfig(NadraConfig.NadraHost.COVALENT, "client", "secret", "current", "Lahore", "03001234567");
    FingerprintResponse response = run(config(NADRA).setNadraConfig(nadra).build(0, android.R.color.black),
        FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345673",
        FingerprintScannerActivity.USERNAME, "agent", FingerprintScannerActivity.PASSWORD, "pw");
    assertEquals(Response.SUCCESS_NADRA, response.getResponse());
    assertEquals("100", response.getNadraMiddlewareReponse().getMiddlewareResponseCode());
    assertEquals("Sana", response.getNadraMiddlewareReponse().getNadraResponse().getResponseData().getPersonData().getName());
    RecordedRequest verify = servers.requestsTo(VERIFY).get(0);
    assertEquals(2083, verify.getRequestUrl().port());
    // The bearer token must be 36 characters of hex digits and hyphens, the shape of a UUID.
    assertTrue(verify.getHeader("Authorization").matches("Bearer [0-9a-f-]{36}"));
    assertEquals("WSQ", new JSONObject(verify.getBody().readUtf8()).getString("templateType"));
    // Without credentials (the Builder's default) there is no token and no bearer header.
    assertEquals(Response.SUCCESS_NADRA, run(config(NADRA).build(0, android.R.color.black),
        FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345673").getResponse());
    // get(1) is this test's second Verify call, the one made without credentials.
    assertNull(servers.requestsTo(VERIFY).get(1).getHeader("Authorization"));
  }

  @Test
  public void nadraVerifiesWhenTheTokenComesAfterTheScanOrIsAskedForOnlyThen() throws Exception {
    NadraConfig nadra = new NadraConfig(NadraConfig.NadraHost.ZENVONIX, "client", "secret", "", "", "");
    // The first token answer is late, so the scan ends first and asks again.
    servers.answerNext(TOKEN, new MockResponse().setHeadersDelay(3, TimeUnit.SECONDS));
    assertEquals(Response.SUCCESS_NADRA, run(config(NADRA).setNadraConfig(nadra).build(0, android.R.color.black),
        FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345671").getResponse());
    // Individual capture starts from finger selection, with no token asked for before the scan.
    assertEquals(Response.SUCCESS_NADRA, run(config(NADRA).setNadraConfig(nadra).setFingers(FingerprintConfig.Fingers.INDIVIDUAL)
        .build(0, android.R.color.black), FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345671").getResponse());
  }

  @Test
  public void exportWsqReturnsOneWsqPerFinger() throws Exception {
    // EIGHT_FINGERS gives eight WSQ entries, index 7 being the last, and no PNG list in WSQ export
    // mode.
    FingerprintResponse response = run(config(EXPORT_WSQ).setFingers(FingerprintConfig.Fingers.EIGHT_FINGERS).build(0, android.R.color.black));
    assertEquals(Response.SUCCESS_WSQ_EXPORT, response.getResponse());
    assertEquals(8, response.getWsqList().size());
    assertNotNull(response.getWsqList().get(7).getBinaryBase64ObjectWSQ());
    assertNull(response.getPngList());
  }

  @Test
  public void exportPngReturnsOnePngPerFingerThatParcels() throws Exception {
    // INDIVIDUAL capture goes through finger selection and yields a single PNG.
    FingerprintResponse response = run(config(EXPORT_PNG).setFingers(FingerprintConfig.Fingers.INDIVIDUAL).build(0, android.R.color.black));
    assertEquals(Response.SUCCESS_PNG_EXPORT, response.getResponse());
    assertEquals(1, response.getPngList().size());
    assertEquals(2, response.getPngList().get(0).getFingerPositionCode());
    Parcel parcel = Parcel.obtain();
    response.writeToParcel(parcel, 0);
    // The read position is rewound to 0 before unparcelling; otherwise createFromParcel would
    // start reading at the end of what was written.
    parcel.setDataPosition(0);
    List<Png> pngs = FingerprintResponse.CREATOR.createFromParcel(parcel).getPngList();
    assertEquals(response.getPngList().get(0).getBinaryBase64ObjectPNG(), pngs.get(0).getBinaryBase64ObjectPNG());
  }

  @Test
  public void missingCameraFeaturesOrPermissionEndBeforeCapture() throws Exception {
    // The checks run in the order camera, autofocus, flash. Each host call leaves exactly one
    // feature missing, and each case finishes during open without a capture.
    FingerprintConfig config = config(EXPORT_PNG).build(0, android.R.color.black);
    host(false, true, true);
    assertEquals(Response.NO_CAMERA, response(open(config)).getResponse());
    host(true, false, true);
    assertEquals(Response.NO_AUTO_FOCUS, response(open(config)).getResponse());
    host(true, true, false);
    assertEquals(Response.NO_FLASH_LIGHT, response(open(config)).getResponse());
    host(true, true, true);
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
    Activity activity = open(config);
    // With CAMERA denied, the screen stays open waiting for the permission answer, and the denial
    // ends it as CAMERA_PERMISSION_REQUIRED.
    assertFalse(activity.isFinishing());
    activity.onRequestPermissionsResult(10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(Response.CAMERA_PERMISSION_REQUIRED, response(activity).getResponse());
  }

  @Test
  public void badCnicOrEmptyNameStopEnrollment() throws Exception {
    // A CNIC with dashes is refused while 13 plain digits pass; neither that refusal nor the empty
    // name reaches the Enroll endpoint.
    assertEquals(Response.INVALID_CNIC_NUMBER, enroll("Alice", "35201-1234567-1").getResponse());
    assertEquals(Response.EMPTY_NAME, enroll("", "3520112345671").getResponse());
    assertTrue(servers.requestsTo(ENROLL_PATH).isEmpty());
  }

  @Test
  public void captureCancelledFailedOrInErrorIsReported() throws Exception {
    FingerprintConfig config = config(EXPORT_PNG).build(0, android.R.color.black);
    Activity activity = open(config);
    // The capture's result is faked straight from the started intent, without showing a screen:
    // CANCELED maps to CANCELLATION and RESULT_FAILED maps to SCANNING_FAILURE.
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
    assertEquals(Response.CANCELLATION, response(activity).getResponse());
    activity = open(config);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), BiometricResultsParser.RESULT_FAILED, null);
    assertEquals(Response.SCANNING_FAILURE, response(activity).getResponse());
    activity = open(config);
    shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), BiometricResultsParser.RESULT_ERROR,
        new Intent().putExtra(BiometricResultsParser.EXTRA_ERROR, "Camera busy"));
    // The error text becomes the message of the SCANNING_ERROR constant itself, so every later
    // reader of that enum in the same JVM sees it.
    response(activity);
    assertEquals(118, shadowOf(activity).getResultCode());
    assertEquals("Camera busy", Response.SCANNING_ERROR.getResponseMessage());
    assertScanTelemetry(118);
    // Every recorded batch is checked, not only the latest, so no event with that other code was
    // sent at any point in this run.
    for (String batch : servers.analytics.toArray(new String[0])) assertFalse(batch.contains("responseCode\\\":115"));
  }

  @Test
  public void serverFailuresAreReported() throws Exception {
    // answerNext queues a single answer per path, so only the next request to that path fails and
    // later runs get normal answers.
    servers.answerNext(ENROLL_PATH, new MockResponse().setResponseCode(500));
    assertEquals(Response.ENROLLMENT_REQUEST_FAILED, enroll("Alice", "3520112345671").getResponse());
    servers.answerNext(IDENTIFY_PATH, new MockResponse().setResponseCode(404));
    assertEquals(Response.IDENTIFICATION_REQUEST_FAILED, run(config(IDENTIFY).build(0, android.R.color.black)).getResponse());
    NadraConfig nadra = new NadraConfig(NadraConfig.NadraHost.ZENVONIX, "client", "secret", "", "", "");
    FingerprintConfig config = config(NADRA).setNadraConfig(nadra).build(0, android.R.color.black);
    servers.answerNext(VERIFY, new MockResponse().setResponseCode(500));
    assertEquals(Response.NADRA_REQUEST_FAILED, run(config, FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345671").getResponse());
    // Two failing token answers are needed because the token is asked for before the scan and
    // again after it, as the delayed-token test shows.
    servers.answerNext(TOKEN, new MockResponse().setResponseCode(500));
    servers.answerNext(TOKEN, new MockResponse().setResponseCode(500));
    assertEquals(Response.TOKEN_REQUEST_FAILED, run(config, FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, "3520112345671").getResponse());
  }

  @Test
  public void livenessIsRefusedForThumbsAndIndividualFingers() throws Exception {
    for (FingerprintConfig.Fingers fingers : new FingerprintConfig.Fingers[]{FingerprintConfig.Fingers.SINGLE_THUMB,
        FingerprintConfig.Fingers.TWO_THUMBS, FingerprintConfig.Fingers.INDIVIDUAL}) {
      try {
        // build itself throws for these finger choices with liveness on, so no screen is involved.
        config(ENROLL).setFingers(fingers).setLiveness(true).build(0, 0);
        fail(fingers + " with liveness");
      } catch (LivenessNotSupportedException expected) {
      }
    }
    // Eight fingers accept liveness, and the built config keeps the flag.
    assertTrue(config(ENROLL).setFingers(FingerprintConfig.Fingers.EIGHT_FINGERS).setLiveness(true).build(0, 0).isLiveness());
  }
}
