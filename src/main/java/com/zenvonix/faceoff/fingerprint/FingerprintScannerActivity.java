/*
 * Runs one fingerprint capture session and hands its outcome back to the launching activity as a
 * result code plus a key into ResultIPC. Startup is a chain of checks: camera features, then
 * camera permission, then a license check on a worker thread, whose verdict reaches the main
 * thread through uiHandler and leads to startScan. startScan initialises the biometric SDK, reads
 * and validates the intent extras the mode needs, and launches capture with static ExportConfig
 * settings chosen from the FingerprintConfig. The "4E" template that comes back is parsed into
 * Fingerprints and then enrolled, identified, exported or sent for NADRA verification. Every path
 * ends in deliverResult, which records telemetry, sets the result and finishes the activity.
 */
package com.zenvonix.faceoff.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenvonix.faceoff.fingerprint.FingerprintConfig.Fingers;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Fingerprint;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Fingerprints;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Png;
import com.zenvonix.faceoff.fingerprint.FingerprintHelpers.Wsq;
import com.zenvonix.faceoff.fingerprint.NadraHelpers.NadraMiddlewareReponse;
import com.zenvonix.faceoff.fingerprint.licensing.License;
import com.zenvonix.faceoff.fingerprint.licensing.LicensingHelper;
import com.zenvonix.faceoff.fingerprint.models.AccessToken;
import com.zenvonix.faceoff.fingerprint.models.IdentificationResponse;
import com.zenvonix.faceoff.fingerprint.scanning.ScanningPayload;
import com.zenvonix.faceoff.fingerprint.scanning.TelemetryClient;
import com.veridiumid.sdk.IVeridiumSDK;
import com.veridiumid.sdk.IVeridiumSDKModel;
import com.veridiumid.sdk.IVeridiumSDKModelFactory;
import com.veridiumid.sdk.IVeridiumSDKModuleInitializer;
import com.veridiumid.sdk.VeridiumSDK;
import com.veridiumid.sdk.defaultdata.VeridiumSDKDataInitializer;
import com.veridiumid.sdk.fingerselector.FingerSelectionActivity;
import com.veridiumid.sdk.fourfexport.FourFExportValidator;
import com.veridiumid.sdk.fourfexport.VeridiumSDKFourExportFInitializer;
import com.veridiumid.sdk.fourfintegrationexport.ExportConfig;
import com.veridiumid.sdk.licensing.exception.LicenseException;
import com.veridiumid.sdk.model.biometrics.config.IConfiguration;
import com.veridiumid.sdk.model.biometrics.packaging.IBiometricFormats;
import com.veridiumid.sdk.model.biometrics.results.BiometricResultsParser;
import com.veridiumid.sdk.model.biometrics.results.handling.IBiometricResultsHandler;
import com.veridiumid.sdk.model.data.persistence.IKVStore;
import com.veridiumid.sdk.model.data.persistence.impl.InMemoryKVStoreFactory;
import com.veridiumid.sdk.model.domain.MetaBiometricComponent;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Fingers.DOUBLE_OPTIMIZE;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Fingers.FOUR_FINGERS_INDEX;
import static com.zenvonix.faceoff.fingerprint.FingerprintConfig.Fingers.INDIVIDUAL;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.CAMERA_PERMISSION_REQUIRED;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.CANCELLATION;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.EMPTY_NAME;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.EMPTY_SERVER_RESPONSE;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.ENROLLMENT_REQUEST_FAILED;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.FINGERPRINTS_READ_FAILURE;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.IDENTIFICATION_REQUEST_FAILED;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.INITIALIZATION_EXCEPTION;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.INVALID_CNIC_NUMBER;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.LICENSE_FAILED;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.NO_AUTO_FOCUS;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.NO_CAMERA;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.NO_FLASH_LIGHT;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SCANNING_ERROR;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SCANNING_FAILURE;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SUCCESS_ENROLLMENT;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SUCCESS_IDENTIFICATION;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SUCCESS_NADRA;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SUCCESS_PNG_EXPORT;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.SUCCESS_WSQ_EXPORT;
import static com.zenvonix.faceoff.fingerprint.FingerprintResponse.Response.TOKEN_REQUEST_FAILED;

/**
 * Activity driven by a FingerprintConfig parcelable passed under FACEOFF_FINGERPRINT_CONFIG. The
 * CNIC, name, username and password extras are read only in the modes that use them.
 */
public class FingerprintScannerActivity extends Activity {

    public static final String FACEOFF_FINGERPRINT_CONFIG = "faceoff_fingerprint_config";
    public static final String CNIC_FOR_FINGERPRINT = "cnic_for_fingerprint";
    public static final String NAME_FOR_FINGERPRINT = "name_for_fingerprint";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String FINGERPRINT_RESPONSE_CODE = "fingerprint_response_code";

    /**
     * Appended to the external storage root in startScan to form outputDir, so it needs both its
     * leading and trailing slash.
     */
    private String storageDirName = "/Faceoff/";

    private File outputDir;
    private FingerprintConfig config;
    private String nadraUsername;
    private String nadraPassword;
    private String cnicNumber;
    private String citizenName;

