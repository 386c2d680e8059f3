package com.elvovia.ad.internal.movie;

import android.media.MediaPlayer;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.view.MovieView;

import java.io.File;

// Plays a fully cached movie file with android.media.MediaPlayer.
public class DefaultMoviePlayer implements MoviePlayer {
    public final Listener listener;
    public final File file;
    public final MovieView movieView;
    public final MovieSurface surface;
    public MediaPlayer mediaPlayer;
    public int lastPositionMs;

    public DefaultMoviePlayer(Listener listener, File file, MovieView movieView,
            MovieSurface surface) {
        this.listener = listener;
        this.file = file;
        this.movieView = movieView;
        this.surface = surface;
    }

    @Override
    public void prepareAsync() {
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onMoviePlayerPrepare(DefaultMoviePlayer.this);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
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
                return true;
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            surface.bind(player);
            player.prepareAsync();
        } catch (Exception e) {
            listener.onMoviePlayerError(new AdError(ErrorCode.MOVIE_PLAYER_ERROR, e));
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null) {
            lastPositionMs = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        }
        listener.onMoviePlayerPause(this);
    }

    @Override
    public void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            lastPositionMs = 0;
        }
        listener.onMoviePlayerPrepare(this);
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            lastPositionMs = mediaPlayer.getCurrentPosition();
            surface.bind(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        if (mediaPlayer != null) {
            float volume = enabled ? 1.0f : 0.0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public int getCurrentPositionMs() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : lastPositionMs;
    }
}
