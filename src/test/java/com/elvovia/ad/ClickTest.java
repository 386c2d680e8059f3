/*
 * Checks what a click does for each clickAction. The default sends the click beacons and opens the
 * server's REDIRECT beacon URL in the browser; REDIRECT_IN_WEBVIEW shows BrowserDialogFragment;
 * BEACON only sends the redirect beacon; REDIRECT_TO_APP starts the app's intent, and one with bad
 * launch flags falls back to a server URL.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elvovia.ad.internal.view.BrowserDialogFragment;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

public class ClickTest extends AdTestCase {

    @Before
    public void setUp() throws Exception {
        // Each row holds the slot and ad id, the clickAction, and the appUrl or null.
        String[][] actions = {{"webview", "REDIRECT_IN_WEBVIEW", null}, {"beacon", "BEACON", null},
                {"app", "REDIRECT_TO_APP", "intent://open#Intent;scheme=shop;end"},
                {"badApp", "REDIRECT_TO_APP", "intent:#Intent;launchFlags=bad;end"}};
        // m1 is allowed only in reward, so each extra slot below serves only its own ad.
        f.ads().getJSONObject(0).put("allowedSlotIds", new JSONArray().put("reward"));
        for (String[] action : actions) {
            f.slots().put(AdFixture.slot(action[0], "VIDEO_REWARD"));
            // Each ad takes its slot's name as id and is allowed only there, so loading that slot
            // gets that ad.
            f.ads().put(AdFixture.movieAd(action[0], "movie1.mp4").put("clickAction", action[1])
                    .put("appUrl", action[2]).put("allowedSlotIds", new JSONArray().put(action[0])));
        }
        f.start();
    }

    ShadowApplication app() {
        return shadowOf(f.activity.getApplication());
    }

    /**
     * events is cleared after the load, so the awaited click comes from this click.
     */
    AdController click(String slotId) {
        AdController controller = f.loadReward(slotId).controller;
        f.await("load", () -> controller.getState() == FiveAdState.LOADED);
        f.events.clear();
        controller.onClick();
        f.await("click", () -> f.events.contains("click"));
        return controller;
    }

    void awaitIntent() {
        // peek leaves the intent queued for the getNextStartedActivity that follows.
        f.await("intent", () -> app().peekNextStartedActivity() != null);
    }

    @Test
    public void aClickSendsTheClickBeaconsAndOpensTheClickUrlInTheBrowser() {
        click("reward");
        awaitIntent();
        Intent intent = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The browser is sent to the server's REDIRECT beacon for m1 rather than straight to a
        // target.
        assertTrue(intent.getDataString().startsWith(f.server.url() + "/beacon?type=REDIRECT&ad=m1"));
        // CLICK_BEACON is repeatable: each listed URL goes out on every click.
        f.await("lc", () -> f.server.receivedMatching("/lc/click").size() == 2);
    }

    @Test
    public void eachClickActionOpensTheUrlItsWay() {
        AdController webview = click("webview");
        // The dialog is in the fragment manager of the activity the controller resolved.
        f.await("dialog", () -> webview.getActivityResult().value.getFragmentManager()
                .findFragmentByTag(BrowserDialogFragment.TAG) != null);

        click("beacon");
        f.awaitReceived("/beacon?type=REDIRECT&ad=beacon");
        // The redirect beacon for BEACON carries vc=1.
        assertTrue(f.server.receivedMatching("/beacon?type=REDIRECT&ad=beacon").get(0).contains("&vc=1"));
        // BEACON starts no activity.
        assertNull(app().peekNextStartedActivity());

        click("app");
        awaitIntent();
        Intent intent = app().getNextStartedActivity();
        assertEquals("shop://open", intent.getDataString());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        // The controller's context may be the application's, which needs a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        f.awaitReceived("/beacon?type=REDIRECT&ad=app");

        click("badApp");
        awaitIntent();
        // The malformed intent falls back to opening a server URL in the browser.
        assertTrue(app().getNextStartedActivity().getDataString().startsWith(f.server.url()));
    }
}
