/*
 * Hosts an ad creative in a full-size container and measures how much of it the user can actually
 * see. A factory picks the movie or image subclass from the ad's creative type, and the subclass
 * supplies playback. Each instance registers its own ViewLifecycleObserver with the shared manager
 * when it is built and removes it again in release. Window attach and detach flip that observer's
 * attached flag: becoming visible starts asset preparation, the aux cache load and a load deadline
 * on the AdController listener, and detaching lifts that deadline. Window focus is kept in a flag
 * guarded by lock, which computeVisibleRatio reads before it measures occlusion.
 */
package com.elvovia.ad;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.elvovia.ad.internal.ViewLifecycleObserver;
import com.elvovia.ad.internal.context.AdContext;
import com.elvovia.ad.internal.exception.AdLoadException;
import com.elvovia.ad.internal.http.auxcache.AuxCache;
import com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask;
import com.elvovia.ad.internal.system.FiveLifecycleObserverManager;
import com.elvovia.ad.internal.util.WeakReferenceList;
import com.elvovia.ad.internal.view.ContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;

public abstract class CreativeView extends FrameLayout implements com.elvovia.ad.internal.ViewLifecycleObserver.Listener {
    /**
     * Builds the view for the ad's creative type. Any other type throws.
     */
    public static CreativeView create(Context context, SdkDependencies dependencies, AdContext adContext, CreativeViewListener listener) throws AdLoadException {
        // The creative type alone decides the subclass; the movie view gets all dependencies,
        // while the image view gets only the lifecycle observer manager.
        CreativeType creativeType = adContext.ad.creativeType;
        if (creativeType == CreativeType.MOVIE) {
            return new MoviePlayerView(context, dependencies, adContext, listener);
        }
        if (creativeType == CreativeType.IMAGE) {
            return new ImageCreativeView(context, adContext, dependencies.lifecycleObserverManager, listener);
        }
        // Any type other than MOVIE or IMAGE fails here with a RuntimeException carrying the
        // type's value, not with an AdLoadException.
        throw new RuntimeException("Unknown CreativeType: " + creativeType.value);
    }
    public abstract int getDurationMs();
    public abstract boolean isSoundEnabled();
    public abstract int getPosition();
    public abstract boolean isPlaying();
    /**
     * An override that skips this call leaves this view's observer registered in the shared
     * manager.
     */
    public void release() {
        removeReferences();
    }
    public abstract void setSoundEnabled(boolean z);
    public abstract void stop();
    public final Context context;
    public final Handler handler;
    public final com.elvovia.ad.internal.context.AdContext adContext;
    public final com.elvovia.ad.internal.view.ContainerView adContainer;
    public final FiveLifecycleObserverManager lifecycleManager;
    public final CreativeViewListener stateController;
    /**
     * Registered with the manager in the constructor; its attached and active flags together
     * decide when onVisible fires and when the load deadline is lifted.
     */
    public final com.elvovia.ad.internal.ViewLifecycleObserver attachState;
    /**
     * Views in this list are left out of the occlusion walk in computeVisibleRatio, both as
     * ancestors whose children are checked and as covering siblings.
     */
    public final com.elvovia.ad.internal.util.WeakReferenceList<View> viewRefs;
    /**
     * Guards focused and the copy of viewRefs taken in computeVisibleRatio, because focus changes
     * arrive through a listener callback.
     */
    public final Object lock = new Object();
    /**
     * heightSpec and widthSpec hold the last measure specs, so onMeasure rebuilds child layout
     * params only when they change; both start at 0.
     */
    public int heightSpec;
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    public int widthSpec;
    /**
     * Starts true, so a view that never receives a focus callback is treated as focused.
     */
    public boolean focused = true;

    public abstract void prepare();

