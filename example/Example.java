/*
 * The library's example, run under Robolectric as the Android host (see README): it does the
 * host's part and no more. It loads the ads of the spots named in -Dspots from the ad server that
 * -Dads.server names, then plays the video file -Dvideo (of -Dduration ms) in a FullscreenVideoView
 * and presses its controls, printing what each step shows.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ads.video.RewardedVideoLoader;
import com.elvovia.ad.FullscreenVideoView;
import com.elvovia.ad.PlaybackControlsView;
import com.elvovia.ad.internal.ad.AdResolution;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenControlsConfig;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.util.ViewPair;
import com.elvovia.ad.internal.view.ControlIcons;
import common.callback.AdLoadCallback;
import model.RewardedVideoAd;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Prints rather than asserts, so the run shows each step's outcome and fails only if something
 * throws.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws InterruptedException {
        // -Dspots=" 12,,7" splits into " 12", "" and "7": the blank piece is skipped and the
        // others are trimmed, so spots 12 and 7 load in that order, and with no property the one
        // piece is blank and nothing loads.
        for (String spot : System.getProperty("spots", "").split(",")) {
            if (!spot.isBlank()) {
                load(Integer.parseInt(spot.trim()));
            }
        }
        // Without -Dvideo nothing plays; -Dduration defaults to 30000 ms and is used only to tell
        // Robolectric's player the file's length.
        String video = System.getProperty("video");
        if (video != null) {
            play(video, Integer.parseInt(System.getProperty("duration", "30000")));
        }
    }

    private static void load(int spotId) throws InterruptedException {
        // A one-element array because the anonymous callback can capture only effectively final
        // locals; the callback writes the outcome here and the wait loop reads it, with null
        // meaning no answer yet.
        String[] result = new String[1];
        new RewardedVideoLoader(RuntimeEnvironment.getApplication()).loadAd(spotId, "example-key", null, null,
                new AdLoadCallback<RewardedVideoAd>() {
                    @Override
                    public void onAdLoaded(RewardedVideoAd ad) {
                        // Takes whichever entry listFiles returns first from the ad's cache
                        // folder.
                        File file = new File(ad.getCacheDirectoryPath()).listFiles()[0];
                        result[0] = "loaded " + ad.getVideoUrl() + " into " + ad.getCacheDirectoryPath()
                                + ", " + file.getName() + " of " + file.length() + " bytes";
                    }

                    @Override
                    public void onAdFailedToLoad(Throwable e) {
                        result[0] = "failed: " + e;
                    }
                });
        // Polls at most 1000 rounds of 10 ms, about 10 s of sleep; each round runs what is queued
        // on Robolectric's main looper, so a callback posted to the main thread is delivered, and
        // if none comes in time the spot prints null.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println("spot " + spotId + ": " + result[0]);
    }

    private static void play(String video, int durationMs) {
        // The host's part: the media is made known to Robolectric's media player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        // setup() takes the activity through create, start and resume, so the view set below sits
        // in a resumed activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 1280 by 720 is what getContentWidth and getContentHeight report; false turns off the
        // simple visibility check.
        AdContext adContext = new AdContext(new AdContext.Ad(video, new AdResolution(1280, 720)),
                new AdContext.Config(false));
        FullscreenVideoView view = new FullscreenVideoView(activity, adContext, null, new FullscreenControlsConfig());
        activity.setContentView(view);
        // prepare() must come before play(): it readies the player and creates view.controls,
        // which step and the presses below read.
        view.prepare();
        step(view, "prepared", 0);
        view.play();
        step(view, "play() and 3 s", 3000);
        PlaybackControlsView controls = view.controls;
        // Presses the first clickable control twice and the second once; which buttons these are
        // follows the controls' own order, and step prints each one with its icon.
        controls.clickableViews.get(0).second.performClick();
        step(view, "pause pressed, 1 s", 1000);
        controls.clickableViews.get(0).second.performClick();
        step(view, "play pressed, 2 s", 2000);
        controls.clickableViews.get(1).second.performClick();
        step(view, "sound pressed", 0);
        // Replays a drag in the order a touch gives: start tracking, a change from the user, then
        // letting go. With a 30000 ms video and a bar of 100, a seek that reaches SeekHandler
        // lands at 30000 × 50 / 100 = 15000 ms.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(controls.seekBar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(controls.seekBar);
        controls.seekBar.setProgress(50);
        seek.onProgressChanged(controls.seekBar, 50, true);
        seek.onStopTrackingTouch(controls.seekBar);
        step(view, "seek bar let go at 50 of 100", 0);
    }

    private static void step(FullscreenVideoView view, String what, long idleMs) {
        // Advances Robolectric's clock by idleMs and runs what falls due, including the 250 ms
        // refreshes while playing; with 0, only tasks already due run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(idleMs));
        PlaybackControlsView controls = view.controls;
        LinearLayout row = (LinearLayout) controls.getChildAt(0);
        // The duration text is taken to be the view right after the seek bar in the controls'
        // first row, so this depends on that layout.
        TextView durationText = (TextView) row.getChildAt(row.indexOfChild(controls.seekBar) + 1);
        StringBuilder icons = new StringBuilder();
        for (ViewPair<Object, ImageView> pair : controls.clickableViews) {
            icons.append(' ').append(pair.first).append('=').append(iconName(controls.getIconBitmap(pair.first)));
        }
        System.out.printf("%-28s state %-8s %s / %s (video at %5d ms)  seek bar %3d  muted %-5b icons%s  visible ratio %.2f%n",
                what, view.player.playbackState, controls.positionText.getText(), durationText.getText(),
                view.player.getPositionMs(),
                controls.seekBar.getProgress(), view.isMuted(), icons, view.getVisibleRatio());
    }

    private static String iconName(Bitmap icon) {
        // Compares by identity with ControlIcons' shared bitmaps, so any other bitmap, even one
        // with the same pixels, prints other.
        return icon == ControlIcons.play ? "play" : icon == ControlIcons.pause ? "pause"
                : icon == ControlIcons.replay ? "replay" : icon == ControlIcons.soundOn ? "sound-on"
                : icon == ControlIcons.soundOff ? "sound-off" : "other";
    }
}
