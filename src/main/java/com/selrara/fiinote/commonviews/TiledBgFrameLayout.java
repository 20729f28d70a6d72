/*
 * Paints a dark background behind the app's sliding pages and, while a page is being swiped, a
 * preview of the neighbouring content. The editor draws only when its menu is visible. In the
 * calendar and the browser, nothing is drawn while the page sits settled within 1 px of its
 * target. The browser preview draws a header strip with a title, a colour stripe, a menu icon, a
 * date and a dimming overlay. The calendar preview draws the next or previous day's page, shifted
 * beside the current one.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.FrameLayout;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.EditorActionBar;
import com.selrara.fiinote.editor.core.LeftMenuDragHandle;
import com.selrara.fiinote.editor.core.NoteSwipeTracker;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class TiledBgFrameLayout extends FrameLayout {

    final private Context context;
    private Rect clipBounds = new Rect();
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
    
	@Override
	public boolean isOpaque() {
		return true;
	}

	public TiledBgFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Make sure onDraw() will be called.
		setWillNotDraw(false);
		// Disable caching
		setDrawingCacheEnabled(false);
		this.context = context;
	}

	@Override
	public void onDraw(final Canvas canvas) {
		if (!canvas.getClipBounds(clipBounds)) {
			return;
		}
    	
    	// In the editor activity, the background is drawn only while the menu is visible.
    	if (context instanceof FiiNoteBase) {
    		if (!((FiiNoteBase)context).isMenuVisible()) {
            	return;
    		}
    	} else if (context instanceof CalendarActivity) {
            CalendarActivity cal = (CalendarActivity)context;
            // Nothing to draw behind a page that is fully shown and settled
            boolean visible = false;
            // Settled means the scroll is within 1 px of its target and the scroller has finished.
            // The calendar also needs its page view and day controller to exist.
            if (cal.pageView != null && cal.dayController != null && cal.pageView.getVisibility() == View.VISIBLE && Math.abs(cal.pageView.getScrollX() - cal.pageView.getTargetX()) <= 1 && cal.pageView.scroller.isFinished()) {
    			visible = true;
    		}
            if (visible) {
            	return;
    		}
    	} else if (context instanceof BrowserActivity) {
            BrowserActivity browser = (BrowserActivity)context;
            boolean visible = false;
            if (browser.scrollFrame != null && browser.rootView != null && browser.scrollFrame.getVisibility() == View.VISIBLE && Math.abs(browser.scrollFrame.getScrollX() - browser.scrollFrame.getTargetX()) <= 1 && browser.scrollFrame.scroller.isFinished()) {
    			visible = true;
    		}
            if (visible) {
            	return;
    		}
    	}
    		
	   	canvas.drawColor(0xFF333333);
	   	
	   	if (context instanceof BrowserActivity) {
			if (AppSettings.getInstance(null) != null) {
		        int dir = ((BrowserActivity)context).scrollFrame.getScrollDirection();
		    	// Passes for direction 0 and for negatives other than -1 at any time. Direction -1
		    	// passes only once the scroller has finished, and positive directions never pass.
		    	if (dir <= 0 && (dir != -1 || ((BrowserActivity)context).scrollFrame.scroller.isFinished())) {
		    		int dx = ((BrowserActivity)context).scrollFrame.getScrollX() - ((BrowserActivity)context).scrollFrame.getTargetX();
		    		// dx is how far the frame sits to the right of its target. The preview is
		    		// drawn only beyond 1 px.
		    		if (dx > 1) {
		    			((BrowserActivity)context).rootView.onDraw(canvas);
		    			
		    			String key = ((BrowserActivity)context).notebookPath;
		    			// Resolves the page once and caches it on the activity. It tries the saved
		    			// current page in the key's store, then the current book in the notes
		    			// store, then creates a new entry under "##notes/". Tag keys are replaced
		    			// by "##all" for that new entry.
		    			if (((BrowserActivity)context).currentPage == null) {
			    			((BrowserActivity)context).currentPage = NoteRegistry.findNote(AppSettings.getInstance(null).curPage, NoteRegistry.storeOf(key));
			    			if (((BrowserActivity)context).currentPage == null) {
			    				String book = AppSettings.getInstance(null).getCurrentBook();
			    				((BrowserActivity)context).currentPage = NoteRegistry.getNotesStore().find(book);
			    				if (((BrowserActivity)context).currentPage == null) {
			    					
			    					if (NoteRegistry.isTagKey(book)) {
										book = "##all";
				    				}
			    					
			    					((BrowserActivity)context).currentPage = new NoteEntry("##notes/" + book, NoteEntry.randomId(), null);
			    				}
			    			}
			    			
			    			((BrowserActivity)context).currentPage = ((BrowserActivity)context).currentPage;
		    			}
		    			
		    			// When the page does not match the notebook path, the header uses the
		    			// page's own folder as the key.
		    			if (!NoteRegistry.matchesFilter(((BrowserActivity)context).currentPage, key)) {
		    				key = ((BrowserActivity)context).currentPage.folder;
		    			}
		    			
		    			boolean hasMenu = false;
		    			// The drag handle and camera are skipped in the trash section. hasMenu
		    			// tells drawLoadingText whether they were drawn.
		    			if (!NoteRegistry.isTrashSection(key)) {
		    				LeftMenuDragHandle.drawHandle(canvas, getWidth(), getHeight(), Paints.colorFg != 0xff000000);
		    				EditorActionBar.drawCamera(context, canvas, 0, 0, getWidth(), getHeight(), Paints.colorFg);
		    				hasMenu = true;
		    			}
		    			
		    			NoteSwipeTracker.drawLoadingText(context, canvas, 0, 0, getWidth(), getHeight(), Paints.colorFg, hasMenu);

		    			float menuWidth = 47 * AppSettings.density;
		    			// Picks the icon by whether the foreground colour is opaque black. At
		    			// density 2 it is centered at x = width - 45 and y = 47, half of the 47 dp
		    			// bar.
		    			Drawable drawable = context.getResources().getDrawable(Paints.colorFg == 0xff000000 ? R.drawable.menu_w : R.drawable.menu_b);
		    			int dleft = (int)(getWidth() - 45 * AppSettings.density / 2);
		    			int dtop = (int)(menuWidth / 2);
		    			drawable.setBounds(dleft - drawable.getIntrinsicWidth() / 2, dtop - drawable.getIntrinsicHeight() / 2, dleft + drawable.getIntrinsicWidth() / 2, dtop + drawable.getIntrinsicHeight() / 2);
		    			drawable.draw(canvas);
		    			
		    			float paddingOffset = 14 * AppSettings.density;
		    	        float drawX = getWidth() - paddingOffset - 45 * AppSettings.density;
		    	        
		    	        canvas.save();
		    	        // Clips the title and date to the bar's height, to the left of the menu
		    	        // icon.
		    	        canvas.clipRect(0, 0, drawX + paddingOffset, menuWidth);

		    	        Paints.textPaint.getFontMetrics(fontMetrics);
		    	       	String title = NoteRegistry.sectionPath(getContext(), key);
		    			float titleWidth = Paints.textPaint.measureText(title);
		    			
		    			Paints.solidFillPaint.setColor(NoteRegistry.storeOf(key).colorFor(NoteRegistry.stripSection(key)));
		    			
		    			// Draws three stripes 2.4 dp tall, separated by gaps of the same height.
		    			// At density 2 the bar is 94 px tall, so barDrawY = (94 - 24) / 2 = 35,
		    			// and the stripes span 35–39.8, 44.6–49.4 and 54.2–59.
		    			float barWidth = 12 * AppSettings.density;
		    			float barHeight = barWidth / 5;
		    			float barDrawY = (menuWidth - barWidth) / 2;
		    			canvas.drawRect(0, barDrawY, 11 * AppSettings.density, barDrawY + barHeight, Paints.solidFillPaint);
		    			canvas.drawRect(0, barDrawY + barHeight * 2, 11 * AppSettings.density, barDrawY + barHeight * 3, Paints.solidFillPaint);
		    			canvas.drawRect(0, barDrawY + barHeight * 4, 11 * AppSettings.density, barDrawY + barHeight * 5, Paints.solidFillPaint);
		    			
		    			// Baseline that centers the text in the bar, since ascent is negative. The
		    			// title is raised by half a dp, while the date uses the unshifted value.
		    			float h = (menuWidth - fontMetrics.descent - fontMetrics.ascent) / 2;
		    			h -= AppSettings.density / 2;
		    			
			    		Paints.textPaint.setColor(Paints.colorFg);
		    			canvas.drawText(title, paddingOffset, h, Paints.textPaint);
		    			
			    		h = (menuWidth - fontMetrics.descent - fontMetrics.ascent) / 2;
		    			
		    			// A style is passed only for locked pages. The date colour is
		    			// half-transparent white or black, chosen to contrast with the foreground.
		    			DateLabelRenderer.drawDate(context, canvas, ((BrowserActivity)context).currentPage.locked ? ((BrowserActivity)context).currentPage.style : null, h, titleWidth + paddingOffset + 11 * AppSettings.density, Paints.colorFg != 0xff000000 ? 0x80FFFFFF : 0x80000000, ((BrowserActivity)context).currentPage.missingSince == 0, ((BrowserActivity)context).currentPage.date);

		    	       	canvas.restore();
		    			
		    	        if (dx < getWidth()) {
		    	        	// The dim fades as the swipe goes on. With width 1000 and dx 200, the
		    	        	// alpha is 800 / 4 / 1000 × 255 + 0.5, which is 51. It never exceeds
		    	        	// about a quarter, and no overlay is drawn once dx reaches the width.
		    	        	int alpha = (int)(((getWidth() - dx) / 4f / getWidth()) * 255 + 0.5f);
		    				Paints.solidFillPaint.setColor(CommonUtils.withAlpha(alpha, 0xFF000000));
		    				canvas.drawRect(0, 0, getWidth(), getHeight(), Paints.solidFillPaint);
		    	        }
		    		}
		    	}
			}
	   	} else if (context instanceof CalendarActivity) {
	        int dir = ((CalendarActivity)context).pageView.getScrollDirection();
	    	if (dir <= 0 && (dir != -1 || ((CalendarActivity)context).pageView.scroller.isFinished())) {
	    		int dx = ((CalendarActivity)context).pageView.getScrollX() - ((CalendarActivity)context).pageView.getTargetX();
	    		// Swiping beyond 10 dp draws the next day's page on the left, or the previous
	    		// day's page when dx is positive. activePaint holds that day's paint only for the
	    		// draw, and finally clears it even if drawing throws.
	    		if (dx < -10 * AppSettings.density) {
	    			AppSettings.activePaint = ((CalendarActivity)context).dayController.getNextPaint();
	    			try {
	    				// For example, width 1000, density 2 and dx -300 give -1000 + 300 - 20 -
	    				// 20 = -740. The offset is capped at -5 dp.
	    				float drawX = -getWidth() - dx - 10 * AppSettings.density - AppSettings.density * 5 * 2;
	    				if (drawX > -AppSettings.density * 5) {
	    					drawX = -AppSettings.density * 5;
	    				}
	    				canvas.save();
	    				canvas.translate(drawX, 0);
   						((CalendarActivity)context).pageView.draw(canvas);
	    				canvas.restore();
		    		} finally {
		    			AppSettings.activePaint = null;
					}
	    		} else if (dx > 10 * AppSettings.density) {
	    			AppSettings.activePaint = ((CalendarActivity)context).dayController.getPreviousPaint();
	    			try {
	    				// For example, width 1000, density 2 and dx 300 give 1000 - 300 + 20 =
	    				// 720. The offset never goes below -5 dp.
	    				float drawX = getWidth() - dx + 10 * AppSettings.density;
	    				if (drawX < -AppSettings.density * 5) {
	    					drawX = -AppSettings.density * 5;
	    				}
    					canvas.save();
	    				canvas.translate(drawX, 0);
   						((CalendarActivity)context).pageView.draw(canvas);
	    				canvas.restore();
		    		} finally {
		    			AppSettings.activePaint = null;
					}
	    		}
	    	}
	   	}
	}
    
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		// Show default arrow for touchpad
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_ARROW);
	}
}
