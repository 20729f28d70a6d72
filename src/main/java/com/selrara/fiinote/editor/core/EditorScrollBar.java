/*
 * Draws the editor's horizontal and vertical scroll thumbs, lets the user drag them to scroll, and
 * shows a page-up or page-down hint in the host's top menu after strong horizontal flings.
 * drawIndicators sizes each thumb from the editor's scroll range, extent, offset and zoom, draws
 * it, and stores a widened touch rectangle in view coordinates. onTouchEvent hit-tests those
 * stored rectangles on a down event, so a thumb can be grabbed only after a draw has filled them.
 * A drag is active while dragStartPos differs from Integer.MIN_VALUE, and drawing reads that same
 * state to enlarge and recolour the dragged thumb. In a paged note, paging or dragging past the
 * top or bottom pushes the scroll offset beyond the content, and overscrollMode records that until
 * endDrag clears it.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.LongPressTouchListener;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

/**
 * Editor scroll bars. Implements:
 *   - Horizontal bar with drag to scroll
 *   - Vertical bar with drag to scroll + overscroll state machine
 *   - Fade-out animation
 *   - Fling page up / page down indicator
 */
public final class EditorScrollBar {

    /**
     * Touch areas in view coordinates, written by drawIndicators and read by onTouchEvent; each
     * keeps the drawn thumb's length, so the next frame can shrink from it.
     */
    private RectF hThumbRect, vThumbRect;
    /**
     * Time of the last forced draw or resetFade; drives both the fade-out and the thumb shrink.
     */
    private long  fadeStartTime;
    /**
     * Press position along the dragged axis; Integer.MIN_VALUE means no drag is active.
     */
    private int   dragStartPos;
    /**
     * Press position across the dragged axis, used for the slop checks.
     */
    private int   dragCrossStart;
    /**
     * True when the vertical thumb is the one being dragged.
     */
    private boolean vertical;
    /**
     * Scroll offset on the dragged axis at press time; drag moves are mapped relative to it.
     */
    private int   startScroll;
    /**
     * True until the pointer has moved past the 10dp slop along the dragged axis.
     */
    private boolean touchSlopPending;
    /**
     * True until the pointer has moved more than 10dp on either axis since the thumb was pressed.
     */
    private boolean notMoved;
    /**
     * Set when a vertical drag is abandoned sideways, so the rest of that gesture is swallowed.
     */
    private boolean dragConsumed;
    /**
     * Last pointer Y used by the vertical drag; overscroll moves are measured from it.
     */
    private int prevY;
    private int overscrollMode; // 0=normal 1=past the top 2=past the bottom
    private int pageIndicatorState; // 0=hidden 1=pageup 2=pagedown
    /**
     * Built on first use and reused for every later hint.
     */
    private SpannableStringBuilder pageUpText;
    private SpannableStringBuilder pageDownText;
    private Drawable pageUpIcon;
    private Drawable pageDownIcon;
    /**
     * Id of the pointer that grabbed a thumb, or -1 when none.
     */
    private int pointerId;
    /**
     * Suppress painting of a thumb; its touch rectangle is still computed and can still be
     * grabbed.
     */
    public boolean hideHorizontalThumb, hideVerticalThumb;

    final Editor editor;
    final EditorHost host;

    /**
     * Starts with empty touch rectangles, so nothing can be grabbed before the first draw, and
     * with Integer.MIN_VALUE in both drag positions, which every method reads as no drag.
     */
    public EditorScrollBar(EditorHost host, Editor editor) {
        this.hThumbRect = new RectF();
        this.vThumbRect = new RectF();
        this.dragStartPos = Integer.MIN_VALUE;
        this.dragCrossStart = Integer.MIN_VALUE;
        this.vertical = false;
        this.notMoved = true;
        this.touchSlopPending = true;
        this.hideHorizontalThumb = false;
        this.hideVerticalThumb = false;
        this.host = host;
        this.editor = editor;
        this.dragStartPos = Integer.MIN_VALUE;
        this.dragCrossStart = Integer.MIN_VALUE;
        this.vertical = false;
        this.notMoved = true;
        this.touchSlopPending = true;
    }

