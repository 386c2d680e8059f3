/*
 * Fetches the ad list from adServerUrl + "/ads", parses it and keeps the raw body in ads.json so
 * that loadStoredAdList can restore it on the next start. Storing media fetches each slot into the
 * file cache and judges success by the resulting cache state. Removal consults the current ad
 * cache store, so a file that another cached ad shares is kept.
 */
package com.elvovia.ad;

import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.CacheStatus;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdListParser;
import com.elvovia.ad.internal.ad.AdSlot;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.cache.FileCache;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.HttpResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

// Fetches the ad list from the ad server and keeps the ads' media in the file cache.
public class AdStoreImpl implements AdStore {
    public final String adServerUrl;
    public final HttpClient httpClient;
    public final FileCache fileCache;
    public final CacheStore cacheStore;
    public final File listFile;

    public AdStoreImpl(String adServerUrl, HttpClient httpClient, FileCache fileCache,
            CacheStore cacheStore) {
        this.adServerUrl = adServerUrl;
        this.httpClient = httpClient;
        this.fileCache = fileCache;
        this.cacheStore = cacheStore;
        // The stored list lives in the same directory as the cached media.
        this.listFile = new File(fileCache.dir, "ads.json");
    }

    @Override
    public CacheEntry fetchAdList() {
        HttpResult result = httpClient.get(adServerUrl + "/ads");
        if (!result.success) {
            return null;
        }
        String json = new String(result.body, StandardCharsets.UTF_8);
        try {
            // The body is parsed before it is written, so a body that fails to parse never
            // replaces the stored list. The fetch time becomes the entry's timestamp.
            CacheEntry entry = AdListParser.parse(json, adServerUrl, System.currentTimeMillis());
            // If this write fails, the catch returns null even though parsing succeeded.
            Files.write(listFile.toPath(), result.body);
            return entry;
        } catch (Exception e) {
            RemoteLogger.logException(e);
            return null;
        }
    }

    @Override
    public CacheEntry loadStoredAdList() {
        try {
            String json = new String(Files.readAllBytes(listFile.toPath()), StandardCharsets.UTF_8);
            // The file's modification time, which is the time of the last successful fetch,
            // becomes the entry's timestamp.
            return AdListParser.parse(json, adServerUrl, listFile.lastModified());
        } catch (IOException | org.json.JSONException e) {
            return null;
        }
    }

    @Override
    public boolean storeAdMedia(Ad ad) {
        for (AdSlot slot : ad.slots) {
            // Fetch results are not checked here, because the cache state below decides the
            // outcome.
            fileCache.fetch(slot);
        }
        // Any state but NOT_CACHED counts, so a partly cached ad returns true.
        return AdCacheData.getCacheState(ad, fileCache).cacheStatus != CacheStatus.NOT_CACHED;
    }

    /** Deletes the ad's media files, except those an ad still in the cache uses. */
    public void removeAdMedia(Ad ad) {
        for (AdSlot slot : ad.slots) {
            boolean used = false;
            // An ad that is still in the store makes all of its own slots count as used, so call
            // this only after the ad has left the cache. For example, if ads A and B share slot S,
            // removing A keeps S's file while B is cached.
            for (Ad cached : cacheStore.getData().data.ads) {
                used |= cached.slots.contains(slot);
            }
            if (!used) {
                fileCache.remove(slot);
            }
        }
    }
}
