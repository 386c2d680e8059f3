/*
 * Tests that drive a shown full-screen reward ad through its FullscreenController. setUp loads an
 * ad, asks for portrait orientation, shows the ad and keeps the controller as fc. Each test then
 * feeds fc custom layout actions, touches or display-cutout insets. The checks cover listener
 * events recorded in f.events, beacons that reach the fixture server, the activity's requested
 * orientation and where the views sit.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Insets;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.MotionEvent;
import android.view.WindowInsets;

import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent.Action;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting.CustomLayoutSetting;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting.Kind;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting.Layout;
import com.elvovia.ad.internal.ad.fullscreen.FullscreenSetting.MovieSetting;
import com.elvovia.ad.internal.movie.DefaultMoviePlayer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Each test starts from the state setUp leaves: an ad that is shown and playing, with launcher and
 * fc set.
 */
public class FullscreenTest extends AdTestCase {
    RewardAdLauncher launcher;
    FullscreenController fc;

    @Before
    public void setUp() throws Exception {
        f.start();
        launcher = new RewardAdLauncher(f.activity, "reward", new com.elvovia.ad.internal.ViewUpdater(f));
        // Before any load, show returns false and leaves nothing on screen.
        assertFalse(launcher.show(f.activity));
        launcher.controller.loadAd();
        f.await("load", () -> f.events.contains("load"));
        // Portrait is requested before the show, so the close test can check that this orientation
        // comes back after the ad switches it.
        f.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        assertTrue(launcher.show(f.activity));
        f.await("start", () -> f.events.contains("start"));
        // fc is only read after the "start" event, when the controller has built its full-screen
        // views.
        fc = launcher.controller.fullScreenActivityHolder;
    }

    /**
     * act wraps the action in a CustomLayoutEvent, passes 0 as the second argument, then idles so
     * that queued main-looper work runs before the caller asserts.
     */
    void act(Action action, String url) {
        fc.onCustomLayoutAction(new CustomLayoutEvent(action, url), 0);
        f.idle();
    }