    /** Scrolls up by one screen; in a paged note at the top it scrolls past the top edge. */
    final void scrollPageUp() {
        // sh is one screen of vertical scroll in the editor's scroll units.
        int sh = editor.computeVerticalScrollExtent();
        // Only in a paged note with earlier pages, when the view is already at or above the top,
        // does the step go past the edge.
        if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd
                && AppSettings.pageLayout.pageStart > 0 && editor.getScrollY() <= 0) {
            // Example: scrollY 0 and sh 900 give pos -900, one screen above the content.
            int pos = editor.getScrollY() - sh;
            if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
                if (AppSettings.pageLayout.pageStart == 0 && pos < 0) {
                    pos = 0;
                }
                if (AppSettings.pageLayout.atEnd) {
                    int limit = editor.getVerticalScrollRange() - sh;
                    if (pos > limit) pos = limit;
                }
            }
            // scrollTo sets the computed offset directly and resets the horizontal offset to 0.
            editor.scrollTo(0, pos);
        } else {
            // Any other case is a plain one-screen step through editor.move that keeps the
            // horizontal offset.
            editor.move(editor.getScrollX(), editor.getScrollY() - sh, false);
        }
        // Refreshed after both branches.
        host.getTopMenu().refresh();
    }

    /** Scrolls down by one screen; in a paged note at the bottom it scrolls past the bottom edge. */
    final void scrollPageDown() {
        // Mirror of scrollPageUp for the bottom edge.
        int sh = editor.computeVerticalScrollExtent();
        // Only in a paged note that is not at its end, when the view is at or past the last full
        // screen.
        if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd
                && !AppSettings.pageLayout.atEnd
                && editor.getScrollY() >= editor.getVerticalScrollRange() - sh) {
            // Example: scrollY 9100 and sh 900 give pos 10000, one screen below the last full
            // screen.
            int pos = editor.getScrollY() + sh;
            if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
                if (AppSettings.pageLayout.pageStart == 0 && pos < 0) {
                    pos = 0;
                }
                if (AppSettings.pageLayout.atEnd) {
                    int limit = editor.getVerticalScrollRange() - sh;
                    if (pos > limit) pos = limit;
                }
            }
            editor.scrollTo(0, pos);
        } else {
            // Otherwise an ordinary one-screen step down through editor.move.
            editor.move(editor.getScrollX(), sh + editor.getScrollY(), false);
        }
        host.getTopMenu().refresh();
    }

    /**
     * Picks a page-up hint for positive vx and a page-down hint for negative vx, if the scroll
     * position makes paging worthwhile; a purely vertical velocity only hides the opposite hint.
     * The vertical thumb drag calls this with the same drag distance as both values, which the
     * diagonal rule below then reduces to one axis.
     */
    public final void handleFling(float vx, float vy) {
        // Without a top menu there is nowhere to show a hint.
        if (host.getTopMenu() == null) return;
        // Example: with density 2 the threshold is 60, so vy 80 in a paged note keeps only vx,
        // while vy 40 keeps only vy.
        if (vy != 0 && vx != 0) {
            // Diagonal fling: in a paged note a strong vertical part is dropped, otherwise the horizontal part.
            if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd
                    && (vy > 30*AppSettings.density || vy < -30*AppSettings.density)) vy = 0;
            else vx = 0;
        }
        if (vx > 0) {
            // The horizontal part must exceed ten touch slops, e.g. slop 16 needs more than 160.
            if (vx > AppSettings.touchSlop * 10) {
                int sh = editor.computeVerticalScrollExtent();
                boolean show;
                // At the top of a paged note with earlier pages, the hint means going past the
                // edge; show follows the same clamps that scrollPageUp applies.
                if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd && AppSettings.pageLayout.pageStart > 0 && editor.getScrollY() <= 0) {
                    int pos = editor.getScrollY() - sh;
                    if (!(AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd)) {
                        show = true;
                    } else if (AppSettings.pageLayout.pageStart == 0 && pos < 0) {
                        show = false;
                    } else if (AppSettings.pageLayout.atEnd && pos > editor.getVerticalScrollRange() - sh) {
                        show = false;
                    } else {
                        show = true;
                    }
                } else if (!(AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd)) {
                    // Unpaged notes show the hint only when more than four screens from the top,
                    // e.g. sh 800 needs scrollY above 3200.
                    show = editor.getScrollY() > sh + sh + sh + sh;
                } else {
                    // Paged notes need only two screens.
                    show = editor.getScrollY() > sh + sh;
                }
                if (!show) {
                    // Hides the menu only when it is showing this class's own page-up hint, so
                    // unrelated menu content is left alone.
                    if (pageIndicatorState == 1) { pageIndicatorState = 0; host.getTopMenu().hide(); }
                } else {
                    host.getTopMenu().hide();
                    pageIndicatorState = 1;
                    // One object-replacement character carrying the icon span; 33 is
                    // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                    if (pageUpText == null) {
                        pageUpText = new SpannableStringBuilder("\ufffc");
                        // mutate() gives this copy its own state, so the colour filter below does
                        // not change other uses of the resource.
                        pageUpIcon = ((Context)host).getResources().getDrawable(R.drawable.pageup).getConstantState().newDrawable().mutate();
                        pageUpText.setSpan(new DrawableSpan(pageUpIcon, 0, -2), 0, 1, 33);
                    }
                    // Checked on every show: with an opaque black foreground the icon is tinted
                    // white, otherwise its own colours are used.
                    if (Paints.colorFg == -16777216) pageUpIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                    else pageUpIcon.setColorFilter(null);
                    host.getTopMenu().show(pageUpText, null, 1200, true);
                    // A new touch listener is attached with each show.
                    host.getTopMenu().setTouchListener(new LongPressTouchListener(new OnDismissListener(this)));
                }
            }
        } else if (vx < 0) {
            // Mirror of the page-up branch for the page-down hint.
            if (vx < -AppSettings.touchSlop * 10) {
                int sh = editor.computeVerticalScrollExtent();
                int area = editor.getVerticalScrollRange();
                boolean show;
                // At the bottom of a paged note that is not at its end, the hint means going past
                // the bottom edge.
                if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd && !AppSettings.pageLayout.atEnd && editor.getScrollY() >= area - sh) {
                    int pos = editor.getScrollY() + sh;
                    if (!(AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd)) {
                        show = true;
                    } else if (AppSettings.pageLayout.pageStart == 0 && pos < 0) {
                        show = false;
                    } else if (AppSettings.pageLayout.atEnd && pos > area - sh) {
                        show = false;
                    } else {
                        show = true;
                    }
                } else if (!(AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd)) {
                    // Example: area 10000, sh 1000, scrollY 5000 gives 9000 < 10000, so the hint
                    // is shown.
                    show = editor.getScrollY() + sh * 4 < area;
                } else {
                    show = editor.getScrollY() + sh * 2 < area;
                }
                if (!show) {
                    if (pageIndicatorState == 2) { pageIndicatorState = 0; host.getTopMenu().hide(); }
                } else {
                    host.getTopMenu().hide();
                    pageIndicatorState = 2;
                    if (pageDownText == null) {
                        pageDownText = new SpannableStringBuilder("\ufffc");
                        pageDownIcon = ((Context)host).getResources().getDrawable(R.drawable.pagedown).getConstantState().newDrawable().mutate();
                        pageDownText.setSpan(new DrawableSpan(pageDownIcon, 0, -2), 0, 1, 33);
                    }
                    if (Paints.colorFg == -16777216) pageDownIcon.setColorFilter(-1, PorterDuff.Mode.SRC_ATOP);
                    else pageDownIcon.setColorFilter(null);
                    host.getTopMenu().show(pageDownText, null, 1200, true);
                    host.getTopMenu().setTouchListener(new LongPressTouchListener(new OnRefreshListener(this)));
                }
            }
        } else if (vy > 0) {
            // Positive vy alone hides a page-down hint, and negative vy alone hides a page-up
            // hint.
            if (pageIndicatorState == 2) { pageIndicatorState = 0; host.getTopMenu().hide(); }
        } else if (vy < 0) {
            if (pageIndicatorState == 1) { pageIndicatorState = 0; host.getTopMenu().hide(); }
        }
    }

    /**
     * Records the overscroll state while a thumb is being dragged.
     *
     * @param mode 0 = normal, 1 = past the top, 2 = past the bottom
     */
    public final void setOverscrollMode(int mode) {
        // Ignored unless a thumb drag is in progress.
        if (dragStartPos > Integer.MIN_VALUE) {
            if (overscrollMode != mode) {
                overscrollMode = mode;
            }
        }
    }

    /**
     * force marks a redraw caused by scrolling: it restarts the fade timer and, in the grab-able
     * style, draws thumbs at their proportional length instead of the resting 90dp.
     */
    public final void drawIndicators(Canvas canvas, boolean force) {
        // Cursor position 6 draws nothing and empties both touch areas, so onTouchEvent cannot
        // start a drag.
        if (host.getCursorPosition() == 6) {
            vThumbRect.setEmpty();
            hThumbRect.setEmpty();
        } else {
            int hRange  = editor.computeHorizontalScrollRange();   // scroll range
            int totalLen = editor.computeVerticalScrollRange();    // total content height
            int hWin   = editor.computeHorizontalScrollExtent();   // visible width
            int vWin   = editor.computeVerticalScrollExtent();     // visible height
            // Offsets scaled by zoom; thumbs are placed relative to these so they sit inside the
            // visible area.
            float scrollLeft = editor.getScrollX() * editor.zoom;
            float scrollTop  = editor.getScrollY() * editor.zoom;
            // Becomes 1 while a shrink step is under way, which schedules another frame.
            int thumbDrawn = 0;
            // Cursor position 0 draws thin 3dp indicators that fade out; their touch areas are
            // emptied, so they cannot be dragged.
            if (host.getCursorPosition() == 0) {
                vThumbRect.setEmpty();
                hThumbRect.setEmpty();
                int elapsed = 0;
                boolean isScrolling;
                if (!force) {
                    // Not forced: keep fading out for 1.2s after the last forced draw
                    elapsed = (int) (System.currentTimeMillis() - fadeStartTime);
                    // Past 1200 ms, or with a negative elapsed time, nothing is drawn.
                    if (elapsed > 1200 || elapsed < 0) return;
                    isScrolling = true;
                } else {
                    // Forced redraw: restart the fade timer
                    fadeStartTime = System.currentTimeMillis();
                    isScrolling = false;
                }
                // Fully opaque while fade is above 0.25, then alpha 4*fade*255; e.g. elapsed 1050
                // gives fade 0.125 and alpha 127.
                float fade = 1.0f - elapsed / 1200.0f;

                // The horizontal indicator appears only when the range exceeds the window by more
                // than 1px.
                if (hRange > hWin + 1) {
                    // Track runs 14dp in from each side of the width given by
                    // host.getSelectionStart(), less another 16dp when a vertical bar exists.
                    // Example at density 1: hWin 1000, hRange 4000, trackLen 800 gives 200, capped
                    // to 180; scrollX 1500 then puts the thumb at 620*1500/3000 = 310. Thumbs
                    // never go below 25dp and are pulled back to end at the track's end.
                    float d2 = 14 * AppSettings.density; float trackOrigin = 0.0F; if (totalLen > vWin) trackOrigin = 30 * AppSettings.density - d2; float trackLen = host.getSelectionStart() - 2.0F * d2 - trackOrigin; int fullThumb = (int)Math.min(0.5f + hWin * trackLen / hRange, 180 * AppSettings.density); float thumbPos = (trackLen - fullThumb) * Math.max(0, editor.getScrollX()) / (hRange - hWin); float thumbSize = 25 * AppSettings.density; if (!(fullThumb < thumbSize)) thumbSize = fullThumb; if (thumbPos + thumbSize > trackLen) thumbPos = trackLen - thumbSize;
                    Paints.solidFillPaint.setColor(fade > 0.25F ? 0xFF0099CC : CommonUtils.withAlpha((int)(4.0F * fade * 255.0F), 0xFF0099CC));
                    // Drawn 3dp above the bottom edge given by host.getScrollY().
                    float py = host.getScrollY() + scrollTop - 3 * AppSettings.density;
                    // Left-handed layouts move the bar right by trackOrigin, clearing a vertical
                    // bar on the left.
                    if (AppSettings.getInstance(null).leftHand) canvas.drawRect(scrollLeft + d2 + thumbPos + trackOrigin, py, thumbPos + (d2 + scrollLeft) + thumbSize + trackOrigin, py + 3 * AppSettings.density, Paints.solidFillPaint);
                    else canvas.drawRect(scrollLeft + d2 + thumbPos, py, scrollLeft + d2 + thumbPos + thumbSize, py + 3 * AppSettings.density, Paints.solidFillPaint);
                }
                if (totalLen > vWin + 1) {
                    // Same sizing as the horizontal bar, along a track as long as
                    // host.getScrollY() with no end margins.
                    float d2 = 0 * AppSettings.density; float trackLen = host.getScrollY() - d2; int fullThumb = (int)Math.min(0.5f + vWin * trackLen / totalLen, 180 * AppSettings.density); float thumbPos = (trackLen - fullThumb) * Math.max(0, editor.getScrollY()) / (totalLen - vWin); float thumbSize = 25 * AppSettings.density; if (!(fullThumb < thumbSize)) thumbSize = fullThumb; if (thumbPos + thumbSize > trackLen) thumbPos = trackLen - thumbSize;
                    // Right-handed layouts put the bar 3dp in from the right edge; left-handed
                    // ones keep it at the left edge.
                    if (!AppSettings.getInstance(null).leftHand) scrollLeft = host.getSelectionStart() + scrollLeft - 3 * AppSettings.density;
                    Paints.solidFillPaint.setColor(fade > 0.25F ? 0xFF0099CC : CommonUtils.withAlpha((int)(4.0F * fade * 255.0F), 0xFF0099CC));
                    canvas.drawRect(scrollLeft, scrollTop + d2 + thumbPos, 3 * AppSettings.density + scrollLeft, thumbSize + (thumbPos + (d2 + scrollTop)), Paints.solidFillPaint);
                }
                // Schedule next fade frame
                if (isScrolling) {
                    // A forced draw posts no frame; unforced draws keep posting one every 60 ms
                    // until 1200 ms have passed.
                    editor.postInvalidateDelayed(60);
                }
            } else {
                long deltaT = 0;
                // A forced draw or an active drag restarts the timer, so deltaT stays 0 and no
                // shrink step happens.
                boolean forceResetTimer = force || dragStartPos != Integer.MIN_VALUE;
                if (!forceResetTimer) {
                    deltaT = System.currentTimeMillis() - fadeStartTime;
                    // After 800 ms deltaT is treated as 0, which ends shrinking.
                    if (deltaT > 800) deltaT = 0;
                } else {
                    fadeStartTime = System.currentTimeMillis(); // reset timer
                }
                // Cursor positions 3 and 4, and position 2 in a FiiNoteBase host outside
                // handwriteMode 4, use the wide gripped style.
                boolean compactMode = (host.getCursorPosition() == 3)
                    || (host.getCursorPosition() == 4)
                    || (host.getCursorPosition() == 2
                        && (host instanceof FiiNoteBase)
                        && AppSettings.getInstance(null).handwriteMode != 4);
                // Thumb thickness in dp.
                int regularRadius = compactMode ? 25 : 3;
                float ringStroke = 1.0f * AppSettings.density;
                // Gaps that bring the thickness up to 30dp for the touch area and 50dp for a
                // dragged thumb.
                float dist30 = 30 * AppSettings.density - (float)regularRadius * AppSettings.density;
                float dist50 = 50 * AppSettings.density - (float)regularRadius * AppSettings.density;
                // Horizontal thumb geometry
                if (hRange > hWin + 1) {
                    float d3 = 14 * AppSettings.density; float trackOrigin = 0.0F; if (totalLen > vWin) trackOrigin = 30 * AppSettings.density - d3; float trackLen = host.getSelectionStart() - 2.0F * d3 - trackOrigin;
                    // Target length: proportional on a forced draw unless the other thumb is being
                    // dragged, otherwise the resting 90dp.
                    float fullThumb = force && (dragStartPos == Integer.MIN_VALUE || !vertical) ? (int)Math.min(0.5f + hWin * trackLen / hRange, 180 * AppSettings.density) : 90 * AppSettings.density;
                    // Shrinks from the previous frame's length rather than jumping; the drop grows
                    // with time since the timer reset. Example at density 2: width 360px, target
                    // 180px, deltaT 60 gives drop 120, so the thumb becomes 240px.
                    if (deltaT > 0) {
                        // Shrink the thumb gradually instead of jumping
                        float drop = deltaT * 1.0F * AppSettings.density; if (hThumbRect.width() > fullThumb + drop) { fullThumb = hThumbRect.width() - drop; thumbDrawn = 1; }
                    }
                    // Position maps scrollX onto the track, with the same 25dp minimum and end
                    // clamp as the thin bar.
                    float thumbPos = (trackLen - fullThumb) * Math.max(0, editor.getScrollX()) / (hRange - hWin); float thumbSize = 25 * AppSettings.density; if (!(fullThumb < thumbSize)) thumbSize = fullThumb; if (thumbPos + thumbSize > trackLen) thumbPos = trackLen - thumbSize;
                    // Sits the thumb's thickness plus one stroke above the bottom edge.
                    float py = host.getScrollY() + scrollTop - regularRadius * AppSettings.density - ringStroke;
                    if (AppSettings.getInstance(null).leftHand) hThumbRect.set(scrollLeft + d3 + thumbPos + trackOrigin, py, thumbPos + (d3 + scrollLeft) + thumbSize + trackOrigin, regularRadius * AppSettings.density + py);
                    else hThumbRect.set(scrollLeft + d3 + thumbPos, py, thumbPos + (d3 + scrollLeft) + thumbSize, regularRadius * AppSettings.density + py);
                    // While dragged, the horizontal thumb is drawn 50dp tall; it is put back right
                    // after drawing.
                    if (!vertical && dragStartPos != Integer.MIN_VALUE)
                        hThumbRect.top -= dist50;
                    if (!hideHorizontalThumb) {
                        if (!vertical && dragStartPos != Integer.MIN_VALUE) {
                            // Fixed colour for the thumb under the finger.
                            Paints.solidFillPaint.setColor(-2139062144);
                            drawThumb(canvas, hThumbRect);
                        } else {
                            // Black on a black foreground, a fixed grey otherwise.
                            Paints.solidFillPaint.setColor(Paints.colorFg == -16777216 ? -16777216 : -8355712);
                            if (compactMode) drawGrip(canvas, hThumbRect, false);
                            else drawThumb(canvas, hThumbRect);
                        }
                    }
                    if (!vertical && dragStartPos != Integer.MIN_VALUE)
                        hThumbRect.top += dist50;
                    // Converted to view coordinates for hit-testing, then raised to a 30dp touch
                    // height; the stored width keeps the drawn length for the next shrink step.
                    hThumbRect.left = hThumbRect.left - scrollLeft;
                    hThumbRect.right = hThumbRect.right - scrollLeft;
                    hThumbRect.top -= scrollTop;
                    hThumbRect.top -= dist30;
                    hThumbRect.bottom = hThumbRect.bottom - scrollTop + ringStroke;
                } else {
                    hThumbRect.setEmpty();
                    thumbDrawn = 0;
                }
                // Vertical thumb geometry
                if (totalLen > vWin + 1) {
                    // Track as long as host.getScrollY() less one stroke, inset 1dp from the side
                    // edge.
                    float d2 = AppSettings.density * 0; float trackOrigin = AppSettings.density * 1.0F; float trackLen = host.getScrollY() - ringStroke - d2;
                    // Same target rule as the horizontal thumb, keyed on a vertical drag.
                    float fullThumb = force && (dragStartPos == Integer.MIN_VALUE || vertical) ? (int)Math.min(0.5f + vWin * trackLen / totalLen, 180 * AppSettings.density) : 90 * AppSettings.density;
                    if (deltaT > 0) {
                        // Shrink the thumb gradually instead of jumping
                        float drop = deltaT * 1.0F * AppSettings.density; if (vThumbRect.height() > fullThumb + drop) { fullThumb = vThumbRect.height() - drop; thumbDrawn = 1; }
                    }
                    // While overscrolled, the thumb is pinned to the top (mode 1) or the bottom
                    // (mode 2) instead of following scrollY.
                    float thumbPos; if (overscrollMode == 0) thumbPos = (trackLen - fullThumb) * Math.max(0, editor.getScrollY()) / (totalLen - vWin); else if (overscrollMode == 1) thumbPos = 0.0F; else thumbPos = trackLen - fullThumb; float thumbSize = 25 * AppSettings.density; if (!(fullThumb < thumbSize)) thumbSize = fullThumb; if (thumbPos + thumbSize > trackLen) thumbPos = trackLen - thumbSize;
                    // Left-handed layouts put it at the left edge; otherwise at the right edge
                    // less thickness and inset.
                    float px = AppSettings.getInstance(null).leftHand ? scrollLeft + trackOrigin : host.getSelectionStart() + scrollLeft - regularRadius * AppSettings.density - trackOrigin;
                    vThumbRect.set(px, scrollTop + d2 + thumbPos, regularRadius * AppSettings.density + px, thumbPos + (d2 + scrollTop) + thumbSize);
                    // A dragged vertical thumb is widened by dist50 toward the content, then
                    // narrowed back after drawing.
                    if (vertical && dragStartPos != Integer.MIN_VALUE) {
                        if (AppSettings.getInstance(null).leftHand) vThumbRect.right += dist50;
                        else vThumbRect.left -= dist50;
                    }
                    if (!hideVerticalThumb) {
                        if (vertical && dragStartPos != Integer.MIN_VALUE) {
                            Paints.solidFillPaint.setColor(-2139062144);
                            drawThumb(canvas, vThumbRect);
                        } else {
                            Paints.solidFillPaint.setColor(Paints.colorFg == -16777216 ? -16777216 : -8355712);
                            if (compactMode) drawGrip(canvas, vThumbRect, true);
                            else drawThumb(canvas, vThumbRect);
                        }
                    }
                    if (vertical && dragStartPos != Integer.MIN_VALUE) {
                        if (AppSettings.getInstance(null).leftHand) vThumbRect.right -= dist50;
                        else vThumbRect.left += dist50;
                    }
                    // Converted to view coordinates and widened to 30dp toward the content and by
                    // the inset toward the edge, so the touch area reaches the screen edge.
                    vThumbRect.top = vThumbRect.top - scrollTop;
                    vThumbRect.bottom = vThumbRect.bottom - scrollTop;
                    if (AppSettings.getInstance(null).leftHand) {
                        vThumbRect.left = vThumbRect.left - scrollLeft - trackOrigin;
                        vThumbRect.right -= scrollLeft;
                        vThumbRect.right += dist30;
                    } else {
                        vThumbRect.left -= scrollLeft;
                        vThumbRect.left -= dist30;
                        vThumbRect.right = vThumbRect.right - scrollLeft + trackOrigin;
                    }
                } else {
                    vThumbRect.setEmpty();
                }
                // Schedule next shrink frame
                if (thumbDrawn != 0) {
                    // Only while shrinking; a finished thumb posts nothing.
                    editor.postInvalidateDelayed(60);
                }
            }
        }
    }

    /**
     * Returns whether a thumb drag was active, then clears every drag field and the editor's
     * scrollBarDragging flag.
     */
    public final boolean endDrag() {
        boolean wasDragging = this.dragStartPos > Integer.MIN_VALUE;
        this.overscrollMode = 0;
        this.dragStartPos = Integer.MIN_VALUE;
        this.dragCrossStart = Integer.MIN_VALUE;
        editor.scrollBarDragging = false;
        this.pointerId = -1;
        return wasDragging;
    }

    /**
     * Returns true when the event belongs to a thumb drag, including every event of a gesture that
     * was abandoned sideways; ml makes a press reset editor.renderer.
     */
    public final boolean onTouchEvent(MotionEvent e, boolean ml) {
        int action = e.getAction();
        // Actions 0, 1, 2 and 3 are MotionEvent's DOWN, UP, MOVE and CANCEL.
        if (action == 0) {
            this.overscrollMode = 0;
            float x = e.getX();
            float y = e.getY();
            boolean consumed = false;
            // With the stylus-only setting, finger touches cannot grab a thumb; stylus and mouse
            // still can.
            if (AppSettings.getInstance((Context) this.host).isStylusOnly(true) && !StylusDetector.isStylus(e) && !StylusDetector.isMouse(e)) {
                this.pointerId = -1;
            } else {
                this.dragConsumed = false;
                // The horizontal area is tested first, so where both touch areas overlap it wins.
                if (this.hThumbRect.contains(x, y)) {
                    // 65280 and 8 are MotionEvent's pointer-index mask and shift.
                    this.pointerId = e.getPointerId((e.getAction() & 65280) >> 8);
                    if (ml) {
                        editor.renderer.reset();
                    }
                    this.notMoved = true;
                    this.touchSlopPending = true;
                    this.vertical = false;
                    this.dragStartPos = (int) x;
                    this.dragCrossStart = (int) y;
                    this.startScroll = editor.getScrollX();
                    editor.invalidate();
                    consumed = true;
                } else if (this.vThumbRect.contains(x, y)) {
                    this.pointerId = e.getPointerId((e.getAction() & 65280) >> 8);
                    if (ml) {
                        editor.renderer.reset();
                    }
                    this.notMoved = true;
                    this.touchSlopPending = true;
                    this.vertical = true;
                    // prevY starts at the press point for overscroll tracking.
                    this.prevY = this.dragStartPos = (int) y;
                    this.dragCrossStart = (int) x;
                    this.startScroll = editor.getScrollY();
                    editor.invalidate();
                    consumed = true;
                }
            }
            return consumed;
        } else if (this.dragStartPos > Integer.MIN_VALUE) {
            if (action == 2) {
                if (this.pointerId == -1) return true;
                // Moves that no longer carry the grabbing pointer are swallowed without scrolling.
                int pi = e.findPointerIndex(this.pointerId);
                if (pi == -1) return true;
                float x = e.getX(pi);
                float y = e.getY(pi);
                if (this.vertical) {
                    if (this.notMoved) {
                        float adx = Math.abs(x - (float) this.dragCrossStart);
                        float ady = Math.abs(y - (float) this.dragStartPos);
                        if (adx > 10 * AppSettings.density || ady > 10 * AppSettings.density) {
                            this.notMoved = false;
                        }
                    }
                    // Until the pointer moves 10dp vertically, a 10dp sideways move abandons the
                    // drag and swallows the rest of the gesture; smaller moves just wait.
                    if (this.touchSlopPending && !(Math.abs(y - (float) this.dragStartPos) > 10 * AppSettings.density)) {
                        if (Math.abs(x - (float) this.dragCrossStart) > 10 * AppSettings.density) {
                            endDrag();
                            editor.invalidate();
                            this.dragConsumed = true;
                            return true;
                        }
                        // vertical slop not exceeded yet
                        return true;
                    }
                    // vertical drag path
                    this.touchSlopPending = false;
                    int rng = editor.getVerticalScrollRange();
                    int ext = editor.computeVerticalScrollExtent();
                    float pad = 2 * AppSettings.density;
                    // Usable travel: the track from host.getTextLength() less 2dp and the resting
                    // 90dp thumb.
                    float avail = (float) host.getTextLength() - pad - 90 * AppSettings.density;
                    // A running fling is stopped so it does not fight the drag.
                    if (editor.mScroller != null) editor.mScroller.forceFinish();
                    // Overscroll starts only in a paged note: moving up at the top with earlier
                    // pages, or down at the bottom before the end.
                    if (this.overscrollMode == 0 && AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
                        if (y < (float) this.prevY && AppSettings.pageLayout.pageStart > 0 && editor.getScrollY() <= 0) {
                            this.overscrollMode = 1;
                        } else if (y > (float) this.prevY && !AppSettings.pageLayout.atEnd && editor.getScrollY() >= editor.getVerticalScrollRange() - editor.computeVerticalScrollExtent()) {
                            this.overscrollMode = 2;
                        }
                    }
                    if (this.overscrollMode == 0) {
                        float maxScroll = (float) (rng - ext);
                        // Absolute mapping from the press point. Example: range 10000, extent
                        // 1000, avail 900, a 90px move scrolls 900 from startScroll.
                        editor.move(editor.getScrollX(), (int) (maxScroll * (y - (float) this.dragStartPos) / avail) + this.startScroll, false);
                        // The drag distance doubles as a velocity, so a long drag can raise the
                        // page hints.
                        this.handleFling((float) this.dragStartPos - y, (float) this.dragStartPos - y);
                        this.prevY = (int) y;
                    } else if ((this.overscrollMode != 1 || !(y >= (float) this.prevY))
                            && (this.overscrollMode != 2 || !(y <= (float) this.prevY))) {
                        // In overscroll, only moves further past the edge apply; moves back are
                        // ignored and prevY is not updated.
                        int sy = editor.getScrollY();
                        // Relative step at 0.7 of the finger move, e.g. 20px up moves the offset
                        // 14 up.
                        sy = (int) ((y - (float) this.prevY) * 0.7f) + sy;
                        // Same clamps as scrollPageUp and scrollPageDown.
                        if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
                            if (AppSettings.pageLayout.pageStart == 0 && sy < 0) {
                                sy = 0;
                            }
                            if (AppSettings.pageLayout.atEnd) {
                                int limit = editor.getVerticalScrollRange() - editor.computeVerticalScrollExtent();
                                if (sy > limit) sy = limit;
                            }
                        }
                        editor.scrollTo(0, sy);
                        this.prevY = (int) y;
                    }
                    editor.scrollBarDragging = true;
                } else {
                    // horizontal drag path
                    if (this.notMoved) {
                        // The horizontal drag is never abandoned sideways; crossing the slop once
                        // starts scrolling for the rest of the drag.
                        float adx = Math.abs(x - (float) this.dragStartPos);
                        float ady = Math.abs(y - (float) this.dragCrossStart);
                        if (adx > 10 * AppSettings.density || ady > 10 * AppSettings.density) {
                            this.notMoved = false;
                        }
                    }
                    if (!this.touchSlopPending || Math.abs(x - (float) this.dragStartPos) > 10 * AppSettings.density) {
                        this.touchSlopPending = false;
                        int rng = editor.getHorizontalScrollRange();
                        int vrng = editor.getVerticalScrollRange();
                        int ext = editor.computeHorizontalScrollExtent();
                        float pad = 0.0F;
                        // Track shortened by 30dp when a vertical bar exists, matching the drawn
                        // track origin.
                        if (vrng > editor.computeVerticalScrollExtent()) pad = 30 * AppSettings.density;
                        // Usable width from host.getSelectionEnd(), less that padding and the
                        // resting 90dp thumb.
                        float avail = host.getSelectionEnd() - pad - 90 * AppSettings.density;
                        if (editor.mScroller != null) editor.mScroller.forceFinish();
                        float maxScroll = (float) (rng - ext);
                        // Same absolute mapping as the vertical drag, applied to scrollX.
                        editor.move((int) (maxScroll * (x - (float) this.dragStartPos) / avail) + this.startScroll, editor.getScrollY(), false);
                        editor.scrollBarDragging = true;
                    }
                }
                return true;
            } else if (action == 3 || action == 1) {
                this.dragConsumed = false;
                this.endDrag();
                editor.invalidate();
                return true;
            }
            return true;
        } else if (this.dragConsumed) {
            // The abandoned gesture is swallowed until it ends.
            if (action == 1 || action == 3) {
                this.dragConsumed = false;
            }
            return true;
        }
        return false;
    }

    /**
     * True until a press on a thumb has moved more than 10dp; a new press on a thumb sets it
     * again.
     */
    public final boolean isNotMoved() {
        return this.notMoved;
    }

    /**
     * Restarts the fade timer and redraws, so the thin indicators become visible again for another
     * 1200 ms.
     */
    public final void resetFade() {
        fadeStartTime = System.currentTimeMillis();
        editor.invalidate();
    }

    /**
     * Shared by drawThumb, so the caller's rectangle, which becomes a touch area, is not changed.
     */
    static RectF scratchRect = new RectF();

    /**
     * Draws a round-cornered thumb; in a paged note its height is cut by a quarter at the top when
     * earlier pages exist and at the bottom when not at the end.
     */
    private static void drawThumb(Canvas canvas, RectF hor_thumbrect) {
        if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
            EditorScrollBar.scratchRect.set(hor_thumbrect);
            hor_thumbrect = EditorScrollBar.scratchRect;
            if (AppSettings.pageLayout.pageStart > 0)
                hor_thumbrect.top += hor_thumbrect.height() / 4.0F;
            if (!AppSettings.pageLayout.atEnd)
                hor_thumbrect.bottom -= hor_thumbrect.height() / 4.0F;
        }
        canvas.drawRoundRect(hor_thumbrect, 1.5F * AppSettings.density, 1.5F * AppSettings.density, Paints.solidFillPaint);
    }

    /**
     * Draws ridges 9dp apart across the thumb, each a 3dp band in the foreground colour at alpha
     * 80 with a contrasting highlight at alpha 208 inset by 1dp; it overwrites the paint colour
     * the caller set.
     */
    private static void drawGrip(Canvas canvas, RectF hor_thumbrect, boolean vertical) {
        if (vertical) {
            float top = hor_thumbrect.top;
            float f = 0.0F;
            // In a paged note the vertical grip leaves a quarter of the height empty at each edge
            // that leads to more pages.
            if (AppSettings.pageLayout != null && AppSettings.pageLayout.pageStart != AppSettings.pageLayout.pageEnd) {
                if (AppSettings.pageLayout.pageStart > 0)
                    top += hor_thumbrect.height() / 4.0F;
                if (!AppSettings.pageLayout.atEnd)
                    f = hor_thumbrect.height() / 4.0F;
            }
            // do-while, so a thumb too short for the limit still gets one ridge.
            do {
                Paints.solidFillPaint.setColor(CommonUtils.withAlpha(80, Paints.colorFg));
                canvas.drawRect(hor_thumbrect.left, top, hor_thumbrect.right - 3.0F * AppSettings.density, top + 3.0F * AppSettings.density, Paints.solidFillPaint);
                // White highlight on a black foreground, black otherwise.
                int color = Paints.colorFg == -16777216 ? -1 : -16777216;
                Paints.solidFillPaint.setColor(CommonUtils.withAlpha(208, color));
                canvas.drawRect(hor_thumbrect.left + AppSettings.density, top + AppSettings.density, hor_thumbrect.right - 3.0F * AppSettings.density, top + 3.0F * AppSettings.density, Paints.solidFillPaint);
                top += 9.0F * AppSettings.density;
            } while (top <= hor_thumbrect.bottom - 3.0F * AppSettings.density - f);
        } else {
            // The horizontal grip has no paged-note inset and spans the full width.
            float left = hor_thumbrect.left;
            do {
                Paints.solidFillPaint.setColor(CommonUtils.withAlpha(80, Paints.colorFg));
                canvas.drawRect(left, hor_thumbrect.top, left + 3.0F * AppSettings.density, hor_thumbrect.bottom - 3.0F * AppSettings.density, Paints.solidFillPaint);
                int color = Paints.colorFg == -16777216 ? -1 : -16777216;
                Paints.solidFillPaint.setColor(CommonUtils.withAlpha(208, color));
                canvas.drawRect(left + AppSettings.density, hor_thumbrect.top + AppSettings.density, left + 3.0F * AppSettings.density, hor_thumbrect.bottom - 3.0F * AppSettings.density, Paints.solidFillPaint);
                left += 9.0F * AppSettings.density;
            } while (left <= hor_thumbrect.right - 3.0F * AppSettings.density);

        }
    }

}
