/*
 * Handles the ad server's answer for one load. onAdReceived downloads the ad's main movie into the
 * file cache, prepares the ad with the local selector's preparer, and posts an AdSelectedTask to
 * the selector's handler. Any failure goes through onError, which has the selector post the error
 * to the controller.
 */
package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.AdController;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorHolder;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.context.AdLoadContext;
import com.elvovia.ad.internal.context.PreparedAd;

// Continues a load with the ad the ad server answered, as a cached load continues.
public class AdRequestCallback {
    public final AdSelector selector;
    public final AdController controller;
    public final AdLoadContext loadContext;

    public AdRequestCallback(AdSelector selector, AdController controller,
            AdLoadContext loadContext) {
        this.selector = selector;
        this.controller = controller;
        this.loadContext = loadContext;
    }

    /** Runs on the request's thread: stores the main asset, then prepares the ad. */
    public void onAdReceived(Ad ad) {
        // The fetch result is ignored; prepare checks the cache itself and reports the missing
        // media if nothing was stored.
        selector.environment.storage.fetch(ad.movieKey);
        PreparedAd preparedAd = selector.localSelector.adPreparer.prepare(ad);
        if (preparedAd == null) {
            ErrorHolder holder = selector.localSelector.lastError;
            AdError error;
            // Reads and clears the preparer's error under its lock, so the error is reported once
            // and is not taken for a later load's.
            synchronized (holder.lock) {
                error = holder.error;
                holder.error = null;
            }
            // Falls back to AD_MEDIA_NOT_CACHED when prepare left no error behind.
            onError(error != null ? error : new AdError(ErrorCode.AD_MEDIA_NOT_CACHED));
            return;
        }
        selector.handler.post(new AdSelectedTask(selector, preparedAd, loadContext, controller));
    }

    public void onError(AdError error) {
        selector.notifyError(error, controller);
    }
}
