/*
 * Attached as a touch listener, it tracks one gesture at a time in its fields, from ACTION_DOWN to
 * ACTION_UP or ACTION_CANCEL. Once the finger moves past the touch slop, the view follows it and
 * fades. On release, the view is either thrown out and then collapsed, or animated back to rest.
 * Drag tracking happens only when a SwipeCallback is given, since the VelocityTracker is obtained
 * only then. A release that is not handled as a drag is offered to the ClickHandler as a tap.
 * Callback notifications are posted to the main looper instead of running inside the touch event.
 */
package com.elvovia.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Implements "drag the ad to dismiss" for full screen ads.
 * A user touches the ad view and moves then drops.
 * If the movement (dx, dy) or the fling is large enough, the ad view is dismissed.
 */
public class SwipeToDismissListener implements View.OnTouchListener {

    // Notified about drag gestures on the target view.
    public interface SwipeCallback {
        // Called after the view has been moved back to its original position.
        void onPlay();

        // Called once when a drag starts.
        void onDrag(@NonNull View v, @Nullable Object tag);
    }

    // Handles a tap at the given view coordinates.
    public interface ClickHandler {
        /**
         * x and y are view-relative, taken after the event is offset by the current translation,
         * and may lie up to the touch slop outside the view.
         */
        void handleEvent(float x, float y);
    }

    /**
     * Besides starting a drag, the touch slop also widens the area accepted for a tap.
     */
    public final int touchSlop; // [px]
    public final int minFlingVelocity; // [px/s]
    public final int maxFlingVelocity; // [px/s]
    public final long animationDuration; // [ms]

    @NonNull public final View targetView;
    @Nullable public final ClickHandler clickHandler;
    @Nullable public final SwipeCallback swipeCallback;

