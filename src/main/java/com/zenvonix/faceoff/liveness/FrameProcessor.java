package com.zenvonix.faceoff.liveness;

import android.graphics.Bitmap;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.zenvonix.faceoff.liveness.common.FrameConverter;
import com.zenvonix.faceoff.liveness.common.FrameMetadata;
import com.zenvonix.faceoff.liveness.common.GraphicOverlay;

import java.nio.ByteBuffer;

/**
 * This frame processor handles one frame at a time. If it receives a new
 * frame while busy processing the older one, it only saves the latest frame
 * for later process. If it receives more frames while already holding another
 * frame, the new frame overrides the old held frame, thus guarantees the
 * processor only process the latest frame it received.
 *
 * @param <T> result of the detection process
 */

public abstract class FrameProcessor<T> implements com.zenvonix.faceoff.liveness.common.FrameProcessor {
    @GuardedBy("this")
    private ByteBuffer pendingData;
    @GuardedBy("this")
    private FrameMetadata pendingFrame;
    @GuardedBy("this")
    private ByteBuffer processingData;
    @GuardedBy("this")
    private FrameMetadata processingFrame;

    /**
     * Moves the pending frame into the processing slot. If nothing was pending, both processing
     * fields become null, so the next process call starts work at once.
     */
    private synchronized void processPending(final GraphicOverlay graphicOverlay) {
        processingData = pendingData;
        processingFrame = pendingFrame;
        pendingData = null;
        pendingFrame = null;

        // Runs while holding the lock, so process() callers block during the bitmap conversion and
        // the image setup.
        if (processingData != null && processingFrame != null)
            processFrame(processingData, processingFrame, graphicOverlay);
    }

    private void processFrame(ByteBuffer data, FrameMetadata frame, GraphicOverlay overlay) {
        FirebaseVisionImageMetadata metadata = new FirebaseVisionImageMetadata.Builder()
                    .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                    .setWidth(frame.getWidth())
                    .setHeight(frame.getHeight())
                    .setRotation(frame.getRotation())
                    .build();
            // The bitmap and the vision image share one NV21 buffer.
            Bitmap bitmap = FrameConverter.toBitmap(data, frame);
            FirebaseVisionImage image = FirebaseVisionImage.fromByteBuffer(data, metadata);
            detectAndNotify(bitmap, data, image, frame, overlay);

    }

    private void detectAndNotify(final Bitmap bitmap, final ByteBuffer data, FirebaseVisionImage image, final FrameMetadata frame, final GraphicOverlay overlay) {
        detectInImage(image)
                .addOnSuccessListener(new OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        // The Task listener runs this outside the lock. Only then is the next held
                        // frame picked up.
                        onDetected(bitmap, data, results, frame, overlay);
                        // Listener will process the next frame immediately after this one.
                        processPending(overlay);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        onDetectionFailed(e);
                        // The failed frame is dropped and the next held frame is picked up, as
                        // after a success.
                        processPending(overlay);
                    }
                });
    }

    @Override
    public synchronized void process(ByteBuffer data, FrameMetadata frame, GraphicOverlay overlay) {
        // A newer frame replaces one that has not started yet. Replaced frames are never analysed.
        pendingData = data;
        pendingFrame = frame;

        // Non-null processing fields mean a detection is still running.
        if (processingData == null && processingFrame == null)
            // If no frame is being processed, then process the new frame.
            processPending(overlay);
    }

    protected abstract void onDetected(@Nullable Bitmap bitmap, @Nullable ByteBuffer data, @NonNull T detectResult, @NonNull FrameMetadata frame, @NonNull GraphicOverlay overlay);

    protected abstract void onDetectionFailed(@NonNull Exception exception);

    /**
     * Results arrive through the Task listeners, not as a return value.
     */
    protected abstract Task<T> detectInImage(FirebaseVisionImage image);
}
