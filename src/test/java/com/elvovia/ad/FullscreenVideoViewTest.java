/*
 * Exercises FullscreenVideoView under Robolectric: how its content is laid out with and without an
 * AdLayoutConfig, how it measures its visible share, how window focus reaches it, and how
 * PlaybackController and the PlaybackControlsView bar drive the video. ShadowMediaPlayer is told
 * the clip lasts 60 s. The shadowed player's position therefore advances with the main looper
 * clock, which each test moves with idle. create builds a view for a 1280 x 720 ad, and show also
 * attaches and prepares it, the order a host would use.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elvovia.ad.internal.AdLayoutConfig;
import com.elvovia.ad.internal.ad.AdResolution;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutConfig;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenControlsConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.view.ControlIcons;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoViewTest {
    private static final String VIDEO = "/ads/clip.mp4";
    private static final int DURATION_MS = 60000;

    private Activity activity;

    @Before
    public void setUp() {
        // The second MediaInfo value is the preparation delay; 0 lets prepare finish on the first
        // idle. Registering the data source before any view is built lets the shadow player know
        // the clip.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A null layout gives a content view that fills the view; simpleCheck goes into
     * AdContext.Config and selects the visibility check.
     */
    private FullscreenVideoView create(AdLayoutConfig layout, boolean simpleCheck, FullscreenControlsConfig controls) {
        AdContext adContext = new AdContext(new AdContext.Ad(VIDEO, new AdResolution(1280, 720)),
                new AdContext.Config(simpleCheck));
        return new FullscreenVideoView(activity, adContext, layout, controls);
    }

    /** Shows a prepared view in the activity, the way a host does. */
    private FullscreenVideoView show(boolean simpleCheck, FullscreenControlsConfig controls) {
        FullscreenVideoView view = create(null, simpleCheck, controls);
        activity.setContentView(view);
        // Prepared after attaching, then idle(0) runs the posted preparation so the player is
        // PREPARED when show returns.
        view.prepare();
        idle(0);
        return view;
    }

    /**
     * Advances the main looper clock by ms and runs every task that falls due, which is also what
     * moves the shadow player's position.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Calls the listener by hand in the order a real touch would, because a programmatic
     * setProgress alone reports fromUser as false.
     */
    private static void drag(PlaybackControlsView controls, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(controls.seekBar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(controls.seekBar);
        controls.seekBar.setProgress(progress);
        listener.onProgressChanged(controls.seekBar, progress, true);
        listener.onStopTrackingTouch(controls.seekBar);
        idle(0);
    }

    /**
     * In each pair, first identifies the icon and second is the clickable ImageView; index 0 is
     * play, pause or replay, and index 1 is sound.
     */
    private static ImageView button(PlaybackControlsView controls, int index) {
        return controls.clickableViews.get(index).second;
    }

    @Test
    public void contentFillsTheViewWithoutLayoutConfigAndIsCroppedWithOne() {
        FullscreenVideoView filled = create(null, false, new FullscreenControlsConfig());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, filled.contentView.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, filled.contentView.getLayoutParams().height);

        // The content view takes the second config's 640 x 360. The video child keeps the full
        // 1280 x 720 and is shifted by the first config's 100, 50, giving margins of -100 and -50.
        // The right and bottom margins are 1280 - 100 = 1180 and 720 - 50 = 670.
        FullscreenVideoView cropped = create(new AdLayoutConfig(new AdResolution(1280, 720),
                new CustomLayoutConfig(100, 50, 0, 0), new CustomLayoutConfig(0, 0, 640, 360)),
                false, new FullscreenControlsConfig());
        assertEquals(640, cropped.contentView.getLayoutParams().width);
        assertEquals(360, cropped.contentView.getLayoutParams().height);
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) cropped.contentView.getChildAt(0).getLayoutParams();
        assertEquals(1280, video.width);
        assertEquals(720, video.height);
        assertEquals(-100, video.leftMargin);
        assertEquals(-50, video.topMargin);
        assertEquals(1180, video.rightMargin);
        assertEquals(670, video.bottomMargin);
    }

    @Test
    public void setCustomLayoutMarksAChangeOnlyAndMeasureScalesTheContentToIt() {
        FullscreenVideoView view = create(null, false, new FullscreenControlsConfig());
        // A null layout leaves the view unchanged, so nothing is marked dirty.
        view.setCustomLayout(null);
        assertFalse(view.layoutDirty);
        view.setCustomLayout(new CustomLayoutConfig(320, 0, 640, 360));
        assertTrue(view.layoutDirty);

        // Measuring 360 x 640 against a 640 x 360 crop scales each axis on its own. The width goes
        // by 360/640, so 1280 becomes 720 and the 320 offset becomes -180. The height goes by
        // 640/360, so 720 becomes 1280.
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        assertFalse(view.layoutDirty);
        FrameLayout.LayoutParams video = (FrameLayout.LayoutParams) view.contentView.getChildAt(0).getLayoutParams();
        // The content view reuses its own childLayoutParams object for the video rather than
        // creating new params.
        assertSame(view.contentView.childLayoutParams, video);
        assertEquals(720, video.width);
        assertEquals(1280, video.height);
        assertEquals(-180, video.leftMargin);
        assertEquals(0, video.topMargin);

        // An equal config after measuring does not mark a change again; only a different offset
        // does.
        view.setCustomLayout(new CustomLayoutConfig(320, 0, 640, 360));
        assertFalse(view.layoutDirty);
        view.setCustomLayout(new CustomLayoutConfig(0, 0, 640, 360));
        assertTrue(view.layoutDirty);
    }

    @Test
    public void visibleRatioIgnoresTheControlsBarAndIsZeroWithoutWindowFocus() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        // The bar has a height, yet the ratio stays 1.0, so the controls are not counted as
        // covering the video.
        assertTrue(view.controls.getHeight() > 0);
        assertEquals(1.0, view.getVisibleRatio(), 1e-9);

        view.setWindowFocus(false);
        assertEquals(0.0, view.getVisibleRatio(), 1e-9);
    }

    @Test
    public void aCoveringSiblingCountsUnlessTheConfigAsksForTheSimpleCheck() {
        for (boolean simpleCheck : new boolean[] {false, true}) {
            FrameLayout root = new FrameLayout(activity);
            FullscreenVideoView view = create(null, simpleCheck, new FullscreenControlsConfig());
            root.addView(view);
            View cover = new View(activity);
            root.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.BOTTOM));
            activity.setContentView(root);
            idle(0);

            // A 100 px sibling across the bottom hides 100 / height of the view; the simple check
            // ignores siblings and still reports 1.0.
            double covered = 100.0 / view.getHeight();
            assertEquals(simpleCheck ? 1.0 : 1.0 - covered, view.getVisibleRatio(), 1e-9);
        }
    }

    @Test
    public void aWindowFocusChangeReachesTheViewAndRefreshesTheControls() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        // Cleared first so that the "00:00" read afterwards can only come from the refresh the
        // focus change triggers.
        view.controls.positionText.setText("");

        // Goes through the view root so the change arrives the way the window would deliver it,
        // not through setWindowFocus.
        Shadow.<ShadowViewRootImpl>extract(view.getViewRootImpl()).callWindowFocusChanged(false);
        idle(0);

        assertFalse(view.hasWindowFocus);
        assertEquals("00:00", view.controls.positionText.getText().toString());
    }

    @Test
    public void theViewPlaysPausesMutesStopsAndReleasesTheVideo() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        assertEquals(PlaybackController.PlaybackState.PREPARED, view.player.playbackState);
        assertEquals(1280, view.getContentWidth());
        assertEquals(720, view.getContentHeight());

        view.play();
        idle(5000);
        assertTrue(view.isPlaying());
        // Five idled seconds advance the shadow player by at least 5000 ms.
        assertTrue(view.player.getPositionMs() >= 5000);
        view.pause();
        assertTrue(view.isPaused());
        int pausedAt = view.player.getPositionMs();
        // A further idle second leaves the position unchanged while paused.
        idle(1000);
        assertEquals(pausedAt, view.player.getPositionMs());

        view.setAudioEnabled(false);
        assertTrue(view.isMuted());
        // Muting sets the MediaPlayer volume to 0, read back through the shadow.
        assertEquals(0f, shadowOf(view.player.mediaPlayer).getLeftVolume(), 0f);
        view.stop();
        assertEquals(PlaybackController.PlaybackState.STOPPED, view.player.playbackState);
        view.release();
        assertEquals(PlaybackController.PlaybackState.RELEASED, view.player.playbackState);
        // Releasing also drops the controls bar.
        assertNull(view.controls);
    }

    @Test
    public void theControlsBarTogglesPlaybackAndSoundAndShowsTheState() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        PlaybackControlsView controls = view.controls;
        // The bar's bottom edge lines up with the bottom of the view.
        assertEquals(view.getHeight(), controls.getBottom());
        assertSame(ControlIcons.play, controls.getIconBitmap(controls.clickableViews.get(0).first));

        button(controls, 0).performClick();
        idle(2000);
        assertTrue(view.isPlaying());
        assertSame(ControlIcons.pause, controls.getIconBitmap(controls.clickableViews.get(0).first));
        button(controls, 0).performClick();
        assertTrue(view.isPaused());
        // Two seconds in, the text shows 00:02. Progress is a percentage: 2000 / 60000 is 3.33 %,
        // shown as 3.
        assertEquals("00:02", controls.positionText.getText().toString());
        assertEquals(3, controls.seekBar.getProgress());

        button(controls, 1).performClick();
        assertTrue(view.isMuted());
        assertSame(ControlIcons.soundOff, controls.getIconBitmap(controls.clickableViews.get(1).first));

        // Minutes are not wrapped into hours: 125500 ms is 125 s, or 2 min 5 s. 3725000 ms is 62
        // min 5 s.
        assertEquals("02:05", controls.formatTime(125500));
        assertEquals("62:05", controls.formatTime(3725000));
    }

    @Test
    public void aFinishedVideoShowsReplayAndPlaysAgainFromItsStart() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        view.play();
        // Idling a second past the 60 s duration lets the completion run, which sets the bar to
        // 100 and the first button to replay.
        idle(DURATION_MS + 1000);
        assertTrue(view.isCompleted());
        assertSame(ControlIcons.replay, view.controls.getIconBitmap(view.controls.clickableViews.get(0).first));
        assertEquals(100, view.controls.seekBar.getProgress());

        button(view.controls, 0).performClick();
        assertTrue(view.isPlaying());
        // Replay restarts from the beginning rather than resuming at the end.
        assertTrue(view.player.getPositionMs() < 1000);
    }

    @Test
    public void lettingGoOfTheSeekBarMovesTheVideoToThatShareOfItsDuration() {
        FullscreenVideoView view = show(false, new FullscreenControlsConfig());
        drag(view.controls, 50);
        // Letting go at 50 seeks to 50 % of 60000 ms, which is 30000 ms, shown as 00:30.
        assertEquals(DURATION_MS / 2, view.player.getPositionMs());
        assertEquals(50, view.controls.seekBar.getProgress());
        assertEquals("00:30", view.controls.positionText.getText().toString());
    }

    @Test
    public void withSeekingDisabledTheSeekBarReturnsToTheVideo() {
        FullscreenControlsConfig config = new FullscreenControlsConfig();
        // With seeking off, the drag leaves the player at 0 and the bar is set back to the
        // player's position.
        config.seekEnabled = false;
        FullscreenVideoView view = show(false, config);
        drag(view.controls, 50);
        assertEquals(0, view.player.getPositionMs());
        assertEquals(0, view.controls.seekBar.getProgress());
    }

    @Test
    public void theBarIsSizedFromTheScreenHeightOfEachOrientation() {
        FullscreenControlsConfig config = new FullscreenControlsConfig();
        config.useBundledIcons = false;
        PlaybackControlsView portrait = show(false, config).controls;
        RuntimeEnvironment.setQualifiers("+land");
        // A fresh activity is built so that the new landscape configuration applies to it; the
        // first one keeps portrait.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlaybackControlsView landscape = show(false, config).controls;

        // Robolectric's screen is 320 x 470 px: the seek bar takes 0.9 * 0.111 of the portrait
        // height and 0.9 * 0.0625 of the landscape one, a button 9/10 of 0.09 of it.
        assertEquals(46, portrait.positionText.getLayoutParams().height);
        assertEquals(37, button(portrait, 0).getLayoutParams().width);
        // Landscape height is 320 px: 0.9 x 0.0625 x 320 = 18 for the text. For a button, 0.9 x
        // 0.09 x 320 = 25.92, cut down to 25.
        assertEquals(18, landscape.positionText.getLayoutParams().height);
        assertEquals(25, button(landscape, 0).getLayoutParams().width);
    }
}
