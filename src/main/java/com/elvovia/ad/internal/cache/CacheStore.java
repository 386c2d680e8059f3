package com.elvovia.ad.internal.cache;

// Holds the current cache entry; every change is a transform applied under the store's lock.
public class CacheStore {
    public interface CacheTransform {
        CacheEntry transform(CacheEntry oldState);
    }

    public CacheEntry current;

    public CacheStore(CacheEntry initial) {
        this.current = initial;
    }

    public synchronized CacheEntry getData() {
        return current;
    }

    public synchronized CacheEntry update(CacheTransform transform) {
        current = transform.transform(current);
        return current;
    }
}
