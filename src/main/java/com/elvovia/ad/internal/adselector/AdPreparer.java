package com.elvovia.ad.internal.adselector;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorHolder;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.beacon.PlayerType;
import com.elvovia.ad.internal.cache.FileCache;
import com.elvovia.ad.internal.context.PreparedAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns an ad into a PreparedAd: its main asset must be stored, fully or partly (then it plays
 * through the partial cache player), and no other controller may be showing it. Otherwise it
 * returns null and leaves the reason in lastError, which a prepared ad clears.
 */
public class AdPreparer {
    public final FileCache storage;
    public final ErrorHolder lastError = new ErrorHolder();
    public final Map<AdId, PreparedAd> prepared = new HashMap<>();

    public AdPreparer(FileCache storage) {
        this.storage = storage;
    }

    public synchronized PreparedAd prepare(Ad ad) {
        PreparedAd previous = prepared.get(ad.adId);
        if (previous != null) {
            synchronized (previous) {
                if (previous.inUse) {
                    return fail(new AdError(ErrorCode.AD_IN_USE, ad.adId.value));
                }
            }
        }
        PlayerType playerType;
        if (storage.get(ad.movieKey) != null) {
            playerType = PlayerType.DEFAULT_PLAYER;
        } else if (storage.partFile(ad.movieKey).length() > 0) {
            playerType = PlayerType.PARTIAL_CACHE_PLAYER;
        } else {
            return fail(new AdError(ErrorCode.AD_MEDIA_NOT_CACHED, ad.adId.value));
        }
        PreparedAd preparedAd = new PreparedAd(ad, playerType);
        preparedAd.inUse = true;
        prepared.put(ad.adId, preparedAd);
        // An error of a candidate tried before this one is not the load's.
        synchronized (lastError.lock) {
            lastError.error = null;
        }
        return preparedAd;
    }

    private PreparedAd fail(AdError error) {
        synchronized (lastError.lock) {
            lastError.error = error;
        }
        return null;
    }
}
