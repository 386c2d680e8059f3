/*
 * Drives one ad slot through loading, display, user events and closing, and sends tracking beacons
 * along the way. The lifecycle is a state machine in adState, guarded by stateLock. loadAd moves
 * NOT_LOADED to LOADING and picks an ad, either locally from the cache by weighted random choice
 * or through a request thread. onLoad then moves LOADING to LOADED, builds the creative view and
 * sends the load beacons, and onClose moves LOADED or ERROR to CLOSED, while the two error paths
 * enter ERROR only once. Beacons, OMID calls and view setup all read the loaded AdContext in
 * adContextRef, and listener notifications are posted to mainThreadPoster's handler.
 */
package com.elvovia.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdAvailabilityChecker;
import com.elvovia.ad.internal.AdCacheData;
import com.elvovia.ad.internal.AdCacheState;
import com.elvovia.ad.internal.AdCandidate;
import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdRequestTask;
import com.elvovia.ad.internal.CacheStatus;
import com.elvovia.ad.internal.ClickNotifyTask;
import com.elvovia.ad.internal.CloseNotifyTask;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorHolder;
import com.elvovia.ad.internal.LoadErrorNotifyTask;
import com.elvovia.ad.internal.LoadNotifyTask;
import com.elvovia.ad.internal.ReplayNotifyTask;
import com.elvovia.ad.internal.TaskExecutor;
import com.elvovia.ad.internal.ViewErrorNotifyTask;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ad.Ad;
import com.elvovia.ad.internal.ad.AdWeight;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.ad.beacon.CountingMode;
import com.elvovia.ad.internal.ad.beacon.LifecycleBeacon;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;
import com.elvovia.ad.internal.ad.beacon.TimeType;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.adselector.AdRequestCallback;
import com.elvovia.ad.internal.adselector.AdSelectedTask;
import com.elvovia.ad.internal.adselector.AdSelector;
import com.elvovia.ad.internal.adselector.LocalAdSelector;
import com.elvovia.ad.internal.beacon.Beacon;
import com.elvovia.ad.internal.beacon.BeaconEventListener;
import com.elvovia.ad.internal.beacon.ErrorBeacon;
import com.elvovia.ad.internal.beacon.PlaybackBeacon;
import com.elvovia.ad.internal.beacon.PlaybackBeaconTracker;
import com.elvovia.ad.internal.beacon.ViewType;
import com.elvovia.ad.internal.bgtask.AuxBeaconTask;
import com.elvovia.ad.internal.bgtask.BeaconSendTask;
import com.elvovia.ad.internal.bgtask.ErrorBeaconTask;
import com.elvovia.ad.internal.cache.CacheEntry;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.context.AdLoadContext;
import com.elvovia.ad.internal.context.AdLoadEnvironment;
import com.elvovia.ad.internal.context.PreparedAd;
import com.elvovia.ad.internal.context.SlotContext;
import com.elvovia.ad.internal.exception.AdLoadException;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.SlotConfig;
import com.elvovia.ad.internal.omid.OmidErrorReporter;
import com.elvovia.ad.internal.omid.OmidReflection;
import com.elvovia.ad.internal.omid.OmidSession;
import com.elvovia.ad.internal.soundstate.SoundMode;
import com.elvovia.ad.internal.soundstate.SoundState;
import com.elvovia.ad.internal.soundstate.SoundStateListener;
import com.elvovia.ad.internal.soundstate.SoundStateStore;
import com.elvovia.ad.internal.system.SystemEventListener;
import com.elvovia.ad.internal.system.SystemEventTask;
import com.elvovia.ad.internal.system.SystemEventUpdater;
import com.elvovia.ad.internal.util.ActivityResult;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The controller listens to itself in several roles. The constructor adds it to the sound state
 * store, and onLoad adds it, through a weak reference, to the system event updater's listener
 * list.
 */
