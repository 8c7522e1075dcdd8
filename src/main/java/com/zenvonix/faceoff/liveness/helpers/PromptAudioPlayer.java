/*
 * Plays spoken prompts for challenge types from raw audio resources through one shared
 * MediaPlayer. playRawResource resets the player and starts a clip once asynchronous preparation
 * ends. playChallengePrompt instead queues a type's prompt to play when the current clip
 * completes.
 */
package com.zenvonix.faceoff.liveness.helpers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.zenvonix.faceoff.liveness.R;
import com.zenvonix.faceoff.liveness.challenge.ChallengeType;

public class PromptAudioPlayer {
    private Context context;
    public MediaPlayer mediaPlayer;

    public PromptAudioPlayer(Context context) {
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
    }

    /**
     * Plays nothing right away: the prompt starts only when the player's current playback
     * completes. The listener is removed after starting it so that the prompt's own completion
     * does not replay it.
     */
    public void playChallengePrompt(final ChallengeType challengeType) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playRawResource(getPromptResource(challengeType));
                mediaPlayer.setOnCompletionListener(null);
            }
        });
    }

    public void playRawResource(int rawResId) {

        if (mediaPlayer == null)
            return;

        // Reset returns the player to its idle state so a new data source can be set, whatever it
        // played before.
        mediaPlayer.reset();
        try {
            AssetFileDescriptor afd = context.getResources().openRawResourceFd(rawResId);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // The descriptor is closed right after setDataSource, since the player does not need
            // it open once that call returns.
            afd.close();

            // prepareAsync returns before the clip is ready, so playback starts from this
            // callback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns -1 for a type with no case.
     */
    public int getPromptResource(ChallengeType challengeType) {
        int audioResId = -1;
        switch (challengeType) {
            case RIGHT:
                audioResId = R.raw.faceoff_face_right;
                break;
            case LEFT:
                audioResId = R.raw.faceoff_face_left;
                break;
            case NOD:
                audioResId = R.raw.faceoff_nod_head;
                break;
            case MOUTH:
                audioResId = R.raw.faceoff_open_mouth;
                break;
            case BLINK:
                audioResId = R.raw.faceoff_eye_blink;
                break;
            case SMILE:
                audioResId = R.raw.faceoff_have_smile;
                break;
            default:
                break;
        }
        return audioResId;
    }
}
