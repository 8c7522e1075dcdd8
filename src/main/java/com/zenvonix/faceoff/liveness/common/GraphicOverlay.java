package com.zenvonix.faceoff.liveness.common;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view which renders a series of custom graphics to be overlaid on top of an associated preview
 * (i.e., the camera preview). The creator can add graphics objects and remove them, and the view
 * draws them on top of the preview.
 */
public class GraphicOverlay extends View {
    /**
     * The lock guards the preview size, facing and the graphics list. clear() and setCameraInfo()
     * use postInvalidate so they can be called from any thread.
     */
    private final Object lock = new Object();
    private int previewWidth;
    private float scaleX = 1.0f;
    private int previewHeight;
    private float scaleY = 1.0f;
    private int facing = 0;
    private final List<Graphic> graphics = new ArrayList<>();

    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay. Subclass
     * this and implement the {@link Graphic#draw(Canvas)} method to define the
     * graphics element. Add instances to the overlay using {@link GraphicOverlay#addGraphic(Graphic)}.
     */
    public abstract static class Graphic {
        private GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.
         *
         * @param canvas drawing canvas
         */
        public abstract void draw(Canvas canvas);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        synchronized (lock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void addGraphic(Graphic graphic) {
        // This does not invalidate, so the new graphic appears only on the next redraw, for
        // example after clear() or setCameraInfo().
        synchronized (lock) {
            graphics.add(graphic);
        }
    }

    /**
     * Sets the camera attributes for size and facing direction.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // A zero preview size (before setCameraInfo) would divide by zero, so the scales keep
            // their last value, initially 1.0. For example, a 1080-wide canvas over a 480-wide
            // preview gives scaleX 2.25.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                scaleX = (float) canvas.getWidth() / previewWidth;
                scaleY = (float) canvas.getHeight() / previewHeight;
            }

            // Graphics are drawn in insertion order under the lock, so later ones paint over
            // earlier ones. A draw() that adds or clears graphics would throw
            // ConcurrentModificationException.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
