/*
 * Drives the on-screen instructions for a liveness session. shuffleChallenges picks a random
 * sequence of challenge types from the configuration. initStepLayouts must run before
 * animateToStep, and each animateToStep call fills the other of two step layouts with that type's
 * animated image and prompt text, then slides it in. Step images are kept in a map keyed by
 * resource id so each is loaded once, and preloadDrawables can fill that map ahead of time.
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

import com.zenvonix.faceoff.liveness.LivenessConfig;
import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.challenge.ChallengeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ChallengeViewManager {

    private Context context;
    private View rootView;
    /**
     * Overwritten by the constructor; it sets how many challenges shuffleChallenges takes.
     */
    private int stepCount = 3;
    private HashMap<Integer, Drawable> drawableCache;
    /**
     * -1 until the first animateToStep, then alternates between 0 and 1 as an index into
     * stepLayouts.
     */
    public int currentIndex = -1;
    public View[] stepLayouts;
    private LivenessConfig config;
    public ArrayList<ChallengeType> challengeSequence;
    TextView stepNameView;
    /**
     * Prompt text of the step shown last, set by showStep.
     */
    String currentPrompt;

    public ChallengeViewManager(Context context, View rootView, int count, LivenessConfig config) {
        this.context = context;
        this.rootView = rootView;
        this.stepCount = count;
        drawableCache = new HashMap<>();
        this.config = config;
    }

    /**
     * Each step drawable must be an AnimationDrawable, or the cast throws ClassCastException. The
     * cached instance is reused, so showing a type again restarts the same drawable.
     */
    private void showStep(ChallengeType challengeType, View root) {
        ImageView imageView = root.findViewById(R.id.detection_step_image);
        imageView.setImageDrawable(loadStepDrawable(challengeType));
        ((AnimationDrawable) (imageView.getDrawable())).start();
        stepNameView = root.findViewById(R.id.detection_step_name);
        stepNameView.setText(currentPrompt = getPrompt(challengeType));
    }

    /**
     * The id stays -1 only for a type with no case; the cache lookup and load both key on the
     * chosen id.
     */
    private Drawable loadStepDrawable(ChallengeType challengeType) {
        int imageResId = -1;
        switch (challengeType) {
        	case RIGHT:
                imageResId = R.drawable.liveness_head_move_right;
                break;
            case LEFT:
                imageResId = R.drawable.liveness_head_move_left;
                break;
            case NOD:
                imageResId = R.drawable.liveness_head_pitch;
                break;
            case MOUTH:
                imageResId = R.drawable.liveness_mouth_open_closed;
                break;
            case BLINK:
                imageResId = R.drawable.liveness_eye_open_closed;
                break;
            case SMILE:
                imageResId = R.drawable.liveness_head_smile_unsmile;
                break;
            default:
                break;
        }

        Drawable imageDrawable;
        if ((imageDrawable = drawableCache.get(imageResId)) == null) {
            imageDrawable = context.getResources().getDrawable(imageResId);
            drawableCache.put(imageResId, imageDrawable);
        }

        return imageDrawable;
    }

    /**
     * Returns null for a type with no case.
     */
    private String getPrompt(ChallengeType type) {
        String respectivePrompt = null;
        switch (type) {
            case RIGHT:
                respectivePrompt = context.getString(R.string.challenge_right_prompt);
                break;
            case LEFT:
                respectivePrompt = context.getString(R.string.challenge_left_prompt);
                break;
            case NOD:
                respectivePrompt = context.getString(R.string.challenge_nod_prompt);
                break;
            case MOUTH:
                respectivePrompt = context.getString(R.string.challenge_mouth_prompt);
                break;
            case BLINK:
                respectivePrompt = context.getString(R.string.challenge_blink_prompt);
                break;
            case SMILE:
                respectivePrompt = context.getString(R.string.challenge_smile_prompt);
                break;
            default:
                break;
        }
        return respectivePrompt;
    }

    /**
     * Fills the same cache that loadStepDrawable reads, so later requests for these ids skip
     * resource loading.
     */
    public void preloadDrawables() {
        int[] drawables = new int[]{
                R.drawable.liveness_head_right,
                R.drawable.liveness_head_left,
                R.drawable.liveness_head_pitch,
                R.drawable.liveness_mouth_open_closed,
                R.drawable.liveness_eye_open_closed,
                R.drawable.liveness_head_smile_unsmile
        };

        for (int resId : drawables)
            drawableCache.put(resId, context.getResources().getDrawable(resId));
    }

    /**
     * Both layouts start hidden; animateToStep relies on this array being filled with two entries.
     */
    public void initStepLayouts() {
        stepLayouts = new View[2];
        stepLayouts[0] = rootView.findViewById(R.id.liveness_layout_first_layout);
        stepLayouts[1] = rootView.findViewById(R.id.liveness_layout_second_layout);

        for (View step : stepLayouts) {
            step.setVisibility(View.INVISIBLE);
        }

    }

    public void animateToStep(ChallengeType type, long stepDurationMillis) {
        Animation rightIn = AnimationUtils.loadAnimation(context, R.anim.liveness_rightin);
        Animation leftOut = AnimationUtils.loadAnimation(context, R.anim.liveness_leftout);

        // On the first call nothing has been shown yet, so layout 0 is hidden and animated out
        // before it is reused.
        if(currentIndex !=-1){
            stepLayouts[currentIndex].setVisibility(View.INVISIBLE);
            stepLayouts[currentIndex].setAnimation(leftOut);
        }
        else{
            stepLayouts[0].setVisibility(View.INVISIBLE);
            stepLayouts[0].startAnimation(leftOut);
        }

        // Toggles the slot: -1 gives 0, 0 gives 1 and 1 gives 0, so the incoming step always uses
        // the layout not shown last.
        currentIndex = (currentIndex == -1 || currentIndex != 0) ? 0 : 1;

        showStep(type, stepLayouts[currentIndex]);

        stepLayouts[currentIndex].setVisibility(View.VISIBLE);
        stepLayouts[currentIndex].startAnimation(rightIn);
    }

    /**
     * Config names are matched against the enum names; unknown names are skipped and repeated ones
     * are added again. After shuffling, the first stepCount entries form challengeSequence, so the
     * config must yield at least stepCount matches or get throws IndexOutOfBoundsException. For
     * example, names LEFT, SMILE, BLINK and NOD with stepCount 3 give three of those four in
     * random order.
     */
    public void shuffleChallenges() {
        ArrayList<ChallengeType> possibleChallenges = new ArrayList<>();
        for (String optionName : config.getChallenges()) {
            if (optionName.equals(ChallengeType.LEFT.toString())) {
                possibleChallenges.add(ChallengeType.LEFT);
            } else if (optionName.equals(ChallengeType.RIGHT.toString())) {
                possibleChallenges.add(ChallengeType.RIGHT);
            }else if (optionName.equals(ChallengeType.MOUTH.toString())) {
                possibleChallenges.add(ChallengeType.MOUTH);
            }else if (optionName.equals(ChallengeType.BLINK.toString())) {
                possibleChallenges.add(ChallengeType.BLINK);
            }else if (optionName.equals(ChallengeType.NOD.toString())) {
                possibleChallenges.add(ChallengeType.NOD);
            }else if (optionName.equals(ChallengeType.SMILE.toString())) {
                possibleChallenges.add(ChallengeType.SMILE);
            }

        }
        Collections.shuffle(possibleChallenges);
        challengeSequence = new ArrayList<>(stepCount);
        for (int i = 0; i < stepCount; i++)
            challengeSequence.add(possibleChallenges.get(i));
    }

}
