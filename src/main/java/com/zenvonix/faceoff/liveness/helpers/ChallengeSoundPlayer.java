/*
 * Plays spoken challenge prompts from raw resources through one shared MediaPlayer. playPrompt
 * does not play at once; it queues the prompt to start when the current sound finishes.
 * playRawResource resets the player, loads the resource and starts playback once asynchronous
 * preparation completes.
 */
package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.contourchallenge.ChallengeType;

/**
 * A sound player which plays the spoken challenge prompts
 */
public class ChallengeSoundPlayer {
    public MediaPlayer mediaPlayer;
    private Context context;

    public ChallengeSoundPlayer(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
    }

    public void playPrompt(ChallengeType challengeType) {
        // the prompt is played once the current sound has completed
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            public void onCompletion(MediaPlayer mediaPlayer) {
                playRawResource(getPromptResId(challengeType));
                // Clearing the listener stops the prompt from replaying without end, since the
                // prompt's own completion would fire this callback again.
                ChallengeSoundPlayer.this.mediaPlayer.setOnCompletionListener(null);
            }
        });
    }

    public void playRawResource(int rawId) {
        if (mediaPlayer == null) {
            return;
        }
        // reset returns the player to the idle state, so setDataSource can be called again after
        // an earlier playback.
        mediaPlayer.reset();
        try {
            AssetFileDescriptor assetFileDescriptor = context.getResources().openRawResourceFd(rawId);
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            // start runs only in the prepared listener. A failure to open or load the resource is
            // only printed, and the prompt is skipped.
            mediaPlayer.prepareAsync();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public int getPromptResId(ChallengeType challengeType) {
        // Any challenge type with no case below returns -1.
        int resID = -1;
        switch (challengeType) {
            case RIGHT:
                resID = R.raw.faceoff_face_right;
                break;
            case LEFT:
                resID = R.raw.faceoff_face_left;
                break;
            case NOD:
                resID = R.raw.faceoff_nod_head;
                break;
            case MOUTH:
                resID = R.raw.faceoff_open_mouth;
                break;
            case BLINK:
                resID = R.raw.faceoff_eye_blink;
                break;
            case SMILE:
                resID = R.raw.faceoff_have_smile;
                break;
        }
        return resID;
    }
}
