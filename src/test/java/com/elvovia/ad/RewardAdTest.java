package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RewardAdTest {
    AdFixture f;

    @Before
    public void setUp() throws Exception {
        f = new AdFixture();
    }

    @After
    public void tearDown() {
        f.close();
    }

    @Test
    public void loadsShowsPlaysAndClosesACachedRewardAd() throws Exception {
        f.start();
        RewardAdLauncher launcher = f.loadReward("reward");
        f.await("load", () -> f.events.contains("load"));
        assertEquals(FiveAdState.LOADED, launcher.controller.getState());
        f.awaitReceived("/beacon?type=LOAD");
        assertTrue(launcher.show(f.activity));
        f.await("start", () -> f.events.contains("start"));
        assertTrue(launcher.controller.fullScreenActivityHolder.cutoutHelper.dialog.isShowing());
        launcher.controller.fullScreenActivityHolder.close();
        f.idle();
        f.await("close", () -> f.events.contains("close"));
        f.awaitReceived("/beacon?type=CLOSE");
        assertFalse(launcher.controller.fullScreenActivityHolder.cutoutHelper.dialog.isShowing());
    }
}
