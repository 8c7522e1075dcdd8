/*
 * Runs the whole verification flow for a caller. It reads the Config from the starting intent,
 * checks for a camera and the camera permission, checks the license on a background thread, then
 * starts the liveness activity, the card scanner, or both in the order the mode gives. Every
 * failing step ends the activity through notifyResponse or finishWithResult, which store the
 * combined response in LivenessAndScannerResultIPC and put only its session code in the result
 * intent. Child results return to onActivityResult under request code 2 for liveness and 635 for
 * the scanner, and the two-step modes keep the first step's result in fields until the second step
 * returns.
 */
package com.zenvonix.faceoff.fingerprint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.zenvonix.faceoff.fingerprint.Config.Mode;
import com.zenvonix.faceoff.fingerprint.LivenessAndScannerResponse.Response;
import com.zenvonix.faceoff.fingerprint.licensing.LicensingHelper;
import com.zenvonix.faceoff.fingerprint.licensing.License;
import com.zenvonix.faceoff.liveness.FaceoffLivenessActivity;
import com.zenvonix.faceoff.liveness.LivenessConfig;
import com.zenvonix.faceoff.liveness.LivenessResponse;
import com.zenvonix.faceoff.liveness.LivenessResponseIPC;
import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.DebugLog;

import io.card.payment.CardConfig;
import io.card.payment.CardScannerActivity;

public class FaceoffInitializationAcitivty extends AppCompatActivity {

	public static final String LIVENESS_AND_SCANNER_RESPONSE_CODE = "liveness_and_scanner_response_code";
	/**
	 * Extra key the starting intent must fill with a Config; onCreate throws without it.
	 */
	public static final String FACEOFF_CONFIG = "faceoff_config";

	private Config config;

