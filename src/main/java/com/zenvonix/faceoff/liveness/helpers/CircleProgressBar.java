package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zenvonix.faceoff.liveness.R;

public class CircleProgressBar extends View {
    /**
     * The bar starts full, at 100 of 100.
     */
    private int progress = 100;
    private int max = 100;
    private Paint paint;
    private RectF rect;
    private final TextPaint textPaint;
    private int strokeWidth = 20;
    private int radius = 75;

    private Bitmap bitmap;
    SweepGradient gradient = null;

    public int getMax() {
        return max;
    }

    /**
     * This does not redraw, so the new max shows on the next invalidate.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int side = width > height ? height : width;
        int oldStrokeW = strokeWidth;
        int oldRadius = radius;
        int oldSum = oldStrokeW + oldRadius;
        // Half the smaller side is split between stroke and radius in their current ratio. For a
        // side of 300, stroke 150*20/95 = 31 and radius 150*75/95 = 118. Each measure pass
        // recomputes from the previous result, so truncation can shift the ratio. A side too
        // small for a radius (a zero side, say) keeps both, so the next pass still has a ratio.
        int newRadius = (side / 2) * oldRadius / oldSum;
        if (newRadius > 0) {
            strokeWidth = (side / 2) * oldStrokeW / oldSum;
            radius = newRadius;
        }
        setMeasuredDimension(side, side);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        rect = new RectF();
        textPaint = new TextPaint();

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.circle);
        // getWidth() and getHeight() are still 0 in the constructor, so the gradient centre is the
        // origin.
        gradient = new SweepGradient(getWidth()/2, getHeight()/2, new int[] {0xFFFE9A8E, 0xFF3FD1E4, 0xFFDC968E}, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Anti-alias
        paint.setAntiAlias(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        // Border
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // Centring at stroke+radius keeps the circle and its stroke, which straddles the radius,
        // inside the view.
        canvas.drawCircle(strokeWidth + radius, strokeWidth + radius, radius, paint);

        // Progress
        paint.setColor(0xFF3FD1E4);
        rect.set(strokeWidth, strokeWidth, strokeWidth + radius * 2, strokeWidth + radius * 2);
        // The arc starts at 12 o'clock and sweeps clockwise; for example, progress 25 of 100 gives
        // 90 degrees.
        canvas.drawArc(rect, -90, ((float) progress / max) * 360, false, paint);

        // This returns the paint to defaults so no state carries into the next draw.
        paint.reset();
    }
}
