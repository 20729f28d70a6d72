/*
 * Paints the previous page sliding in from the left while the scroll view is dragged right of its
 * opened position. During the draw it points AppSettings.currentEntry at prevEntry so the shared
 * ScrollFrameLayout.drawFrame renders that entry, and the finally block clears it again.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.PageLoader;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class PrevPagePreview extends View {

	private final FiiNote note;

	public PrevPagePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated in a FiiNote context, or this cast throws.
		note = (FiiNote) context;
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		int state = note.scrollView.getState();
		// A positive state, or state -1 while the scroller is still moving, skips the preview for
		// this frame.
		if (state > 0 || (state == -1 && !note.scrollView.scroller.isFinished()))
			return;
		
		int sx = note.scrollView.getScrollX() - note.scrollView.getOpenedScrollX();
		if (sx < -1 && NoteRegistry.getNotesStore() != null) {
			
			AppSettings.currentEntry = AppSettings.prevEntry;
			if (AppSettings.currentEntry == null)
				return;
			
			// Each file name is preloaded once: lastPageName remembers the request, and the
			// current page is never preloaded. Clearing displayDoc and setting cursorLayer mode 0
			// makes drawFrame leave out the page body and render it afresh once a document is
			// shown.
			if (!AppSettings.currentEntry.fileName.equals(AppSettings.getInstance(null).curPage) 
					&& (AppSettings.lastPageName == null || !AppSettings.lastPageName.equals(AppSettings.currentEntry.fileName))) {
				
				AppSettings.lastPageName = AppSettings.currentEntry.fileName;
				AppSettings.displayDoc = null;
				note.editor.cursorLayer.setMode(0);
				
				PageLoader.preload(note.pageIndex, AppSettings.currentEntry);
			}
			
			try {
				int scrollWidth = -sx;
				// Until halfway, the preview moves at twice the drag speed. Example: width 1000,
				// sx -200 gives off -1000 + 400 = -600, so the preview's right edge is at 400.
				float off = -scrollWidth >= -getWidth() / 2 ? -getWidth() + scrollWidth * 2 : 0;
				canvas.save();
				canvas.translate(off, 0);
	
				if (sx <= -getWidth() / 2) {
					;
				} else {
					// The strip right of the preview is veiled. With sx -200 of 1000 the alpha is
					// 400 / 4 / 1000 * 255 + 0.5, or 26.
					int alpha = (int) (scrollWidth * 2 / 4f / getWidth() * 255 + 0.5f);
					Paints.solidFillPaint.setColor(CommonUtils.withAlpha(alpha, 0xff000000));
					canvas.drawRect(getWidth(), 0, getWidth() - off, getHeight(), Paints.solidFillPaint);
				}
				
				// draw separate line
				Drawable shadowR = note.getResources().getDrawable(R.drawable.nest_shadow_r);
				// A 15dp shadow runs along the preview's right edge.
				shadowR.setBounds(getWidth(), 0, getWidth() + (int) (15.0f * AppSettings.density), getHeight());
				shadowR.draw(canvas);
				
				ScrollFrameLayout.drawFrame(note, canvas, getWidth(),
						getHeight());
				
				canvas.restore();
			} finally {
				AppSettings.currentEntry = null;
			}
		}
	}
}
