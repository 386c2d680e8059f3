/*
 * Checks error paths. A main asset that never prepares times out once, giving PLAYER_ERROR and a
 * timeout report; a close before load moves the controller to ERROR; after the first error later
 * ones go unreported; a NO_AD load with an expired cache sets off a refresh; and a controller made
 * with the application finds the resumed activity.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ViewUpdater;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class ErrorTest extends AdTestCase {

    @Test
    public void aMainAssetNotReadyByItsDeadlineTimesOutOnce() throws Exception {
        // A movie that never finishes preparing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, -1));
        f.start();
        RewardAdLauncher launcher = f.loadReward("reward");
        f.await("load", () -> f.events.contains("load"));
        launcher.show(f.activity);
        f.idle();
        // The looper clock moves 6 s, past the ad's 5000 ms mainAssetLoadTimeMs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        f.await("timeout", () -> f.events.contains("viewError PLAYER_ERROR"));
        // The listener gets PLAYER_ERROR, while the report to the server names the timeout.
        f.awaitReceived("/error?code=AD_CONTROLLER_MAIN_ASSET_LOAD_TIMEOUT");
    }

    @Test
    public void stateGuardsRefuseACloseBeforeLoadAndReportAnErrorOnce() throws Exception {
        f.start();
        RewardAdLauncher launcher = new RewardAdLauncher(f.activity, "reward", new ViewUpdater(f));
        // onClose comes before any loadAd, so the state is wrong for it.
        launcher.controller.onClose(0);
        f.await("close error", () -> f.events.contains("viewError INVALID_STATE"));
        f.awaitReceived("/error?code=AD_CONTROLLER_UNEXPECTED_STATE_ON_CLOSE");
        // The refused close leaves the controller in ERROR.
        assertEquals(FiveAdState.ERROR, launcher.controller.getState());

        // Cleared so the count below sees only the second controller's errors.
        f.events.clear();
        AdController loaded = f.loadReward("reward").controller;
        f.await("load", () -> f.events.contains("load"));
        // Of three error calls in a row, the listener gets one viewError, INTERNAL_ERROR.
        loaded.showErrorWithCode(new AdError(ErrorCode.FULLSCREEN_FATAL_ERROR), 0);
        loaded.onFatalError();
        loaded.showError(new AdError(ErrorCode.NO_CACHED_AD));
        f.await("error", () -> f.events.contains("viewError INTERNAL_ERROR"));
        // Counts every event containing Error, so a loadError would count as well.
        assertEquals(1, f.events.stream().filter(e -> e.contains("Error")).count());
    }

    @Test
    public void noAdWithAnExpiredCacheRefreshesIt() throws Exception {
        // An expiration of 0 leaves the stored cache already expired.
        f.list.getJSONObject("mediaConfig").put("cacheExpirationMs", 0);
        f.slots().put(AdFixture.slot("later", "VIDEO_REWARD"));
        // m1 is barred from later, so a load there finds no ad.
        f.ads().getJSONObject(0).put("excludedSlotIds", new org.json.JSONArray().put("later"));
        f.start();
        // m2 is served only after start, so it can reach the cache only through the refresh that
        // NO_AD sets off.
        f.ads().put(AdFixture.movieAd("m2", "movie2.mp4"));
        f.writeList();
        f.loadReward("later");
        f.await("no ad", () -> f.events.contains("loadError NO_AD"));
        // Two ads in the store show that a refresh ran after the failed load.
        f.await("refresh", () -> f.deps.adCacheStore.getData().data.ads.size() == 2);
    }

    @Test
    public void theResumedActivityIsFoundForAControllerOfTheApplication() throws Exception {
        f.start();
        RewardAdLauncher launcher = new RewardAdLauncher(f.activity, "reward", new ViewUpdater(f));
        // Built with the application as context, yet its activity result is the activity the
        // fixture resumed.
        AdController appController = new AdController(RuntimeEnvironment.getApplication(), f.deps,
                launcher.context, null, new ViewUpdater(f));
        assertSame(f.activity, appController.getActivityResult().value);
        assertTrue(FullscreenController.isAppInForeground(RuntimeEnvironment.getApplication()));
        launcher.controller.loadAd();
        f.await("load", () -> f.events.contains("load"));
        // show with a null activity still succeeds, using the resumed activity.
        assertTrue(launcher.show(null));
        f.await("start", () -> f.events.contains("start"));
        // fullScreenActivityHolder holds the activity the ad was shown in.
        Activity shown = launcher.controller.fullScreenActivityHolder.activity;
        assertSame(f.activity, shown);
    }
}
