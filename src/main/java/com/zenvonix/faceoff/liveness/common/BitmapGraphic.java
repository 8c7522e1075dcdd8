/*
 * Overlay graphic that draws one bitmap over the whole canvas.
 */
package com.zenvonix.faceoff.liveness.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class BitmapGraphic extends GraphicOverlay.Graphic {

    private final Bitmap bitmap;

    public BitmapGraphic(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // The null source rect draws the full bitmap, and the destination rect stretches it to the
        // canvas size without keeping its aspect ratio.
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }
}