    public SwipeToDismissListener(
            @NonNull View v,
            Object tag,
            @Nullable ClickHandler clickHandler,
            @Nullable SwipeCallback swipeCallback) {

        final ViewConfiguration vc = ViewConfiguration.get(v.getContext());
        this.touchSlop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only fast throws count as flings; for example, a
        // system minimum of 50 px/s gives 800 px/s.
        this.minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        this.maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The same duration is used for the throw-out, return and collapse animations.
        this.animationDuration = v.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.targetView = v;
        this.tag = tag;
        this.clickHandler = clickHandler;
        this.swipeCallback = swipeCallback;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Finger displacement from the down point during a drag, in raw screen pixels. It is applied
     * to the next event's coordinates and reset to 0 at the end of each gesture.
     */
    public float translationX;
    public float translationY;
    public float downX;
    public float downY;
    // true once the movement has exceeded the touch slop
    public boolean dragging;
    /**
     * Each sign follows the displacement on its axis; a displacement of exactly 0 takes the
     * negative value, -touchSlop.
     */
    public int dragOffsetX;
    public int dragOffsetY;

    /**
     * Non-null only between an ACTION_DOWN that arrived with a SwipeCallback set and the end of
     * that gesture. MOVE, CANCEL and the drag part of UP check it to see whether the gesture start
     * was recorded.
     */
    @Nullable public VelocityTracker velocityTracker;
    @Nullable public final Object tag;

    @NonNull public final Handler mainHandler;

    // Animates the height of the view down to collapse it.
    public static void collapseView(@NonNull final SwipeToDismissListener outer) {
        // Without a callback, no collapse runs and the view stays where the throw-out animation
        // left it.
        if (outer.swipeCallback == null) {
            return;
        }
        final ViewGroup.LayoutParams params = outer.targetView.getLayoutParams();
        final int h = outer.targetView.getHeight();
        // The height animates from its current value down to 1 px over animationDuration; both
        // listeners receive the layout params, and the end listener also gets the starting height
        // h.
        final int targetH = 1;
        final ValueAnimator animator = ValueAnimator.ofInt(h, targetH).setDuration(outer.animationDuration);
        animator.addListener(new CollapseAnimatorListener(outer, params, h));
        animator.addUpdateListener(new CollapseUpdateListener(outer, params));
        animator.start();
    }

    // called by target view event
    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        // Any Throwable raised while handling is logged with RemoteLogger, and the event is
        // reported as unhandled.
        try {
            boolean handled = false;

            // the view's translation affects the event coordinates
            motionEvent.offsetLocation(this.translationX, this.translationY);
            // Width and height are clamped to at least 1, so the fade divisions below stay finite
            // for a view that has not been laid out.
            int w = Math.max(this.targetView.getWidth(), 1);
            int h = Math.max(this.targetView.getHeight(), 1);

            switch (motionEvent.getActionMasked()) {
                // Returns false, so the view's own touch handling also sees the press. The raw
                // coordinates are kept as the origin for drag distances.
                case MotionEvent.ACTION_DOWN:
                    this.downX = motionEvent.getRawX();
                    this.downY = motionEvent.getRawY();
                    if (this.swipeCallback != null) {
                        this.velocityTracker = VelocityTracker.obtain();
                        this.velocityTracker.addMovement(motionEvent);
                    }
                    break;
                // Animates the view back to rest and clears all gesture state; onPlay is posted
                // only after the return animation ends.
                case MotionEvent.ACTION_CANCEL:
                    if ((this.swipeCallback == null) || (null == this.velocityTracker)) {
                        // ACTION_DOWN event did not arrive -> do nothing.
                        break;
                    }
                    this.targetView
                            .animate()
                            .translationX(0)
                            .translationY(0)
                            .alpha(1)
                            .setDuration(this.animationDuration)
                            .setListener(
                                    new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(@NonNull Animator animation) {
                                            // notify once the view has been restored
                                            mainHandler.post(
                                                    new MainThreadTask() {
                                                        @Override
                                                        public void execute() {
                                                            swipeCallback.onPlay();
                                                        }
                                                    });
                                        }
                                    });
                    this.velocityTracker.recycle();
                    this.velocityTracker = null;
                    this.translationX = 0;
                    this.translationY = 0;
                    this.downX = 0;
                    this.downY = 0;
                    this.dragging = false;
                    break;
                case MotionEvent.ACTION_UP:
                    // ux and uy are view-relative and are used only for the tap test; the drag
                    // test uses raw coordinates.
                    float ux = motionEvent.getX();
                    float uy = motionEvent.getY();
                    if ((this.swipeCallback != null) && (this.velocityTracker != null)) {
                        // check if the ad is dismissed or not
                        float dx = motionEvent.getRawX() - this.downX;
                        float dy = motionEvent.getRawY() - this.downY;

                        this.velocityTracker.addMovement(motionEvent);
                        this.velocityTracker.computeCurrentVelocity(1000); // px/sec
                        float vx = this.velocityTracker.getXVelocity();
                        float vy = this.velocityTracker.getYVelocity();
                        float avx = Math.abs(vx);
                        float avy = Math.abs(vy);

                        boolean dismiss = false;

                        // Distance test: the drag dismisses when it moves more than half the view
                        // size on either axis. For example, with w = 1080 the limit is 540 px, so
                        // a 600 px horizontal drag dismisses. w / 2 is integer division.
                        if ((Math.abs(dx) > w / 2) && this.dragging) {
                            dismiss = true;
                        }

                        if ((Math.abs(dy) > h / 2) && this.dragging) {
                            dismiss = true;
                        }

                        // The fling test runs only when the distance test did not already decide.
                        // Both axis speeds must lie within [minFlingVelocity, maxFlingVelocity],
                        // so a throw whose vertical speed is below the minimum does not count.
                        if (!dismiss
                                && (this.minFlingVelocity <= avx)
                                && (avx <= this.maxFlingVelocity)
                                && (this.minFlingVelocity <= avy)
                                && (avy <= this.maxFlingVelocity)
                                && this.dragging) {
                            // The fling dismisses when its direction matches the drag's direction
                            // on at least one axis; for example, dx = -300 with vx = -2000 gives
                            // true. A dx or vx of zero counts as positive.
                            dismiss = (vx < 0) == (dx < 0);
                            dismiss = dismiss || ((vy < 0) == (dy < 0));
                        }

                        // Both the throw-out and the return set handled, so the click handler is
                        // skipped; a release with no drag leaves handled false.
                        if (dismiss) {
                            // move the view further out and fade it away
                            this.targetView
                                    .animate()
                                    .translationX(dx * 2)
                                    .translationY(dy * 2)
                                    .alpha(0)
                                    .setDuration(this.animationDuration)
                                    .setListener(
                                            new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(
                                                        @NonNull Animator animator) {
                                                    // Errors from collapsing are logged here, because
                                                    // this callback runs outside the try block in
                                                    // onTouch.
                                                    try {
                                                        collapseView(SwipeToDismissListener.this);
                                                    } catch (Throwable e) {
                                                        RemoteLogger.logException(e);
                                                    }
                                                }
                                            });

                            handled = true;
                        } else if (this.dragging) {
                            // restore the view to the normal position
                            this.targetView
                                    .animate()
                                    .translationX(0)
                                    .translationY(0)
                                    .alpha(1)
                                    .setDuration(this.animationDuration)
                                    .setListener(
                                            new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(@NonNull Animator animation) {
                                                    // notify once the view has been restored
                                                    mainHandler.post(
                                                            new MainThreadTask() {
                                                                @Override
                                                                public void execute() {
                                                                    swipeCallback.onPlay();
                                                                }
                                                            });
                                                }
                                            });

                            handled = true;
                        }
                        // The tracker is recycled only in the drag branch, while the field is
                        // nulled below in every case, which ends the gesture.
                        this.velocityTracker.recycle();
                    }
                    this.velocityTracker = null;