    public CreativeView(Context context, AdContext adContext, FiveLifecycleObserverManager fiveLifecycleObserverManager, CreativeViewListener listener) {
        super(context);
        // The window-focus listener API needs JELLY_BEAN_MR2, so on older releases this field is
        // null and the add and remove calls are guarded by the same version check.
        this.focusListener = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
            public void onWindowFocusChanged(boolean hasFocus) {
                CreativeView.this.onFocusChanged(hasFocus);
            }
        } : null;
        this.context = context;
        this.adContext = adContext;
        this.stateController = listener;
        // Bound to the main looper whatever thread builds the view.
        this.handler = new Handler(Looper.getMainLooper());
        this.viewRefs = new WeakReferenceList<>();
        this.attachState = new ViewLifecycleObserver(this);
        this.lifecycleManager = fiveLifecycleObserverManager;
        fiveLifecycleObserverManager.register(this.attachState);
        // The container starts with zero-size child parameters; onMeasure replaces them with the
        // measured size.
        this.adContainer = new ContainerView(context, new FrameLayout.LayoutParams(0, 0));
        addView(this.adContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().addOnWindowFocusChangeListener(this.focusListener);
        }
        // Only the first attach after a detach changes state, and onVisible runs only if the
        // observer is already active.
        if (!this.attachState.attached) {
            this.attachState.attached = true;
            if (this.attachState.active) {
                this.attachState.listener.onVisible();
            }
        }
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusListener);
        }
        // Visibility needs both flags, so detaching while inactive only clears attached.
        boolean attached = this.attachState.attached;
        boolean wasVisible = attached && this.attachState.active;
        if (attached) {
            this.attachState.attached = false;
            // A deadline of Long.MAX_VALUE cannot be reached while the view is off the window;
            // onVisible may set a fresh one when the view is shown again.
            if (wasVisible) {
                ((AdController) ((CreativeView) this.attachState.listener).stateController).mainAssetLoadDeadline = Long.MAX_VALUE;
            }
        }
    }

    /**
     * Builds a new list instead of editing in place and swaps it into the manager, which drops
     * this view's observer and any references whose referents were collected.
     */
    public void removeReferences() {
        WeakReferenceList<ViewLifecycleObserver> observers = this.lifecycleManager.observers;
        // Keep only live references other than this view's observer
        ArrayList<WeakReference<ViewLifecycleObserver>> list = new ArrayList<>();
        for (WeakReference<ViewLifecycleObserver> reference : observers.references) {
            ViewLifecycleObserver referent = reference.get();
            if (referent != null && referent != this.attachState) {
                list.add(reference);
            }
        }
        observers.references = list;
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // The raw specs, mode included, are compared, so only a real change resizes the
            // container's children.
            if (this.widthSpec != widthMeasureSpec || this.heightSpec != heightMeasureSpec) {
                this.widthSpec = widthMeasureSpec;
                this.heightSpec = heightMeasureSpec;
                // getSize ignores the mode, so an AT_MOST or UNSPECIFIED spec still gives its size
                // value as the children's fixed size.
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                ContainerView container = this.adContainer;
                container.childLayoutParams = new FrameLayout.LayoutParams(width, height);
                for (int i = 0; i < container.getChildCount(); i++) {
                    container.getChildAt(i).setLayoutParams(container.childLayoutParams);
                }
            }
        } catch (Throwable th) {
            // A failure while resizing is logged and swallowed so that super.onMeasure below still
            // runs and sets the measured dimension, which every onMeasure must do.
            RemoteLogger.logException(th);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void onVisible() {
        // The listener is cast to AdController; once the main asset has loaded, this method does
        // nothing.
        AdController adController = (AdController) this.stateController;
        if (!adController.mainAssetLoaded) {
            CreativeView creativeView = adController.assetController;
            if (creativeView != null) {
                creativeView.prepare();
            }
            AdContext loadedContext = adController.adContextRef.get();
            // The auxCacheRequested flag lets the aux cache load be posted at most once per
            // controller; a context that was already collected skips the post and leaves the flag
            // unset.
            if (!adController.auxCacheRequested && loadedContext != null) {
                AuxCache auxCache = adController.auxCache;
                auxCache.handler.post(new AuxCacheLoadTask(auxCache, loadedContext));
                adController.auxCacheRequested = true;
            }
            // With no configured load time, the existing deadline is left as it was.
            if (adController.mainAssetLoadTime != null) {
                // For example, uptime 10000 with a load time of 3000 gives a deadline of 13000.
                adController.mainAssetLoadDeadline = SystemClock.uptimeMillis() + adController.mainAssetLoadTime;
            }
        }
    }

    public void onFocusChanged(boolean hasWindowFocus) {
        // The lock covers only the flag. updatePlaybackState runs outside it.
        synchronized (this.lock) {
            this.focused = hasWindowFocus;
        }
        updatePlaybackState();
    }

    public abstract void play();

    public abstract void updatePlaybackState();

    public abstract void clearUserPause();

    public abstract void toggleUserPause();

    /**
     * A missing movie size or a square one counts as not landscape.
     */
    public boolean isLandscape() {
        android.util.Size size = this.adContext.ad.movieSize;
        return size != null && size.getWidth() > size.getHeight();
    }

    // Shown full screen, the creative plays unless the user pauses it there.
    public void enterFullscreen() {
        clearUserPause();
    }

    /**
     * Returns a fraction of the container's full area, forced to 0 when unfocused or hidden and
     * raised to 1 once it is within visibilityMargin of full.
     */
    public double computeVisibleRatio() {
        HashSet<View> ignoredViews;
        synchronized (this.lock) {
            if (!this.focused) {
                return 0.0d;
            }
            // The ignored views are copied under the lock so that the long walk below reads a
            // stable set.
            ignoredViews = new HashSet<>();
            this.viewRefs.collectInto(ignoredViews);
        }
        Context context = this.context;
        boolean visible = false;
        // A screen that is off, a locked keyguard, an invisible window or any ancestor with alpha
        // at or below 0 each give 0.
        if (isShown() && ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()
                && !((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode()
                && getWindowVisibility() == View.VISIBLE) {
            // Every view ancestor must be non-transparent
            ViewParent parent = this;
            while (true) {
                // Reaching a parent that is not a View, the top of the hierarchy, without meeting
                // a transparent ancestor means the view counts as visible.
                if (!(parent instanceof View)) {
                    visible = true;
                    break;
                }
                View view = (View) parent;
                if (view.getAlpha() <= 0.0f) {
                    break;
                }
                parent = view.getParent();
            }
        }
        if (!visible) {
            return 0.0d;
        }
        View view = this.adContainer;
        // The full, unscaled size of the container is the denominator of the ratio.
        int area = view.getWidth() * view.getHeight();
        Rect rect = new Rect();
        double ratio;
        if (view.getGlobalVisibleRect(rect)) {
            // The simple check divides the on-screen rect's area by the full area and ignores any
            // view drawn over the container.
            if (this.adContext.config.simpleVisibilityCheck) {
                ratio = ((double) ViewMetrics.area(rect)) / area;
            } else {
                double scale = 1.0d;
                // Walk up the hierarchy, cutting the visible rect by siblings drawn above each view
                while (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup && !ignoredViews.contains(parent)) {
                        ViewGroup group = (ViewGroup) parent;
                        boolean passedSelf = false;
                        // A sibling counts as covering only if it is shown, not fully transparent,
                        // not an empty ViewGroup and not ignored, and its zOrder is no lower than
                        // the current view's; at an equal zOrder it must also come after the view
                        // in child order.
                        for (int i = 0; i < group.getChildCount(); i++) {
                            View childAt = group.getChildAt(i);
                            if (childAt == view) {
                                passedSelf = true;
                            } else if (childAt.isShown() && !(childAt.getAlpha() <= 0.0d)
                                    && (!(childAt instanceof ViewGroup) || ((ViewGroup) childAt).getChildCount() != 0)
                                    && !(ViewMetrics.zOrder(view) > ViewMetrics.zOrder(childAt))
                                    && (ViewMetrics.zOrder(view) != ViewMetrics.zOrder(childAt) || passedSelf)
                                    && !ignoredViews.contains(childAt)) {
                                Rect rect4 = new Rect();
                                // Only siblings whose visible rect strictly overlaps the remaining
                                // rect cut it.
                                if (childAt.getGlobalVisibleRect(rect4) && rect.right > rect4.left
                                        && rect.bottom > rect4.top && rect4.right > rect.left && rect4.bottom > rect.top) {
                                    // Keep the largest uncovered strip
                                    Rect rect5 = new Rect(0, 0, 0, 0);
                                    // The candidates are the strips left of, right of, below and
                                    // above the cover. A later strip replaces the kept one only if
                                    // strictly larger, so ties keep the earlier strip, and a cover
                                    // over the whole rect leaves it empty. For example, rect
                                    // (0,0,100,100) covered by (0,60,100,100) has no left, right
                                    // or lower strip, so the top strip (0,0,100,60) of area 6000
                                    // remains. Only one strip survives, so an L-shaped visible
                                    // region counts as its largest rectangle.
                                    if (rect.left < rect4.left) {
                                        rect5 = new Rect(rect.left, rect.top, rect4.left, rect.bottom);
                                    }
                                    if (rect4.right < rect.right) {
                                        Rect rect6 = new Rect(rect4.right, rect.top, rect.right, rect.bottom);
                                        if (ViewMetrics.area(rect5) < ViewMetrics.area(rect6)) {
                                            rect5 = rect6;
                                        }
                                    }
                                    if (rect4.bottom < rect.bottom) {
                                        Rect rect7 = new Rect(rect.left, rect4.bottom, rect.right, rect.bottom);
                                        if (ViewMetrics.area(rect5) < ViewMetrics.area(rect7)) {
                                            rect5 = rect7;
                                        }
                                    }
                                    if (rect.top < rect4.top) {
                                        Rect rect8 = new Rect(rect.left, rect.top, rect.right, rect4.top);
                                        if (ViewMetrics.area(rect5) < ViewMetrics.area(rect8)) {
                                            rect5 = rect8;
                                        }
                                    }
                                    rect = rect5;
                                }
                            }
                        }
                    }
                    // The scales of the container and of every ancestor multiply, so a view drawn
                    // at half size on both axes expects a quarter of its area on screen.
                    scale *= view.getScaleX() * view.getScaleY();
                    ViewParent next = view.getParent();
                    if (!(next instanceof View)) {
                        break;
                    }
                    view = (View) next;
                }
                // Continuing the example, an unscaled 100 by 100 container gives 6000 / 10000 =
                // 0.6, while a zero scale or an empty container gives 0 instead of a division.
                double expectedArea = area * scale;
                ratio = expectedArea <= 0.0d ? 0.0d : ((double) ViewMetrics.area(rect)) / expectedArea;
            }
        } else {
            ratio = 0.0d;
        }
        // With a visibilityMargin of 0.05, a ratio of 0.96 is reported as 1.0, while 0.6 stays
        // 0.6.
        if (this.adContext.config.visibilityMargin + ratio >= 1.0d) {
            return 1.0d;
        }
        return ratio;
    }
}