public class AdController implements AdConstants.AdListener, SoundStateListener,
        BeaconEventListener, AdEventHandler,
        SystemEventListener, CreativeViewListener {
    public static final String TAG = "com.elvovia.ad.c";

    public final SdkDependencies dependencies;
    public final Context context;
    public final AuxCache auxCache;
    public final SlotContext slotContext;

    /**
     * Starts from the sound state loaded through dependencies. Each change is pushed to a listener
     * snapshot that includes this controller.
     */
    public final SoundStateStore soundStateController;

    /**
     * Stays null until onLoad creates the view, and becomes null again after cleanupView, so every
     * user of it checks for null first.
     */
    @Nullable
    public CreativeView assetController = null;
    /**
     * When non-null, onLoad binds this view to the creative and custom layout config, and
     * cleanupView detaches it from its parent.
     */
    public final CustomLayoutView adContainerView;

    public boolean loadInProgress = false;
    /**
     * Copied from the loaded ad in onLoad.
     */
    @Nullable
    public Long mainAssetLoadTime = null;
    // Uptime (ms) after which a main asset that is still not ready counts as a load timeout.
    public long mainAssetLoadDeadline = Long.MAX_VALUE;
    /**
     * Its handler receives the listener notification tasks for load, load error, view error,
     * click, close and replay, so they run on that handler's thread in posting order.
     */
    public final ViewUpdater mainThreadPoster;

    /**
     * Holds the `AdContext` (such as ad info and ad config) of the loaded ad.
     */
    @NonNull
    public final AtomicReference<AdContext> adContextRef = new AtomicReference<>(null);
    // Guards `adState`.
    public final Object stateLock = new Object();
    // Set once the main asset is ready.
    public boolean mainAssetLoaded = false;
    // The aux cache load is requested once per controller.
    public boolean auxCacheRequested = false;
    // The view-through beacon is sent once per controller, even across replays.
    public boolean viewThroughSent = false;

    // Keep track of sent beacon URLs per trigger.
    public final EnumMap<BeaconTrigger, Set<String>>
            sentBeaconTypes = new EnumMap<>(BeaconTrigger.class);

    public boolean beaconTimerStarted = false;
    /**
     * Created in onLoad. onPlaybackProgress iterates its beacons without a null check, so progress
     * must only be reported after onLoad has run.
     */
    @Nullable
    public PlaybackBeaconTracker playbackBeaconTracker = null;
    /**
     * Only grows. For example, reported ratios of 0.4 and then 0.3 leave it at 0.4. createBeacon
     * copies it into every beacon.
     */
    public double maxPlaybackRatio = 0.0;

    /**
     * Read and written only inside stateLock. Each transition reads the previous value and changes
     * it in the same block, so two threads cannot both pass the same transition.
     */
    public FiveAdState adState = FiveAdState.NOT_LOADED;

    /**
     * Bound to the main looper so that the error paths close the full screen view and detach views
     * on the main thread, which Android requires for view changes.
     */
    public final Handler mainHandler;

    /**
     * The view updater is stored as given. Registering this controller as a sound listener is what
     * makes later sound state changes reach the creative view and the OMID volume.
     */
    public AdController(@NonNull final Context context, @NonNull final SdkDependencies dependencies,
                 @NonNull final SlotContext slotContext,
                 @NonNull final CustomLayoutView adContainerView,
                 final ViewUpdater mainThreadPoster) {
        this.context = context;
        this.dependencies = dependencies;
        this.adContainerView = adContainerView;
        this.mainThreadPoster = mainThreadPoster;
        this.auxCache = dependencies.auxCache;
        this.slotContext = slotContext;
        this.mainHandler = new Handler(Looper.getMainLooper());
        soundStateController = new SoundStateStore(this.dependencies.loadSoundState());
        soundStateController.addListener(this);
    }

    /**
     * Builds a beacon from the current ad, sound state and highest playback ratio, with the given
     * played time.
     */
    @NonNull
    public final Beacon createBeacon(final BeaconType beaconType,
            final long playedMs) {
        // The beacon reports FULL_SCREEN only while a full screen controller is held. Otherwise it
        // reports NORMAL.
        boolean isFullscreen = fullScreenActivityHolder != null;
        ViewType viewType =
                isFullscreen ?
                    ViewType.FULL_SCREEN :
                    ViewType.NORMAL;
        final AdContext adContext = adContextRef.get();
        final SoundState soundState = soundStateController.getState();
        final double playbackRatio = maxPlaybackRatio;
        long loadTimeMs;
        // Locking on adContext requires adContextRef to be set, because a null context throws
        // here. loadTimeMs is read under that lock, while the other fields are read without it.
        synchronized (adContext) {
            loadTimeMs = adContext.loadTimeMs;
        }

        return new Beacon(
            adContext.ad,
            adContext.slotContext,
            beaconType,
            viewType,
            soundState,
            adContext.beaconInfo,
            adContext.fromCache,
            playedMs,
            loadTimeMs,
            playbackRatio);
    }

    /**
     * Called when the ad is closed.
     */
    public void onClose(final int timePlayedMs) {
        // Update state and record the previous state.
        FiveAdState updatedState;
        // Only LOADED or ERROR may close. For any other state, the previous state is kept and
        // reported below.
        synchronized (stateLock) {
            FiveAdState prevState = adState;
            if (prevState == FiveAdState.LOADED || prevState == FiveAdState.ERROR) {
                adState = FiveAdState.CLOSED;
            }
            updatedState = prevState;
        }

        // A second close finds CLOSED and ends up here as an unexpected-state error.
        // showErrorWithCode then moves the state to ERROR.
        if (updatedState != FiveAdState.LOADED && updatedState != FiveAdState.ERROR) {
            showErrorWithCode(
                    new AdError(
                            ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_CLOSE,
                            "CurrentState: " + updatedState.name()),
                    timePlayedMs);
            return;
        }

        final AdContext adContext = adContextRef.get();
        if (adContext == null) {
            showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLOSE),
                    timePlayedMs);
        } else {
            // The CLOSE beacon carries the played time. It goes out before the CLOSE lifecycle
            // URLs and before the view is torn down, because createBeacon still needs the ad
            // context.
            Beacon closeBeacon =
                createBeacon(BeaconType.CLOSE, timePlayedMs);
            sendBeacon(closeBeacon);
            sendBeaconsForEvent(BeaconTrigger.CLOSE);
            cleanupView();
            // Listener notification is posted rather than called, so it runs later on the poster's
            // handler thread.
            mainThreadPoster.handler.post(new CloseNotifyTask(mainThreadPoster));
            // Finish the OMID session.
            OmidSession omidSession = adContext.omidSession;
            if (omidSession != null) {
                ActivityResult result = OmidReflection.invoke(
                        OmidReflection.sessionFinish, void.class, omidSession.session);
                if (!result.isOk) {
                    omidSession.logger.log(result.error.describe());
                }
            }
            // Releases the prepared ad under its own lock, then marks the display inactive.
            PreparedAd preparedAd = adContext.preparedAd;
            synchronized (preparedAd) {
                preparedAd.inUse = false;
            }
            adContext.displayState.active = false;
        }
    }

    /**
     * Returns the full screen activity, the context if it is an activity, or else the first
     * activity that is not paused, found through reflection.
     */
    public final ActivityResult<Activity> getActivityResult() {
        // Looks in order for the full screen activity, then the context itself, and only then uses
        // reflection.
        if (fullScreenActivityHolder != null) {
            return ActivityResult.ok(fullScreenActivityHolder.activity);
        } else if (this.context instanceof Activity) {
            return ActivityResult.ok((Activity) this.context);
        } else {
            try {
                // Reads the platform's ActivityThread activity map through reflection. Any missing
                // class, method or field lands in the catch below as an error result.
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                        .invoke(null);
                Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
                activitiesField.setAccessible(true);

                Map activities = (Map) activitiesField.get(activityThread);

                // Takes the first record whose paused flag is false, in the map's iteration order.
                // With several resumed activities, that order decides which one is returned.
                for (Object activityRecord : activities.values()) {
                    Class activityRecordClass = activityRecord.getClass();
                    Field pausedField = activityRecordClass.getDeclaredField("paused");
                    pausedField.setAccessible(true);

                    if (!pausedField.getBoolean(activityRecord)) {
                        Field activityField = activityRecordClass.getDeclaredField("activity");
                        activityField.setAccessible(true);

                        return ActivityResult.ok((Activity) activityField.get(activityRecord));
                    }
                }
                // Reached when the map is empty or every record is paused.
                return ActivityResult.error(new AdError(
                        ErrorCode.AD_CONTROLLER_GET_ACTIVITY_FAILED_WITHOUT_EXCEPTION));
            } catch (Exception e) {
                return ActivityResult.error(new AdError(
                        ErrorCode.AD_CONTROLLER_GET_ACTIVITY_FAILED_WITH_EXCEPTION,
                        e));
            }
        }
    }

    /**
     * Starts loading an ad for the slot.
     */
    public void loadAd() {
        FiveAdState updatedState;
        // Only NOT_LOADED may start a load. A second loadAd finds LOADING or a later state and
        // raises a fatal error instead.
        synchronized (stateLock) {
            FiveAdState prevState = adState;
            if (prevState == FiveAdState.NOT_LOADED) {
                adState = FiveAdState.LOADING;
            }
            updatedState = prevState;
        }

        if (updatedState != FiveAdState.NOT_LOADED) {
            onFatalError(
                    new AdError(
                            ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_LOAD_AD,
                            "CurrentState: " + updatedState.name()));
            return;
        }

        // Everything below reads the selector's environment and cache snapshot. The current time
        // is taken once, so every check in this load uses the same instant.
        AdSelector selector = dependencies.adSelector;
        SlotContext slotContext = this.slotContext;
        SoundState soundState = soundStateController.getState();
        AdLoadEnvironment environment = selector.environment;
        AdAvailabilityChecker checker = selector.checker;
        long currentTimeMillis = System.currentTimeMillis();
        CacheEntry cacheData = environment.adCacheStore.getData();
        AdCacheData cacheIndex = cacheData.data;

        // Collect the cached ads together with their weights for this slot.
        List<AdCandidate> candidates = new ArrayList<>();
        // One candidate is built per cached ad, whether or not it can play. Playability, weight
        // and not-before time are kept for the selection step.
        for (Ad ad : cacheIndex.ads) {
            // An ad with no not-before entry gets 0, which never blocks selection.
            Long notBefore = cacheIndex.notBeforeTimes.get(ad.adId);
            long notBeforeMs = 0L;
            if (notBefore != null) {
                notBeforeMs = notBefore;
            }
            int weight;
            Map<String, List<AdWeight>> slotWeights = cacheIndex.slotWeights;
            // When the slot has a weight list, an ad missing from it gets weight 0 and is later
            // excluded. When there is no list at all, each ad gets weight 1. For example, a list
            // of only [A:5] gives A 5 and B 0.
            if (slotWeights != null && slotWeights.get(slotContext.slotId) != null) {
                weight = 0;
                for (AdWeight adWeight : cacheIndex.slotWeights.get(slotContext.slotId)) {
                    if (adWeight.adId.equals(ad.adId)) {
                        weight = adWeight.weight;
                        break;
                    }
                }
            } else {
                weight = 1;
            }
            // The cache status from storage feeds both the playability check here and the
            // COMPLETE/ENOUGH test during selection.
            AdCacheState cacheState = AdCacheData.getCacheState(ad, environment.storage);
            boolean playable = checker.isPlayable(ad, slotContext.slotId, slotContext.format,
                    cacheState.cacheStatus, currentTimeMillis);
            candidates.add(new AdCandidate(cacheState, notBeforeMs, weight, playable));
        }

        // A missing media config or a missing slot config ends the load through
        // selector.notifyError.
        MediaConfig mediaConfig = cacheData.mediaConfig;
        ActivityResult<AdLoadContext> resultLoadContext;
        if (mediaConfig == null) {
            resultLoadContext = ActivityResult.error(
                    new AdError(ErrorCode.EMPTY_MEDIA_CONFIG, "media config is empty"));
        } else {
            SlotConfig slotConfig = null;
            // This loop has no break, so when several configs match both format and slot id, the
            // last one wins.
            for (SlotConfig config : mediaConfig.slotConfigs) {
                if (config.formats.contains(slotContext.format)
                        && config.slotId.equals(slotContext.slotId)) {
                    slotConfig = config;
                }
            }
            if (slotConfig == null) {
                resultLoadContext = ActivityResult.error(
                        new AdError(ErrorCode.BAD_SLOT_ID,
                                "config for slot id " + slotContext.slotId + " is not found"));
            } else if (!slotContext.isNativeApi || slotConfig.nativeApiAllowed) {
                // Allowed when the slot is not using the native API, or when the matching config
                // allows it.
                resultLoadContext = ActivityResult.ok(new AdLoadContext(
                        slotContext,
                        cacheData.mediaConfig,
                        slotConfig,
                        cacheData,
                        candidates,
                        environment.getEnvironmentInfo(),
                        soundState,
                        currentTimeMillis));
            } else {
                resultLoadContext = ActivityResult.error(
                        new AdError(ErrorCode.LOAD_AD_ERROR_NATIVE_API_IS_NOT_ALLOWED));
            }
        }

        // Errors up to this point are reported through the selector with this controller. No fatal
        // error is raised here directly.
        if (!resultLoadContext.isOk) {
            selector.notifyError(resultLoadContext.error, this);
            return;
        }

        AdLoadContext loadContext = resultLoadContext.value;
        String loadSlotId = loadContext.slotContext.slotId;
        SlotConfig loadSlotConfig = null;
        // This second lookup matches on slot id alone and stops at the first match. It can
        // therefore pick a different config than the format-aware loop above.
        for (SlotConfig config : loadContext.mediaConfig.slotConfigs) {
            if (config.slotId.equals(loadSlotId)) {
                loadSlotConfig = config;
                break;
            }
        }
        // Reported asynchronously by posting an error task to the selector's handler.
        if (loadSlotConfig == null) {
            AdError error = new AdError(ErrorCode.AD_CHECK_ERROR_SLOT_CONFIG_NOT_FOUND);
            selector.handler.post(new AdSelector.ErrorTask(selector, this, error));
            return;
        }

        // With useAdRequest off, an ad is chosen from the cache on this thread. Otherwise a
        // request thread is started at the end of the method.
        if (!loadSlotConfig.useAdRequest) {
            // Select one of the cached ads locally.
            LocalAdSelector localSelector = selector.localSelector;
            SlotContext candidateSlotContext = loadContext.slotContext;
            ActivityResult<PreparedAd> selectionResult = null;
            // A draw below suppressionRate suppresses the load. For example, a rate of 0.2
            // suppresses about one load in five, and a rate of 0 never suppresses.
            if (!(localSelector.random.nextDouble() < loadContext.slotConfig.suppressionRate)) {
                List<AdCandidate> eligible = new ArrayList<>();
                for (AdCandidate candidate : loadContext.candidates) {
                    String candidateSlotId = candidateSlotContext.slotId;
                    FiveAdFormat candidateFormat = candidateSlotContext.format;
                    long requestTime = loadContext.requestTime;
                    Ad ad = candidate.cacheState.ad;
                    boolean selectable = false;
                    // An ad is selectable only when the checker accepts it and it has not expired
                    // at request time. The slot must not be excluded and, if an allow list exists,
                    // must be on it. Its weight must be positive, its cache must be COMPLETE or
                    // ENOUGH, and its not-before time must have passed.
                    if (localSelector.checker.isEligible(ad, candidateSlotId, candidateFormat)
                            && ad.expiresAt >= requestTime) {
                        List<String> excludedSlotIds = ad.excludedSlotIds;
                        if (excludedSlotIds == null || !excludedSlotIds.contains(candidateSlotId)) {
                            List<String> allowedSlotIds = ad.allowedSlotIds;
                            if ((allowedSlotIds == null || allowedSlotIds.contains(candidateSlotId))
                                    && candidate.weight > 0) {
                                CacheStatus cacheStatus = candidate.cacheState.cacheStatus;
                                selectable = (cacheStatus == CacheStatus.COMPLETE
                                        || cacheStatus == CacheStatus.ENOUGH)
                                        && candidate.notBefore <= requestTime;
                            }
                        }
                    }
                    if (selectable) {
                        eligible.add(candidate);
                    }
                }
                // Weighted random pick; drop candidates that cannot be prepared and retry.
                while (!eligible.isEmpty()) {
                    // Builds cumulative offsets. For example, weights 2, 1 and 3 give offsets [0,
                    // 2, 3] and a total of 6. Every eligible weight is positive, so the total is
                    // above zero.
                    double totalWeight = 0.0;
                    double[] offsets = new double[eligible.size()];
                    int count = 0;
                    for (AdCandidate candidate : eligible) {
                        offsets[count] = totalWeight;
                        totalWeight += candidate.weight;
                        count++;
                    }
                    // The point is uniform in [0, total). With the example above, 2.5 falls in [2,
                    // 3) and picks index 1.
                    double point = localSelector.random.nextDouble() * totalWeight;
                    int index = 0;
                    // The linear scan stops at the first interval containing the point. Any point
                    // at or past the last offset takes the last index, so 4.0 in the example picks
                    // index 2, and a single candidate picks index 0 at once.
                    while (true) {
                        int last = count - 1;
                        if (index >= last) {
                            index = last;
                            break;
                        }
                        if (offsets[index] <= point && point < offsets[index + 1]) {
                            break;
                        }
                        index++;
                    }
                    // The picked candidate is removed before preparing it. If preparation returns
                    // null, the next pass re-weights only the remaining candidates.
                    AdCandidate picked = eligible.remove(index);
                    PreparedAd preparedAd = localSelector.adPreparer.prepare(picked.cacheState.ad);
                    if (preparedAd != null) {
                        selectionResult = ActivityResult.ok(preparedAd);
                        break;
                    }
                }
                // When nothing could be prepared, the preparer's last error is taken and cleared
                // under its lock. If none was recorded, NO_CACHED_AD is reported.
                if (selectionResult == null) {
                    ErrorHolder errorHolder = localSelector.lastError;
                    AdError lastError;
                    synchronized (errorHolder.lock) {
                        lastError = errorHolder.error;
                        errorHolder.error = null;
                    }
                    selectionResult = ActivityResult.error(lastError == null
                            ? new AdError(ErrorCode.NO_CACHED_AD) : lastError);
                }
            } else {
                selectionResult = ActivityResult.error(ErrorCode.SUPPRESSED);
            }
            // A prepared ad is handed to the selector's handler as an AdSelected task together
            // with the load context.
            if (selectionResult.isOk) {
                PreparedAd preparedAd = selectionResult.value;
                selector.handler.post(new AdSelectedTask(selector, preparedAd, loadContext, this));
                return;
            }
            selector.notifyError(selectionResult.error, this);
            return;
        }

        // The remote request runs on a new thread. Its callback receives the selector, this
        // controller and the load context.
        TaskExecutor executor = selector.executor;
        AdRequestCallback callback = new AdRequestCallback(selector, this, loadContext);
        new Thread(new AdRequestTask(executor, loadContext, callback)).start();
    }

    /**
     * The played position is read before the context check, so even the error beacon carries it.
     */
    public void onClick() {
        int viewTimeMs = (this.assetController != null) ?
                this.assetController.getPosition() :
                0;
        AdContext adContext = this.adContextRef.get();

        // First, check the adContext.
        if (adContext == null) {
            showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLICK),
                    viewTimeMs);
            return;
        }

        // Reads the reference a second time. The beacon and the click task below use this second
        // value.
        AdContext validAdContext = this.adContextRef.get();
        if (validAdContext == null) {
            showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_DO_REDIRECT),
                    viewTimeMs);
        } else {
            Beacon beacon =
                createBeacon(BeaconType.REDIRECT, viewTimeMs);
            // The click listener is notified only when the dependency flag is on, and the same
            // flag is passed to the URL task.
            boolean clickCallbackEnabled = dependencies.clickCallbackEnabled.get();
            if (clickCallbackEnabled) {
                this.mainThreadPoster.handler.post(new ClickNotifyTask(mainThreadPoster));
            }
            sendBeaconsForEvent(BeaconTrigger.CLICK_BEACON);

            // Opening the click URL runs on its own thread with the REDIRECT beacon built above.
            OpenClickUrlTask requestTask = new OpenClickUrlTask(
                    this,
                    beacon,
                    validAdContext,
                    clickCallbackEnabled);
            Thread thread = new Thread(requestTask);
            thread.start();
        }

        // Notify the OMID session of the click.
        OmidSession omidSession = adContext.omidSession;
        // The OMID click is reported only when the session has media events. A reflection failure
        // is logged and does not stop the click.
        if (omidSession != null) {
            Object mediaEvents = omidSession.mediaEvents;
            if (mediaEvents != null) {
                Object interactionType = OmidReflection.interactionTypeClick;
                ActivityResult result = OmidReflection.invoke(
                        OmidReflection.mediaEventsUserInteraction, void.class, mediaEvents,
                        interactionType);
                if (!result.isOk) {
                    omidSession.logger.log(result.error.describe());
                }
            }
        }
    }

    /**
     * Called when the main ad asset is ready for playback.
     */
    public void onReady() {
        // Setting the flag makes onTick stop timeout checks and start per-tick updates. Resetting
        // the deadline keeps a later check from firing.
        this.mainAssetLoaded = true;
        mainAssetLoadDeadline = Long.MAX_VALUE;
        CacheEntry cacheData = dependencies.adCacheStore.getData();
        MediaConfig mediaConfig = cacheData.mediaConfig;

        // The READY beacon is sent only when the cached media config enables it. It is built
        // before the null check on the ad context below.
        if (mediaConfig != null && mediaConfig.readyBeaconEnabled) {
            Beacon beacon = createBeacon(BeaconType.READY, 0L);
            sendBeacon(beacon);
        }

        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            return;
        }

        // Notify the OMID session through its ad events.
        OmidSession omidSession = adContext.omidSession;
        // A failure in the OMID ready event is only logged.
        if (omidSession != null) {
            ActivityResult result = OmidReflection.invoke(
                    OmidReflection.adEventsReady, void.class, omidSession.adEvents);
            if (!result.isOk) {
                omidSession.logger.log(result.error.describe());
            }
        }
    }

    /**
     * Updates the user's sound setting and notifies the sound state listeners.
     */
    public void setSoundEnabled(final boolean enabled) {
        // Replaces only the user mode and keeps the volume, slot and initial modes.
        SoundStateStore controller = this.soundStateController;
        SoundState updatedState;
        List<SoundStateListener> listeners;

        // The new state and the listener snapshot are taken under the store's lock. Listeners are
        // then called after leaving it, so their code does not run while the lock is held.
        synchronized (controller.lock) {
            SoundState prevState = controller.state;
            SoundMode newSoundMode = enabled ? SoundMode.ENABLED : SoundMode.DISABLED;
            updatedState = new SoundState(
                    newSoundMode,
                    prevState.volumeMode,
                    prevState.slotMode,
                    prevState.initialMode);
            controller.state = updatedState;
            listeners = controller.listeners.snapshot();
        }
        for (SoundStateListener listener : listeners) {
            listener.onSoundStateChanged(updatedState);
        }
    }

    /**
     * Only LOADING may complete a load. A late or repeated onLoad is reported as a view error with
     * 0 ms played.
     */
    public void onLoad(@NonNull final AdContext adContext) {
        FiveAdState updatedState;
        synchronized (stateLock) {
            FiveAdState prevState = adState;
            if (prevState == FiveAdState.LOADING) {
                adState = FiveAdState.LOADED;
            }
            updatedState = prevState;
        }

        if (updatedState != FiveAdState.LOADING) {
            showErrorWithCode(
                    new AdError(
                            ErrorCode.AD_CONTROLLER_UNEXPECTED_STATE_ON_LOAD,
                            "CurrentState: " + updatedState.name()),
                    0);
            return;
        }

        // Set the adContext with the loaded ad.
        adContextRef.set(adContext);

        mainAssetLoadTime = adContext.ad.mainAssetLoadTime;
        // A failure while setting up the views is reported, and the load beacons are not sent.
        {
            CreativeView newAssetController;
            try {
                // A creation failure raises a fatal error and returns, so none of the load beacons
                // or registrations below happen.
                newAssetController =
                        CreativeView.create(this.context,
                                this.dependencies,
                                adContext,
                                this);
            } catch (AdLoadException error) {
                onFatalError(new AdError(error.errorCode));
                return;
            }
            playbackBeaconTracker =
                    new PlaybackBeaconTracker(
                            adContext.ad,
                            dependencies.beaconConfig,
                            this);

            // 1. Update the sound state to match the slot config.
            // 2. Reflect the updated sound state to `assetController`.
            SoundStateStore controller = this.soundStateController;
            SlotConfig slotConfig = adContext.slotConfig;
            SoundState updatedSoundState;
            List<SoundStateListener> listeners;
            // Takes the slot's sound mode from the slot config while keeping the other modes.
            // Listeners, including this controller, are called with the old assetController still
            // in place.
            synchronized (controller.lock) {
                SoundState prevSoundState = controller.state;
                SoundMode slotSoundMode = slotConfig.soundMode;
                updatedSoundState = new SoundState(
                        prevSoundState.userMode,
                        prevSoundState.volumeMode,
                        slotSoundMode,
                        prevSoundState.initialMode);
                controller.state = updatedSoundState;
                listeners = controller.listeners.snapshot();
            }
            for (SoundStateListener listener : listeners) {
                listener.onSoundStateChanged(updatedSoundState);
            }
            // Because the listeners above ran before this assignment, the new view gets its sound
            // setting explicitly on the next lines.
            this.assetController = newAssetController;
            customLayoutController = new LayoutController(newAssetController);
            newAssetController.setSoundEnabled(isSoundEnabled());

            // When a container exists, a custom layout config is required. Without one, the load
            // ends with a view error before the OMID setup, the beacons and the system event
            // registration.
            if (adContainerView != null) {
                FormatConfig formatConfig =
                        Ad.findFormatConfig(adContext.ad, adContext.slotContext.slotId);
                // Without a custom layout config, the error is reported and the load ends there.
                if (formatConfig == null || formatConfig.customLayoutConfig == null) {
                    showErrorWithCode(
                            new AdError(ErrorCode.CUSTOM_LAYOUT_CONTROLLER_NO_CONFIG),
                            0);
                    return;
                }

                CustomLayoutEventHandler eventHandler = new CustomLayoutEventHandler(this);

                // Binds the container before applying the config and before attaching the layout
                // controller.
                adContainerView.bind(
                        this.assetController,
                        adContext,
                        this,
                        eventHandler,
                        null);
                adContainerView.applyConfig(formatConfig.customLayoutConfig);
                customLayoutController.attach(adContainerView);
            }

            // Register the ad view with the OMID session and start the session.
            OmidSession omidSession = adContext.omidSession;
            // Registers the view first and then starts the session. Each failure is reported
            // through the error reporter without stopping the load.
            if (omidSession != null) {
                CreativeView adView = this.assetController;
                ActivityResult registerResult = OmidReflection.invoke(
                        OmidReflection.sessionRegisterAdView, void.class, omidSession.session,
                        adView);
                if (!registerResult.isOk) {
                    omidSession.errorReporter.report(
                            OmidErrorReporter.ErrorType.ERROR_DURING_RESOURCE_LOAD,
                            omidSession.resource,
                            registerResult.error);
                }
                OmidSession startedSession = adContext.omidSession;
                ActivityResult startResult = OmidReflection.invoke(
                        OmidReflection.sessionStart, void.class, startedSession.session);
                if (!startResult.isOk) {
                    startedSession.errorReporter.report(
                            OmidErrorReporter.ErrorType.ERROR_DURING_RESOURCE_LOAD,
                            startedSession.resource,
                            startResult.error);
                }
            }
        }

        // The LOAD beacon is sent only after the view setup succeeded, followed by the LOADED
        // lifecycle URLs.
        Beacon beacon = createBeacon(BeaconType.LOAD, 0L);
        sendBeacon(beacon);
        sendBeaconsForEvent(BeaconTrigger.LOADED);

        // Register for the periodic system events, starting the timer on first registration.
        SystemEventUpdater systemEventUpdater = dependencies.systemEventUpdater;
        // Registration happens under the updater's lock, so the check and the add are atomic. The
        // contains check on the snapshot keeps this controller from being added twice.
        synchronized (systemEventUpdater.lock) {
            List<SystemEventListener> registered = systemEventUpdater.listeners.snapshot();
            if (!registered.contains(this)) {
                systemEventUpdater.listeners.references.add(new WeakReference<>(this));
                if (systemEventUpdater.timer == null) {
                    // The first registration creates the shared timer. intervalMs serves as both
                    // the initial delay and the period, so 1000 means the first run at 1 s and
                    // then every second.
                    Timer timer = systemEventUpdater.timer = new Timer();
                    SystemEventTask task = new SystemEventTask(systemEventUpdater);
                    long intervalMs = systemEventUpdater.intervalMs;
                    timer.schedule(task, intervalMs, intervalMs);
                }
            }
        }
        // Listeners hear of the load only after beacons and registration are done.
        this.mainThreadPoster.handler.post(new LoadNotifyTask(this.mainThreadPoster));
    }

    /**
     * Moves to the error state once, sends the error beacons and notifies the listener.
     */
    public final void onFatalError(@NonNull AdError error) {
        // Perform the sanity check and update the state.
        synchronized (stateLock) {
            // ERROR is entered only once. A second fatal error, or a view error arriving after it,
            // returns here without sending another beacon.
            FiveAdState prevState = adState;
            if (prevState == FiveAdState.ERROR) {
                // Do nothing, since we've already notified this instance.
                return;
            }
            adState = FiveAdState.ERROR;
        }

        AdContext adContext = adContextRef.get();
        // The error beacon uses the current ad context, which may still be null during loading,
        // and always reports 0 ms played.
        ErrorBeacon beacon =
            new ErrorBeacon(
                adContext,
                slotContext,
                error,
                soundStateController.getState(),
                0L);
        TaskExecutor executor = dependencies.taskExecutor;
        ErrorBeaconTask task =
            new ErrorBeaconTask(
                beacon,
                executor.beaconBuilder,
                executor.httpClient,
                executor.errorReporter);
        executor.beaconQueue.enqueue(task);
        sendBeaconsForEvent(BeaconTrigger.ERROR);

        // Notify the listener of the error.
        final FiveAdErrorCode errorCode = error.getErrorCode();
        // The load error notification is used here, while showErrorWithCode posts the view error
        // notification instead.
        this.mainThreadPoster.handler.post(new LoadErrorNotifyTask(this.mainThreadPoster, errorCode));

        // Closing the full screen view and detaching views is posted to the main looper, so this
        // method can be called from any thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenActivityHolder != null) {
                    fullScreenActivityHolder.close();
                    fullScreenActivityHolder = null;
                }
                cleanupView();
            }
        });
    }

    /**
     * The played time is read first, so the error path can report it as well.
     */
    public void onQuestionnaireAnswer(final int choiceId) {
        int timePlayedMs = this.assetController != null ?
                this.assetController.getPosition() :
                0;
        // First, check the adContext.
        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_ANSWER),
                    timePlayedMs);
        } else {
            Map<String, String> params = new HashMap<>();
            // The choice id goes into the "ch" parameter as a decimal string. For example, 3
            // becomes "3".
            params.put("ch", "" + choiceId);
            Beacon beacon =
                createBeacon(BeaconType.QUESTIONNAIRE, timePlayedMs);
            beacon.parameters = params;
            sendBeacon(beacon);
        }
    }

    public void showError(@NonNull AdError error) {
        // With no ad available, refresh the ad cache once it has expired.
        if (error.getErrorCode() == FiveAdErrorCode.NO_AD) {
            // On NO_AD, the cache is refreshed once its age passes the configured expiration, or
            // 30 minutes (1,800,000 ms) without a media config. For example, an update at time T
            // and now at T+1,900,000 triggers the refresh.
            CacheEntry cacheData = dependencies.adCacheStore.getData();
            long expirationPeriod = cacheData.mediaConfig != null ?
                cacheData.mediaConfig.cacheExpirationMs :
                1000 * 60 * 30;
            long ts = System.currentTimeMillis();
            if (ts > cacheData.lastUpdatedAt + expirationPeriod) {
                dependencies.adCacheUpdater.update();
            }
        }
        // The refresh check never blocks the error. The fatal error path always follows.
        onFatalError(error);
    }

    /**
     * Same once-only ERROR transition as onFatalError, except that the beacon carries the played
     * time and listeners receive the view error notification.
     */
    public void showErrorWithCode(@NonNull AdError error, final int timePlayedMs) {
        // Update the state variables first.
        synchronized (stateLock) {
            FiveAdState prevState = adState;
            if (prevState == FiveAdState.ERROR) {
                return;
            }
            adState = FiveAdState.ERROR;
        }

        AdContext adContext = adContextRef.get();
        ErrorBeacon beacon = new ErrorBeacon(
            adContext,
            slotContext,
            error,
            soundStateController.getState(),
            timePlayedMs);
        TaskExecutor executor = dependencies.taskExecutor;
        ErrorBeaconTask task =
            new ErrorBeaconTask(
                beacon,
                executor.beaconBuilder,
                executor.httpClient,
                executor.errorReporter);
        executor.beaconQueue.enqueue(task);
        sendBeaconsForEvent(BeaconTrigger.ERROR);

        // Notify the listener of the error.
        final FiveAdErrorCode errorCode = error.getErrorCode();
        this.mainThreadPoster.handler.post(new ViewErrorNotifyTask(this.mainThreadPoster, errorCode));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (fullScreenActivityHolder != null) {
                    fullScreenActivityHolder.close();
                    fullScreenActivityHolder = null;
                }
                cleanupView();
            }
        });
    }

    /**
     * Reflects a sound state change to the creative view and the OMID session.
     */
    @Override
    public void onSoundStateChanged(final SoundState soundState) {
        // Sound is applied to the view only if one exists. During onLoad, the new view is set
        // separately after assignment.
        boolean soundEnabled = soundState.isSoundEnabled();

        if (assetController != null) {
            assetController.setSoundEnabled(soundEnabled);
        }

        // Update the OMID volume.
        AdContext adContext = adContextRef.get();
        if (adContext != null) {
            OmidSession omidSession = adContext.omidSession;
            if (omidSession != null) {
                // OMID receives full volume or mute only, 1.0 or 0.0, and only when the session
                // has media events.
                float volume = soundEnabled ? 1.0f : 0.0f;
                Object mediaEvents = omidSession.mediaEvents;
                if (mediaEvents != null) {
                    ActivityResult result = OmidReflection.invoke(
                            OmidReflection.mediaEventsVolumeChange, void.class, mediaEvents,
                            Float.valueOf(volume));
                    if (!result.isOk) {
                        omidSession.logger.log(result.error.describe());
                    }
                }
            }
        }
    }

    /**
     * Tracks the playback progress for the playback beacons.
     */
    public void onPlaybackProgress(final long positionMs, final double playbackRatio) {
        // Beacons without REAL time type are skipped here. Already-sent beacons are skipped too.
        maxPlaybackRatio = Math.max(maxPlaybackRatio, playbackRatio);
        for (PlaybackBeacon beacon : playbackBeaconTracker.beacons) {
            if (beacon.sent) {
                continue;
            }
            PlaybackBeaconSetting setting = beacon.setting;
            if (setting.timeType != TimeType.REAL) {
                continue;
            }
            // While the ratio meets the threshold, time between calls accumulates. The first call
            // inside the range only marks it and adds nothing.
            if (ViewHelper.meetsThreshold(playbackRatio, setting.ratioThreshold)) {
                if (beacon.inRange) {
                    // Example with durationMs 2000 and calls at 0, 1000 and 2000 ms in range: the
                    // totals are 0, 1000 and 2000, so the beacon fires at 2000.
                    long elapsed = positionMs - beacon.lastPositionMs;
                    beacon.accumulatedMs += elapsed;
                } else {
                    beacon.inRange = true;
                }
                if (beacon.accumulatedMs >= beacon.setting.durationMs) {
                    beacon.fire(beacon.accumulatedMs);
                }
            } else {
                // We've exited the tracked area.
                if (beacon.inRange) {
                    // Leaving the range resets the total only in SUCCESSION mode. Other modes keep
                    // counting across separate in-range stretches.
                    if (beacon.setting.countingMode
                            == CountingMode.SUCCESSION) {
                        beacon.accumulatedMs = 0;
                    }
                    beacon.inRange = false;
                }
            }
            // Stored on every call, including out-of-range ones, so the next in-range call
            // measures from the latest position.
            beacon.lastPositionMs = positionMs;
        }
    }

    /**
     * Does nothing without a creative view, because the beacon needs its playback position.
     */
    public void openUrl(final String url) {
        if (assetController == null) {
            return;
        }
        final int position = assetController.getPosition();

        Map<String, String> map = new HashMap<>();
        map.put("to", url);
        // The OPEN_URL beacon records the target in the "to" parameter before the activity starts.
        Beacon beacon = createBeacon(BeaconType.OPEN_URL, position);
        beacon.parameters = map;
        sendBeacon(beacon);

        final Uri uri = Uri.parse(url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because the stored context may not be an Activity, and Android
        // requires that flag when starting an activity from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityTracked(context, intent);
    }

    /**
     * Needs a loaded ad context; without one, a view error is raised with the previous played
     * time.
     */
    public final void replay(final int previousTimePlayedMs, final boolean isCalledFromAdContent) {
        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_REPLAY),
                    previousTimePlayedMs);
            return;
        }

        // The REPLAY beacon and the REWIND lifecycle URLs are sent only for replays started by the
        // ad content.
        if (isCalledFromAdContent) {
            Beacon beacon =
                createBeacon(BeaconType.REPLAY, previousTimePlayedMs);
            sendBeacon(beacon);
            sendBeaconsForEvent(BeaconTrigger.REWIND);
        }

        // Playback restarts and listeners are notified on every replay, whatever started it.
        if (assetController != null) {
            assetController.play();
        }
        mainThreadPoster.handler.post(new ReplayNotifyTask(mainThreadPoster));
    }

    @Override
    public void onTick() {
        // After the main asset is ready, each tick refreshes playback state and, in full screen,
        // the layout and both ad view positions.
        if (this.mainAssetLoaded) {
            if (this.assetController != null) {
                this.assetController.updatePlaybackState();
            }
            if (fullScreenActivityHolder != null) {
                fullScreenActivityHolder.updateLayout();
                FullscreenController fsHolder = fullScreenActivityHolder;
                // One position is read per tick and passed to both full screen views.
                int playbackPositionMs = fsHolder.adController.getPosition();
                if (fsHolder.primaryAdView != null) {
                    fsHolder.primaryAdView.updatePosition(playbackPositionMs);
                }
                if (fsHolder.secondaryAdView != null) {
                    fsHolder.secondaryAdView.updatePosition(playbackPositionMs);
                }
            }
        } else {
            // Before readiness, the deadline is compared against uptime. While it stays at
            // Long.MAX_VALUE, no timeout is raised.
            long currentTimestamp = SystemClock.uptimeMillis();
            if (currentTimestamp > mainAssetLoadDeadline) {
                showErrorWithCode(
                    new AdError(ErrorCode.AD_CONTROLLER_MAIN_ASSET_LOAD_TIMEOUT),
                    0);
            }
        }
    }

    // region Callbacks, intermediaries

    /**
     * Sends the ad's lifecycle beacons for the given trigger. For triggers that are not
     * repeatable, each URL is sent only once.
     *
     * @param beaconTrigger The life cycle event.
     */
    public final void sendBeaconsForEvent(
            @NonNull final BeaconTrigger beaconTrigger) {
        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            return;
        }

        List<LifecycleBeacon> adBeaconMap = adContext.ad.lifecycleBeacons;
        if (adBeaconMap == null) {
            return;
        }

        // Only beacons whose trigger matches are sent. When the ad has no lifecycle beacons,
        // nothing is sent.
        for (LifecycleBeacon ad : adBeaconMap) {
            if (ad.trigger != beaconTrigger) {
                continue;
            }
            String url = ad.url;
            // For beacons that should not be deduplicated, send the beacon right away
            // regardless of if we've sent it previously.
            if (beaconTrigger.repeatable) {
                // Repeatable triggers send every matching URL on every call, including duplicates
                // in the list.
                TaskExecutor executor = dependencies.taskExecutor;
                executor.auxBeaconQueue.enqueue(new AuxBeaconTask(url, executor.httpClient));
            } else {
                // Non-repeatable triggers keep a per-trigger URL set. For example, one CLOSE URL
                // listed twice, or a second close, is sent only once.
                if (!sentBeaconTypes.containsKey(beaconTrigger)) {
                    sentBeaconTypes.put(
                        beaconTrigger,
                        new HashSet<>());
                }
                Set<String> sentBeaconUrls = sentBeaconTypes.get(beaconTrigger);
                // The send happens only when the URL is new to the set for this trigger.
                boolean addedToSet = sentBeaconUrls.add(url);
                if (addedToSet) {
                    TaskExecutor executor = dependencies.taskExecutor;
                    executor.auxBeaconQueue.enqueue(new AuxBeaconTask(url, executor.httpClient));
                }
            }
        }
    }

    /**
     * Queued on the main beacon queue, while lifecycle and playback URLs use the aux beacon queue.
     */
    public final void sendBeacon(@NonNull final Beacon beacon) {
        TaskExecutor executor = dependencies.taskExecutor;
        executor.beaconQueue.enqueue(
            new BeaconSendTask(
                beacon,
                executor.beaconBuilder,
                executor.httpClient));
    }

    // endregion

    // Starts the activity and reports the click intent to SafeDK.
    public static void startActivityTracked(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // The log line is written before the null check. A null intent then returns without
        // starting anything.
        if (intent == null) {
            return;
        }
        // Reports the intent as an ad click before starting the activity.
        BrandSafetyUtils.detectAdClick(intent, "com.elvovia.ad");
        context.startActivity(intent);
    }

    // region Helpers

    public boolean isSoundEnabled() {
        return this.soundStateController.getState().isSoundEnabled();
    }

    /**
     * Releases the view's references and drops it, so later calls see no assetController.
     */
    public final void cleanupView() {
        if (assetController != null) {
            assetController.removeReferences();
        }
        this.assetController = null;

        FrameLayout container = this.adContainerView;
        // The parent is captured before removal, since the container has none afterwards.
        // Capturing it first is what lets the old parent be re-laid out.
        ViewGroup parent = container != null ? (ViewGroup) container.getParent() : null;
        ViewHelper.removeFromParent(adContainerView);
        if (parent != null) {
            parent.requestLayout();
        }
    }

    /**
     * Uses this controller's slot id. Returns null until an ad context is set.
     */
    public final FormatConfig getFormatConfig() {
        AdContext adContext = adContextRef.get();
        if (adContext == null) {
            return null;
        }
        return Ad.findFormatConfig(adContext.ad, this.slotContext.slotId);
    }

    @Nullable
    public AdContext getAdContext() {
        return this.adContextRef.get();
    }

    /**
     * Locks stateLock so the caller sees the latest transition.
     */
    public FiveAdState getState() {
        synchronized (stateLock) {
            return this.adState;
        }
    }
    // endregion

    public void onPause() {
        // Stops the creative on pause. Nothing happens if no view exists.
        if (assetController != null) {
            assetController.stop();
        }
    }

    // Pauses or resumes the creative for the user.
    public void togglePause() {
        if (assetController != null) {
            assetController.toggleUserPause();
        }
    }

    // A fatal error of the full screen view.
    public final void onFatalError() {
        // Uses the full screen error code and follows the usual once-only fatal error path.
        onFatalError(new AdError(ErrorCode.FULLSCREEN_FATAL_ERROR));
    }

    /**
     * Sends the URL of a playback beacon whose condition was met.
     */
    @Override
    public void onFired(final long value, @NonNull final PlaybackBeaconSetting setting) {
        // Only the setting's URL is sent. The value argument is not used here.
        TaskExecutor executor = dependencies.taskExecutor;
        executor.auxBeaconQueue.enqueue(new AuxBeaconTask(setting.url, executor.httpClient));
    }

    // region Full screen
    @Nullable
    public FullscreenController fullScreenActivityHolder = null;
    /**
     * Set in onLoad to wrap the new creative view, and attached to the container when one exists.
     */
    @Nullable
    public LayoutController customLayoutController;

    // endregion

}
