/*
 * An abstract scalable, scrollable view whose subclasses supply the content size and the minimum
 * scroll offsets. Scroll offsets are kept in content units, which are pixels divided by scale. One
 * Scroller serves two jobs, and the scrolling flag tells them apart. The first is a horizontal
 * animation started by startScrollAnimation or restoreScrollPosition, which only updates
 * lastScrollX and fires a callback. The second is a fling started by scrollTo2 in pixel units,
 * which computeScroll converts back and applies through canScrollTo. Pinch gestures go to a
 * PinchZoomGestureHandler built over this view.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.Scroller;

import com.selrara.fiinote.config.AppSettings;

public abstract class PicBaseView extends View implements ScrollableView {

    /**
     * Runs at most once per animation: when the animated x comes within 10 dp of its end, or when
     * the scroller finishes. Starting, stopping or a fling frame clears it.
     */
    private Runnable scrollCallback;
    /**
     * Holds the scroller's x during an animated scroll rather than the view's scroll offset.
     * restoreScrollPosition animates from it back to 0.
     */
    protected int lastScrollX;
    /**
     * True while a horizontal animation runs. computeScroll reads it to treat scroller frames as
     * animation rather than fling.
     */
    protected boolean scrolling;
    public final Activity activity;
    public float scale = 1;

    public boolean pinned = false;

    protected final PinchZoomGestureHandler gestures;
    public final Scroller scroller;

    public PicBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setDrawingCacheEnabled(false);
        // The context must be an Activity, otherwise this cast throws.
        activity = (Activity) context;

        gestures = new PinchZoomGestureHandler(activity, this);

        scroller = new Scroller(context);
        
        this.setLongClickable(false);
    }

    public abstract int getContentWidth();

    @Override
    public final void setScale(float scale) {
        this.scale = scale;
    }

    @Override
    public final void scaleAt(float factor, int x, int y) {

        // Moves the offset by point*(factor-1)/scale on each axis. For example, factor 2, scale 2
        // and y 100 shift scrollY by 50 content units.
        stopScrolling();

        int minX = this.getMinScrollX();
        int minY = this.getMinScrollY();
        int h = this.getContentHeight(), w = this.getContentWidth();
        float extent = computeVerticalScrollExtent();
        int candidate = (int) (getScrollY() + y * (factor - 1) / scale);
        // Negative when the content is shorter than the viewport. The max clamp runs second, so it
        // then wins over minY.
        int maxY = (int) (h - extent);
        if (candidate < minY) {
            candidate = minY;
        }
        if (candidate > maxY) {
            candidate = maxY;
        }
        float extentW = computeHorizontalScrollExtent();
        int candidateX = (int) (getScrollX() + x * (factor - 1) / scale);
        int maxX = (int) (w - extentW);
        if (candidateX < minX) {
            candidateX = minX;
        }
        if (candidateX > maxX) {
            candidateX = maxX;
        }
        scrollTo(candidateX, candidate);
    }

    protected final void startScrollAnimation(int currentX, int distX, int distY) {
        final int size = AppSettings.screenWidth, halfSize = size / 2;
        // Capped at 650 ms. With no vertical distance it grows with horizontal distance: half a
        // screen width gives (0.5 + 3) * 100 = 350 ms.
        final int duration = Math.min(Math.abs(distY) > 0 ? Math.round(Math.abs((halfSize + (float) halfSize * (float) Math.sin((float) (Math.PI * 0.15f * (Math.min(1, Math.abs(distX) * 1f / size) - .5f)))) / Math.abs(distY)) * 1000) * 4 : (int)((Math.abs(distX) * 1f / size + 3) * 100), 650);
        // Any earlier callback is dropped, so a callback only takes effect if it is set after this
        // call.
        this.scrollCallback = null;
        if (distX != 0) {
            this.scrolling = true;
            // The y start and distance are 0, so only x animates, and distY affects just the
            // duration.
            this.scroller.startScroll(currentX, 0, distX, 0, duration);
            invalidate();
        }
    }

    public final void setScrollCallback(Runnable runnable) {
        this.scrollCallback = runnable;
    }

    @Override
    public final void setFlag(boolean on) {
        pinned = on;
    }

    // Scrolls by the given offset, clamped to the content; returns true when both axes had to be clamped.
    @Override
    public final boolean canScrollTo(int x, int y) {

        boolean x_a = false, y_a = false;

        int sx = computeHorizontalScrollExtent();
        int sy = computeVerticalScrollExtent();
        int otx = getScrollX();
        int oty = getScrollY();
        // The far limit never drops below 0, even for content narrower than the extent.
        int ax = Math.max(getContentWidth() - sx, 0);
        int ay = Math.max(getContentHeight() - sy, 0);
        int nx = otx + x, ny = oty + y;

        int minX = getMinScrollX();
        int minY = getMinScrollY();

        if (nx < minX) {
            x_a = true;
            nx = minX;
        }
        if (nx > ax) {
            x_a = true;
            nx = ax;
        }

        if (ny < minY) {
            y_a = true;
            ny = minY;
        }
        if (ny > ay) {
            y_a = true;
            ny = ay;
        }

        super.scrollTo(nx, ny);

        return x_a && y_a;
    }

    public abstract int getMinScrollX();

    @Override
    public final void scrollTo2(int velocityX, int velocityY) {

        final int extentW = computeHorizontalScrollExtent(),
                extentH = computeVerticalScrollExtent();

        // Fling state is in pixels (content units times scale), and computeScroll divides by scale
        // again.
        int ox = (int) (getScrollX() * scale),
                oy = (int) (getScrollY() * scale);

        int maxX = (int) Math.max(0, (getContentWidth() - extentW) * scale),
                maxY = Math.max(0, (int) ((getContentHeight() - extentH) * scale));

        // Velocity toward an edge the position is already past is zeroed, so the fling does not
        // push further out.
        if ((velocityX > 0 && ox > maxX) || (velocityX < 0 && ox < 0)) {
            velocityX = 0;
        }

        if ((velocityY > 0 && oy > maxY) || (velocityY < 0 && oy < 0)) {
            velocityY = 0;
        }

        // The fling bounds start at 0, not at the minimum scroll values. Each frame is still
        // clamped by canScrollTo.
        scroller.fling(ox, oy, velocityX, velocityY, 0, maxX, 0, maxY);
    }

    public abstract int getMinScrollY();

    /**
     * For a 1080-pixel screen at scale 2 this is 540 content units. With no activity it falls back
     * to the view width.
     */
    @Override
    protected int computeHorizontalScrollExtent() {
        // The horizontal extent is the screen width in content units, not the view width, rounded
        // to the nearest pixel.
        return activity == null ? getWidth() : (int) (AppSettings.screenWidth / scale + 0.5f);
    }

    @Override
    public void computeScroll() {

        if (scroller != null && scroller.computeScrollOffset()) {
            // The animation branch never moves the view. It only records the current x and fires
            // the callback once near the end.
            if (scrolling) {
                int cX = scroller.getCurrX();
                if (lastScrollX != cX) {
                    lastScrollX = cX;
                    if (scrollCallback != null && Math.abs(scroller.getFinalX() - scroller.getCurrX()) < 10 * AppSettings.density) {
                        scrollCallback.run();
                        scrollCallback = null;
                    }
                }
            } else {
                // Fling branch: the pixel position is converted to content units, and only the
                // difference is applied, clamped by canScrollTo.
                scrollCallback = null;
                int ox = getScrollX(),
                        oy = getScrollY();
                int x = (int) (scroller.getCurrX() / scale),
                        y = (int) (scroller.getCurrY() / scale);
                if (!(ox == x && oy == y)) {
                    canScrollTo(x - ox, y - oy);
                }
            }
            // Invalidating keeps computeScroll being called on each frame until the scroller
            // reports it is done.
            invalidate();
        } else {
            // The scroller has finished. An animation whose callback never fired near the end runs
            // it now, then the flag clears.
            if (scrolling) {
                if (scrollCallback != null) {
                    scrollCallback.run();
                }
                scrolling = false;
            }
            scrollCallback = null;
        }

    }

    /**
     * Unlike the horizontal extent, this one uses the view height, not a screen size.
     */
    @Override
    public int computeVerticalScrollExtent() {
        return activity == null ? getHeight() : (int) (getHeight() / scale + 0.5f);
    }

    public abstract int getContentHeight();

    @Override
    public final float getScale() {
        return scale;
    }

    @Override
    public final Scroller getScroller() {
        return scroller;
    }

    /**
     * Uses the same clamping as scaleAt but with no shift, snapping the current offset back into
     * range after the scroller is aborted.
     */
    @Override
    public final void stopScroll() {
        stopScrolling();
        int minX = this.getMinScrollX();
        int minY = this.getMinScrollY();
        int w = this.getContentWidth(), h = this.getContentHeight();
        float extent = computeVerticalScrollExtent();
        int candidate = (int) getScrollY();
        int maxY = (int) (h - extent);
        if (candidate < minY) {
            candidate = minY;
        }
        if (candidate > maxY) {
            candidate = maxY;
        }
        float extentW = computeHorizontalScrollExtent();
        int candidateX = (int) (getScrollX());
        int maxX = (int) (w - extentW);
        if (candidateX < minX) {
            candidateX = minX;
        }
        if (candidateX > maxX) {
            candidateX = maxX;
        }
        scrollTo(candidateX, candidate);
    }

    /**
     * Clears the animation state fully. Unlike stopScrolling, it forces scrolling off even when
     * lastScrollX was nonzero.
     */
    protected final void resetScrollState() {
        stopScrolling();
        lastScrollX = 0;
        scrolling = false;
    }

    /**
     * Animates lastScrollX back to 0 with the Scroller's default duration. It returns false, and
     * does nothing, when lastScrollX is already 0.
     */
    public final boolean restoreScrollPosition() {
        boolean ret = true;
        int distX = -lastScrollX;
        if (distX != 0) {
            scrollCallback = null;
            if (distX != 0) {
                scrolling = true;
                scroller.startScroll(lastScrollX, 0, distX, 0);
                invalidate();
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public final void stopScrolling() {
        // With lastScrollX nonzero the flag stays set. The next computeScroll then finds the
        // aborted scroller finished and clears it.
        if (lastScrollX == 0) {
            scrolling = false;
        }
        scrollCallback = null;
        scroller.abortAnimation();
    }

    /**
     * A mouse over this view always shows the system arrow pointer.
     */
    @Override
    public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
    }
    
}
