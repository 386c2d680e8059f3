package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.elvovia.ad.MoviePlayerView.PlayerState;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.movie.DefaultMoviePlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

public class PlaybackTest extends AdTestCase {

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
        root.setVisibility(View.INVISIBLE);
        f.await("pause", () -> f.events.contains("pause"));
        f.awaitReceived("/beacon?type=PAUSE");
        root.setVisibility(View.VISIBLE);
        f.await("resume", () -> f.events.contains("resume"));
        f.awaitReceived("/beacon?type=RESUME");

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
        shadowOf(player.mediaPlayer).invokeErrorListener(1, -1004);
        f.await("error", () -> f.events.contains("viewError PLAYER_ERROR"));
        assertTrue(f.deps.adCacheStore.getData().data.ads.isEmpty());
        f.awaitReceived("/error?code=MOVIE_PLAYER_ERROR");
    }

    @Test
    public void aPartlyCachedMovieFinishesDownloadingThenPlays() throws Exception {
        f.start();
        Ad ad = f.deps.adCacheStore.getData().data.ads.get(0);
        File movie = f.deps.fileCache.get(ad.movieKey);
        assertTrue(movie.delete());
        Files.write(f.deps.fileCache.partFile(ad.movieKey).toPath(), new byte[] {1, 2, 3});
        RewardAdLauncher launcher = f.showReward();
        assertEquals("PARTIAL_CACHE_PLAYER", launcher.controller.adContextRef.get().playerType.name());
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, Files.readAllBytes(movie.toPath()));
    }

    @Test
    public void playerStatesIgnoreOutOfOrderCallbacks() throws Exception {
        f.start();
        MoviePlayerView view = (MoviePlayerView) f.showReward().controller.assetController;
        assertEquals(PlayerState.PLAYING, view.state);
        view.prepare();
        view.onMoviePlayerPrepare(view.moviePlayer);
        assertEquals(PlayerState.PLAYING, view.state);
        view.stop();
        view.onMoviePlayerComplete(view.moviePlayer);
        assertEquals(PlayerState.PAUSED, view.state);
        view.toggleUserPause();
        f.idle();
        assertEquals(PlayerState.PAUSED, view.state);
        view.clearUserPause();
        assertEquals(PlayerState.PLAYING, view.state);
    }

    @Test
    public void anImageAdShowsItsImage() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(f.folder, "image1.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        f.ads().getJSONObject(0).put("creativeType", "IMAGE").put("main", "media/image1.png");
        f.start();
        RewardAdLauncher launcher = f.loadReward("reward");
        f.await("load", () -> f.events.contains("load"));
        launcher.show(f.activity);
        f.awaitReceived("/beacon?type=READY");
        ImageCreativeView view = (ImageCreativeView) launcher.controller.assetController;
        assertNotNull(view.imageView.getDrawable());
        assertTrue(view.isLandscape());
    }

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
        assertEquals(0.5, ratio(loaded, new AdConfig(false, 0), cover, true), 0.01);
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0), new View(f.activity), false), 0.01);
        assertEquals(1.0, ratio(loaded, new AdConfig(true, 0), new View(f.activity), true), 0.01);
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0.5), new View(f.activity), true), 0.01);
        View clear = new View(f.activity);
        clear.setAlpha(0);
        assertEquals(1.0, ratio(loaded, new AdConfig(false, 0), clear, true), 0.01);
    }
}
