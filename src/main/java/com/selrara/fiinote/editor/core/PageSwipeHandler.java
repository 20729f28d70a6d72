/*
 * Decides whether a touch gesture over the editor becomes a horizontal page swipe, a vertical
 * scroll left to the editor, or a tap. On down it stores the neighbouring pages in AppSettings and
 * works out whether a blank next page may be created; on move it drags the scroll view sideways;
 * on up or cancel it flips pages or snaps back. A lastX of Integer.MIN_VALUE means the current
 * gesture is not tracked, so later events of that gesture do nothing.
 */
package com.selrara.fiinote.editor.core;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;

/**
 * Turns horizontal drags over the editor into page flips.
 */
public final class PageSwipeHandler {
	/**
	 * lastX uses Integer.MIN_VALUE as the "not tracking" marker; downX and downY are the raw
	 * screen coordinates at touch down.
	 */
	private int lastX = Integer.MIN_VALUE, downX, downY;
	private int pointerId;
	private boolean consumed;
	boolean swiping;
	private boolean needsNextPage;
	private boolean tapCandidate;
	private boolean scrollLocked;
	private final FiiNote note;
	private final Editor editor;

	public PageSwipeHandler(FiiNote note, Editor editor) {
		this.note = note;
		this.editor = editor;
	}

