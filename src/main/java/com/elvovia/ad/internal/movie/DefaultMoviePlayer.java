/*
 * A MediaPlayer is made in open, called by prepareAsync (which tells the listener once preparation
 * ends) and again by start or replay after release. Calls that arrive before preparation ends are
 * held in fields: startWhenPrepared makes the prepared callback start playback, and volume and
 * lastPositionMs are applied there too. release saves the position and drops the player, so the
 * next start reopens the file without a prepare notice and resumes at that position. Every
 * MediaPlayer callback reports to the one listener.
 */
package com.elvovia.ad.internal.movie;

import android.media.MediaPlayer;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.view.MovieView;

import java.io.File;

/**
 * Plays a fully cached movie file with android.media.MediaPlayer. A released player (its view was
 * detached or hidden) opens the file again when asked to play, from where it stopped.
 */
public class DefaultMoviePlayer implements MoviePlayer {
    public final Listener listener;
    public final File file;
    public final MovieView movieView;
    public final MovieSurface surface;
    /**
     * Null before the first open and after release; each open replaces it.
     */
    public MediaPlayer mediaPlayer;
    /**
     * True only between this player's onPrepared and the next open or release; start and
     * getCurrentPositionMs check it before touching mediaPlayer.
     */
    public boolean prepared;
    /**
     * Set by start before preparation ends; cleared by pause, or by onPrepared as it starts
     * playback.
     */
    public boolean startWhenPrepared;
    /**
     * Where a reopened player resumes: saved by pause, release and completion, and reset to zero
     * by replay.
     */
    public int lastPositionMs;
    public float volume = 1.0f;

    public DefaultMoviePlayer(Listener listener, File file, MovieView movieView,
            MovieSurface surface) {
        this.listener = listener;
        this.file = file;
        this.movieView = movieView;
        this.surface = surface;
    }

    @Override
    public void prepareAsync() {
        open(true);
    }

    // Opens the file; the listener hears of the preparation only when `notify` is set.
    private void open(final boolean notify) {
        final MediaPlayer player = new MediaPlayer();
        // Stored before prepareAsync, so a start in between sees an unprepared player and only
        // sets the flag.
        mediaPlayer = player;
        prepared = false;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                mp.setVolume(volume, volume);
                // Zero means a first play, so no seek; after a release this resumes at the saved
                // spot.
                if (lastPositionMs > 0) {
                    mp.seekTo(lastPositionMs);
                }
                if (notify) {
                    listener.onMoviePlayerPrepare(DefaultMoviePlayer.this);
                }
                if (startWhenPrepared) {
                    startWhenPrepared = false;
                    mp.start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With the position set to the duration, a reopen after release seeks to the end
                // rather than the start; only replay resets it.
                lastPositionMs = mp.getDuration();
                listener.onMoviePlayerComplete(DefaultMoviePlayer.this);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                listener.onMoviePlayerInfo(what);
                return false;
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                listener.onMoviePlayerError(new AdError(ErrorCode.MOVIE_PLAYER_ERROR,
                        "what=" + what + ", extra=" + extra));
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            // Bound before preparing; if the view's surface comes later, MovieSurface hands it
            // over then.
            surface.bind(player);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onMoviePlayerError(new AdError(ErrorCode.MOVIE_PLAYER_ERROR, e));
        }
    }

    @Override
    public void start() {
        // Before any open or after release, start reopens the file without a prepare notice and
        // plays once it is ready.
        if (mediaPlayer == null) {
            startWhenPrepared = true;
            open(false);
        } else if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Cancels a start queued during preparation.
        startWhenPrepared = false;
        if (mediaPlayer != null && prepared) {
            lastPositionMs = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
        // The listener hears of the pause even when nothing was playing.
        listener.onMoviePlayerPause(this);
    }

    @Override
    public void replay() {
        lastPositionMs = 0;
        // A released player reopens with notify set, so the prepare notice comes once it is ready.
        if (mediaPlayer == null) {
            open(true);
            return;
        }
        mediaPlayer.seekTo(0);
        // A live player is rewound and reports prepare at once.
        listener.onMoviePlayerPrepare(this);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            // Read before prepared is cleared, so a prepared player's real position is saved.
            lastPositionMs = getCurrentPositionMs();
            // Unbound first, so MovieSurface won't hand a later surface to the released player.
            surface.bind(null);
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        volume = enabled ? 1.0f : 0.0f;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getCurrentPositionMs() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : lastPositionMs;
    }
}
