/*
 * Plays one ad video in a view and keeps a controls bar over it in step with playback. The
 * constructor creates a MediaPlayer and wraps it in a PlaybackController whose listener is this
 * view's refresher. It then adds a SurfaceView whose callbacks give the player its display.
 * prepare() readies the player before it creates and adds the controls. From then on every state
 * change of the controller calls refresh(), which redraws the icons, the time and the seek bar,
 * and repeats every 250 ms while the video plays. The remaining overrides pass straight to the
 * controller or read the ad's context.
 */
package com.elvovia.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdLayoutConfig;
import com.elvovia.ad.internal.DisplayHelper;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenControlsConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.ViewPair;

/**
 * Plays the ad's video inside {@link #contentView}, with a {@link PlaybackControlsView} over it
 * once the video's duration is known.
 */
public class FullscreenVideoView extends AdCustomLayoutView {
    /** How often the controls are brought up to date while the video plays. */
    public static final int REFRESH_INTERVAL_MS = 250;

    /** Moves the video to the share (0..max) of its duration at which the seek bar was let go. */
    public final class SeekHandler implements PlaybackControlsView.OnSeekListener {
        public void onSeek(@NonNull SeekBar seekBar, int progress, boolean wasSeeking) {
            // Without a seek of the user's (seeking disabled), the bar only returns to the video.
            if (wasSeeking) {
                // The product is taken in long so large values cannot overflow int: a 30000 ms
                // video at progress 50 of max 100 gives 1500000 / 100 = 15000 ms, while a one-hour
                // video at 1000 of 1000 reaches 3600000000 before the division, past int's range.
                player.seekTo((int) ((long) player.getDurationMs() * progress / seekBar.getMax()));
            }
            // Runs even without a seek, so a bar that was let go is redrawn at the video's real
            // position.
            refresh();
        }
    }

    @NonNull
    public final PlaybackController player;

    @NonNull
    public final FullscreenControlsConfig controlsConfig;

    @Nullable
    public PlaybackControlsView controls;

    /**
     * Only stored for getDisplayMode; nothing else in this view reads it.
     */
    private int displayMode = DEFAULT_VALUE;

    /**
     * One shared Runnable, so removeCallbacks finds exactly the run that postDelayed queued; it is
     * also the controller's listener.
     */
    private final Runnable refresher = this::refresh;

    public FullscreenVideoView(@NonNull Context context, @NonNull AdContext adContext,
                               @Nullable AdLayoutConfig layoutConfig,
                               @NonNull FullscreenControlsConfig controlsConfig) {
        super(context, adContext, layoutConfig);
        this.controlsConfig = controlsConfig;
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // refresher is set by a field initialiser, which Java runs before this constructor body,
        // so the controller gets a non-null listener.
        this.player = new PlaybackController(mediaPlayer, refresher);

        // The video plays with or without a surface; once there is one, it shows on it.
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Clears the display once the holder is gone, since a surface may not be drawn on
                // after surfaceDestroyed returns.
                mediaPlayer.setDisplay(null);
            }
        });
        contentView.addView(surface);
    }

    @Override
    public void prepare() {
        try {
            // The controller's own state change here already calls refresh while controls is still
            // null, so that call returns at once; if this line throws, controls stays null and the
            // error is only logged.
            player.prepare(adContext.ad.videoPath);
            controls = new PlaybackControlsView(context, player, new DisplayHelper(context),
                    controlsConfig, new SeekHandler());
            synchronized (lock) {
                viewRegistry.add(controls);
            }
            addView(controls);
            // Draws the bar's first state as soon as it is added, before anything plays.
            refresh();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        player.videoPlayer.setSoundEnabled(audioEnabled);
    }

    @Override
    public boolean isMuted() {
        return !player.videoPlayer.isSoundEnabled();
    }

    /** Brings the controls up to date, and again after an interval while the video plays. */
    @Override
    public void refresh() {
        // Removing the pending run first keeps at most one refresh queued, however often the
        // listener and the timer call this.
        handler.removeCallbacks(refresher);
        PlaybackControlsView bar = controls;
        if (bar == null) {
            return;
        }
        for (ViewPair<Object, ImageView> pair : bar.clickableViews) {
            pair.second.setImageBitmap(bar.getIconBitmap(pair.first));
        }
        int position = player.getPositionMs();
        bar.positionText.setText(bar.formatTime(position));
        // While the user drags, the bar keeps the progress the finger gave it.
        if (!bar.isSeeking) {
            // For 3000 ms of a 30000 ms video on a bar of max 100 this sets 3000 × 100 / 30000 =
            // 10; the long product avoids int overflow.
            bar.seekBar.setProgress((int) ((long) position * bar.seekBar.getMax() / bar.duration));
        }
        // Only PLAYING posts again; a pause, stop or completion calls refresh through the
        // listener, which removes the pending run and so ends the loop.
        if (player.playbackState.isPlaying()) {
            handler.postDelayed(refresher, REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void release() {
        // Order matters here: the pending run is cancelled and controls cleared first, so the
        // refresh that player.release() triggers through its state change finds no bar and
        // returns.
        handler.removeCallbacks(refresher);
        if (controls != null) {
            removeView(controls);
            controls = null;
        }
        player.release();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void play() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public boolean isPaused() {
        // STOPPED, COMPLETED and the other states all count as not paused.
        return player.playbackState == PlaybackController.PlaybackState.PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return player.playbackState.isPlaying();
    }

    @Override
    public boolean isCompleted() {
        return player.isFinished();
    }

    @Override
    public int getContentWidth() {
        return adContext.ad.resolution.width;
    }

    @Override
    public int getContentHeight() {
        return adContext.ad.resolution.height;
    }
}
