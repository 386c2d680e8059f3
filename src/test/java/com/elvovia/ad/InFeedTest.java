/*
 * Tests for an in-feed custom layout ad. load() puts a CustomLayoutView in the activity, lays it
 * out, then makes an AdController for the "feed" slot in the CUSTOM_LAYOUT format and loads it.
 * The tests then check the view's contents and controls, how CustomLayoutEventHandler routes each
 * action, how AdWebViewClient handles macro URLs, and how a missing custom layout config is
 * reported.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.LinearLayout;

import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent;
import com.elvovia.ad.internal.ad.custom_layout.CustomLayoutEvent.Action;

import org.junit.Test;

public class InFeedTest extends AdTestCase {
    AdController controller;
    CustomLayoutView view;

    /**
     * Leaves controller and view set for the test, and returns once the "load" event has arrived.
     */
    void load() throws Exception {
        f.start();
        view = new CustomLayoutView(f.activity);
        f.activity.setContentView(view);
        // Placed and laid out before the load, as the README has it.
        f.idle();
        controller = new AdController(f.activity, f.deps,
                f.deps.slotContextFactory.create("feed", FiveAdFormat.CUSTOM_LAYOUT, false), view,
                new ViewUpdater(f));
        controller.loadAd();
        f.await("load", () -> f.events.contains("load"));
    }

    @Test
    public void anInFeedAdShowsInItsViewAndItsControlsWork() throws Exception {
        load();
        f.await("start", () -> f.events.contains("start"));
        // Once started, the creative is a direct child of the CustomLayoutView.
        assertEquals(view, controller.assetController.getParent());
        // The 16:9 creative is fitted to the view's width at once.
        assertEquals(320, controller.assetController.getLayoutParams().width);
        assertEquals(180, controller.assetController.getLayoutParams().height);
        // The control bar holds two buttons, and clicking the first one pauses playback.
        assertEquals(2, view.controlBar.getChildCount());
        // The HTML part has been filled through loadDataWithBaseURL.
        assertNotNull(shadowOf(view.htmlView).getLastLoadDataWithBaseURL());
        view.controlBar.getChildAt(0).performClick();
        f.await("pause", () -> f.events.contains("pause"));
    }

    /**
     * A new handler is made for each event, so the handler keeps no state between calls.
     */
    void handle(Action action, String url) {
        new CustomLayoutEventHandler(controller).handleEvent(new CustomLayoutEvent(action, url), 0);
        f.idle();
    }

    @Test
    public void eventsReachTheControllerByAction() throws Exception {
        load();
        // Both DISMISS and EXPAND count as clicks, so two "click" events are awaited.
        handle(Action.FULLSCREEN_DISMISS_AD, null);
        handle(Action.FULLSCREEN_EXPAND_AD, null);
        f.await("clicks", () -> f.events.stream().filter("click"::equals).count() == 2);
        boolean sound = controller.isSoundEnabled();
        handle(Action.FULLSCREEN_TOGGLE_VOLUME, null);
        assertNotEquals(sound, controller.isSoundEnabled());
        handle(Action.FULLSCREEN_REFRESH_AD, null);
        f.await("replay", () -> f.events.contains("replay"));
        // An OPEN_URL with no URL sends no beacon. Only the second call sends one, which is why
        // the count is exactly 1.
        handle(Action.FULLSCREEN_OPEN_URL, null);
        handle(Action.FULLSCREEN_OPEN_URL, "https://example.com/feed");
        f.await("open", () -> f.server.receivedMatching("/beacon?type=OPEN_URL").size() == 1);
        handle(Action.FULLSCREEN_CLOSE_AD, null);
        f.await("close", () -> f.events.contains("close"));
        // Closing removes the CustomLayoutView from its parent.
        assertTrue(view.getParent() == null);
    }

    @Test
    public void htmlMacrosClickAnswerAndClose() throws Exception {
        load();
        AdWebViewClient client = new AdWebViewClient(controller);
        // A macro URL is handled by the client (true), and the click macro raises the listener's
        // click event.
        assertTrue(client.shouldOverrideUrlLoading(view.htmlView, "https://macro.fivecdm.com/click"));
        f.await("click", () -> f.events.contains("click"));
        // A "choice" macro sends a QUESTIONNAIRE beacon whose ch parameter is the number after
        // "choice", here 2.
        client.shouldOverrideUrlLoading(view.htmlView, "https://macro.fivecdm.com/choice2");
        f.awaitReceived("/beacon?type=QUESTIONNAIRE");
        assertTrue(f.server.receivedMatching("/beacon?type=QUESTIONNAIRE").get(0).endsWith("&ch=2"));
        client.shouldOverrideUrlLoading(view.htmlView, "https://macro.fivecdm.com/closeDeprecated");
        f.await("close", () -> f.events.contains("close"));
        // A URL outside the macro host returns false, so the WebView loads it as usual.
        assertEquals(false, client.shouldOverrideUrlLoading(view.htmlView, "https://example.com/"));
    }

    @Test
    public void aBadChoiceIsAnHtmlContentError() throws Exception {
        load();
        // A choice that is not a number is reported as a view error to the listener and as
        // HTML_CONTENT_ERROR to the server.
        new AdWebViewClient(controller).shouldOverrideUrlLoading(view.htmlView,
                "https://macro.fivecdm.com/choiceX");
        f.await("error", () -> f.events.contains("viewError INTERNAL_ERROR"));
        f.awaitReceived("/error?code=HTML_CONTENT_ERROR");
    }

    @Test
    public void anAdWithoutACustomLayoutConfigReportsIt() throws Exception {
        // Drops the customLayout entry from the first format of the first ad before the SDK
        // starts.
        f.ads().getJSONObject(0).getJSONArray("formats").getJSONObject(0).remove("customLayout");
        f.start();
        LinearLayout parent = new LinearLayout(f.activity);
        f.activity.setContentView(parent);
        // The view is never added to the parent layout, which is enough here because the load
        // fails before anything is shown.
        view = new CustomLayoutView(f.activity);
        controller = new AdController(f.activity, f.deps,
                f.deps.slotContextFactory.create("feed", FiveAdFormat.CUSTOM_LAYOUT, false), view,
                new ViewUpdater(f));
        controller.loadAd();
        f.await("error", () -> f.events.contains("viewError INTERNAL_ERROR"));
        f.awaitReceived("/error?code=CUSTOM_LAYOUT_CONTROLLER_NO_CONFIG");
        f.idle();
        // After the error, idling confirms that no "load" event follows.
        assertFalse(f.events.contains("load"));
    }
}
