/*
 * Rebuilds a non-identity transform pixel by pixel. The source rectangle's bounds are mapped
 * through the matrix to size the output, and each output pixel centre is mapped back through the
 * inverse to take the nearest source pixel. For a horizontal mirror of width 640, the bounds
 * become -640..0, so output pixel 0 has centre -639.5 and reads source column 639.
 */
package com.zenvonix.faceoff.liveness;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * Robolectric's legacy bitmaps drop the pixels of a turned or mirrored copy (the front camera's
 * frames): this one maps them through the matrix.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class ShadowTransformedBitmap extends ShadowLegacyBitmap {
  @Implementation
  protected static Bitmap createBitmap(Bitmap src, int x, int y, int width, int height, Matrix matrix, boolean filter) {
    // Null or identity matrices keep Robolectric's own copy.
    if (matrix == null || matrix.isIdentity()) return ShadowLegacyBitmap.createBitmap(src, x, y, width, height, matrix, filter);
    RectF bounds = new RectF(0, 0, width, height);
    matrix.mapRect(bounds);
    Bitmap out = Bitmap.createBitmap(Math.round(bounds.width()), Math.round(bounds.height()), src.getConfig());
    int[] from = new int[width * height], to = new int[out.getWidth() * out.getHeight()];
    src.getPixels(from, 0, width, x, y, width, height);
    Matrix inverse = new Matrix();
    matrix.invert(inverse);
    float[] m = new float[9];
    inverse.getValues(m);
    for (int j = 0; j < out.getHeight(); j++) {
      for (int i = 0; i < out.getWidth(); i++) {
        float px = i + bounds.left + 0.5f, py = j + bounds.top + 0.5f;
        int sx = (int) Math.floor(m[0] * px + m[1] * py + m[2]), sy = (int) Math.floor(m[3] * px + m[4] * py + m[5]);
        // Centres mapped outside the source rectangle leave the pixel at 0.
        if (sx >= 0 && sy >= 0 && sx < width && sy < height) to[j * out.getWidth() + i] = from[sy * width + sx];
      }
    }
    out.setPixels(to, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
    return out;
  }
}
