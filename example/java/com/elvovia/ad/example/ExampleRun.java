package com.elvovia.ad.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.elvovia.ad.AdController;
import com.elvovia.ad.AdFixture;
import com.elvovia.adserver.StandInAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * Runs the example on Robolectric, against the stand-in ad server serving example/server, until
 * its movie completes; Robolectric's MediaPlayer stands in for the device's decoder.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StandInAdServer server = new StandInAdServer(new File("example/server"));
        server.start();
        // Every media source reports a 3000 ms duration and no preparation delay, so the movie
        // ends after about three seconds of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class)
                .putExtra(ExampleActivity.EXTRA_AD_SERVER, server.url());
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        AdController controller = activity.launcher.controller;
        long end = System.currentTimeMillis() + 15000;
        // Passing the deadline just ends the loop, because the run asserts nothing about
        // viewThroughSent.
        while (!controller.viewThroughSent && System.currentTimeMillis() < end) {
            AdFixture.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        controller.fullScreenActivityHolder.close();
        AdFixture.idle();
        // The pause gives work started by close time to finish before the server goes away.
        Thread.sleep(500);
        server.stop();
    }
}
