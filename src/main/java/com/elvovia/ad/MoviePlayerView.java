/*
 * Displays a video ad creative and keeps a movie player in step with the ad's visibility, the
 * user's pause toggle and the player's own callbacks. The view moves through PlayerState values:
 * prepare starts loading, the prepare callback marks the movie ready, and updatePlaybackState
 * starts, pauses or resumes playback whenever visibility or user pause changes. Player callbacks
 * and playback transitions are forwarded to the AdController held as stateController, which sends
 * tracking beacons, notifies listeners on the main thread and reports errors. Open Measurement
 * media events are sent by reflection, and their failures are only logged. The state and
 * userPaused fields are shared by all of these paths; the userPaused flag and the visibility flag
 * are written under lock.
 */
package com.elvovia.ad;

import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.ViewUpdater;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.NotifyCompleteRunnable;
import com.elvovia.ad.internal.NotifyPauseRunnable;
import com.elvovia.ad.internal.ad.beacon.PlaybackBeaconSetting;
import com.elvovia.ad.internal.ad.beacon.BeaconMeasure;
import com.elvovia.ad.internal.ad.beacon.BeaconTarget;
import com.elvovia.ad.internal.ad.beacon.BeaconType;
import com.elvovia.ad.internal.ad.beacon.BeaconTrigger;
import com.elvovia.ad.internal.ad.format_config.CompletionAction;
import com.elvovia.ad.internal.ad.format_config.CompletionConfig;
import com.elvovia.ad.internal.ad.format_config.FormatConfig;
import com.elvovia.ad.internal.beacon.PlaybackBeacon;
import com.elvovia.ad.internal.beacon.PlaybackBeaconTracker;
import com.elvovia.ad.internal.beacon.PlayerType;
import com.elvovia.ad.internal.movie.DefaultMoviePlayer;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.omid.OmidReflection;
import com.elvovia.ad.internal.util.ActivityResult;
import com.elvovia.ad.internal.view.ContainerView;
import com.elvovia.ad.internal.view.MovieView;

/**
 * Acts both as the movie surface's callback and as the player's listener, so player events arrive
 * here and are turned into state changes and controller calls.
 */
public class MoviePlayerView extends CreativeView implements MovieView.Callback, MoviePlayer.Listener {
    /**
     * Chosen once in the constructor by createMoviePlayer and never replaced; release, pause,
     * start and replay all go to this instance.
     */
    public final com.elvovia.ad.internal.movie.MoviePlayer moviePlayer;
    /**
     * The class name followed by this instance's identity hash code in decimal, giving a
     * per-instance tag.
     */
    public final String instanceTag;
    public final AdLocator adLocator;
    public final AdLogger logger;
    /**
     * Starts as IDLE; every transition is made by a method of this class, and most callbacks
     * ignore events that arrive in an unexpected state.
     */
    public PlayerState state;
    // Toggled by the user; while set, playback stays paused regardless of visibility.
    public boolean userPaused;
    /**
     * Starts true and is pushed to the player again in onMoviePlayerPrepare, so a value set before
     * preparation still reaches the player.
     */
    public boolean soundEnabled;

    /**
     * The first pass runs IDLE, PREPARING, FIRST_FRAME_RENDERED, then PLAYING and PAUSED, ending
     * at PLAYBACK_COMPLETED. A replay runs PREPARING_FOR_REPLAY, PREPARED_FOR_REPLAY, then
     * PLAYING. ERROR is set only by onMoviePlayerError.
     */
    public enum PlayerState {
        ERROR,
        IDLE,
        PREPARING,
        FIRST_FRAME_RENDERED,
        PLAYING,
        PAUSED,
        PLAYBACK_COMPLETED,
        PREPARING_FOR_REPLAY,
        PREPARED_FOR_REPLAY
    }

