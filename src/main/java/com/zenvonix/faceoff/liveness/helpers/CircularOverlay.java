/*
 * Draws selfie progress as a fraction of the ring by setting the progress bar's max to the total.
 */
package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The ring around the face circle that fills as selfies are taken.
 */
public class CircularOverlay extends CircleProgressBar {

    public CircularOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows count of total, for example the second of three selfies as two thirds of the ring. */
    public void setProgress(int count, int total) {
        setMax(total);
        // Calls the one-argument setProgress, not this overload.
        setProgress(count);
    }

    public void resetProgress() {
        // Leaves the max set by the last total.
        setProgress(0);
    }
}
