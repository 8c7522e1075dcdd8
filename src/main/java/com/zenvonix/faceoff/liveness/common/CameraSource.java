/*
 * Links an opened camera to face processing. start reads the preview size and the display
 * rotation, gives GraphicOverlay the upright frame size and the facing, and installs a preview
 * callback that passes each frame, with fixed metadata, to the current FrameProcessor. The
 * processor can be swapped at any time under the object's lock, and the old one is stopped first.
 * stop clears the callback and releases the camera; release also stops the processor.
 */
package com.zenvonix.faceoff.liveness.common;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;

import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;

/**
 * Takes the camera CameraPreview opened and hands each preview frame (NV21), with its size,
 * rotation and facing, to the frame processor once one is set. Until then frames are dropped.
 */
public class CameraSource {
    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private Camera camera;
    /**
     * Also used as the camera id; front by default.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private Size frameSize;
    private int rotation;
    private FrameProcessor frameProcessor;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
    }

    /** 0 for the back camera, 1 for the front one, as Camera.CameraInfo counts them. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    /** CameraPreview opens the camera whose id is the facing. */
    public int getCameraId() {
        return facing;
    }

    public synchronized void setFrameProcessor(FrameProcessor processor) {
        // The outgoing processor is stopped; passing null stops frame processing.
        if (frameProcessor != null) frameProcessor.stop();
        frameProcessor = processor;
    }

    /**
     * The preview size as the detector sees the frame, upright: a 640x480 camera frame turned by 90
     * or 270 degrees gives 480x640, the space the face contours are in.
     */
    public Size getPreviewSize() {
        // Needs start to have run, since frameSize is null before that.
        boolean turned = rotation == FirebaseVisionImageMetadata.ROTATION_90 || rotation == FirebaseVisionImageMetadata.ROTATION_270;
        return turned ? new Size(frameSize.getHeight(), frameSize.getWidth()) : frameSize;
    }

    public synchronized void start(Camera camera) {
        this.camera = camera;
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameSize = new Size(size.width, size.height);
        // The rotation is fixed when start runs; a later turn of the display is not seen until
        // start runs again.
        rotation = computeRotation();
        Size upright = getPreviewSize();
        if (graphicOverlay != null) graphicOverlay.setCameraInfo(upright.getWidth(), upright.getHeight(), facing);
        // Width and height stay as the camera delivers them; the rotation tells the processor how
        // to turn them.
        final FrameMetadata metadata = new FrameMetadata.FrameMetadataBuilder().setWidth(frameSize.getWidth())
                .setHeight(frameSize.getHeight()).setRotation(rotation).setFacing(facing).build();
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                FrameProcessor processor;
                // Only the read is locked, so a slow frame does not block setFrameProcessor or
                // stop.
                synchronized (CameraSource.this) {
                    processor = frameProcessor;
                }
                if (processor == null) return;
                try {
                    processor.process(ByteBuffer.wrap(data), metadata, graphicOverlay);
                } catch (FirebaseMLException e) {
                    // A failed frame is logged and dropped, and the next frame is processed as
                    // usual.
                    Log.e("CameraSource", "Frame not processed", e);
                }
            }
        });
    }

    /** Stops the frames and lets the camera go, so that the next preview can open it again. */
    public synchronized void stop() {
        // A second stop, or a stop before start, does nothing.
        if (camera == null) return;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    public synchronized void release() {
        stop();
        setFrameProcessor(null);
    }

    /** The turn that makes the frame upright, as a FirebaseVisionImageMetadata rotation. */
    private int computeRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(getCameraId(), info);
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        // For example, a front sensor at 270 with the display unturned gives 270, which is quarter
        // turn 3; a back sensor at 90 with the display at 90 gives (90 - 90 + 360) % 360 = 0.
        int angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        // Dividing by 90 gives 0 to 3, the values getPreviewSize compares with the ROTATION
        // constants.
        return angle / 90;
    }
}
