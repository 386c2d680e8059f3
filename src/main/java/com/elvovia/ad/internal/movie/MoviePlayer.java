package com.elvovia.ad.internal.movie;

import com.elvovia.ad.internal.AdError;

// Plays an ad's movie; its listener hears about it on the main thread.
public interface MoviePlayer {
    interface Listener {
        void onMoviePlayerPrepare(MoviePlayer player);

        void onMoviePlayerPause(MoviePlayer player);

        void onMoviePlayerComplete(MoviePlayer player);

        void onMoviePlayerInfo(int code);

        void onMoviePlayerError(AdError error);
    }

    void prepareAsync();

    void start();

    void pause();

    // Rewinds to the start; the listener then hears onMoviePlayerPrepare.
    void replay();

    void release();

    void setSoundEnabled(boolean enabled);

    int getCurrentPositionMs();
}
