/*
 * Runs one camera-based liveness session: onCreate checks that the SDK and config are present,
 * looks up the views, sizes the preview container and builds the detector and camera source, then
 * starts a countdown. When the countdown ends, a face liveness frame processor is attached to the
 * camera source. Each resume adds a fresh preview and starts the camera through it, and each pause
 * removes it, so the source must already exist before the first resume. The processor reports back
 * through the LivenessView callbacks, and onLivenessResult returns a response code to the caller
 * and finishes.
 */
package com.zenvonix.faceoff.liveness;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.zenvonix.faceoff.liveness.common.CameraPreview;
import com.zenvonix.faceoff.liveness.common.CameraSource;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;
import com.zenvonix.faceoff.liveness.detection.FaceLivenessProcessor;
import com.zenvonix.faceoff.liveness.helpers.CircularOverlay;
import com.zenvonix.faceoff.liveness.licensing.LicensingHelper;

import java.io.IOException;

public abstract class BaseLivenessActivity extends AppCompatActivity implements LivenessView {
    /**
     * Read from the launching Intent in onCreate; onCreate throws if it is absent, so it is
     * non-null afterwards.
     */
    private LivenessConfig config;
    /**
     * Built in onCreate, shared with the frame processor, and released in onDestroy.
     */
    private LivenessDetector detector;

    private TextView countdownText;
    private TextView promptText;
    private GraphicOverlay graphicOverlay;
    /**
     * Stays null if a camera start fails, which startDetection treats as a failed session.
     */
    private CameraSource cameraSource = null;
    private CameraPreview cameraPreview;
    private FrameLayout cameraPreviewLayout;
    private CountDownTimer countDownTimer;
    private ImageView phoneIcon;
    private RelativeLayout verticalPhoneLayout;
    ProgressBar progressBar;
    RelativeLayout progressLayout;
    private CircularOverlay circularOverlay;

    /**
     * Subclasses supply the layout; it must contain the views looked up in onCreate.
     */
    protected abstract int getLayoutResId();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before any findViewById call below, or every lookup returns
        // null.
        setContentView(getLayoutResId());
        setupFullscreen();


        // Aborts the activity unless the licensing helper already has an instance.
        if (LicensingHelper.peekInstance() == null)
            throw new IllegalArgumentException("SDK is not initialized");

