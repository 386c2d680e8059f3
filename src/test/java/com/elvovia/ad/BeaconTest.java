/*
 * Checks what reaches the server: the SDK's own beacons and the listed lifecycle URLs per trigger,
 * real-time playback beacons that count viewed time, and exception logs that mediaConfig switches
 * on and off.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BeaconTest extends AdTestCase {

    /**
     * A real-time beacon that needs 1000 ms of played time with the view ratio at 0.5; the test
     * reports 0.6 for in range and 0.2 for out of range.
     */
    static JSONObject realTime(String mode, String url) throws Exception {
        return new JSONObject().put("timeType", "REAL").put("target", "VIEW")
                .put("measure", "PLAYED_TIME").put("ratio", 0.5).put("durationMs", 1000)
                .put("countingMode", mode).put("url", url);
    }

    @Test
    public void beaconsReachTheServerWithTheirTypeAndLifecycleUrlsOncePerTrigger() throws Exception {
        // CLOSE is listed once, so its URL should arrive once alongside the SDK's own CLOSE
        // beacon.
        f.ads().getJSONObject(0).getJSONArray("lifecycleBeacons")
                .put(AdFixture.beacon("CLOSE", "{base}/lc/close"));
        f.start();
        AdController controller = f.loadReward("reward").controller;
        f.await("load", () -> f.events.contains("load"));
        // Two clicks against the two listed click URLs give the four requests awaited below.
        controller.onClick();
        controller.onClick();
        controller.onClose(0);
        f.awaitReceived("/beacon?type=CLOSE&ad=m1&slot=reward&vt=NORMAL");
        f.awaitReceived("/lc/close");
        f.await("clicks", () -> f.server.receivedMatching("/lc/click").size() == 4);
        // LOADED is listed twice with the same URL yet goes out once, as does the SDK's LOAD
        // beacon.
        assertEquals(1, f.server.receivedMatching("/lc/loaded").size());
        assertEquals(1, f.server.receivedMatching("/beacon?type=LOAD&ad=m1").size());
    }

    @Test
    public void realTimeBeaconsCountTimeInRangeAndSuccessionRestartsAfterAGap() throws Exception {
        f.ads().getJSONObject(0).put("playbackBeacons", new JSONArray()
                .put(realTime("SUCCESSION", "{base}/pb/succession"))
                .put(realTime("TOTAL", "{base}/pb/total")));
        f.start();
        AdController controller = f.loadReward("reward").controller;
        f.await("load", () -> f.events.contains("load"));
        // In range from 0 to 500 and from 800 to 1500 makes at least 1000 ms in total by 1500, but
        // the 0.2 sample at 700 breaks the run, so the unbroken run since 800 has only 700 ms.
        long[] times = {0, 500, 700, 800, 1500};
        double[] ratios = {0.6, 0.6, 0.2, 0.6, 0.6};
        for (int i = 0; i < times.length; i++) {
            controller.onPlaybackProgress(times[i], ratios[i]);
        }
        f.awaitReceived("/pb/total");
        assertTrue(f.server.receivedMatching("/pb/succession").isEmpty());
        // At 1900 the run since 800 reaches 1100 ms, past the 1000 that SUCCESSION needs.
        controller.onPlaybackProgress(1900, 0.6);
        f.awaitReceived("/pb/succession");
        // More time in range does not send TOTAL again.
        controller.onPlaybackProgress(3000, 0.6);
        assertEquals(1, f.server.receivedMatching("/pb/total").size());
    }

    @Test
    public void anExceptionReachesTheLogServerOnlyWhenTheMediaConfigEnablesIt() throws Exception {
        f.start();
        // remoteLogEnabled is true in the default list, so this exception is posted to the server.
        RemoteLogger.logException(new IllegalStateException("boom"));
        f.awaitReceived("log: ");
        String log = f.server.receivedMatching("log: ").get(0);
        // The posted log carries the message and a st field.
        assertTrue(log, log.contains("boom") && log.contains("\"st\""));

        f.list.getJSONObject("mediaConfig").put("remoteLogEnabled", false);
        f.writeList();
        // The refresh takes in the changed mediaConfig before the second exception.
        f.refresh();
        RemoteLogger.logException(new IllegalStateException("quiet"));
        // When no request should come there is nothing to await, so a fixed 300 ms wait gives a
        // stray send time to arrive.
        Thread.sleep(300);
        assertEquals(1, f.server.receivedMatching("log: ").size());
    }
}
