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
        void onLoad();

        void onLoadError(FiveAdErrorCode errorCode);

        void onViewError(FiveAdErrorCode errorCode);

        void onClick();

        void onReplay();

        void onClose();

        void onStart();

        void onPause();

        void onResume();

        void onComplete();
    }

    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Listener listener;

    public ViewUpdater(Listener listener) {
        this.listener = listener;
    }
}