    /**
     * When the error code invalidates the cache, ads sharing this movie key are removed so the
     * same movie is not served again. The error then goes to the controller with the current
     * position. Anything thrown is logged remotely and not rethrown to the player.
     */
    public final void onMoviePlayerError(AdError error) {
        int positionMs;
        try {
            if (error.code.invalidatesCache) {
                this.adLocator.removeAdsWithSlot(this.adContext.ad.movieKey);
            }
            this.state = PlayerState.ERROR;
            CreativeViewListener listener = this.stateController;
            positionMs = this.moviePlayer.getCurrentPositionMs();
            ((AdController) listener).showErrorWithCode(error, positionMs);
        } catch (Throwable th) {
            RemoteLogger.logException(th);
        }
    }

    /**
     * The cache entry for the movie key, a new surface and a MovieView are built first and handed
     * to either implementation. The context's player type picks the partial-cache player; any
     * other type gets the default player.
     */
    public final com.elvovia.ad.internal.movie.MoviePlayer createMoviePlayer(Context context, SdkDependencies components, com.elvovia.ad.internal.context.AdContext adContext, ContainerView container) throws com.elvovia.ad.internal.exception.AdLoadException {
        java.io.File cacheEntry = adContext.cache.get(adContext.ad.movieKey);
        com.elvovia.ad.internal.movie.MovieSurface surface = new com.elvovia.ad.internal.movie.MovieSurface(context, components.logger);
        MovieView movieView = new MovieView(context, this, this, container, adContext.config, adContext.ad.movieSize, surface);
        // The partial-cache player runs on the player thread's looper. Without a looper,
        // construction fails with an AdLoadException instead of falling back to the default player.
        if (adContext.playerType == PlayerType.PARTIAL_CACHE_PLAYER) {
            Looper looper = components.playerThread.getLooper();
            if (looper == null) {
                throw new com.elvovia.ad.internal.exception.AdLoadException(ErrorCode.PARTIAL_CACHE_MOVIE_PLAYER_ERROR_CREATE_FAILED_LOOPER_UNAVAILABLE, "", null);
            }
            return new com.elvovia.ad.internal.movie.PartialCacheMoviePlayer(this, cacheEntry, adContext, components.movieCache, movieView, surface, looper, components.logger);
        }
        return new DefaultMoviePlayer(this, cacheEntry, movieView, surface);
    }

