/*
 * List view that turns horizontal drags into page swipes or a side-panel pull and leaves vertical
 * drags to normal list scrolling. dispatchTouchEvent feeds each event to the velocity tracker held
 * in AppSettings. On down it records the start point and whether the touch began near the left
 * edge. A move that turns horizontal then either pulls the side panel or scrolls the page view. On
 * release, distance and fling speed pick the result. activity.paused marks a pull in progress and
 * activity.resumed marks an edge start; both are shared with the activity.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ListView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

public class TaskListView extends ListView {
    private final CalendarActivity activity;

    /**
     * Last raw x used to scroll the page; Integer.MIN_VALUE means no gesture is tracked, and
     * events are swallowed until the next down.
     */
    private int lastX;

    /**
     * Raw screen coordinates of the down event, used for the slop and direction tests.
     */
    private int downX;
    private int downY;

    /**
     * scrollingList is true while the list owns the gesture and turns false once the drag is
     * judged horizontal; it stays false until the next down.
     */
    private boolean scrollingList;
    /**
     * verticalSwipe locks the gesture as vertical so it can no longer become horizontal.
     */
    private boolean verticalSwipe;

    /**
     * Id of the first pointer at down, used to read its x velocity on release.
     */
    private int pointerId;



    public TaskListView(final Context context, final AttributeSet set) {
        super(context, set);
        this.lastX = Integer.MIN_VALUE;
        this.activity = (CalendarActivity)context;
    }

    /**
     * Ends tracking and, if a side-panel pull was under way, clears the flag and hides the panel's
     * bar.
     */
    public final void resetSwipe() {
        this.lastX = Integer.MIN_VALUE;
        if (this.activity.paused) {
            this.activity.paused = false;
            this.activity.sidePanel.hideBar(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        boolean b = true;
        final int action = motionEvent.getAction();
        // Obtained again on the first event after a release, since each up or cancel recycles it.
        if (AppSettings.velocityTracker == null) {
            AppSettings.velocityTracker = VelocityTracker.obtain();
        }
        // The velocity tracker works in coordinates relative to the scrolled page
        motionEvent.offsetLocation(-this.activity.pageView.getScrollX(), 0.0f);
        AppSettings.velocityTracker.addMovement(motionEvent);
        // Restores the original location so the list still sees unshifted coordinates.
        motionEvent.offsetLocation(this.activity.pageView.getScrollX(), 0.0f);
        try {
            // Raw screen coordinates stay steady while the page view scrolls under the finger.
            final int n = (int)motionEvent.getRawX();
            final int n2 = (int)motionEvent.getRawY();
            swipeHandled: {
                otherAction: {
                    // Action 0 is ACTION_DOWN: cancel any calendar gesture, reset the menu and
                    // start a fresh gesture as a list scroll.
                    if (action == 0) {
                        this.activity.dayController.views.calendarView.cancelGesture();
                        this.activity.pageView.showMenu(0, false, false, null, false);
                        final int lastX = n;
                        this.lastX = lastX;
                        this.downX = lastX;
                        this.downY = n2;
                        this.scrollingList = true;
                        this.verticalSwipe = false;
                        this.activity.paused = false;
                        final CalendarActivity activity = this.activity;
                        // An edge start means x under 18 scaled units; at scale 2, that is under
                        // 36 pixels.
                        if (motionEvent.getX() < 18.0f * AppSettings.scale) {
                            b = true;
                        }
                        else {
                            b = false;
                        }
                        activity.resumed = b;
                        this.pointerId = MotionEventCompat.getPointerId(motionEvent, 0);
                        return super.dispatchTouchEvent(motionEvent);
                    }
                    // No gesture is tracked (after a release or resetSwipe), so events are
                    // consumed without reaching the list.
                    if (this.lastX == Integer.MIN_VALUE) {
                        if (action == 3 || action == 1) {
                            if (AppSettings.velocityTracker != null) {
                                AppSettings.velocityTracker.recycle();
                                AppSettings.velocityTracker = null;
                            }
                        }
                        return true;
                    }
                    // Action 2 is ACTION_MOVE.
                    if (action == 2) {
                        // Switches to horizontal once x travel passes slop and is at least twice
                        // the y travel; dx 40 with dy 20 qualifies, dy 21 does not.
                        if (!this.verticalSwipe && this.scrollingList && Math.abs(n - this.downX) > AppSettings.touchSlop && Math.abs(n - this.downX) * 0.5f >= Math.abs(n2 - this.downY)) {
                            this.scrollingList = false;
                        }
                        if (!this.scrollingList) {
                            // A drag that started at the left edge pulls out the side panel
                            if (this.activity.resumed && n > this.downX) {
                                this.activity.pageView.snapClosed();
                                if (!this.activity.paused) {
                                    this.activity.paused = true;
                                    this.activity.sidePanel.showCategory("##calendar/", true);
                                    this.activity.sidePanel.categoryMask.setVisibility(View.VISIBLE);
                                }
                                int n3;
                                // Caps the pull at the bar width so the bar is never scrolled past
                                // fully open.
                                if ((n3 = n - this.downX) > this.activity.sidePanel.categoryBar.getWidth()) {
                                    n3 = this.activity.sidePanel.categoryBar.getWidth();
                                }
                                this.activity.sidePanel.categoryBar.scrollTo(this.activity.sidePanel.categoryBar.getWidth() - n3, 0);
                                // Darkens the mask in step with the pull, up to alpha 144 of
                                // opaque black; half the bar width gives alpha 72.
                                this.activity.sidePanel.categoryMask.setBackgroundColor(CommonUtils.withAlpha((int)(144.0f * (n3 / (float)this.activity.sidePanel.categoryBar.getWidth())), -16777216));
                            }
                            else {
                                // Scrolls the page by the x movement since the last event, so it
                                // follows the finger.
                                this.activity.pageView.scrollBy(this.lastX - n, 0);
                                this.lastX = n;
                            }
                            // Action 3 is ACTION_CANCEL: the list is told to cancel so it drops
                            // its own pressed and scroll state while the swipe runs.
                            motionEvent.setAction(3);
                            super.dispatchTouchEvent(motionEvent);
                            break swipeHandled;
                        }
                        // Vertical lock: y travel past slop while x travel is less than twice the
                        // y travel.
                        if (!this.verticalSwipe && Math.abs(n2 - this.downY) > AppSettings.touchSlop && Math.abs(n - this.downX) * 0.5f < Math.abs(n2 - this.downY)) {
                            this.verticalSwipe = true;
                        }
                        return super.dispatchTouchEvent(motionEvent);
                    }
                    else {
                        // Action 1 is ACTION_UP; any other action falls through to the common
                        // tail.
                        if (action != 1 && action != 3) {
                            break otherAction;
                        }
                        // Release ends tracking.
                        this.lastX = Integer.MIN_VALUE;
                        if (!this.scrollingList) {
                            final int n4 = n - this.downX;
                            flingCheck: {
                                // The fling test runs only for a rightward release during a
                                // side-panel pull.
                                if (n <= this.downX || !this.activity.paused) {
                                    break flingCheck;
                                }
                                final VelocityTracker q = AppSettings.velocityTracker;
                                q.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
                                final int n5 = (int)VelocityTrackerCompat.getXVelocity(q, this.pointerId);
                                // Opens the panel past half the bar width, or past 25 dp at over
                                // 400 dp per second; at density 2, a 60-pixel drag at 900 px/s
                                // opens it.
                                if (n - this.downX > this.activity.sidePanel.categoryBar.getWidth() / 2 || (n - this.downX > (int)(25.0f * AppSettings.density) && n5 > (int)(400.0f * AppSettings.density))) {
                                    this.activity.paused = false;
                                    this.activity.sidePanel.categoryMask.setVisibility(View.INVISIBLE);
                                    this.activity.sidePanel.showBar(true);
                                    this.lastX = Integer.MIN_VALUE;
                                    return true;
                                }
                                break flingCheck;
                            }
                            int n6;
                            // A pull that did not open the panel hides it and zeroes the distance,
                            // so it does not also turn the page.
                            if (this.activity.paused) {
                                this.activity.paused = false;
                                this.activity.sidePanel.hideBar(true);
                                n6 = 0;
                            }
                            else {
                                n6 = n4;
                            }
                            // Over 80 scaled units right goes to the previous page, over 80 left
                            // goes to the next, and anything shorter snaps back.
                            if (n6 > 80.0f * AppSettings.scale) {
                                this.activity.scrollToPrevious();
                            }
                            else if (n6 < -80.0f * AppSettings.scale) {
                                this.activity.scrollToNext();
                            }
                            else {
                                this.activity.pageView.snapToEdge();
                            }
                            this.activity.pageView.invalidate();
                        }
                    }
                }
                // Reached after a release and for other actions; the list gets the event only
                // while it still owns the gesture.
                if (this.scrollingList) {
                    return super.dispatchTouchEvent(motionEvent);
                }
                if (action == 3 || action == 1) {
                    if (AppSettings.velocityTracker != null) {
                        AppSettings.velocityTracker.recycle();
                        AppSettings.velocityTracker = null;
                    }
                }
                return true;
            }
            // A horizontal move handled above is consumed here.
            if (action == 3 || action == 1) {
                if (AppSettings.velocityTracker != null) {
                    AppSettings.velocityTracker.recycle();
                    AppSettings.velocityTracker = null;
                }
            }
            return true;
        }
        finally {
            // Runs on every exit, including returns through super.dispatchTouchEvent, so the
            // shared tracker is released at the end of each gesture; where earlier checks already
            // cleared it, this does nothing.
            if (action == 3 || action == 1) {
                if (AppSettings.velocityTracker != null) {
                    AppSettings.velocityTracker.recycle();
                    AppSettings.velocityTracker = null;
                }
            }
        }
    }
}
