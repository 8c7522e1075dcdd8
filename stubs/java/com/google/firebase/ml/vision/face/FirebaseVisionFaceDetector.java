/*
 * Stand-in for Firebase ML Vision's face detector (an ML service, not to be had here). Its one input
 * is what a run queues with queueFaces or queueFailure: each image is answered with the next queued
 * list of faces or failure, or with no face when nothing is queued. Listeners of the answer run on
 * the main looper.
 */
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.firebase.ml.common.FirebaseMLException;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FirebaseVisionFaceDetector implements Closeable {
    private static final ConcurrentLinkedQueue<Task<List<FirebaseVisionFace>>> queued = new ConcurrentLinkedQueue<>();
    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    /** The faces the next image is answered with. */
    public static void queueFaces(List<FirebaseVisionFace> faces) {
        queued.add(Task.forResult(faces));
    }

    /** The next image fails, as the service does when it cannot run its model. */
    public static void queueFailure(String message) {
        queued.add(Task.<List<FirebaseVisionFace>>forException(new FirebaseMLException(message)));
    }

    /**
     * Reads neither the image nor the options, unlike Firebase's model; the static queue serves
     * any detector instance.
     */
    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        Task<List<FirebaseVisionFace>> answer = queued.poll();
        return answer != null ? answer : Task.forResult(new ArrayList<FirebaseVisionFace>());
    }

    /**
     * Frees nothing; Firebase's close releases the detector.
     */
    @Override
    public void close() throws IOException {
    }
}
