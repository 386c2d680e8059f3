/*
 * Starts the SDK, builds a reward launcher whose ViewUpdater reports back to this activity, and
 * then refreshes the ad cache on a worker thread before loading on the UI thread. The listener
 * callbacks only print their event, except onAdLoad, which also shows the ad at once.
 */
package com.elvovia.ad.example;

import android.app.Activity;
import android.os.Bundle;

import com.elvovia.ad.AdEnvironmentHolder;
import com.elvovia.ad.FiveAdErrorCode;
import com.elvovia.ad.RewardAdLauncher;
import com.elvovia.ad.SdkDependencies;
import com.elvovia.ad.internal.ViewUpdater;

/**
 * The example app: starts the SDK against the ad server its intent names, loads a reward ad for
 * the "reward" slot once the ad cache is refreshed, shows it when loaded and prints each call of
 * its listener.
 */
public class ExampleActivity extends Activity implements ViewUpdater.Listener {
    public static final String EXTRA_AD_SERVER = "adServer";
    public static final String SLOT_ID = "reward";

    public RewardAdLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String adServer = getIntent().getStringExtra(EXTRA_AD_SERVER);
        // The one intent address serves as both the ad server and the log server. start already
        // begins its own background refresh.
        final SdkDependencies sdk = AdEnvironmentHolder.start(this, adServer, adServer);
        // ViewUpdater gets this activity as its listener, so the onAd methods below hear the ad's
        // events.
        launcher = new RewardAdLauncher(this, SLOT_ID, new ViewUpdater(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // update runs synchronously on this worker thread, so loadAd is posted only after
                // this refresh has returned.
                sdk.adCacheUpdater.update();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // launcher is assigned before the thread starts, so it is set by the time
                        // this runs.
                        launcher.controller.loadAd();
                    }
                });
            }
        }).start();
    }

    public void print(String line) {
        System.out.println("example: " + line);
    }

    @Override
    public void onAdLoad() {
        print("onLoad");
        // The ad is shown as soon as it loads, and show's return value is printed.
        print("show: " + launcher.show(this));
    }

    @Override
    public void onAdLoadError(FiveAdErrorCode errorCode) {
        print("onLoadError " + errorCode);
    }

    @Override
    public void onAdViewError(FiveAdErrorCode errorCode) {
        print("onViewError " + errorCode);
    }

    @Override
    public void onAdClick() {
        print("onClick");
    }

    @Override
    public void onAdReplay() {
        print("onReplay");
    }

    @Override
    public void onAdClose() {
        print("onClose");
    }

    @Override
    public void onAdStart() {
        print("onStart");
    }

    @Override
    public void onAdPause() {
        print("onPause");
    }

    @Override
    public void onAdResume() {
        print("onResume");
    }

    @Override
    public void onAdComplete() {
        print("onComplete");
    }
}
