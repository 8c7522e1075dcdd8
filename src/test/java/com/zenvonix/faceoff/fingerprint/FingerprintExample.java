/*
 * Runs one fingerprint capture from command-line system properties through the shared
 * FingerprintScannerActivityTest helpers. It prints the response's code and message, plus
 * whichever result parts are present, as JSON or as counts. The optional enrollFirst run and the
 * main run are built from one builder, so they share fingers, hand and NADRA settings and differ
 * only in mode and extras.
 */
package com.zenvonix.faceoff.fingerprint;

import com.google.gson.Gson;
import com.zenvonix.faceoff.stubs.LocalServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example host for fingerprint capture (README): mvn -q test -Dtest=FingerprintExample -Dmode=ENROLL -Dname=Alice
 * -Dcnic=3520112345671 [-Dfingers=FOUR_FINGERS -Dhand=LEFT -DclientId=.. -DclientSecret=..
 * -DnadraHost=ZENVONIX -Dusername=.. -Dpassword=..]; ENROLL runs first, with the same fingers and
 * hand, when -DenrollFirst=NAME.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintExample {
  @Test
  public void run() throws Exception {
    LocalServers.start();
    FingerprintScannerActivityTest.host(true, true, true);
    org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
    // An absent cnic becomes an empty string, which is passed as is to both runs.
    String cnic = System.getProperty("cnic", "");
    FingerprintConfig.Builder builder = new FingerprintConfig.Builder()
        .setFingers(FingerprintConfig.Fingers.valueOf(System.getProperty("fingers", "FOUR_FINGERS")))
        .setHand(FingerprintConfig.Hand.valueOf(System.getProperty("hand", "LEFT")))
        .setNadraConfig(new NadraConfig(NadraConfig.NadraHost.valueOf(System.getProperty("nadraHost", "ZENVONIX")),
            System.getProperty("clientId"), System.getProperty("clientSecret"), "", "", ""));
    if (System.getProperty("enrollFirst") != null) {
      // setMode changes the shared builder; the main run below sets its own mode again before
      // building.
      FingerprintConfig enroll = builder.setMode(FingerprintConfig.Mode.ENROLL).build(0, android.R.color.black);
      System.out.println("enrolled first: " + FingerprintScannerActivityTest.run(enroll, FingerprintScannerActivity.NAME_FOR_FINGERPRINT,
          System.getProperty("enrollFirst"), FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, cnic).getResponse());
    }
    FingerprintConfig config = builder.setMode(FingerprintConfig.Mode.valueOf(System.getProperty("mode", "ENROLL")))
        .build(0, android.R.color.black);
    // Extras go as name/value pairs; username and password default to empty strings.
    FingerprintResponse response = FingerprintScannerActivityTest.run(config,
        FingerprintScannerActivity.NAME_FOR_FINGERPRINT, System.getProperty("name", ""),
        FingerprintScannerActivity.CNIC_FOR_FINGERPRINT, cnic,
        FingerprintScannerActivity.USERNAME, System.getProperty("username", ""),
        FingerprintScannerActivity.PASSWORD, System.getProperty("password", ""));
    System.out.println("result code: " + response.getResponse().getResponseCode());
    System.out.println("response: " + response.getResponse() + " (" + response.getResponse().getResponseMessage() + ")");
    Gson gson = new Gson();
    // Gson serialises each result object by its fields; each part is printed only when the mode
    // produced it.
    if (response.getIdentificationResponse() != null) System.out.println("citizen: " + gson.toJson(response.getIdentificationResponse()));
    if (response.getNadraMiddlewareReponse() != null) System.out.println("NADRA: " + gson.toJson(response.getNadraMiddlewareReponse()));
    if (response.getWsqList() != null) System.out.println("WSQ images: " + response.getWsqList().size());
    if (response.getPngList() != null) System.out.println("PNG images: " + response.getPngList().size());
  }
}
