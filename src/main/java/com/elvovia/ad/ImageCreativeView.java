/*
 * prepare posts a decode of the cached file under the ad's movieKey. Success sets the bitmap and
 * calls onReady, and failure reports IMAGE_DECODE_FAILED with the file's URL. play only reports
 * progress with the current time and visible ratio; the other playback methods do nothing or
 * return constants. Each cast assumes the state controller is an AdController.
 */
package com.elvovia.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.system.FiveLifecycleObserverManager;

import java.io.File;

// An image creative: its cached image, shown once the view is visible. It has no playback.
public class ImageCreativeView extends CreativeView {
    public final ImageView imageView;
    public Bitmap bitmap;
    public boolean soundEnabled = true;

    public ImageCreativeView(Context context, AdContext adContext,
            FiveLifecycleObserverManager lifecycleObserverManager, CreativeViewListener listener) {
        super(context, adContext, lifecycleObserverManager, listener);
        this.imageView = new ImageView(context);
        // The image fills the ad container using the container's own child layout params.
        this.adContainer.addView(imageView, this.adContainer.childLayoutParams);
    }

    /**
     * Decodes the image on a later pass of the main loop, as a movie player prepares
     * asynchronously, so the ad becomes ready after its bind has registered the view.
     */
    @Override
    public void prepare() {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                decode();
            }
        });
    }

    public void decode() {
        // A repeated prepare does nothing, so onReady isn't reported twice.
        if (bitmap != null) {
            return;
        }
        AdController controller = (AdController) this.stateController;
        File file = this.adContext.cache.get(this.adContext.ad.movieKey);
        // A missing cache file and an undecodable image both end as null and take the error path.
        bitmap = file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            controller.showErrorWithCode(new AdError(ErrorCode.IMAGE_DECODE_FAILED,
                    this.adContext.ad.movieKey.url), 0);
            return;
        }
        imageView.setImageBitmap(bitmap);
        controller.onReady();
    }

    @Override
    public void updatePlaybackState() {
        ((AdController) this.stateController).onPlaybackProgress(System.currentTimeMillis(),
                computeVisibleRatio());
    }

    @Override
    public void play() {
        // Each play reports wall-clock time with the current visible ratio.
        updatePlaybackState();
    }

    // An image has nothing to stop or pause.
    @Override
    public void stop() {
    }

    @Override
    public void clearUserPause() {
    }

    @Override
    public void toggleUserPause() {
    }

    @Override
    public int getDurationMs() {
        // A zero duration makes CustomLayoutView hide its progress countdown.
        return 0;
    }

    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    @Override
    public void setSoundEnabled(boolean enabled) {
        // Only the flag is stored, because an image has no audio to change.
        soundEnabled = enabled;
    }

    @Override
    public boolean isLandscape() {
        // A square image counts as portrait; before decoding, the superclass decides.
        return bitmap != null ? bitmap.getWidth() > bitmap.getHeight() : super.isLandscape();
    }
}
