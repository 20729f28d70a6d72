/*
 * Hosts the note editor inside the shared sliding-menu layout, and paints the next page while the
 * content is dragged left. drawFrame is the common painter for a page: a header with the entry
 * icon, section label and date, the page bitmap from the editor's cursorLayer, and a bottom bar
 * with the page counter. It reads AppSettings.currentEntry and displayDoc, which onDraw here and
 * PrevPagePreview set just before calling it. The superclass hooks apply colour-picker results
 * when the content opens, decide whether sliding may start, refresh prevEntry and nextEntry when
 * the menu closes, and switch pages on scroll. The many one-line public methods forward to the
 * base menu operations.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.commonviews.DateLabelRenderer;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.PageLoader;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.EditorActionBar;
import com.selrara.fiinote.editor.core.LeftMenuDragHandle;
import com.selrara.fiinote.editor.core.NoteSwipeTracker;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class ScrollFrameLayout extends
		com.selrara.fiinote.commonviews.ScrollFrameLayout {

	private final FiiNote note;

	/** The menu's scroller and the callback that routes a menu's clicks, under their callers' names. */
	public final Scroller flingScroller, overScroller;
	public final ViewFilter returnFilter, menuAnchor, anchor, container, panelContainer, host;

	public ScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The view must be inflated in a FiiNote context, or this cast throws.
		note = (FiiNote) context;
		flingScroller = overScroller = scroller;
		returnFilter = menuAnchor = anchor = container = panelContainer = host = openCallback;
	
		// ViewGroups skip onDraw by default; enabling it lets the next-page preview be painted.
		setWillNotDraw(false);
		setDrawingCacheEnabled(false);
	}

	/**
	 * One FontMetrics serves every drawFrame call and is filled afresh before each read.
	 */
	private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

	public static void drawFrame(FiiNote note, Canvas canvas, int width, int height) {
		// Clipping to width by height keeps a translated preview from painting over its neighbour.
		canvas.clipRect(0, 0, width, height);
		NoteDocument doc = AppSettings.displayDoc;
		int modeIcon, hint;
		// Colours follow the shown document. None gives a grey icon colour and Paints.colorFg
		// text, an indented document gives accent text with a translucent white icon, and any
		// other gives black on translucent black. Later steps test hint against opaque black to
		// choose light or dark drawables.
		if (doc == null) {
			modeIcon = Paints.colorMid;
			hint = Paints.colorFg;
			modeIcon = 0xFF808080;
		} else if (doc.isParagraphIndented()) {
			hint = AppSettings.getInstance(null).accentColor;
			modeIcon = 0x80ffffff;
		} else {
			modeIcon = 0x80000000;
			hint = 0xff000000;
		}
		
		// The editor is drawn first, so the header, page bitmap and bottom bar land on top of it.
		note.editor.onDraw(canvas);

		String section = AppSettings.currentSection;
		
		// Mode 6, or mode -1 with subMode 6, leaves out the header; the same test zeroes the
		// page's top offset and drops the bottom bar below.
		if (note.mode != 6 && (note.mode != -1 || note.subMode != 6)) {
			
			float topHeight = 47.0f * AppSettings.density;
			
			Drawable leftDrawable;
			NoteEntry entry = AppSettings.currentEntry;
			// Hidden wins over tags, and tags over category. Category n tints with penColors[n -
			// 1], so category 1 uses the first pen colour. Each tinted icon is a mutated copy, so
			// its colour filter stays off the shared resource drawable.
			if (entry != null && (entry.category != 0 || entry.isHidden || entry.hasTags)) {
				if (entry.isHidden) {
					leftDrawable = note.getResources().getDrawable(R.drawable.claim).getConstantState().newDrawable().mutate();
				} else if (entry.hasTags) {
					leftDrawable = note.getResources().getDrawable(R.drawable.play2).getConstantState().newDrawable().mutate();
					leftDrawable.setColorFilter(entry.category != 0 ? AppSettings.penColors[entry.category - 1] : (hint != 0xFF000000 ? Color.WHITE : Color.BLACK) , PorterDuff.Mode.SRC_ATOP);
				} else {
					leftDrawable = note.getResources().getDrawable(R.drawable.fav_b).getConstantState().newDrawable().mutate();
					leftDrawable.setColorFilter(AppSettings.penColors[entry.category - 1], PorterDuff.Mode.SRC_ATOP);
				}
			} else {
				leftDrawable = note.getResources().getDrawable(hint == 0xFF000000 ? R.drawable.menu_w : R.drawable.menu_b);
			}
			
			// The icon is centred 22.5dp in from the right edge and halfway down the 47dp header;
			// at density 2 and width 720 that is x 675, y 47.
			int ix = (int) (width - 45.0f * AppSettings.density / 2);
			int iy = (int) (topHeight / 2f);
			leftDrawable.setBounds(ix - leftDrawable.getIntrinsicWidth() / 2, iy - leftDrawable.getIntrinsicHeight() / 2, ix + leftDrawable.getIntrinsicWidth() / 2,
					iy + leftDrawable.getIntrinsicHeight() / 2);
			
			leftDrawable.draw(canvas);
	
			float textOffset = AppSettings.density * 14;
			float textAreaWidth = width - textOffset - 45.0f * AppSettings.density;
			
			canvas.save();
			// The label is clipped to the header area left of the icon.
			canvas.clipRect(0, 0, textAreaWidth + textOffset, topHeight);
	
			Paints.textPaint.getFontMetrics(fontMetrics);
			
			String categoryLabel = NoteRegistry.sectionPath(note, section);
			float titleWidth = Paints.textPaint.measureText(categoryLabel);
			Paints.solidFillPaint.setColor(NoteRegistry.storeOf(section).getTagCount(NoteRegistry
							.stripSection(section)));
	
			// Three bars 11dp wide, each iconDim / 5 high with equal gaps, are centred in the
			// header; at 12dp they start 17.5dp, 22.3dp and 27.1dp from the top.
			float iconDim = 12.0f * AppSettings.density;
			float il = iconDim / 5;
			float ia = (topHeight - iconDim) / 2;
			canvas.drawRect(0, ia, 11 * AppSettings.density, ia + il, Paints.solidFillPaint);
			canvas.drawRect(0, ia + 2 * il, 11 * AppSettings.density, ia + 3 * il, Paints.solidFillPaint);
			canvas.drawRect(0, ia + 4 * il, 11 * AppSettings.density, ia + 5 * il, Paints.solidFillPaint);
			
			// Ascent is negative, so (topHeight - descent - ascent) / 2 is the baseline that
			// centres the text vertically; the label is raised another half dp.
			float yOffset = (topHeight - fontMetrics.descent - fontMetrics.ascent) / 2 - AppSettings.density / 2.0f;
			Paints.textPaint.setColor(hint);
			canvas.drawText(categoryLabel, textOffset, yOffset, Paints.textPaint);

			float cy = (topHeight - fontMetrics.descent - fontMetrics.ascent) / 2;

			if (entry != null) {
				// The date starts 11dp after the label; a style is passed only for locked entries.
				DateLabelRenderer.drawDate(note, canvas, entry.locked ? entry.style : null, cy,
						titleWidth + textOffset + AppSettings.density * 11.0f,
						modeIcon, entry.missingSince == 0L, entry.date);
			}
			
			canvas.restore();
		}
		
		// The page body is rendered into the cursorLayer bitmap with mode 10 and reused while the
		// mode stays 10. Setting the layer to any other mode, as the previews and onContentOpened
		// do, forces a fresh render here.
		if (doc != null) {
			BrushRegistry brush = BrushRegistry.DEFAULT_INSTANCE;

			int ox = (int) (14 * AppSettings.density);
			// The bitmap sits 14dp from the left and 62dp below the top, or at the top when the
			// header is left out.
			int oy = note.mode == 6 || (note.mode == -1 && note.subMode == 6) ? 0
					: (int) (62 * AppSettings.density);
	
			if (note.editor.cursorLayer.hasCanvas()) {
				
				if (note.editor.cursorLayer.getMode() != 10) {
					note.editor.cursorLayer.clearCanvas();

					PageRenderer.drawNotePage(note, brush, doc, note.editor.cursorLayer.beginCanvas(10));
				} 
				
				note.editor.transform.setTranslate(ox, oy);
				
				canvas.drawBitmap(note.editor.cursorLayer.getBitmap(), note.editor.transform,
						Paints.blurPaint);
			}
		}
		
		boolean shouldDrawBL = false;

		if (note.mode != 6 && !(note.mode == -1 && note.subMode == 6)) {
			// The drag handle and camera are left out with no section or in a trash section.
			if (AppSettings.currentSection != null && !NoteRegistry.isTrashSection(AppSettings.currentSection)) {
				LeftMenuDragHandle.drawHandle(canvas, width, height, hint != 0xFF000000);
				
				EditorActionBar.drawCamera(note, canvas, 0, 0, width, height, hint);
			}

			if (AppSettings.currentSection != null){
				int bookCount = NoteRegistry.storeOf(AppSettings.currentSection).getBookCount(AppSettings.currentSection);
				// The counter row appears only when the section holds at least one book.
				if (bookCount > 0) {
					int top = (int) (height - 55.0f * AppSettings.density);

					int mode;
					// Outside subMode 6, a missing or trash section gives mode 0; subMode 0 with
					// autoMode takes the settings default; otherwise subMode is used as is.
					if(note.subMode != 6 && (AppSettings.currentSection == null || NoteRegistry.isTrashSection(AppSettings.currentSection)))
						mode = 0;
					else if(note.subMode == 0 && AppSettings.autoMode)
						mode = AppSettings.getInstance(null).defaultMode;
					else
						mode = note.subMode;
					
					if (AppSettings.currentSection != null && !NoteRegistry.isTrashSection(AppSettings.currentSection)) {
						// The create icon appears only for mode 0, mode -1, or mode 2 with
						// handwriteMode 4. It sits in a 55dp square at the left edge for
						// left-handed use and at the right edge otherwise; shouldDrawBL records
						// that it was drawn.
						if (mode == 0 
								|| mode == -1 
								|| (mode == 2 && AppSettings.getInstance(null).handwriteMode == 4)) {

							float wl = 55.0f * AppSettings.density;
							boolean left = AppSettings.getInstance(null).leftHand;
							int l =(int)  (left ? 0 : width - wl);
							int r = (int) (wl + l);
							int cx = (r + l) / 2;
							int t = (int) (top + 55 * AppSettings.density + 2);
							int cy = (t + top) / 2;
							
							Drawable initial = note.getResources().getDrawable(R.drawable.create_b);
							Drawable temp = note.getResources().getDrawable(R.drawable.create_w);
							
							// create_b is used on an indented document, or, with no document, when
							// hint is not opaque black.
							if(doc != null ? doc.isParagraphIndented() : hint != 0xFF000000) {
								temp = initial;
							}
							
							temp.setBounds((int) (cx - 8.0f * AppSettings.density), (int) (cy - 8.0f * AppSettings.density), (int) (cx + 8.0f * AppSettings.density), (int) (cy + 8.0f * AppSettings.density));
							temp.draw(canvas);
							shouldDrawBL = true;

						}
					}
					
					// wl is a sixth of the width, capped at 40dp: width 720 at density 2 gives
					// 120, capped to 80.
					int wl = width / 6;
					if (wl > 40 * AppSettings.density) {
						wl = (int) (40 * AppSettings.density + 0.5f);
					}
					// The counter cell is 64dp wide. It is placed past wl, a 50dp gap and the
					// label width, measured from the right edge for left-handed use.
					int l = (int) (AppSettings.getInstance(null).leftHand ? width - wl - 50.0f * AppSettings.density - Paints
							.getLabelWidth(note) - 64.0f * AppSettings.density
							: (wl + 50.0f * AppSettings.density + 
							Paints.getLabelWidth(note)));
					int cx = (int) (l + 64 * AppSettings.density / 2.0f);

					Paints.labelPaint.setColor(doc != null ? doc.isParagraphIndented() ? AppSettings.getInstance(null).accentColor : 0xff000000 : hint);
					float cy = top + (55.0f * AppSettings.density + -Paints.labelMetrics.descent - Paints.labelMetrics.ascent) / 2;
					
					NoteEntry entry = AppSettings.currentEntry;
					String title;
					// && binds before ||. Order 3 of 5 shows "3/5". The last page of a notes
					// section, or no entry there, shows "5/+". Outside notes sections a missing
					// entry shows "5/5".
					if(entry != null && entry.order != bookCount || !NoteRegistry.isNotesSection(AppSettings.currentSection))
						title = (entry == null ? bookCount : entry.order) + "/" + (bookCount);
					else 
						title = bookCount + "/+";

					canvas.drawText(title, cx, cy, Paints.labelPaint);

					// The scale label sits right of the counter cell for left-handed use and left
					// of it otherwise.
					cx = AppSettings.getInstance(null).leftHand ? (int) (l + 64 * AppSettings.density
							+ Paints.getLabelWidth(note) / 2.0f) : (int) (l
							- Paints.getLabelWidth(note) / 2.0f);
					String scale = Paints.getLabel(note);
					canvas.drawText(scale, cx, cy, Paints.labelPaint);
				}
			}
		}
				
		if(note.swipeActive) {
			// The loading text takes the counter colour and is told whether the create icon took
			// the corner.
			NoteSwipeTracker.drawLoadingText(note, canvas, 0, 0, width, height, doc != null ? doc.isParagraphIndented() ? AppSettings.getInstance(null).accentColor : 0xff000000 : hint, shouldDrawBL);
		}
	}
	
	@Override
	protected final void onContentOpened() {
		// Applies what the colour picker changed, by its mode and the editor's mode; with no
		// picker there is nothing to apply.
		if(colorPicker == null)
			return;
		
		// Picker mode 1 in editor mode 0, on a fully loaded document, recolours the selected items
		// and then stops the draw handler.
		if(colorPicker.mode == 1 && note.mode == 0 && AppSettings.openDoc != null && AppSettings.openDoc.isFullyLoaded()) {
			colorPicker.save(true);
			
			if(colorPicker.isChanged()) 
				note.selectionHelper.applyToSelected(colorPicker.getColor());
			
			note.editor.drawHandler.setActive(false);
		} else {
			FiiEditText editText;
			if((colorPicker.mode == 1 || colorPicker.mode == 5) && note.mode == 2) {
				// apply to the selected text range
				editText = note.editor;
				int start = editText.getSelectionStart();
				int end = editText.getSelectionEnd();
				// The selection ends may come reversed and are swapped so start <= end; an empty
				// or unset selection (start -1) changes nothing.
				if (start > end) {
					int max = start;
					start = end;
					end = max;
				}
				
				if(start >= 0 && start != end) {

					// Mode 1 sets the text colour through the undo manager. Mode 5 applies a
					// highlight and stores it as the default only when its alpha byte is nonzero.
					if (colorPicker.mode == 1) {
						colorPicker.save(true);
						if(colorPicker.isChanged()) {
							SpanUtils.applyColor(note.undoManager, (FiiSpannableStringBuilder) editText.getText(), start, end, colorPicker.getColor());
							
							note.editor.invalidate();
						}
					} else {
						colorPicker.save(false);
						if(colorPicker.isChanged()) {
							
							int color = colorPicker.getColor();
							if((color & 0xff000000) != 0)
								AppSettings.setHighlight(color);
							
							note.editor.menuHandler.applyHighlight((FiiSpannableStringBuilder) editText.getText(), start, end, color, false);
						}
					}
				}
			} else {
	
				// Picker mode 3 switches the editor to mode 3 from any mode but 0; the save step
				// below also switches it when save succeeds.
				if(note.mode != 0 && colorPicker.mode == 3) {
					note.switchMode(3, true);
				}
				
				if(note.mode == 4) {
					
					// In editor mode 4 the picker edits the selection. Modes 13 and 14 set its
					// paint. Other modes set its colour after flushEdits, set its line style when
					// the dotted or arrow control was touched, and scale it when the density is
					// not 1.
					if(colorPicker.mode == 13 || colorPicker.mode == 14) {
						if(colorPicker.isChanged()) {
							int align = colorPicker.getColor();
							note.editor.drawHandler.setSelectionPaint(align);
						}
					} else {
						if(colorPicker.isChanged()) {
							note.flushEdits();
							int newColor = colorPicker.getColor();
							note.editor.drawHandler.setSelectionColor(newColor);
						}
						if(colorPicker.isDotLineTouched()) 
							note.editor.drawHandler.setSelectionStyle(colorPicker.getLineStyle());
						if(colorPicker.isArrowLineTouched()) 
							note.editor.drawHandler.setSelectionStyle(colorPicker.getLineStyle());
						
						float dim = colorPicker.getDensity();
						if(dim != 1.0f) {
							note.editor.drawHandler.scaleSelection(dim);
						}
					}
				}
				
				// Brushes resolving to 75 or 9 on an unregistered device open the AttachmentHelper
				// prompt and fall back to pen view 1 before saving.
				if(colorPicker.mode == 3 && (note.brushPrefs.resolveBrush(colorPicker.brushId) == 75 || note.brushPrefs.resolveBrush(colorPicker.brushId) == 9) && !AppSettings.isDeviceRegistered(note)) {
					AttachmentHelper.checkAndPrompt(note, true);
					colorPicker.selectPen(colorPicker.getPenView(1));
				}
				
				// When save succeeds, the toolbar is refreshed for the open document's
				// indentation, and in mode 3 the cached page bitmap is dropped. Otherwise
				// handwriting mode 4 reopens the write session if it is hidden.
				if(colorPicker.save(true)) {
					if (note.mode != 3 && colorPicker.mode == 3) {
						note.switchMode(3, true);
					}

					note.menuScroll.refreshToolbar(AppSettings.openDoc != null && AppSettings.openDoc.isParagraphIndented());
					
					if(note.mode == 3) {
						note.editor.cursorLayer.setMode(0);
						note.editor.invalidate();
					}
				} else {
					if(note.mode == 2 && AppSettings.getInstance(null).handwriteMode == 4 && !note.editor.writeSession.isShowing())
						note.editor.writeSession.show();
				}
			}
		}
		
		colorPicker.refreshHueView();
		// Clearing the picker makes later calls return at the top until a picker is set again.
		colorPicker = null;
	}
	
	@Override
	protected final boolean canSlideOpen() {
		// Sliding needs an open document, a mode other than -1, and no write session, drag, popup
		// or audio player on screen. Modes 3 and 4, and mode 2 unless handwriteMode is 4, also
		// need setDisplaySomething(false) to return false.
		return note.mode != -1 && AppSettings.openDoc != null && !note.editor.writeSession.isShowing() && !note.editor.drawHandler.isDragging()
				&& !note.isPopupShowing() && !note.audioPlayer.isVisible() && ((note.mode != 3 && note.mode != 4 && (note.mode != 2 || AppSettings.getInstance(null).handwriteMode == 4)) || !AppSettings.getInstance(null).setDisplaySomething(false));
	}

	@Override
	protected final void onMenuClosed() {
		// Re-lays out the editor and looks up the open note's neighbours, so the scroll checks and
		// both previews use fresh entries; AppSettings.openDoc must be non-null here. Clearing
		// lastPageName and displayDoc makes the next preview preload again.
		note.editor.resetLayout();
		note.editor.invalidate();

		NotebookManager store = NoteRegistry.storeOf(AppSettings.currentSection);
		NoteRegistry.stripSection(AppSettings.currentSection);
		AppSettings.nextEntry = store.findPage(AppSettings.openDoc.noteName, false, 1);
		
		NoteRegistry.stripSection(AppSettings.currentSection);
		AppSettings.prevEntry = store.findPrevPage(AppSettings.openDoc.noteName, false, 1);
		
		AppSettings.lastPageName = null;
		AppSettings.displayDoc = null;
	}

	@Override
	protected final boolean canScrollLeft() {

		// The switch to the previous page happens inside this check; false means there is no
		// previous entry.
		if (AppSettings.prevEntry != null) {
			note.showPrevPage(AppSettings.prevEntry, 0);
			return true;
		} else
			return false;
	}

	@Override
	protected final boolean canScrollRight() {

		// The switch to the next page happens inside this check; false means there is no next
		// entry.
		if (AppSettings.nextEntry != null) {
			note.showNextPage(AppSettings.nextEntry, 0);
			return true;
		} else
			return false;
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		
		// note is unassigned while the superclass constructor runs, so this check covers calls
		// made before it is set. While the toolbar is visible it is redrawn along with this view.
		if(note != null && note.toolbarVisible && note.toolbar != null)
			note.toolbar.toolbar.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		// This is the same state check as in PrevPagePreview.
		int state = note.scrollView.getState();
		if (state > 0 || (state == -1 && !note.scrollView.scroller.isFinished()))
			return;

		int sx = note.scrollView.getScrollX() - note.scrollView.getOpenedScrollX();
		// Only a drag of more than 1px left of the opened position (sx > 1) draws the next page;
		// PrevPagePreview handles sx < -1.
		if (sx < -1 || sx <= 1 || NoteRegistry.getNotesStore() == null)
			return;
		
		// currentEntry points at nextEntry for drawFrame and is cleared in the finally block.
		AppSettings.currentEntry = AppSettings.nextEntry;
		if (AppSettings.currentEntry == null)
			return;

		// Each file name is preloaded once, as in PrevPagePreview.
		if (!AppSettings.currentEntry.fileName.equals(AppSettings.getInstance(null).curPage) && (AppSettings.lastPageName == null || !AppSettings.lastPageName.equals(AppSettings.currentEntry.fileName))) {
			
			AppSettings.lastPageName = AppSettings.currentEntry.fileName;
			AppSettings.displayDoc = null;
			note.editor.cursorLayer.setMode(0);
			
			PageLoader.preload(note.pageIndex, AppSettings.currentEntry);
		}
		
		try {
			int scrollWidth = sx;
			// The next page trails the drag at half speed until sx passes the width, then moves
			// with it, always 5dp further right. Width 1000 and sx 200 give (1000 + 200) / 2 = 600
			// plus 5dp.
			float off = sx > getWidth() ? scrollWidth + 5 * AppSettings.density : (getWidth() + scrollWidth) / 2 + 5 * AppSettings.density;
	
			canvas.save();
	
			canvas.translate(off, 0);
			
			drawFrame(note, canvas, getWidth(), getHeight());
	
			if (sx >= getWidth()) {
				;
			} else {
				// A black veil fades as the drag grows: sx 200 of 1000 gives 800 / 4 / 1000 * 255
				// + 0.5, or 51, and there is no veil once sx reaches the width.
				int alpha = (int) ((getWidth() - sx) / 4f / getWidth() * 255 + 0.5f);
				Paints.solidFillPaint.setColor(CommonUtils.withAlpha(alpha, 0xff000000));
				canvas.drawRect(0, 0, getWidth(), getHeight(), Paints.solidFillPaint);
			}
			
			canvas.restore();
		} finally {
			AppSettings.currentEntry = null;
		}
		
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A down touch inside the editor band while a swipe is tracked, lines are multi-selected
			// or the drawer is open is taken here so onTouchEvent can handle it.
			if (!isMenuOpen() && !note.isBusy()) {
				if (note.sidePanel.isShowing() || note.editor.swipeTracker.isTracking()
					|| note.selectionHelper.multiSelectMode) {
					if(event.getY() > ((View) note.editor.getParent()).getTop()) {
						if(event.getY() < note.editor.getBottom())
							return true;
					}
				} else {
					// With none of those active, a down touch in mode -1 or with a pending
					// finishAction runs the action once, clears it, and snaps the menu closed
					// before the base sees the touch.
					if (note.mode == -1 || finishAction != null) {
						if (finishAction != null) {
							finishAction.run();
							finishAction = null;
						}
						snapClosed();
					}
				}
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!isMenuOpen() && !note.isBusy()
					&& (note.sidePanel.isShowing() || 
							note.editor.swipeTracker.isTracking() || note.selectionHelper.multiSelectMode)) {
				if(event.getY() > ((View) note.editor.getParent()).getTop()) {
					if(event.getY() < note.editor.getBottom()) {
						
						// One tap does one thing in this order: close the drawer, leave line
						// multi-select, or cancel the swipe.
						if (note.sidePanel.isShowing()) {
							note.sidePanel.hideBar(true);
						} else {
							if(note.selectionHelper.multiSelectMode) {
								note.selectionHelper.exitSelectionMode();
							} else
								note.editor.swipeTracker.cancel();
						}
						
						// Returning true keeps super.onTouchEvent from seeing this down touch.
						return true;
					}
				}
			}
		}
		
		return super.onTouchEvent(event);
	}


	// The editor's callers open and close the nested menu under these names.

	public final View showLayout(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View open(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View openLayout(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View openMenu(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View show(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View showPanel(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View switchTo(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View setup(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View startScroll(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View inflate(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	public final View inflatePanel(int resId, boolean showmenu, boolean needSlide, ViewFilter callback, boolean menuOnRight) {
		return showMenu(resId, showmenu, needSlide, callback, menuOnRight);
	}

	/** The layout id of the menu shown last. */
	public final int getLayoutId() {
		return getState();
	}

	public final int getLayout() {
		return getState();
	}

	public final int currentLayout() {
		return getState();
	}

	/**
	 * Reports the same offset as getOpenedScrollX.
	 */
	public final int getClosedScrollX() {
		return getOpenedScrollX();
	}

	public final boolean isOpen() {
		return isMenuOpen();
	}

	public final boolean isShowing() {
		return isMenuOpen();
	}

	/**
	 * isAnimating and isScrolling both report whether the shared scroller is still moving, the
	 * test onDraw makes for state -1.
	 */
	public final boolean isAnimating() {
		return !scroller.isFinished();
	}

	public final boolean isScrolling() {
		return !scroller.isFinished();
	}

	/** Slides the menu open over duration ms. */
	public final void open(int duration) {
		animateOpen(duration);
	}

	public final void refresh(boolean withAnimation) {
		closeMenu(withAnimation);
	}

	public final void close(boolean withAnimation) {
		closeMenu(withAnimation);
	}

	public final void hide(boolean withAnimation) {
		closeMenu(withAnimation);
	}

	public final void closePopup(boolean withAnimation) {
		closeMenu(withAnimation);
	}

	/**
	 * The no-argument hide animates the close, and dismiss closes at once.
	 */
	public final void hide() {
		closeMenu(true);
	}

	public final void dismiss() {
		closeMenu(false);
	}

	public final void snapBack() {
		snapToEdge();
	}

	public final void springBack() {
		snapToEdge();
	}

	public final void resetScroll() {
		snapClosed();
	}

	public final void abortFling() {
		stopScroll();
	}

	public final void stop() {
		stopScroll();
	}

	public final void cancel() {
		stopScroll();
	}

	/** Makes a view over the page visible again: an open menu that covers it is closed. */
	public final void reveal(View view, boolean withAnimation) {
		if (view != null && isMenuOpen()) {
			closeMenu(withAnimation);
		}
	}

	/** Slides the menu open, quickly when animated. */
	public final void show(boolean animate) {
		animateOpen(animate ? 150 : 0);
	}

	/**
	 * Marks the edge that the editor's mode gives (2 the left edge, 3 the right edge) with a strip
	 * of colour at alpha.
	 */
	public final void setIndicator(int edge, int color, int alpha) {
		indicatorEdge = edge;
		indicatorColor = CommonUtils.withAlpha(alpha, color);
		invalidate();
	}

	private int indicatorEdge, indicatorColor;

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Only edges 2 and 3 draw a strip, so the initial 0 draws none. The strip is drawn after
		// the children so it lies on top, and it is shifted by getScrollX so it stays at the
		// visible edge; it is 2dp wide, 4px at density 2.
		if (indicatorEdge == 2 || indicatorEdge == 3) {
			float w = 2 * AppSettings.density, x = getScrollX() + (indicatorEdge == 2 ? 0 : getWidth() - w);
			Paints.solidFillPaint.setColor(indicatorColor);
			canvas.drawRect(x, 0, x + w, getHeight(), Paints.solidFillPaint);
		}
	}

	/** Page 0 is the note with the menu closed; any other page slides the menu open. */
	public final void showPage(int page) {
		if (page == 0) {
			snapClosed();
		} else {
			openQuick();
		}
	}
}
