/*
 * Whichever of setSurface and bind comes second hands the surface to the player. Both lock this
 * object, so a surface change and a new player can't interleave. Binding null detaches the player,
 * and later surface changes then reach no player.
 */
package com.elvovia.ad.internal.movie;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;

import com.elvovia.ad.AdLogger;

// Joins the movie view's drawing surface and the media player, whichever comes first.
public class MovieSurface {
    public final Context context;
    public final AdLogger logger;
    public Surface surface;
    public MediaPlayer player;

    public MovieSurface(Context context, AdLogger logger) {
        this.context = context;
        this.logger = logger;
    }

    public synchronized void setSurface(Surface surface) {
        this.surface = surface;
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public synchronized void bind(MediaPlayer player) {
        this.player = player;
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }
}
