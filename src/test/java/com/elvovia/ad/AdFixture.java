/*
 * Serves an ad list and its media from a temp folder through StandInAdServer, starts the SDK
 * against it, and records each listener callback as a string in events. A test edits list through
 * ads() and slots(), then start() writes it out, starts the SDK, fills the cache and builds an
 * activity. loadReward and showReward drive a controller. Waiting goes through await, which runs
 * the main looper with idle between polls. close stops the server, the tick timer and the windows.
 */
package com.elvovia.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;

import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.adserver.StandInAdServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The stand-in ad server with an ad list, the started SDK and a recording app listener. */
public class AdFixture implements ViewUpdater.Listener {
    public final File folder;
    public final StandInAdServer server;
    /**
     * Synchronized because entries can be added on other threads while await polls from the test
     * thread.
     */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public final JSONObject list;
    /**
     * Null until start; close checks it before cancelling the tick timer.
     */
    public SdkDependencies deps;
    /**
     * Null until start builds it, and loadReward passes it to the launcher, so start must come
     * first.
     */
    public Activity activity;

    public AdFixture() throws Exception {
        // Each fixture has its own folder of files for the server; movie1 is used by the default
        // ad, and movie2 by ads that tests add.
        folder = Files.createTempDirectory("ads").toFile();
        Files.write(new File(folder, "movie1.mp4").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
        Files.write(new File(folder, "movie2.mp4").toPath(), new byte[] {8, 7, 6, 5});
        server = new StandInAdServer(folder);
        server.start();
        // Robolectric's MediaPlayer stands in for the decoder: every movie lasts 15 s.
        ShadowMediaPlayer.setMediaInfoProvider(
                source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // The default list has two slots, reward taking VIDEO_REWARD and feed taking
        // CUSTOM_LAYOUT, and one movie ad, m1; tests edit it before start.
        list = new JSONObject()
                .put("mediaConfig", new JSONObject().put("readyBeaconEnabled", true)
                        .put("remoteLogEnabled", true).put("slots", new JSONArray()
                                .put(slot("reward", "VIDEO_REWARD")).put(slot("feed", "CUSTOM_LAYOUT"))))
                .put("ads", new JSONArray().put(movieAd("m1", "movie1.mp4")));
        // Written here so the folder holds a list from the start; start writes it again to pick up
        // edits.
        writeList();
    }

    /**
     * A slot that takes one format; ClickTest adds one VIDEO_REWARD slot per click action.
     */
    public static JSONObject slot(String id, String format) throws JSONException {
        return new JSONObject().put("slotId", id).put("formats", new JSONArray().put(format));
    }

    /**
     * Builds a 1280x720, 15000 ms movie ad that serves the feed slot as CUSTOM_LAYOUT and any
     * VIDEO_REWARD slot, with an expanded full screen layout that has a close control.
     */
    public static JSONObject movieAd(String id, String movie) throws JSONException {
        JSONObject fullscreen = new JSONObject().put("backgroundColor", "#000000")
                .put("default", new JSONObject().put("kind", "MOVIE").put("closable", true))
                .put("expanded", new JSONObject().put("kind", "CUSTOM_LAYOUT").put("closable", true)
                        .put("customLayout", new JSONObject().put("controls", new JSONArray()
                                .put(new JSONObject().put("action", "FULLSCREEN_CLOSE_AD")))));
        JSONObject feed = new JSONObject().put("controls", new JSONArray()
                .put(new JSONObject().put("action", "TOGGLE_PAUSE"))
                .put(new JSONObject().put("action", "FULLSCREEN_OPEN_URL").put("url", "https://example.com/o")))
                .put("html", "<a href='https://macro.fivecdm.com/click'>more</a>");
        // LOADED and CLICK_BEACON are each listed twice with the same URL; BeaconTest expects the
        // loaded URL once per load but the click URL twice on every click.
        return new JSONObject().put("id", id).put("creativeType", "MOVIE").put("main", "media/" + movie)
                .put("width", 1280).put("height", 720).put("durationMs", 15000).put("viewThreshold", 0.5)
                .put("mainAssetLoadTimeMs", 5000).put("beaconInfo", "bi-" + id)
                .put("lifecycleBeacons", new JSONArray()
                        .put(beacon("LOADED", "{base}/lc/loaded")).put(beacon("LOADED", "{base}/lc/loaded"))
                        .put(beacon("CLICK_BEACON", "{base}/lc/click")).put(beacon("CLICK_BEACON", "{base}/lc/click")))
                .put("formats", new JSONArray()
                        .put(new JSONObject().put("format", "CUSTOM_LAYOUT").put("customLayout", feed)
                                .put("slotIds", new JSONArray().put("feed")))
                        .put(new JSONObject().put("format", "VIDEO_REWARD").put("fullscreen", fullscreen)));
    }

    public static JSONObject beacon(String trigger, String url) throws JSONException {
        return new JSONObject().put("trigger", trigger).put("url", url);
    }

    public JSONArray ads() throws JSONException {
        return list.getJSONArray("ads");
    }

    public JSONArray slots() throws JSONException {
        return list.getJSONObject("mediaConfig").getJSONArray("slots");
    }

    /** Makes the first ad an image ad, of a 40x20 image. */
    public void useImage() throws Exception {
        // A blank 40x20 ARGB bitmap saved as PNG into the served folder.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(folder, "image1.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the first ad changes, and only in the list object, so this must run before start
        // writes it out.
        ads().getJSONObject(0).put("creativeType", "IMAGE").put("main", "media/image1.png");
    }

    public void writeList() throws Exception {
        Files.write(new File(folder, "ads.json").toPath(),
                list.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the SDK against the stand-in server, refreshes the cache and opens an activity. */
    public SdkDependencies start() throws Exception {
        // Written again so any edits made to list since construction reach the server before the
        // SDK fetches it.
        writeList();
        // Both URL arguments point at this fixture's server.
        deps = AdEnvironmentHolder.start(RuntimeEnvironment.getApplication(), server.url(), server.url());
        // The cache is filled before any test loads, so a load finds m1 without waiting for a
        // network refresh.
        refresh();
        // setup() takes the activity through create, start and resume, so it is the resumed
        // activity when tests run.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        return deps;
    }

    /** Loads a reward ad and shows it; returns once it plays. */
    public RewardAdLauncher showReward() {
        // The load must finish before show; the load event comes back through this fixture's
        // listener methods.
        RewardAdLauncher launcher = loadReward("reward");
        await("load", () -> events.contains("load"));
        launcher.show(activity);
        // start is recorded once playback begins, so the launcher returned has a playing ad.
        await("start", () -> events.contains("start"));
        return launcher;
    }

    /** Refreshes the ad cache and waits for it: the test runs on the main thread. */
    public void refresh() throws InterruptedException {
        // The thread is joined, so when refresh returns the cache store already holds the new
        // list; CacheTest checks it straight after.
        Thread thread = new Thread(deps.adCacheUpdater::update);
        thread.start();
        thread.join();
    }

    public RewardAdLauncher loadReward(String slotId) {
        // A new ViewUpdater wraps this fixture, so each controller's callbacks land in events.
        RewardAdLauncher launcher = new RewardAdLauncher(activity, slotId, new ViewUpdater(this));
        launcher.controller.loadAd();
        // One pass of the main looper after loadAd; callers still await the load event.
        idle();
        return launcher;
    }

    /** Runs the main looper; windows are made visible as a device's window manager does. */
    @SuppressWarnings("unchecked")
    public static void idle() {
        // The first pass can attach windows such as the ad's dialog; these are then marked
        // app-visible, and the second pass runs whatever that change posts.
        shadowOf(Looper.getMainLooper()).idle();
        // mRoots is WindowManagerGlobal's private list of view roots, read by reflection.
        for (ViewRootImpl root : (List<ViewRootImpl>) ReflectionHelpers.getField(
                WindowManagerGlobal.getInstance(), "mRoots")) {
            // Only roots not yet visible get the dispatch, so repeated idles do not send it again.
            if (!(Boolean) ReflectionHelpers.getField(root, "mAppVisible")) {
                root.dispatchAppVisibility(true);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void await(String what, BooleanSupplier condition) {
        // A five-second wall-clock deadline; each round runs the looper, checks, then sleeps 10 ms
        // so work on other threads, such as the server, can progress.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // The message lists the recorded events and the server's received requests, showing how
        // far the flow got.
        fail("timed out waiting for " + what + "; events " + events + ", server " + server.received);
    }

    public void awaitReceived(String prefix) {
        // Waits until the server has received at least one request that receivedMatching finds for
        // prefix.
        await(prefix, () -> !server.receivedMatching(prefix).isEmpty());
    }

    /** Stops the server, the SDK's tick and this test's windows, so none outlives the test. */
    @SuppressWarnings("unchecked")
    public void close() {
        server.stop();
        // The timer is null if nothing ever registered for the tick; otherwise its thread would
        // keep running after the test.
        if (deps != null && deps.systemEventUpdater.timer != null) {
            deps.systemEventUpdater.timer.cancel();
        }
        // Copied first, since removing a view takes its root out of mRoots while the loop runs.
        for (ViewRootImpl root : new ArrayList<>((List<ViewRootImpl>) ReflectionHelpers.getField(
                WindowManagerGlobal.getInstance(), "mRoots"))) {
            // Passing true removes the view at once rather than posting the removal.
            WindowManagerGlobal.getInstance().removeView(root.getView(), true);
        }
    }

    /**
     * Each callback records a short string; the error ones add the code, as in loadError NO_AD,
     * which tests find with contains.
     */
    @Override public void onAdLoad() { events.add("load"); }
    @Override public void onAdLoadError(FiveAdErrorCode code) { events.add("loadError " + code); }
    @Override public void onAdViewError(FiveAdErrorCode code) { events.add("viewError " + code); }
    @Override public void onAdClick() { events.add("click"); }
    @Override public void onAdReplay() { events.add("replay"); }
    @Override public void onAdClose() { events.add("close"); }
    @Override public void onAdStart() { events.add("start"); }
    @Override public void onAdPause() { events.add("pause"); }
    @Override public void onAdResume() { events.add("resume"); }
    @Override public void onAdComplete() { events.add("complete"); }
}
