/*
 * Turns raw touch events on the note editor into taps, double taps, content scrolling, flings,
 * horizontal page swipes and a slide-in side panel. ACTION_DOWN records scroll limits, the
 * neighbour pages and the edge flags. ACTION_MOVE uses those flags to pick one of these: scroll
 * the content, drag the page, pull the panel or show the key navigator. ACTION_UP or CANCEL then
 * ends the gesture with a fling, a page turn, a snap-back or tap handling. A single tap is sent to
 * TouchHandler as message 1 with a 180 ms delay, and a new touch down that finds it still pending
 * removes it and marks a double tap. State is kept in this instance's fields and in static
 * AppSettings fields such as the current note, the neighbour pages and the trackers.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;

public final class TouchController {

    /**
     * The editor view whose scroll, zoom, layout and helper objects the gestures act on.
     */
    final Editor view;
    final FiiNote activity;

    /**
     * Delivers message 1 after 180 ms to run a deferred single tap. A message still pending at
     * touch down means a double tap.
     */
    private Handler handler;

    // Swipe/drag tracking
    private int lastX = Integer.MIN_VALUE;
    /**
     * A lastX of Integer.MIN_VALUE means no gesture is in progress. MOVE and UP return early on
     * it, and both reset() and UP set it back.
     */
    private int lastY = Integer.MIN_VALUE;
    /**
     * Raw screen position at touch down. Slop checks, the panel pull distance and the page drag
     * distance are all measured from it.
     */
    private int startX;
    private int startY;
    /**
     * The first pointer's id at touch down, used to read X velocity from
     * AppSettings.velocityTracker on release.
     */
    private int pointerId;
    /**
     * True once the gesture is a horizontal page drag. UP then ends it as a page turn or snap-back
     * instead of a content fling, and MOVE stops scrolling the content.
     */
    private boolean isDragging;
    /**
     * Set when a drag is committed to content scrolling, or when this touch stopped a running
     * fling. It allows horizontal content deltas and blocks edge-started page swipes.
     */
    private boolean scrollLocked;
    /**
     * Stays true until movement passes touchSlop or another branch claims the gesture. Only then
     * does UP treat the touch as a tap.
     */
    private boolean tapCandidate = true;
    /**
     * Allows at most one updatePage request per gesture. It is armed at touch down only when no
     * previous page was found.
     */
    private boolean tryAutoSelect;

    // Edge flags
    private boolean atLeftEdge;
    /**
     * The left and right flags are set at touch down when the content sits at that horizontal
     * scroll limit (within 2 px on the right). A drag away from that side then moves pages instead
     * of content.
     */
    private boolean atRightEdge;
    /**
     * Set in mode 6 with the key navigator hidden, either when the content is at its maximum
     * vertical scroll (within 2 px) or when nothing can scroll. An upward drag from there can show
     * the key navigator.
     */
    private boolean atTopEdge;

    // Side panel
    private boolean panelShown;
    /**
     * True when the touch went down within 18 dp of the view's left edge. A rightward drag then
     * pulls the side panel in, and panelShown records that it was revealed.
     */
    private boolean swipeFromEdge;

    // Double-tap
    private boolean doubleTapPending;

    // Page swiping is off while the activity was busy at touch down
    private boolean swipeDisabled = false;
    // Set once the home screen is being opened
    private boolean contextPending;

    public TouchController(FiiNote activity, Editor view) {
        this.activity = activity;
        this.view = view;
        // TouchHandler calls Handler's no-argument constructor, so it binds to the current
        // thread's Looper. The controller must therefore be built on a looper thread such as the
        // UI thread.
        handler = new TouchHandler(this);
    }

    /**
     * Abandons the current gesture. It clears the tap and double-tap state, cancels the scroll
     * view's motion and any deferred tap, and calls hideBar(false) if the drag had shown the
     * panel. Setting lastX to MIN_VALUE makes the later MOVE and UP events of the same gesture
     * return early.
     */
    public final void reset() {
        doubleTapPending = false;
        tapCandidate = true;
        view.isAnimating = false;
        lastX = Integer.MIN_VALUE;

        activity.scrollView.cancel();
        handler.removeMessages(1);
        tryAutoSelect = false;

        if (panelShown) {
            panelShown = false;
            activity.sidePanel.hideBar(false);
        }
    }

    /**
     * Slop, edge and distance checks use raw screen coordinates. The view-relative getX/getY is
     * used only for the left-edge test, the deferred tap position and the mode 6 item lookup.
     */
    public final void onTouchEvent(MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
            {
                pointerId = android.support.v4.view.MotionEventCompat.getPointerId(event, 0);

                // A pending deferred tap means this down came within 180 ms of the previous tap.
                // The tap is cancelled and the gesture is treated as a double tap.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                    doubleTapPending = true;
                } else {
                    doubleTapPending = false;
                }

                // Maximum horizontal scroll: the scrollable width minus the visible extent, never
                // below the current scrollX. Outside mode 0 the width is the page width (when
                // there is a background, or when the width is not expanded and the layout mode is
                // nonzero); otherwise it is the larger of content width and page width. Mode 0
                // uses the view's own range. Example: width 1200 and extent 800 give 400.
                int scrollX = Math.max(view.getScrollX(),
                        (activity != null && activity.mode != 0
                                ? AppSettings.currentNote != null && (AppSettings.currentNote.document.background != null
                                        || !AppSettings.cfg(activity).expandWidth && AppSettings.currentNote.getLayoutMode() != 0)
                                        ? Math.max(activity.pageWidth, view.computeHorizontalScrollExtent())
                                        : Math.max((int) Math.max(view.renderer.getContentWidth(), activity.pageWidth),
                                                view.computeHorizontalScrollExtent())
                                : view.getHorizontalScrollRange()) - view.computeHorizontalScrollExtent());
                int scrollY = view.getScrollY();
                int scrollRangeY;
                // scrollRangeY first holds the total height. With a background it is the content
                // height. For a multi-page note that is not at its end it is the layout height;
                // otherwise it is the larger of content and layout height. It is never less than
                // the visible extent.
                if (activity != null && activity.mode != 0) {
                    if (AppSettings.currentNote != null && AppSettings.currentNote.document.background != null) {
                        scrollRangeY = Math.max(view.computeVerticalScrollExtent(), (int) view.renderer.getContentHeight());
                    } else {
                        Layout layout = view.getLayout();
                        if (AppSettings.currentNote != null && AppSettings.currentNote.pageStart != AppSettings.currentNote.pageEnd && !AppSettings.currentNote.atEnd) {
                            scrollRangeY = Math.max(layout == null ? 0 : layout.getHeight(), view.computeVerticalScrollExtent());
                        } else {
                            scrollRangeY = Math.max((int) Math.max(view.renderer.getContentHeight(), layout == null ? 0 : layout.getHeight()), view.computeVerticalScrollExtent());
                        }
                    }
                } else {
                    scrollRangeY = view.getVerticalScrollRange();
                }
                // Converted into the maximum scroll offset, for example height 3000 and extent
                // 1000 give 2000. It never falls below the current scrollY.
                scrollRangeY = Math.max(scrollY, scrollRangeY - view.computeVerticalScrollExtent());

                // A fling in progress is stopped; this touch then counts as no tap.
                if (!activity.scrollView.overScroller.isFinished()) {
                    scrollLocked = true;
                    tapCandidate = false;
                    activity.scrollView.stop();
                } else {
                    tapCandidate = true;
                    scrollLocked = false;
                }

                // The neighbour pages are looked up again on every touch down from the current
                // note's store. MOVE and UP only read AppSettings.prevPage and nextPage.
                NotebookManager mgr = NoteRegistry.storeOf(AppSettings.currentPath);
                String subdir = NoteRegistry.stripSection(AppSettings.currentPath);
                AppSettings.prevPage = mgr.findPage(AppSettings.currentNote.noteName, false, 1);
                AppSettings.nextPage = mgr.findPrevPage(AppSettings.currentNote.noteName, false, 1);
                // Both are cleared at every down so no page chosen by an earlier gesture carries
                // over.
                AppSettings.pendingPage = null;
                AppSettings.dragPage = null;
                tryAutoSelect = false;

                if (activity instanceof FiiNote) {
                    // While the activity is busy, both neighbours are dropped. swipeDisabled then
                    // blocks page drags, the edge panel pull and the go-home swipe for this
                    // gesture.
                    if (activity.isBusy()) {
                        AppSettings.prevPage = null;
                        AppSettings.nextPage = null;
                        swipeDisabled = true;
                    } else {
                        swipeDisabled = false;
                        // Arms auto page lookup only when all of these hold: there is no previous
                        // page, the mode is not 6, the note is unlocked, it is in the default
                        // store, the section is not a tag key, and its template is not protected.
                        if (AppSettings.prevPage == null
                                && activity.mode != 6
                                && !AppSettings.currentNote.isLocked()
                                && mgr == NoteRegistry.defaultStore()
                                && !NoteRegistry.isTagKey(subdir)
                                && !TemplateManager.getInstance().findTemplate(null, mgr.getTagNote(subdir)).protectedFlag) {
                            tryAutoSelect = true;
                        }
                    }
                }

                // Edge, drag and go-home flags are cleared on every down so state from the
                // previous gesture cannot leak in.
                atRightEdge = false;
                atLeftEdge = false;
                contextPending = false;
                atTopEdge = false;
                isDragging = false;

                activity.scrollView.startScroll(0, false, false, null, false);
                startX = lastX = x;
                startY = lastY = y;

                // Restarts the fling tracker with this down as its first sample. MOVE adds samples
                // and UP reads velocity from it.
                AppSettings.flingTracker.reset();
                AppSettings.flingTracker.addSample(x, y, event.getEventTime());

                // Edges are only detected when the content can scroll
                if (!tapCandidate || scrollRangeY > 0 || scrollX > 0 || AppSettings.currentNote.pageEnd != AppSettings.currentNote.pageStart) {
                    // Content can scroll, or a stopped fling has already ruled out a tap. The view
                    // is marked animating, and the edge flags come from the current scroll: left
                    // when scrollX is 0, right when within 2 px of the maximum.
                    view.isAnimating = true;
                    if (tapCandidate) {
                        if (view.getScrollX() <= 0) atLeftEdge = true;
                        if (view.getScrollX() >= scrollX - 2) atRightEdge = true;
                        if (activity.mode == 6
                                && !view.keyNavigator.isVisible()
                                && view.getScrollY() >= scrollRangeY - 2) {
                            atTopEdge = true;
                        }
                    }
                } else {
                    // A single page with nothing to scroll becomes a page drag straight away
                    // unless swipes are disabled. In mode 6, an upward drag can also show the key
                    // navigator.
                    atTopEdge = activity.mode == 6
                            && !view.keyNavigator.isVisible();
                    if (!swipeDisabled) isDragging = true;
                }

                // The panel is never open at the start of a gesture. Only a left-edge drag below
                // sets this flag.
                panelShown = false;

                // A swipe starting at the left edge opens the side panel
                swipeFromEdge = !swipeDisabled
                        && event.getX() < 18.0f * AppSettings.density;

                break;  // end ACTION_DOWN
            }

            case MotionEvent.ACTION_MOVE:
            {
                // A MIN_VALUE lastX means the gesture was never started or was abandoned through
                // reset(), so the move is ignored.
                if (lastX == Integer.MIN_VALUE) break;

                // Any significant movement cancels tap candidacy
                if (tapCandidate
                        && (Math.abs(x - startX) > AppSettings.touchSlop
                         || Math.abs(y - startY) > AppSettings.touchSlop)) {
                    tapCandidate = false;
                }

                // Side panel swipe (left-edge rightward swipe)
                if (!tapCandidate) {
                    // The panel slides in by the drag distance, capped at the bar width, and the
                    // mask darkens in proportion. For example, a 150 px drag on a 300 px bar
                    // scrolls the bar to 150 and gives alpha 72 of 144. The break skips all
                    // content and page handling for this event.
                    if (swipeFromEdge && x > startX) {
                        activity.scrollView.cancel();
                        if (!panelShown) {
                            panelShown = true;
                            activity.sidePanel.showCategory(AppSettings.currentPath, true);
                            activity.sidePanel.categoryMask.setVisibility(View.VISIBLE);
                        }
                        int panelDx = x - startX;
                        if (panelDx > activity.sidePanel.categoryBar.getWidth())
                            panelDx = activity.sidePanel.categoryBar.getWidth();
                        activity.sidePanel.categoryBar.scrollTo(activity.sidePanel.categoryBar.getWidth() - panelDx, 0);
                        activity.sidePanel.categoryMask.setBackgroundColor(CommonUtils.withAlpha(
                                (int) ((float) panelDx / activity.sidePanel.categoryBar.getWidth() * 144.0f),
                                0xFF000000));
                        break;
                    }
                    // Once the go-home runnable has been scheduled, further moves in this gesture
                    // do nothing.
                    if (contextPending) break;
                }

                // During a page drag the scroll view is moved further below, so content scrolling
                // and the lastX/lastY updates here are skipped.
                if (!isDragging) {
                    // Lock scrolling once the drag leaves an edge or turns vertical
                    if (!scrollLocked) {
                        // A horizontal move past slop, in a direction the content can still
                        // scroll, commits the drag to content scrolling.
                        if ((!atLeftEdge && x > startX + AppSettings.touchSlop)
                                || (!atRightEdge && x < startX - AppSettings.touchSlop)) {
                            // The vertical branch below commits when the y change is more than
                            // half the x change and passes slop. While atTopEdge, upward moves do
                            // not commit, which keeps the key navigator gesture available.
                            scrollLocked = true;
                            atTopEdge = false;
                            tapCandidate = false;
                        } else if (Math.abs(y - startY) > Math.abs(x - startX) * 0.5f
                                && (y - startY > AppSettings.touchSlop
                                    || (!atTopEdge && y - startY < -AppSettings.touchSlop))) {
                            // Vertical-dominant drag
                            scrollLocked = true;
                            atTopEdge = false;
                            tapCandidate = false;
                        }
                    }

                    // While atTopEdge, only downward movement scrolls. Upward movement is held for
                    // the key navigator check below.
                    if (!atTopEdge || y > startY) {
                        AppSettings.flingTracker.addSample(x, y, event.getEventTime());

                        if (!tapCandidate) {
                            // Horizontal deltas need a committed scroll and room on at least one
                            // side. Both deltas are divided by zoom so the content tracks the
                            // finger: a 30 px move at zoom 1.5 scrolls 20 units.
                            int deltaX = (scrollLocked && (!atLeftEdge || !atRightEdge))
                                    ? (int) ((lastX - x) / view.zoom) : 0;
                            int deltaY = (int) ((lastY - y) / view.zoom);

                            // When overScrollBy returns true, the fling tracker restarts, so the
                            // release velocity comes only from later samples.
                            if (view.overScrollBy(deltaX, deltaY)) {
                                AppSettings.flingTracker.reset();
                            }

                            // The selection handles receive the unzoomed vertical step y - lastY.
                            view.selectionHandles.handleFling(0.0f, (y - lastY));
                        }
                    }

                    // The last position is updated even when no scroll was applied, so the next
                    // delta starts from here.
                    lastY = y;
                    lastX = x;
                }

                if (!tapCandidate) {
                    // An upward drag from atTopEdge that is at least as vertical as it is
                    // horizontal shows the key navigator once it passes 30 dp. reset() then ends
                    // the gesture.
                    if (!scrollLocked && atTopEdge && startY - y >= Math.abs(x - startX)) {
                        // Upward drag shows the key navigator
                        if (y < startY - AppSettings.density * 30.0f) {
                            reset();
                            view.keyNavigator.show();
                        }
                    } else if (!swipeDisabled
                               && (isDragging
                                   || (!scrollLocked
                                       && ((atLeftEdge && x > startX + AppSettings.touchSlop)
                                           || (atRightEdge && x < startX - AppSettings.touchSlop))))) {
                        // Horizontal page swipe
                        if (AppSettings.nextPage == null && x > startX + AppSettings.touchSlop * 2.0f) {
                            // Swipe right with no page on that side -> go home
                            contextPending = true;
                            // The page-drag branch is taken when swipes are enabled and either a
                            // drag is already running or an uncommitted move passed slop away from
                            // the edge the content sits at. HomeRunnable is handed to
                            // CommonUtils.saveAndRun, and contextPending stops later moves from
                            // scheduling it again.
                            CommonUtils.saveAndRun(activity, new HomeRunnable(this), true);
                        } else {
                            // The scroll view follows the finger, but rightward moves count half.
                            // A 40 px move right scrolls by -20, while a 40 px move left scrolls
                            // by 40.
                            atTopEdge = false;
                            int dx = lastX - x;
                            activity.scrollView.scrollBy(dx < 0 ? dx / 2 : dx, 0);
                            lastX = x;
                            // Marks the gesture as a page drag for later moves and for the release
                            // handling.
                            isDragging = true;
                            view.isAnimating = false;

                            // Far left swipe with no page on that side asks the store for one
                            if (tryAutoSelect && AppSettings.prevPage == null
                                    && x < startX - 60.0f * AppSettings.density) {
                                // Cleared before the call so the store is asked at most once per
                                // gesture. The page it returns becomes the prevPage that the
                                // release can turn to.
                                tryAutoSelect = false;
                                NotebookManager mgr = NoteRegistry.storeOf(AppSettings.currentPath);
                                String subdir = NoteRegistry.stripSection(AppSettings.currentPath);
                                AppSettings.prevPage = mgr.updatePage(activity, subdir, null, 0);
                            }
                        }
                    }
                }

                break;  // end ACTION_MOVE
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                // Events that have no started gesture, including those after reset(), are ignored.
                if (lastX == Integer.MIN_VALUE) break;

                view.isAnimating = false;
                // Clearing lastX ends the gesture, so a stray MOVE before the next down is
                // ignored.
                lastX = Integer.MIN_VALUE;

                if (tapCandidate) {
                    // Handle tap (or double-tap via handler delay)
                    if (view.keyboardWasShown && (doubleTapPending || activity.mode == 6)) {
                        // Was handling text selection, ignore
                    } else if (activity.mode != 0
                               && !AppSettings.cfg(activity).noAddMenu) {
                        // Outside mode 0, with the add menu allowed, a tap on a field found at the
                        // raw position opens it as an image.
                        Element elem = view.cellEditor.findFieldAt(x, y);
                        if (elem != null) {
                            activity.videoPlayer.openImage((ImageElement) elem, !view.tipClosed);
                        } else if (!view.tipClosed) {
                            // A double tap calls setMode(0, true) at once. A single tap on a note
                            // whose style has no items is deferred 180 ms so a second tap can
                            // still make it a double tap. Otherwise the key navigator's onHidden
                            // runs immediately.
                            if (doubleTapPending) {
                                activity.setMode(0, true);
                            } else if (AppSettings.currentNote != null && AppSettings.currentNote.document.style.count == 0) {
                                // Delay to allow double-tap detection
                                handler.sendMessageDelayed(
                                        handler.obtainMessage(1, (int) event.getX(), (int) event.getY()), 180L);
                            } else {
                                FptBar kn = view.keyNavigator;
                                event.getX();
                                event.getY();
                                kn.onHidden();
                            }
                        }
                    } else {
                        // Reached in mode 0, or when the add menu is off. A double tap in mode 0
                        // calls setMode(6, false). In other modes it shows the key navigator if
                        // the style has items, and otherwise calls setMode(0, true).
                        if (doubleTapPending) {
                            if (activity.mode == 0) {
                                activity.setMode(6, false);
                            } else if (AppSettings.currentNote != null && AppSettings.currentNote.document.style.count > 0) {
                                view.keyNavigator.show();
                            } else {
                                activity.setMode(0, true);
                            }
                        } else if (!view.magnifier.isShowing()) {
                            // In mode 6 a single tap first tries an image field, then an item box.
                            // The view point is converted by removing the 14 dp left inset,
                            // dividing by zoom, subtracting the scaled page offset, adding scroll
                            // and finally dividing by pageScale.
                            if (activity.mode == 6) {
                                Element elem = view.cellEditor.findFieldAt(x, y);
                                if (elem != null) {
                                    activity.videoPlayer.openImage((ImageElement) elem, !view.tipClosed);
                                    break;
                                }
                                // With tipClosed set, the tap ends here without being deferred.
                                if (view.tipClosed) break;

                                float pageScale = AppSettings.currentNote.getScale(activity.pageWidth);
                                int tx = (int) ((event.getX() - 14.0f * AppSettings.density) / view.zoom
                                        - AppSettings.currentNote.getOffsetX() * pageScale * AppSettings.density
                                        + view.getScrollX());
                                int ty = (int) ((event.getY() - 0.0f * AppSettings.density) / view.zoom
                                        + view.getScrollY() + AppSettings.currentNote.getOffsetY() * pageScale);
                                ItemBox item = AppSettings.currentNote.document.style.findItemAt(tx / pageScale, ty / pageScale);
                                if (item != null) {
                                    // An item overlapping the navigator bar is centred through
                                    // animateTo; any other item is framed through zoomToRect.
                                    if (view.keyNavigator.overlapsBar(item.bounds, pageScale)) {
                                        view.keyNavigator.animateTo(item.bounds.centerX(), item.bounds.centerY(), pageScale, 1000);
                                        break;
                                    }
                                    view.keyNavigator.zoomToRect(item.bounds, pageScale, 1000);
                                    break;
                                }
                            }
                            // Any other single tap, when the magnifier is not showing, is deferred
                            // 180 ms with its view coordinates as arg1 and arg2. TouchHandler runs
                            // it unless a new down removes it first.
                            handler.sendMessageDelayed(
                                    handler.obtainMessage(1, (int) event.getX(), (int) event.getY()), 180L);
                        }
                    }
                    // A tap never falls through to the drag or fling handling below.
                    break;
                }

                // Not a tap -- drag/fling gesture
                if (x > startX && panelShown) {
                    VelocityTracker vt = AppSettings.velocityTracker;
                    vt.computeCurrentVelocity(1000, AppSettings.maxVelocity);
                    int panelVx = (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(vt, pointerId);

                    if (x - startX > activity.sidePanel.categoryBar.getWidth() / 2
                            || (x - startX > (int) (25.0f * AppSettings.densityScale)
                                && panelVx > (int) (400.0f * AppSettings.densityScale))) {
                        panelShown = false;
                        activity.sidePanel.categoryMask.setVisibility(View.INVISIBLE);
                        activity.sidePanel.showBar(true);
                        lastX = Integer.MIN_VALUE;
                        break;
                    }
                }

                // Any other release hides a panel the drag had revealed.
                if (panelShown) {
                    panelShown = false;
                    activity.sidePanel.hideBar(true);
                }

                if (isDragging) {
                    // Horizontal page fling
                    VelocityTracker vt = AppSettings.velocityTracker;
                    vt.computeCurrentVelocity(1000, AppSettings.maxVelocity);
                    // Page velocity comes from AppSettings.velocityTracker for pointerId, capped
                    // at maxVelocity, not from the flingTracker used for content.
                    int vx = (int) android.support.v4.view.VelocityTrackerCompat.getXVelocity(vt, pointerId);
                    int totalDx = x - startX;

                    // A fast fling (more than 25 units and 400 units/s) turns the page only if
                    // velocity and drag point the same way. A slower drag turns it once past a
                    // third of the screen width. Anything else snaps back.
                    if (Math.abs(totalDx) > (int) (25.0f * AppSettings.densityScale)
                            && Math.abs(vx) > (int) (400.0f * AppSettings.densityScale)) {
                        // Right goes to nextPage and left to prevPage. A missing neighbour, or
                        // velocity opposite to the drag, snaps the page back.
                        if (totalDx > 0) {
                            if (vx > 0 && AppSettings.nextPage != null) {
                                activity.flingNext(AppSettings.nextPage, vx);
                            } else {
                                activity.scrollView.snapBack();
                                activity.editor.invalidate();
                                view.invalidate();
                            }
                        } else if (vx < 0 && AppSettings.prevPage != null) {
                            activity.flingPrev(AppSettings.prevPage, vx);
                        } else {
                            activity.scrollView.snapBack();
                            activity.editor.invalidate();
                            view.invalidate();
                        }
                    } else if (Math.abs(totalDx) > AppSettings.screenWidth / 3) {
                        if (totalDx > 0 && AppSettings.nextPage != null) {
                            activity.flingNext(AppSettings.nextPage, vx);
                        } else if (totalDx < 0 && AppSettings.prevPage != null) {
                            activity.flingPrev(AppSettings.prevPage, vx);
                        } else {
                            activity.scrollView.snapBack();
                            activity.editor.invalidate();
                            view.invalidate();
                        }
                    } else {
                        activity.scrollView.snapBack();
                        activity.editor.invalidate();
                        view.invalidate();
                    }
                    activity.scrollView.invalidate();
                } else {
                    // vertical fling/scroll finish
                    AppSettings.flingTracker.updateVelocity(AppSettings.maxVelocity);
                    // A content fling uses the flingTracker. The horizontal part counts only when
                    // horizontal scrolling was committed, as in MOVE.
                    int vy = AppSettings.flingTracker.getVelocityY();
                    int vx = (scrollLocked && (!atLeftEdge || !atRightEdge))
                            ? AppSettings.flingTracker.getVelocityX() : 0;

                    if (Math.abs(vx) > AppSettings.minVelocity
                            || Math.abs(vy) > AppSettings.minVelocity) {
                        // Both components are negated because scroll offsets change opposite to
                        // finger motion. The selection handles get the vertical velocity only when
                        // it alone is large enough.
                        view.fling(-vx, -vy);
                        if (Math.abs(vy) > AppSettings.minVelocity) {
                            view.selectionHandles.handleFling(vy, 0.0f);
                        }
                    } else {
                        // Below minVelocity on both axes, flingBack runs instead of a fling.
                        view.flingBack();
                    }
                    view.invalidate();
                }
                break;  // end ACTION_UP
            }
        }
    }

    /**
     * Runs a confirmed single tap or a long press, in mode 0 only. It returns true only for a
     * password prompt, a note link command, an attachment long press or a navigator item. Span,
     * image field and attachment clicks, and the final tap action, return false. The checks run in
     * a fixed order, so earlier handlers take precedence.
     */
    protected final boolean handleTap(int rawX, int rawY, boolean isLongPress) {
        if (AppSettings.currentNote == null || activity.mode != 0) return false;

        if (isLongPress) {
            view.performHapticFeedback(0);
        }

        // Password prompt
        if (AppSettings.currentNote.encoded && AppSettings.currentNote.sourcePath == null) {
            // An encoded note without a sourcePath only shows the password dialog, and no other
            // tap handling runs.
            new PasswordDialog2(activity, null, null, false).show();
            return true;
        }

        float scale = AppSettings.currentNote.getScale(activity.pageWidth);
        // Same conversion as the mode 6 tap: remove the 14 dp inset, undo zoom, subtract the
        // horizontal page offset and add scroll. The vertical offset is not added here; later item
        // lookups add getOffsetY in note units.
        int adjX = (int) ((rawX - 14.0f * AppSettings.density) / view.zoom
                - AppSettings.currentNote.getOffsetX() * scale * AppSettings.density
                + view.getScrollX());
        int adjY = (int) ((rawY - 0.0f * AppSettings.density) / view.zoom
                + view.getScrollY());

        int charOffset = -1;
        Layout layout = view.getLayout();
        if (layout != null) {
            // charOffset stays -1 when no character lies under the point. It is reused below for
            // the context menu.
            charOffset = view.getAccurateOffset(layout, adjX, adjY, false);
            if (charOffset != -1) {
                if (isLongPress) {
                    FiiSpannableStringBuilder ssb = (FiiSpannableStringBuilder) view.getText();
                    NoteLinkSpan[] links = ssb.getSpans(charOffset, charOffset, NoteLinkSpan.class);
                    // Only the last link span at that offset receives the long press, and its
                    // handleCommand result decides whether the tap is consumed.
                    if (links.length > 0 && links[links.length - 1].handleCommand(activity)) {
                        return true;
                    }
                } else if (SpanUtils.handleSpanClick(view, charOffset)) {
                    view.invalidate();
                    return false;
                }
            }
        }

        // In an archive section, taps stop after link and span handling.
        if (AppSettings.currentPath != null && NoteRegistry.isArchiveSection(AppSettings.currentPath)) {
            return false;
        }

        // Image element tap
        if (view.cellEditor.handleTap(rawX, rawY, isLongPress, false,
                !isLongPress && !AppSettings.cfg(activity).clickToEdit)) {
            return false;
        }

        // Attachment tap
        if (layout != null) {
            if (isLongPress) {
                FiiSpannableStringBuilder ssb = (FiiSpannableStringBuilder) view.getText();
                AttachmentSpan att = SpanUtils.findAttachment(
                        view, ssb, adjX, adjY, false, scale);
                if (att != null) {
                    att.handleClick(view);
                    return true;
                }
            } else if (SpanUtils.handleAttachmentClick(view, adjX, adjY, false, scale)) {
                view.invalidate();
                return false;
            }
        }

        // Keyboard navigator item tap
        if (!isLongPress) {
            // Items are looked up in note units: divide by scale, then add the vertical offset. If
            // nothing is hit directly, hitTestHandle gets a 28 dp tolerance converted to note
            // units; for example, density 2, zoom 1 and scale 0.5 give 112.
            ItemBox item = AppSettings.currentNote.document.style.findItemAt(adjX / scale, adjY / scale + AppSettings.currentNote.getOffsetY());
            if (item == null) {
                int idx = AppSettings.currentNote.document.style.hitTestHandle(
                        adjX / scale, adjY / scale + AppSettings.currentNote.getOffsetY(),
                        28.0f * AppSettings.density / view.zoom / scale, false);
                if (idx != -1) item = AppSettings.currentNote.document.style.items[idx];
            }
            if (item != null) {
                if (view.keyNavigator.overlapsBar(item.bounds, scale)) {
                    view.keyNavigator.animateTo(item.bounds.centerX(), item.bounds.centerY(), scale, 1000);
                } else {
                    view.keyNavigator.zoomToRect(item.bounds, scale, 1000);
                }
                return true;
            }
        }

        // Trash section - skip normal actions
        if (AppSettings.currentPath == null
                || isLongPress
                || !NoteRegistry.isTrashSection(AppSettings.currentPath)) {

            // In a trash section a plain tap skips this block, while long presses always reach it.
            // tapAction is read with a null context.
            int action = AppSettings.cfg((Context) null).tapAction;
            // A long press, or clickToEdit, applies the configured action. If the mode is then 2,
            // the caret moves to the tapped point. A plain tap also opens the context menu at
            // charOffset, and with handwriteMode 4 it shows the write session.
            if (isLongPress || AppSettings.cfg(activity).clickToEdit) {
                activity.applyAction(action, true, false, true);
                if (activity.mode == 2) {
                    // Any exception from the offset lookup or setSelection is swallowed, which
                    // leaves the selection unchanged.
                    try {
                        Selection.setSelection(view.getText(),
                                view.getOffset(layout, adjX, adjY, false, false));
                    } catch (Exception ignored) {}
                    if (!isLongPress) {
                        if (charOffset != -1) {
                            activity.editor.gestureHandler.showContextMenu(view, false, charOffset, charOffset);
                        }
                        if (activity.mode == 2 && AppSettings.cfg(activity).handwriteMode == 4) {
                            activity.editor.writeSession.show();
                        }
                    }
                }
            } else {
                // Otherwise tapAction 2 only places the caret, and loadSelection runs for every
                // tapAction.
                if (action == 2) {
                    try {
                        Selection.setSelection(view.getText(),
                                view.getOffset(layout, adjX, adjY, false, false));
                    } catch (Exception ignored) {}
                }
                view.popupHandler.loadSelection();
            }

            view.invalidate();
        }

        // The action block always ends here with false, the same result as when nothing handled
        // the tap.
        return false;
    }
}