    @Test
    public void theCloseActionRestoresTheOrientationAndTellsTheListener() {
        // While the ad is shown, the requested orientation is sensor landscape, not the portrait
        // set in setUp.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, f.activity.getRequestedOrientation());
        act(Action.FULLSCREEN_CLOSE_AD, null);
        f.await("close", () -> f.events.contains("close"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, f.activity.getRequestedOrientation());
        f.awaitReceived("/beacon?type=CLOSE");
        // Closing also dismisses the cutout helper's dialog.
        assertFalse(fc.cutoutHelper.dialog.isShowing());
    }

    @Test
    public void actionsRefreshToggleOpenDismissAndFail() {
        act(Action.FULLSCREEN_REFRESH_AD, null);
        f.await("replay", () -> f.events.contains("replay"));
        f.awaitReceived("/beacon?type=REPLAY");
        // The rebuilt view plays the movie again, on a player opened anew.
        MoviePlayerView view = (MoviePlayerView) fc.adController;
        f.await("playing", () -> view.isPlaying() && fc.primaryAdView.isAttachedToWindow()
                && ((DefaultMoviePlayer) view.moviePlayer).mediaPlayer.isPlaying());

        // The toggle is checked relative to the current setting, so the test holds whichever way
        // sound starts.
        boolean sound = launcher.controller.isSoundEnabled();
        act(Action.FULLSCREEN_TOGGLE_VOLUME, null);
        assertNotEquals(sound, launcher.controller.isSoundEnabled());

        act(Action.FULLSCREEN_OPEN_URL, "https://example.com/lp");
        f.awaitReceived("/beacon?type=OPEN_URL");
        // The OPEN_URL beacon carries the target in a "to=" parameter.
        assertTrue(f.server.receivedMatching("/beacon?type=OPEN_URL").get(0).contains("to=https"));
        // Robolectric records the activity start, and the intent's data is the URL passed with the
        // action.
        Intent opened = shadowOf(f.activity.getApplication()).getNextStartedActivity();
        assertEquals("https://example.com/lp", opened.getDataString());

        // A closable ad is clicked and swapped to its expanded (custom layout) view.
        act(Action.FULLSCREEN_DISMISS_AD, null);
        f.await("click", () -> f.events.contains("click"));
        // Dismissing a closable ad here counts as a click and keeps full screen active, with the
        // secondary view now under rootLayout.
        assertTrue(fc.isFullscreenActive());
        assertEquals(fc.rootLayout, fc.secondaryAdView.getParent());

        // HANDLE_FATALITY ends with a loadError INTERNAL_ERROR event and removes the dialog, as
        // closing does.
        act(Action.HANDLE_FATALITY, null);
        f.await("error", () -> f.events.contains("loadError INTERNAL_ERROR"));
        assertFalse(fc.cutoutHelper.dialog.isShowing());
    }

    /**
     * Builds a separate controller that reuses fc's views, context, config and listeners but takes
     * a FullscreenSetting made from the given default and expanded layouts; expanded may be null.
     */
    FullscreenController controllerWith(Layout defaults, Layout expanded) {
        return new FullscreenController(f.activity, fc.adController, launcher.controller,
                fc.fullscreenContext, new FullscreenSetting("#112233", defaults, expanded), fc.config,
                launcher.controller, f.deps);
    }

    @Test
    public void canCloseFollowsTheLayoutShownAndPrefersTheCustomLayoutSetting() {
        // The cases show that a CustomLayoutSetting's closable flag overrides the movie's: true
        // plus false gives false. A movie setting alone gives its own flag, and a layout with
        // neither setting is not closable.
        MovieSetting closableMovie = new MovieSetting(true);
        CustomLayoutSetting fixedLayout = new CustomLayoutSetting(false, null);
        assertFalse(controllerWith(new Layout(Kind.MOVIE, closableMovie, fixedLayout), null).canClose());
        assertTrue(controllerWith(new Layout(Kind.MOVIE, closableMovie, null), null).canClose());
        assertFalse(controllerWith(new Layout(Kind.MOVIE, null, null), null).canClose());
        FullscreenController expanded = controllerWith(new Layout(Kind.MOVIE, closableMovie, null),
                new Layout(Kind.MOVIE, new MovieSetting(false), null));
        // recreateAdView switches to the expanded layout. canClose then reads that layout's
        // non-closable movie setting, not the closable default.
        expanded.recreateAdView();
        assertNotNull(expanded.secondaryAdView);
        assertFalse(expanded.canClose());
    }

    @Test
    public void theCreativeIsFittedToTheSizeTheDisplayCutoutLeaves() {
        // A 40 px cutout on the left of the 320x470 screen leaves 280x470.
        ReflectionHelpers.setField(fc.cutoutHelper.dialog.getWindow().getDecorView().getViewRootImpl(),
                "mLastWindowInsets", new WindowInsets.Builder().setDisplayCutout(
                        new DisplayCutout(Insets.of(40, 0, 0, 0), null, null, null, null)).build());
        // onTick makes the controller refit the creative from the insets just set.
        launcher.controller.onTick();
        // For the 16:9 creative, a width of 280 gives a height of 280 * 9 / 16 = 157.5, which
        // becomes 157.
        assertEquals(280, fc.adController.getLayoutParams().width);
        assertEquals(157, fc.adController.getLayoutParams().height);
        // The layout params are set at once, but the measured sizes only match after the layout
        // pass that idling runs.
        f.idle();
        assertEquals(280, fc.rootLayout.getWidth());
        assertEquals(157, fc.adController.getHeight());
    }

    /**
     * Both the down time and the event time are now, with meta state 0, so each call is a separate
     * single-pointer event.
     */
    void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        fc.primaryAdView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aSwipePastHalfTheViewClosesTheAd() {
        // The finger starts at x=10 and lifts at 70% of the view's width, past its half. The move
        // at x=60 lies between them.
        float w = fc.primaryAdView.getWidth();
        touch(MotionEvent.ACTION_DOWN, 10, 100);
        touch(MotionEvent.ACTION_MOVE, 60, 100);
        touch(MotionEvent.ACTION_MOVE, w * 0.7f, 100);
        touch(MotionEvent.ACTION_UP, w * 0.7f, 100);
        // Advancing the main looper clock by two seconds lets delayed work posted after the swipe
        // run before the close is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        f.await("close", () -> f.events.contains("close"));
    }
}