                    // click handling
                    if (!handled && (this.clickHandler != null)) {
                        // The touch slop is added around the view border so that imprecise
                        // taps are still accepted.
                        if ((-this.touchSlop <= ux)
                                && (ux <= w + this.touchSlop)
                                && -this.touchSlop <= uy
                                && uy <= h + this.touchSlop) {
                            // An accepted tap also counts as handled.
                            this.clickHandler.handleEvent(ux, uy);
                            handled = true;
                        }
                    }

                    // clear the current gesture state
                    this.translationX = 0;
                    this.translationY = 0;
                    this.downX = 0;
                    this.downY = 0;
                    this.dragging = false;
                    break;
                // Does nothing until a tracked ACTION_DOWN has been seen with a callback set.
                case MotionEvent.ACTION_MOVE:
                    if ((this.swipeCallback == null) || (null == this.velocityTracker)) {
                        break;
                    }
                    // Captured before this move can set dragging, so onDrag is posted only on the
                    // move that starts the drag.
                    boolean wasDragging = this.dragging;

                    this.velocityTracker.addMovement(motionEvent);

                    float dx = motionEvent.getRawX() - this.downX;
                    float dy = motionEvent.getRawY() - this.downY;

                    // The slop test runs on every move. Once dragging has begun, the block below
                    // repeats for each move still outside the slop, recomputing the offsets and
                    // sending another cancel.
                    if ((Math.abs(dx) > this.touchSlop) || (Math.abs(dy) > this.touchSlop)) {
                        this.dragging = true;

                        // offset the translation by the touch slop so that the view does not jump
                        this.dragOffsetX = (dx > 0) ? this.touchSlop : -this.touchSlop;
                        this.dragOffsetY = (dy > 0) ? this.touchSlop : -this.touchSlop;

                        // Intercept events from now on.
                        this.targetView.getParent().requestDisallowInterceptTouchEvent(true);

                        // Send a CANCEL to the target view so that the gesture is not taken as a click.
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        // The copy keeps the original coordinates and pointers, with the action
                        // changed to ACTION_CANCEL at the current pointer index; it is recycled
                        // right after use.
                        cancelEvent.setAction(
                                MotionEvent.ACTION_CANCEL
                                        | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        // Calling onTouchEvent directly goes to the view's own handler, not back
                        // through this listener.
                        this.targetView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    if (this.dragging) {
                        // The full displacement is stored for the offset applied to the next
                        // event, while the view itself is moved by the displacement minus the slop
                        // offset.
                        this.translationX = dx;
                        this.translationY = dy;

                        // move the view with the finger and fade it with the distance
                        this.targetView.setTranslationX(dx - this.dragOffsetX);
                        this.targetView.setTranslationY(dy - this.dragOffsetY);
                        // Each axis loses half its alpha per view size moved. For w = 1000 and dx
                        // = 400, alphaX = 1 - 400 * 0.5 / 1000 = 0.8, and alpha reaches 0 at twice
                        // the view size. The two axis values are multiplied.
                        float fadePerViewSize = 0.5f;
                        float alphaX =
                                Math.max(
                                        0.0f,
                                        Math.min(1.0f, 1.0f - Math.abs(dx) * fadePerViewSize / w));
                        float alphaY =
                                Math.max(
                                        0.0f,
                                        Math.min(1.0f, 1.0f - Math.abs(dy) * fadePerViewSize / h));
                        this.targetView.setAlpha(alphaX * alphaY);

                        handled = true;

                        if (!wasDragging) {
                            mainHandler.post(
                                    // don't block the touch event
                                    new MainThreadTask() {
                                        @Override
                                        public void execute() {
                                            swipeCallback.onDrag(targetView, tag);
                                        }
                                    });
                        }
                    }

                    break;
                default:
                    break;
            }

            // true only for a drag move, a drag release or an accepted tap; DOWN and CANCEL return
            // false.
            return handled;
        } catch (Throwable e) {
            RemoteLogger.logException(e);
        }

        return false;
    }
}
