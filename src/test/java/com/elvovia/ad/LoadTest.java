/*
 * Tests for ad loading and ad selection. Each test edits the fixture's slot and ad list JSON
 * before f.start(), then loads through reward launchers. It checks which ad id ends up loaded,
 * whether the ad came from the cache or from an ad request, and which listener error and server
 * error code each failed load produces.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class LoadTest extends AdTestCase {

    /**
     * Waits until the load leaves LOADING, then asserts LOADED (with the events as the failure
     * message) and returns the loaded ad's id.
     */
    String loadedId(RewardAdLauncher launcher) {
        f.await("load", () -> launcher.controller.getState() != FiveAdState.LOADING);
        assertEquals(f.events.toString(), FiveAdState.LOADED, launcher.controller.getState());
        return launcher.controller.adContextRef.get().ad.adId.value;
    }

    @Test
    public void aCachedSlotLoadsOneOfItsWeightedAds() throws Exception {
        // With weights of 2 for m1 and 1 for m2, either ad can be picked, so only the pattern is
        // checked.
        f.ads().put(AdFixture.movieAd("m2", "movie2.mp4"));
        f.list.put("weights", new JSONObject().put("reward", new JSONArray()
                .put(new JSONObject().put("ad", "m1").put("weight", 2))
                .put(new JSONObject().put("ad", "m2").put("weight", 1))));
        f.start();
        RewardAdLauncher launcher = f.loadReward("reward");
        assertTrue(loadedId(launcher).matches("m[12]"));
        assertTrue(launcher.controller.adContextRef.get().fromCache);
        // A cached load reports nothing but "load" to the listener.
        assertEquals("[load]", f.events.toString());
    }

    @Test
    public void aSlotWithAdRequestLoadsTheAdTheServerAnswers() throws Exception {
        // useAdRequest makes the slot ask the server for its ad, so the result is not from the
        // cache and exactly one request names the slot and format.
        f.slots().put(AdFixture.slot("req", "VIDEO_REWARD").put("useAdRequest", true));
        f.start();
        RewardAdLauncher launcher = f.loadReward("req");
        assertEquals("m1", loadedId(launcher));
        assertFalse(launcher.controller.adContextRef.get().fromCache);
        assertEquals(1, f.server.receivedMatching("/request?slot=req&format=VIDEO_REWARD").size());
    }

    /**
     * Clears the events first, so the awaited event belongs to this load. Then it checks the ERROR
     * state and an error beacon that carries both the code and the slot id.
     */
    void assertLoadError(String slotId, String event, String code) {
        f.events.clear();
        RewardAdLauncher launcher = f.loadReward(slotId);
        f.await(event, () -> f.events.contains(event));
        assertEquals(FiveAdState.ERROR, launcher.controller.getState());
        f.awaitReceived("/error?code=" + code + "&slot=" + slotId);
    }

    @Test
    public void loadErrorsReachTheListenerAndSendAnErrorBeacon() throws Exception {
        // Sets up three slots: "never" is suppressed at rate 1, "empty" has no ad that may serve
        // it, and "reqNone" uses ad requests that also find none.
        f.slots().put(AdFixture.slot("never", "VIDEO_REWARD").put("suppressionRate", 1))
                .put(AdFixture.slot("empty", "VIDEO_REWARD"))
                .put(AdFixture.slot("reqNone", "VIDEO_REWARD").put("useAdRequest", true));
        f.ads().put(AdFixture.movieAd("m2", "movie2.mp4"));
        // m2 outweighs m1 a million to one, so the first load picks m2 in practice.
        f.list.put("weights", new JSONObject().put("reward", new JSONArray()
                .put(new JSONObject().put("ad", "m1").put("weight", 1))
                .put(new JSONObject().put("ad", "m2").put("weight", 1000000))));
        // No ad of the list is for "empty" or for the ad requests of "reqNone".
        for (int i = 0; i < 2; i++) {
            f.ads().getJSONObject(i).put("excludedSlotIds", new JSONArray().put("empty").put("reqNone"));
        }
        f.start();
        // m2, held by the first launcher, is tried first by the second: that AD_IN_USE is not
        // the error of a later load.
        assertEquals("m2", loadedId(f.loadReward("reward")));
        // m2 is still held by the first launcher, so this load falls back to m1.
        RewardAdLauncher launcher = f.loadReward("reward");
        assertEquals("m1", loadedId(launcher));
        // "nope" is not a configured slot.
        assertLoadError("nope", "loadError BAD_SLOT_ID", "BAD_SLOT_ID");
        // The listener sees NO_AD in all three cases, and the server codes tell them apart.
        assertLoadError("never", "loadError NO_AD", "SUPPRESSED");
        assertLoadError("empty", "loadError NO_AD", "NO_CACHED_AD");
        assertLoadError("reqNone", "loadError NO_AD", "AD_REQUEST_NO_AD");

        // Loading again on a launcher that already holds a loaded ad is rejected as INVALID_STATE.
        launcher.controller.loadAd();
        f.await("second load", () -> f.events.contains("loadError INVALID_STATE"));
        f.awaitReceived("/error?code=AD_CONTROLLER_UNEXPECTED_STATE_LOAD_AD");
    }

    @Test
    public void withoutAMediaConfigTheLoadFails() throws Exception {
        f.list.remove("mediaConfig");
        f.start();
        assertLoadError("reward", "loadError NO_AD", "EMPTY_MEDIA_CONFIG");
    }

    @Test
    public void selectionSkipsIneligibleExpiredHeldBackUnweightedAndExcludedAds() throws Exception {
        // ads[0] is "ok", and ads[1] to ads[6] follow the id array in order. In the weights, "ok"
        // comes last, so weights[3] is "zero".
        JSONArray ads = new JSONArray().put(AdFixture.movieAd("ok", "movie1.mp4"));
        JSONArray weights = new JSONArray();
        for (String id : new String[] {"feedOnly", "expired", "later", "zero", "excluded", "other"}) {
            ads.put(AdFixture.movieAd(id, "movie1.mp4"));
            weights.put(new JSONObject().put("ad", id).put("weight", 1));
        }
        weights.put(new JSONObject().put("ad", "ok").put("weight", 1));
        // "feedOnly" loses its second format.
        ads.getJSONObject(1).getJSONArray("formats").remove(1);
        ads.getJSONObject(2).put("expiresAt", System.currentTimeMillis() - 1);
        // "later" may not serve until one minute from now.
        f.list.put("notBefore", new JSONObject().put("later", System.currentTimeMillis() + 60000));
        weights.getJSONObject(3).put("weight", 0);
        ads.getJSONObject(5).put("excludedSlotIds", new JSONArray().put("reward"));
        ads.getJSONObject(6).put("allowedSlotIds", new JSONArray().put("feed"));
        f.list.put("ads", ads).put("weights", new JSONObject().put("reward", weights));
        f.start();
        // Each of eight loads must pick "ok". Closing the ad after each load frees it, so a held
        // ad never blocks the next load.
        for (int i = 0; i < 8; i++) {
            RewardAdLauncher launcher = f.loadReward("reward");
            assertEquals("ok", loadedId(launcher));
            launcher.controller.onClose(0);
        }
    }
}
