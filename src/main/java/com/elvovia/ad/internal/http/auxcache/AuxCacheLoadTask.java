package com.elvovia.ad.internal.http.auxcache;

import com.elvovia.ad.internal.ad.AdSlot;
import com.elvovia.ad.internal.context.AdContext;

// Fetches the loaded ad's media that are not stored yet, except its main asset.
public class AuxCacheLoadTask implements Runnable {
    public final AuxCache auxCache;
    public final AdContext adContext;

    public AuxCacheLoadTask(AuxCache auxCache, AdContext adContext) {
        this.auxCache = auxCache;
        this.adContext = adContext;
    }

    @Override
    public void run() {
        for (AdSlot slot : adContext.ad.slots) {
            if (!slot.equals(adContext.ad.movieKey)) {
                auxCache.fileCache.fetch(slot);
            }
        }
    }
}
