/*
 * Runs on the view's thread after a neighbouring page has loaded, and makes view.adjacentNote the
 * current page. It reads the view, pageRef and fitWidth through the listener that posted it. The
 * old current note, item and scale move into the side slot chosen by fitWidth, and the opposite
 * neighbour is prepared. It then resets scroll, zoom and pin state, calls onLoadFinished, scrolls
 * to the origin and redraws. Nothing happens if there is no current note.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.util.ItemRenderer;

final class ApplyLoadedPageRunnable implements Runnable{
	final LoadCompletionListener listener;
	ApplyLoadedPageRunnable(LoadCompletionListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		if (listener.view.currentNote != null) {
			listener.view.switchingPage = false;
			NoteDocument note = listener.view.currentNote;
			ItemRenderer item = listener.view.currentItem;
			// The outgoing scale is captured before pageScale is recomputed, so the page moving to
			// the side keeps its old zoom.
			final float s = listener.view.pageScale;
			listener.view.currentNote = listener.view.adjacentNote;
			listener.view.currentItem = listener.pageRef;
			listener.view.releaseCache();
			// The smaller of the two ratios is used. For example, view width 800 over padding-left
			// 400 gives 2, and height 600 over padding-top 400 gives 1.5, so pageScale becomes
			// 1.5.
			listener.view.pageScale = Math.min((float)AppSettings.viewWidth / listener.pageRef.getPaddingLeft(), (float)listener.view.getHeight() / listener.pageRef.getPaddingTop());
			// When fitWidth is true the old page goes to the right slot and the left neighbour is
			// prepared; otherwise the two sides swap.
			if(listener.fitWidth){
				listener.view.rightNote =  note;
				listener.view.rightPage = NoteRegistry.storeOf(AppSettings.currentStore).find( note.noteName);
				// The old item is kept only when the store still finds the note by name.
				listener.view.rightItem = listener.view.rightPage == null?null:item;
				listener.view.rightScale = s;
				listener.view.prepareLeftPage();
			}else{
				listener.view.leftNote = note;
				listener.view.leftPage = NoteRegistry.storeOf(AppSettings.currentStore).find( note.noteName);
				listener.view.leftItem = listener.view.leftPage == null?null:item;
				listener.view.leftScale = s;
				listener.view.prepareRightPage();
			}
			listener.view.resetScrollState();
			listener.view.scale = 1;
			listener.view.pinned = false;
			listener.view.onLoadFinished();
			listener.view.scrollTo(0, 0);
			listener.view.invalidate();
		}
	}
}
