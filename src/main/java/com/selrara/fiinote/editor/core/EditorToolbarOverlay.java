/*
 * Draws a 55dp-high toolbar band over the editor and handles touches on it. The band holds an add
 * or search button, an optional power/back button, a page counter or lock button, a title, a
 * camera button and a draggable page bar. draw() rebuilds every button rectangle from scroll,
 * zoom, handedness and host state on each frame before painting icons into them. onTouchEvent()
 * hit-tests those same rectangles, so it depends on draw() having run for the current layout. A
 * touch-down records the pressed button in dragPage, moves keep or drop the press, and the up
 * event runs that button's action; for a FiiNoteViewer host only a "1/n" counter is drawn.
 */
package com.selrara.fiinote.editor.core;

import static com.selrara.fiinote.config.AppSettings.currentEntry;
import static com.selrara.fiinote.config.AppSettings.currentNotebook;
import static com.selrara.fiinote.config.AppSettings.density;
import static com.selrara.fiinote.config.AppSettings.editorState;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.TextEditDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

/**
 * Rectangles are kept in zoomed content coordinates (scroll times zoom plus host scroll), so touch
 * points are shifted by the same scroll before hit-testing. superInvalidate calls convert them
 * back by subtracting that offset and adding the unzoomed scroll.
 */
public final class EditorToolbarOverlay {
	final EditorHost host;
	final Editor editor;
	private final Rect camRect = new Rect();
	private final Rect pageNameRect = new Rect();
	private final Rect titleRect = new Rect();
	/**
	 * Spans the area between the side margin spc and the host's getSelectionStart() bound; during
	 * a page drag it is split into 27dp slots, one per page position.
	 */
	final Rect pageBarRect = new Rect();
	private final Rect addRect = new Rect();
	private final Rect powerRect = new Rect();
	private final Rect searchRect = new Rect();
	private final Rect lockRect = new Rect();
	
	private final Paint fillPaint = new Paint();
	
	/**
	 * Set only when draw() laid out the toolbar for this frame; a touch-down is ignored while it
	 * is false, so buttons cannot be pressed while hidden.
	 */
	private boolean shouldDrawToolbar;
	/**
	 * pages caches the notebook page count, refreshed on touch-down and when the counter is drawn.
	 * dragPage codes the pressed button: 1 page bar, 3 add, 4 lock, 5 power, 6 search, 7 camera, 8
	 * title, and 0 once the finger has left it. hintOfs is the page number shown in slot 0, or
	 * Integer.MIN_VALUE when no current entry exists.
	 */
	int pages, dragPage, hintOfs;
	/**
	 * Counts queued hint steps since the finger reached a bar end; nextHintDelay() shortens the
	 * delay as it grows.
	 */
	private int hintRetry;
	private TipPopup hintPop;
	/**
	 * Wall-clock start of the palm-icon wiggle in milliseconds; 0 means no animation is running.
	 */
	private long AnimationStart;
	/**
	 * Icons are loaded lazily in pairs; the W variant is used on a black background and the B
	 * variant otherwise.
	 */
	private Drawable palmB, palmW, createB, createW,ccB,ccW,lockW,lockB,pwB,pwW,smsB,smsW,searchB,searchW,zoomB,zoomW,camB,camW;
	private Handler myHandler = new PageScrollHandler(this);
	
