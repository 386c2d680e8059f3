package com.elvovia.ad.internal.http.auxcache;

import android.os.Handler;
import android.os.HandlerThread;

import com.elvovia.ad.internal.cache.FileCache;

// Loads an ad's other media, beside its main asset, on its own thread.
public class AuxCache {
    public final FileCache fileCache;
    public final Handler handler;

    public AuxCache(FileCache fileCache) {
        this.fileCache = fileCache;
        HandlerThread thread = new HandlerThread("com.elvovia.ad.aux");
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }
}
