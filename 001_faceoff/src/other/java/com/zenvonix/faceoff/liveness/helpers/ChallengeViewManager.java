/*
 * Drives the on-screen sequence of liveness challenge steps by alternating between two layouts,
 * each showing an animated image and a text prompt for one challenge. generateChallenges fills
 * challenges with stepCount distinct types picked at random, and preloadDrawables can warm the
 * drawable cache that getStepDrawable reads. setupLayouts must run before showNextStep, which
 * slides the visible layout out and the other layout in, with bindStep filling it for the given
 * challenge.
 */
package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.contourchallenge.ChallengeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * A view manager to handle challenge view
 */
public class ChallengeViewManager {
    public View[] layouts;
    private int stepCount = 3;
    /**
     * -1 means no step has been shown yet; after that the index alternates between 0 and 1.
     */
    public int currentIndex = -1;
    private View rootView;
    /**
     * Keyed by drawable resource id, so each id is loaded from resources at most once and then
     * reused.
     */
    private HashMap<Integer, Drawable> drawableCache;
    private Context context;
    TextView stepNameView;
    String stepName;
    public ArrayList<ChallengeType> challenges;

    public ChallengeViewManager(Context context, View view, int maxSteps) {
        this.context = context;
        rootView = view;
        stepCount = maxSteps;
        drawableCache = new HashMap<>();
    }

    public void preloadDrawables() {
        int[] drawableIds = { R.drawable.liveness_head_right, R.drawable.liveness_head_left,
                        R.drawable.liveness_head_pitch, R.drawable.liveness_mouth_open_closed,
                        R.drawable.liveness_eye_open_closed,
                        R.drawable.liveness_head_smile_unsmile };

        // Entries are reused by getStepDrawable only when their id matches the one it selects for
        // a challenge type.
        for (int resId : drawableIds) {
            drawableCache.put(resId, context.getResources().getDrawable(resId));
        }
    }

    public void setupLayouts() {
        layouts = new View[2];
        layouts[0] = rootView.findViewById(R.id.liveness_layout_first_layout);
        layouts[1] = rootView.findViewById(R.id.liveness_layout_second_layout);

        // Both layouts start hidden, so nothing shows until the first showNextStep call.
        for (View layout : layouts) {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    public void showNextStep(ChallengeType challengeType, long timeout) {
        Animation animationIn = AnimationUtils.loadAnimation(this.context, R.anim.liveness_rightin);
        Animation animationOut = AnimationUtils.loadAnimation(this.context, R.anim.liveness_leftout);

        // On the first call no layout is current, so layout 0 is hidden and animated out, then
        // immediately chosen and shown again below.
        if (this.currentIndex != -1) {
            this.layouts[this.currentIndex].setVisibility(View.INVISIBLE);
            this.layouts[this.currentIndex].setAnimation(animationOut);
        }
        else {
            this.layouts[0].setVisibility(View.INVISIBLE);
            this.layouts[0].startAnimation(animationOut);
        }
        // The index goes from -1 to 0 on the first call, then 0 to 1, then 1 to 0, so consecutive
        // steps always use different layouts.
        this.currentIndex = this.currentIndex == -1 ? 0 : this.currentIndex == 0 ? 1 : 0;

        bindStep(challengeType, this.layouts[this.currentIndex]);
        this.layouts[this.currentIndex].setVisibility(View.VISIBLE);
        this.layouts[this.currentIndex].startAnimation(animationIn);
    }

    private void bindStep(ChallengeType challengeType, View layoutView) {
        ImageView imageView = layoutView.findViewById(R.id.detection_step_image);
        imageView.setImageDrawable(getStepDrawable(challengeType));
        ((AnimationDrawable)imageView.getDrawable()).start();

        stepNameView = layoutView.findViewById(R.id.detection_step_name);
        stepName = getStepPrompt(challengeType);
        stepNameView.setText(stepName);
    }

    private Drawable getStepDrawable(ChallengeType challengeType) {
        // If the type matches no case, the id stays -1 and the resource lookup below fails.
        int resID = -1;
        switch (challengeType) {
            case RIGHT:
                resID = R.drawable.liveness_head_move_right;
                break;
            case LEFT:
                resID = R.drawable.liveness_head_move_left;
                break;
            case NOD:
                resID = R.drawable.liveness_head_pitch;
                break;
            case MOUTH:
                resID = R.drawable.liveness_mouth_open_closed;
                break;
            case BLINK:
                resID = R.drawable.liveness_eye_open_closed;
                break;
            case SMILE:
                resID = R.drawable.liveness_head_smile_unsmile;
                break;
        }

        // A cache hit returns the same Drawable instance every time, so repeated steps of one type
        // share it.
        Drawable cachedDrawable = drawableCache.get(resID);
        if (cachedDrawable != null) {
            return cachedDrawable;
        }
        Drawable drawable = context.getResources().getDrawable(resID);
        drawableCache.put(resID, drawable);

        return drawable;
    }

    private String getStepPrompt(ChallengeType challengeType) {
        // Stays null for a type matching no case, and that null is then set as the prompt text.
        String detectionName = null;
        switch (challengeType) {
            case RIGHT:
                detectionName = context.getString(R.string.challenge_right_prompt);
                break;
            case LEFT:
                detectionName = context.getString(R.string.challenge_left_prompt);
                break;
            case NOD:
                detectionName = context.getString(R.string.challenge_nod_prompt);
                break;
            case MOUTH:
                detectionName = context.getString(R.string.challenge_mouth_prompt);
                break;
            case BLINK:
                detectionName = context.getString(R.string.challenge_blink_prompt);
                break;
            case SMILE:
                detectionName = context.getString(R.string.challenge_smile_prompt);
                break;
        }
        return detectionName;
    }

    public void generateChallenges() {
        ArrayList<ChallengeType> tmpTypes = new ArrayList<>();
        tmpTypes.add(ChallengeType.RIGHT);
        tmpTypes.add(ChallengeType.LEFT);
        tmpTypes.add(ChallengeType.NOD);
        tmpTypes.add(ChallengeType.MOUTH);
        tmpTypes.add(ChallengeType.BLINK);
        tmpTypes.add(ChallengeType.SMILE);
        // Each of the six types appears once before the shuffle, so the first stepCount entries
        // are distinct; with stepCount 3 this yields three different challenges in random order.
        Collections.shuffle(tmpTypes);
        this.challenges = new ArrayList<>(this.stepCount);
        // A stepCount above 6 makes get throw IndexOutOfBoundsException, and a stepCount of 0 or
        // less leaves the list empty.
        for (int i = 0; i < this.stepCount; i++)
            this.challenges.add(tmpTypes.get(i));
    }
}
