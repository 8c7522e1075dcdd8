/*
 * Converts each NV21 pixel in rect to RGB with the JPEG full-range BT.601 equations, then lets
 * ImageIO write the JPEG, returning false when no jpg writer is found; quality is not passed on.
 */
package com.zenvonix.faceoff.liveness;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** Robolectric has no JPEG encoder behind YuvImage: this one turns the NV21 frame into a JPEG. */
@Implements(YuvImage.class)
public class ShadowYuvImage {
  @RealObject private YuvImage image;

  @Implementation
  protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
    int w = image.getWidth(), h = image.getHeight();
    byte[] nv21 = image.getYuvData();
    BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
    for (int y = rect.top; y < rect.bottom; y++) {
      for (int x = rect.left; x < rect.right; x++) {
        // V and U follow the luma plane in interleaved pairs, one row of w bytes per two image
        // rows; x & ~1 picks the pair, e.g. x 5 reads offset 4. Chroma 128 gives r = g = b = luma.
        int l = nv21[y * w + x] & 0xff, c = w * h + (y / 2) * w + (x & ~1);
        int v = (nv21[c] & 0xff) - 128, u = (nv21[c + 1] & 0xff) - 128;
        int r = clamp(l + 1.402 * v), g = clamp(l - 0.344 * u - 0.714 * v), b = clamp(l + 1.772 * u);
        out.setRGB(x - rect.left, y - rect.top, (r << 16) | (g << 8) | b);
      }
    }
    return ImageIO.write(out, "jpg", stream);
  }

  private static int clamp(double value) {
    return (int) Math.max(0, Math.min(255, value));
  }
}
