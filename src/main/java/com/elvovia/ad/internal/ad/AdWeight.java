/*
 * Pairs an ad's id with an integer weight, both fixed at construction.
 */
package com.elvovia.ad.internal.ad;

public class AdWeight {
    public final AdId adId;
    public final int weight;

    public AdWeight(AdId adId, int weight) {
        this.adId = adId;
        this.weight = weight;
    }
}