	public EditorToolbarOverlay(EditorHost p, Editor v){
		host = p;editor=v;
		// The fill paint draws the translucent highlight behind a pressed button; draw() resets
		// its color before each use.
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0x8033B5E5);
	}
	
	/**
	 * Moves the page-drag tip to slot x and updates its text, or returns when no popup exists or
	 * no entry was found at touch-down. For example, with density 2 each slot is 54px, so a 540px
	 * bar gives 10 slots and xMax 9. With hintOfs 3, slot 2 means page 5. Pages at or below 0 map
	 * to the notebook list and pages past the end map to "+" when a page can be appended;
	 * otherwise the page is clamped to the last page.
	 */
	void updatePageHint(int x){
		if (hintPop == null || hintOfs == Integer.MIN_VALUE) return;
		// The last slot index, used both to clamp x and to detect the right end of the bar.
		final int xMax = (int) (pageBarRect.width()/(27*density)) - 1;
		if (x > xMax) x = xMax;
		String txt;
		int p = hintOfs + x;
		if (p <= 0) {
			txt = ((Context) host).getString(R.string.notebooks);
			x = -hintOfs;
		}else if (NoteRegistry.canAppendPage(currentNotebook) && p > pages){
			txt = "+";x = pages+1 - hintOfs;
		}else{
			if (p > pages){p = pages;x = pages - hintOfs;}
			// The current page order comes from editorState when present, otherwise from
			// currentEntry; it labels the pages adjacent to it as next and previous.
			NoteEntry item = editorState != null ? NoteRegistry.getManager(currentNotebook).findEntry(editorState.noteName):currentEntry;
			if (item == null) return;
			txt = item.order == p-1 ? ((Context) host).getString(R.string.next):(
				item.order == p+1 ? ((Context) host).getString(R.string.previous):(p+""));
		}
		// The popup is only touched when the slot or offset differs from what was last shown, so
		// repeated moves within one slot cost nothing.
		if (hintIndex != x || hintOfs != hintOfs0){
			hintOfs0 = hintOfs;
			hintPop.setMessage(txt);
			final int wid = hintPop.popup.getWidth();
			// Centers the popup over the slot, then clamps it between 0 and the
			// getSelectionStart() bound so it stays on screen.
			int xx = pageBarRect.left + (int) ((x+0.5f)*(27*density) - wid/2);
			if (xx < 0){
				xx = 0;
			}else if (xx+wid > host.getSelectionStart()){
				xx = host.getSelectionStart() - wid;
			}
			// Position is updated only on a slot change; a change of offset alone refreshes just
			// the text.
			if (hintIndex != x){
				hintRetry = 0;
				hintIndex = x;
				hintPop.popup.update(xx, host.getScrollY() - (int) (55*density + 20*density + 35*density)+AppSettings.applyWindowInsets(host)[1],wid, -1);
			}
			// Any pending end-of-bar step is dropped first, so at most one message is queued. A
			// new one is sent only while the finger rests on slot 0 with pages still before
			// hintOfs, or on the last slot.
			cancelHints();
			if (x == 0){
				if (hintOfs > 0)myHandler.sendEmptyMessageDelayed(0, nextHintDelay());
			}else if (x == xMax){
				myHandler.sendEmptyMessageDelayed(1, nextHintDelay());
			}
		}
	}
	
	/**
	 * Centers drawable b in rect at a fixed 16dp square, independent of the rectangle's size.
	 */
	private static void drawIcon(Canvas canvas, Drawable b, final Rect rect){
		int cx = rect.centerX(), cy = rect.centerY();
		b.setBounds((int) (cx - 8*density), (int) (cy - 8*density), (int) (cx + 8*density), (int) (cy + 8*density));
		b.draw(canvas);
	}
	
	private void cancelHints(){
		myHandler.removeMessages(1);
		myHandler.removeMessages(0);
	}
	
	/**
	 * Used only by draw() to decide whether the exit button may appear. It is true for cursor
	 * position 3, for position 2 with textInputMode 4, and for position 4 with line count 3 (or 2
	 * with textInputMode 4).
	 */
	private boolean canShowPageBar(){
		return host.getCursorPosition() == 3 || (host.getCursorPosition() == 2 && AppSettings.getSettings(null).textInputMode == 4) || 
				(host.getCursorPosition() == 4 &&  (host.getLineCount() == 3 || 
				(host.getLineCount() == 2 && AppSettings.getSettings(null).textInputMode == 4)));
	}
	
	private int hintOfs0;
	int hintIndex;
	boolean dragging;
	
	/**
	 * Returns the next delay for the end-of-bar message. Call 1 gives 600 ms, calls 2 to 5 give
	 * 300 ms, calls 6 to 10 give 180 ms, and later calls give 90 ms, so holding at an edge speeds
	 * up over time.
	 */
	private long nextHintDelay(){
		hintRetry++;
		return hintRetry < 2?600:(hintRetry < 6?300:(hintRetry < 11?180:90));
	}
	
	/**
	 * Ends any press, whether from release, cancel or pen-only rejection. It hides the page tip,
	 * drops queued hint messages, hides the content label and clears the page loader's synchronous
	 * flag set when a page drag began. It does not reset dragPage, which the up handler still
	 * reads after calling this.
	 */
	public final void cancelDrag(){
		if (host instanceof FiiNote){
			if (hintPop != null)hintPop.popup.dismiss();
			cancelHints();
			editor.contentView.hideLabel();
			dragging = false;
			((FiiNote)host).pageLoader.synchronous = false;
		}
	}
	
	public final void draw(Canvas canvas){
		shouldDrawToolbar = false;
		if (host instanceof FiiNote){
			// When the toolbar must be hidden, every rectangle is emptied so that onTouchEvent
			// cannot hit a stale button, and any palm animation is stopped.
			if ((editorState == null && currentEntry == null) || host.getCursorPosition() == 6
					|| (host.getCursorPosition() == 2 && host instanceof FiiNoteBase && AppSettings.getSettings(null).textInputMode != 4)
					|| currentNotebook == null || editor.hookStaticLayout() || editor.isWriteMode(false)){
				addRect.setEmpty();
				pageNameRect.setEmpty();
				titleRect.setEmpty();
				lockRect.setEmpty();
				powerRect.setEmpty();
				pageBarRect.setEmpty();
				camRect.setEmpty();
				searchRect.setEmpty();
				stopAni();
				return;
			}
			
			// xx and yy locate the band: its top is 55dp above the zoomed editor scroll position
			// plus the host scroll.
			final float xx = editor.getScrollX()*editor.zoom;
			final int yy = (int) (editor.getScrollY()*editor.zoom + host.getScrollY() - 55 * density);
			
			// Add and search occupy the same 55dp slot at the right edge, or the left edge when
			// left-handed, and never appear together. Add needs a writable notebook and one of the
			// listed cursor states; otherwise search may take the slot.
			if (currentNotebook != null && !NoteRegistry.isReadOnly(currentNotebook) && (host.getCursorPosition() == 0 || host.getCursorPosition() == -1 || 
				 (host.getCursorPosition() == 4 && host.getLineCount() == 2 && AppSettings.getSettings(null).textInputMode == 4) || 
				 (host.getCursorPosition() == 2 && AppSettings.getSettings(null).textInputMode == 4))){
				searchRect.setEmpty();
				final int aw = (int) (AppSettings.getSettings(null).leftHanded ? xx : xx + host.getSelectionStart() - 55 * density);
				addRect.set(aw, yy, (int) (aw + 55 * density), (int) (yy + 55 * density + 2));
			}else{
				addRect.setEmpty();
				// Without an add button there is no palm icon to animate, so the wiggle is
				// stopped.
				stopAni();
				if (host.getCursorPosition() == 3 || (host.getCursorPosition() == 4 &&  host.getLineCount() == 3)){
					final int aw = (int) (AppSettings.getSettings(null).leftHanded ? xx : xx + host.getSelectionStart() - 55 * density);
					searchRect.set(aw, yy, (int) (aw + 55 * density), (int) (yy + 55 * density + 2));
				}else{
					searchRect.setEmpty();
				}
			}
			if ((AppSettings.getSettings(null).showExitButton && (host.getCursorPosition() == -1 || host.getCursorPosition() == 0 || canShowPageBar())) || (AppSettings.getSettings(null).showExitButtonInEdit && canShowPageBar())){
				// The power button sits next to the add/search slot. Because at most one of
				// addRect and searchRect is non-empty, adding both widths offsets it by exactly
				// one button.
				final int ax = (int) (AppSettings.getSettings(null).leftHanded ? addRect.width() + xx + searchRect.width() : xx + host.getSelectionStart() - 50 * density - addRect.width() - searchRect.width());
				powerRect.set(ax, yy, (int) (ax + 50 * density), (int) (yy + 55 * density + 2));
			}else{
				powerRect.setEmpty();
			}
			// The side margin is a sixth of the editor width, capped at 40dp. For example, at
			// width 1080 and density 3, 180px exceeds 120px, so spc becomes 120.
			int spc = editor.getWidth()/6;
			if (spc > 40 * density) {
				spc = (int) (40 * density +0.5f);
			}
			final int ix = host.getSelectionStart() - spc, pageNamePos;
			final int barLeft = (int) (AppSettings.getSettings(null).leftHanded ? xx : spc + xx);
			pageBarRect.set(barLeft, yy, ix + barLeft, (int) (yy + 55 * density + 2));
			// A paged host with its own page bar shows the lock button instead of the counter,
			// title and camera.
			if (((FiiNote)host).paged && ((FiiNote)host).hasPageBar()){
				pageNamePos = (int) (AppSettings.getSettings(null).leftHanded ? xx + host.getSelectionStart() - spc - 50*density - 55*density : spc + xx + 50 * density);
				lockRect.set(pageNamePos, yy, (int) (pageNamePos + 55 * density), (int) (yy + 55 * density + 2));
				pageNameRect.setEmpty();
				titleRect.setEmpty();
				camRect.setEmpty();
			}else{
				// Otherwise the 64dp counter follows the title width and power-button space, and
				// the title is centered on the side of the counter away from the edge.
				pageNamePos = (int) (AppSettings.getSettings(null).leftHanded ? xx + host.getSelectionStart() - spc - 50 * density - Paints.getTitleWidth((Context) host) - 64 * density : Paints.getTitleWidth((Context) host) + (50 * density + (spc + xx)));
				lockRect.setEmpty();
				pageNameRect.set(pageNamePos, yy, (int) (pageNamePos + 64 * density), (int) (yy + 55 * density + 2));
				float lockDelta = AppSettings.getSettings(null).leftHanded ? Paints.getTitleWidth((Context) host)/2.0f + (64 * density + pageNamePos) : pageNamePos - Paints.getTitleWidth((Context) host)/2.0f;
				titleRect.set((int)(lockDelta - Paints.getTitleWidth((Context) host)/2.0f), yy, (int)(Paints.getTitleWidth((Context) host)/2.0f + lockDelta), (int) (yy + 55 * density + 2));
				// No camera button in cursor position -1.
				if (host.getCursorPosition() == -1){
					camRect.setEmpty();
				}else{
					if (AppSettings.getSettings(null).leftHanded){
						camRect.set((int) (xx + host.getSelectionStart() - spc - 50*density/2 - 50 * density / 2), yy, (int) (xx + host.getSelectionStart() - spc - 50*density/2 + 50 * density / 2), (int) (yy + 55 * density + 2));
					}else{
						camRect.set((int) (xx + spc + 50 * density / 2 - 50 * density / 2), yy, (int) (xx + spc + 50 * density / 2 + 50 * density / 2), (int) (yy + 55 * density + 2));
					}
				}
			}
			shouldDrawToolbar = true;
			// While a button is pressed, a highlight is painted under it. A page-bar drag instead
			// draws the slot strip and returns, so no icons are drawn during that drag.
			if (dragging){
				if (dragPage == 1){
					final int defColor =  Paints.bgColor != Color.BLACK  ? 0x80FFFFFF:0x80000000;
					float cy = pageBarRect.centerY();
					int xMax = (int) (pageBarRect.width()/(27*density));
					Paints.dotPaint.setColor(defColor);
					// Valid positions run from 0 (notebook list) through pages, plus one more for
					// "+" when a page can be appended.
					int maxPage = pages + 1 + (NoteRegistry.canAppendPage(currentNotebook)?1:0);
					Paints.textPaint.setColor(defColor);
					Paint.FontMetrics fm = Paints.textMetrics;
					for (int i = 0;i < xMax; i++){
						int p = hintOfs + i;
						// In-range slots show "≡" for the notebook list, "+" for a new page, "<<"
						// at the first slot, ">>" at the last slot when pages remain beyond it,
						// and a dot otherwise. Out-of-range slots get a faint dot.
						if (p >= 0 && p < maxPage){
							Paints.dotPaint.setColor(defColor);
							float cx = pageBarRect.left + (i+0.5f)*(27*density);
							if (p == 0){
								// Offsetting the baseline by half of minus (descent plus ascent)
								// centers the glyph vertically on cy.
								canvas.drawText("≡", cx, (-fm.descent-fm.ascent)/2+cy, Paints.textPaint);
							}else if (p == pages+1 && NoteRegistry.canAppendPage(currentNotebook)){
								canvas.drawText("+", cx, (-fm.descent-fm.ascent)/2+cy, Paints.textPaint);
							}else{
								if (i == 0) {
									canvas.drawText("<<", cx, (-fm.descent-fm.ascent)/2+cy, Paints.textPaint);
								}else if (i==xMax-1 && p < pages){
									canvas.drawText(">>", cx, (-fm.descent-fm.ascent)/2+cy, Paints.textPaint);
								}else{
									canvas.drawCircle(cx, cy, 2*density,Paints.dotPaint);
								}
							}
						}else{
							Paints.dotPaint.setColor(0x40808080);
							float cx = pageBarRect.left + (i+0.5f)*(27*density);
							canvas.drawCircle(cx, cy, 2*density,Paints.dotPaint);
						}
					}
					return;
				}else if (dragPage == 3){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(addRect,fillPaint);
				}else if (dragPage == 8){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(titleRect,fillPaint);
				}else if (dragPage == 5){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(powerRect,fillPaint);
				}else if (dragPage == 7){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(camRect,fillPaint);
				}else if (dragPage == 6){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(searchRect,fillPaint);
				}else if (dragPage == 4){
					fillPaint.setColor(0x8033B5E5);
					canvas.drawRect(lockRect,fillPaint);
				}
				
			}
			// The else below belongs to the inner if. A visible add slot therefore shows the
			// add-circle icon on a text page in cursor position 0, and the create or palm icon
			// otherwise.
			if (!addRect.isEmpty())
			if (host.getCursorPosition() == 0 && editorState != null && editorState.isTextPage()){
				if (ccW == null){
					ccB = (((FiiNote)host).getResources().getDrawable(R.drawable.add_circle_b));
					ccW = (((FiiNote)host).getResources().getDrawable(R.drawable.add_circle_w));
				}
				Drawable b = Paints.bgColor==Color.BLACK?ccW:ccB;
				final int pw = addRect.centerX(), py = addRect.centerY();
					b.setBounds((int) (pw - 8*density), (int) (py - 8*density), (int) (pw + 8*density), (int) (py + 8*density));
					b.draw(canvas);
			}else{
				Drawable b;
				if (palmW == null){
					palmB = (((FiiNote)host).getResources().getDrawable(R.drawable.palm_b));
					palmW = (((FiiNote)host).getResources().getDrawable(R.drawable.palm_w));
					createB = (((FiiNote)host).getResources().getDrawable(R.drawable.create_b));
					createW = (((FiiNote)host).getResources().getDrawable(R.drawable.create_w));
				}
				final int pw = addRect.centerX(), py = addRect.centerY();
				long now ;
				// After 980 ms the animation clock is cleared and the static create icon returns;
				// this matches 14 steps of 70 ms.
				if (AnimationStart == 0L || ((now = System.currentTimeMillis())-AnimationStart) > 980L){
					AnimationStart = 0L;
					b = Paints.bgColor==Color.BLACK?createW:createB;
					b.setBounds((int) (pw - 8*density), (int) (py - 8*density), (int) (pw + 8*density), (int) (py + 8*density));
					b.draw(canvas);
				}else{
					b = Paints.bgColor==Color.BLACK?palmW:palmB;
					b.setBounds((int) (pw - 8*density), (int) (py - 8*density), (int) (pw + 8*density), (int) (py + 8*density));
					canvas.save();
					long msPass = now - AnimationStart;
					editor.transform.reset();
					Matrix matrix = editor.transform;
					// the palm icon wiggles in 70 ms steps, rotating and shifting back and forth
					long n = msPass/70L;
					// Clamping to step 13 keeps the last step's formula in use until the 980 ms
					// limit. The rotation starts at 0, swings between -10 and +10 degrees, and
					// returns to 0. For example, step 1 runs -10 to 0, step 2 runs 0 to 10, and
					// step 13 runs -10 back to 0, while the shift follows the same pattern in 3dp
					// units.
					if (n > 13L)n=13L;
					long msPass2 = msPass - n*70L;
					float rotate;
					float shift;
					if (n == 0L){
						rotate = 0.0f - 10.0f*msPass2/70.0f;
						shift = 0.0f - 3.0f*density*msPass2/70.0f;
					}else if (n == 1L || n == 2L){
						rotate = 10.0f*msPass2/70.0f + (n - 2L)*10L;
						shift = (n - 2L)*3L*density + 3.0f*density*msPass2/70.0f;
					}else if (n == 3L || n == 4L){
						rotate = (n - 4L)*-10L - 10.0f*msPass2/70.0f;
						shift = (n - 4L)*-3L*density - 3.0f*density*msPass2/70.0f;
					}else if (n == 5L || n == 6L){
						rotate = 10.0f*msPass2/70.0f + (n - 6L)*10L;
						shift = (n - 6L)*3L*density + 3.0f*density*msPass2/70.0f;
					}else if (n == 7L || n == 8L){
						rotate = (n - 8L)*-10L - 10.0f*msPass2/70.0f;
						shift = (n - 8L)*-3L*density - 3.0f*density*msPass2/70.0f;
					}else if (n == 9L || n == 10L){
						rotate = 10.0f*msPass2/70.0f + (n - 10L)*10L;
						shift = (n - 10L)*3L*density + 3.0f*density*msPass2/70.0f;
					}else if (n == 11L || n == 12L){
						rotate = (n - 12L)*-10L - 10.0f*msPass2/70.0f;
						shift = (n - 12L)*-3L*density - 3.0f*density*msPass2/70.0f;
					}else{
						rotate = 10.0f*msPass2/70.0f + -10.0f;
						shift = -3.0f*density + 3.0f*density*msPass2/70.0f;
					}
					// The shared editor.transform matrix is reset above and reused here; the
					// canvas save/restore keeps the scale, rotation and translation from affecting
					// later drawing.
					matrix.setScale(1.1f, 1.1f, pw+shift,py);
					matrix.postRotate(rotate, pw+shift,py);
					matrix.postTranslate(shift, 0.0f);
					canvas.concat(editor.transform);
					b.draw(canvas);
					canvas.restore();
					// Only the add-button area is invalidated again after 60 ms, mapped back to
					// unzoomed view coordinates. This keeps the wiggle running frame by frame
					// until the time check above ends it.
					editor.postInvalidateDelayed(60L, (int)((addRect.left - 14*density)/editor.zoom + 14*density), (int)((addRect.top - 0*density)/editor.zoom + 0*density), (int)((addRect.right - 14*density)/editor.zoom + 14*density), (int)((addRect.bottom - 0*density)/editor.zoom + 0*density));
				}
			}
			if (!powerRect.isEmpty()){
				Drawable b;
				final FiiNote m = (FiiNote)host;
				// The back icon replaces the power icon when the host is in write mode, when a non
				// -1 mode meets a notebook that cannot take new pages, or when navigation can go
				// back.
				if (m.isInWriteMode(true)){
					if (smsW == null){
						smsW = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_w));
						smsB = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_b));
					}
					b = Paints.bgColor==Color.BLACK?smsW:smsB;
				}else if (m.mode != -1 && currentNotebook != null && !NoteRegistry.canAppendPage(currentNotebook)){
					if (smsW == null){
						smsW = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_w));
						smsB = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_b));
					}
					b = Paints.bgColor==Color.BLACK?smsW:smsB;
				}else if (NavigationHelper.canGoBack(m)){
					if (smsW == null){
						smsW = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_w));
						smsB = (((FiiNote)host).getResources().getDrawable(R.drawable.sys_back_b));
					}
					b = Paints.bgColor==Color.BLACK?smsW:smsB;
				}else{
					if (pwW == null){
						pwW = (((FiiNote)host).getResources().getDrawable(R.drawable.poweroff_w));
						pwB = (((FiiNote)host).getResources().getDrawable(R.drawable.poweroff_b));
					}
					b = Paints.bgColor==Color.BLACK?pwW:pwB;
				}
				drawIcon(canvas, b, powerRect);
			}
			if (!camRect.isEmpty()){
				if (camW == null){
					camW = (((FiiNote)host).getResources().getDrawable(R.drawable.cam_w));
					camB = (((FiiNote)host).getResources().getDrawable(R.drawable.cam_b));
				}
				drawIcon(canvas, Paints.bgColor==Color.BLACK?camW:camB, camRect);
			}
			if (!searchRect.isEmpty()){
				Drawable b;
				// The search slot shows a zoom-lock icon when the host is locked, the page is
				// zoom-locked, or input is pen-only without gestures. The same condition picks the
				// lock icon for the zoom menu on release.
				if (((FiiNote)host).locked || (editorState != null && editorState.isZoomLocked()) || (AppSettings.getSettings(null).isPenOnly(false) && !AppSettings.getSettings(null).useGesture)){
					if (zoomW == null){
						zoomW = (((FiiNote)host).getResources().getDrawable(R.drawable.zoomlock_w));
						zoomB = (((FiiNote)host).getResources().getDrawable(R.drawable.zoomlock_b));
					}
					b = Paints.bgColor==Color.BLACK?zoomW:zoomB;
				}else{
					if (searchW == null){
						searchW = (((FiiNote)host).getResources().getDrawable(R.drawable.search_w));
						searchB = (((FiiNote)host).getResources().getDrawable(R.drawable.search_b));
					}
					b = Paints.bgColor==Color.BLACK?searchW:searchB;
				}
				drawIcon(canvas, b, searchRect);
			}
			if (!lockRect.isEmpty()){
				if (lockW == null){
					lockW = (((FiiNote)host).getResources().getDrawable(R.drawable.lock_w));
					lockB = (((FiiNote)host).getResources().getDrawable(R.drawable.lock_b));
				}
				drawIcon(canvas, Paints.bgColor==Color.BLACK?lockW:lockB, lockRect);
			}
			if (!pageNameRect.isEmpty()){
				// The page count is refreshed here for each frame; with zero pages drawing stops,
				// so the title is also skipped.
				pages = NoteRegistry.getManager(currentNotebook).getPageCount(currentNotebook);
				if (pages == 0) return;
				final NoteEntry pageInfo = editorState != null?NoteRegistry.getManager(currentNotebook).findEntry(editorState.noteName):currentEntry;
				String pagePos;
				// The counter reads "n/+" when on the last page (or no entry is known) and a page
				// can be appended, for example "3/+" on page 3 of 3. Otherwise it reads
				// "order/pages", falling back to pages as the order when no entry is known.
				if ( (pageInfo == null || pageInfo.order == pages) && NoteRegistry.canAppendPage(currentNotebook)){
					pagePos = pages + "/+";
				}else{
					pagePos = (pageInfo == null?pages:pageInfo.order) + "/" + pages;
				}
				Paints.textPaint.setColor(editor.getPaint().getColor());
				canvas.drawText(pagePos, pageNameRect.centerX(),yy + (55*density+-Paints.textMetrics.descent-Paints.textMetrics.ascent)/2, Paints.textPaint);
			}
			if (!titleRect.isEmpty()){
				Paints.textPaint.setColor(editor.getPaint().getColor());
				canvas.drawText(Paints.getTitle((Context) host), titleRect.centerX(),yy + (55*density+-Paints.textMetrics.descent-Paints.textMetrics.ascent)/2, Paints.textPaint);
			}
		}else if (host instanceof FiiNoteViewer && ((FiiNoteViewer)host).notzCount > 0){
			// The viewer has no buttons; it only draws a "1/count" label in a 64dp box at the edge
			// chosen by handedness.
			final float xx = editor.getScrollX()*editor.zoom,yy = editor.getScrollY()*editor.zoom;
			final int left = (int) (AppSettings.getSettings((Context) host).leftHanded ? xx : xx + host.getSelectionStart() - 64*density);
			final int right = (int) (left + 64*density);
			final int top = (int) (host.getScrollY() + yy - 55*density);
			Paints.textPaint.setColor(editor.getPaint().getColor());
			canvas.drawText("1/"+((FiiNoteViewer)host).notzCount, (left+right)/2,top + (55*density+-Paints.textMetrics.descent-Paints.textMetrics.ascent)/2, Paints.textPaint);
		}
	}
	
	/**
	 * Returns true when the event belongs to the toolbar and should not reach the editor. Down
	 * events pick a button by hit-testing in a fixed order: camera, power, counter, title, add,
	 * search, lock. Moves drop the press if the finger leaves that button, and up runs its action.
	 */
	public final boolean onTouchEvent(MotionEvent event){
		if (!(host instanceof FiiNote)) return false;
		boolean should_drop = false;
		FiiNote me = (FiiNote)host;
		final float xx = editor.getScrollX()*editor.zoom,yy = editor.getScrollY()*editor.zoom;
		// Touch coordinates are shifted into the same zoomed content space as the rectangles.
		final float px = event.getX() + xx;
		final float py = event.getY() + yy;
		final int action = event.getAction();
		if (!shouldDrawToolbar){
			if (action == MotionEvent.ACTION_DOWN) return false;
		}
		if ((editorState == null && currentEntry == null) || me.mode == 6) return false;
		if (action == MotionEvent.ACTION_DOWN){
			// In pen-only input for these modes, a finger touch (neither stylus nor eraser) is
			// refused and any press is cancelled.
			if (AppSettings.getSettings(me).isPenOnly(true) && (me.mode == 3 || me.mode == 4 || (me.mode == 2 && AppSettings.getSettings(null).textInputMode != 4)) && !StylusDetector.isStylus(event) && !StylusDetector.isEraser(event)) {
				cancelDrag();
			}else if (camRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 7;
				editor.superInvalidate((int) (camRect.left - xx + editor.getScrollX()), (int) (camRect.top - yy + editor.getScrollY()), (int) (camRect.right - xx + editor.getScrollX() + 0.5f), (int) (camRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (powerRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 5;
				editor.superInvalidate((int) (powerRect.left - xx + editor.getScrollX()), (int) (powerRect.top - yy + editor.getScrollY()), (int) (powerRect.right - xx + editor.getScrollX() + 0.5f), (int) (powerRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (!me.hasPageBar() && pageNameRect.contains((int) px, (int) py)){
				// Pressing the counter starts a page drag. The page loader is switched to
				// synchronous for its duration, and cancelDrag() clears that flag again.
				me.pageLoader.synchronous = dragging = should_drop = true;dragPage = 1;
				final int dp = (int) ((px - pageBarRect.left)/(27*density));
				pages = NoteRegistry.getManager(currentNotebook).getPageCount(currentNotebook);
				final NoteEntry item = editorState != null?NoteRegistry.getManager(currentNotebook).findEntry(editorState.noteName):currentEntry;
				if (item == null) {
					hintOfs = Integer.MIN_VALUE;
				}else{
					// The offset makes the slot under the finger show the current page. For
					// example, with order 5 and finger in slot 2, hintOfs is 3, so slot 0 means
					// page 3.
					hintOfs = item.order - dp;
				}
				bad:if (hintOfs != Integer.MIN_VALUE){
					// Both markers start at Integer.MIN_VALUE so that the first move always passes
					// the change test in updatePageHint, even if the popup is never shown.
					hintOfs0 = hintIndex = Integer.MIN_VALUE;//for touchmove
					int p = hintOfs + dp;
					String txt;
					int x = dp;
					if (p <= 0) {
						txt = ((Context) host).getString(R.string.notebooks);
						x = -hintOfs;
					}else if (NoteRegistry.canAppendPage(currentNotebook) && p > pages){
						txt = ((Context) host).getString(R.string.new_page);x = pages+1 - hintOfs;
					}else{
						if (p > pages){p = pages;x = pages - hintOfs;}
						NoteEntry item2 = editorState != null ? NoteRegistry.getManager(currentNotebook).findEntry(editorState.noteName):currentEntry;
						// Without an entry the popup is skipped; the bar is still invalidated
						// below.
						if (item2 == null) break bad;
						txt = item2.order == p-1 ? ((Context) host).getString(R.string.next):(
							item2.order == p+1 ? ((Context) host).getString(R.string.previous):(p+""));
					}
					hintIndex = x;
					hintOfs0 = hintOfs;
					hintRetry = 0;
					// The popup is created once and reused; its style follows the background color
					// and it is placed over the slot with the same clamping as updatePageHint.
					if (hintPop == null) hintPop = new TipPopup((Context) host);
					hintPop.setDarkStyle(Paints.bgColor != Color.BLACK);
					hintPop.setMessage(txt);
					final int wid = hintPop.popup.getWidth();
					int xx2 = pageBarRect.left + (int) ((x+0.5f)*(27*density) - wid/2);
					if (xx2 < 0){
						xx2 = 0;
					}else if (xx2+wid > host.getSelectionStart()){
						xx2 = host.getSelectionStart() - wid;
					}
					hintPop.popup.showAtLocation(((View)editor.getParent()), Gravity.NO_GRAVITY, xx2, host.getScrollY() - (int) (55*density + 20*density + 35*density)+AppSettings.applyWindowInsets(host)[1]);
				}
				editor.superInvalidate((int) (pageBarRect.left - xx + editor.getScrollX()), (int) (pageBarRect.top - yy + editor.getScrollY()), (int) (pageBarRect.right - xx + editor.getScrollX() + 0.5f), (int) (pageBarRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (titleRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 8;
				editor.superInvalidate((int) (titleRect.left - xx + editor.getScrollX()), (int) (titleRect.top - yy + editor.getScrollY()), (int) (titleRect.right - xx + editor.getScrollX() + 0.5f), (int) (titleRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (addRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 3;
				editor.superInvalidate((int) (addRect.left - xx + editor.getScrollX()), (int) (addRect.top - yy + editor.getScrollY()), (int) (addRect.right - xx + editor.getScrollX() + 0.5f), (int) (addRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (searchRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 6;
				editor.superInvalidate((int) (searchRect.left - xx + editor.getScrollX()), (int) (searchRect.top - yy + editor.getScrollY()), (int) (searchRect.right - xx + editor.getScrollX() + 0.5f), (int) (searchRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else if (lockRect.contains((int) px, (int) py)){
				dragging = should_drop = true;dragPage = 4;
				editor.superInvalidate((int) (lockRect.left - xx + editor.getScrollX()), (int) (lockRect.top - yy + editor.getScrollY()), (int) (lockRect.right - xx + editor.getScrollX() + 0.5f), (int) (lockRect.bottom - yy + editor.getScrollY() + 0.5f));
			}else{
				// A down event outside every button still reports true while an earlier press is
				// active.
				should_drop = dragging;
			}
		}else{
			// Non-down events are consumed only while a press is active.
			if (dragging){
				should_drop = true;
				if ((action == MotionEvent.ACTION_UP || (action == MotionEvent.ACTION_CANCEL))){
					// cancelDrag() runs first, then the pressed button's area is redrawn without
					// highlight. dragPage is still intact here and chooses the action.
					cancelDrag();
					if (dragPage == 1){
						editor.superInvalidate((int) (pageBarRect.left - xx + editor.getScrollX()), (int) (pageBarRect.top - yy + editor.getScrollY()), (int) (pageBarRect.right - xx + editor.getScrollX() + 0.5f), (int) (pageBarRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 8){
						editor.superInvalidate((int) (titleRect.left - xx + editor.getScrollX()), (int) (titleRect.top - yy + editor.getScrollY()), (int) (titleRect.right - xx + editor.getScrollX() + 0.5f), (int) (titleRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 3){
						editor.superInvalidate((int) (addRect.left - xx + editor.getScrollX()), (int) (addRect.top - yy + editor.getScrollY()), (int) (addRect.right - xx + editor.getScrollX() + 0.5f), (int) (addRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 5){
						editor.superInvalidate((int) (powerRect.left - xx + editor.getScrollX()), (int) (powerRect.top - yy + editor.getScrollY()), (int) (powerRect.right - xx + editor.getScrollX() + 0.5f), (int) (powerRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 7){
						editor.superInvalidate((int) (camRect.left - xx + editor.getScrollX()), (int) (camRect.top - yy + editor.getScrollY()), (int) (camRect.right - xx + editor.getScrollX() + 0.5f), (int) (camRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 6){
						editor.superInvalidate((int) (searchRect.left - xx + editor.getScrollX()), (int) (searchRect.top - yy + editor.getScrollY()), (int) (searchRect.right - xx + editor.getScrollX() + 0.5f), (int) (searchRect.bottom - yy + editor.getScrollY() + 0.5f));
					}else if (dragPage == 4){
						editor.superInvalidate((int) (lockRect.left - xx + editor.getScrollX()), (int) (lockRect.top - yy + editor.getScrollY()), (int) (lockRect.right - xx + editor.getScrollX() + 0.5f), (int) (lockRect.bottom - yy + editor.getScrollY() + 0.5f));
					}
					if (action == MotionEvent.ACTION_UP){
						// Every release marks the host dirty, even when the finger had left the
						// button and no action follows.
						me.setDirty(true);
						if (dragPage == 1){
							if (hintOfs != Integer.MIN_VALUE && !me.hasPageBar()){
								String name = NoteRegistry.getNotebookName(currentNotebook);
								NotebookManager manager = NoteRegistry.getManager(currentNotebook);
								me.scrollView.switchTo(0, false, false, null, false);
								final NoteEntry item = editorState != null?NoteRegistry.getManager(currentNotebook).findEntry(editorState.noteName):currentEntry;
								if (item != null){
									// The target page is the last shown slot plus the offset. For
									// example, order 5 and target 7 asks for the page two ahead
									// via getNextPage, and target 3 asks for two back via
									// getPrevPage. Targets at or below 0 open the notebook list,
									// and targets past the end create a page when appending is
									// allowed.
									int p = hintIndex + hintOfs;
									if (p <= 0){
										me.showNotebooks();
										return should_drop;
									}
									if (NoteRegistry.canAppendPage(currentNotebook) && p > pages){
										AppSettings.pageCreated = true;
										me.openPage(manager.createPage(me, name, null, 0), 0);
										return should_drop;
									}
									if (p > pages) p = pages;
									if (item.order != p){
										if (item.order < p){
											NoteEntry target = manager.getNextPage(editorState != null ? editorState.noteName : currentEntry.fileName, false, p - item.order);
											if (target != null) me.openPage(target, 0);
											return should_drop;
										}
										NoteRegistry.getNotebookName(currentNotebook);
										NoteEntry target = manager.getPrevPage(editorState != null ? editorState.noteName : currentEntry.fileName, false, item.order - p);
										if (target != null) me.openPreviousPage(target, 0);
									}
								}
							}
						}else if (dragPage == 8){
							me.quickBar.collapse();
						}else if (dragPage == 5){
							me.showPowerMenu();
						}else if (dragPage == 7){
							CommonUtils.saveAndRun(me, new NoteRefreshTask(this, me), true);
						}else if (dragPage == 6){
							if (editorState != null && this.host instanceof FiiNote){
								int[] tmp = AppSettings.getSettings(null).zoomLevels;
								int curZoom = (int) (editor.zoom*100+0.5);
								// The menu lists the current zoom first, then each configured
								// level other than the current one, then a custom entry. With
								// levels {50,100,200} and zoom 1.5 it has 5 entries (150%, 50%,
								// 100%, 200%, custom). At zoom 1.0 it has 4, since 100 is already
								// configured. tmp3 holds the matching percentages.
								CharSequence[] tmp2 = new CharSequence[tmp.length + (CommonUtils.indexOfInt(tmp, curZoom) == -1?1:0) + 1];
								int[] tmp3 = new int[tmp2.length];
								int size0 = (int) (210*density);
								tmp2[0] = curZoom+"%";tmp3[0] = curZoom;
								int idx = 1;
								for (int i : tmp){
									if (i != curZoom){
										tmp3[idx] = i;
										tmp2[idx++] = i + "%";
									}
								}
								tmp2[idx] = ((Context) host).getString(R.string.zoom_custom);
								ListPopup pop = new ListPopup((Context) host, null, 0,size0);
								pop.callback = new ZoomMenuCallback(this, tmp2, tmp3);
								pop.listView.setAdapter(new PopupMenuAdapter((Context) host, tmp2, 0, me.locked || (editorState != null && editorState.isZoomLocked()) || (AppSettings.getSettings(null).isPenOnly(false) && !AppSettings.getSettings(null).useGesture)?R.drawable.lock_w:R.drawable.unlock_w, pop, false,'\0'));
								// The menu opens at the bottom corner on the handedness side.
								if (AppSettings.getSettings((Context) host).leftHanded){
									pop.popupWindow.showAtLocation(((View)editor.getParent()), Gravity.BOTTOM | Gravity.LEFT, 0, 0);
								}else{
									pop.popupWindow.showAtLocation(((View)editor.getParent()), Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
								}
							}
						}else if (dragPage == 3){
							// The add action is ignored in mode -1. In mode 0 it opens a text
							// dialog on a text page or creates a note of the configured type. In
							// mode 2 it scrolls the selection end into view and commits the write
							// area when textInputMode is 4.
							if (me.mode != -1){
								if (me.mode == 0){
									if (editorState != null && editorState.isTextPage()){
										TextEditDialog dialog = new TextEditDialog(me,true,null,-1,true);
										dialog.show();
										editor.invalidate();
										return should_drop;
									}
									me.createNote(AppSettings.getSettings(null).newNoteType, true,false,true);
								}
								if (me.mode == 2){
									// Failures while bringing the selection into view are
									// swallowed so the commit and redraw still happen.
									try{
										this.editor.bringPointIntoView(this.editor.getSelectionEnd());
									}catch(Exception e){}
									if (AppSettings.getSettings(null).textInputMode == 4) {
										editor.writeSession.writeArea.commit();
									}
								}
								this.editor.invalidate();
							}
						}else if (dragPage == 4){
							// The lock button leaves the editor: exit preparation runs before the
							// activity finishes.
							me.prepareExit();
							me.finish();
						}
					}
					return should_drop;
				}
				if (dragPage == 1){
					// Moving vertically off the bar abandons the page drag. dragPage 0 makes the
					// later release do nothing, and the tip and queued hints are cleared.
					if (py < pageBarRect.top || py > pageBarRect.bottom){
						dragPage = 0;
						if (hintPop != null) hintPop.popup.dismiss();
						cancelHints();
						editor.superInvalidate((int) (pageBarRect.left - xx + editor.getScrollX()), (int) (pageBarRect.top - yy + editor.getScrollY()), (int) (pageBarRect.right - xx + editor.getScrollX() + 0.5f), (int) (pageBarRect.bottom - yy + editor.getScrollY() + 0.5f));
						return should_drop;
					}
					// The slot index comes from the horizontal distance into the bar divided by
					// the 27dp slot width.
					updatePageHint((int) ((px - pageBarRect.left)/(27*density)));
				}else{
					// For the other buttons, leaving the rectangle drops the press and its
					// highlight; returning later does not restore it.
					if (dragPage == 8){
						if (titleRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (titleRect.left - xx + editor.getScrollX()), (int) (titleRect.top - yy + editor.getScrollY()), (int) (titleRect.right - xx + editor.getScrollX() + 0.5f), (int) (titleRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}else if (dragPage == 3){
						if (addRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (addRect.left - xx + editor.getScrollX()), (int) (addRect.top - yy + editor.getScrollY()), (int) (addRect.right - xx + editor.getScrollX() + 0.5f), (int) (addRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}else if (dragPage == 5){
						if (powerRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (powerRect.left - xx + editor.getScrollX()), (int) (powerRect.top - yy + editor.getScrollY()), (int) (powerRect.right - xx + editor.getScrollX() + 0.5f), (int) (powerRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}else if (dragPage == 7){
						if (camRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (camRect.left - xx + editor.getScrollX()), (int) (camRect.top - yy + editor.getScrollY()), (int) (camRect.right - xx + editor.getScrollX() + 0.5f), (int) (camRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}else if (dragPage == 6){
						if (searchRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (searchRect.left - xx + editor.getScrollX()), (int) (searchRect.top - yy + editor.getScrollY()), (int) (searchRect.right - xx + editor.getScrollX() + 0.5f), (int) (searchRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}else if (dragPage == 4){
						if (lockRect.contains((int) px, (int) py) == false){
							dragPage = 0;
							editor.superInvalidate((int) (lockRect.left - xx + editor.getScrollX()), (int) (lockRect.top - yy + editor.getScrollY()), (int) (lockRect.right - xx + editor.getScrollX() + 0.5f), (int) (lockRect.bottom - yy + editor.getScrollY() + 0.5f));
							return should_drop;
						}
					}
				}
			}
		}
		return should_drop;
	}

	/**
	 * Starts the wiggle of the palm icon in the add slot. draw() animates it for 980 ms, driven by
	 * its own delayed invalidations.
	 */
	public final void startPalmAnimation(){
		AnimationStart = System.currentTimeMillis();
		editor.invalidate();
	}
	
	/**
	 * Redraws only when an animation was running, so repeated calls in hidden states cost nothing.
	 */
	private void stopAni(){
		if (AnimationStart != 0L) {AnimationStart = 0L;editor.invalidate();}
	}
}
