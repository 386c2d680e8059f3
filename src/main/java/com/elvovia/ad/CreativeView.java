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

import com.elvovia.ad.internal.system.FiveLifecycleObserverManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Base view for one creative. It tracks attach state, window focus and how much of its container
 * is on screen.
 */
public abstract class CreativeView extends FrameLayout implements com.elvovia.ad.internal.ViewLifecycleObserver.Listener {
    /**
     * Dispatches on the enum ordinal, not the enum constant, so reordering CreativeType constants
     * changes which view is built. Any other ordinal throws.
     */
    public static CreativeView create(Context context, SdkDependencies vVar, com.elvovia.ad.internal.context.AdContext fVar, CreativeViewListener fVar2) throws com.elvovia.ad.internal.exception.AdLoadException {
        CreativeType creativeType = fVar.ad.creativeType;
        int ordinal = creativeType.ordinal();
        if (ordinal == 1) {
            return new MoviePlayerView(context, vVar, fVar, fVar2);
        }
        if (ordinal == 2) {
            return new ImageCreativeView(context, fVar, vVar.lifecycleObserverManager, fVar2);
        }
        throw new RuntimeException("Unknown CreativeType: " + creativeType.value);
    }
    public abstract int getDurationMs();
    public abstract boolean isSoundEnabled();
    public abstract int getPosition();
    public abstract boolean isPlaying();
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
    public final com.elvovia.ad.internal.ViewLifecycleObserver attachState;
    public final com.elvovia.ad.internal.util.WeakReferenceList<View> viewRefs;
    public final Object lock = new Object();
    public int heightSpec;
    public final ViewTreeObserver.OnWindowFocusChangeListener focusListener;
    public int widthSpec;
    public boolean focused = true;

    static {
        CreativeView.class.toString();
    }

    public abstract void prepare();

