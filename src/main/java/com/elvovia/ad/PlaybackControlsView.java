package com.elvovia.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.DisplayHelper;
import com.elvovia.ad.internal.Orientation;
import com.elvovia.ad.internal.ad.fullscreen.ControlButtonSide;
import com.elvovia.ad.internal.ad.fullscreen.ControlButtonType;
import com.elvovia.ad.internal.ad.fullscreen.ControlSizeRatios;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenControlsConfig;
import com.elvovia.ad.internal.util.ViewPair;
import com.elvovia.ad.internal.view.ControlIcons;

import java.util.ArrayList;
import java.util.List;

/**
 * Bar of playback controls laid out left to right: the left buttons, position text, seek bar,
 * duration text, then the right buttons. Every part is sized from the screen height for the
 * current orientation.
 */
public class PlaybackControlsView extends FrameLayout {

    // receives the result of a seek made with the seek bar.
    public interface OnSeekListener {}

    @NonNull
    public final Context context;

    // this is the player that will be controlled by the UI.
    @NonNull
    public final PlaybackController player;

    // the duration of this video in millisecond
    public final int duration;

    @NonNull
    public final Bitmap pauseBitmap;
    @NonNull
    public final Bitmap playBitmap;
    @NonNull
    public final Bitmap replayBitmap;
    @NonNull
    public final Bitmap soundOnBitmap;
    @NonNull
    public final Bitmap soundOffBitmap;

    // position text (e.g. mm:ss)
    @NonNull
    public final TextView positionText;
    // the view for displaying and controlling the current playback position
    @NonNull
    public final SeekBar seekBar;

    // the sizes of the controls
    @NonNull
    public final ControlSizeRatios sizeRatios;

    // views that respond to user input, paired with the control they belong to.
    @NonNull
    public final List<ViewPair<Object, ImageView>> clickableViews = new ArrayList<>();

    // true while the user is seeking using the seek bar.
    public boolean isSeeking;

