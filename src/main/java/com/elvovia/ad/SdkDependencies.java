/*
 * Builds every service in dependency order from one context. The file cache comes first, then its
 * aux and movie caches, an empty ad cache store, the ad store and cache updater over that store,
 * the selector, the task executor, the beacon config, the lifecycle observers and a started player
 * thread. The object is shared by all ads, and loadSoundState reads the device volume each time it
 * is called.
 */
package com.elvovia.ad;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.elvovia.ad.internal.AdAvailabilityChecker;
import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.ScreenLayout;
import com.elvovia.ad.internal.TaskExecutor;
import com.elvovia.ad.internal.adselector.AdPreparer;
import com.elvovia.ad.internal.adselector.AdSelector;
import com.elvovia.ad.internal.adselector.LocalAdSelector;
import com.elvovia.ad.internal.beacon.BeaconConfig;
import com.elvovia.ad.internal.beacon.BeaconUrlBuilder;
import com.elvovia.ad.internal.bgtask.TaskQueue;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.cache.CacheStore;
import com.elvovia.ad.internal.cache.FileCache;
import com.elvovia.ad.internal.context.AdLoadEnvironment;
import com.elvovia.ad.internal.context.EnvironmentInfo;
import com.elvovia.ad.internal.context.SlotContextFactory;
import com.elvovia.ad.internal.http.HttpClient;
import com.elvovia.ad.internal.http.LogRequestBuilder;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.movcache.MovCache;
import com.elvovia.ad.internal.soundstate.SoundMode;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.elvovia.ad.internal.system.FiveLifecycleObserverManager;
import com.elvovia.ad.internal.system.SystemEventUpdater;
import com.elvovia.ad.internal.util.Clock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every service of the SDK, built and joined once at start. The ad server's and the log server's
 * addresses are the app's settings.
 */
public class SdkDependencies {
    /**
     * This is the tick period handed to SystemEventUpdater.
     */
    public static final long TICK_INTERVAL_MS = 500;

    public final Context context;
    public final String adServerUrl;
    public final String logServerUrl;
    public final AdLogger logger = new AdLogger();
    public final HttpClient httpClient = new HttpClient(10000);
    public final FileCache fileCache;
    public final AuxCache auxCache;
    public final MovCache movieCache;
    public final CacheStore adCacheStore;
    public final AdStore adStore;
    public final AdCacheRemover adCacheUpdater;
    public final AdLocator adLocator;
    public final BeaconUrlBuilder urlBuilder;
    public final TaskExecutor taskExecutor;
    public final AdSelector adSelector;
    public final BeaconConfig beaconConfig;
    public final SystemEventUpdater systemEventUpdater;
    public final FiveLifecycleObserverManager lifecycleObserverManager;
    public final HandlerThread playerThread;
    public final ScreenLayout screenLayout;
    public final SlotContextFactory slotContextFactory = new SlotContextFactory();
    public final LogRequestBuilder logRequestBuilder;
    // When set, onClick tells the app's listener at once rather than after opening the URL.
    public final AtomicBoolean clickCallbackEnabled = new AtomicBoolean(true);

    public SdkDependencies(Context context, String adServerUrl, String logServerUrl) {
        // The application context keeps long-lived services from holding an activity. The given
        // context is used only when there is none.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext()
                : context;
        this.context = app;
        this.adServerUrl = adServerUrl;
        this.logServerUrl = logServerUrl;
        // All cached media, and AdStoreImpl's ads.json, go under one directory in the app's cache
        // dir.
        this.fileCache = new FileCache(new File(app.getCacheDir(), "com.elvovia.ad"), httpClient);
        this.auxCache = new AuxCache(fileCache);
        this.movieCache = new MovCache(fileCache);
        // The store starts empty with timestamp 0, and AdEnvironmentHolder.start then fills it
        // from the stored list when there is one.
        this.adCacheStore = new CacheStore(new CacheEntry(
                new AdCacheData(new ArrayList<>(), new HashMap<>(), new HashMap<>()), null, 0));
        // The ad store reads this cache store so that removeAdMedia can keep media that cached ads
        // still use.
        this.adStore = new AdStoreImpl(adServerUrl, httpClient, fileCache, adCacheStore);
        this.adCacheUpdater = new AdCacheRemover(adCacheStore, adStore, fileCache, auxCache,
                movieCache, new Clock());
        this.adLocator = new AdLocator(adCacheUpdater);
        this.urlBuilder = new BeaconUrlBuilder(adServerUrl);
        this.taskExecutor = new TaskExecutor(urlBuilder, httpClient, logger, new TaskQueue(),
                new TaskQueue());
        // AdSelector and LocalAdSelector share one checker.
        AdAvailabilityChecker checker = new AdAvailabilityChecker();
        this.adSelector = new AdSelector(
                new AdLoadEnvironment(adCacheStore, fileCache, new EnvironmentInfo(adServerUrl,
                        app.getPackageName(), Build.VERSION.SDK_INT)),
                checker, new LocalAdSelector(new Random(), checker, new AdPreparer(fileCache)),
                new Handler(Looper.getMainLooper()), taskExecutor);
        this.beaconConfig = new BeaconConfig(logger);
        this.systemEventUpdater = new SystemEventUpdater(TICK_INTERVAL_MS);
        this.lifecycleObserverManager = new FiveLifecycleObserverManager();
        // Only an Application can register the callbacks; otherwise the observer hears no activity
        // events.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(lifecycleObserverManager);
        }
        this.playerThread = new HandlerThread("com.elvovia.ad.player");
        // The thread is started here so its looper exists before any player uses it.
        playerThread.start();
        this.screenLayout = new ScreenLayout(app);
        this.logRequestBuilder = new LogRequestBuilder(app.getPackageName());
    }

    /**
     * A new ad's sound state: the device's muted volume disables sound; the user's and the slot's
     * modes are set later.
     */
    public SoundState loadSoundState() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Only a music stream volume of 0 disables sound, and a missing AudioManager counts as not
        // muted. At volume 0 the state is (UNSPECIFIED, DISABLED, UNSPECIFIED, UNSPECIFIED).
        SoundMode volumeMode = audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
                ? SoundMode.DISABLED : SoundMode.UNSPECIFIED;
        return new SoundState(SoundMode.UNSPECIFIED, volumeMode, SoundMode.UNSPECIFIED,
                SoundMode.UNSPECIFIED);
    }
}
