/*
 * Wraps one MediaPlayer, records the playback state it was last put in, and reports every change
 * through one Runnable listener. Each action calls the MediaPlayer first and sets the state after,
 * so a call the player rejects by throwing leaves the state unchanged and the listener silent.
 * Completion and finished seeks from the player reach the listener too. VideoPlayer is the
 * narrower handle that the controls use to toggle playback and switch the sound.
 */
package com.elvovia.ad;

import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import java.io.IOException;

/** Plays one video with a MediaPlayer and runs its listener after each change of state. */
public class PlaybackController {
    /**
     * IDLE until prepare() is called; of all the states, only PLAYING counts as playing.
     */
    public enum PlaybackState {
        IDLE, PREPARED, PLAYING, PAUSED, STOPPED, COMPLETED, RELEASED;

        public boolean isPlaying() {
            return this == PLAYING;
        }
    }

    /** The controls that the playback bar drives. */
    public final class VideoPlayer {
        public boolean isSoundEnabled() {
            return soundEnabled;
        }

        public void setSoundEnabled(boolean soundEnabled) {
            PlaybackController.this.soundEnabled = soundEnabled;
            // Volume is 1 or 0 on both channels; MediaPlayer has no volume getter, so the flag is
            // kept here, and the listener runs so the sound icon is redrawn.
            float volume = soundEnabled ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
            listener.run();
        }

        public void togglePlayback() {
            // Every state but PLAYING, COMPLETED included, leads to play().
            if (playbackState.isPlaying()) {
                pause();
            } else {
                play();
            }
        }
    }

    @NonNull
    public final MediaPlayer mediaPlayer;
    @NonNull
    public final VideoPlayer videoPlayer = new VideoPlayer();
    @NonNull
    public PlaybackState playbackState = PlaybackState.IDLE;

    /**
     * Starts true, matching the full volume that a new MediaPlayer plays at.
     */
    private boolean soundEnabled = true;
    @NonNull
    private final Runnable listener;

    public PlaybackController(@NonNull MediaPlayer mediaPlayer, @NonNull Runnable listener) {
        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        // Completion goes through setState, so the listener hears of it like any other change.
        mediaPlayer.setOnCompletionListener(mp -> setState(PlaybackState.COMPLETED));
        // MediaPlayer seeks finish later; when one completes the listener runs with the state left
        // as it is, so the shown position catches up.
        mediaPlayer.setOnSeekCompleteListener(mp -> listener.run());
    }

    public void prepare(@NonNull String path) throws IOException {
        mediaPlayer.setDataSource(path);
        mediaPlayer.prepare();
        setState(PlaybackState.PREPARED);
    }

    public void play() {
        mediaPlayer.start();
        setState(PlaybackState.PLAYING);
    }

    public void pause() {
        mediaPlayer.pause();
        setState(PlaybackState.PAUSED);
    }

    public void stop() {
        mediaPlayer.stop();
        setState(PlaybackState.STOPPED);
    }

    public void release() {
        mediaPlayer.release();
        setState(PlaybackState.RELEASED);
    }

    /** Plays a finished video again from its start. */
    public void replay() {
        // Seeks to 0 and starts at once, without waiting for that seek to finish; the state
        // becomes PLAYING.
        mediaPlayer.seekTo(0);
        play();
    }

    public void seekTo(int positionMs) {
        mediaPlayer.seekTo(positionMs);
    }

    public boolean isFinished() {
        return playbackState == PlaybackState.COMPLETED;
    }

    public int getDurationMs() {
        return mediaPlayer.getDuration();
    }

    public int getPositionMs() {
        return mediaPlayer.getCurrentPosition();
    }

    private void setState(@NonNull PlaybackState state) {
        // The state is written before the listener runs, so the listener always reads the new
        // state.
        playbackState = state;
        listener.run();
    }
}