    public PlaybackControlsView(
            @NonNull Context context,
            @NonNull PlaybackController player,
            @NonNull DisplayHelper displayHelper,
            @NonNull FullscreenControlsConfig controlsConfig,
            @NonNull OnSeekListener l) {
        super(context);
        this.context = context;
        this.player = player;
        // Duration is read once and must be positive, because it divides the initial seek-bar
        // progress. For example, 15000 of 60000 ms gives progress 25 on the 0..100 bar.
        this.duration = player.getDurationMs();
        final int position = player.getPositionMs();

        // load the icons for the buttons
        if (controlsConfig.useBundledIcons) {
            this.pauseBitmap = ControlIcons.pause;
            this.playBitmap = ControlIcons.play;
            this.replayBitmap = ControlIcons.replay;
            this.soundOnBitmap = ControlIcons.soundOn;
            this.soundOffBitmap = ControlIcons.soundOff;
        } else {
            // otherwise the system play/pause icons are used.
            this.pauseBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_media_pause);
            this.playBitmap = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_media_play);
            this.replayBitmap = ControlIcons.defaultReplay;
            this.soundOnBitmap = ControlIcons.defaultSoundOn;
            this.soundOffBitmap = ControlIcons.defaultSoundOff;
        }

        // create position slider
        this.seekBar = new SeekBar(context);
        // note that this 100 is only used to show the seek position and has nothing to do
        // with the actual period represented by it.
        this.seekBar.setMax(100);
        // Progress here is on the 0..100 bar scale, not milliseconds, and is passed to the seek
        // handler unchanged.
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // last progress value set by the user while seeking
            public int lastProgress;

            // Programmatic progress updates arrive with fromUser false and are ignored, as are all
            // changes when seeking is disabled.
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
                try {
                    // remember that this seek update is triggered by the user and not by auto-updates.
                    if (controlsConfig.seekEnabled && fromUser) {
                        isSeeking = true;
                        lastProgress = progress;
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            // The listener is detached before cancel so that cancelling does not run the
            // animation's end callback while the user is dragging.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                try {
                    // cancel any pending animation on the controls.
                    final Animation animation = getAnimation();
                    if (animation != null) {
                        animation.setAnimationListener(null);
                        animation.cancel();
                    }
                    clearAnimation();
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }

            // If no user change was recorded, the bar's current progress is sent with wasSeeking
            // false. The flag is cleared before onSeek runs, so it is reset even if the handler
            // throws.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // get the result of the seek from the UI and pass it to the player.
                    int newPosition = isSeeking ? lastProgress : seekBar.getProgress();
                    final boolean wasSeeking = isSeeking;
                    isSeeking = false;
                    // the listener is the fullscreen view's seek handler.
                    ((FullscreenVideoView.SeekHandler) l).onSeek(seekBar, newPosition, wasSeeking);
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        });
        // initialize the seek bar with the current position.
        this.seekBar.setProgress(position * this.seekBar.getMax() / duration);
        // compute the height of the control based on the orientation, and decide the height of the buttons based on the height.
        this.sizeRatios = new ControlSizeRatios();
        // Portrait seek bar target is 0.9 * 0.111, about 10% of the screen height. Landscape is
        // 0.9 * 0.0625, about 5.6%.
        this.sizeRatios.portraitScale = 0.900;
        this.sizeRatios.portraitHeightRatio = 0.111;
        this.sizeRatios.landscapeScale = 0.900;
        this.sizeRatios.landscapeHeightRatio = 0.0625;
        Orientation orientation = displayHelper.getOrientation();
        int displayHeight = displayHelper.getScreenHeight();
        // minimum size of a component: 48dp scaled by 10/9 when the bundled icons are used, otherwise 0.
        int minComponentSize = (controlsConfig.useBundledIcons ? displayHelper.dpToPx(48) : 0) * 10 / 9;
        // minComponentSize is 10/9 of 48dp because buttons are drawn at 9/10 of buttonSize, which
        // leaves the image at 48dp. At 3x density, 144px becomes 160, and the image is 144px.
        int seekbarHeight;
        int buttonSize;
        if (orientation == Orientation.PORTRAIT) {
            // in portrait mode, the seek bar must be at least as high as its progress drawable.
            final int progressBarMinHeight = this.seekBar.getProgressDrawable().getMinimumHeight();
            // then, scale the seekbar and buttons to be the right size (or bigger if necessary).
            seekbarHeight = Math.max(
                    Math.max(
                            progressBarMinHeight,
                            (int) (displayHeight * this.sizeRatios.portraitScale * this.sizeRatios.portraitHeightRatio)),
                    minComponentSize);
            // For a 1920px portrait height, the seek bar is 191px (1920 * 0.9 * 0.111) and
            // buttonSize is 1728 / 10 = 172px, unless a minimum is larger.
            buttonSize = Math.max((int) (displayHeight * this.sizeRatios.portraitScale) / 10, minComponentSize);
            // then, update the ratio to the resulting seek bar height
            this.sizeRatios.portraitHeightRatio = seekbarHeight / (displayHeight * this.sizeRatios.portraitScale);

        } else {
            final int progressBarMinHeight = this.seekBar.getProgressDrawable().getMinimumHeight();
            seekbarHeight = Math.max(
                    Math.max(
                            progressBarMinHeight,
                            (int) (displayHeight * this.sizeRatios.landscapeScale * this.sizeRatios.landscapeHeightRatio)),
                    minComponentSize);
            // For a 1080px landscape height, the seek bar is 60px and buttonSize is 97px. A 160px
            // minimum raises both to 160, and the ratio below becomes 160 / 972, about 0.165.
            buttonSize = Math.max((int) (displayHeight * this.sizeRatios.landscapeScale) / 10, minComponentSize);
            // it's possible that the minimum height is acting on a landscape. in that case, we update the ratio to reflect the scale.
            this.sizeRatios.landscapeHeightRatio = seekbarHeight / (displayHeight * this.sizeRatios.landscapeScale);
        }

        // create position text
        this.positionText = new TextView(context);
        this.positionText.setText(formatTime(position));
        this.positionText.setTextColor(Color.WHITE);
        this.positionText.setGravity(Gravity.CENTER);
        this.positionText.setSingleLine(true);

        TextView durationText = new TextView(context);
        durationText.setText(formatTime(duration));
        durationText.setTextColor(Color.WHITE);
        durationText.setGravity(Gravity.CENTER);
        durationText.setSingleLine(true);

        // left side buttons (e.g. pause, mute)
        LinearLayout leftButtons = null;
        // A null or empty list adds no left container at all.
        if (null != controlsConfig.leftButtons && controlsConfig.leftButtons.size() > 0) {
            leftButtons = new LinearLayout(context);
            leftButtons.setOrientation(LinearLayout.HORIZONTAL);
            leftButtons.setGravity(Gravity.CENTER_VERTICAL);
            for (int i = 0; i < controlsConfig.leftButtons.size(); ++i) {
                ControlButtonType type = controlsConfig.leftButtons.get(i);
                ImageView button = createButtonFor(type);
                // Types with no button get a null here and are skipped, so they never enter
                // clickableViews.
                if (button != null) {
                    clickableViews.add(ViewPair.of(type, button));
                    // The 9/10 size plus a 1/20 margin on each side totals buttonSize. With 160,
                    // that is a 144px image and 8px margins.
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(buttonSize * 9 / 10, buttonSize * 9 / 10);
                    p.setMargins(buttonSize / 20, buttonSize / 20, buttonSize / 20, buttonSize / 20);
                    leftButtons.addView(button, p);
                }
            }
        }
        // getThumb is only available from API 16. Older versions fall back to the seek bar height.
        int thumbHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? this.seekBar.getThumb().getIntrinsicHeight()
                : seekbarHeight;
        // right side buttons, added in reverse order
        LinearLayout rightButtons = null;
        if (null != controlsConfig.rightButtons && controlsConfig.rightButtons.size() > 0) {
            rightButtons = new LinearLayout(this.context);
            rightButtons.setOrientation(LinearLayout.HORIZONTAL);
            rightButtons.setGravity(Gravity.CENTER_VERTICAL);
            // Iterating backwards puts the first configured entry at the far right edge. It also
            // means clickableViews holds the right-side pairs in reverse list order, after all
            // left-side pairs.
            for (int i = controlsConfig.rightButtons.size() - 1; i >= 0; --i) {
                ControlButtonSide side = controlsConfig.rightButtons.get(i);
                ImageView button = createButtonFor(side);
                if (button != null) {
                    clickableViews.add(ViewPair.of(side, button));
                    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(buttonSize * 9 / 10, buttonSize * 9 / 10);
                    p.setMargins(buttonSize / 20, buttonSize / 20, buttonSize / 20, buttonSize / 20);
                    rightButtons.addView(button, p);
                }
            }
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        if (leftButtons != null) {
            layout.addView(leftButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        layout.addView(this.positionText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, seekbarHeight));
        // Weight 1 lets the seek bar take all the width the texts and buttons leave.
        layout.addView(this.seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbHeight, 1.0f));
        layout.addView(durationText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, seekbarHeight));
        if (rightButtons != null) {
            layout.addView(rightButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // set the position and size of this layout according to the configuration.
        ViewGeometry.apply(this, ViewGeometry.resolve(ViewGeometry.from(controlsConfig.geometry)));
    }

    /**
     * Icons are chosen from the player state at call time, so call again after a state change. A
     * finished video shows replay ahead of play/pause. Components other than the two known
     * controls return null.
     */
    @Nullable
    public final Bitmap getIconBitmap(Object component) {
        // we provide bitmap in response to the types of controls
        // the icon of the buttons depend on the state of the player. we need to compute it as we go.
        final Bitmap playPauseBitmap = player.isFinished() ? this.replayBitmap : (player.playbackState.isPlaying() ? this.pauseBitmap : this.playBitmap);
        final Bitmap soundBitmap = player.videoPlayer.isSoundEnabled() ? this.soundOnBitmap : this.soundOffBitmap;

        if (component instanceof ControlButtonType) {
            switch ((ControlButtonType) component) {
                case PAUSE_RESUME:
                    return playPauseBitmap;
                case TOGGLE_SOUND:
                    return soundBitmap;
            }
        }
        if (component instanceof ControlButtonSide) {
            // the first two constants map to the play/pause and the sound icons
            switch (((ControlButtonSide) component).ordinal()) {
                case 0:
                    return playPauseBitmap;
                case 1:
                    return soundBitmap;
            }
        }
        return null;
    }

    @Nullable
    public final ImageView createPlayPauseButton() {
        final Bitmap playPauseBitmap = getIconBitmap(ControlButtonType.PAUSE_RESUME);
        if (null == playPauseBitmap) {
            return null;
        }
        ImageView newButton = new ImageView(context);
        newButton.setImageBitmap(playPauseBitmap);
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A finished video is restarted rather than toggled.
                    if (player.isFinished()) {
                        player.replay();
                    } else {
                        player.videoPlayer.togglePlayback();
                    }
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        });
        return newButton;
    }

    @Nullable
    public final ImageView createButtonFor(ControlButtonType component) {
        switch (component) {
            case PAUSE_RESUME:
                return createPlayPauseButton();
            case TOGGLE_SOUND:
                return createSoundToggleButton();
            default:
                break;
        }
        return null;
    }

    @Nullable
    public final ImageView createButtonFor(ControlButtonSide component) {
        // the first two constants map to the play/pause and the sound buttons
        switch (component.ordinal()) {
            case 0:
                return createPlayPauseButton();
            case 1:
                return createSoundToggleButton();
            default:
                break;
        }
        return null;
    }

    @NonNull
    public final String formatTime(final int positionMs) {
        // Minutes are not wrapped into hours. For example, 125500 ms gives "02:05" and 3725000 ms
        // gives "62:05".
        final int fullSeconds = positionMs / 1000;
        final int minutes = fullSeconds / 60;
        final int seconds = (positionMs - minutes * 1000 * 60) / 1000;
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Nullable
    public final ImageView createSoundToggleButton() {
        final Bitmap soundBitmap = getIconBitmap(ControlButtonType.TOGGLE_SOUND);
        if (null == soundBitmap) {
            return null;
        }
        ImageView newButton = new ImageView(context);
        newButton.setImageBitmap(soundBitmap);
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flips the current sound state each click.
                    player.videoPlayer.setSoundEnabled(!player.videoPlayer.isSoundEnabled());
                } catch (Throwable e) {
                    ErrorLogger.log(e);
                }
            }
        });
        return newButton;
    }
}
