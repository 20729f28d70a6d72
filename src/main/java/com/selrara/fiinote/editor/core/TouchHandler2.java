/*
 * Lets a touch catch an editor scroll that is still moving. A down during the scroll stops it and
 * starts a drag, later moves scroll the editor, and the lift either flings or settles it. lastX
 * holds Integer.MIN_VALUE whenever no such drag is active, and each case checks it to decide
 * whether to consume the event.
 */
package com.selrara.fiinote.editor.core;

import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;

public final class TouchHandler2
{
    private final Editor editor;
    private int lastX = Integer.MIN_VALUE;
    private int lastY = Integer.MIN_VALUE;
    private boolean moved;

    public TouchHandler2(Editor editor)
    {
        this.editor = editor;
    }

    public final boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                // Only a down that interrupts an unfinished scroll begins a drag; otherwise false
                // is returned and lastX stays unset.
                if (!editor.mScroller.isFinished())
                {
                    editor.mScroller.forceFinish();
                    editor.isAnimating = true;
                    moved = false;

                    float x = event.getX();
                    float y = event.getY();
                    lastX = (int) x;
                    lastY = (int) y;
                    AppSettings.touchTracker.reset();
                    AppSettings.touchTracker.addSample(x, y, event.getEventTime());

                    return true;
                }
            }
            return false;
            case MotionEvent.ACTION_MOVE:
            {
                if (lastX == Integer.MIN_VALUE) {
                    return false;
                }
                float x = event.getX();
                float y = event.getY();
                AppSettings.touchTracker.addSample(x, y, event.getEventTime());
                // Movement must first pass 10dp on either axis; after that, moved keeps every
                // later move scrolling.
                if (moved || Math.abs(y - lastY) > (10 * AppSettings.density) || Math.abs(x - lastX) > (10 * AppSettings.density))
                {
                    moved = true;
                    // The deltas run opposite to the finger's motion and are divided by zoom to
                    // turn screen pixels into editor units. When overScrollBy returns true, the
                    // velocity samples are dropped.
                    if (editor.overScrollBy((int) ((lastX - x) / editor.zoom), (int) ((lastY - y) / editor.zoom)))
                    {
                        AppSettings.touchTracker.reset();
                    }
                    editor.selectionHandles.handleFling(0, y - lastY);
                    lastX = (int) x;
                    lastY = (int) y;
                }
            }
            return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                if (lastX == Integer.MIN_VALUE) {
                    return false;
                }
                editor.isAnimating = false;
                AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
                // Velocity is capped at maxFlingVelocity and negated to match the lastY - y sign
                // used for scrolling. Below minFlingVelocity the editor flings back and moves the
                // cursor into view instead.
                int initialVelocity = -AppSettings.touchTracker.getVelocityY();
                if (Math.abs(initialVelocity) > AppSettings.minFlingVelocity)
                {
                    editor.fling(0, initialVelocity);
                    editor.selectionHandles.handleFling(-initialVelocity, 0);
                }
                else
                {
                    editor.flingBack();
                    editor.moveCursorToVisibleOffset();
                }
                editor.invalidate();
                // Only lastX marks the drag as over; lastY is overwritten on the next down.
                lastX = Integer.MIN_VALUE;
            }
            return true;
        }
        // other actions are consumed while a drag is in progress
        return lastX != Integer.MIN_VALUE;
    }
}
