package com.elvovia.ad;

import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.ad.AdSlot;

import java.util.ArrayList;

public class AdLocator {
    public final AdCacheRemover adHolder;

    public AdLocator(AdCacheRemover adCacheRemover) {
        this.adHolder = adCacheRemover;
    }

    /**
     * Removes every cached ad that has any slot equal to the given one. The break adds each ad id
     * at most once.
     */
    public void removeAdsWithSlot(AdSlot movieKey) {
        AdCacheRemover adCacheRemover = this.adHolder;
        ArrayList<AdId> arrayList = new ArrayList<>();
        for (Ad ad : adCacheRemover.cache.getData().data.ads) {
            for (AdSlot slot : ad.slots) {
                if (slot.equals(movieKey)) {
                    arrayList.add(ad.adId);
                    break;
                }
            }
        }
        adCacheRemover.removeAds(arrayList);
    }
}