	/**
	 * Kept across the two child activities so that the first step's result is still present when
	 * the second step finishes.
	 */
	private LivenessResponse livenessResponse;
	private CardScannerResponse cardScannerResponse;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faceoff_initialization_acitivty);
		config = getIntent().getParcelableExtra(FACEOFF_CONFIG);
		// A missing config throws instead of returning a result code, so the caller gets no
		// response for it.
		if(config == null){
			throw new IllegalArgumentException("Config cannot be null");
		}
		checkCamera();
	}

	private void checkCamera() {
		PackageManager pm = getPackageManager();
		// Without a camera neither step can run, so the flow ends with NO_CAMERA before it asks
		// for permission or checks the license.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)){
			notifyResponse(Response.NO_CAMERA);
		}else{
			requestCameraPermission();
		}
	}

	private void requestCameraPermission() {
		// Below Android M the permission is granted at install time, so the license check starts
		// at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(FaceoffInitializationAcitivty.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				// The flow resumes in onRequestPermissionsResult, which matches the answer by
				// request code 10.
				ActivityCompat.requestPermissions(FaceoffInitializationAcitivty.this, new String[]{Manifest.permission.CAMERA}, 10);
			}else{
				startLicenseCheck();
			}
		}else{
			startLicenseCheck();
		}
	}

	/**
	 * Listen to the  camera permission request
	 */
	@Override public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		if(requestCode == 10) {
			// Only the camera permission is requested, so the first entry of grantResults is the
			// camera result. An interrupted request gives no entry and counts as not granted.
			if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				notifyResponse(Response.CAMERA_PERMISSION_REQUIRED);
			}else{
				startLicenseCheck();
			}
		}
	}

	private void startLicenseCheck(){
		// The license check runs off the main thread; its outcome goes to handler as what = 1 when
		// a License came back and 0 when it was null.
		Thread thread = new Thread(new Runnable() {
			@Override public void run() {
				License license = LicensingHelper.getInstance(FaceoffInitializationAcitivty.this).checkLicense();
				Message message = new Message();
				message.what = license == null ? 0 : 1;
				handler.sendMessage(message);
			}
		});
		thread.start();
	}

	/**
	 * Created as a field while the activity is constructed, so it uses the main looper. msg.what 1
	 * continues into the mode's first step, and any other value ends the flow with LICENSE_FAILED.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (msg.what==1) {
						dispatchByMode();
					}
					else {
						notifyResponse(Response.LICENSE_FAILED);
					}
				}
			});
		}
	};

	private void dispatchByMode(){
		// Modes that start with liveness open it first; the scanner follows later only in
		// LIVENESS_THEN_CARD_SCANNER, started from the result handler.
		if(config.getMode() == Mode.LIVENESS || config.getMode() == Mode.LIVENESS_THEN_CARD_SCANNER){
			launchLivenessCheck();
		}else if(config.getMode() == Mode.CARD_SCANNER || config.getMode() == Mode.CARD_SCANNER_THEN_LIVENESS){
			launchCardScanner();
		}
	}

	//Liveness check

	private void launchLivenessCheck(){
		Intent intent = new Intent(FaceoffInitializationAcitivty.this, FaceoffLivenessActivity.class);
		// Liveness always runs with default LivenessConfig settings, and nothing from Config
		// reaches it.
		intent.putExtra("faceoff_liveness_config", new LivenessConfig.Builder().build());
		startActivityForResult(intent, 2);
	}

	//Card scanner launch

	private void launchCardScanner(){
		// Only the front and back instructions, the scan side and the flash setting are copied
		// from the caller's CardConfig into the one sent to the scanner.
		CardConfig cardConfig = new CardConfig.Builder()
				.setFrontSideInstruction(config.getCardConfig().getFrontSideInstruction())
				.setBackSideInstruction(config.getCardConfig().getBackSideInstruction())
				.setCardScanSide(config.getCardConfig().getCardScanSide())
				.setIsFlashOn(config.getCardConfig().isFlashOn())
				.build();

		Intent intent = new Intent(FaceoffInitializationAcitivty.this, CardScannerActivity.class);
		intent.putExtra("faceoff_card_config", cardConfig);
		// Request code 635 is what onActivityResult and the two-step handlers use to recognise the
		// scanner result.
		startActivityForResult(intent, 635);
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from either child, at either step, ends the flow with CANCELLATION, and any
		// result from a first step is dropped.
		if(resultCode == RESULT_CANCELED){
			notifyResponse(Response.CANCELLATION);
		} else if(config.getMode() == Mode.LIVENESS && requestCode == 2){
			handleLivenessOnlyResult(requestCode, resultCode, data);
		}else if(config.getMode() == Mode.CARD_SCANNER && requestCode == 635){
			handleCardScannerResult(resultCode, data);
		}else if(config.getMode() == Mode.CARD_SCANNER_THEN_LIVENESS){
			handleCardThenLivenessResult(requestCode, resultCode, data);
		}else if(config.getMode() == Mode.LIVENESS_THEN_CARD_SCANNER){
			handleLivenessThenCardResult(requestCode, resultCode, data);
		}
	}

	private void handleLivenessThenCardResult(int requestCode, int resultCode, Intent data){
		// A liveness failure, or no liveness response, ends the flow without scanning. The scanner
		// result is reported as SUCCESS whether or not an image came back.
		if(requestCode == 2){
			livenessResponse = parseLivenessResult(resultCode, data);
			if(livenessResponse != null && livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS){
				launchCardScanner();
			}else{
				// The liveness response, which may be null, is still returned so the caller can
				// see the liveness outcome.
				finishWithResult(Response.FAILURE, livenessResponse, null);
			}
		}else if(requestCode == 635){
			cardScannerResponse = parseCardScannerResult(resultCode, data);
			finishWithResult(Response.SUCCESS, livenessResponse, cardScannerResponse);
		}
	}

	private void handleCardThenLivenessResult(int requestCode, int resultCode, Intent data){
		// The scanner result is stored and liveness always follows, even when no image was
		// captured. The final outcome depends on liveness alone; no liveness response is a FAILURE.
		if(requestCode == 635){
			cardScannerResponse = parseCardScannerResult(resultCode, data);
			launchLivenessCheck();
		}else if(requestCode == 2){
			livenessResponse = parseLivenessResult(resultCode, data);
			if(livenessResponse != null && livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS){
				finishWithResult(Response.SUCCESS, livenessResponse, cardScannerResponse);
			}else{
				finishWithResult(Response.FAILURE, livenessResponse, cardScannerResponse);
			}
		}
	}

	private void handleLivenessOnlyResult(int requestCode, int resultCode, Intent data){
		// parseLivenessResult also stores any response it finds in the livenessResponse field,
		// even though a local variable is used here.
		LivenessResponse livenessResponse = parseLivenessResult(resultCode, data);
		if(livenessResponse != null && livenessResponse.getResponse() == LivenessResponse.Response.SUCCESS){
			finishWithResult(Response.SUCCESS, livenessResponse, null);
		}else{
			finishWithResult(Response.FAILURE, livenessResponse, null);
		}
	}

	private void handleCardScannerResult(int resultCode, Intent data){
		CardScannerResponse cardScannerResponse = parseCardScannerResult(resultCode, data);
		// The result is SUCCESS even when the scanner returned nothing, in which case
		// cardScannerResponse is null.
		finishWithResult(Response.SUCCESS, null, cardScannerResponse);
	}


	//Response parsing

	private LivenessResponse parseLivenessResult(int resultCode, Intent data){
		// Returns null unless the result is RESULT_OK with a positive liveness_response_code. That
		// code is a key for LivenessResponseIPC, which holds the actual response. For example, a
		// code of 0 or the missing-extra default of -1 shows a toast and returns null, and null
		// data returns null without a toast.
		LivenessResponse livenessResponse = null;
		if (resultCode == Activity.RESULT_OK) {
			if(data != null) {
				int responseCode = data.getIntExtra("liveness_response_code", -1);
				if (responseCode > 0) {
					livenessResponse = LivenessResponseIPC.getInstance().getLivenessResponse(responseCode);
					this.livenessResponse = livenessResponse;
				} else {
					Toast.makeText(FaceoffInitializationAcitivty.this, "Failed to receive the liveness response", Toast.LENGTH_SHORT).show();
				}
			}
			return livenessResponse;

		}
		return livenessResponse;
	}

	private CardScannerResponse parseCardScannerResult(int resultCode, Intent data){
		CardScannerResponse cardScannerResponse = null;
		// RESULT_OK with data gives a response whose arrays are null for any image extra the
		// scanner left out. Any other result gives null after a toast.
		if (resultCode == Activity.RESULT_OK && null != data) {
			byte[] front = (byte[]) data.getExtras().getSerializable("cardFrontSideImage");

			byte[] back = (byte[]) data.getExtras().getSerializable("cardBackSideImage");

			cardScannerResponse = new CardScannerResponse(front, back);
		}else{
			Toast.makeText(FaceoffInitializationAcitivty.this, "No image was captured", Toast.LENGTH_SHORT).show();
		}
		return cardScannerResponse;
	}


	/**
	 * Posts to the UI thread so that it can be called from any thread; no liveness or scanner
	 * result is ever passed here.
	 */
	public void notifyResponse(final Response response){
		runOnUiThread(new Runnable() {
			@Override public void run() {
				DebugLog.log(response.getResponseMessage());
				finishWithResult(response, null, null);
			}
		});
	}

	/**
	 * Reuses the starting intent as the result intent, so the caller gets its own extras back
	 * along with the session code. The activity result code is the Response's numeric code, for
	 * example 111 for SUCCESS, not RESULT_OK.
	 */
	public void finishWithResult(Response response, LivenessResponse livenessResponse, CardScannerResponse cardScannerResponse){
		LivenessAndScannerResponse livenessAndScannerResponse = new LivenessAndScannerResponse(response, livenessResponse, cardScannerResponse);
		Intent intent = getIntent();
		int sessionCode = LivenessAndScannerResultIPC.getInstance().setFingerprintResponse(livenessAndScannerResponse);
		intent.putExtra(LIVENESS_AND_SCANNER_RESPONSE_CODE, sessionCode);
		setResult(livenessAndScannerResponse.getResponse().getResponseCode(), intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super finishes the activity, which fixes the result it returns.
		notifyResponse(Response.CANCELLATION);
		super.onBackPressed();
	}
}