	/**
	 * Action codes are the MotionEvent constants: 0 down, 2 move, 1 up, 3 cancel. The result is
	 * true only once a move has dragged the page or an up has started a flip.
	 */
	public final boolean handleTouchEvent(MotionEvent ev) {
		final int rawX = (int) ev.getRawX();
		final int rawY = (int) ev.getRawY();

		switch (ev.getAction()) {
		case 0: {
			consumed = false;
			if (note.isBusy()) {
				lastX = Integer.MIN_VALUE;
				break;
			}
			// This takes the larger of the current scroll offset and the remaining scroll range,
			// so it is at most zero only when the content can't scroll vertically.
			final int scrollY = Math.max(editor.getScrollY(), editor.getVerticalScrollRange() - editor.computeVerticalScrollExtent());
			// A gesture that starts while a fling is still running is not tracked; see the reset
			// below.
			if (note.scrollView.scroller.isFinished()) {
				pointerId = MotionEventCompat.getPointerId(ev, 0);
				tapCandidate = true;
				scrollLocked = false;
				final NotebookManager book = NoteRegistry.getBook(AppSettings.currentPath);
				String section = NoteRegistry.getSectionName(AppSettings.currentPath);
				AppSettings.nextPage = book.getNextPage(AppSettings.currentPage.noteName, false, 1);
				AppSettings.prevPage = book.getPrevPage(AppSettings.currentPage.noteName, false, 1);
				AppSettings.pendingPage = null;
				AppSettings.pendingAnchor = null;
				needsNextPage = false;
				// Only offer to create a new page at the end of an ordinary, writable section
				if (AppSettings.nextPage == null && note instanceof FiiNote && note.mode != 6 && !AppSettings.currentPage.isLocked()) {
					if (book == NoteRegistry.getDefaultBook()) {
						if (!NoteRegistry.isArchived(section) && !TemplateManager.getInstance().getTemplate(null, book.getTemplateKey(section)).protectedFlag) {
							needsNextPage = true;
						}
					}
				}
				swiping = false;
				note.scrollView.showMenu(0, false, false, null, false);
				lastX = downX = rawX;
				downY = rawY;
				// Nothing to scroll vertically: any horizontal movement is a swipe
				if (scrollY <= 0 && AppSettings.currentPage.scale == AppSettings.currentPage.baseScale) {
					swiping = true;
				}
				break;
			}
			lastX = Integer.MIN_VALUE;
			break;
		}

		case 2:
			if (lastX != Integer.MIN_VALUE) {
				// Movement beyond touchSlop on either axis ends the tap, and from then on
				// horizontal dragging may begin.
				if (tapCandidate && (Math.abs(rawX - downX) > AppSettings.touchSlop || Math.abs(rawY - downY) > AppSettings.touchSlop)) {
					tapCandidate = false;
				}
				if (!swiping) {
					// A mostly vertical drag is left to the editor
					if (!scrollLocked && Math.abs(rawY - downY) > Math.abs(rawX - downX) * 0.5f
							&& (rawY - downY > AppSettings.touchSlop || rawY - downY < -AppSettings.touchSlop)) {
						lastX = Integer.MIN_VALUE;
						break;
					}
					// Later drag steps are measured from here rather than from the down point.
					lastX = rawX;
				}
				if (!tapCandidate && (swiping || !scrollLocked && (rawX > downX + AppSettings.touchSlop || rawX < downX - AppSettings.touchSlop))) {
					consumed = true;
					final int diff = lastX - rawX;
					// Dragging right toward the previous page moves at half speed: a finger step
					// of 20 px right gives diff -20 and scrolls by -10.
					note.scrollView.scrollBy(diff < 0 ? diff / 2 : diff, 0);
					lastX = rawX;
					swiping = true;
					// needsNextPage is cleared before creating, so a gesture creates at most one
					// page, and only once the finger is 60 dp left of its start (120 px at density
					// 2).
					if (needsNextPage && AppSettings.nextPage == null && rawX < downX - 60.0F * AppSettings.density) {
						needsNextPage = false;
						final NotebookManager book = NoteRegistry.getBook(AppSettings.currentPath);
						final String section = NoteRegistry.getSectionName(AppSettings.currentPath);
						AppSettings.nextPage = book.createPage(note, section, null, 0);
					}
				}
			}
			break;

		case 1:
		case 3:
			if (lastX != Integer.MIN_VALUE) {
				lastX = Integer.MIN_VALUE;
				// A tap leaves consumed false, as it was set on down.
				if (tapCandidate) {
					break;
				}
				if (swiping) {
					final VelocityTracker vt = AppSettings.velocityTracker;
					vt.computeCurrentVelocity(1000, AppSettings.maxFlingVelocity);
					final int xVel = (int) VelocityTrackerCompat.getXVelocity(vt, pointerId);
					final int diff = rawX - downX;
					// A fling needs more than 25 and 400 units scaled by uiScale; with uiScale 2
					// that is 50 px and 800 px/s. The velocity must point the same way as the
					// drag, or the page snaps back.
					if (Math.abs(diff) > (int) (AppSettings.uiScale * 25) && Math.abs(xVel) > (int) (AppSettings.uiScale * 400)) {
						if (diff > 0) {
							if (xVel > 0 && AppSettings.prevPage != null) {
								consumed = true;
								note.cancelInput(0, false);
								note.flipToPrevious(AppSettings.prevPage, xVel);
							} else {
								note.scrollView.snapToEdge();
								editor.invalidate();
							}
						} else if (xVel < 0 && AppSettings.nextPage != null) {
							consumed = true;
							note.cancelInput(0, false);
							note.flipToNext(AppSettings.nextPage, xVel);
						} else {
							note.scrollView.snapToEdge();
							editor.invalidate();
						}
					} else if (Math.abs(diff) > AppSettings.screenWidth / 3) {
						if (diff > 0 && AppSettings.prevPage != null) {
							consumed = true;
							note.cancelInput(0, false);
							note.flipToPrevious(AppSettings.prevPage, xVel);
						} else if (diff < 0 && AppSettings.nextPage != null) {
							consumed = true;
							note.cancelInput(0, false);
							note.flipToNext(AppSettings.nextPage, xVel);
						} else {
							note.scrollView.snapToEdge();
							editor.invalidate();
						}
					} else {
						note.scrollView.snapToEdge();
						editor.invalidate();
					}
					note.scrollView.invalidate();
				}
			}
			break;
		}
		return consumed;
	}
}
