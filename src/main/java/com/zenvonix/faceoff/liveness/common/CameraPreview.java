/*
 * A SurfaceView that opens a Camera when constructed, picks preview and picture sizes when
 * measured, and starts the camera only once a listener has been supplied and the drawing surface
 * exists. start or setListener sets startRequested, SurfaceCallback sets surfaceReady, and
 * whichever arrives second runs startIfReady. startIfReady configures the camera in startPreview
 * and then hands it to the CameraSource listener. onMeasure must run before the camera is
 * configured, because startPreview reads the sizes it chooses. The Context passed in must be an
 * Activity, since startPreview casts it to read the display rotation.
 */
package com.zenvonix.faceoff.liveness.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView {
    /**
     * Filled once in the constructor from the opened camera and read by onMeasure on every measure
     * pass.
     */
    public List<Camera.Size> pictureSizes;
    public List<Camera.Size> previewSizes;
    /**
     * Chosen from pictureSizes in onMeasure and applied to the camera in startPreview.
     */
    public Camera.Size pictureSize;
    private SurfaceHolder holder;
    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Set by setListener with a non-null listener, and cleared once the start has happened, so a
     * later surface recreation does not start again.
     */
    private boolean startRequested = false;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceReady = false;
    private CameraSource listener;
    private GraphicOverlay overlay;
    /**
     * Kept for startPreview, which casts it to Activity to read the display rotation.
     */
    private Context context;


    public CameraPreview(Context context, int facing) {
        super(context);
        this.context = context;
        holder = getHolder();
        holder.addCallback(new SurfaceCallback());
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The camera is opened here rather than at start, so the supported size lists exist for
        // the first onMeasure; Camera.open throws a RuntimeException if the camera cannot be
        // opened.
        camera = getOrOpenCamera(facing);
        previewSizes = camera.getParameters().getSupportedPreviewSizes();
        pictureSizes = camera.getParameters().getSupportedPictureSizes();

    }


    @SuppressLint("MissingPermission")
    private void startIfReady() throws IOException {

        // Called from both setListener and surfaceCreated, so it proceeds only once both have
        // happened.
        if (startRequested && surfaceReady) {
            startPreview();
            listener.start(camera);
            startRequested = false;
        }
    }


    /**
     * Returns the already open camera if there is one, so the selector has no effect after the
     * first call.
     */
    private Camera getOrOpenCamera(int cameraSelector) {
        Camera res = camera;
        if (res == null) {
            res = Camera.open(cameraSelector);
            camera = res;
        }
        return res;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        if (previewSizes != null) {
            previewSize = chooseSize(previewSizes, width, height);
        }

        if (pictureSizes != null) {
            pictureSize = chooseSize(pictureSizes, width, height);
        }

        // The measured height keeps the preview's long-to-short side ratio against the view width:
        // for a 640x480 preview and a width of 1080 the ratio is 1.333 and the height becomes
        // 1440.
        if (previewSize != null) {
            float ratio;
            if (previewSize.height >= previewSize.width) {
                ratio = (float) previewSize.height / previewSize.width;
            } else {
                ratio = (float) previewSize.width / previewSize.height;
            }
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }

    /**
     * Works in three passes. Among sizes whose height/width ratio is within 0.1 of the target, it
     * keeps the one whose height is nearest the requested height, with the first such size winning
     * ties. If none match, it repeats the search without the ratio test. Finally, a 640x480 entry
     * overrides either choice. A null or empty list gives null. With width and height both 0 the
     * target ratio is NaN, so the tolerance test is false for every size and none is skipped.
     */
    public Camera.Size chooseSize(List<Camera.Size> sizes, int width, int height) {
        double ASPECT_TOLERANCE = 0.1;
        double targetRatio = (double) height / width;
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = height;

        for (Camera.Size size : sizes) {
            double ratio = (double) size.height / size.width;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        // 640x480 always wins when the camera supports it
        for (Camera.Size size : sizes) {
            if (size.width == 640 && size.height == 480) {
                optimalSize = size;
            }
        }
        return optimalSize;
    }

    /**
     * The overlay is stored before setListener, which may start the camera at once if the surface
     * already exists.
     */
    public void start(CameraSource listener, GraphicOverlay overlay) throws IOException {
        this.overlay = overlay;
        setListener(listener);
    }

    public void setListener(CameraSource listener) throws IOException {
        // A null listener stops the current one and then clears the field, so no start is
        // requested.
        if (listener == null) {
            stopListener();
        }
        this.listener = listener;
        if (this.listener != null) {
            startRequested = true;
            startIfReady();
        }
    }

    public void stopListener() {
        if (listener != null) {
            listener.stop();
        }
    }


    /**
     * Stops any running preview and picks the first supported focus mode in the order continuous
     * picture, continuous video, auto. It then applies the sizes chosen in onMeasure, sets the
     * display orientation from the listener's camera id and attaches this view's holder. It needs
     * previewSize, pictureSize and listener to be set; any exception, including one from a null
     * size, goes to the catch block.
     */
    public void startPreview() {
        if (holder.getSurface() == null) {
            return;
        }

        try {
            // The preview is stopped first so the new preview size can be applied; a failure here
            // is only logged and configuration still goes on.
            camera.stopPreview();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(computeDisplayOrientation((Activity) context, listener.getCameraId()));
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            // On failure, camera.startPreview is posted to run 2000 ms later. new Handler() binds
            // to the calling thread's Looper, so this method must run on a thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        camera.startPreview();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }, 2000);
           e.printStackTrace();
        }
    }

    /**
     * Converts the display rotation to degrees and combines it with the sensor orientation. The
     * front camera case also undoes the mirror: with a sensor orientation of 270 and the display
     * at 0, rotation is 270 and the result is 90. For the back camera with orientation 90 and the
     * display at 90, the result is (90 - 90 + 360) % 360 = 0. A rotation outside the four cases
     * counts as 0 degrees.
     */
    public int computeDisplayOrientation(Activity activity, int cameraId) {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int displayRotationDegrees = 0;

        switch (displayRotation) {
            case Surface.ROTATION_0:
                displayRotationDegrees = 0;
                break;
            case Surface.ROTATION_90:
                displayRotationDegrees = 90;
                break;
            case Surface.ROTATION_180:
                displayRotationDegrees = 180;
                break;
            case Surface.ROTATION_270:
                displayRotationDegrees = 270;
                break;
        }


        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            int rotation = (cameraInfo.orientation + displayRotationDegrees) % 360;
            return (360 - rotation) % 360;
        } else {
            return (cameraInfo.orientation - displayRotationDegrees + 360) % 360;
        }
    }

    /**
     * Only tracks whether the surface exists; the first creation after a start request is what
     * triggers startIfReady.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder surface) {

            surfaceReady = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraPreview", "Could not start camera source.", e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Clearing the flag does not stop the camera or the listener.
            surfaceReady = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }
    }

}
