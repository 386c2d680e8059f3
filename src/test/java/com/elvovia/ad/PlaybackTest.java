/*
 * Tests for playback, caching and visibility. They show reward ads and check the pause, resume and
 * completion events and beacons, playback-position beacons, and what a player error does to the ad
 * cache. They also resume a download that was cut off against a local media server, check player
 * state changes against out-of-order callbacks, and measure how much of an image creative is
 * visible when another view covers it.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elvovia.ad.MoviePlayerView.PlayerState;
import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.CacheStatus;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.movie.DefaultMoviePlayer;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class PlaybackTest extends AdTestCase {

    /**
     * Adds two movie-position beacons to the first ad, at 1000 ms and at 20000 ms, and sets its
     * second format's completion action to REPLAY.
     */
    @Before
    public void setUp() throws Exception {
        f.ads().getJSONObject(0).put("playbackBeacons", new JSONArray().put(new JSONObject()
                .put("timeType", "MOVIE").put("target", "MOVIE").put("measure", "MOVIE_POSITION")
                .put("durationMs", 1000).put("url", "{base}/pb/at1s"))
                .put(new JSONObject().put("timeType", "MOVIE").put("target", "MOVIE")
                        .put("measure", "MOVIE_POSITION").put("durationMs", 20000)
                        .put("url", "{base}/pb/pastEnd")));
        f.ads().getJSONObject(0).getJSONArray("formats").getJSONObject(1).put("completion", "REPLAY");
    }

    @Test
    public void theMoviePlaysPausesWhenHiddenResumesAndCompletes() throws Exception {
        f.start();
        RewardAdLauncher launcher = f.showReward();
        View root = launcher.controller.fullScreenActivityHolder.rootLayout;
        // Hiding the full-screen root pauses the movie, and showing it again resumes it.
        root.setVisibility(View.INVISIBLE);
        f.await("pause", () -> f.events.contains("pause"));
        f.awaitReceived("/beacon?type=PAUSE");
        root.setVisibility(View.VISIBLE);
        f.await("resume", () -> f.events.contains("resume"));
        f.awaitReceived("/beacon?type=RESUME");

        // Sixteen seconds of main-looper time are enough for the movie to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        f.await("complete", () -> f.events.contains("complete"));
        f.awaitReceived("/beacon?type=VIEW_THROUGH");
        f.awaitReceived("/pb/at1s");
        // A position past the movie's end fires at completion.
        f.awaitReceived("/pb/pastEnd");
        // The REPLAY completion action replays with the replay beacon.
        f.await("replay", () -> f.events.contains("replay"));
        f.awaitReceived("/beacon?type=REPLAY");
    }

    @Test
    public void aPlayerErrorDropsTheCachedAdsUsingThatMovie() throws Exception {
        f.start();
        RewardAdLauncher launcher = f.showReward();
        DefaultMoviePlayer player = (DefaultMoviePlayer)
                ((MoviePlayerView) launcher.controller.assetController).moviePlayer;
        // The error is raised through the shadow player's error listener.
        shadowOf(player.mediaPlayer).invokeErrorListener(1, -1004);
        f.await("error", () -> f.events.contains("viewError PLAYER_ERROR"));
        // After the player error, the cache store holds no ads, which includes the one using that
        // movie.
        assertTrue(f.deps.adCacheStore.getData().data.ads.isEmpty());
        f.awaitReceived("/error?code=MOVIE_PLAYER_ERROR");
    }

    @Test
    public void aMovieCutOffInItsDownloadIsCachedInPartThenThePlayerCompletesIt() throws Exception {
        // Seeding Random with 1 gives the same 3000 bytes on every run.
        byte[] movie = new byte[3000];
        new Random(1).nextBytes(movie);
        // Each request's Range header is recorded, with "null" when it has none.
        List<String> ranges = Collections.synchronizedList(new ArrayList<>());
        AtomicBoolean cut = new AtomicBoolean(true);
        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            // Stripping non-digits turns "bytes=1500-" into 1500.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // A ranged request gets 206 with the remaining length, for example 3000 - 1500 = 1500.
            // A plain request gets 200 with 3000.
            ex.sendResponseHeaders(range == null ? 200 : 206, movie.length - from);
            // While cut, every transfer ends at byte 1500, short of the length it announced.
            ex.getResponseBody().write(movie, from, (cut.get() ? 1500 : movie.length) - from);
            ex.close();
        });
        media.start();
        try {
            f.ads().getJSONObject(0).put("main", "http://127.0.0.1:" + media.getAddress().getPort() + "/surf.mp4");
            f.start();
            // The start's refresh and the fixture's each try the movie.
            f.await("two refreshes", () -> ranges.size() == 2);
            Ad ad = f.deps.adCacheStore.getData().data.ads.get(0);
            // There is no complete file yet, but the 1500-byte part file already rates as ENOUGH
            // to play.
            assertNull(f.deps.fileCache.get(ad.movieKey));
            assertEquals(1500, f.deps.fileCache.partFile(ad.movieKey).length());
            assertEquals(CacheStatus.ENOUGH, AdCacheData.getCacheState(ad, f.deps.fileCache).cacheStatus);
            // From now on the server sends every byte, so the player's own range request can
            // complete the movie.
            cut.set(false);
            RewardAdLauncher launcher = f.showReward();
            assertEquals("PARTIAL_CACHE_PLAYER", launcher.controller.adContextRef.get().playerType.name());
            // The third request, "bytes=1500-", comes from the partial-cache player during the
            // show.
            assertEquals(Arrays.asList("null", "bytes=1500-", "bytes=1500-"), ranges);
            // The completed file matches the source byte for byte.
            assertArrayEquals(movie, Files.readAllBytes(f.deps.fileCache.get(ad.movieKey).toPath()));
        } finally {
            // The media server is stopped even when an assertion fails.
            media.stop(0);
        }
    }

    @Test
    public void anSdkStartedWhileAnActivityIsResumedPlaysItsAdsUntilTheActivityPauses() throws Exception {
        // The activity is already resumed before the SDK starts, so the environment is started by
        // hand here instead of through f.start().
        ActivityController<Activity> resumed = Robolectric.buildActivity(Activity.class).setup();
        f.activity = resumed.get();
        f.writeList();
        f.deps = AdEnvironmentHolder.start(f.activity, f.server.url(), f.server.url());
        f.refresh();
        CreativeView view = f.showReward().controller.assetController;
        // Pausing that activity makes the creative view inactive.
        resumed.pause();
        assertFalse(view.attachState.active);
    }

    @Test
    public void playerStatesIgnoreOutOfOrderCallbacks() throws Exception {
        f.start();
        MoviePlayerView view = (MoviePlayerView) f.showReward().controller.assetController;
        // A prepare callback that arrives while playing leaves the state PLAYING.
        assertEquals(PlayerState.PLAYING, view.state);
        view.prepare();
        view.onMoviePlayerPrepare(view.moviePlayer);
        assertEquals(PlayerState.PLAYING, view.state);
        // After stop, a late complete callback leaves the state PAUSED.
        view.stop();
        view.onMoviePlayerComplete(view.moviePlayer);
        assertEquals(PlayerState.PAUSED, view.state);
        // Toggling the user pause while paused keeps it paused, and clearing the user pause
        // returns it to PLAYING.
        view.toggleUserPause();
        f.idle();
        assertEquals(PlayerState.PAUSED, view.state);
        view.clearUserPause();
        assertEquals(PlayerState.PLAYING, view.state);
    }

    @Test
    public void anImageAdShowsItsImage() throws Exception {
        f.useImage();
        f.start();
        RewardAdLauncher launcher = f.loadReward("reward");
        f.await("load", () -> f.events.contains("load"));
        launcher.show(f.activity);
        // The READY beacon marks that the image creative has been shown.
        f.awaitReceived("/beacon?type=READY");
        ImageCreativeView view = (ImageCreativeView) launcher.controller.assetController;
        assertNotNull(view.imageView.getDrawable());
        assertTrue(view.isLandscape());
    }

    /**
     * Copies the loaded context with the given AdConfig and puts a 100x100 image view into a
     * FrameLayout, together with a 100x50 cover. A FrameLayout draws later children on top, so
     * adding the cover first puts it under the view and adding it last puts it over the view. The
     * result is the view's visible ratio after layout.
     */
    double ratio(AdContext loaded, AdConfig config, View cover, boolean coverOnTop) {
        AdContext context = new AdContext(loaded.ad, loaded.slotContext, loaded.slotConfig,
                loaded.preparedAd, config, loaded.cache, true, null, 0);
        ImageCreativeView view = new ImageCreativeView(f.activity, context,
                f.deps.lifecycleObserverManager, new AdController(f.activity, f.deps,
                        loaded.slotContext, null, new ViewUpdater(f)));
        FrameLayout layout = new FrameLayout(f.activity);
        if (!coverOnTop) {
            layout.addView(cover, new FrameLayout.LayoutParams(100, 50));
        }
        layout.addView(view, new FrameLayout.LayoutParams(100, 100));
        if (coverOnTop) {
            layout.addView(cover, new FrameLayout.LayoutParams(100, 50));
        }
        f.activity.setContentView(layout);
        f.idle();
        return view.computeVisibleRatio();
    }

    @Test
    public void theVisibleRatioCutsOccludingSiblingsAndSnapsWithinTheMargin() throws Exception {
        f.start();
        AdContext loaded = f.loadReward("reward").controller.adContextRef.get();
        View cover = new View(f.activity);
        // A cover on top hides 50 of the 100 rows, giving 0.5.
        assertEquals(0.5, ratio(loaded, new AdConfig(false, 0), cover, true), 0.01);
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0), new View(f.activity), false), 0.01);
        // With AdConfig(true, 0), the same covered layout measures 1.0.
        assertEquals(1.0, ratio(loaded, new AdConfig(true, 0), new View(f.activity), true), 0.01);
        // A margin of 0.5 lets the measured 0.5 snap up to 1.0.
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0.5), new View(f.activity), true), 0.01);
        View clear = new View(f.activity);
        // A fully transparent cover does not reduce the ratio.
        clear.setAlpha(0);
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0), clear, true), 0.01);
    }
}