    public CreativeView(Context context, com.elvovia.ad.internal.context.AdContext fVar, FiveLifecycleObserverManager fiveLifecycleObserverManager, CreativeViewListener fVar2) {
        super(context);
        // The listener exists only on API 18 and above. Below that it is null, onFocusChanged is
        // never called, and focused stays true.
        this.focusListener = Build.VERSION.SDK_INT >= 18 ? new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override // android.view.ViewTreeObserver.OnWindowFocusChangeListener
            public void onWindowFocusChanged(boolean hasFocus) {
                CreativeView.this.onFocusChanged(hasFocus);
            }
        } : null;
        this.context = context;
        this.adContext = fVar;
        this.stateController = fVar2;
        this.handler = new Handler(Looper.getMainLooper());
        this.viewRefs = new com.elvovia.ad.internal.util.WeakReferenceList<>();
        com.elvovia.ad.internal.ViewLifecycleObserver hVar = new com.elvovia.ad.internal.ViewLifecycleObserver(this);
        this.attachState = hVar;
        this.lifecycleManager = fiveLifecycleObserverManager;
        // Registration with the shared manager is undone only by removeReferences.
        fiveLifecycleObserverManager.register(hVar);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
        com.elvovia.ad.internal.view.ContainerView bVar = new com.elvovia.ad.internal.view.ContainerView(context, layoutParams);
        this.adContainer = bVar;
        addView(bVar, new FrameLayout.LayoutParams(-1, -1));
    }

    @Override // android.view.View
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= 18) {
            getViewTreeObserver().addOnWindowFocusChangeListener(this.focusListener);
        }
        com.elvovia.ad.internal.ViewLifecycleObserver hVar = this.attachState;
        // Guards against a repeated attach. onVisible fires only when the observer is also active.
        if (!hVar.attached) {
            hVar.attached = true;
            if (hVar.active) {
                ((CreativeView) hVar.listener).onVisible();
            }
        }
    }

    @Override // android.view.View
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Build.VERSION.SDK_INT >= 18) {
            getViewTreeObserver().removeOnWindowFocusChangeListener(this.focusListener);
        }
        com.elvovia.ad.internal.ViewLifecycleObserver hVar = this.attachState;
        boolean attached = hVar.attached;
        // Read before clearing attached, because the visibility decision needs the pre-detach
        // state.
        boolean wasVisible = attached && hVar.active;
        if (attached) {
            hVar.attached = false;
            if (wasVisible) {
                ((AdController) ((CreativeView) hVar.listener).stateController).mainAssetLoadDeadline = Long.MAX_VALUE;
            }
        }
    }

    /**
     * Builds a new list rather than removing in place. It drops both cleared weak references and
     * this view's observer.
     */
    public void removeReferences() {
        FiveLifecycleObserverManager manager = this.lifecycleManager;
        com.elvovia.ad.internal.ViewLifecycleObserver hVar = this.attachState;
        com.elvovia.ad.internal.util.WeakReferenceList observers = manager.observers;
        // Keep only live references other than this view's observer
        ArrayList list = new ArrayList<>();
        for (Iterator iterator = observers.references.iterator(); iterator.hasNext();) {
            WeakReference reference = (WeakReference) iterator.next();
            Object referent = reference.get();
            if (referent != null && referent != hVar) {
                list.add(reference);
            }
        }
        observers.references = list;
    }

    @Override // android.view.View
    public void onMeasure(int i2, int i3) {
        try {
            // Children are resized only when a measure spec actually changes. Each child gets the
            // exact pixel size taken from the specs.
            if (this.widthSpec != i2 || this.heightSpec != i3) {
                this.widthSpec = i2;
                this.heightSpec = i3;
                int size = View.MeasureSpec.getSize(i2);
                int size2 = View.MeasureSpec.getSize(i3);
                com.elvovia.ad.internal.view.ContainerView bVar = this.adContainer;
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size2);
                bVar.childLayoutParams = layoutParams;
                for (int i4 = 0; i4 < bVar.getChildCount(); i4++) {
                    bVar.getChildAt(i4).setLayoutParams(bVar.childLayoutParams);
                }
            }
        } catch (Throwable th) {
            RemoteLogger.logException(th);
        }
        super.onMeasure(i2, i3);
    }

    public void onVisible() {
        AdController adController = (AdController) this.stateController;
        // A finished controller ignores visibility.
        if (!adController.mainAssetLoaded) {
            CreativeView creativeView = adController.assetController;
            if (creativeView != null) {
                creativeView.prepare();
            }
            com.elvovia.ad.internal.context.AdContext fVar2 = adController.adContextRef.get();
            // The aux cache load is posted at most once per controller, and only while the context
            // reference is still alive.
            if (!adController.auxCacheRequested && fVar2 != null) {
                com.elvovia.ad.internal.http.auxcache.AuxCache hVar = adController.auxCache;
                hVar.handler.post(new com.elvovia.ad.internal.http.auxcache.AuxCacheLoadTask(hVar, fVar2));
                adController.auxCacheRequested = true;
            }
            if (adController.mainAssetLoadStartTime != null) {
                // For example, uptime 10000 with a load time of 3000 gives a deadline of 13000.
                adController.mainAssetLoadDeadline = SystemClock.uptimeMillis() + adController.mainAssetLoadStartTime;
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

    public boolean isLandscape() {
        android.util.Size size = this.adContext.ad.movieSize;
        return size != null && size.getWidth() > size.getHeight();
    }

    // Shown full screen, the creative plays unless the user pauses it there.
    public void enterFullscreen() {
        clearUserPause();
    }

    /**
     * Returns a value from 0.0 to 1.0. It is 0 whenever the view is unfocused, hidden, the screen
     * is off or locked, the window is not VISIBLE (0), or any ancestor has alpha <= 0.
     */
    public double computeVisibleRatio() {
        HashSet hashSet;
        synchronized (this.lock) {
            if (!this.focused) {
                return 0.0d;
            }
            hashSet = new HashSet();
            // Snapshotted under the lock. Views in this set are neither treated as occluding
            // siblings nor used as parents to scan.
            this.viewRefs.collectInto(hashSet);
        }
        Context context = this.context;
        boolean visible = false;
        if (isShown() && ((PowerManager) context.getSystemService("power")).isScreenOn()
                && !((KeyguardManager) context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()
                && getWindowVisibility() == 0) {
            // Every view ancestor must be non-transparent
            ViewParent parent = this;
            while (true) {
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
        View view2 = this.adContainer;
        boolean z3 = this.adContext.config.simpleVisibilityCheck;
        int i3 = view2.getWidth() * view2.getHeight();
        Rect rect = new Rect();
        double ratio;
        if (view2.getGlobalVisibleRect(rect)) {
            if (z3) {
                // The simple check compares the on-screen part of the container with its full area
                // and ignores overlapping views.
                ratio = ((double) ViewMetrics.area(rect)) / i3;
            } else {
                double d3 = 1.0d;
                // Walk up the hierarchy, cutting the visible rect by siblings drawn above each view
                while (view2 != null) {
                    ViewParent parent2 = view2.getParent();
                    if (parent2 instanceof ViewGroup && !hashSet.contains(parent2)) {
                        ViewGroup group = (ViewGroup) parent2;
                        boolean passedSelf = false;
                        for (int i4 = 0; i4 < group.getChildCount(); i4++) {
                            View childAt = group.getChildAt(i4);
                            if (childAt == view2) {
                                passedSelf = true;
                            } else if (childAt.isShown() && !(childAt.getAlpha() <= 0.0d)
                                    && (!(childAt instanceof ViewGroup) || ((ViewGroup) childAt).getChildCount() != 0)
                                    && !(ViewMetrics.zOrder(view2) > ViewMetrics.zOrder(childAt))
                                    && (ViewMetrics.zOrder(view2) != ViewMetrics.zOrder(childAt) || passedSelf)
                                    && !hashSet.contains(childAt)) {
                                Rect rect4 = new Rect();
                                // The intersection test is strict, so rectangles that only touch
                                // edges do not count as overlapping.
                                if (childAt.getGlobalVisibleRect(rect4) && rect.right > rect4.left
                                        && rect.bottom > rect4.top && rect4.right > rect.left && rect4.bottom > rect.top) {
                                    // Keep the largest uncovered strip
                                    Rect rect5 = new Rect(0, 0, 0, 0);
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
                    // Scales multiply up the tree. A 200x100 container under a parent scaled 0.5
                    // on both axes expects 20000 × 0.25 = 5000.
                    d3 *= (double) (view2.getScaleX() * view2.getScaleY());
                    ViewParent next = view2.getParent();
                    if (!(next instanceof View)) {
                        break;
                    }
                    view2 = (View) next;
                }
                double d4 = ((double) i3) * d3;
                // A zero or negative expected area yields 0 rather than dividing by it.
                ratio = d4 <= 0.0d ? 0.0d : ((double) ViewMetrics.area(rect)) / d4;
            }
        } else {
            ratio = 0.0d;
        }
        double d5 = this.adContext.config.visibilityMargin + ratio;
        // The margin only snaps near-full values to 1. For example, margin 0.05 with ratio 0.96
        // returns 1.0, and below that threshold the raw ratio is returned.
        if (d5 >= 1.0d) {
            return 1.0d;
        }
        return ratio;
    }
}
