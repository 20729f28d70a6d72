/*
 * Turns touches on the note viewer into scrolling, flinging and tap actions. On ACTION_DOWN, an
 * open audio player or an expanded key navigator takes the touch first. Otherwise the handler
 * computes the scroll limits in both axes, notes which horizontal edges are already reached and
 * seeds the velocity tracker. Moves past touch slop lock the gesture and scroll the editor through
 * overScrollBy, and in mode 6 an upward pull from the bottom shows the key navigator. On release,
 * a tap zooms to a brush item or reaches the navigator, and anything else flings or springs back;
 * lastX equal to Integer.MIN_VALUE means no gesture is being followed.
 */
package com.selrara.fiinote.editor.core;

import android.text.Layout;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteViewer;

/**
 * Handles touch scrolling and tap handling for the viewer.
 * Manages single-finger scrolling with fling support,
 * brush-item tap-to-zoom, and key navigator toggling.
 */
public final class ViewerScrollHandler {

	private final FiiNoteViewer viewer;

	private final Editor editor;

	private int lastX = Integer.MIN_VALUE;
	private int lastY = Integer.MIN_VALUE;
	private int startX;
	private int startY;
	/**
	 * Set once the drag is judged a real scroll; until then no horizontal movement is passed to
	 * the editor.
	 */
	private boolean gestureLocked;

	/**
	 * Whether the view was at its right or left scroll limit at ACTION_DOWN; a drag further toward
	 * that edge does not lock the gesture.
	 */
	private boolean atRightEdge;
	private boolean atLeftEdge;
	/**
	 * Stays true while the finger remains within touch slop, so that the release counts as a tap
	 * rather than a fling.
	 */
	private boolean tapCandidate = true;
	/**
	 * Marks a possible pull-up of the key navigator; while it is set, upward drags neither lock
	 * nor scroll.
	 */
	private boolean topEdgeDrag;

	/**
	 * @param viewer the FiiNoteViewer instance
	 */
	public ViewerScrollHandler(FiiNoteViewer viewer,Editor editor) {
		this.viewer = viewer;
		this.editor=editor;
	}