    /**
     * The player is released on detach only on API level 24 and above; below that, detaching
     * leaves it alive. Failures are logged, not thrown.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                this.moviePlayer.release();
            }
        } catch (Throwable th) {
            RemoteLogger.logException(th);
        }
    }

    /**
     * Beacon tracking is paused before anything else, so even when the loaded ad is gone no
     * playback time is counted while paused. A missing ad context reports an error and skips the
     * PAUSE beacon, listener notification and media event.
     */
    @Override
    public void onMoviePlayerPause(com.elvovia.ad.internal.movie.MoviePlayer player) {
        int positionMs = player.getCurrentPositionMs();
        AdController adController = (AdController) this.stateController;
        adController.playbackBeaconTracker.pauseTracking();
        com.elvovia.ad.internal.context.AdContext loadedContext = adController.adContextRef.get();
        if (loadedContext == null) {
            adController.showErrorWithCode(new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_PAUSE), positionMs);
            return;
        }
        adController.sendBeacon(adController.createBeacon(BeaconType.PAUSE, positionMs));
        adController.sendBeaconsForEvent(BeaconTrigger.PAUSE);
        ViewUpdater notifier = adController.mainThreadPoster;
        notifier.handler.post(new NotifyPauseRunnable(notifier));
        com.elvovia.ad.internal.omid.OmidSession session = loadedContext.omidSession;
        if (session == null) {
            return;
        }
        Object mediaEvents = session.mediaEvents;
        if (mediaEvents != null) {
            // Failures come back in the result rather than as an exception, so a failed media
            // event is logged and the pause handling still completes.
            ActivityResult result = OmidReflection.invoke(OmidReflection.MEDIA_EVENTS_PAUSE, Void.TYPE, mediaEvents);
            if (!result.isOk) {
                AdLogger sessionLogger = session.logger;
                AdError error = result.error;
                sessionLogger.log(error.describe());
            }
        }
    }

    /**
     * Acts only in the two preparing states; a prepare callback arriving in any other state is
     * ignored. PREPARING becomes FIRST_FRAME_RENDERED and PREPARING_FOR_REPLAY becomes
     * PREPARED_FOR_REPLAY. The closing updatePlaybackState call starts playback at once if the
     * view is already visible enough and not user-paused.
     */
    public void onMoviePlayerPrepare(com.elvovia.ad.internal.movie.MoviePlayer player) {
        PlayerState playerState = this.state;
        if (playerState != PlayerState.PREPARING) {
            if (playerState == PlayerState.PREPARING_FOR_REPLAY) {
                this.state = PlayerState.PREPARED_FOR_REPLAY;
            } else {
                return;
            }
        } else {
            this.state = PlayerState.FIRST_FRAME_RENDERED;
        }
        this.moviePlayer.setSoundEnabled(this.soundEnabled);
        ((AdController) this.stateController).onReady();
        updatePlaybackState();
    }

    @Override
    public boolean isPlaybackCompleted() {
        return this.state == PlayerState.PLAYBACK_COMPLETED;
    }

    @Override
    public int getPosition() {
        return this.moviePlayer.getCurrentPositionMs();
    }

    /**
     * The duration comes from the ad's metadata, not from the player, and is unboxed from an
     * Integer.
     */
    @Override
    public int getDurationMs() {
        return this.adContext.ad.movieDurationMs.intValue();
    }

    /**
     * Acts only from PLAYING. Because the state then becomes PLAYBACK_COMPLETED, a repeated
     * completion callback does nothing.
     */
    @Override
    public void onMoviePlayerComplete(com.elvovia.ad.internal.movie.MoviePlayer player) {
        PlayerState playerState = this.state;
        if (playerState != PlayerState.PLAYING) {
            return;
        }
        this.state = PlayerState.PLAYBACK_COMPLETED;
        int positionMs = this.moviePlayer.getCurrentPositionMs();
        AdController adController = (AdController) this.stateController;
        com.elvovia.ad.internal.context.AdContext loadedContext = adController.adContextRef.get();
        if (loadedContext == null) {
            adController.showErrorWithCode(new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIEW_THROUGH), positionMs);
            return;
        }
        PlaybackBeaconTracker tracker = adController.playbackBeaconTracker;
        long position = positionMs;
        // Position-based beacons not fired yet are fired now that the movie has ended.
        for (PlaybackBeacon beacon : tracker.beacons) {
            if (!beacon.sent) {
                PlaybackBeaconSetting condition = beacon.setting;
                if (condition.target != BeaconTarget.MOVIE || condition.measure != BeaconMeasure.MOVIE_POSITION) {
                    continue;
                }
                // A threshold beyond the final position is logged but the beacon still fires. For
                // example, a 15000 ms threshold with playback ending at 14800 ms logs both numbers
                // and fires at 14800.
                if (position < condition.durationMs) {
                    beacon.logger.log(String.format("eventThresholdMs is larger than movie duration. ccid = %s, thresholdMs = %d, (estimated) movie duration = %d",
                            beacon.ad.getCcid(), Long.valueOf(beacon.setting.durationMs), Long.valueOf(position)));
                }
                beacon.sent = true;
                beacon.listener.onFired(position, beacon.setting);
            }
        }
        // The flag is never cleared here, so VIEW_THROUGH and the VT_100 beacons go out only once
        // per controller, even when the movie replays or loops.
        if (!adController.viewThroughSent) {
            adController.viewThroughSent = true;
            adController.sendBeacon(adController.createBeacon(BeaconType.VIEW_THROUGH, position));
            adController.sendBeaconsForEvent(BeaconTrigger.VT_100);
        }
        FullscreenController fullScreenController = adController.fullScreenActivityHolder;
        if (fullScreenController != null) {
            fullScreenController.recreateAdView();
        }
        ViewUpdater notifier = adController.mainThreadPoster;
        notifier.handler.post(new NotifyCompleteRunnable(notifier));
        FormatConfig formatConfig = adController.getFormatConfig();
        CompletionConfig completion;
        CompletionAction action;
        if (formatConfig != null && (completion = formatConfig.completion) != null) {
            action = completion.action;
        } else {
            action = CompletionAction.NONE;
        }
        // REPLAY calls replay with the replay beacon, LOOP without it, and NONE does nothing. A
        // missing config counts as NONE.
        if (action == CompletionAction.REPLAY) {
            // The position at completion is passed to the controller's replay.
            adController.replay(positionMs, true);
        } else if (action == CompletionAction.LOOP) {
            adController.replay(positionMs, false);
        }
        // After completion the container layout is rebuilt from the creative's duration and the
        // container's current size.
        CustomLayoutView frameView = adController.adContainerView;
        if (frameView != null) {
            CreativeView creativeView = frameView.creativeView;
            if (creativeView != null) {
                frameView.updateLayout(creativeView.getDurationMs(), frameView.getWidth(), frameView.getHeight());
            }
        }
        com.elvovia.ad.internal.omid.OmidSession session = loadedContext.omidSession;
        if (session != null) {
            Object mediaEvents = session.mediaEvents;
            if (mediaEvents != null) {
                ActivityResult result = OmidReflection.invoke(OmidReflection.MEDIA_EVENTS_COMPLETE, Void.TYPE, mediaEvents);
                if (!result.isOk) {
                    AdLogger sessionLogger = session.logger;
                    AdError error = result.error;
                    sessionLogger.log(error.describe());
                }
            }
        }
    }

    /**
     * The visibility flag is written under lock, then playback is re-evaluated, which may pause a
     * playing movie. On API level 24 and above, becoming invisible also releases the player.
     */
    @Override
    public void setViewVisible(boolean isVisible) {
        synchronized (this.lock) {
            this.focused = isVisible;
        }
        updatePlaybackState();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !isVisible) {
            this.moviePlayer.release();
        }
    }

    public MoviePlayerView(Context context, SdkDependencies components, com.elvovia.ad.internal.context.AdContext adContext, CreativeViewListener listener) throws com.elvovia.ad.internal.exception.AdLoadException {
        super(context, adContext, components.lifecycleObserverManager, listener);
        // Built from the identity hash code, so two views of the same ad get different tags.
        this.instanceTag = MoviePlayerView.class.getName() + System.identityHashCode(this);
        this.soundEnabled = true;
        this.adLocator = components.adLocator;
        this.logger = components.logger;
        this.userPaused = false;
        // The player is created while the state is still unset; if createMoviePlayer throws
        // AdLoadException, construction fails and no view is returned.
        this.moviePlayer = createMoviePlayer(context, components, adContext, this.adContainer);
        this.state = PlayerState.IDLE;
    }

    @Override
    public boolean isPlaying() {
        return this.state == PlayerState.PLAYING;
    }

    /**
     * Pauses only from PLAYING and leaves every other state, including the preparing ones,
     * unchanged.
     */
    @Override
    public void stop() {
        if (this.state == PlayerState.PLAYING) {
            this.state = PlayerState.PAUSED;
            this.moviePlayer.pause();
        }
    }

    @Override
    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    /**
     * Does nothing when the value is unchanged, so the player sees only real changes.
     */
    @Override
    public void setSoundEnabled(boolean enabled) {
        if (this.soundEnabled == enabled) {
            return;
        }
        this.soundEnabled = enabled;
        this.moviePlayer.setSoundEnabled(enabled);
    }

    /**
     * Runs only from IDLE, so repeated calls do not prepare the player twice. The result arrives
     * later through onMoviePlayerPrepare.
     */
    @Override
    public void prepare() {
        PlayerState playerState = this.state;
        if (playerState != PlayerState.IDLE) {
            return;
        }
        this.state = PlayerState.PREPARING;
        this.moviePlayer.prepareAsync();
    }

    @Override
    public void release() {
        super.release();
        this.moviePlayer.release();
    }

    /**
     * Sets the replay state whatever the current state is and clears any user pause. Playback
     * begins only after the prepare callback and a visibility check in updatePlaybackState.
     */
    @Override
    public void play() {
        this.state = PlayerState.PREPARING_FOR_REPLAY;
        this.userPaused = false;
        this.moviePlayer.replay();
    }

    /**
     * Returns without re-evaluating when no user pause is set. The lock covers only the flag;
     * updatePlaybackState runs after the lock is released.
     */
    @Override
    public void clearUserPause() {
        synchronized (this.lock) {
            if (!this.userPaused) {
                return;
            }
            this.userPaused = false;
        }
        updatePlaybackState();
    }

    /**
     * The flag flips under lock, but the re-evaluation is posted to the view's handler, so
     * playback has not yet paused or resumed when this method returns.
     */
    @Override
    public void toggleUserPause() {
        synchronized (this.lock) {
            this.userPaused = !this.userPaused;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                MoviePlayerView.this.updatePlaybackState();
            }
        });
    }

    /**
     * All player info codes are ignored.
     */
    @Override
    public void onMoviePlayerInfo(int code) {
    }

    /**
     * Playback should run when the visible ratio meets the ad's threshold and the user has not
     * paused. Only one transition is taken per call, chosen from the state read at the start, and
     * progress, beacon and progress-bar updates run after it whatever branch was taken.
     */
    @Override
    public void updatePlaybackState() {
        double threshold = this.adContext.ad.viewThreshold;
        double visibleRatio = computeVisibleRatio();
        boolean shouldPlay = ViewHelper.meetsThreshold(visibleRatio, threshold) && !this.userPaused;
        PlayerState current = this.state;
        if (current == PlayerState.PLAYING && !shouldPlay) {
            this.state = PlayerState.PAUSED;
            this.moviePlayer.pause();
        } else if (current == PlayerState.FIRST_FRAME_RENDERED && shouldPlay) {
            this.state = PlayerState.PLAYING;
            this.moviePlayer.start();
            AdController adController = (AdController) this.stateController;
            com.elvovia.ad.internal.context.AdContext loadedContext = adController.adContextRef.get();
            if (loadedContext == null) {
                adController.showErrorWithCode(new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_VIDEO_START), 0);
            } else {
                ViewUpdater notifier = adController.mainThreadPoster;
                notifier.handler.post(new com.elvovia.ad.internal.NotifyStartRunnable(notifier));
                if (loadedContext.omidSession != null) {
                    float durationSec = loadedContext.ad.movieDurationMs.intValue() / 1000.0f;
                    float volume = adController.isSoundEnabled() ? 1.0f : 0.0f;
                    com.elvovia.ad.internal.omid.OmidSession session = loadedContext.omidSession;
                    Object mediaEvents = session.mediaEvents;
                    if (mediaEvents != null) {
                        ActivityResult result = OmidReflection.invoke(OmidReflection.MEDIA_EVENTS_START, Void.TYPE, mediaEvents, durationSec, volume);
                        if (!result.isOk) {
                            AdLogger adLogger = session.logger;
                            AdError error = result.error;
                            adLogger.log(error.describe());
                        }
                    }
                }
            }
        } else if (this.state == PlayerState.PAUSED && shouldPlay) {
            this.state = PlayerState.PLAYING;
            this.moviePlayer.start();
            int positionMs = this.moviePlayer.getCurrentPositionMs();
            AdController adController = (AdController) this.stateController;
            com.elvovia.ad.internal.context.AdContext loadedContext = adController.adContextRef.get();
            if (loadedContext == null) {
                adController.showErrorWithCode(new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_RESUME), positionMs);
            } else {
                adController.sendBeacon(adController.createBeacon(BeaconType.RESUME, positionMs));
                adController.sendBeaconsForEvent(BeaconTrigger.RESUME);
                ViewUpdater notifier = adController.mainThreadPoster;
                notifier.handler.post(new com.elvovia.ad.internal.NotifyResumeRunnable(notifier));
                com.elvovia.ad.internal.omid.OmidSession session = loadedContext.omidSession;
                if (session != null) {
                    Object mediaEvents = session.mediaEvents;
                    if (mediaEvents != null) {
                        ActivityResult result = OmidReflection.invoke(OmidReflection.MEDIA_EVENTS_RESUME, Void.TYPE, mediaEvents);
                        if (!result.isOk) {
                            AdLogger adLogger = session.logger;
                            AdError error = result.error;
                            adLogger.log(error.describe());
                        }
                    }
                }
            }
        } else if (this.state == PlayerState.PREPARED_FOR_REPLAY && shouldPlay) {
            this.state = PlayerState.PLAYING;
            this.moviePlayer.start();
        }
        // Progress with the wall-clock time and visible ratio is reported on every call, even when
        // nothing is playing.
        CreativeViewListener listener = this.stateController;
        ((AdController) listener).onPlaybackProgress(System.currentTimeMillis(), visibleRatio);
        if (this.state == PlayerState.PLAYING) {
            int positionMs = this.moviePlayer.getCurrentPositionMs();
            AdController controller = (AdController) this.stateController;
            com.elvovia.ad.internal.context.AdContext loadedContext = controller.adContextRef.get();
            if (loadedContext == null) {
                controller.showErrorWithCode(new AdError(ErrorCode.AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_MOVIE_TIME_UPDATE), positionMs);
            } else {
                PlaybackBeaconTracker tracker = controller.playbackBeaconTracker;
                long position = positionMs;
                for (PlaybackBeacon beacon : tracker.beacons) {
                    if (!beacon.sent) {
                        PlaybackBeaconSetting condition = beacon.setting;
                        if (condition.target != BeaconTarget.MOVIE) {
                            continue;
                        }
                        // A position beacon fires once the current position reaches its threshold.
                        // For example, with a 5000 ms threshold, an update at 5200 ms marks it
                        // sent and fires with 5200.
                        if (condition.measure == BeaconMeasure.MOVIE_POSITION) {
                            if (position >= condition.durationMs) {
                                beacon.sent = true;
                                beacon.listener.onFired(position, condition);
                            }
                            continue;
                        }
                        // Accumulate the played time since the last update.
                        if (beacon.inRange) {
                            long lastPosition = beacon.lastPositionMs;
                            if (position >= lastPosition) {
                                beacon.accumulatedMs += position - lastPosition;
                            } else {
                                beacon.inRange = true;
                            }
                        } else {
                            beacon.inRange = true;
                        }
                        long elapsed = beacon.accumulatedMs;
                        if (elapsed >= condition.durationMs) {
                            beacon.fire(elapsed);
                        }
                        // The baseline is recorded after the threshold check, so the next update
                        // measures from this position.
                        beacon.lastPositionMs = position;
                    }
                }
                // The position is capped at the ad's duration before it is shown. For example, a
                // position of 15030 ms on a 15000 ms movie shows as 15000.
                int min = Math.min(positionMs, loadedContext.ad.movieDurationMs.intValue());
                CustomLayoutView frameView = controller.adContainerView;
                if (frameView != null) {
                    frameView.updateProgress(min, loadedContext.ad.movieDurationMs.intValue());
                }
                // In fullscreen, both the primary and the secondary ad views get the same
                // progress, each only when present.
                FullscreenController fullScreenController = controller.fullScreenActivityHolder;
                if (fullScreenController != null) {
                    int durationMs = loadedContext.ad.movieDurationMs;
                    FullscreenAdView primaryView = fullScreenController.primaryAdView;
                    if (primaryView != null) {
                        primaryView.customLayoutView.updateProgress(min, durationMs);
                    }
                    FullscreenAdView secondaryView = fullScreenController.secondaryAdView;
                    if (secondaryView != null) {
                        secondaryView.customLayoutView.updateProgress(min, durationMs);
                    }
                }
            }
        }
    }
}
