/*
 * Bundles one ad's cache state with its not-before time, its weight and a flag saying whether it
 * may play.
 */
package com.elvovia.ad.internal;

public class AdCandidate {
    public final AdCacheState cacheState;
    public final long notBefore;
    public final int weight;
    public final boolean playable;

    public AdCandidate(AdCacheState cacheState, long notBefore, int weight, boolean playable) {
        this.cacheState = cacheState;
        this.notBefore = notBefore;
        this.weight = weight;
        this.playable = playable;
    }
}
