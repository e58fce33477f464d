package ads.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import adserver.AdServer;
import com.sun.net.httpserver.HttpServer;
import common.callback.AdLoadCallback;
import error.AdException;
import model.RewardedVideoAd;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoLoaderTest {
    /**
     * Five-byte payload served as clip.mp4 and later compared byte for byte with the copy the
     * loader stores in its cache folder.
     */
    private static final byte[] VIDEO = {1, 2, 3, 4, 5};

    private HttpServer server;
    private Context context;
    private RewardedVideoLoader loader;

    /** What reached the callback, and on which thread. */
    private RewardedVideoAd loaded;
    private Throwable failure;
    /**
     * Overwritten by whichever callback ran last, so a test reads it straight after each
     * awaitCallback.
     */
    private boolean onMainThread;

    /**
     * Shared by all tests, so a test that loads more than once resets failure itself;
     * awaitCallback stops at once while either field is non-null.
     */
    private final AdLoadCallback<RewardedVideoAd> callback = new AdLoadCallback<RewardedVideoAd>() {
        @Override
        public void onAdLoaded(RewardedVideoAd ad) {
            loaded = ad;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onAdFailedToLoad(Throwable e) {
            failure = e;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    };

    @Before
    public void startServer() throws Exception {
        Path folder = Files.createTempDirectory("ads");
        // Port 0 lets the server take a free port, so the address can only be built after start.
        server = AdServer.start(0, folder);
        String address = "http://localhost:" + server.getAddress().getPort();
        // Cleared in stopServer so the next test's server address replaces it rather than meeting
        // a stale one.
        System.setProperty("ads.server", address);
        Files.write(folder.resolve("clip.mp4"), VIDEO);
        // The video URL points back at this server, so the loader's second request fetches
        // clip.mp4 from the same folder.
        write(folder, "1.json", "{\"video_url\": \"" + address + "/clip.mp4\"}");
        write(folder, "2.json", "{\"title\": \"no video\"}");
        // An empty answer body gives the "no ad" case checked in the failure test.
        write(folder, "3.json", "");
        context = RuntimeEnvironment.getApplication();
        loader = new RewardedVideoLoader(context);
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("ads.server");
    }

    private static void write(Path folder, String name, String text) throws Exception {
        Files.write(folder.resolve(name), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Polls for up to 500 rounds of 10 ms, about 5 s, idling the paused main looper each time so
     * callbacks posted from a worker thread actually run. It returns quietly on timeout, so a hang
     * shows up as a null assertion afterwards.
     */
    private void awaitCallback() throws InterruptedException {
        for (int i = 0; i < 500 && loaded == null && failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void loadAdFetchesTheVideoIntoACacheFolderAndCallsBackOnTheMainThread() throws Exception {
        loader.loadAd(1, "key", "mediation", "1.0", callback);
        awaitCallback();

        assertNull(failure);
        assertTrue(onMainThread);
        assertTrue(loaded.getVideoUrl().endsWith("/clip.mp4"));
        File folder = new File(loaded.getCacheDirectoryPath());
        // The loader's folder must be a direct child of the app cache dir, not the cache dir
        // itself or a deeper path.
        assertEquals(context.getCacheDir(), folder.getParentFile());
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
        assertTrue(loader.getStartTime() > 0);
    }

    @Test
    public void anUnknownSpotAnAnswerWithoutVideoAndAnEmptyAnswerFailOnTheMainThread() throws Exception {
        // Each pair is a spot id and a text the failure message must contain: 9 has no file, so
        // the server answers 404.
        String[][] cases = {{"9", "404"}, {"2", "no video"}, {"3", "no ad"}};
        for (String[] spotAndMessage : cases) {
            // Without this reset the second and third cases would return from awaitCallback at
            // once with the previous failure.
            failure = null;
            loader.loadAd(Integer.parseInt(spotAndMessage[0]), "key", null, null, callback);
            awaitCallback();
            assertTrue(failure instanceof AdException);
            assertTrue(failure.getMessage(), failure.getMessage().contains(spotAndMessage[1]));
            assertTrue(onMainThread);
        }
        assertNull(loaded);
    }

    @Test
    public void isBusyFollowsTheStoredJobUntilCancelLoadClearsIt() throws Exception {
        // With no stored job, isBusy just returns its argument: false gives false, true gives
        // true.
        assertFalse(loader.isBusy(false));
        assertTrue(loader.isBusy(true));

        loader.loadAd(1, "key", null, null, callback);
        awaitCallback();
        // A finished job decides alone: playing is not looked at.
        assertFalse(loader.isBusy(true));

        // Clearing the job brings back the argument-only answer seen before any load.
        loader.cancelLoad();
        assertTrue(loader.isBusy(true));
        assertFalse(loader.isBusy(false));
    }

    @Test
    public void cancelLoadStopsTheJobBeforeItCallsBack() throws Exception {
        loader.loadAd(1, "key", null, null, callback);
        loader.cancelLoad();
        assertFalse(loader.isBusy(false));
        // A fixed 30 rounds, about 300 ms, instead of awaitCallback, because success here is that
        // no callback ever arrives.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(loaded);
        assertNull(failure);
    }

    @Test
    public void cacheAdKeepsAnAdWithACacheFolderAndItsFiles() throws Exception {
        RewardedVideoAd cached = new RewardedVideoAd();
        File folder = Files.createTempDirectory(context.getCacheDir().toPath(), "ad").toFile();
        Files.write(new File(folder, "clip.mp4").toPath(), VIDEO);
        cached.setCacheDirectoryPath(folder.getPath());
        RewardedVideoAd uncached = new RewardedVideoAd();

        loader.cacheAd(cached);
        loader.cacheAd(uncached);

        // AdCache.shared is static and keeps ads from other tests, so only the last entry is
        // checked, not the size.
        assertSame(cached, AdCache.shared.getAds().get(AdCache.shared.getAds().size() - 1));
        assertFalse(AdCache.shared.getAds().contains(uncached));
        // The file is still there, so cacheAd keeps the folder's contents rather than clearing
        // them.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(folder, "clip.mp4").toPath()));
    }
}
