/*
 * prepareAsync runs the blocking download on the given looper's thread, then posts to the main
 * looper, where it either reports a download error or builds the delegate and prepares it. Until
 * the delegate exists, start, pause, replay and release do nothing and the position reads zero;
 * only the sound choice is stored and handed on later. The delegate shares this object's listener,
 * so its prepare and error notices go straight there.
 */
package com.elvovia.ad.internal.movie;

import android.os.Handler;
import android.os.Looper;

import com.elvovia.ad.AdLogger;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.http.movcache.MovCache;
import com.elvovia.ad.internal.view.MovieView;

import java.io.File;

/**
 * Plays a movie whose download is not finished: on the player thread's looper it has the movie
 * cache finish the file, then plays it through a DefaultMoviePlayer on the main thread.
 */
public class PartialCacheMoviePlayer implements MoviePlayer {
    public final Listener listener;
    public final AdContext adContext;
    public final MovCache movieCache;
    public final MovieView movieView;
    public final MovieSurface surface;
    public final Handler playerHandler;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final AdLogger logger;
    /**
     * Assigned on the main thread; null until the download finishes, and it stays null if the
     * download fails.
     */
    public DefaultMoviePlayer delegate;
    /**
     * Kept so the delegate starts with a choice made before it existed.
     */
    public boolean soundEnabled = true;

    public PartialCacheMoviePlayer(Listener listener, File cacheEntry, AdContext adContext,
            MovCache movieCache, MovieView movieView, MovieSurface surface, Looper looper,
            AdLogger logger) {
        this.listener = listener;
        this.adContext = adContext;
        this.movieCache = movieCache;
        this.movieView = movieView;
        this.surface = surface;
        this.playerHandler = new Handler(looper);
        this.logger = logger;
    }

    @Override
    public void prepareAsync() {
        playerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Blocks this looper's thread until the file is complete, or null comes back on
                // failure.
                final File file = movieCache.complete(adContext.ad.movieKey);
                // Posts back so the delegate is created and assigned on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file == null) {
                            listener.onMoviePlayerError(new AdError(
                                    ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_DOWNLOAD_FAILED,
                                    adContext.ad.movieKey.url));
                            return;
                        }
                        delegate = new DefaultMoviePlayer(listener, file, movieView, surface);
                        delegate.prepareAsync();
                        // Called after prepareAsync has made the MediaPlayer; the volume is also
                        // read again in onPrepared.
                        delegate.setSoundEnabled(soundEnabled);
                    }
                });
            }
        });
    }

    @Override
    public void start() {
        // A start that comes before the download ends is dropped, not queued.
        if (delegate != null) {
            delegate.start();
        }
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public void replay() {
        if (delegate != null) {
            delegate.replay();
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
        if (delegate != null) {
            delegate.setSoundEnabled(enabled);
        }
    }

    @Override
    public int getCurrentPositionMs() {
        // Zero while the file is still downloading.
        return delegate != null ? delegate.getCurrentPositionMs() : 0;
    }
}