        // Firebase is initialized only when no app exists yet in this process, with the package
        // name as application id, so an existing setup is left alone.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder().setApplicationId(getPackageName()).build());
        }

        config = getIntent().getParcelableExtra("faceoff_liveness_config");
        if (config == null)
            throw new IllegalArgumentException("LivenessConfig cannot be null");

        circularOverlay = findViewById(R.id.circularOverlay);
        countdownText = findViewById(R.id.countdownTextView);
        promptText = findViewById(R.id.liveness_layout_promptText);
        progressBar = findViewById(R.id.progress_circular);
        phoneIcon = findViewById(R.id.iv_vertical_phone);
        verticalPhoneLayout = findViewById(R.id.rl_vertical_phone);
        progressLayout = findViewById(R.id.progress_circular_layout);


        int actualHeight, displayWidth;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These metrics are only written to the log.
        actualHeight = metrics.heightPixels;
        displayWidth = metrics.widthPixels;
        Log.e("FaceoffLiveness", "onCreate: Height"+ actualHeight );
        Log.e("FaceoffLiveness", "onCreate: DisplayWidth"+ displayWidth );

        graphicOverlay = findViewById(R.id.fireFaceOverlay);
        if (graphicOverlay == null) {
            DebugLog.log("graphicOverlay is null");
        }

        // The full display size is used for the preview container in both orientations.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        cameraPreviewLayout = findViewById(R.id.fl_camera_preview);
        if (isPortrait()) {
            cameraPreviewLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
        } else {
            cameraPreviewLayout.setLayoutParams(new RelativeLayout.LayoutParams(width,height));
        }

        // The detector is built from the app's assets, and the countdown's end hands it to the
        // frame processor.
        detector = new LivenessDetector(getAssets());
        createCameraSource();

        // Seconds are converted to milliseconds, e.g. 3 becomes 3000 ms.
        startCountdown(config.getCountdownSeconds() * 1000L);
    }

    public void setupFullscreen() {

        int currentApiVersion = Build.VERSION.SDK_INT;
        // On API 19 and 20 only, the status bar is made translucent.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT
                && currentApiVersion < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    true);
        }

        // From API 19, the content is laid out full screen under the status bar.
        if (currentApiVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // From API 21, the translucent flag is cleared again and a transparent status bar colour
        // is used instead.
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Sets the bits with OR or clears them with AND NOT, leaving other flags untouched. The change
     * takes effect only through setAttributes.
     */
    public void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (on) {
            layoutParams.flags |= bits;
        } else {
            layoutParams.flags &= ~bits;
        }
        window.setAttributes(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        // A new preview is built and added on every resume; onPause removes the old one.
        cameraPreview = new CameraPreview(this, getCameraFacing());
        cameraPreviewLayout.addView(cameraPreview);
        // The cast holds because the preview's parent is a FrameLayout, which gives it FrameLayout
        // params when added.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cameraPreview.getLayoutParams();
        layoutParams.gravity = Gravity.CENTER;

        // The camera starts only after the new preview is attached.
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The preview's listener is stopped before the view is detached.
        cameraPreview.stopListener();
        cameraPreviewLayout.removeView(cameraPreview);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting detection after the activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
        detector.release();
        // The source can be null after a failed start.
        if (cameraSource != null) {
            cameraSource.release();
        }
    }


    @Override
    public void showPrompt(String message) {
        promptText.setText(message);
    }

    @Override
    public void showState(int state) {
        // The state is matched against view ids. Any other value changes nothing.
        if (R.id.iv_vertical_phone == state) {
            phoneIcon.setVisibility(View.VISIBLE);
            verticalPhoneLayout.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
        } else if (R.id.progress_circular == state) {
            phoneIcon.setVisibility(View.GONE);
            verticalPhoneLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLivenessResult(LivenessResponse livenessResult) {
        Log.d("Taviro FLA", livenessResult.getResponse().name());
        // The response itself is held by the IPC singleton; only the returned code travels in the
        // Intent.
        int responseCode = LivenessResponseIPC.getInstance().setLivenessResponse(livenessResult);
        // The launching Intent is reused as the result, so its original extras go back alongside
        // the code.
        Intent intent = getIntent();
        intent.putExtra("liveness_response_code", responseCode);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    /**
     * The duration is in milliseconds. Ticks come every 1000 ms, and integer
     * division floors the display, so 2500 ms shows 2.
     */
    private void startCountdown(long durationMillis) {
        // Create a CountDownTimer that counts down the given duration in milliseconds
        countDownTimer = new CountDownTimer(durationMillis, 1000) {
            // This method is called when the timer ticks
            public void onTick(long millisUntilFinished) {
                // Update the timer display with the remaining time
                long remainingSeconds = millisUntilFinished / 1000;
                countdownText.setText(String.valueOf(remainingSeconds));
            }

            // This method is called when the timer finishes
            public void onFinish() {
                // The countdown text is hidden before frames start being processed.
                countdownText.setVisibility(View.GONE);
                startDetection();
            }
        }.start();
    }

    private void createCameraSource() {
        // Only one source is ever created, however often this is called.
        if (cameraSource == null) {
            cameraSource = new CameraSource(BaseLivenessActivity.this, graphicOverlay);
        }
    }

    private void startDetection() {
        // No camera source means the camera could not start, so the session ends as FAILED.
        if (cameraSource == null) {
            onLivenessResult(new LivenessResponse(LivenessResponse.Response.FAILED, null, "Unable to start camera source.", null, null));
            return;
        }
        // The activity serves both as context and as the LivenessView that receives prompts,
        // states and the result. The content root view, camera source, config, detector and
        // overlay are passed along with it.
        cameraSource.setFrameProcessor(new FaceLivenessProcessor(BaseLivenessActivity.this, findViewById(android.R.id.content), cameraSource, BaseLivenessActivity.this, config, detector, circularOverlay));
    }

    /**
     * On IOException the source is released and set to null, so later calls do nothing and the
     * countdown's end reports FAILED.
     */
    private void startCamera() {
        if (cameraSource != null) {
            try {
                if (graphicOverlay == null)
                    DebugLog.log("resume: graphOverlay is null");
                // The facing is set from the config on every start, before the preview begins.
                cameraSource.setFacing(getCameraFacing());
                cameraPreview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e("Taviro", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    private boolean isPortrait() {
        // Orientations other than portrait, including undefined ones, count as not portrait.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            return false;
        else if (orientation == Configuration.ORIENTATION_PORTRAIT)
            return true;
        else
            return false;
    }

    // 0 selects the back camera, 1 the front camera
    private int getCameraFacing() {
        // Any camera view other than BACK_CAMERA selects the front camera.
        return config.getCameraView() == LivenessConfig.CameraView.BACK_CAMERA ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
    }
}
