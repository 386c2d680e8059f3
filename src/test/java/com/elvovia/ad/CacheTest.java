/*
 * Checks how a refresh changes the cache: ads no longer served are dropped with their media, a
 * changed definition replaces the cached one without refetching its media, a broken movie drops
 * every ad that uses it, and a restart restores the last stored list. The transform test orders
 * removals before additions.
 */
package com.elvovia.ad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdId;
import com.elvovia.ad.internal.cache.CacheEntry;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheTest extends AdTestCase {

    @Before
    public void setUp() throws Exception {
        // Added before start, so the first refresh caches two ads with different movies.
        f.ads().put(AdFixture.movieAd("m2", "movie2.mp4"));
    }

    /**
     * The ids in the order the cache store holds the ads.
     */
    List<String> cachedIds() {
        List<String> ids = new ArrayList<>();
        for (Ad ad : f.deps.adCacheStore.getData().data.ads) {
            ids.add(ad.adId.value);
        }
        return ids;
    }

    @Test
    public void refreshStoresTheServedAdsAndDropsTheOnesThatWent() throws Exception {
        f.start();
        assertEquals(Arrays.asList("m1", "m2"), cachedIds());
        assertNotNull(f.deps.adCacheStore.getData().mediaConfig);
        Ad m2 = f.deps.adCacheStore.getData().data.ads.get(1);
        // m2's movie is in the file cache under its movieKey.
        assertNotNull(f.deps.fileCache.get(m2.movieKey));

        // Index 1 is m2; after the refresh its movie file must be gone as well.
        f.ads().remove(1);
        f.writeList();
        f.refresh();
        assertEquals(Arrays.asList("m1"), cachedIds());
        assertNull(f.deps.fileCache.get(m2.movieKey));

        // A restart restores the list kept from the last refresh, before any network answer.
        f.server.stop();
        // With the server stopped, the one ad here can only come from what the earlier refresh
        // kept.
        SdkDependencies restarted = AdEnvironmentHolder.start(f.activity, f.server.url(), f.server.url());
        assertEquals(1, restarted.adCacheStore.getData().data.ads.size());
    }

    @Test
    public void aRefreshTakesTheServedDefinitionOfACachedAdAndKeepsItsMedia() throws Exception {
        f.start();
        // The cached movie is overwritten with one byte, so a delete or a refetch would show in
        // the final check.
        File movie = f.deps.fileCache.get(f.deps.adCacheStore.getData().data.ads.get(0).movieKey);
        Files.write(movie.toPath(), new byte[] {9});
        // m1's first format gains the stage slot and m2 gets an expiresAt of 1, so both ads come
        // back with changed definitions.
        f.ads().getJSONObject(0).getJSONArray("formats").getJSONObject(0)
                .put("slotIds", new JSONArray().put("feed").put("stage"));
        f.ads().getJSONObject(1).put("expiresAt", 1);
        f.writeList();
        f.refresh();
        List<Ad> ads = f.deps.adCacheStore.getData().data.ads;
        // The cached ads now carry the served values.
        assertEquals(Arrays.asList("feed", "stage"), ads.get(0).formatConfigs.get(0).slotIds);
        assertEquals(1, ads.get(1).expiresAt);
        // Neither deleted nor fetched again.
        assertArrayEquals(new byte[] {9}, Files.readAllBytes(movie.toPath()));
    }

    @Test
    public void aBrokenMovieDropsEveryAdThatUsesIt() throws Exception {
        // m3 uses the same movie file as m1.
        f.ads().put(AdFixture.movieAd("m3", "movie1.mp4"));
        f.start();
        Ad m1 = f.deps.adCacheStore.getData().data.ads.get(0);
        // Given m1's movie key, this drops m1 and m3, leaving m2, and deletes the file.
        f.deps.adLocator.removeAdsWithSlot(m1.movieKey);
        assertEquals(Arrays.asList("m2"), cachedIds());
        assertNull(f.deps.fileCache.get(m1.movieKey));
    }

    @Test
    public void theTransformRemovesBeforeAddingAndDropsNotBeforeTimesOfAdsThatWent() throws Exception {
        f.start();
        List<Ad> ads = f.deps.adCacheStore.getData().data.ads;
        Map<AdId, Long> notBefore = new HashMap<>();
        notBefore.put(ads.get(0).adId, 5L);
        notBefore.put(ads.get(1).adId, 7L);
        // An old entry whose not-before times are 5 for m1 and 7 for m2.
        CacheEntry old = new CacheEntry(new AdCacheData(ads, notBefore, new HashMap<>()), null, 0);
        List<Ad> removed = new ArrayList<>();
        // m1 is removed and added back in the same run; m2 is only removed.
        CacheEntry next = new AdCacheUpdater(f.deps.adCacheUpdater, removed,
                Arrays.asList(ads.get(0).adId, ads.get(1).adId), Arrays.asList(ads.get(0)),
                new HashMap<>(), new HashMap<>(), null).transform(old);
        // Both removals are reported, including m1, which is added back.
        assertEquals(2, removed.size());
        // Had adds run before removes, m1 would be removed after being added and the list would be
        // empty.
        assertEquals(Arrays.asList(ads.get(0)), next.data.ads);
        // m1 keeps its not-before time of 5 because it stays, while m2's 7 is dropped with it.
        assertEquals(Long.valueOf(5), next.data.notBeforeTimes.get(ads.get(0).adId));
        assertNull(next.data.notBeforeTimes.get(ads.get(1).adId));
    }
}
