package com.elvovia.ad.internal.http.movcache;

import com.elvovia.ad.internal.ad.AdSlot;
import com.elvovia.ad.internal.cache.FileCache;

import java.io.File;

// The movie cache: finishes a partly downloaded movie in the file cache.
public class MovCache {
    public final FileCache fileCache;

    public MovCache(FileCache fileCache) {
        this.fileCache = fileCache;
    }

    /** The complete movie file, downloading the rest of a part first; null when that fails. */
    public File complete(AdSlot movieKey) {
        return fileCache.fetch(movieKey);
    }
}
