/*
 * Tests for sound settings and OMID measurement. AdSession.CALLS records each OMID call as a
 * string in order, and the tests compare that list after showing movie or image ads with an OMID
 * resource. Other tests check how SoundState ranks its four modes and that the user's sound choice
 * reaches the media player's volume.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.movie.DefaultMoviePlayer;
import com.elvovia.ad.internal.soundstate.SoundMode;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.iab.omid.library.elvovia.adsession.AdSession;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;

public class SoundOmidTest extends AdTestCase {
    @Before
    public void setUp() throws Exception {
        // CALLS is static, so clearing it keeps one test's OMID calls out of the next.
        AdSession.CALLS.clear();
    }

    @Test
    public void theSlotsModeAppliesAtLoadAndTheUsersChoiceReachesThePlayer() throws Exception {
        // The device's volume is 0 here; the slot's mode overrides it.
        f.slots().getJSONObject(0).put("soundMode", "ENABLED");
        f.start();
        RewardAdLauncher launcher = f.showReward();
        AdController controller = launcher.controller;
        MoviePlayerView view = (MoviePlayerView) controller.assetController;
        assertTrue(controller.isSoundEnabled());
        assertTrue(view.isSoundEnabled());
        // The task with false mutes both the controller and the player view.
        new SoundStateUpdateTask(controller, false).run();
        assertFalse(controller.isSoundEnabled());
        assertFalse(view.isSoundEnabled());
        // Muting sets the media player's left volume to 0.0, and re-enabling sets it back to 1.0.
        assertEquals(0.0f, shadowOf(((DefaultMoviePlayer) view.moviePlayer).mediaPlayer).getLeftVolume(), 0);
        controller.setSoundEnabled(true);
        assertEquals(1.0f, shadowOf(((DefaultMoviePlayer) view.moviePlayer).mediaPlayer).getLeftVolume(), 0);
    }

    @Test
    public void theUsersModeWinsThenTheSlotsThenTheAppsThenTheDevices() {
        SoundMode on = SoundMode.ENABLED;
        SoundMode off = SoundMode.DISABLED;
        SoundMode unset = SoundMode.UNSPECIFIED;
        assertTrue(new SoundState(on, off, off, off).isSoundEnabled());
        assertFalse(new SoundState(unset, on, off, on).isSoundEnabled());
        assertTrue(new SoundState(unset, off, unset, on).isSoundEnabled());
        assertFalse(new SoundState(unset, off, unset, unset).isSoundEnabled());
        assertTrue(new SoundState(unset, unset, unset, unset).isSoundEnabled());
    }

    @Test
    public void anAdWithAMeasurementResourceReportsToOmid() throws Exception {
        // Giving the ad an OMID resource makes the SDK create an ad session for it.
        f.ads().getJSONObject(0).put("omid", "https://verify.example/omid.js");
        f.start();
        RewardAdLauncher launcher = f.showReward();
        AdController controller = launcher.controller;
        controller.onClick();
        controller.setSoundEnabled(true);
        View root = controller.fullScreenActivityHolder.rootLayout;
        root.setVisibility(View.INVISIBLE);
        f.await("pause", () -> f.events.contains("pause"));
        root.setVisibility(View.VISIBLE);
        f.await("resume", () -> f.events.contains("resume"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        f.await("complete", () -> f.events.contains("complete"));
        // Closing the full-screen ad ends the session, which shows up as the last call, "finish".
        controller.fullScreenActivityHolder.close();
        f.idle();
        // Load applies the slot's sound state, which reaches OMID as a volume change.
        assertEquals(Arrays.asList("createAdSession https://verify.example/omid.js", "volumeChange 0.0",
                "registerAdView MoviePlayerView", "start", "loaded", "start 15.0 0.0",
                "adUserInteraction CLICK", "volumeChange 1.0", "pause", "resume", "complete",
                "finish"), AdSession.CALLS);
    }

    @Test
    public void anInFeedImageAdIsReadyOnlyAfterBindStartsItsSession() throws Exception {
        f.useImage();
        f.ads().getJSONObject(0).put("omid", "https://verify.example/omid.js");
        f.start();
        CustomLayoutView view = new CustomLayoutView(f.activity);
        f.activity.setContentView(view);
        f.idle();
        // An in-feed load of an image ad reaches "loaded" without any show call.
        new AdController(f.activity, f.deps, f.deps.slotContextFactory.create("feed",
                FiveAdFormat.CUSTOM_LAYOUT, false), view, new ViewUpdater(f)).loadAd();
        f.await("loaded", () -> AdSession.CALLS.contains("loaded"));
        assertEquals(Arrays.asList("createAdSession https://verify.example/omid.js", "volumeChange 0.0",
                "registerAdView ImageCreativeView", "start", "loaded"), AdSession.CALLS.subList(0, 5));
        // An image has no progress to show.
        assertEquals(View.GONE, view.progressView.getVisibility());
    }

    @Test
    public void anAdWithoutOneLoadsAndPlaysWithoutOmid() throws Exception {
        f.start();
        f.showReward();
        // An ad with no OMID resource never touches AdSession.
        assertTrue(AdSession.CALLS.isEmpty());
    }
}
