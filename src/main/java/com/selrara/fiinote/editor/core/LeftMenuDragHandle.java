/*
 * Draws a short vertical handle line at the left edge of the editor, or at the right edge in
 * left-hand mode, and turns touches on it into a horizontal drag that slides the left menu. draw
 * places the line and a wider hit rectangle and records whether the handle was shown, and
 * onTouchEvent relies on both, so touches only work after a draw pass. A down inside the rectangle
 * shows the launch menu at once. Moves then scroll the menu within clamped limits, a vertical move
 * made before any horizontal one cancels the gesture, and a swipe of over 170 dp more than 180 ms
 * after the down hands off to DelayedMenuOpener. On up or cancel the menu opens or closes
 * depending on how far it was scrolled.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.stroke.GestureTracker;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.gartabex.freenote.R;

public final class LeftMenuDragHandle {
    /// Whether the drag handle is hidden.
    public boolean suppressed;

    /**
     * Package-visible so DelayedMenuOpener can reach the note's menu view and the editor through
     * its owner.
     */
    final FiiNote note;
    final Editor editor;

    /// Hit-test rectangle for touch detection (covers a larger area than just the line).
    private Rect handleBounds = new Rect();
    /// X coordinate of current drag, or Integer.MIN_VALUE if not dragging.
    private int dragX = Integer.MIN_VALUE, dragY = Integer.MIN_VALUE;
    /**
     * Raw X of the down; unlike dragX it is not moved along during the drag, so the swipe check
     * measures total displacement from the start.
     */
    private int dragStartX;
    /// The pointer ID currently tracking the drag gesture.
    private int pointerId;
    /**
     * True from the down until the first horizontal move past the threshold; while true, a
     * vertical move cancels the drag and isDragging reports false.
     */
    private boolean tapPending;
    /**
     * Set when a gesture is handed off (recent-panel swipe or vertical cancel) so its remaining
     * events are still consumed until up or cancel.
     */
    private boolean scrolling;
    /// Whether the handle was drawn in the last draw pass.
    private boolean visible;
    /**
     * Wall-clock milliseconds of the down, compared against 180 ms before a swipe may open the
     * recent panel.
     */
    private long downTime;

    /**
     * Static, so one paint is shared by every instance and by drawHandle; only its colour and
     * stroke width change.
     */
    private static Paint linePaint = new Paint();
    static {
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public LeftMenuDragHandle(FiiNote note, Editor editor) {
        this.note = note;
        this.editor = editor;
        dragX = dragY = Integer.MIN_VALUE;
        tapPending = true;

        // Stroke width goes onto the shared static paint, so the latest constructed handle sets it
        // for all; 2 dp is 4 px at density 2.
        linePaint.setStrokeWidth(2 * AppSettings.density);
    }

    /// Opens the left menu.
    void scrollMenuTo(int targetX) {
        // Hands targetX straight to the scroll view's open; callers pass 150 after a drag and 250
        // from DelayedMenuOpener.
        note.scrollView.open(targetX);
    }

    //-- Static draw helper --

    /// Draw a vertical drag-handle line at the specified position.
    public static void drawHandle(Canvas canvas, int anchorX, int anchorY, boolean active) {
        // The zero-density term adds nothing; at density 2 and anchorY 1000 this gives 1000 - 110
        // - 116 = 774.
        float handleY = anchorY - (int) (55 * AppSettings.density) + 0 * AppSettings.density
                - 58 * AppSettings.density;

        // Both colours share alpha 0xa0; active selects the second.
        linePaint.setColor(!active ? 0xa0dd4b39 : 0xa03359e5);
        // In left-hand mode anchorX serves as the right edge and the line sits 1 dp inside it;
        // otherwise the line is fixed 1 dp from x = 0.
        int lineX = (int) (AppSettings.getInstance((Context) null).leftHand
                ? (anchorX - AppSettings.density)
                : (AppSettings.density));
        // The line is 28 dp tall and centred on handleY; at density 2 it runs from handleY - 28 to
        // handleY + 28 px.
        canvas.drawLine(lineX, (int) (handleY - 28 * AppSettings.density / 2), lineX,
                (int) (handleY + 28 * AppSettings.density / 2), linePaint);
    }

    //-- Drawing --

    /// Draws the drag handle and updates its hit-test bounds.
    public final void draw(Canvas canvas) {
        // Cleared first so any early return leaves the handle untouchable; onTouchEvent resets the
        // drag when this is false.
        visible = false;
        // Unless alwaysShowMenuHandle is set, tool modes 4 and 3 hide the handle, as does mode 2
        // on a FiiNoteBase whose penInputMode is not 4. Mode 6, a locked open note, or suppressed
        // hide it regardless of that setting.
        if ((!AppSettings.getInstance((Context) null).alwaysShowMenuHandle
                && (note.toolMode == 4
                || note.toolMode == 3
                || note.toolMode == 2
                && note instanceof FiiNoteBase
                && AppSettings.getInstance((Context) null).penInputMode != 4))
                || note.toolMode == 6
                || (AppSettings.openNote != null
                && NoteRegistry.isLocked(AppSettings.openNote))
                || suppressed)
            return;

        visible = true;
        // Scroll offset scaled by zoom; drawing at this offset keeps the handle at a fixed spot in
        // the view, and the bounds are shifted back by it at the end.
        float anchorX = editor.getScrollX() * editor.zoom;
        float anchorY = editor.getScrollY() * editor.zoom;
        // The bottom reserve is the write session's effh while it shows, else 55 dp.
        int bookmarkMenuHeight = editor.writeSession.isShowing()
                ? editor.writeSession.effh()
                : (int) (55 * AppSettings.density);

        // At density 2 with viewHeight 1600 and no write session: 1600 - 110 + anchorY - 116 =
        // anchorY + 1374.
        float y = note.viewHeight - bookmarkMenuHeight + anchorY + 0 * AppSettings.density
                - 58 * AppSettings.density;

        // Both branches draw the same line and bounds; only this one, used while dragging or while
        // the menu shows, may add the grey fill.
        if (dragX != Integer.MIN_VALUE || note.scrollView.isShowing()) {
            // A colorFg equal to 0xFF000000 picks the first colour.
            linePaint.setColor(Paints.colorFg == -16777216 ? 0xa0dd4b39 : 0xa03359e5);
            int lineX = (int) (AppSettings.getInstance((Context) null).leftHand
                    ? (anchorX + note.viewWidth - AppSettings.density)
                    : (anchorX + AppSettings.density));
            canvas.drawLine(lineX, (int) (y - 28 * AppSettings.density / 2), lineX,
                    (int) (y + 28 * AppSettings.density / 2), linePaint);

            // The hit area is 38 dp wide, reaching inward from the edge, and 58 dp tall, centred
            // on y. At density 2, with anchorX 0 and y 1400 in right-hand mode, it is (0, 1342,
            // 76, 1458).
            int boundsX = (int) (AppSettings.getInstance((Context) null).leftHand
                    ? (anchorX + note.viewWidth) : anchorX);
            if (AppSettings.getInstance((Context) null).leftHand)
                handleBounds.set((int) (boundsX - 38 * AppSettings.density),
                        (int) (y - 58 * AppSettings.density / 2), boundsX,
                        (int) (y + 58 * AppSettings.density / 2));
            else
                handleBounds.set(boundsX, (int) (y - 58 * AppSettings.density / 2),
                        (int) (boundsX + 38 * AppSettings.density),
                        (int) (y + 58 * AppSettings.density / 2));
            // dragX at MIN_VALUE means no drag. The rectangle is then filled only when the menu
            // shows one of the listed layouts; during a drag it is always filled.
            if (dragX <= Integer.MIN_VALUE) {
                int curMenu = note.scrollView.getLayoutId();
                if (curMenu == R.layout.nest_menu_write_layout
                        || curMenu == R.layout.nest_menu_skin_layout
                        || curMenu == R.layout.nest_menu_template_layout
                        || curMenu == R.layout.nest_menu_set_layout
                        || curMenu == R.layout.nest_menu_set2_layout
                        || curMenu == R.layout.nest_menu_layout
                        || curMenu == R.layout.nest_menu_launch_set_layout
                        || curMenu == R.layout.nest_menu_recent_layout) {
                    Paints.solidFillPaint.setColor(0x40888888);
                    canvas.drawRect(handleBounds, Paints.solidFillPaint);
                }
            } else {
                Paints.solidFillPaint.setColor(0x40888888);
                canvas.drawRect(handleBounds, Paints.solidFillPaint);
            }
        } else {
            linePaint.setColor(Paints.colorFg == -16777216 ? 0xa0dd4b39 : 0xa03359e5);
            int lineX = (int) (AppSettings.getInstance((Context) null).leftHand
                    ? (anchorX + note.viewWidth - AppSettings.density)
                    : (anchorX + AppSettings.density));
            canvas.drawLine(lineX, (int) (y - 28 * AppSettings.density / 2), lineX,
                    (int) (y + 28 * AppSettings.density / 2), linePaint);

            int boundsX = (int) (AppSettings.getInstance((Context) null).leftHand
                    ? (anchorX + note.viewWidth) : anchorX);
            if (AppSettings.getInstance((Context) null).leftHand)
                handleBounds.set((int) (boundsX - 38 * AppSettings.density),
                        (int) (y - 58 * AppSettings.density / 2), boundsX,
                        (int) (y + 58 * AppSettings.density / 2));
            else
                handleBounds.set(boundsX, (int) (y - 58 * AppSettings.density / 2),
                        (int) (boundsX + 38 * AppSettings.density),
                        (int) (y + 58 * AppSettings.density / 2));

        }
        // Removing the anchor puts the bounds in view coordinates, matching event.getX and getY in
        // onTouchEvent.
        handleBounds.left -= anchorX;
        handleBounds.right -= anchorX;
        handleBounds.top -= anchorY;
        handleBounds.bottom -= anchorY;
    }

    //-- Drag logic --

    /// Whether a horizontal drag of the left menu is in progress.
    public final boolean isDragging() {
        // True only after a down inside the bounds followed by a horizontal move past 10 dp.
        return dragX > Integer.MIN_VALUE && !tapPending;
    }

    //-- Touch event handling --

    /// Handle touch events for the drag handle; returns true if the event was consumed.
    public final boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;
        // Not drawn in the last pass, so any drag is cancelled and the event is not consumed.
        if (!visible) {
            reset();
        } else {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                if (note.isTouchBlocked()) {
                    reset();
                } else {
                    // X is tracked in screen coordinates to match the raw X read on moves, while Y
                    // stays in view coordinates to match getY on moves.
                    int rawX = (int) event.getRawX();
                    int rawY = (int) event.getY();
                    scrolling = false;
                    // Only respond if the touch is within the handle bounds
                    if (handleBounds.contains((int) event.getX(), rawY)) {
                        // Bits 8 to 15 of the action hold the pointer index; for a plain
                        // ACTION_DOWN this is 0.
                        int actionIndex = (event.getAction() & 0xff00) >> 8;
                        pointerId = event.getPointerId(actionIndex);
                        editor.magnifier.onTouchDown(event, true);
                        tapPending = true;
                        dragX = rawX;
                        dragStartX = rawX;
                        dragY = rawY;
                        // The launch menu is shown and its panel built on the down itself, before
                        // any movement.
                        note.scrollView.showLayout(R.layout.nest_menu_layout, false, false, null, false);
                        new LaunchPanel(note);
                        editor.invalidate();
                        downTime = System.currentTimeMillis();
                        consumed = true;
                    }
                }
            } else if (dragX > Integer.MIN_VALUE) {
                if (action == MotionEvent.ACTION_MOVE) {
                    // pointerId is -1 after reset; the event is swallowed rather than passed on.
                    if (pointerId == -1) {
                        return true;
                    }

                    // The tracked pointer may have lifted while others remain, giving index -1.
                    int pointerIndex = event.findPointerIndex(pointerId);
                    if (pointerIndex == -1) {
                        return true;
                    }

                    int moveX = (int) GestureTracker.getPointerRawX(event, pointerIndex);
                    int moveY = (int) event.getY(pointerIndex);

                    // Horizontal drag: scroll the left menu
                    if (Math.abs(moveX - dragX) > 10 * AppSettings.density) {
                        tapPending = false;
                        int currentScrollX = note.scrollView.getScrollX();

                        boolean isLaunchPanel = note.scrollView.getLayoutId() == R.layout.nest_menu_layout;
                        // A long enough swipe on the launch menu opens the recent pages panel
                        if (isLaunchPanel && System.currentTimeMillis() - downTime > 180) {
                            // Right-hand needs a rightward swipe and left-hand a leftward one,
                            // beyond 170 dp (340 px at density 2) from dragStartX.
                            if ((AppSettings.getInstance((Context) null).leftHand && moveX - dragStartX < -170 * AppSettings.density)
                                    || (!AppSettings.getInstance((Context) null).leftHand && moveX - dragStartX > 170 * AppSettings.density)) {
                                // Opens 100 ms later. Ending the drag and setting scrolling routes
                                // the remaining events to the scrolling branch, and the menu is
                                // not scrolled on this move.
                                note.scrollView.postDelayed(new DelayedMenuOpener(this), 100);
                                dragX = Integer.MIN_VALUE;
                                scrolling = true;
                                return true;
                            }
                        }

                        // The menu scroll moves opposite the finger: a 30 px move right lowers
                        // scrollX by 30. Updating dragX makes the next delta incremental.
                        int newScrollX = currentScrollX - (moveX - dragX);
                        dragX = moveX;
                        int clampedScrollX;
                        if (AppSettings.getInstance((Context) null).leftHand) {
                            // Left-hand limits run from 5 dp to menuWidth + 5 dp, rounded. At
                            // density 2 with menuWidth 600: -20 becomes 10, 700 becomes 610, and
                            // 300 stays.
                            clampedScrollX = note.scrollView.getMenuWidth()
                                    + (int) (5 * AppSettings.density + 0.5f);
                            if (newScrollX < (int) (5 * AppSettings.density + 0.5f)) {
                                clampedScrollX =
                                        (int) (5 * AppSettings.density + 0.5f);
                            } else if (newScrollX <= clampedScrollX) {
                                clampedScrollX = newScrollX;
                            }
                        } else {
                            // Right-hand limits run from 5 dp to the closed scroll position; the
                            // lower bound is checked first, so it wins if the two cross.
                            clampedScrollX = note.scrollView.getClosedScrollX();
                            if (newScrollX < (int) (5 * AppSettings.density + 0.5f)) {
                                clampedScrollX =
                                        (int) (5 * AppSettings.density + 0.5f);
                            } else if (newScrollX <= clampedScrollX) {
                                clampedScrollX = newScrollX;
                            }
                        }

                        note.scrollView.scrollTo(clampedScrollX, 0);
                    }
                    // Vertical drag cancels the horizontal scroll gesture
                    else if (tapPending && Math.abs(moveY - dragY) > 10 * AppSettings.density) {
                        reset();
                        editor.invalidate();
                        scrolling = true;
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    scrolling = false;
                    dragX = Integer.MIN_VALUE;
                    // The snap decision uses the menu's own scroll, not the finger.
                    int menuScrollX = note.scrollView.getScrollX();
                    if (AppSettings.getInstance((Context) null).leftHand) {
                        // At density 2 the menu opens if scrollX exceeds 10 + 40 = 50 px,
                        // otherwise it closes.
                        if (menuScrollX > (int) (5 * AppSettings.density + 0.5f) + 20 * AppSettings.density) {
                            scrollMenuTo(150);
                        } else {
                            note.scrollView.close(true);
                        }
                    } else if (menuScrollX < (note.scrollView.getClosedScrollX() - 20 * AppSettings.density)) {
                        scrollMenuTo(150);
                    } else {
                        note.scrollView.close(true);
                    }
                    editor.invalidate();
                    note.scrollView.invalidate();
                }
                // Any other action during a drag, such as a second pointer, is also swallowed.
                consumed = true;
            } else if (scrolling) {
                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    scrolling = false;
                }
                consumed = true;
            }
        }

        return consumed;
    }

    /// Cancel any in-progress drag gesture.
    public final void reset() {
        // tapPending and scrolling are left untouched, so only the drag itself is cancelled.
        dragX = Integer.MIN_VALUE;
        pointerId = -1;
    }
}
