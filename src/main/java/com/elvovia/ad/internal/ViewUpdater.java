package com.elvovia.ad.internal;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.FiveAdErrorCode;

/**
 * Posts the ad's events to the app's listener on the main thread. The app hands in the listener.
 */
public class ViewUpdater {
    /** What the app hears about one ad. */
    public interface Listener {
        void onAdLoad();

        void onAdLoadError(FiveAdErrorCode errorCode);

        void onAdViewError(FiveAdErrorCode errorCode);

        void onAdClick();

        void onAdReplay();

        void onAdClose();

        void onAdStart();

        void onAdPause();

        void onAdResume();

        void onAdComplete();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Listener listener;

    public ViewUpdater(Listener listener) {
        this.listener = listener;
    }
}