    /**
     * Content type of every postJson body. The token request builds its own multipart form body
     * instead.
     */
    private static final MediaType JSON_MEDIA_TYPE
            = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built in startScan with 60 second timeouts and used by postJson. requestToken uses a
     * separate client with 30 second timeouts.
     */
    private OkHttpClient httpClient;
    private TextView statusText;
    /**
     * Filled by handleTemplate from the capture result. deliverResult reads it again to attach
     * PNGs, and only does so when it is non-null, so failures reported before capture carry no
     * images.
     */
    private Fingerprints fingerprints;
    private ImageView logoImage;
    /**
     * Set by tokenCallback on a successful token response and reset to null on any token failure.
     * A non-null value is what lets handleTemplate verify at once and postJson add its bearer
     * header.
     */
    private AccessToken accessToken;
    /**
     * Holds the token request that is in flight or finished, so handleTemplate can check whether
     * it completed and clone it for a retry. It stays null when no token was requested.
     */
    private Call tokenCall;
    /**
     * True only after capture has finished in NADRA mode while no usable token exists yet.
     * tokenCallback then starts verification or reports the failure itself; while it is false,
     * token outcomes are only stored.
     */
    private boolean awaitingToken;
    private TextView statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_scanner);

        statusText = findViewById(R.id.statusTV);
        logoImage = findViewById(R.id.imgCompanyLogo);
        // statusLabel is bound to the same view as statusText, so the colour set below also
        // applies to the messages reportResponse writes later.
        statusLabel = findViewById(R.id.statusTV);

        config = getIntent().getParcelableExtra(FACEOFF_FINGERPRINT_CONFIG);

        // Without a config none of the mode or finger logic can run, so the activity throws here
        // and returns no result to its caller.
        if (config == null) {
            throw new IllegalArgumentException("FingerprintConfig cannot be null");
        }

        // A zero resource id means no custom logo, and the layout's default image is kept.
        if (config.getSplashLogo() != 0) {
            logoImage.setImageDrawable(getResources().getDrawable(config.getSplashLogo()));
        }

        statusLabel.setTextColor(getResources().getColor(config.getSplashMessageColor()));
        config.getUiConfig().apply();
        // Starts the startup chain. Each later step runs only if the one before it passes;
        // otherwise a failure response is reported and the activity finishes.
        checkCameraFeatures();
    }

    /**
     * Features are checked in a fixed order and the first missing one decides the response. For
     * example, a device with a camera and autofocus but no flash gets NO_FLASH_LIGHT.
     */
    private void checkCameraFeatures() {
        PackageManager pm = getPackageManager();
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            reportResponse(NO_CAMERA);
        } else if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS)) {
            reportResponse(NO_AUTO_FOCUS);
        } else if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            reportResponse(NO_FLASH_LIGHT);
        } else {
            checkCameraPermission();
        }
    }

    private void checkCameraPermission() {
        // Below API 23 the camera permission is granted at install time, so the license check
        // follows directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // Request code 10 must match the case in onRequestPermissionsResult. The outcome
                // arrives there, not here.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        10);
            } else {
                checkLicense();
            }
        } else {
            checkLicense();
        }
    }

    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 10 is handled. Results for any other code are ignored, and the chain
        // does not continue.
        switch (requestCode) {
            case 10: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLicense();
                } else {
                    reportResponse(CAMERA_PERMISSION_REQUIRED);
                }
                return;
            }
        }
    }

    private void checkLicense() {
        // The license check runs off the main thread. Its result is passed as message.what, with 1
        // meaning a license was returned and 0 meaning null, to uiHandler, which decides whether
        // scanning starts.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                License license = LicensingHelper.getInstance(FingerprintScannerActivity.this).checkLicense();
                Message message = new Message();
                message.what = license == null ? 0 : 1;
                uiHandler.sendMessage(message);
            }
        });
        thread.start();
    }

    /**
     * Created during activity construction on the main thread, so its messages are handled there.
     * The runOnUiThread wrapper therefore runs the branch immediately.
     */
    Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(final Message msg){
            super.handleMessage(msg);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg.what == 1) {
                        startScan();
                    } else {
                        reportResponse(LICENSE_FAILED);
                    }
                }
            });
        }
    };

    /**
     * Returns false after reporting INITIALIZATION_EXCEPTION if SDK initialisation throws
     * anything. The model factory supplies the SDK with its license, configuration and stores, and
     * the two module initializers add the export module and default data.
     */
    public boolean initSdk(){
        Context appContext = this.getApplicationContext();
        try {
            String fourfLicence = "ssQkrWaOCPLDLpK5qkqoFzW5mF777FqYJujgJTjEPEhB0UrHip5DX1+MOkSXpug549bPEEyNYtdTS0nUbl/WMeomGRE2eZCwCxudN8WxjZZnstYhLsSxm2XTVmrDSUE0EPQ0a1ITIPFwQLBUAEwExruFPO3DZDg1CJsLe0g0wpgxWNEdYxcdJ8Plx8TpSoKcYSq1sGO9EOoFg4TxtKBfv5NeQ5GrOHL6AH8sH6PXEJACBsk6VVTtZOnwha3CM1AlS4ZgpBWnwOE0XjYYseAXA7hhYLs3xrPbfPuUEOzjSBvYPJFCJ5ChMJknc9hIMMAEc6oVRDO8BmLfPKvAS3f9QDiaiGcbq3tUNMbqVYIUx2nMWgHTBgslBJxnvQhAUBwLzbPyUxrUzH8tAUdGTDC8SqPhp0hnZkExGGBxJv8yD0mBHEhTyi9yXzg0kYVqRkpgnYqkTX5BjtEqVovSY2ELXg0xuddcz3pCPhv7XY0FkNFJiGloLZT2Hj7CoxeOUD7kaBliWE8YveFuHhwCW7CTJmgQeNBEHWDKhWZfPK3UvKxCDGdeT4C2WLtzHWKTNJGaP7rlRCm0xuWkMHuOG8d2CNtNZWZZPvbbbo9nEf0uSIKTTsHwU56VUlhhgR1sNlIEB3Y4DBCkDLWMWXXaCFZuNrYAuMSJSppGMoQyTeaSTVbLJlnXuKBUFBafoUTPDz7UNRP9TgehPuRACVKQhn2nEZsYRUXSQtPxK7p7GGQOPD1wVKHUTIF9YGRBj79Yw9zjAEg9EVqRoFHTfAQuu1ZnYEiOuT1dPFECHYw1XfoFAP0LUQcBUKTkMX7ujKtJTybWHfQxRwtGSEaYTZSZWTj8O0Oqr28NE7qDYWH9ALN6hLIKLiSykYAXXVCnNFUEUZQyAlHwB02puBUGEzxTV2fmUjTyxCnrKcvnW7CWKTMHOaEFWFdFlVdnWvwKfQcGQmCoDjs5XhSQgrALsDOxFNFqP02GriGWXIrgP7u0Nq7Jl8UzHFUOsVcyCmL8lTruClfXUxUVURbMymWbXoQemKTcNwjGp8titJ4VJ2h6QmP8uNHqDnAhW3e9VqWXwLMjiKoaHaP7Eqj2AFjhtMnEkm0lV42uqRDiRXVfmMAfSoJIo1krIvtxvEkbBtXCvSiUMDsQjIzpFlgAfLHLx1ycnANxHSwJdHkCZGcEroWjKJ3IhhcBEKJzNOseBuS7gBKdQwrseCF5ZQvbWjsTPCfeS05uH35JaTJQRZITdSA0K5f5sEAIDGVdIOujNvjxn0djCuXchTq4RVGFo8FPMtlrhVX1Tfy9dpjUQPcEepBbLldUoVfJFjRmZ6f4AUmpCdnJTUlnX05sY68pzAQEDhwwC7mySK7YbCYdsHSufYu8CMmLhFlwEfcyoG==";
            VeridiumSDK.init(appContext, new SdkModelFactory(appContext), new IVeridiumSDKModuleInitializer[] {
                    new VeridiumSDKFourExportFInitializer(fourfLicence),
                    new VeridiumSDKDataInitializer()});
            return true;
        } catch (Exception e) {
            reportResponse(INITIALIZATION_EXCEPTION);
            return false;
        }
    }

    /**
     * SDK init runs on every call to startScan; when it fails, the failure is reported and capture
     * does not start.
     */
    private void startScan() {
        // Each read helper below reports its own failure response before returning null, so a null
        // here only needs to stop the flow. In modes other than ENROLL and NADRA, no extras are
        // read.
        if (!initSdk()) return;
        if (config.getMode() == FingerprintConfig.Mode.ENROLL) {
            citizenName = readNameExtra();
            cnicNumber = readCnicExtra();
            if (citizenName == null || cnicNumber == null) return;
        } else if (config.getMode() == FingerprintConfig.Mode.NADRA) {
            nadraUsername = readUsernameExtra();
            nadraPassword = readPasswordExtra();
            cnicNumber = readCnicExtra();
            // In NADRA mode only the CNIC is validated. Missing username or password become empty
            // strings rather than stopping the scan.
            if (cnicNumber == null) return;
        }

        // Created here, after validation, so postJson always has a client once capture results
        // arrive.
        httpClient = new OkHttpClient.Builder()
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(60, TimeUnit.SECONDS)
                        .build();

        File sdCard = Environment.getExternalStorageDirectory();
        outputDir = new File(sdCard.getAbsolutePath() + storageDirName);
        outputDir.mkdirs();
        launchCapture();
    }

    /**
     * Null or empty becomes an empty string. The "username" key is then still written to the
     * verification JSON, because org.json drops keys whose value is null.
     */
    public String readUsernameExtra() {
        String username = getIntent().getStringExtra(USERNAME);
        if (username == null || username.isEmpty()) {
            username = "";
        }
        return username;
    }

    public String readPasswordExtra() {
        String password = getIntent().getStringExtra(PASSWORD);
        if (password == null || password.isEmpty()) {
            password = "";
        }
        return password;
    }


    /**
     * Returns null after reporting INVALID_CNIC_NUMBER when the extra is missing or malformed.
     * Callers must stop on null.
     */
    public String readCnicExtra() {
        String cnicNumber = getIntent().getStringExtra(CNIC_FOR_FINGERPRINT);
        if (!isValidCnic(cnicNumber)) {
            reportResponse(INVALID_CNIC_NUMBER);
            return null;
        }
        return cnicNumber;
    }

    public String readNameExtra() {
        String name = getIntent().getStringExtra(NAME_FOR_FINGERPRINT);

        if (!isValidName(name)) {
            reportResponse(EMPTY_NAME);
            return null;
        }

        return name;
    }

    /**
     * A CNIC is exactly 13 ASCII digits with no dashes. For example, "1234512345671" passes, while
     * "12345-1234567-1" fails the length check before the regex is compiled.
     */
    private boolean isValidCnic(String cnicNumber) {
        if (cnicNumber == null || cnicNumber.length() != 13) return false;

        final Pattern cnicPattern = Pattern.compile("^\\d{13}$");
        return cnicPattern.matcher(cnicNumber).matches();
    }

    /**
     * Accepts any non-empty string, including one made only of spaces.
     */
    private boolean isValidName(String name) {
        return name != null && name.length() > 0;
    }

    /**
     * INDIVIDUAL first lets the user pick a finger through request code 0, and onActivityResult
     * then calls startSdkExport. For the other finger choices, a NADRA token request with
     * credentials is started in parallel with capture, so the token is often ready when the
     * template arrives.
     */
    private void launchCapture() {
        // Capture hand is static SDK state. onActivityResult resets it to LEFT after each capture
        // result.
        ExportConfig.setCaptureHand(resolveCaptureHand());
        if (config.getFingers() == INDIVIDUAL) {
            Intent intent = new Intent(this, FingerSelectionActivity.class);
            startActivityForResult(intent, 0);
        } else {
            if (config.getMode() == FingerprintConfig.Mode.NADRA && config.getNadraConfig().hasCredentials()) {
                tokenCall = requestToken();
            }
            startSdkExport();
        }
    }

    private void startSdkExport() {
        // Cleared before each capture so a token that arrives during capture is only stored and
        // does not start verification early.
        awaitingToken = false;
        try {
            IVeridiumSDK biometricSdk = VeridiumSDK.getSingleton();
            ExportConfig.setFormat(IBiometricFormats.TemplateFormat.FORMAT_JSON);
            ExportConfig.setCalculate_NFIQ(false);
            ExportConfig.setBackground_remove(true);
            // WSQ images are packed in the modes that read them: NADRA verification sends WSQ
            // templates, and exportWsq copies them.
            ExportConfig.setPack_wsq_scaled(config.getMode() == FingerprintConfig.Mode.NADRA || config.getMode() == FingerprintConfig.Mode.EXPORT_WSQ);
            // PNG images are packed in the modes that read them: enrollment and identification send
            // PNG templates, and deliverResult attaches them under packPng or EXPORT_PNG.
            ExportConfig.setPack_png_scaled(config.isPackPng() || config.getMode() == FingerprintConfig.Mode.EXPORT_PNG
                    || config.getMode() == FingerprintConfig.Mode.ENROLL || config.getMode() == FingerprintConfig.Mode.IDENTIFY);
            ExportConfig.setPackDebugInfo(false);
            ExportConfig.setPackExtraScale(false);
            ExportConfig.setPackAuditImage(false);
            ExportConfig.setPack_raw_scaled(false);
            ExportConfig.setUseNistType4(false);
            ExportConfig.setUseLiveness(config.isLiveness());
            ExportConfig.setWSQCompressRatio(ExportConfig.WSQCompressRatio.COMPRESS_5to1);
            // DOUBLE_OPTIMIZE turns on the little-finger index optimisation and leaves
            // optimiseForIndex at whatever value the SDK already holds. Otherwise the
            // little-finger flag is cleared and optimiseForIndex is set only for
            // FOUR_FINGERS_INDEX and EIGHT_FINGERS_INDEX.
            final boolean doubleOptimise = config.getFingers() == DOUBLE_OPTIMIZE;
            ExportConfig.optimiseForIndexLittle(doubleOptimise);
            if (!doubleOptimise) ExportConfig.optimiseForIndex(config.getFingers() == FOUR_FINGERS_INDEX || config.getFingers() == Fingers.EIGHT_FINGERS_INDEX);

            // The "4E" tag must match the component registered in
            // BiometricConfiguration.detectComponents and the results key checked in
            // resultsHandler.handleSuccess.
            Intent captureIntent = biometricSdk.export(new String[]{"4E"});

            // Each finger layout gets its own request code, and every one goes to
            // BiometricResultsParser in onActivityResult. For example, FOUR_FINGERS_INDEX selects
            // FOUR_F with code 3, and DOUBLE_OPTIMIZE selects EIGHT_F with code 4.
            int requestCode;

            if (config.getFingers() == Fingers.INDIVIDUAL) {
                ExportConfig.mode = ExportConfig.ExportMode.INDIVIDUAL_FINGER;
                requestCode = 7;
            } else if (config.getFingers() == Fingers.SINGLE_THUMB) {
                ExportConfig.mode = ExportConfig.ExportMode.THUMB;
                requestCode = 5;
            } else if (config.getFingers() == Fingers.TWO_THUMBS) {
                ExportConfig.mode = ExportConfig.ExportMode.TWO_THUMB;
                requestCode = 6;
            } else if (config.getFingers() == Fingers.FOUR_FINGERS || config.getFingers() == Fingers.FOUR_FINGERS_INDEX){
                ExportConfig.mode = ExportConfig.ExportMode.FOUR_F;
                requestCode = 3;
            } else if (config.getFingers() == Fingers.EIGHT_FINGERS || config.getFingers() == Fingers.EIGHT_FINGERS_INDEX || config.getFingers() == DOUBLE_OPTIMIZE) {
                ExportConfig.mode = ExportConfig.ExportMode.EIGHT_F;
                requestCode = 4;
            } else {
                // A finger value outside these groups launches nothing and reports nothing, so the
                // activity stays open without a result.
                return;
            }

            startActivityForResult(captureIntent, requestCode);
        } catch (LicenseException | IllegalArgumentException e) {
            reportResponse(FingerprintResponse.Response.INITIALIZATION_EXCEPTION);
        }
    }

    /**
     * LEFT and any hand value not listed fall to the default and map to CaptureHand.LEFT.
     */
    private ExportConfig.CaptureHand resolveCaptureHand() {
        switch (config.getHand()) {
            case RIGHT:
                return ExportConfig.CaptureHand.RIGHT;
            case LEFT_ENFORCED:
                return ExportConfig.CaptureHand.LEFT_ENFORCED;
            case RIGHT_ENFORCED:
                return ExportConfig.CaptureHand.RIGHT_ENFORCED;
            default:
                return ExportConfig.CaptureHand.LEFT;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 0 is finger selection. Capture starts only if it returned OK with the
        // IndividualCapture flag; any other outcome finishes without a result being set.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK && data.getBooleanExtra("IndividualCapture", false)) {
                startSdkExport();
            } else {
                finish();
            }
        } else {
            // The parser calls one of the resultsHandler methods. The hand is then reset so the
            // static SDK setting does not carry into a later capture.
            BiometricResultsParser.parse(resultCode, data, resultsHandler);
            ExportConfig.setCaptureHand(ExportConfig.CaptureHand.LEFT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the parsed capture outcome. Only success continues to handleTemplate; failure,
     * cancellation and error each end the session through reportResponse.
     */
    IBiometricResultsHandler resultsHandler = new IBiometricResultsHandler() {
        @Override
        public void handleSuccess(Map<String, byte[][]> results) {
            // Only the first byte array under the "4E" key is used. A non-empty map without that
            // key leads to no further call from here.
            if (results != null && results.size() > 0) {
                for (Map.Entry<String, byte[][]> entry : results.entrySet()) {
                    String bioKey = entry.getKey();
                    byte[][] template = entry.getValue();
                    if (bioKey.equals("4E")) {
                        handleTemplate(template[0]);
                    }
                }
            } else {
                reportResponse(FINGERPRINTS_READ_FAILURE);
            }
        }

        @Override
        public void handleFailure() {
            reportResponse(SCANNING_FAILURE);
        }

        @Override
        public void handleCancellation() {
            reportResponse(CANCELLATION);
        }

        @Override
        public void handleError(String message) {
            // The SDK's message is stored on the shared SCANNING_ERROR constant before reporting,
            // so it travels with the response.
            FingerprintResponse.Response.SCANNING_ERROR.setResponseMessageForError(message);
            reportResponse(SCANNING_ERROR);
        }
    };

    /**
     * The template bytes are JSON text, decoded with the platform default charset and mapped by
     * Gson onto Fingerprints. The mode then picks what happens next, and the final branch covers
     * NADRA.
     */
    private void handleTemplate(byte[] template) {
        String resultString = new String(template);
        Gson gson = new Gson();
        Type type = new TypeToken<Fingerprints>(){}.getType();
        fingerprints = gson.fromJson(resultString, type);

        if (config.getMode() == FingerprintConfig.Mode.ENROLL) {
            sendEnrollmentRequest(fingerprints);
        } else if (config.getMode() == FingerprintConfig.Mode.IDENTIFY) {
            sendIdentificationRequest(fingerprints);
        } else if (config.getMode() == FingerprintConfig.Mode.EXPORT_WSQ) {
            exportWsq(fingerprints);
        } else if (config.getMode() == FingerprintConfig.Mode.EXPORT_PNG) {
            deliverResult(new FingerprintResponse(SUCCESS_PNG_EXPORT));
        } else {

            // Verify right away without credentials (no token request was made) or once the token
            // request has finished; otherwise restart the token request and verify when its response arrives
            if (!config.getNadraConfig().hasCredentials() || accessToken != null && (tokenCall.isExecuted() || tokenCall.isCanceled())) {
                // For example, with credentials and a token stored by a completed call,
                // verification starts now. If the token call has not finished, or finished without
                // a token, the else branch retries it.
                sendVerificationRequest();
            } else {
                // Set before the retry so that tokenCallback starts verification, or reports
                // failure, when the new response arrives.
                awaitingToken = true;
                if (tokenCall == null) {
                    // Individual capture starts from finger selection, before which no token was
                    // asked for, so it is asked for now.
                    tokenCall = requestToken();
                    return;
                }
                // Cancelling the old call makes any late onFailure for it return early. The clone
                // repeats the same request with the same tokenCallback.
                tokenCall.cancel();
                Call retryCall = tokenCall.clone();
                retryCall.enqueue(tokenCallback);
            }
        }
    }

    /**
     * Copies each finger's base64 WSQ image and position code into the response. It relies on WSQ
     * packing, which startSdkExport enables for EXPORT_WSQ.
     */
    private void exportWsq(Fingerprints fingerprints) {
        List<Wsq> wsqList = new ArrayList<>();
        for (Fingerprint fingerprint : fingerprints.getFingerprints()) {
            Wsq wsq = new Wsq();
            wsq.setBinaryBase64ObjectWSQ(fingerprint.getFingerImpressionImage().getBinaryBase64ObjectWSQ());
            wsq.setFingerPositionCode(fingerprint.getFingerPositionCode());
            wsqList.add(wsq);
        }

        deliverResult(new FingerprintResponse(SUCCESS_WSQ_EXPORT, wsqList));
    }

    /**
     * Builds the NADRA body from the stored credentials, the CNIC and each finger's WSQ template,
     * with the position code sent as a string. With credentials, postJson adds the bearer token,
     * which handleTemplate and tokenCallback make sure is present before calling here.
     */
    private void sendVerificationRequest() {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("username", nadraUsername);
            rootObject.put("password", nadraPassword);
            rootObject.put("citizenNumber", cnicNumber);
            JSONArray jsonArray = new JSONArray();
            for (Fingerprint fingerprint : fingerprints.getFingerprints()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("template", fingerprint.getFingerImpressionImage().getBinaryBase64ObjectWSQ());
                jsonObject.put("index", String.valueOf(fingerprint.getFingerPositionCode()));
                jsonArray.put(jsonObject);
            }
            rootObject.put("fingerprints", jsonArray);
            rootObject.put("templateType", "WSQ");
            rootObject.put("area", config.getNadraConfig().getArea());
            rootObject.put("contactNumber", config.getNadraConfig().getContactNumber());
            rootObject.put("accountType", config.getNadraConfig().getAccountType());
            postJson(config.getNadraConfig().hasCredentials(), config.getNadraConfig().getNadraHost().getVerificationUrl(), rootObject.toString(), nadraCallback);
        } catch (JSONException e) {
            reportResponse(FingerprintResponse.Response.REQUEST_CREATION_FAILED);
        }
    }

    /**
     * Sends the name, the CNIC and each finger's PNG template to the fixed enrollment endpoint
     * without a token. The result comes back through enrollCallback.
     */
    private void sendEnrollmentRequest(Fingerprints fingerprints) {
        try {
            JSONObject rootObject = new JSONObject();
            rootObject.put("citizenName", citizenName);
            rootObject.put("citizenNumber", cnicNumber);
            JSONArray jsonArray = new JSONArray();
            for (Fingerprint fingerprint : fingerprints.getFingerprints()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("template", fingerprint.getFingerImpressionImage().getBinaryBase64ObjectPNG());
                jsonObject.put("index", String.valueOf(fingerprint.getFingerPositionCode()));
                jsonArray.put(jsonObject);
            }
            rootObject.put("fingerprints", jsonArray);
            rootObject.put("templateType", "PNG");
            postJson(false, "https://biometrics-server.example/api/v1.0/Biometrics/Enroll", rootObject.toString(), enrollCallback);
        } catch (JSONException e) {
            reportResponse(FingerprintResponse.Response.REQUEST_CREATION_FAILED);
        }
    }

    /**
     * Same PNG template array as enrollment but without citizen details, posted to the
     * identification endpoint and answered through identifyCallback.
     */
    private void sendIdentificationRequest(Fingerprints fingerprints) {
        try {
            JSONObject rootObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Fingerprint fingerprint : fingerprints.getFingerprints()) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("template", fingerprint.getFingerImpressionImage().getBinaryBase64ObjectPNG());
                jsonObject.put("index", String.valueOf(fingerprint.getFingerPositionCode()));
                jsonArray.put(jsonObject);
            }
            rootObject.put("fingerprints", jsonArray);
            rootObject.put("templateType", "PNG");
            postJson(false, "https://biometrics-server.example/api/v1.0/Biometrics/Identify", rootObject.toString(), identifyCallback);
        } catch (JSONException e) {
            reportResponse(FingerprintResponse.Response.REQUEST_CREATION_FAILED);
        }
    }

    /**
     * OkHttp runs these callbacks off the main thread. reportResponse moves onto the UI thread
     * itself, while the success path calls deliverResult directly.
     */
    private Callback nadraCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            reportResponse(FingerprintResponse.Response.NADRA_REQUEST_FAILED);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MessageLogger.log(String.valueOf(response.code()));
            // isSuccessful means an HTTP status from 200 to 299. Any other status closes the body
            // unread and reports NADRA_REQUEST_FAILED.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    MessageLogger.log("Successfully received NADRA response!");
                    NadraMiddlewareReponse nadraMiddlewareReponse = new Gson().fromJson(responseBody.string(), NadraMiddlewareReponse.class);
                    deliverResult(new FingerprintResponse(SUCCESS_NADRA, nadraMiddlewareReponse));
                } else {
                    reportResponse(EMPTY_SERVER_RESPONSE);
                }
            } else {
                response.body().close();
                reportResponse(FingerprintResponse.Response.NADRA_REQUEST_FAILED);
            }
        }
    };
    private Callback enrollCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            MessageLogger.log("onFailure");
            reportResponse(ENROLLMENT_REQUEST_FAILED);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MessageLogger.log(String.valueOf(response.code()));
            // The body is not read on either path, only closed.
            response.close();
            if (response.isSuccessful()) {
                deliverResult(new FingerprintResponse(SUCCESS_ENROLLMENT));
            } else {
                reportResponse(ENROLLMENT_REQUEST_FAILED);
            }
        }
    };
    private Callback identifyCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            MessageLogger.log("onFailure");
            reportResponse(IDENTIFICATION_REQUEST_FAILED);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            MessageLogger.log(String.valueOf(response.code()));
            // On a non-2xx status the error body is read only to log it, then
            // IDENTIFICATION_REQUEST_FAILED is reported.
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    MessageLogger.log("Successfully received IDENTIFICATION response!");
                    IdentificationResponse identificationResponse = new Gson().fromJson(responseBody.string(), IdentificationResponse.class);
                    deliverResult(new FingerprintResponse(SUCCESS_IDENTIFICATION, identificationResponse));
                } else {
                    reportResponse(EMPTY_SERVER_RESPONSE);
                }
            } else {
                MessageLogger.log(response.body().string());
                reportResponse(IDENTIFICATION_REQUEST_FAILED);
            }
        }
    };

    /**
     * Callable from any thread, because the work is posted to the UI thread. It shows the response
     * message, logs it, and ends the session through deliverResult.
     */
    public void reportResponse(final FingerprintResponse.Response response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(response.getResponseMessage());
                MessageLogger.log(response.getResponseMessage());
                deliverResult(new FingerprintResponse(response));
            }
        });
    }

    public void deliverResult(FingerprintResponse fingerprintResponse) {
        // PNGs are attached whenever fingerprints were parsed and PNG packing was requested,
        // whatever the outcome. A failed identification after capture therefore still carries the
        // images.
        if (fingerprints != null && (config.isPackPng() || config.getMode() == FingerprintConfig.Mode.EXPORT_PNG)) {
            List<Png> pngList = new ArrayList<>();
            for (Fingerprint fingerprint : fingerprints.getFingerprints()) {
                Png png = new Png();
                png.setBinaryBase64ObjectPNG(fingerprint.getFingerImpressionImage().getBinaryBase64ObjectPNG());
                png.setFingerPositionCode(fingerprint.getFingerPositionCode());
                pngList.add(png);
            }
            fingerprintResponse.setPngList(pngList);
        }

        // Telemetry is sent before the result is set, for every outcome except cancellation.
        sendScanningPayload(fingerprintResponse.getResponse());

        Intent intent = getIntent();
        // The response object stays in ResultIPC, and only the returned integer key goes into the
        // intent. The caller uses the key under FINGERPRINT_RESPONSE_CODE to fetch it.
        int responseKey = ResultIPC.getInstance().setFingerprintResponse(fingerprintResponse);
        intent.putExtra(FINGERPRINT_RESPONSE_CODE, responseKey);
        // The launching intent is reused as the result intent, so it carries its original extras
        // back along with the key. The activity result code is the response's own code.
        setResult(fingerprintResponse.getResponse().getResponseCode(), intent);

        finish();
    }

    /**
     * Enqueues the request asynchronously and returns its Call. With isToAddToken true,
     * accessToken must be non-null, because its value is read to build the Authorization header.
     */
    private Call postJson(boolean isToAddToken, String url, String json, Callback callback) {
        MessageLogger.log(url);
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(body);

        if (isToAddToken) {
            requestBuilder.addHeader("Authorization", "Bearer " + accessToken.getAccessToken());
        }

        Call call = httpClient.newCall(requestBuilder.build());
        call.enqueue(callback);
        return call;
    }

    /**
     * Posts a client-credentials form with the configured client id and secret to the IDS URL,
     * using a separate client with 30 second timeouts. The returned Call is stored in tokenCall so
     * it can be inspected or cloned later.
     */
    private Call requestToken() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("grant_type", "client_credentials")
                .addFormDataPart("client_id", config.getNadraConfig().getClientId())
                .addFormDataPart("client_secret", config.getNadraConfig().getClientSecret())
                .build();
        Request request = new Request.Builder()
                .url(config.getNadraConfig().getNadraHost().getIdsUrl())
                .post(body)
                .build();

        Call call = client.newCall(request);
        call.enqueue(tokenCallback);
        return call;
    }

    private Callback tokenCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // handleTemplate cancels a pending call only to replace it with a retry, whose own
            // callback reports the outcome.
            if (call.isCanceled()) return;
            // After a real network failure the token is cleared. The failure is reported only if
            // capture has already finished and is waiting. Otherwise handleTemplate sees no token
            // later and retries.
            call.cancel();

            accessToken = null;
            if (awaitingToken) {
                reportResponse(TOKEN_REQUEST_FAILED);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    try {
                        // The parsed token is kept even when capture is still running.
                        // handleTemplate will find it and verify at once.
                        accessToken = new Gson().fromJson(responseBody.string(), AccessToken.class);
                        if (awaitingToken) {
                            sendVerificationRequest();
                        }
                    } catch (IOException e) {
                        // Reading the body can throw, and in that case it is treated like any
                        // other token failure.
                        e.printStackTrace();
                        accessToken = null;
                        if (awaitingToken) {
                            reportResponse(TOKEN_REQUEST_FAILED);
                        }
                    }
                } else {
                    accessToken = null;
                    if (awaitingToken) {
                        reportResponse(TOKEN_REQUEST_FAILED);
                    }
                }
            } else {
                accessToken = null;
                if (awaitingToken) {
                    reportResponse(TOKEN_REQUEST_FAILED);
                }
            }
        }
    };

    /**
     * Every outcome except CANCELLATION is tracked, including failures, together with the active
     * config.
     */
    private void sendScanningPayload(FingerprintResponse.Response responseCode) {
        if (responseCode != CANCELLATION) {
            TelemetryClient.getInstance(this).trackScan(new ScanningPayload(responseCode, config));
        }
    }

    /**
     * Tells the SDK which capture component serves the "4E" tag. The SDK model returns it from
     * getConfiguration.
     */
    public static class BiometricConfiguration implements IConfiguration {
        private final Context context;

        public BiometricConfiguration(Context context) {
            this.context = context;
        }

        @Override
        public MetaBiometricComponent[] detectComponents() {

            // Points at the capture activity that the SDK starts for a "4E" export request.
            Intent fourFIntent = new Intent().setComponent(new ComponentName(this.context, FaceoffFourFBiometricsActivity.class));

            return new MetaBiometricComponent[] {
                    new MetaBiometricComponent("4E", fourFIntent, false,
                            null, FourFExportValidator.class.getName())
            };
        }
    }

    /**
     * Returns a new SdkModel for every tag requested. Both classes keep only the application
     * context, so the SDK does not hold on to this activity.
     */
    public static class SdkModelFactory implements IVeridiumSDKModelFactory {
        private Context appContext;

        public SdkModelFactory(Context appContext) {
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        public IVeridiumSDKModel createModel(String tag) {

            return new SdkModel(this.appContext);
        }
    }

    /**
     * Supplies the SDK with its context, tag, license string, configuration and key-value store
     * factory. Stores come from the in-memory factory, and openPersistence returns null for every
     * name.
     */
    public static class SdkModel implements IVeridiumSDKModel {
        private Context appContext;

        public SdkModel(Context appContext) {
            this.appContext = appContext.getApplicationContext();
        }

        @Override
        public Context getContext() { return this.appContext; }

        @Override
        public String getTag() {
            return "FaceoffModel";
        }

        @Override
        public String getLicense() {
            return "Vgq69FMTrRi4wAoXCiP3kom6oloDw2wzAc+uesjGuD9wkm1PGuZUAiVqeDYC7Af5PU6fqghse5QYo8BPkLFyA3siZGV2aWNlRmluZ2VycHJpbnQiOiIwd0VVUytLTDY2REV1c1BFOFErOEZUVUtZbldYSS9PQUh2WGdGb3d1ditjPSIsImxpY2Vuc2UiOiJsQ2Q0UU5QSThISTQvOCs4Y1Z4QVhJQ2EwM1IzY0k2blloK0pPb0JYUzdWTG4vQTg1OU8rSjQ0SUhxZ2llV2R1WkhzQjNEamFzeVlyVmRlVTBxMUlDWHNpZEhsd1pTSTZJbE5FU3lJc0ltNWhiV1VpT2lKVFJFc2lMQ0pzWVhOMFRXOWthV1pwWldRaU9qRTFOek14TWpJd01EUXNJbU52YlhCaGJubE9ZVzFsSWpvaVZXNXBhM0psZHlJc0ltTnZiblJoWTNSSmJtWnZJam9pWTI5dExuVnVhV3R5WlhjdVptRmpaVzltWmlJc0ltTnZiblJoWTNSRmJXRnBiQ0k2SW01aGRtVmxaQzV6YUdGeWFXWkFkVzVwYTNKbGR5NWpiMjBpTENKemRXSk1hV05sYm5OcGJtZFFkV0pzYVdOTFpYa2lPaUpUVjNWNFEyaFRhRTR2WjFVME5FUXllRVpYVjJRclJsVTBXWFpYUm10WWRIZGxVVkJPVURVeFJYcFJQU0lzSW5OMFlYSjBSR0YwWlNJNk1UVTBNakkwTURBd01Dd2laWGh3YVhKaGRHbHZia1JoZEdVaU9qRTJNRGt6TnpJNE1EQXNJbWR5WVdObFJXNWtSR0YwWlNJNk1UWXdPVGd3TkRnd01Dd2lkWE5wYm1kVFFVMU1WRzlyWlc0aU9tWmhiSE5sTENKMWMybHVaMFp5WldWU1FVUkpWVk1pT21aaGJITmxMQ0oxYzJsdVowRmpkR2wyWlVScGNtVmpkRzl5ZVNJNlptRnNjMlVzSW1KcGIyeHBZa1poWTJWRmVIQnZjblJGYm1GaWJHVmtJanBtWVd4elpTd2ljblZ1ZEdsdFpVVnVkbWx5YjI1dFpXNTBJanA3SW5ObGNuWmxjaUk2Wm1Gc2MyVXNJbVJsZG1salpWUnBaV1FpT21aaGJITmxmU3dpWlc1bWIzSmpaU0k2ZXlKd1lXTnJZV2RsVG1GdFpYTWlPbHNpWTI5dExuVnVhV3R5WlhjdVptRmpaVzltWmlKZExDSnpaWEoyWlhKRFpYSjBTR0Z6YUdWeklqcGJYWDE5In0=";
        }

        @Override
        public IConfiguration getConfiguration() {
            return new BiometricConfiguration(appContext);
        }

        @Override
        public IKVStore.Factory getStoreFactory() {
            return new InMemoryKVStoreFactory();
        }

        @Override
        public IKVStore openPersistence(String name) {
            return null;
        }
    }
}
