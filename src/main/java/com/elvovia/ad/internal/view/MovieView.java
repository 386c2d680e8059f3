/*
 * A TextureView that adds itself to the given container on construction and listens to its own
 * surface texture. When a texture becomes available it is wrapped in a Surface and handed to the
 * MovieSurface, then the callback is told the view is visible. On destruction the two steps run in
 * reverse order.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import com.elvovia.ad.AdConfig;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.MovieSurface;

// The texture view a movie is drawn on; it tells the callback when it can be seen.
public class MovieView extends TextureView implements TextureView.SurfaceTextureListener {
    public interface Callback {
        void setViewVisible(boolean visible);

        boolean isPlaybackCompleted();
    }

    public final Callback callback;
    public final MoviePlayer.Listener playerListener;
    public final AdConfig config;
    public final Size movieSize;
    public final MovieSurface surface;

    public MovieView(Context context, Callback callback, MoviePlayer.Listener playerListener,
            ContainerView container, AdConfig config, Size movieSize, MovieSurface surface) {
        super(context);
        this.callback = callback;
        this.playerListener = playerListener;
        this.config = config;
        this.movieSize = movieSize;
        this.surface = surface;
        // Registered before addView, so the listener is in place by the time the texture first
        // becomes available.
        setSurfaceTextureListener(this);
        container.addView(this, container.childLayoutParams);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Each texture the view is given gets a new Surface.
        surface.setSurface(new Surface(texture));
        callback.setViewVisible(true);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Visibility goes off before the surface is detached, the reverse of the order on
        // availability.
        callback.setViewVisible(false);
        surface.setSurface(null);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    /**
     * A size change keeps the same Surface, so nothing is done here.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
