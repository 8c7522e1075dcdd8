/*
 * Turns a raw camera frame into an oriented Bitmap. The NV21 bytes are wrapped in a YuvImage,
 * compressed to JPEG, decoded back, and then rotated and mirrored according to the FrameMetadata.
 * Any exception inside the conversion is logged and gives a null result.
 */
package com.zenvonix.faceoff.liveness.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class FrameConverter {

  @Nullable
  public static Bitmap toBitmap(ByteBuffer frame, FrameMetadata frameMetadata) {
      // Copying starts at the buffer's start and runs to its limit; afterwards the buffer's
      // position sits at the limit, so a caller reusing it must rewind.
      frame.rewind();
      byte[] frameData = new byte[frame.limit()];
      frame.get(frameData, 0, frameData.length);
      try {

          // The bytes are taken as NV21, with width and height from the metadata; the JPEG quality
          // is 80.
          YuvImage image = new YuvImage(frameData,
                  ImageFormat.NV21, frameMetadata.getWidth(),
                  frameMetadata.getHeight(), null);

          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          image.compressToJpeg(new Rect(0, 0, frameMetadata.getWidth(),
                  frameMetadata.getHeight()), 80, baos);
          byte[] imageBytes = baos.toByteArray();
          Bitmap original = BitmapFactory.decodeByteArray(imageBytes, 0, baos.size());
          baos.close();
          return rotateAndMirror(original, frameMetadata.getRotation(), frameMetadata.getFacing());
      } catch (Exception e) {
          Log.e("VisionProcessorBase", "Error: " + e.getMessage());
      }
      return null;
  }

    @SuppressWarnings("SuspiciousNameCombination")
      private static Bitmap rotateAndMirror(Bitmap original, int rotation, int facing) {
        int rotationDegrees = 0;
        Matrix matrix = new Matrix();
        switch (rotation) {
            case FirebaseVisionImageMetadata.ROTATION_0:
                break;
            case FirebaseVisionImageMetadata.ROTATION_90:
                rotationDegrees = 90;
                break;
            case FirebaseVisionImageMetadata.ROTATION_180:
                rotationDegrees = 180;
                break;
            case FirebaseVisionImageMetadata.ROTATION_270:
                rotationDegrees = 270;
                break;
            default:
                break;
        }
        matrix.postRotate(rotationDegrees);
        // Any facing other than the back camera is mirrored horizontally
        if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    matrix, true);
        } else {
            matrix.postScale(-1f, 1f);
            return Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(),
                    matrix, true);
        }
    }
}