	/**
	 * Processes a touch event for scrolling and tap handling.
	 * Detects scroll direction, applies velocity-based fling,
	 * and handles tap-to-zoom on brush items or key navigator toggle.
	 */
	public final void onTouch(MotionEvent ev) {
		int velX = 0;
		int velY = 0;
		
		int x=(int)ev.getRawX();
		int y=(int)ev.getRawY();
		int a=ev.getAction();

		if (a == MotionEvent.ACTION_DOWN) {
			if (viewer.audioPlayer.isShowing()) {
				viewer.audioPlayer.dismiss(true);
				lastX = Integer.MIN_VALUE;
				return;
			}
			if (viewer.editor.keyNavigator.collapsed == false && viewer.editor.keyNavigator.isVisible()) {
				viewer.editor.keyNavigator.showIfHidden();
				lastX = Integer.MIN_VALUE;
				return;
			}
			// Horizontal limit outside mode 0: with a background, or with autoFit off and a
			// non-zero layout mode, the range is max(fontLevel, extent), otherwise it is
			// max(content width, fontLevel, extent); mode 0 uses the view's own range. The outer
			// max keeps the limit at or above the current scrollX.
			final int maxX = Math.max(
				editor.getScrollX(),
				(viewer != null && viewer.mode != 0
				? AppSettings.currentNote != null && (AppSettings.currentNote.document.background != null
				|| !AppSettings.getInstance(viewer).autoFit && AppSettings.currentNote.getLayoutMode() != 0)
				? Math.max(viewer.fontLevel, editor.computeHorizontalScrollExtent())
				: Math.max((int) Math.max(editor.renderer.getContentWidth(), viewer.fontLevel), editor.computeHorizontalScrollExtent())
				: editor.getHorizontalScrollRange()) - editor.computeHorizontalScrollExtent());
			int scrollY = editor.getScrollY();
			int verticalRange;
			// Vertical range outside mode 0: the content height with a background; the layout
			// height when the page range is not empty and not at the end; otherwise the larger of
			// the content and layout heights, never less than the extent.
			if (viewer != null && viewer.mode != 0) {
				if (AppSettings.currentNote != null && AppSettings.currentNote.document.background != null) {
					verticalRange = Math.max(editor.computeVerticalScrollExtent(), (int) editor.renderer.getContentHeight());
				} else {
					Layout layout = editor.getLayout();
					verticalRange = AppSettings.currentNote != null
							&& AppSettings.currentNote.pageStart != AppSettings.currentNote.pageEnd
							&& !AppSettings.currentNote.atEnd
							? Math.max(layout == null ? 0 : layout.getHeight(), editor.computeVerticalScrollExtent())
							: Math.max((int) Math.max(editor.renderer.getContentHeight(), layout == null ? 0 : layout.getHeight()),
							editor.computeVerticalScrollExtent());
				}
			} else {
				verticalRange = editor.getVerticalScrollRange();
			}
			// For example, a range of 3000 and an extent of 1000 give maxY 2000, but at scrollY
			// 2500 maxY becomes 2500.
			final int maxY = Math.max(
				scrollY,
				verticalRange - editor.computeVerticalScrollExtent());
			
			tapCandidate = true;
			gestureLocked = false;
			
			atRightEdge = false;
			atLeftEdge = false;
			topEdgeDrag = false;

			// Edge flags are set only when something can scroll; a position within 2px of maxX
			// counts as the right edge.
			if (maxX > 0 || maxY > 0) {
				editor.isAnimating = true;
				atLeftEdge = editor.getScrollX() <= 0;
				atRightEdge = editor.getScrollX() >= maxX - 2;
			}
			lastX = x;
			startX=x;
			lastY=y;
			startY=y;
	        AppSettings.scrollTracker.reset();
	        AppSettings.scrollTracker.addSample(x,y,ev.getEventTime());
	        if (viewer.mode == 6){
	        	if (!editor.keyNavigator.isVisible()){
	        		// A bottom-reached position in mode 6 with the navigator hidden arms the
	        		// pull-up gesture.
	        		if (editor.getScrollY() >= maxY - 2) {
	        			topEdgeDrag = true;
	    				}
	    			}
	        	}
		} else if (lastX != Integer.MIN_VALUE) {
			if (a == MotionEvent.ACTION_MOVE) {
				if(tapCandidate){
					if(Math.abs(x-startX)>AppSettings.touchSlop||Math.abs(y-startY)>AppSettings.touchSlop)tapCandidate=false;
				}
				if(!gestureLocked){
					// A horizontal lock needs a drag past slop away from an edge already reached.
					if (!atLeftEdge && x > startX + AppSettings.touchSlop || !atRightEdge && x < startX - AppSettings.touchSlop) {
						gestureLocked = true;
						topEdgeDrag = false;
						tapCandidate = false;
	      	        }else if (Math.abs(y-startY) > Math.abs(x-startX) * 0.5f&&((y-startY)>AppSettings.touchSlop||!topEdgeDrag&&(y-startY)< -AppSettings.touchSlop)){
	      	        	gestureLocked = true;
						topEdgeDrag = false;
						tapCandidate = false;
					}
				}
				if(!topEdgeDrag||y>startY){
						AppSettings.scrollTracker.addSample(x,y,ev.getEventTime());
		               
						if (tapCandidate == false) {

				    		// Deltas are divided by zoom, so a 20px move at zoom 2 scrolls 10;
				    		// horizontal movement is passed only when the gesture is locked and
				    		// the view is not pinned at both edges.
				    		boolean result = editor.overScrollBy(gestureLocked && (!atLeftEdge || !atRightEdge)?(int) ((lastX - x) / editor.zoom):0,
				    					(int) ((lastY - y) / editor.zoom));

				    		// A true result discards the velocity samples, so the release does not
				    		// fling from them.
				    		if (result) {
				    			AppSettings.scrollTracker.reset();
				    		}
				    		editor.selectionHandles.handleFling(0,y - lastY);
						}
				}
// The last position is updated even when scrolling is held back, so each delta covers only one
// move.
lastY=y;
				lastX = x;

				// An upward pull at least as long as the horizontal travel shows the navigator
				// after 30dp (90px at density 3); clearing lastX ends the gesture, so the release
				// does nothing.
				if (tapCandidate == false && gestureLocked==false&&topEdgeDrag&&startY-y>=Math.abs(x-startX)) {
					if (y < startY - (30 * AppSettings.density)) {
						tapCandidate = true;							
						editor.isAnimating = false;
						lastX = Integer.MIN_VALUE;
						editor.keyNavigator.show();
					}
				}
				
			} else if (a == MotionEvent.ACTION_UP||a==MotionEvent.ACTION_CANCEL) {
				editor.isAnimating = false;
				lastX = Integer.MIN_VALUE;
				if (tapCandidate) {
					// Outside mode 0 with the tap menu enabled, the tap reaches the navigator only
					// when the keyboard was not shown and the note is missing or has styled items.
					if (viewer.mode != 0 && !AppSettings.getInstance(viewer).disableTapMenu) {
						if (editor.keyboardWasShown==false && (AppSettings.currentNote == null || AppSettings.currentNote.document.style.count != 0)) {
							// This is a single tap
							editor.keyNavigator.onHidden();
						}
					} else {
						if (viewer.mode == 6&&editor.keyboardWasShown==false) {
							float zoom = AppSettings.currentNote.getFontScale(viewer.fontLevel);
							// Converts the tap to content coordinates: removes the 14dp inset,
							// divides by the view zoom, shifts by the scaled left and top offsets
							// and adds the scroll; the result is then divided by the font scale
							// for the item lookup.
							int tapX = (int)((ev.getX() - 14 * AppSettings.density)/editor.zoom - AppSettings.currentNote.getLeftOffset() * zoom * AppSettings.density + editor.getScrollX());
							int tapY = (int)((ev.getY() - 0 * AppSettings.density)/editor.zoom + editor.getScrollY() + AppSettings.currentNote.getTopOffset() * zoom);
							
							
							ItemBox tmp = AppSettings.currentNote.document.style.findItemAt(tapX / zoom, tapY / zoom);
							if (tmp != null) {
								// An item overlapping the navigator bar is centred; any other item
								// is zoomed to fill the view.
								if (editor.keyNavigator.overlapsBar(tmp.bounds, zoom)) {
									editor.keyNavigator.animateTo(tmp.bounds.centerX(), tmp.bounds.centerY(), zoom, 1000);
								} else {
									editor.keyNavigator.zoomToRect(tmp.bounds, zoom, 1000);
								}
							}
						}
					}
				} else {
					// no tap, do fling, or bounce back
					AppSettings.scrollTracker.updateVelocity(AppSettings.maxFlingVelocity);
					velY = AppSettings.scrollTracker.getVelocityY();
					// Horizontal velocity counts only for a locked gesture, and vertical velocity
					// always counts.
					if(gestureLocked)velX = AppSettings.scrollTracker.getVelocityX();

					// Velocities are negated because scrolling runs opposite to finger motion;
					// when both are below the minimum fling velocity, flingBack is used instead.
					if (Math.abs(velX) > AppSettings.minFlingVelocity ||
							Math.abs(velY) > AppSettings.minFlingVelocity) {
						editor.fling(-velX, -velY);
						if(Math.abs(velY)>AppSettings.minFlingVelocity){
							editor.selectionHandles.handleFling(velY,0);
						}
	    			} else {
	    				editor.flingBack();
					}
		    		editor.invalidate();
				}
			}
		}
	}
}
