/*
 * Draws a note page and routes its input. It renders ruled or gridded paper, line numbers,
 * handwriting baselines, page-break labels, attachment spans and the text layout, all scaled by a
 * view zoom and a per-document scale. Touches and keys go to helper handlers picked by the host's
 * getCursorPosition() mode (-1, 0, 2, 3, 4 or 6). The constructor builds a different helper set
 * for a viewer host, a FiiNote host and any other host, leaving the rest null, so many methods
 * test the host type or null first. Shared state sits in static AppSettings, Theme paints and
 * DrawingState, and coordinates are mapped between page and screen through zoom and a 14 dp left
 * gutter.
 */
package com.selrara.fiinote.editor.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.MovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.EditorMovementMethod;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Theme;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.core.write.WriteHandler;
import com.selrara.fiinote.editor.core.write.HandwritingPad;
import com.selrara.fiinote.editor.stroke.DrawBuffer;
import com.selrara.fiinote.editor.stroke.input.EditorCallback;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.BaseReplacementSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.lang.reflect.Field;
import java.util.LinkedList;

public class Editor extends FiiEditText implements EditorCallback
{
	/**
	 * Helpers built once in the constructor; which of them are non-null depends on whether the
	 * host is a FiiNoteViewer, a FiiNote or another EditorHost.
	 */
	protected final SelectionHighlighter lineHighlighter;
	public final SpanUtils menuHandler;
	public final ElementEditor cellEditor;
	public final ViewerScrollHandler pageDragger;
	public final EditorTouchHandler renderer;
	private final TouchHandler2 fingerHandler;
	public final EditorActionBar gestureRecognizer;
	private final TextWatcher textWatcher;
	public final SelectionTool popupHandler;
	public final SelectionHandle inkHandler;
	public final TextSelectionController gestureHandler;
	public final ShapeDragHandler textSelector;
	public final LeftMenuDragHandle dragHandler;
	public final FptBar keyNavigator;
	public final LineSelectionController pageScroller;
	public final TouchZoomListener panHandler;
	public final LongPressController magnifier;
	public final PageSwipeHandler layerHandler;
	public final ItemSelectionHandler drawHandler;
	public final HandwritingPad writeSession;
	public final EditorScrollBar selectionHandles;
	public final WriteHandler writeHandler;
	public final NoteSwipeTracker swipeTracker;
	public final PageFlipAnimator pageDecorator;
	public final TouchController touchScroller;
	public final EditorToolbarOverlay selectionTool;
	public final VoiceRecordOverlay pageOverlay;
	public final SearchBar overlayTool;
	public final PageGuides guides = new PageGuides();

	/**
	 * Read at the start of each touch in dispatchTouchEvent; when set, a finger pan can be refused
	 * and, with lockOnRelease, the release locks saving.
	 */
	public boolean dirty;
	public boolean tipClosed;
	public final EditorHost host;
	/**
	 * Together with isZooming and an unfinished scroller this makes isScrollAllowed false, makes
	 * isBusy true and makes onDraw take its lighter drawSel paths.
	 */
	public boolean isAnimating;
	public Bitmap overlayBitmap;
	public Bitmap pageBitmap;
	public PicView picView;
	/**
	 * When set, the next ACTION_UP in a FiiNote host with no active write handler clears it, marks
	 * the host modified and shows a tip offering to save the settings as a template.
	 */
	protected boolean templatePromptPending;
	public boolean isZooming;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL of the same gesture.
	 */
	public boolean touchDown;
	/**
	 * The three icons are stored as Object and cast back in onResolvePointerIcon; they stay null
	 * below API 24.
	 */
	public Object idlePointerIcon;
	public Object crosshairPointerIcon;
	public Object arrowPointerIcon;
	/**
	 * Records whether the FiiNote soft input was showing at ACTION_DOWN, just before
	 * dispatchTouchEvent hides it.
	 */
	public boolean keyboardWasShown;
	public boolean scrollBarDragging;
	public boolean selectMode;
	public boolean scrolling;
	public boolean stylusInput;
	
	public final MediaDrawer overlayDrawer;
	public final DrawBuffer cursorLayer;
	public final TipPopup contentView;
	public Path clipPath = new Path();
	/**
	 * Returned by onCheckIsTextEditor; onFocusChanged sets it false only for the length of the
	 * superclass focus call.
	 */
	public boolean checkTextEditor=true;
	public Matrix transform = new Matrix();
	/**
	 * Reused as an out-parameter for canvas.getClipBounds by drawGrid, drawBaseline and onDraw, so
	 * its content is only valid right after each call.
	 */
	protected Rect visibleRect = new Rect();
	
	/**
	 * Shared by line numbers, the baseline label and page-size labels; its default alignment is
	 * RIGHT and drawLineNumbers switches it to LEFT only while it runs.
	 */
	public TextPaint lineNumberPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	RectF tempRect = new RectF();
	// loads the neighbouring part of a partially loaded note
	public Handler layoutHandler = new TextLoadHandler(this);
	RectF lineNumberRect = new RectF();
	
	/**
	 * Draws numbers for ruled lines in a translucent left strip. Despite its name, offsetX is the
	 * vertical offset; callers pass dojy. Example with density 2, fontW = fontH = 1, offsetX 0,
	 * top 300, lineHe 60: the line height is 58, y starts at 58, dy = 241, skipCount = 5, so y
	 * becomes 358 and the first number drawn is 6 plus any doc line offset.
	 */
	private void drawLineNumbers(Canvas canvas,float offsetX,float lineHe,float marginX,int bottom,int top,int bgColor,float fontH,float fontW)
	{	
		// The strip uses the background colour at alpha 64, so grid lines show through it.
		final int transparent=CommonUtils.withAlpha(64, bgColor);
		
		lineNumberPaint.setColor(Theme.lineNumberColor);
		lineNumberPaint.setTextAlign(Paint.Align.LEFT);
		
		Theme.fillPaint.setColor(transparent);
		// The strip ends 6 dp left of the margin line and runs from top down by the host's
		// getScrollY() value; the numbers are clipped to it.
		lineNumberRect.set(0,top, marginX-3*AppSettings.density-3*AppSettings.density, top+host.getScrollY());
		canvas.drawRect(lineNumberRect,Theme.fillPaint);
		
		canvas.save();
		canvas.clipRect(lineNumberRect);
		
		// The first number sits one line height below the offset, on the same row as the first
		// ruled line that drawGrid draws.
		float y=offsetX;
		final int lineHeight=(int)(29.2f*AppSettings.density*fontW+0.5f);
		y+=lineHeight*fontH/fontW;
		int skipCount=0;
		// Rows above the visible top are skipped in whole lineHe steps, and skipCount keeps the
		// numbering in step with the skipped rows.
		if(y<top)
		{
			float dy = top -y-1;
			skipCount=(int)(dy/lineHe) + 1;
			y+=skipCount*lineHe;
		}
		
		NoteDocument doc=AppSettings.currentDoc;
		// When only part of the note is loaded (text differs from visibleText), numbering
		// continues from the document's lineOffset instead of 0.
		float startLine=doc.text == doc.visibleText?0:doc.lineOffset;
		int startIdx=(int)(skipCount+startLine);
		
		for(;y<bottom;y+=lineHe)
		{
			++startIdx;
			
			canvas.drawText(startIdx+"", AppSettings.density,y, lineNumberPaint);
		}
		
		canvas.restore();
		// Puts back the RIGHT alignment that the page-size and baseline labels rely on.
		lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
	}
	
	/**
	 * Builds the editor for the hosting context, which must be an EditorHost. The cast fails for
	 * any other context.
	 */
	public Editor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// When redCursor is off, TextView's private cursor drawable resource is set to 0 through
		// reflection. Any failure, such as the field not existing, is ignored and the default
		// cursor stays.
		if (!AppSettings.get((Context) null).redCursor)
		{
			try
			{
				Field cursorField = TextView.class.getDeclaredField("mCursorDrawableRes");
				cursorField.setAccessible(true);
				cursorField.set(this, 0);
			}
			catch (Throwable e)
			{
			}
		}
		
		// From API 21 on, gaining focus alone does not raise the soft keyboard.
		if(Build.VERSION.SDK_INT>=21)
			setShowSoftInputOnFocus(false);
		
		this.host = (EditorHost) context;
		
		// PointerIcon.getSystemIcon exists only from API 24, matching onResolvePointerIcon.
		if(Build.VERSION.SDK_INT>=24)
		{
			idlePointerIcon = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_NULL);
			crosshairPointerIcon = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_CROSSHAIR);
			arrowPointerIcon = PointerIcon.getSystemIcon((Context) host, PointerIcon.TYPE_ARROW);
		}
		
		// cursorLayer and selectionHandles exist for every host type; drawing, touch and
		// cancelGestures use them without null checks.
		this.cursorLayer = new DrawBuffer();
		this.selectionHandles = new EditorScrollBar(host, this);

		// FiiNoteViewer
		if (host instanceof FiiNoteViewer)
		{
			// Viewer host: no page bitmap and no write handler. pageDragger is non-null only in
			// this branch, and dispatchTouchEvent sends viewer touches to panHandler and then
			// pageDragger.
			pageBitmap = null;
			this.overlayDrawer = new MediaDrawer(this);
			this.renderer = new EditorTouchHandler(host, this, null);
			writeHandler = null;
			gestureHandler = null;
			magnifier = null;
			fingerHandler = null;
			layerHandler = null;
			swipeTracker = null;
			touchScroller = null;
			pageScroller = null;
			this.pageDragger = new ViewerScrollHandler((FiiNoteViewer) host, this);
			dragHandler = null;
			drawHandler = null;
			keyNavigator = new FptBar(host, this);
			overlayTool = null;
			selectionTool = new EditorToolbarOverlay(host, this);
			popupHandler = null;
			textSelector = null;
			inkHandler = null;
			lineHighlighter = null;
			writeSession = null;
			cellEditor = null;
			pageDecorator = new PageFlipAnimator(host, this);
			gestureRecognizer = null;
			menuHandler = null;
			contentView = null;
			textWatcher = null;
			this.panHandler = new TouchZoomListener(host, this);
			pageOverlay = null;
		}
		else
		{
			// Editing hosts share one square bitmap, 200 dp on each side, between renderer,
			// drawHandler and cellEditor.
			this.pageDragger=null;
			this.pageBitmap = Bitmap.createBitmap((int) (AppSettings.density * 200), (int) (AppSettings.density * 200), Bitmap.Config.ARGB_8888);
			this.renderer = new EditorTouchHandler(host, this, pageBitmap);
			this.writeHandler = new WriteHandler(host, this);
			this.gestureHandler=new TextSelectionController(host);
			this.magnifier=new LongPressController(host, this);
			this.fingerHandler=new TouchHandler2(this);
			// Only a FiiNote host gets the full helper set. isBusy, drawGrid and similar code
			// reach these helpers only behind an instanceof FiiNote test.
			if (host instanceof FiiNote)
			{
				this.touchScroller = new TouchController((FiiNote) host, this);
				this.pageScroller = new LineSelectionController((FiiNote) host, this);
				this.dragHandler = new LeftMenuDragHandle((FiiNote) host, this);
				this.layerHandler = new PageSwipeHandler((FiiNote) host, this);
				this.swipeTracker = new NoteSwipeTracker((FiiNote) host, this);
				this.drawHandler = new ItemSelectionHandler((FiiNote) host, this, pageBitmap);
				this.keyNavigator = new FptBar(host, this);
				this.overlayTool = new SearchBar((FiiNote) host, this);
				this.selectionTool = new EditorToolbarOverlay(host, this);
				this.popupHandler = new SelectionTool((FiiNote) host, this);
				this.textSelector = new ShapeDragHandler((FiiNote) host, this);
				this.inkHandler = new SelectionHandle((FiiNote) host, this);
				this.lineHighlighter = new SelectionHighlighter((FiiNote) host, this);
				this.writeSession = new HandwritingPad((FiiNote) host, this);
				this.cellEditor = new ElementEditor((FiiNote) host, this, pageBitmap);
				this.pageDecorator = new PageFlipAnimator(host, this);
				this.pageOverlay = new VoiceRecordOverlay((FiiNote) host, this);
				this.overlayDrawer = new MediaDrawer(this);
			}
			else
			{
				// A non-FiiNote editing host keeps only the writing, selection, magnifier and
				// finger helpers, plus those created after this block.
				this.layerHandler=null;this.swipeTracker=null;this.touchScroller=null;
				this.pageScroller=null;
				this.dragHandler=null;
				this.drawHandler = null;
				this.keyNavigator = null;
				this.overlayTool = null;
				this.selectionTool = null;
				this.popupHandler = null;
				this.textSelector = null;
				this.inkHandler = null;
				this.lineHighlighter = null;
				this.writeSession = null;
				this.cellEditor = null;
				this.pageDecorator = null;
				this.pageOverlay = null;
				this.overlayDrawer = null;
			}
			// These helpers exist for every non-viewer host, FiiNote or not.
			this.gestureRecognizer = new EditorActionBar(host, this);
			this.menuHandler = new SpanUtils(host);
			this.contentView = new TipPopup((Context)host);
			
			// Text edits are watched only in editing hosts; the viewer gets no watcher.
			this.textWatcher = new EditWatcher(host, this);
			this.addTextChangedListener(textWatcher);
			
			panHandler = new TouchZoomListener(host, this);
			// Line-number text is 10 dp and right-aligned by default. The viewer branch leaves the
			// paint at its defaults.
			lineNumberPaint.setTextSize(AppSettings.density * 10);
			lineNumberPaint.setTextAlign(Paint.Align.RIGHT);
		}
	}
	
	/**
	 * Returns the space to keep free at the bottom of the view, minus defaultVal, clamped to 0.
	 * That space is the handwriting pad height when the pad shows; 55 dp in mode 2 on a
	 * FiiNoteBase host unless handwriteMode is 4; otherwise 36 dp. Example: density 2, defaultVal
	 * 0, mode 2, handwriteMode 1 gives 110. Callers pass 0 and divide by zoom.
	 */
	@Override
	protected final float getVerticalOffset(int defaultVal)
	{
		float offset = this.writeSession != null && this.writeSession.isShowing()
				? this.writeSession.getPanelHeight() - defaultVal : host.getCursorPosition() == 2
				&& host instanceof FiiNoteBase
				&& AppSettings.get((Context) null).handwriteMode != 4 ? 55 * AppSettings.density - defaultVal
				: 36 * AppSettings.density - defaultVal;

		if (offset < 0)
			return 0;

		return offset;
	}
	
	/**
	 * Renders the whole page into a given canvas at the given scroll, for use outside onDraw.
	 * Grid, spans, renderer cache and baseline are drawn at zero offset. Attachment spans appear
	 * only if the caller has set DrawingState.inProgress, because drawTextSpans returns early
	 * otherwise. The same canvas is returned after restore.
	 */
	public final Canvas drawPage(Canvas canvas, int scrollx, int scrolly, boolean draw)
	{
		canvas.save();
		
		canvas.translate(-scrollx, -scrolly);
		
		// zoomx is the document scale for the current page width; the grid and renderer get zoom
		// times zoomx as their total scale.
		final float zoomx = AppSettings.currentDoc.getScale(host.getSelectionEnd());
		
		// draw grid
		drawGrid(canvas, scrollx,scrolly, 0,0,zoom * zoomx,AppSettings.currentDoc.getLineColor(Theme.backgroundColor),true);
				
		drawTextSpans(canvas, 0, 0, zoomx);
		renderer.updateCache(canvas, scrollx,scrolly, zoom * zoomx, false, 0,0);

		drawBaseline(canvas, scrollx,scrolly, 0, 0);

		// With draw true the TextView draw path is used after zooming. The 14 dp shift cancels the
		// gutter that getTotalPaddingLeft adds, so the text lands where drawScaledLayout would put
		// it.
		if(draw)
		{
			if (this.zoom != 1.0F)
				canvas.scale(this.zoom, this.zoom);

			canvas.translate(-14 * AppSettings.density, 0
					* AppSettings.density);

			superOnDraw(canvas);
		}
		else
		{
			// Without draw, the layout is drawn directly and shifted right by the document margin
			// in pixels at the document scale.
			drawScaledLayout(canvas,14*AppSettings.density,0*AppSettings.density,AppSettings.currentDoc.getMarginLeft() * AppSettings.density*zoomx);
		}
		
		canvas.restore();
		
		return canvas;
	}
	
	/**
	 * True only in mode 2, and then either the host is in preview with strict false, or the host's
	 * editor has a selection.
	 */
	public final boolean isWriteMode(boolean strict)
	{
		return host.getCursorPosition() == 2 &&
		((this.host.isPreview()&&!strict)||this.host.getEditor().hasSelection());
	}
	
	/**
	 * TextView uses this factory whenever it wraps text in an Editable, so setText yields the
	 * project's editable type.
	 */
	@Override
	protected final Editable.Factory createEditableFactory()
	{
		return FiiEditableFactory.getInstance();
	}

	/**
	 * Draws handwriting guides in mode 2 while the pad is hidden. It returns early with no
	 * document or a zero page width from host.getSelectionEnd().
	 */
	public final void drawBaseline(Canvas canvas, int scrollx, int scrolly,float dojx,float dojy)
	{
		if (AppSettings.currentDoc == null || this.host.getSelectionEnd() == 0)
			return;

		final float x = scrollx + dojx;

		canvas.getClipBounds(this.visibleRect);
		final int bottom = this.visibleRect.bottom;

		// The guides are only drawn in mode 2 and only while the handwriting pad is hidden.
		if (this.host.getCursorPosition() != 2
				|| this.writeSession != null && this.writeSession.isShowing())
			return;

		// handwriteMode 5 draws a baseline plus a band around it, unless the write handler is
		// dragging.
		if (AppSettings.get((Context) null).handwriteMode == 5
				&& !writeHandler.dragging)
		{
			// Band height is the part of the write area below its "above" fraction. Example:
			// writeAreaHeight 200 and writeAreaAbove 0.25 give 150, so the band spans 75 px above
			// and 75 px below the baseline.
			final int bz = (int) (AppSettings
					.get((Context) null).writeAreaHeight
					* (1.0f - AppSettings.get((Context) null).writeAreaAbove));
			final float y = this.host.getTextLength()
					* AppSettings.get((Context) null).hwBaselineMidK + scrolly + dojy;

			canvas.drawLine(scrollx, y,
					this.host.getSelectionStart() + scrollx,
					y, Theme.baselinePaint);
			// The band colour is chosen by whether the theme text colour is opaque black.
			Theme.baselineBandPaint
					.setColor(Theme.textColor == 0xff000000 ? 671235487 : 685702496);
			final float bandTop = y - bz / 2.0f;
			canvas.drawLine(
					scrollx,
					bandTop,
					this.host.getSelectionStart() + scrollx,
					bandTop,
					Theme.baselineBandPaint);
			final float bandBottom = bandTop + bz;
			canvas.drawLine(
					scrollx,
					bandBottom,
					this.host.getSelectionStart() + scrollx,
					bandBottom,
					Theme.baselineBandPaint);

			lineNumberPaint.setColor(Theme.textColor);
			
			// The label is right-aligned 3 dp before the right end of the line, 6 line-density
			// units above the lower band line.
			canvas.drawText(((Context) this.host).getString(R.string.word_baseline),
					this.host.getSelectionStart() + scrollx - 3*AppSettings.density, bandBottom - 6 * AppSettings.lineDensity, lineNumberPaint);
		}
		else if (AppSettings.get((Context)host).showWritingGuide
				&& (AppSettings.get((Context) null).handwriteMode == 2
				|| AppSettings.get((Context) null).handwriteMode == 3))
		{
			// handwriteMode 2 draws a vertical divider: 270 dp from the left on screens wider than
			// 1000 dp, otherwise at half the page width. Mode 3 draws a horizontal line at half
			// the view height.
			if (AppSettings.get((Context) null).handwriteMode == 2)
			{
				if (AppSettings.screenWidth > 1000 * AppSettings.density)
					canvas.drawLine(AppSettings.density * 270 + x, scrolly,
							x + AppSettings.density * 270, bottom, Theme.baselinePaint);
				else
					canvas.drawLine((this.host.getSelectionEnd() >> 1) + x,
							scrolly, x + (this.host.getSelectionEnd() >> 1),
							bottom, Theme.baselinePaint);
			}
			else
				canvas.drawLine(
						scrollx,
						(this.host.getTextLength() >> 1) + scrolly + dojy,
						this.host.getSelectionStart() + scrollx,
						(this.host.getTextLength() >> 1) + scrolly + dojy,
						Theme.baselinePaint);
		}
	}

	/**
	 * Draws the page background for a FiiNote host whose document has no background image. fontH
	 * is the total scale (zoom times document scale) and fontW the document scale alone, so page
	 * values times fontH/fontW become screen values. It draws a tool or template grid, or else
	 * checklist rows or ruled templates 2 and 4, then page-break labels outside mode 6. The
	 * checklist branch returns before the page breaks.
	 */
	public final void drawGrid(Canvas canvas, int scrollx, int scrolly, float dojx,float dojy, float fontH,int lineColor,boolean drawTop)
	{
		if (AppSettings.currentDoc == null || this.host.getSelectionEnd() == 0)
			return;

		final float x = scrollx + dojx;

		canvas.getClipBounds(this.visibleRect);
		final int bottom = this.visibleRect.bottom;
		final float fontW = AppSettings.currentDoc.getScale(host.getSelectionEnd());
		
		// Base line pitch is 29.2 dp at the document scale, rounded. Example: density 2, fontW 1,
		// spacing 1.5 gives 58, and lineHe = (int)(87 + 0.5) = 87 at zoom 1.
		final int lineHeight=(int)(29.2f*AppSettings.density*fontW+0.5f);
		final float lineHe = (int) (lineHeight*AppSettings.lineSpacings[AppSettings.currentDoc.getLineSpacingIndex()]+0.5f) * fontH /fontW;
		
		// Everything below, page breaks included, happens only for FiiNote hosts without a
		// background, so pageScroller and textSelector are non-null inside.
		if (this.host instanceof FiiNote && AppSettings.currentDoc.document.background == null)
		{
			// gridCells is the tool grid size: -1 when the brush's cached key is negative,
			// otherwise the user's defGrid. It is taken from the dragged shape's brush, or from
			// the colour picker's brush in mode 3 or in mode 4 with line count 3.
			int gridCells = 0;
			if (this.textSelector != null && this.textSelector.active
					&& this.textSelector.shape != null)
			{
				gridCells = ((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(this.textSelector.shape.type))
						.getCachedKey() < 0 ? -1
						: AppSettings.get((Context) null).defGrid;

				if (gridCells > 0)
				{
					Theme.gridPaint.setColor(lineColor);
				}
			}
			else if (host.getCursorPosition() == 4 && this.host.getLineCount() == 3 || host.getCursorPosition() == 3)
			{
				// Same rule as above, taken from the current colour-picker brush.
				gridCells = this.host.getColorPicker().getCurrentBrush()
						.getCachedKey() < 0 ? -1
						: AppSettings.get((Context) null).defGrid;

				if (gridCells > 0)
					Theme.gridPaint.setColor(lineColor);
			}

			// template grids are drawn with the line spacing, the others with a fixed cell size
			boolean templateGrid = false;

			// With no tool grid, templates 3, 7 and 8 give a one-cell grid and templates 5 and 6 a
			// two-cell grid, both sized from the line spacing.
			if (gridCells <= 0 && (AppSettings.currentDoc.hasTemplate(3)
					|| AppSettings.currentDoc.hasTemplate(8)
					|| AppSettings.currentDoc.hasTemplate(7)))
			{
				Theme.gridPaint.setColor(lineColor);
				Theme.gridAltPaint.setColor(lineColor);
				Theme.gridAccentPaint.setColor(lineColor);

				gridCells = 1;
				templateGrid = true;
			}
			else if (gridCells <= 0 && (AppSettings.currentDoc.hasTemplate(6)
					|| AppSettings.currentDoc.hasTemplate(5)))
			{
				// Templates 5 and 6 share the two-cell pitch; 5 is drawn as dots below and 6 as
				// lines.
				Theme.gridPaint.setColor(lineColor);
				Theme.gridAltPaint.setColor(lineColor);

				gridCells = 2;
				templateGrid = true;
			}

			// The grid is clipped to the page width starting at x.
			if (gridCells > 0)
			{
				canvas.save();
				canvas.clipRect(x, visibleRect.top,this.host.getSelectionEnd()+x,visibleRect.bottom);
				
				// Cell size: for templates it is gridCells times half a line pitch, so with lineHe
				// 87, template 3 gives 43.5 px and template 5 or 6 gives 87 px. Tool grids use
				// 29.2 dp times the total scale times half the cell count. Cells of 5 dp or less
				// are not drawn.
				final float targetLineWidth = templateGrid ? gridCells * lineHe / 2
						: 29.2f * AppSettings.density * fontH * gridCells / 2;

				// extent0 is the left margin in screen pixels; when line numbers show, horizontal
				// grid lines start there instead of at x.
				final float extent0 = AppSettings.currentDoc.getMarginLeft() * AppSettings.density*fontH+dojx;
				final boolean drawMargin = templateGrid && AppSettings.currentDoc.showLineNumbers();

				if (targetLineWidth > AppSettings.density * 5)
				{
					// Rows above the view are skipped in whole cells. Example: scrolly 1000, top
					// 0, cell 43.5: (999 / 43.5) = 22.96, so firstRow = 23 and top = 1000.5.
					float top = (int)(0.5f + dojy);
					int firstRow = 0;
					if (top < scrolly)
					{
						firstRow = (int) ((scrolly - top - 1) / targetLineWidth) + 1;
						top += firstRow * targetLineWidth;
					}
					final float left = drawMargin?extent0:x;
					// The first column sits a quarter cell, divided by the cell count, right of
					// dojx. Columns left of max(scrollx, margin) are skipped without the +1, so
					// one column may start just left of that point.
					int left2 = (int) (targetLineWidth / 4 / gridCells + dojx + 0.5f);
					final int right2 = Math.min(this.host.getSelectionEnd() + (int) x,
							this.visibleRect.right);
					
					final float left3=Math.max(scrollx, extent0);
					int firstColumn = 0;
					if (left2 < left3)
					{
						firstColumn = (int) ((left3 - left2 - 1) / targetLineWidth);
						left2 = (int) (left2 + firstColumn * targetLineWidth);
					}
					
					// Template 5 draws a dot at every row and column crossing with a doubled
					// stroke width, then restores the normal width on the shared paint.
					if(templateGrid&&AppSettings.currentDoc.hasTemplate(5))
					{
						Theme.gridAltPaint.setStrokeWidth(AppSettings.lineDensity*2);
						
						for (; top < bottom; top += targetLineWidth)
						{
							for (int left5 = left2; left5 < right2; left5 = (int) (left5 + targetLineWidth))
							{
								canvas.drawPoint(left5, top, Theme.gridAltPaint);
							}
						}
						
						Theme.gridAltPaint.setStrokeWidth(AppSettings.lineDensity);
					}
					else
					{
						// Templates 7 and 8 alternate gridAltPaint and gridAccentPaint. Rows and
						// columns are indexed from firstRow and firstColumn, so the pattern stays
						// fixed to the page while scrolling.
						final boolean drawCrossLine = templateGrid
								&& AppSettings.currentDoc.hasTemplate(7);
						final boolean drawCrossLine2 = templateGrid
								&& AppSettings.currentDoc.hasTemplate(8);
						
						Paint paint=Theme.gridPaint;
						int rowIndex = firstRow;
						for (float y = top; y < bottom; y += targetLineWidth)
						{
							if ((drawCrossLine || drawCrossLine2))
							{
								paint =((rowIndex % 2) == 0?Theme.gridAltPaint:Theme.gridAccentPaint);
	
								rowIndex++;
							}
							canvas.drawLine(left, y, this.host.getSelectionEnd() + x, y, paint);
						}
						
						// Vertical lines run from the scroll top to the clip bottom at each column
						// position.
						int columnIndex = firstColumn;
						for (float left5 = left2; left5 < right2; left5 += targetLineWidth)
						{
							if ((drawCrossLine || drawCrossLine2))
							{
								paint = ((columnIndex % 2) == 0?Theme.gridAltPaint:Theme.gridAccentPaint);
	
								columnIndex++;
							}
							canvas.drawLine(left5, scrolly + dojy, left5,
									bottom, paint);
						}
						
						if(drawCrossLine2)
						{
							// diagonals in one direction
							int diagonal = firstColumn + firstRow;
							// Template 8 adds diagonals. Each step moves one end right along the
							// top row and the other down the left column, drawing every other
							// diagonal. The parity index starts at firstColumn plus firstRow so
							// the pattern stays on the page. The loop count covers twice the
							// larger of the column and row counts plus 2.
							final int lastDiagonal = Math.max((int) ((right2 - left2) / targetLineWidth),
									(int) ((bottom - top) / targetLineWidth)) * 2 + diagonal + 2;
							float left5 = left2;
							float top2 = top;
							for (; diagonal < lastDiagonal; diagonal++)
							{
								if((diagonal % 2) == 0)
								{
									canvas.drawLine(left5, top, left2,
										top2, Theme.gridAccentPaint);
								}
								top2+=targetLineWidth;
								left5+=targetLineWidth;
							}
							
							// diagonals in the other direction
							final int columns = (int) ((right2 - left2) / targetLineWidth) + 1;
							// The opposite diagonals start from right1, one whole column past the
							// last visible column, and walk left and down with their own parity
							// index.
							final float right1 = columns * targetLineWidth + left2;
							int diagonal2 = columns + firstRow + firstColumn;
							final int lastDiagonal2 = diagonal2 - (Math.max((int) ((right1 - left2) / targetLineWidth),
									(int) ((bottom - top) / targetLineWidth)) * 2 + 2);
							float left6 = right1;
							float top3 = top;
							for (; diagonal2 > lastDiagonal2; diagonal2--)
							{
								if((diagonal2 % 2) == 0)
								{
									canvas.drawLine(left6, top, right1,
										top3, Theme.gridAccentPaint);
								}
								
								top3+=targetLineWidth;
								left6-=targetLineWidth;
							}
						}
					}
				}

				// Ends the page-width clip before the margin decorations are drawn.
				canvas.restore();

				// draw line number
				if (drawMargin)
				{
					// Template grids with line numbers get numbered rows; otherwise a margin line
					// is drawn 3 dp left of the margin when the margin lies right of the page's
					// left edge.
					drawLineNumbers(canvas,dojy,lineHe,extent0, bottom,scrolly,lineColor,fontH,fontW);
				}
				else if (extent0 > x)
				{
					canvas.drawLine(
							extent0 - 3 * AppSettings.density , scrolly,
							extent0 - 3 * AppSettings.density,
							this.host.getScrollY()+scrolly,
							Theme.marginPaint);
				}
			}
			else
			{
				// Mode 0 on a checklist document draws rows, focus and hover fills and check
				// marks, then returns without page breaks.
				if (this.host.getCursorPosition()==0&& AppSettings.currentDoc.isChecklist())
				{
					// In multi-select mode checked rows get a mark and the line numbers are
					// hidden.
					final boolean drawHandwrite = this.host.getEditor().pageScroller != null
							&& this.host.getEditor().pageScroller.multiSelectMode;
					final float extent0 = AppSettings.currentDoc.getMarginLeft()* AppSettings.density*fontH+dojx;
					final boolean drawMargin = !drawHandwrite
							&& AppSettings.currentDoc.showLineNumbers();

					if (lineHe > AppSettings.density * 5)
					{
						// y is the top of row 0, 5.96 dp of page space below dojy; mY is its
						// bottom, one base pitch lower. Row n (n at least 1) spans from mY + (n -
						// 1) × lineHe for one lineHe.
						final float y = dojy + (int) (5.96f * AppSettings.density * fontW + 0.5f) * fontH / fontW;
						float mY = (int) (29.2f * AppSettings.density * fontW + 0.5f) * fontH / fontW + y;
						
						final float startX = drawMargin?extent0:x;
						// The focused row gets a half-transparent background fill and the hovered
						// row, unless it is the selected one, an opaque fill; both cover the
						// checklist's lined background.
						if (pageScroller.focusLine != -1)
						{
							Theme.fillPaint.setColor(Theme.backgroundColor&0x80ffffff);
							if(pageScroller.focusLine ==0)
								canvas.drawRect(startX, y,
								this.host.getSelectionEnd()+x, mY, Theme.fillPaint);
							else
							{
								final float rowTop = mY + (pageScroller.focusLine - 1) * lineHe;
								canvas.drawRect(startX, rowTop,
										this.host.getSelectionEnd()+x, rowTop + lineHe, Theme.fillPaint);
							}
						}
						if (pageScroller.hoverLine != -1
								&& pageScroller.hoverLine != pageScroller.selectedLine)
						{
							Theme.fillPaint.setColor(Theme.backgroundColor);
							if(pageScroller.hoverLine==0)
								canvas.drawRect(startX, y,
									this.host.getSelectionEnd()+x, mY, Theme.fillPaint);
							else
							{
								final float rowTop = mY + (pageScroller.hoverLine - 1) * lineHe;
								canvas.drawRect(startX, rowTop,
										this.host.getSelectionEnd()+x, rowTop + lineHe, Theme.fillPaint);
							}
						}

						// isCN counts the rows skipped above the view so check marks are looked up
						// with the right row index.
						int isCN;
						if (mY < scrolly)
						{
							isCN = (int) ((scrolly - mY - 1) / lineHe) + 1;
							mY += isCN * lineHe;
						}
						else
							isCN = 0;
						
						Theme.gridPaint.setColor(lineColor);

						// The top border is drawn only when drawTop is set and the page is not
						// scrolled down.
						if (drawTop && scrolly == 0)
							canvas.drawLine(startX, y,
									this.host.getSelectionEnd()+x, y,
									Theme.gridPaint);

						Drawable drawable=((FiiNote)this.host).getResources().getDrawable(R.drawable.gou);
						final float cnx=15 * AppSettings.density * fontH+dojx;
						// The check mark is centred 15 dp at the total scale right of dojx. Its
						// size is 16 dp, shrunk to lineHe for tight rows.
						final float dyx=Math.min(16*AppSettings.density, lineHe);
						
						while (mY < bottom)
						{
							canvas.drawLine(startX, mY,
									this.host.getSelectionEnd()+x, mY,
									Theme.gridPaint);

							if (drawHandwrite)
							{
								LineSelectionController checklist = this.host.getEditor().pageScroller;
								if (checklist.isLineChecked(isCN))
								{
									final float rowCenter = mY - lineHe / 2;
									drawable.setBounds((int)(cnx-dyx/2),(int)(rowCenter-dyx/2),(int)(dyx/2+cnx),(int)(rowCenter+dyx/2));
									drawable.draw(canvas);
								}

								isCN++;
							}

							mY += lineHe;
						}
						
						// Side borders close the checklist box down to the first row boundary past
						// the view bottom.
						canvas.drawLine(startX, y,startX,
								mY, Theme.gridPaint);
						canvas.drawLine(this.host.getSelectionEnd()+x, y, this.host.getSelectionEnd()+x,
								mY, Theme.gridPaint);
					}
					
					if (drawMargin)
					{
						drawLineNumbers(canvas,dojy,lineHe,extent0, bottom,scrolly,lineColor,fontH,fontW);
					}
					return;
				}
				
				// Template 2 is plain ruled paper: the first line is one base pitch below dojy and
				// then every lineHe.
				if(AppSettings.currentDoc.hasTemplate(2))
				{
					final boolean drawMargin = AppSettings.currentDoc.showLineNumbers();

					final float extent0=AppSettings.currentDoc.getMarginLeft() * AppSettings.density*fontH+dojx;
					
					if (lineHe > AppSettings.density * 5)
					{
						float y = (int) (29.2f*AppSettings.density*fontW+0.5f) * fontH / fontW+dojy;
						
						if (y < scrolly)
						{
							y += ((int) ((scrolly - y - 1) / lineHe) + 1) * lineHe;
						}
						final float startX = drawMargin?extent0:x;
						Theme.gridPaint.setColor(lineColor);
						
						// The line at y = 0 is drawn only on the first screen, with drawTop set.
						if (drawTop && scrolly == 0)
							canvas.drawLine(startX, 0,
									this.host.getSelectionEnd()+x, 0,
									Theme.gridPaint);
						
						for (; y < bottom; y += lineHe)
						{
							canvas.drawLine(startX, y,
									this.host.getSelectionEnd()+x, y,
									Theme.gridPaint);
						}
					}
					
					// draw line number
					if (drawMargin)
					{
						drawLineNumbers(canvas,dojy,lineHe,extent0, bottom,scrolly,lineColor,fontH,fontW);
					}
					else if (extent0 > x)
					{
						canvas.drawLine(
								extent0 - 3 * AppSettings.density , scrolly,
								extent0 - 3 * AppSettings.density,
								this.host.getScrollY()+scrolly,
								Theme.marginPaint);
					}
				}
				else if(AppSettings.currentDoc.hasTemplate(4))
				{
					// Template 4 draws three lines per row.
					final boolean drawMargin = AppSettings.currentDoc.showLineNumbers();

					final float extent0=AppSettings.currentDoc.getMarginLeft() * AppSettings.density*fontH+dojx;
					
					if (lineHe > AppSettings.density * 5)
					{
						// interval is negative, so the extra lines sit above each base line.
						// Example: density 2, fontW 1: (int)(-46.48 + 0.5) truncates to -45 and
						// halves to -22.5, giving lines at y, y - 22.5 and y - 45.
						final float interval=(int)(-23.24f*AppSettings.density*fontW+0.5f)*fontH/fontW/2;
						float y = (int) (29.2f*AppSettings.density*fontW+0.5f) * fontH / fontW +dojy;
						
						if (y < scrolly)
						{
							y += ((int) ((scrolly - y - 1) / lineHe) + 1) * lineHe;
						}
						final float startX = drawMargin?extent0:x;
						Theme.gridPaint.setColor(lineColor);
						
						for (; y < bottom; y += lineHe)
						{
							canvas.drawLine(startX, y,
									this.host.getSelectionEnd()+x, y,
									Theme.gridPaint);
							canvas.drawLine(startX, y+interval,
									this.host.getSelectionEnd()+x, y+interval,
									Theme.gridPaint);
							canvas.drawLine(startX, y+interval+interval,
									this.host.getSelectionEnd()+x, y+interval+interval,
									Theme.gridPaint);
						}
					}

					// draw line number
					if (drawMargin)
					{
						drawLineNumbers(canvas,dojy,lineHe,extent0, bottom,scrolly,lineColor,fontH,fontW);
					}
					else if (extent0 > x)
					{
						canvas.drawLine(
								extent0 - 3 * AppSettings.density , scrolly,
								extent0 - 3 * AppSettings.density,
								this.host.getScrollY()+scrolly,
								Theme.marginPaint);
					}
				}
			}

			// paper edge and page break labels
			if (this.host.getCursorPosition() != 6)
			{
				// x0 is the page width in document pixels and right the label position in screen
				// pixels.
				float x0;
				float right;
				// In PDF output, the paper width comes from paperSizes; a vertical guide is drawn
				// at that width when it falls inside the clip, and labels sit at the page's right
				// edge.
				if (AppSettings.get((Context) this.host).pdfOutputEnabled)
				{
					x0 = AppSettings.paperSizes[AppSettings
							.get((Context) this.host).paperSize];

					final float edge = dojx + x0 * fontH / fontW;
					if(edge >this.visibleRect.left&&edge <this.visibleRect.right)
					{
						Theme.guidePaint.setColor(lineColor);
						canvas.drawLine(edge,this.visibleRect.top,edge,this.visibleRect.bottom, Theme.guidePaint);
					}
					right = this.host.getSelectionEnd() + x;
				}
				else
				{
					// Otherwise the width is the document's right extent plus margin at the
					// document scale, never less than the view's page width. A guide is drawn
					// there when guide lines are on and the view is zoomed out.
					x0 = (AppSettings.currentDoc.document.right + AppSettings.currentDoc.getMarginLeft() * AppSettings.density) * fontW;
					if (x0 < this.host.getSelectionEnd())
						x0 = this.host.getSelectionEnd();
					
					right = dojx +x0 * fontH / fontW;
					
					if (AppSettings.get((Context) this.host).showGuideLines
							&& this.zoom <1
							&& right >this.visibleRect.left&&right <this.visibleRect.right)
					{
						Theme.guidePaint.setColor(MenuScrollView.blendColor(Theme.textColor,lineColor));
						
						canvas.drawLine(right,this.visibleRect.top,right,this.visibleRect.bottom, Theme.guidePaint);
					}
				}

				final float width = this.host.getSelectionEnd();
				// Page height is the paper ratio times x0, minus one base line height. Example: x0
				// equal to width 1000, ratio 1.414, density 2, fontW 1 gives (int)(1414 - 58.4) =
				// 1355.
				final int pageHeight = (int) ((int) ((int) (AppSettings.paperRatios[AppSettings
						.get((Context)this.host).paperSize]
						* width)
						* (x0 / this.host.getSelectionEnd())) - 29.2f * fontW * AppSettings.density);
				// lineStep is the rounded spaced line pitch; breaks are snapped to it so a page
				// boundary falls on a ruled line.
				final float lineStep = (int) ((int) (29.2f * AppSettings.density * fontW + 0.5f)
						* AppSettings.lineSpacings[AppSettings.currentDoc.getLineSpacingIndex()] + 0.5f);

				if (lineStep > AppSettings.density * 5)
				{
					final int firstLine = (int) (29.2f * AppSettings.density * fontW + 0.5f);
					lineNumberPaint.setColor(AppSettings.get((Context)this.host).showGuideLines?MenuScrollView.blendColor(Theme.textColor,lineColor):CommonUtils.withAlpha(176,lineColor));

					if (AppSettings.get((Context)this.host).showGuideLines)
					{
						Theme.guidePaint.setColor(MenuScrollView.blendColor(Theme.textColor,lineColor));
					}

					// Each break is the previous one plus the page height, snapped down to whole
					// line steps after the first line. Example: firstLine 58, lineStep 87,
					// pageHeight 1355: (1355 - 58) / 87 = 14.9, truncated to 14, gives 1276; the
					// next is 29 × 87 + 58 = 2581.
					int pageBreak = 0;
					float cn;
					do
					{
						pageBreak = (int) ((int) ((pageBreak + pageHeight - firstLine) / lineStep) * lineStep
								+ firstLine + 0.5f);
						// The break is converted to screen space and drawn only while it lies
						// between the clip top and bottom; the loop ends once a break passes the
						// bottom.
						cn = pageBreak * fontH / fontW;

						if (cn < bottom
								&& cn > this.visibleRect.top)
						{
							if (AppSettings.get((Context)this.host).showGuideLines)
							{
								canvas.drawLine(x,cn,right,cn, Theme.guidePaint);
							}
	
							// The label is the paper size name, right-aligned at the page edge 5
							// dp above the break line.
							canvas.drawText(
									((Context) this.host).getResources()
											.getStringArray(
													R.array.paper_size)[AppSettings
											.get((Context) this.host).paperSize],
									right, cn - 5*AppSettings.density, lineNumberPaint);
						}
					}
					while (!(cn > bottom));
					return;
				}
			}
		}
	}
	
	/**
	 * Applies the theme text colour to this view, the cell editor's text box when present, and the
	 * paint used when the layout is drawn directly.
	 */
	public final void applyTextColor()
	{
		this.setTextColor(Theme.textColor);
		
		if(this.cellEditor!=null)this.cellEditor.textBox.setTextColor(Theme.textColor);
		this.getPaint().setColor(Theme.textColor);
	}
	
	/**
	 * With no layout yet, the TextView path draws after undoing the offsets. With a layout, it is
	 * drawn directly after an optional horizontal shift. Exceptions from layout drawing are
	 * swallowed so one bad frame does not abort the draw.
	 */
	private void drawLayout(Canvas canvas, float dojx,float dojy,float extentx)
	{
		Layout layout=getLayout();
		
		if(layout==null)
		{
			canvas.translate(-dojx, -dojy);
			
			superOnDraw(canvas);
		}
		else
		{
			if(extentx>0)canvas.translate(extentx, 0);
			
			try {
				layout.draw(canvas);
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Scales by zoom and draws the layout. Above 1.05× the shared LineBitmapCache is locked and
	 * its hidden flag raised for the duration.
	 */
	final void drawScaledLayout(Canvas canvas, float dojx,float dojy,float extentx)
	{
		// draw text
		if (this.zoom != 1.0F)
			canvas.scale(this.zoom,this. zoom);

		if(this.zoom>1.05f)
		{
			synchronized(LineBitmapCache.getInstance())
			{
				LineBitmapCache.getInstance().hidden = true;
				
				drawLayout(canvas,dojx,dojy,extentx);
				
				LineBitmapCache.getInstance().hidden = false;
			}
		}
		else
		{
			drawLayout(canvas,dojx,dojy,extentx);
		}
	}
	
	/**
	 * Left text offset in dp: 30 for a checklist in mode 0 while multi-select is on, otherwise the
	 * document's left margin. Callers multiply by density and the document scale.
	 */
	public final int getTextOffset()
	{
		if(host.getCursorPosition()==0&&AppSettings.currentDoc.isChecklist()&&pageScroller!=null&&pageScroller.multiSelectMode)
			return 30;
		
		return AppSettings.currentDoc.getMarginLeft();
	}
	
	/**
	 * In mode 2 selects all text. In a FiiNote host otherwise it ends cell editing, switches to
	 * mode 4 and selects every drawn item. Other hosts outside mode 2 do nothing.
	 */
	public final void selectAllText()
	{
		if (this.host.getCursorPosition() == 2)
		{
			selectAll();
			invalidate();
		}
		else if(host instanceof FiiNote)
		{
			// The cell editor stops editing first so the item selection is not mixed with a text
			// edit.
			cellEditor.switchEditTarget(null);
			this.host.moveCursor(4,true);
			drawHandler.selectAll();
			cursorLayer.setMode(0);
			invalidate();
		}
	}
	
	/**
	 * Shows the context menu for style item idx. Its screen position comes from the item's page
	 * bounds times xscale, plus the margin, minus scroll, times zoom; the popup is centred on the
	 * item's right edge, 12 dp above its top.
	 */
	public final void showPopupMenu(final ItemBox item,final int idx,float xscale)
	{
		if(!(host instanceof FiiNote))return;
		
		float x=(item.bounds.right*xscale-this.getScrollX()+AppSettings.currentDoc.getMarginLeft()*AppSettings.density*xscale)*this.zoom;
		float y=((item.bounds.top-12*AppSettings.density)*xscale-this.getScrollY()-AppSettings.currentDoc.getTopOffset()*xscale)*this.zoom;
		
		// setItemText leaves at most one labelled item, always the last, so these two flags decide
		// whether the array needs an extra slot.
		final boolean editText = AppSettings.currentDoc.document.style.items[idx].label != null;
		final int items = AppSettings.currentDoc.document.style.count + 3;
		final boolean lastLinked = AppSettings.currentDoc.document.style.items[AppSettings.currentDoc.document.style.count - 1].label != null;

		// Length is item count + 3, plus 1 unless this item is unlabelled and the last one is
		// labelled. Example: count 3, none labelled gives 7 entries: delete, zoom, FPT 1 to FPT 3,
		// page link, preview. With the last labelled and idx unlabelled, 6 entries with FPT 1 and
		// FPT 2.
		final String[] names = new String[(!editText && lastLinked ? 0 : 1) + items];
		names[0] = ((Context)host).getString(R.string.delete);
		names[1] = ((Context)host).getString(R.string.zoom_in_s) + "/" + ((Context)host).getString(R.string.zoom_out_s);
		int j = 2;
		for (; j < names.length-2; j++)
		{
			names[j] = "FPT " + (j - 1);
		}
		// The link entry shows the linked note's display name when the label resolves through
		// NoteRegistry, otherwise the generic page-link text.
		names[j] = ((Context)host).getString(R.string.page_link);
		if (editText)
		{
			NoteEntry noteEntry = NoteRegistry.findNote(
					AppSettings.currentDoc.document.style.items[idx].label,
					NoteRegistry.getAll());

			if (noteEntry != null)
				names[j] = noteEntry.displayName(true);
		}
		names[j+1] = ((Context)host).getString(R.string.preview);
		
		final int w3=(int)(130*AppSettings.density);
		
		final ListItemArrayAdapter<String> adapter = new ListItemArrayAdapter<>((Context)host,
				R.layout.popup_menu_list_item, R.id.list_item_tv, names);
		// The adapter treats only the entries before the last two as its limited list.
		adapter.setListLimit(names.length-2);
		// The initial highlight is this item's FPT row for an unlabelled item, or the link row
		// when it carries a label.
		final ListPopup menu=new ListPopup((Context)host, adapter,
				AppSettings.currentDoc.document.style.items[idx].label == null ? idx + 2 : j, w3);
		menu.callback = new ImageActionListener(this, idx, names);
		
		menu.popupWindow.showAtLocation((View) this.getParent(),
				Gravity.NO_GRAVITY, (int) (x - (w3 >> 1)), (int) (AppSettings
						.getWindowOffset(this.host)[1] + y));
	}
	
	// offers the removed handwriting characters in a tip so that they can be restored
	public final boolean showRestoreTip(FiiSpannableStringBuilder builder, boolean fromKeyboard)
	{
		// Returns true only when it showed the tip; every false path except a null builder or a
		// missing pad hides the tip.
		if (builder == null || this.writeSession == null)
			return false;

		// Scans from the end: end becomes one past the last object-replacement char. Only
		// whitespace may follow it; any other char, or any non-replacement char before it, fails.
		// Example: two replacement chars then a space give end 2; "a" before a replacement char
		// fails.
		int end = 0;
		for (int i = builder.length() - 1; i >= 0; i--)
		{
			char ch = builder.charAt(i);
			if (ch != '\ufffc')
			{
				this.host.getTipView().hide();
				if (end != 0 || ch != ' ' && ch != '\n' && ch != '\t')
					return false;
			}
			else if (end == 0)
			{
				end = i + 1;
			}
		}

		if (end == 0)
			return false;

		// The replaced characters must carry replacement spans; plain object-replacement chars
		// without spans do not qualify.
		BaseReplacementSpan[] spans = builder.getSpans(0, end, BaseReplacementSpan.class);
		if (spans.length == 0)
		{
			this.host.getTipView().hide();
			return false;
		}

		// A builder holding just one char whose last span is a MarkerSpan skips to the marker
		// handling at the end instead.
		if (builder.length() != 1 || !(spans[spans.length - 1] instanceof MarkerSpan))
		{
			// Every position in [0, end) must start a WriteSpan. The span met first while scanning
			// backwards wins at each start, and any other span type or a gap fails.
			WriteSpan[] writeSpans = new WriteSpan[end];
			for (int i = spans.length - 1; i >= 0; i--)
			{
				BaseReplacementSpan span = spans[i];
				int spanStart = builder.getSpanStart(span);
				if (spanStart >= 0 && spanStart < end && writeSpans[spanStart] == null)
				{
					if (!(span instanceof WriteSpan))
					{
						this.host.getTipView().hide();
						return false;
					}
					writeSpans[spanStart] = (WriteSpan) span;
				}
			}
			for (int i = 0; i < writeSpans.length; i++)
			{
				if (writeSpans[i] == null)
				{
					this.host.getTipView().hide();
					return false;
				}
			}
			// At most 15 handwritten characters are offered for restore.
			if (end > 15)
			{
				this.host.getTipView().hide();
				return false;
			}

			FiiSpannableStringBuilder restored;
			// When a restore tip of type 2200 is already showing, the new characters are put
			// before its content while the total stays under 15; otherwise the content is
			// replaced.
			if (this.host.getTipView().isShowing() && this.host.getTipView().type == 2200)
			{
				restored = (FiiSpannableStringBuilder) this.host.getTipView().content;
				if (restored != null)
				{
					if (restored.length() + end < 15)
						restored.insert(0, end != builder.length() ? builder.subSequence(0, end) : builder);
					else
						restored = (FiiSpannableStringBuilder) builder.subSequence(0, end);
				}
				else
					restored = (FiiSpannableStringBuilder) builder.subSequence(0, end);
			}
			else
				restored = (FiiSpannableStringBuilder) builder.subSequence(0, end);

			// The gravity combines bottom (0x50) with left (3), or with right (5) when the removal
			// came from the keyboard.
			this.host.getTipView().show(restored, new SelectAllClickListener(this), 2200,
					(!fromKeyboard ? 3 : 5) | 0x50, this.writeSession.isShowing());
			return true;
		}

		// Marker types 1, 2, 3, 5, 6, 7 and 8 reset the pending text styles before the tip is
		// hidden.
		MarkerSpan marker = (MarkerSpan) spans[spans.length - 1];
		if (marker.type == 1 || marker.type == 2 || marker.type == 3 || marker.type == 5
				|| marker.type == 6 || marker.type == 7 || marker.type == 8)
			this.menuHandler.resetStyles();
		this.host.getTipView().hide();
		return false;
	}
	
	/**
	 * Outside mode 2 input is turned off as soon as the view is attached.
	 */
	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		
		if(host!=null&&host.getCursorPosition()!=2) this.enableInput(false);
	}
	
	/**
	 * See checkTextEditor; the platform queries this while handling focus and input connections.
	 */
	@Override
	public boolean onCheckIsTextEditor()
	{
		return checkTextEditor;
	}
	
	/**
	 * After the superclass fling-back, the handwriting pad re-lays itself out if showing; fling
	 * below does the same.
	 */
	@Override
	public boolean flingBack()
	{
		boolean ret = super.flingBack();

		if (this.writeSession != null && this.writeSession.isShowing())
			this.writeSession.refreshLayout();

		return ret;
	}
	
	/**
	 * With no host scrolling is always allowed. Otherwise it is allowed only in mode 2, with no
	 * animation or zoom running and the scroller finished.
	 */
	@Override
	protected final boolean isScrollAllowed()
	{
		return this.host==null||host.getCursorPosition() == 2
				&& !this.isAnimating && !this.isZooming
				&& mScroller.isFinished();
	}
	
	/**
	 * Scrolls just enough to show rect, given in unzoomed scroll coordinates. The bottom test
	 * comes after the top test, so a rect taller than the view ends up bottom-aligned. The bottom
	 * limit keeps getVerticalOffset free, and is skipped when that offset would leave no room.
	 */
	public final void scrollRectIntoView(RectF rect)
	{
		int offset = 0;
		int vspace = 0;
		
		if(rect.left < getScrollX())
		{
			offset = (int)(rect.left - getScrollX());
		}
		else if(rect.right > getScrollX() +computeHorizontalScrollExtent())
		{
			offset = (int)(rect.right - (getScrollX() +computeHorizontalScrollExtent()));
		}
		
		// The bottom reserve is in screen pixels, so it is divided by zoom to match scroll units.
		final float verticalOffset = getVerticalOffset(0)/zoom;
		if(rect.top < getScrollY())
		{
			vspace = (int)(rect.top - getScrollY());
		}
		if(rect.bottom > getScrollY() + computeVerticalScrollExtent()-verticalOffset
				&&computeVerticalScrollExtent()-verticalOffset>0)
		{
			vspace = (int)(rect.bottom- (getScrollY() + computeVerticalScrollExtent()-verticalOffset));
		}
		
		if(offset != 0||vspace != 0)
		{
			move(offset+getScrollX(), vspace+getScrollY(),true);
		}
	}
	
	@Override
	protected MovementMethod getDefaultMovementMethod()
	{
		return EditorMovementMethod.getInstance();
	}
	
	/**
	 * Horizontal content width in scroll units. It is the page width in mode 2. With a background
	 * or extra width outside PDF, it is at least the view extent. Mode 6 adds half a zoomed page
	 * width and mode 0 adds nothing. PDF output uses at least the paper width. Otherwise it adds
	 * 0.8 zoomed widths; example: content 1500, width 1000, zoom 1 gives 2300.
	 */
	@Override
	public int getHorizontalScrollRange()
	{
		if(this.host==null)
		{
			return getWidth();
		}
		
		if(this.host.getCursorPosition()==2)
			return this.host.getSelectionEnd();
		
		if(AppSettings.currentDoc!=null&&(AppSettings.currentDoc.document.background!=null||!AppSettings.get((Context) null).pdfOutputEnabled&&AppSettings.currentDoc.getExtraWidth() !=0))
		{
			return Math.max(this.host.getSelectionEnd(),computeHorizontalScrollExtent());
		}
		else if(this.host.getCursorPosition()==6)
		{
			return Math.max(
					(int)(Math.max(this.renderer.getContentWidth(), this.host.getSelectionEnd())+this.host.getSelectionEnd()/this.zoom/2),
					computeHorizontalScrollExtent());
		}
		else if(this.host.getCursorPosition()==0)
		{
			return Math.max(
					(int)(Math.max(this.renderer.getContentWidth(), this.host.getSelectionEnd())),
					computeHorizontalScrollExtent());
		}
		else if (AppSettings.get((Context) null).pdfOutputEnabled)
		{
			final int attWidth = (int) Math.max(this.renderer.getContentWidth(),
					this.host.getSelectionEnd());
			final int extentWidth=computeHorizontalScrollExtent();
			int ret = attWidth >= extentWidth? attWidth: extentWidth;
			if(ret < (int)AppSettings.paperSizes[AppSettings.get((Context) null).paperSize])ret=(int)AppSettings.paperSizes[AppSettings.get((Context) null).paperSize];
			
			return  ret;
		}
		else
		{
			return Math.max(
					(int)(Math.max(this.renderer.getContentWidth(), this.host.getSelectionEnd())+0.8f*this.host.getSelectionEnd()/this.zoom),
					computeHorizontalScrollExtent());
		}
	}
	
	/**
	 * Last layout height seen. It is refreshed by assignments inside getVerticalScrollRange and
	 * used while getLayout() returns null.
	 */
	private int lastLayoutHeight;
	
	/**
	 * Vertical content height in scroll units. A partially loaded note not yet at its end reports
	 * just the layout height. Otherwise the content or layout height gets extra room: half a view
	 * in mode 6, 74 dp in mode 0, 0.8 views elsewhere, or the bottom reserve if larger. Example:
	 * mode 0, density 2, zoom 1 gives 148.
	 */
	@Override
	public int getVerticalScrollRange()
	{
		if(this.host==null)
			return getHeight();
		
		Layout la=getLayout();
		if(AppSettings.currentDoc!=null&&AppSettings.currentDoc.text != AppSettings.currentDoc.visibleText&&!AppSettings.currentDoc.atEnd)
		{
			return la==null?Math.max(lastLayoutHeight,computeVerticalScrollExtent()):Math.max(lastLayoutHeight=la.getHeight(),computeVerticalScrollExtent());
		}
		
		float increment;
		if(host.getCursorPosition()==6)increment=this.host.getTextLength()/this.zoom/2;
		else if(host.getCursorPosition()==0)increment=74*AppSettings.density/this.zoom;
		else increment=0.8f*this.host.getTextLength()/this.zoom;
		
		final int verticalOffset=(int)(getVerticalOffset(0)/this.zoom);
		
		// With a background image, only the bottom reserve is added, not the mode increment.
		if(AppSettings.currentDoc!=null&&AppSettings.currentDoc.document.background!=null)
		{
			return la==null?Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight)),computeVerticalScrollExtent())+verticalOffset:(
					Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight=la.getHeight())),computeVerticalScrollExtent())+verticalOffset);
		}
			
		else if(!(this.host instanceof FiiNote)||(this.host.getCursorPosition()!=3&&this.host.getCursorPosition()!=4&&!(this.host.getCursorPosition()==2&&this.host instanceof FiiNoteBase&&AppSettings.get((Context) null).handwriteMode != 4))){
			// FiiNote hosts in modes 3 and 4, or handwriting in mode 2, get a minimum of one view
			// plus a tenth of the view height; other cases get one view plus the bottom reserve.
			if(la==null)
				return Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight)+Math.max(verticalOffset,increment)),
						computeVerticalScrollExtent()+verticalOffset);
			else return Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight=la.getHeight())+Math.max(verticalOffset,increment)),
						computeVerticalScrollExtent()+verticalOffset);
		}
		else if(la==null)
			return Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight)+Math.max(verticalOffset,increment)),
					computeVerticalScrollExtent()+Math.max(verticalOffset, (int)(this.host.getTextLength()/this.zoom/10)));
		else return Math.max((int)(Math.max(this.renderer.getContentHeight(),lastLayoutHeight=la.getHeight())+Math.max(verticalOffset,increment)),
					computeVerticalScrollExtent()+Math.max(verticalOffset, (int)(this.host.getTextLength()/this.zoom/10)));
	}

	/**
	 * Line height from the shared glyph cache metrics times the document spacing, with index 0
	 * when no document is open. Example: metrics span 40, spacing 1.5 gives 60.
	 */
	@Override
	public int getLineHeight()
	{
		LineBitmapCache glyphs = LineBitmapCache.getInstance();
		float height = glyphs.fontMetrics.bottom - glyphs.fontMetrics.top;
		return (int) (AppSettings.lineSpacings[AppSettings.currentDoc == null ? 0
				: AppSettings.currentDoc.getLineSpacingIndex()] * height + 0.5f);
	}

	/**
	 * Left padding is the 14 dp gutter plus the document margin at the document scale; top padding
	 * is always zero.
	 */
	@Override
	public int getTotalPaddingLeft()
	{
		return AppSettings.currentDoc == null ? (int) (14 * AppSettings.density):(int) ((14
				+ AppSettings.currentDoc.getMarginLeft() * AppSettings
						.currentDoc.getScale(this.host.getSelectionEnd()))
				* AppSettings.density);
	}

	@Override
	public int getTotalPaddingTop()
	{
		return (int) (0 * AppSettings.density);
	}
	
	/**
	 * Sets the FiiNote scroll view's edge indicator: 2 in mode 2, 3 in other modes.
	 */
	public final void updateEdgeIndicator()
	{
		if(this.host instanceof FiiNote)
		{
			if (this.host.getCursorPosition() == 2)
				((FiiNote)host).scrollView.setIndicator(2, 0xff000000, 0xff);
			else
				((FiiNote)host).scrollView.setIndicator(3, 0xff000000, 0xff);
		}
	}
	
	/**
	 * True while any animation, scroll or gesture is running. The FiiNote-only helpers are read
	 * only after the instanceof FiiNote test, where they are non-null. invalidate uses this to
	 * drop small repaints in mode 2.
	 */
	public final boolean isBusy()
	{
		return this.isAnimating||this.isZooming||!mScroller.isFinished()||this.writeHandler.active||
				(this.host instanceof FiiNote&&(this.writeSession.writeArea.gestureActive||this.lineHighlighter.highlighting
						|| this.inkHandler.isTransforming()||this.drawHandler.isDragging()||this.cellEditor.getEditing()
						|| this.dragHandler.isDragging()||((FiiNote)host).scrollView.isScrolling()||
						((FiiNote)host).scrollView.isAnimating() || !this.host.getEditor().keyNavigator.collapsed&&this.host.getEditor().keyNavigator.animating||
						this.host.getEditor().overlayTool.isShowing()||((FiiNote)host).sidePanel.isShowing()));
	}
	
	/**
	 * Stops any scroll and moves by the finger position times the zoom change over the current
	 * zoom, clamped to [0, range - extent]. Example: scroll 100, finger 200, zoom 1 to 1.5 gives
	 * 200. zoom itself is not changed here.
	 */
	public final void zoomScrollTo(float newZoom, int fingerX, int fingerY)
	{
		mScroller.forceFinish();
		
		final int _x = getHorizontalScrollRange();
		final int _y = getVerticalScrollRange();
		final float extentX = computeHorizontalScrollExtent();
		final float extentY = computeVerticalScrollExtent();
		int x = (int) (getScrollX() + fingerX * (newZoom - 1.0f) / this.zoom);
		int y = (int) (getScrollY() + fingerY * (newZoom - 1.0f) / this.zoom);
		x = x <= _x - extentX ? x : (int) (_x - extentX);
		y = y <= _y - extentY ? y : (int) (_y - extentY);
		x = x >= 0 ? x : 0;
		y = y >= 0 ? y : 0;
		this.scrollTo(x, y);
	}
	
	/**
	 * Maps a rect given in page units at scale nz into view coordinates (margin, scroll, zoom, 14
	 * dp gutter) and invalidates it directly, bypassing this class's invalidate mapping.
	 */
	public final void invalidateScaledRegion(int left, int dy, int right, int bottom, float nz)
	{
		if (host.isLandscape())
			return;

		left = (int) ((left * nz - getScrollX() + AppSettings.currentDoc
				.getMarginLeft()
				* AppSettings.density * nz)
				* this.zoom + getScrollX() + 14 * AppSettings.density);
		dy = (int) ((dy * nz - getScrollY() - AppSettings.currentDoc.getTopOffset()
				* nz)
				* this.zoom + getScrollY() + 0 * AppSettings.density);
		right = (int) ((right * nz - getScrollX() + AppSettings.currentDoc
				.getMarginLeft()
				* AppSettings.density * nz)
				* this.zoom + getScrollX() + 14 * AppSettings.density);
		bottom = (int) ((bottom * nz - getScrollY() - AppSettings.currentDoc
				.getTopOffset()
				* nz)
				* this.zoom + getScrollY() + 0 * AppSettings.density);
		
		super.invalidate(left, dy, right, bottom);
	}
	
	/**
	 * Clamps scrollY so that y is no lower than the visible bottom, which means only scrolling up:
	 * with scroll 1500, y 2000 and extent 800 the scroll becomes 1200, while scroll 0 stays 0. In
	 * mode 6 the extent is the key navigator's visible height.
	 */
	public final void scrollToRow(int y, boolean immediate)
	{
		mScroller.forceFinish();
		
		final int _x = getHorizontalScrollRange();
		final float extentX = computeHorizontalScrollExtent();
		final float extentY = host.getCursorPosition()==6?keyNavigator.getVisibleHeight()/this.zoom:computeVerticalScrollExtent();
		int dy = this.getScrollY();
		dy = dy <= y - extentY ? dy : (int) (y - extentY);
		dy = dy >= 0 ? dy : 0;
		int x = this.getScrollX();
		x = x <= _x - extentX ? x : (int) (_x - extentX);
		x = x >= 0 ? x : 0;
		
		// An immediate move animates through the scroller in zoomed pixels. A call within 250 ms
		// of the last such jump scrolls at once instead, so rapid calls don't stack animations.
		if (immediate&&mScroller!=null)
		{
			final int sx = getScrollX();
			final int sy = getScrollY();
			final int dx = x - sx;
			dy = dy - sy;

			if (dx != 0 || dy != 0)
			{
				if((AnimationUtils.currentAnimationTimeMillis()-lastScrollTime)>250)
				{
					mScroller.startScroll((int)(sx * zoom),(int)(sy * zoom),(int)(dx * zoom),(int)(dy * zoom));
					invalidate();
				}
				else
				{
					if(!mScroller.isFinished())mScroller.forceFinish();
					
					scrollBy(dx, dy);
					lastScrollTime=AnimationUtils.currentAnimationTimeMillis();
				}
			}
		}
		else this.scrollTo(x, dy);
	}
	
	/**
	 * In mode 2, true when the available height is below screenHeightLimit minus the status bar,
	 * the navigation bar (API 21 and up) and 15 or 10 dp. Example: limit 2000, bars 50 and 100,
	 * density 2, padding 10 gives 1830, so a height of 1200 returns true. Without any bar height
	 * it returns false.
	 */
	public final boolean hookStaticLayout()
	{
		if(this.host.getCursorPosition() == 2)
		{
			final int height = this.host instanceof FiiNote?((FiiNote)host).scrollView.getHeight():this.host.getEditor().getHeight();
			int screenHeight = AppSettings.getStatusBarHeight();
			final int softBar = Build.VERSION.SDK_INT < 21?0:AppSettings.getNavigationBarHeight();
			final int padding = Build.VERSION.SDK_INT < 21?15:10;
			
			int diff = screenHeight > 0||softBar>0 ? height < AppSettings.screenHeightLimit-screenHeight-softBar - padding * AppSettings.density
					? 1:0
					: 0;
			if(diff != 0)return true;
		}
		
		return false;
	}
	
	/**
	 * Maps an unzoomed rect to screen space around the 14 dp gutter: x becomes (x - scrollX - 14
	 * dp) × zoom + scrollX + 14 dp. Example: zoom 2, scroll 0, density 2: left 100 maps to (72 × 2
	 * + 0.5) + 28, truncated to 172.
	 */
	@Override
	public void invalidate(int left, int dy, int right, int bottom)
	{
		if (this.host.isLandscape())
			return;

		// While busy in mode 2, repaints no wider than partialInvalidateWidth are dropped.
		if (this.host.getCursorPosition() == 2 && (right - left) <= AppSettings.partialInvalidateWidth && this.isBusy())
		{
			return;
		}

		left = (int) ((left - getScrollX() - 14 * AppSettings.density) * this.zoom
				+ 0.5f + getScrollX() + 14 * AppSettings.density);
		dy = (int) ((dy - getScrollY() - 0 * AppSettings.density) * this.zoom
				+ 0.5f + getScrollY() + 0 * AppSettings.density);
		right = (int) ((right - getScrollX() - 14 * AppSettings.density) * this.zoom
				+ 0.5f + getScrollX() + 14 * AppSettings.density);
		bottom = (int) ((bottom - getScrollY() - 0 * AppSettings.density) * this.zoom
				+ 0.5f + getScrollY() + 0 * AppSettings.density);
		super.invalidate(left, dy, right, bottom);
	}
	
	/**
	 * Called for hover and pointer events. When the minute-based lock is on, stylus hover older
	 * than lockMinutes clears saveLocked and the selection, and refreshes the last-attempt time.
	 */
	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex)
	{
		final int type = event.getToolType(pointerIndex);
		
		if (!AppSettings.get((Context) null).lockOnRelease
				&&
				AppSettings.get((Context) null).lockMinutes > 0 &&
				type==MotionEvent.TOOL_TYPE_STYLUS)
		{
			final long now = System.currentTimeMillis();

			if ((now - AppSettings.lastAttemptTime) >= AppSettings.get((Context) null).lockMinutes * 60 * 1000L)
			{
				AppSettings.saveLocked = false;
				this.host.clearSelection();
			}

			AppSettings.lastAttemptTime = now;
		}
		
		// Modes 0, -1 and 6 show an arrow. Mode 2 with handwriteMode 4 uses the platform choice.
		// Elsewhere, a mouse-like tool gets a crosshair, as do stylus or eraser when showPointer
		// is on; fingers and a hidden stylus get the null icon.
		return this.host.getCursorPosition()==0||this.host.getCursorPosition()==-1?(PointerIcon)arrowPointerIcon:
			(this.host.getCursorPosition() == 2 && AppSettings.get((Context) null).handwriteMode == 4?super.onResolvePointerIcon(event, pointerIndex)
					:(this.host.getCursorPosition()==6?(PointerIcon)arrowPointerIcon:
						(PointerIcon)(((type!=MotionEvent.TOOL_TYPE_STYLUS&&type!=MotionEvent.TOOL_TYPE_ERASER||AppSettings.get((Context) null).showPointer)&&type!=MotionEvent.TOOL_TYPE_FINGER)?crosshairPointerIcon:idlePointerIcon)));
	}
	
	/**
	 * Handles a tap per mode: mode 2 places the caret through the write handler; mode 3 hits
	 * attachments, text spans or cells; mode 0 selects a checklist row or passes the tap to the
	 * touch scroller.
	 */
	@Override
	public void click(MotionEvent event)
	{
		float x = event.getX();
		if (this.host.getCursorPosition() == 2)
			writeHandler.selectAt((int) (x), (int) (event.getY()));
		else if (this.host.getCursorPosition() == 3)
		{
			final float fontW = AppSettings.currentDoc
					.getScale(this.host.getSelectionEnd());
			// Converts the screen x to page x: remove the gutter, unzoom, remove the scaled margin
			// and add the scroll. y is only unzoomed and scrolled.
			int dx = (int) ((x - 14 * AppSettings.density)
					/ this.zoom - AppSettings.currentDoc.getMarginLeft() * fontW
					* AppSettings.density + this.getScrollX());
			int dy = (int) ((event.getY() - 0 * AppSettings.density) / this.zoom + this
					.getScrollY());

			if (!(this.host instanceof FiiNote)
					|| !SpanUtils.handleAttachmentClick(this, dx,dy,false,fontW))
			{
				// A tap that hits no text offset goes to the cell editor.
				int drawId = this.getAccurateOffset(
						getLayout(),
						dx,dy,false);
				if (drawId != -1)
					SpanUtils.selectAt(this, drawId);
				else
					cellEditor.handleTap(x, event.getY(),false, true, false);
			}
		}
		else if (this.host.getCursorPosition() == 0)
		{
			if(AppSettings.currentDoc!=null&&AppSettings.currentDoc.isChecklist())this.pageScroller.selectLine((int)(event.getY()),false);
			else touchScroller.handleTap((int)(x),(int)(event.getY()), false);
		}
	}
	
	/**
	 * Handles keys only when the host accepts them. Escape, Tab, F2, F3 and F5 are consumed on
	 * both down and up, acting on down. Ctrl shortcuts act only on ACTION_DOWN and are consumed
	 * even when their host check fails. Ctrl+Z and Ctrl+Y undo and redo on the handwriting pad's
	 * ink cache while the pad shows, otherwise on the host's undo manager.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = true;
		if (!this.host.handlesKeys())
			return super.dispatchKeyEvent(event);

		int keyCode = event.getKeyCode();
		if (this.host.getCursorPosition() != 0 && keyCode == KeyEvent.KEYCODE_ESCAPE)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				this.host.onBackPressed();
		}
		else if (this.host.getCursorPosition() == 6)
		{
			// In mode 6 the arrow keys and space step the key navigator unless key navigation is
			// off; other keys go to the superclass.
			if (!AppSettings.get((Context) this.host).keyNavigationOff && event.getAction() == KeyEvent.ACTION_DOWN)
			{
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP)
				{
					keyNavigator.goBack();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
				{
					keyNavigator.step(true);
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				{
					keyNavigator.step(false);
					keyNavigator.playPrevious();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_SPACE)
				{
					keyNavigator.step(false);
					keyNavigator.playNext();
					return true;
				}
			}
			handled = super.dispatchKeyEvent(event);
		}
		else if (keyCode == KeyEvent.KEYCODE_TAB)
		{
			// Tab inserts a tab character in a non-FiiNote host, or in a FiiNote host only while
			// its float panel is visible.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& (!(this.host instanceof FiiNote) || ((FiiNote) this.host).floatPanel.isVisible()))
			{
				this.host.prepareInput();
				this.host.getEditor().menuHandler.insertText("\t", false, true);
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F3)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && this.host instanceof FiiNote)
			{
				if (overlayTool != null && overlayTool.isShowing())
					overlayTool.okButton.performClick();
				else
					((FiiNote) this.host).showSearch();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F2)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && this.host instanceof FiiNote)
			{
				if (overlayTool != null && overlayTool.isShowing())
					overlayTool.cancelButton.performClick();
				else
					((FiiNote) this.host).showSearch();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_F5)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN && this.host instanceof FiiNote)
				((FiiNote) this.host).reloadNote();
		}
		else
		{
			int metaState = event.getMetaState();
			// Keys without Ctrl, and every Ctrl key-up, go to the superclass unchanged.
			if ((metaState & KeyEvent.META_CTRL_ON) == 0 || event.getAction() != KeyEvent.ACTION_DOWN)
				return super.dispatchKeyEvent(event);

			if ((metaState & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_PERIOD)
			{
				if (this.host instanceof FiiNote)
				{
					// Ctrl+Shift+. steps text scale up through the level table. Example: 110
					// becomes 120. Values below 27 rise by 15, values from 27 below 50 jump to 50,
					// and 200 or more stay as they are.
					int[] levels = {50, 65, 80, 100, 120, 135, 150, 165, 180, 200};
					if (AppSettings.textScalePercent < levels[9])
					{
						if (AppSettings.textScalePercent > levels[0] - 23)
						{
							for (int i = 8; i >= 0; i--)
							{
								if (levels[i] <= AppSettings.textScalePercent)
								{
									AppSettings.textScalePercent = levels[i + 1];
									return true;
								}
							}
							AppSettings.textScalePercent = levels[0];
							return true;
						}
						AppSettings.textScalePercent += 15;
					}
				}
			}
			else if ((metaState & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_COMMA)
			{
				if (this.host instanceof FiiNote)
				{
					int[] levels = {50, 65, 80, 100, 120, 135, 150, 165, 180, 200};
					// Ctrl+Shift+, steps down. Example: 110 becomes 100. Values from 200 below 230
					// snap to 200, values of 230 or more drop by 20, and 50 or less stay as they
					// are.
					if (AppSettings.textScalePercent > levels[0])
					{
						if (AppSettings.textScalePercent < levels[9] + 30)
						{
							for (int i = 1; i < 10; i++)
							{
								if (levels[i] >= AppSettings.textScalePercent)
								{
									AppSettings.textScalePercent = levels[i - 1];
									return true;
								}
							}
							AppSettings.textScalePercent = levels[9];
							return true;
						}
						AppSettings.textScalePercent -= 20;
					}
				}
			}
			else if ((metaState & KeyEvent.META_SHIFT_ON) != 0 && keyCode == KeyEvent.KEYCODE_S)
			{
				if (this.host instanceof FiiNote)
					MenuDialogs.showSaveAsDialog((Activity) this.host);
			}
			else if (keyCode == KeyEvent.KEYCODE_A)
			{
				selectAllText();
			}
			else if (keyCode == KeyEvent.KEYCODE_C)
			{
				this.host.cutOrCopy(true);
			}
			else if (keyCode == KeyEvent.KEYCODE_B)
			{
				if (this.host.getCursorPosition() == 2)
				{
					if (this.host instanceof FiiNote)
						AppSettings.bold = !AppSettings.bold;
					else
						AppSettings.bold = !AppSettings.bold;
					this.host.getEditor().menuHandler.applyBold();
				}
				else if (this.host.getCursorPosition() == 4)
				{
					this.host.getEditor().drawHandler.scaleSelection(1.5F);
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_I)
			{
				if (this.host.getCursorPosition() == 2)
				{
					if (this.host instanceof FiiNote)
						AppSettings.italic = !AppSettings.italic;
					else
						AppSettings.italic = !AppSettings.italic;
					this.host.getEditor().menuHandler.applyItalic();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_U)
			{
				if (this.host.getCursorPosition() == 2)
				{
					if (this.host instanceof FiiNote)
						AppSettings.underline = !AppSettings.underline;
					else
						AppSettings.underline = !AppSettings.underline;
					this.host.getEditor().menuHandler.applyUnderline();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_T)
			{
				if (this.host.getCursorPosition() == 2)
				{
					if (this.host instanceof FiiNote)
						AppSettings.strikethrough = !AppSettings.strikethrough;
					else
						AppSettings.strikethrough = !AppSettings.strikethrough;
					this.host.getEditor().menuHandler.applyStrikethrough();
				}
			}
			else if (keyCode == KeyEvent.KEYCODE_F)
			{
				if (this.host instanceof FiiNote)
					((FiiNote) this.host).showSearch();
			}
			else if (keyCode == KeyEvent.KEYCODE_N)
			{
				if (this.host instanceof FiiNote)
					((FiiNote) this.host).newNote();
			}
			else if (keyCode == KeyEvent.KEYCODE_P)
			{
				if (this.host instanceof FiiNote)
					MenuDialogs.showPrintDialog((Activity) this.host);
			}
			else if (keyCode == KeyEvent.KEYCODE_S)
			{
				if (this.host instanceof FiiNote)
					CommonUtils.openNote((Context) this.host, null, true);
			}
			else if (keyCode == KeyEvent.KEYCODE_X)
			{
				this.host.cutOrCopy(false);
			}
			else if (keyCode == KeyEvent.KEYCODE_V)
			{
				this.host.getClipboard().pasteFromClipboard();
			}
			else if (keyCode == KeyEvent.KEYCODE_Z)
			{
				(writeSession != null && writeSession.isShowing() ? writeSession.writeArea.inkCache : this.host.getUndoManager()).undo();
			}
			else if (keyCode == KeyEvent.KEYCODE_Y)
			{
				(writeSession != null && writeSession.isShowing() ? writeSession.writeArea.inkCache : this.host.getUndoManager()).redo();
			}
			else
			{
				handled = super.dispatchKeyEvent(event);
			}
		}
		return handled;
	}
	
	/**
	 * Routes one touch event, always consuming it. Events are swallowed when there is no host,
	 * getFontSize() is non-zero, the host is landscape, the renderer has no cache, or there is no
	 * document outside mode -1. Handlers are tried in a fixed order and the first that claims the
	 * event ends the dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		if (host == null || host.getFontSize() != 0 || host.isLandscape() || !renderer.hasCache()
				|| AppSettings.currentDoc == null && host.getCursorPosition() != -1)
			return true;

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			tipClosed = false;
			// A down above the view's top edge is dropped.
			if (event.getY() < 0)
				return true;

			AppSettings.vDateCheck = 0;
			// With the minute-based lock on, a stylus down refreshes the timer and clears the
			// selection; a finger down clears it only after lockMinutes of inactivity.
			if (!AppSettings.get((Context) null).lockOnRelease
					&& AppSettings.get((Context) null).lockMinutes > 0)
			{
				long now = System.currentTimeMillis();
				if (StylusDetector.isStylus(event))
				{
					AppSettings.lastAttemptTime = now;
					host.clearSelection();
				}
				else if (now - AppSettings.lastAttemptTime >= AppSettings.get((Context) null).lockMinutes * 60 * 1000L)
				{
					host.clearSelection();
				}
			}
		}

		// The dirty flag is read before any handler runs, so the finally block and the pan test
		// see its state at the start of this event.
		final boolean editorDirty = host.getEditor().dirty;
		// The tracker is shared and static: created lazily and recycled on release.
		if (AppSettings.velocityTracker == null)
			AppSettings.velocityTracker = VelocityTracker.obtain();
		// In a FiiNote host the event is shifted by the horizontal scroll view's offset only while
		// it is added to the tracker, then restored for the handlers.
		if (host instanceof FiiNote)
		{
			event.offsetLocation(-((FiiNote) host).scrollView.getScrollX(), 0);
			AppSettings.velocityTracker.addMovement(event);
			event.offsetLocation(((FiiNote) host).scrollView.getScrollX(), 0);
		}
		else
			AppSettings.velocityTracker.addMovement(event);

		try
		{
			// Marks a dispatch in progress; drawTextSpans draws only while this is set, and the
			// finally block clears it.
			if (host instanceof FiiNoteBase)
				DrawingState.inProgress = true;

			// Mode -1, or an active swipe in mode 0, goes only to the toolbar overlay or the swipe
			// tracker. Any other state cancels a pending swipe.
			if (host.getCursorPosition() == -1 || host.getCursorPosition() == 0 && swipeTracker != null && swipeTracker.isTracking())
			{
				if (selectionTool != null && selectionTool.onTouchEvent(event))
				{
					host.getTipView().hide();
					return true;
				}
				if (swipeTracker != null)
					swipeTracker.onTouch(event);
				return true;
			}
			if (swipeTracker != null)
				swipeTracker.cancel();

			if (action == MotionEvent.ACTION_DOWN)
			{
				if (host instanceof FiiNote)
				{
					keyboardWasShown = ((FiiNote) host).softInput.isShown();
					((FiiNote) host).softInput.hide();
				}
				touchDown = true;
			}
			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				touchDown = false;

			tipClosed = false;
			// The viewer restarts its idle timer and dismisses tip 0 on release, then offers the
			// event to zooming and finally to page dragging.
			if (host instanceof FiiNoteViewer)
			{
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					host.getIdleTimer().restart();
					if (event.getY() >= 0 && ((FiiNoteViewer) host).tipBar.getCurrentId() == 0)
					{
						((FiiNoteViewer) host).tipBar.dismiss();
						if (((FiiNoteViewer) host).tipBar.getCurrentId() == -1)
							tipClosed = true;
					}
				}
				if (panHandler.onTouch(event))
					return true;
				pageDragger.onTouch(event);
				return true;
			}

			if (host.getCursorPosition() != 0 && host.getCursorPosition() != 6 && action == MotionEvent.ACTION_DOWN)
				host.getTouchTracker().onTouchStart();

			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			{
				if (host.getCursorPosition() != 0 && host.getCursorPosition() != 6)
					host.getTouchTracker().onTouchEnd();
				host.getIdleTimer().restart();
				if (!writeHandler.active && host instanceof FiiNote)
				{
					// A pending template prompt takes the release, so tip 0 is not dismissed on
					// that event.
					if (templatePromptPending)
					{
						templatePromptPending = false;
						host.setModified(true);
						TemplateSaveListener saveListener = new TemplateSaveListener(this);
						((FiiNote) host).tipBar.show(
								AppSettings.currentDoc.getZoomPercent(host.getSelectionEnd()) + "%",
								((Context) host).getString(R.string.set_save_settings_as_template), saveListener,
								((Context) host).getString(R.string.undo), new TemplateUndoListener(this), saveListener,
								true, true, true, 0, true, true);
					}
					else if (event.getY() >= 0 && ((FiiNote) host).tipBar.getCurrentId() == 0)
					{
						((FiiNote) host).tipBar.dismiss();
						if (((FiiNote) host).tipBar.getCurrentId() == -1)
							tipClosed = true;
					}
				}
			}

			// The pad handle is tried only when the pad shows and its cursor x is above -1000.
			if (writeSession != null && writeSession.isShowing() && writeSession.cursorX > -1000.0F && writeSession.onHandleTouch(event))
				return true;
			if (!writeHandler.active && gestureRecognizer.handleTouch(event))
				return true;
			if (textSelector != null && textSelector.onTouch(event))
				return true;
			if (inkHandler != null && inkHandler.onTouchEvent(event))
			{
				host.getTipView().hide();
				return true;
			}

			float x = event.getX();
			float y = event.getY();
			boolean writing = host.getCursorPosition() == 2;
			if (!writeHandler.active && gestureHandler.onTouchEvent(action, x, y, writing))
				return true;

			// In mode 2 with the pad showing or handwriteMode 4, finger touches go to the finger
			// handler first, and the tip is hidden quietly.
			if (host.getCursorPosition() == 2 && writeSession != null
					&& (AppSettings.get((Context) null).handwriteMode == 4 || writeSession.isShowing())
					&& fingerHandler.onTouchEvent(event))
			{
				host.getTipView().quiet = true;
				host.getTipView().hide();
				host.getTipView().quiet = false;
				return true;
			}

			// Pan or zoom is tried only when no write gesture blocks it, the renderer is not
			// mid-touch, it is not a checklist in mode 0, and no left-menu drag is running. Also
			// one of these must hold: the mode is not an inking one (3, 4 or FiiNoteBase
			// handwriting), finger input is not allowed, or the editor was clean with
			// scrollWithFinger on.
			if (!writeHandler.gestureBlocked && !renderer.touchActive && panHandler != null
					&& (host.getCursorPosition() != 0 || !AppSettings.currentDoc.isChecklist())
					&& (dragHandler == null || !dragHandler.isDragging())
					&& (host.getCursorPosition() != 3 && host.getCursorPosition() != 4
							&& (host.getCursorPosition() != 2 || !(host instanceof FiiNoteBase)
									|| AppSettings.get((Context) null).handwriteMode == 4)
							|| !AppSettings.get((Context) host).allowsFingerInput(false)
							|| !editorDirty && AppSettings.get((Context) null).scrollWithFinger)
					&& panHandler.onTouch(event))
			{
				host.getTipView().quiet = true;
				host.getTipView().hide();
				host.getTipView().quiet = false;
				return true;
			}

			// The long-press controller sees every event that gets this far, whatever happens
			// next.
			magnifier.onTouchEvent(event);
			if (!writeHandler.active)
			{
				if (selectionHandles.onTouchEvent(event, true))
				{
					host.getTipView().quiet = true;
					host.getTipView().hide();
					host.getTipView().quiet = false;
					// A release that did not move the handle is replayed as a down to the toolbar
					// overlay, or else treated as a tap; if the overlay takes it, the action is
					// set back to up and dispatch continues.
					if (action != MotionEvent.ACTION_UP || !selectionHandles.isNotMoved())
						return true;
					event.setAction(MotionEvent.ACTION_DOWN);
					if (selectionTool == null || !selectionTool.onTouchEvent(event))
					{
						click(event);
						return true;
					}
					event.setAction(MotionEvent.ACTION_UP);
				}

				// touches on the page edge cancel the current gesture
				if ((host.getCursorPosition() == 3 || host.getCursorPosition() == 4
						|| host.getCursorPosition() == 2 && host instanceof FiiNoteBase
						&& AppSettings.get((Context) null).handwriteMode != 4) && action == MotionEvent.ACTION_DOWN)
				{
					// In inking modes, a down in the 14 dp left gutter (left-handed) or right of
					// the page cancels every gesture.
					if (AppSettings.get((Context) null).leftHanded)
					{
						if (x < 14 * AppSettings.density)
						{
							cancelGestures();
							return true;
						}
					}
					else if (x > host.getSelectionEnd() + 14 * AppSettings.density)
					{
						cancelGestures();
						return true;
					}
				}

				if (selectionTool != null && selectionTool.onTouchEvent(event))
				{
					host.getTipView().hide();
					return true;
				}
				if (dragHandler != null && dragHandler.onTouchEvent(event))
				{
					host.getTipView().hide();
					if (action == MotionEvent.ACTION_UP && magnifier.isTapEnabled())
						click(event);
					return true;
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					magnifier.onTouchDown(event, false);
			}

			if (host.getCursorPosition() == 2)
			{
				// In FiiNoteBase, handwriting input is used unless writeMode 4 is set, the panel
				// is active or a selection exists while no stroke is under way (a long press selects a
				// word mid-stroke; its release still ends the stroke). Those cases fall back to plain
				// text touch.
				if (host instanceof FiiNoteBase && (writeSession == null
						|| AppSettings.get((Context) null).handwriteMode != 4 && !writeSession.isShowing() && (!hasSelection() || writeHandler.active)))
					writeHandler.handleDragEvent(event);
				else
					writeHandler.handleTouch(event);
			}
			else if (host.getCursorPosition() == 3)
				renderer.onTouchEvent(event);
			else if (host.getCursorPosition() == 4)
				drawHandler.handleTouchEvent(event);
			else if (host.getCursorPosition() == 0 || host.getCursorPosition() == 6)
			{
				if (host.getCursorPosition() == 0 && AppSettings.currentDoc != null && AppSettings.currentDoc.isChecklist())
					pageScroller.onTouchEvent(event);
				else
					touchScroller.onTouchEvent(event);
			}
		}
		finally
		{
			// On release, if the editor was dirty at the start, lockOnRelease is on and saving is
			// not yet locked, saving is locked and the selection cleared; the velocity tracker is
			// recycled.
			if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
			{
				if (editorDirty && !AppSettings.saveLocked && AppSettings.get((Context) null).lockOnRelease)
				{
					AppSettings.saveLocked = true;
					host.clearSelection();
				}
				AppSettings.vDateCheck = 0;
				if (AppSettings.velocityTracker != null)
				{
					AppSettings.velocityTracker.recycle();
					AppSettings.velocityTracker = null;
				}
			}
			DrawingState.inProgress = false;
		}
		return true;
	}
	
	/**
	 * Ends a text selection before a drag of the page's elements takes the touch: the selection
	 * collapses to its end.
	 */
	public final void stopTextSelection()
	{
		// Does nothing when there is no selection or it is already collapsed.
		int end = getSelectionEnd();
		if (end >= 0 && end != getSelectionStart())
			android.text.Selection.setSelection(getText(), end);
	}
	
	/** Lays the text out again after a change of padding, spacing, font or direction, and redraws. */
	public final void resetLayout()
	{
		// requestLayout re-measures and lays out the text on the next pass, and invalidate
		// repaints.
		requestLayout();
		invalidate();
	}
	
	/**
	 * Repaints the content area, leaving out the 14 dp gutters on both sides and the bottom 55 dp,
	 * in scrolled coordinates without zoom mapping.
	 */
	public final void invalidateContent()
	{
		if (host.isLandscape())
			return;
		
		super.invalidate((int)((int) (14 * AppSettings.density)+getScrollX()), (int) (0 * AppSettings.density)+getScrollY(),
				(int) (getWidth() - 14 * AppSettings.density)+getScrollX(),
				(int) (getHeight() - 55 * AppSettings.density)+getScrollY());
	}
	
	/**
	 * Paints only when getFontSize() is 0, the host is not landscape, the renderer has a cache and
	 * no ready picView covers the page. Mode -1 draws the swipe layer. Otherwise it either draws
	 * the full page or, while the write handler is actively writing, only its overlay.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
		if (host!=null&&host.getFontSize()==0&&!host.isLandscape()&&renderer.hasCache()&&(this.picView==null
				|| !this.picView.ready))
		{
			// no valid installation: list the related packages and offer to uninstall them
			if(AppSettings.instance==null)
			{
				this.host.hideKeyboard();
				
				// Probes a fixed list of package names, adds each installed one to the list and
				// the message, and offers to uninstall them; cancelling goes to its own listeners.
				PackageManager v=((Context)host).getPackageManager();
				LinkedList<String> pkgs=new LinkedList<>();
				
				pkgs.add("com.selrara.fiinote");
				
				StringBuilder sb=new StringBuilder(((Context)host).getString(R.string.app_name)+"(com.selrara.fiinote)");
				boolean installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.pdf2jpg", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.pdf2jpg");
					sb.append("\n"+((Context)host).getString(R.string.app_pdf2images)+"(com.selrara.pdf2jpg)");
				}
				
				installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.fiicontactnames", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.fiicontactnames");
					sb.append("\n"+((Context)host).getString(R.string.app_contact_picker)+"(com.selrara.fiicontactnames)");
				}
				
				installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.fiirecorder", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.fiirecorder");
					sb.append("\n"+((Context)host).getString(R.string.app_voice_recorder)+"(com.selrara.fiirecorder)");
				}
				
				installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.fiibackup", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.fiibackup");
					sb.append("\n"+((Context)host).getString(R.string.app_cloud_helper)+"(com.selrara.fiibackup)");
				}
				
				installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.key.fiinote", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.key.fiinote");
					sb.append("\n"+((Context)host).getString(R.string.fiinote_key)+"(com.selrara.key.fiinote)");
				}
				
				installed=false;
				try
				{
					installed=v.getPackageInfo("com.selrara.key.entercode", 0)!=null;
				}catch(Exception e){}
				
				if(installed)
				{
					pkgs.add("com.selrara.key.entercode");
					sb.append("\n"+((Context)host).getString(R.string.fiinote_key)+"(com.selrara.key.entercode)");
				}
				new AlertDialog.Builder((Context)host).setTitle(android.R.string.dialog_alert_title).setCancelable(
						true).setMessage(((Context)host).getString(R.string.illegal_fiinote).replace("%s",sb.toString()))
						.setPositiveButton(R.string.uninstall, new UninstallDialogListener(this, pkgs))
						.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this))
						.setOnCancelListener(new FinishOnCancelListener(this)).show();
			}
			else if (this.host.getCursorPosition() == -1)
			{
				if (this.swipeTracker != null)
				{
					swipeTracker.draw(canvas);
					if(selectionTool!=null)selectionTool.draw(canvas);
					gestureRecognizer.draw2(canvas);
				}
			}
			else if (AppSettings.currentDoc != null)
			{
				if (this.host instanceof FiiNoteBase)
				{
					// Hardware acceleration is probed once from the first canvas; a software
					// canvas switches the app to hardware-compatible off.
					if (Build.VERSION.SDK_INT >= 11 && !((FiiNoteBase) this.host).hardwareAccelerated)
					{
						((FiiNoteBase) this.host).hardwareAccelerated = canvas.isHardwareAccelerated();
						if (!((FiiNoteBase) this.host).hardwareAccelerated)
							AppSettings.setHardwareCompatible(false);
					}

					if (Build.VERSION.SDK_INT >= 14 && ((FiiNoteBase) this.host).hardwareAccelerated)
					{
						AppSettings.setMaxWidth4Hardware(canvas.getMaximumBitmapWidth());
					}

					if(writeSession!=null)writeSession.hideToolbarsInitially();
				}

				
				// The frame is skipped only when the clip lies wholly below the boundary derived
				// from the host's getScrollY() and the pad's effh, or wholly left of the side
				// panel's category bar edge. When neither the pad nor the side panel shows, or the
				// clip can't be read, the page is drawn.
				if ((!(this.host instanceof FiiNote) || !((FiiNote)this.host).sidePanel.isShowing())&&
						(writeSession == null || !writeSession.isShowing())||
						!canvas.getClipBounds(this.visibleRect)||
						(writeSession == null || !writeSession.isShowing()||
						this.visibleRect.top <= this.host.getScrollY() - writeSession.effh() + this.getScrollY())&&
						(!(this.host instanceof FiiNote)||!((FiiNote)this.host).sidePanel.isShowing()||this.visibleRect.right >= ((FiiNote)this.host).sidePanel.categoryBar.getWidth() - ((FiiNote)this.host).sidePanel.categoryBar.getScrollX() + this.getScrollX()+1))
				{
					// After this shift, drawing at scroll × zoom lands at the view's origin, so
					// the later zoom scaling about the gutter lines up.
					if (zoom != 1.0f)
						canvas.translate(this.getScrollX() * (1 - zoom), this.getScrollY() * (1 - zoom));
		
					int scrollx = (int) (this.getScrollX() * zoom);
					int scrolly = (int) (this.getScrollY() * zoom);
		
					final float offsetX = 14 * AppSettings.density;
					final float density = AppSettings.density;
					try
					{
						final float offsetY = 0 * density;

						if (this.host instanceof FiiNoteBase)
						{
							DrawingState.inProgress = true;
							// The shared media item is the document's bitmap holder except in
							// display modes 2 and 3; the finally block clears it.
							MediaDrawer.sharedItem = AppSettings.currentDoc != null && AppSettings.currentDoc.bitmapHolder != null
									&& this.host instanceof FiiNote && ((FiiNote)this.host).displayMode != 3 && ((FiiNote)this.host).displayMode != 2
									? AppSettings.currentDoc.bitmapHolder : null;
						}

						// bottom is the clip bottom: view height below the zoomed scroll, reduced
						// by 32 dp in mode 2 when handwriting without the pad on a FiiNoteBase
						// host.
						float bottom=scrolly + offsetY + this.host.getTextLength();
						if (this.host.getCursorPosition() == 2 && (writeSession == null || !writeSession.isShowing()
								&& this.host instanceof FiiNoteBase && AppSettings.get((Context) null).handwriteMode != 4))
							bottom -= 32 * AppSettings.density;

						// drawSel marks frames drawn during animation, zoom or scrolling; several
						// paths use it to pick cheaper drawing.
						final boolean drawSel = this.isAnimating || this.isZooming || !mScroller.isFinished();
						
						// When no active write is in progress, or the write handler is dragging,
						// exclusive modes are tried first: line highlight, popup selection,
						// renderer content in mode 3 or during a shape drag, and drawHandler
						// content in mode 4 when idle. Each clips and returns at once.
						if (this.writeHandler == null || !this.writeHandler.active || this.writeHandler.dragging)
						{
							if(this.lineHighlighter!=null&&this.lineHighlighter.highlighting)
							{
								FiiEditText et = this.host.getEditText();
								if(et!=null)
								{
									canvas.save();
									canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
											scrollx + offsetX + this.host.getSelectionEnd(), bottom);
									
									this.lineHighlighter.drawHighlight(et, canvas,scrollx,scrolly,offsetX,offsetY);
									return;
								}
							}
							if(this.popupHandler!=null&&this.popupHandler.selectedIndex!=-1&&this.popupHandler.active)
							{
								canvas.save();
								canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
										scrollx + offsetX + this.host.getSelectionEnd(), bottom);
								
								this.popupHandler.drawAll(canvas, scrollx, scrolly,offsetX,offsetY);
								return;
							}
							if(this.host.getCursorPosition() == 3 && !drawSel||
									this.textSelector!=null&&this.textSelector.active)
							{	
								canvas.save();
								canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
										scrollx + offsetX + this.host.getSelectionEnd(), bottom);
								
								this.renderer.drawContent(canvas, scrollx, scrolly,offsetX,offsetY);
								return;
							}
							if(this.host.getCursorPosition() == 4)
							{
								if(!drawSel)
								{
									canvas.save();
									canvas.clipRect(this.host.getLineCount() == 3?scrollx + offsetX:scrollx, scrolly + offsetY,
											scrollx + offsetX + this.host.getSelectionEnd(), bottom);
									this.drawHandler.drawContent(canvas, scrollx, scrolly,offsetX,offsetY);
									
									return;
								}
								// A mode 4 frame drawn while scrolling or zooming dismisses tip 14
								// and pushes message 11 back to two minutes from now.
								if (((FiiNote)this.host).tipBar.getCurrentId() == 14 || ((FiiNote)this.host).handler.hasMessages(11))
								{
									((FiiNote)this.host).tipBar.dismiss(14);
				
									((FiiNote)this.host).handler.removeMessages(11);
									((FiiNote)this.host).handler.sendEmptyMessageDelayed(11, 120000L);
								}
							}
							
							this.cursorLayer.clearIfIdle();
								
							final float zoomx=AppSettings.currentDoc.getScale(this.host.getSelectionEnd());
							
							final boolean noBusy;
							
							// noBusy marks a narrow mode 2 repaint no wider than
							// partialInvalidateWidth; such frames skip the grid, spans, cache and
							// overlays.
							if(this.host.getCursorPosition() == 2 && canvas.getClipBounds(this.visibleRect) && this.visibleRect.width() <= AppSettings.partialInvalidateWidth)
							{
								noBusy=true;
							}
							else noBusy=false;
							
							canvas.save();
							
							if(!noBusy)
							{
								drawGrid(canvas, scrollx, scrolly, offsetX, offsetY, zoom * zoomx,
										AppSettings.currentDoc.getLineColor(Theme.backgroundColor), true);

								// In mode 2 without the pad, spans and cache are drawn under a
								// temporary clip so the baseline and drag handle can be drawn
								// outside it before the final clip.
								if (this.host.getCursorPosition() == 2 &&
									(this.writeSession == null || !this.writeSession.isShowing()))
								{
									canvas.save();
									
									canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
												scrollx + offsetX + this.host.getSelectionEnd(), bottom);
									drawTextSpans(canvas, offsetX, offsetY, zoomx);
									this.renderer.updateCache(canvas, scrollx,scrolly,zoom*zoomx,true,offsetX,offsetY);
									canvas.restore();
									
									drawBaseline(canvas, scrollx, scrolly,offsetX, offsetY);
									
									if (AppSettings.get((Context) null).handwriteMode == 5)
										this.writeHandler.drawHandle(canvas, scrollx,
																					scrolly, offsetY);
		
									canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
												scrollx + offsetX + this.host.getSelectionEnd(), bottom);
								}
								else
								{
									canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
												scrollx + offsetX + this.host.getSelectionEnd(), bottom);
									drawTextSpans(canvas, offsetX, offsetY, zoomx);
									this.renderer.updateCache(canvas, scrollx,scrolly,zoom*zoomx,true,offsetX,offsetY);
								}
							}
							else
							{
								canvas.clipRect(scrollx + offsetX, scrolly + offsetY,
										scrollx + offsetX + this.host.getSelectionEnd(), bottom);
							}
							canvas.save();
							
							// Text is zoomed about the gutter corner, matching invalidate's
							// coordinate mapping.
							if (this.zoom != 1.0f)
							{
								canvas.translate(offsetX, offsetY);
								canvas.scale(this.zoom, this.zoom);
								canvas.translate(-offsetX, -offsetY);
							}
							
							// request the previous or next part of a partially loaded note
							if (AppSettings.currentDoc.text != null
									&& AppSettings.currentDoc.text != AppSettings.currentDoc.visibleText)
							{
								Layout layout=getLayout();
								
								if(layout!=null)
								{
									// The first visible line is found half a line below the top.
									// When it starts at offset 0 while overscrolled above the top
									// and the note does not begin at the start, the earlier part
									// is requested. When the last visible line reaches the end of
									// the loaded text, the later part is requested.
									int offset=(int) (29.2f * AppSettings.density*AppSettings.currentDoc.getScale(this.host.getSelectionEnd()) + 0.5f) / 2;
									
									int ln=layout.getLineForVertical((int)(0 * AppSettings.density/(this.zoom)+this.getScrollY()+offset));
									int end=layout.getLineStart(ln);
									
									if(end==0&&this.getScrollY()<0)
									{
										if(AppSettings.currentDoc.pageStart != 0)
										{
											int lastLine=layout.getLineForVertical((int)((this.host.getTextLength()-0 * AppSettings.density)/(this.zoom)+this.getScrollY()-offset));
											int lineEnd=layout.getLineEnd(lastLine);
					
											if(!layoutHandler.hasMessages(1))
											{
												layoutHandler.removeMessages(2);
												layoutHandler.sendMessage(layoutHandler.obtainMessage(1,lineEnd,lastLine+1));
											}
										}
									}
									else if(layout.getLineEnd(layout.getLineForVertical((int)((this.host.getTextLength()-0 * AppSettings.density)/(this.zoom)+this.getScrollY()-offset)))>=AppSettings.currentDoc.visibleText.length()&&
									!AppSettings.currentDoc.atEnd&&!layoutHandler.hasMessages(2))
									{
										layoutHandler.removeMessages(1);
										layoutHandler.sendMessage(layoutHandler.obtainMessage(2,end,ln));
									}
								}					
							}
							
							Layout textLayout;
							// Outside mode 2 the layout is drawn directly, shifted by the text
							// offset. Mode 2 goes through the TextView draw so the cursor and
							// selection appear, and adds the pad and controller handles.
							if (this.host.getCursorPosition() != 2 && (textLayout = getLayout()) != null)
							{
								canvas.translate(this.getTextOffset() * AppSettings.density * zoomx + offsetX, offsetY);
								// Above 1.05x zoom, glyphs are drawn in high quality. The shared
								// LineBitmapCache is locked so the flag cannot leak into another
								// thread's drawing.
								if (!drawSel && this.zoom > 1.05f)
								{
									synchronized (LineBitmapCache.getInstance())
									{
										LineBitmapCache.getInstance().hidden = true;
										try {
											textLayout.draw(canvas);
										} catch (Exception e) {
										}
										LineBitmapCache.getInstance().hidden = false;
									}
								}
								else
								{
									try {
										textLayout.draw(canvas);
									} catch (Exception e) {
									}
								}
								
								if (!noBusy && this.overlayDrawer != null)
									this.overlayDrawer.drawItem(canvas, 0, 0, zoomx);
							}
							else
							{
								if(this.writeSession!=null)this.writeSession.layoutCursorHandleAt(this.getTextOffset()*AppSettings.density*zoomx+offsetX,offsetY);
								
								if (this.host instanceof FiiNote)
									((FiiNote)this.host).controller.updatePosition(offsetY);
								
								this.superOnDraw(canvas);
								
								if(!noBusy)
								{
									if (this.overlayDrawer!= null)
										this.overlayDrawer.drawItem(
												canvas, (int) (this.getTextOffset()*AppSettings.density*zoomx+offsetX), (int) offsetY,zoomx);
									
									if(this.writeSession!=null)this.writeSession.drawHandle(canvas,this.getTextOffset()*AppSettings.density*zoomx+offsetX);
										
									if (this.host instanceof FiiNote)
										((FiiNote)this.host).controller.draw(canvas,this.getTextOffset()*AppSettings.density*zoomx+offsetX);
								}
							}
								
							canvas.restore();
								
							// The search overlay highlights matches after the zoom restore,
							// passing the document scale.
							if(this.overlayTool!=null)this.overlayTool.drawHighlight(canvas,zoomx);
								
							// In mode 3 with the line tool, or mode 6 while the key navigator
							// shows, the document's style items are drawn over the text at the
							// full scale.
							if(this.host.getCursorPosition() != 4)
							{
								if(this.host.getCursorPosition() == 3&&renderer.resolveTool()== DrawTool.LINE_TOOL)
								{
									canvas.save();
									canvas.translate(AppSettings.currentDoc.getMarginLeft()*AppSettings.density*zoom*zoomx+offsetX, offsetY-AppSettings.currentDoc.getTopOffset()*zoom*zoomx);
									canvas.scale(this.zoom*zoomx, this.zoom*zoomx);
									AppSettings.currentDoc.document.style.drawItemsScaled(((FiiNoteBase) this.host), canvas,zoom*zoomx);
									canvas.restore();
								}
								else if(this.host.getCursorPosition() == 6&&keyNavigator.showing)
								{
									canvas.save();
									canvas.translate(AppSettings.currentDoc.getMarginLeft()*AppSettings.density*zoom*zoomx+offsetX, offsetY-AppSettings.currentDoc.getTopOffset()*zoom*zoomx);
									final float scale = this.zoom*zoomx;
									canvas.scale(scale, scale);
									AppSettings.currentDoc.document.style.drawItems(((FiiNoteBase) this.host),canvas);
									canvas.restore();
								}
							}
							
							if(this.inkHandler!=null)this.inkHandler.drawOverlay(canvas,scrollx,scrolly,zoomx);
							
							if(this.pageDecorator!=null)this.pageDecorator.draw(canvas,offsetX);
							
							// This restore matches the save made before the grid; the overlays
							// that follow draw in unclipped view space.
							if(!noBusy)
							{
								canvas.restore();
												
								if(this.selectionTool!=null)this.selectionTool.draw(canvas);
						
								if(this.dragHandler!=null)this.dragHandler.draw(canvas);
								
								if(this.gestureHandler!=null)this.gestureHandler.drawSelectionHandles(canvas,this.host.getCursorPosition() == 2);
						
								selectionHandles.drawIndicators(canvas,drawSel && !this.mScroller.isAnimating());
						
								if(this.gestureRecognizer!=null)this.gestureRecognizer.draw2(canvas);
								
								if(pageOverlay!=null)pageOverlay.draw(canvas);
							}
							return;
						}

						// While actively writing, only the write overlay is drawn, clipped 55 dp
						// short of the bottom, followed by the toolbar and gesture overlays.
						canvas.save();
						canvas.clipRect(scrollx + offsetX,scrolly + offsetY, scrollx + offsetX + this.host.getSelectionEnd(),
								scrolly + offsetY + this.host.getTextLength()-(int)(55*AppSettings.density+0.5f));
						this.writeHandler.drawOverlay(canvas, scrollx, scrolly, offsetX, offsetY);
						canvas.restore();
						
						if(this.selectionTool!=null)this.selectionTool.draw(canvas);
						
						this.gestureRecognizer.draw2(canvas);
					}
					finally
					{
						DrawingState.inProgress = false;
						MediaDrawer.sharedItem = null;
					}
				}
			}
		}
	}

	/**
	 * The selection controller is updated before the superclass handles the change.
	 */
	@Override
	public void onSelectionChanged(int sel_start, int sel_end)
	{
		if(host!=null&&this.gestureHandler!=null)this.gestureHandler.updateSelection(sel_start, sel_end);
		
		super.onSelectionChanged(sel_start, sel_end);
	}
	
	/**
	 * Passes the full range to scrollToRow, so the scroll becomes at most range minus extent and
	 * never moves down.
	 */
	public final void scrollToEnd()
	{
		scrollToRow(getVerticalScrollRange(),false);
	}
	
	/**
	 * During a zoom animation the zoom, position and selection follow the scroller on every step.
	 * A fling runs in zoomed pixels, so positions are divided by zoom and applied through
	 * overScrollBy with a 10 dp overscroll at the current zoom.
	 */
	@Override
	public void computeScroll()
	{
		if (mScroller != null && mScroller.computeScroll())
		{
			if (mScroller.isAnimating())
			{
				if (mScroller.isFinished())
				{
					this.zoom=mScroller.getCurrScale();
					
					move(mScroller.getCurrX(),mScroller.getCurrY(),false);
					
					host.clearSelection();
				}
				else
				{
					this.zoom=mScroller.getCurrScale();

					move(mScroller.getCurrX(),mScroller.getCurrY(),false);

					host.clearSelection();
				}
			}
			else
			{
				int sy = getScrollY();
				int sx = getScrollX();
				int x = (int) (mScroller.getCurrX() / this.zoom);
				int y = (int) (mScroller.getCurrY() / this.zoom);
				if (sy != y || sx != x)
				{
					overScrollBy(x - sx, y - sy, sx, sy,
							Math.max(getHorizontalScrollRange()
									- computeHorizontalScrollExtent(), 0),
							Math.max(getVerticalScrollRange()
									- computeVerticalScrollExtent(), 0),
							(int)(AppSettings.density*10/this.zoom), (int)(AppSettings.density*10/this.zoom), false);
				}
			}
			invalidate();
		}
	}
	
	/**
	 * Grows the range by any overscroll so the scroll indicator stays proportional. Example: range
	 * 3000, extent 800: scrollY 2300 gives 3100, and scrollY -50 gives 3050.
	 */
	@Override
	public int computeVerticalScrollRange()
	{
		int sy = getScrollY();
		int range = getVerticalScrollRange();
		if (sy < 0)
		{
			range -= sy;
		}
		else if (sy > range - computeVerticalScrollExtent())
		{
			range += sy - (range - computeVerticalScrollExtent());
		}
		return range;
	}
	
	/**
	 * Extents are the page width and view height from the host divided by zoom, rounded; with no
	 * host the view size is used.
	 */
	@Override
	protected int computeHorizontalScrollExtent()
	{
		return this.host==null?getWidth():(int)(this.host.getSelectionEnd()/this.zoom+0.5f);
	}
	
	@Override
	public int computeVerticalScrollExtent()
	{
		return this.host==null?getHeight():(int)(this.host.getTextLength()/this.zoom+0.5f);
	}
	
	@Override
	protected int computeHorizontalScrollRange()
	{
		int sx = getScrollX();
		int range = getHorizontalScrollRange();
		if(sx < 0 )
		{
			range -= sx;
		}
		else if (sx > range-computeHorizontalScrollExtent())
		{
			range += sx - (range - computeHorizontalScrollExtent());
		}
		return range;
	}
	
	/**
	 * When getFontSize() is 0 and the size is non-zero, it passes the new width, page width and
	 * height to the host, resizes the cursor layer and rebuilds the render cache.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		Log.d("FreeNote","onSizeChanged:"+w+","+oldw+","+h+","+oldh);
		
		if(host!=null&&this.host.getFontSize() == 0&&w != 0&& h != 0)
		{
			// The zoom percent needs refreshing only if the width changed and the document has a
			// background or extra width, since those scale with the page.
			boolean notify=this.host.getSelectionStart()!=w&&AppSettings.currentDoc!=null&&(AppSettings.currentDoc.document.background!=null||AppSettings.currentDoc.getExtraWidth() !=0);
			
			this.host.setWordSpacing(w);
			// The page is the width minus the 14 dp gutter on both sides, and the view's height.
			this.host.setTabWidth(this.host.getSelectionStart()-(int)(14*AppSettings.density)*2);
			this.host.setMargin(h);
			this.host.setLineHeight((int)(this.host.getTextLength()-0*AppSettings.density));

			// The cursor layer is not resized during a multi-touch drawing in mode 4.
			if(this.host.getCursorPosition() != 4 ||
					this.drawHandler == null || !this.drawHandler.isDrawing
					|| !this.drawHandler.multiTouchActive)this.cursorLayer.ensureSize(this.host.getSelectionStart(), this.host.getTextLength());
			
			this.renderer.recreateCache();
			
			if(notify&&this.host instanceof FiiNote)
			{
				((FiiNote)this.host).setZoomPercent(AppSettings.currentDoc.getZoomPercent(this.host.getSelectionEnd()));
			
				this.host.getEditor().invalidate();
			}
		}
	}
	
	/**
	 * In mode 2 the editor reports focus even without it, unless the host's soft input is active,
	 * in which case the real focus state is returned.
	 */
	@Override
	public boolean isFocused()
	{
		if (this.host != null && this.host.getCursorPosition() == 2)
		{
			if (host instanceof FiiNote)
			{
				if (((FiiNote) host).softInput.isActive())
					return super.isFocused();
			}
			else if (host instanceof FiiNoteViewer && ((FiiNoteViewer) host).softInput.isActive())
				return super.isFocused();
			
			return true;
		}
		
		return super.isFocused();
	}
	
	@Override
	protected void onFocusChanged(boolean hasWindowFocus, int reason,
		Rect previouslyFocusedRect)
	{
	  // In mode 2, line count 2, or line count 3 with suppressIme, onCheckIsTextEditor returns
	  // false during the superclass focus handling and true again afterwards.
	  if(this.host!=null&&(this.host.getCursorPosition() == 2 || this.host.getLineCount()==2||this.host.getLineCount()==3&& AppSettings.get((Context) null).suppressIme))
	  {
		  checkTextEditor=false;

		  super.onFocusChanged(hasWindowFocus, reason, previouslyFocusedRect);
		  
		  checkTextEditor=true;
	  }
	  else super.onFocusChanged(hasWindowFocus, reason, previouslyFocusedRect);
	}
	
	/**
	 * Recycles the overlay and page bitmaps, the cursor layer, the renderer's cache and the pad's
	 * bitmap, nulling the fields held here.
	 */
	public final void releaseBitmaps()
	{
		if (overlayBitmap != null)
		{
			overlayBitmap.recycle();
			overlayBitmap = null;
		}

		if (pageBitmap != null)
		{
			pageBitmap.recycle();
			pageBitmap = null;
		}
		
		this.cursorLayer.release();
		
		EditorTouchHandler pageRenderer = this.renderer;
		if (pageRenderer.cacheBitmap != null)
		{
			pageRenderer.cacheBitmap.recycle();
			pageRenderer.cacheBitmap = null;
		}
		
		if (this.writeSession != null)
			this.writeSession.recycleBitmap();
	}
	
	/**
	 * Draws attachment spans only during a dispatch or onDraw that set DrawingState.inProgress.
	 * The layout is forced through onPreDraw when missing, and zoom is applied about (dojx, dojy).
	 */
	protected final void drawTextSpans(Canvas canvas, float dojx,float dojy,float zoomx)
	{
		if (!DrawingState.inProgress)
			return;

		CharSequence text = this.getText();
		if (text == null || !(text instanceof Spannable)
				|| text.length() == 0)
			return;
		
		AttachmentSpan[] as = ((Spannable) text).getSpans(0, text.length(),
				AttachmentSpan.class);
		if (as.length > 0)
		{
			if (this.getLayout() == null)
			{
				Log.d("FreeNote", "onPreDraw: force make layout");
				try {
					this.onPreDraw();
				} catch (Exception e) {
				}
			}

			canvas.save();
			if (this.zoom != 1.0F)
			{
				canvas.translate(dojx, dojy);
				canvas.scale(this.zoom, this.zoom);
				canvas.translate(-dojx, -dojy);
			}

			AttachmentSpan.drawSpans(canvas, (Spannable)text, as,
					this.getLayout(), (int) (this.getTextOffset() * AppSettings.density*zoomx + dojx),
					(int) dojy,zoomx);
			canvas.restore();
		}
	}
	
	/**
	 * Offsets an unzoomed rect by the 14 dp gutter and the scroll, without zoom, and invalidates
	 * it.
	 */
	public final void invalidateRegion(int left, int top, int right, int bottom)
	{
		if (host.isLandscape())
			return;

		int scrollX = this.getScrollX();
		int scrollY = this.getScrollY();
		left += 14 * AppSettings.density;
		right += 14 * AppSettings.density;
		top += 0 * AppSettings.density;
		bottom += 0 * AppSettings.density;
		super.invalidate(left + scrollX, top + scrollY, right
				+ scrollX, bottom + scrollY);
	}

	/**
	 * Sets the label of item i. First it clears every other label with undo records, then moves
	 * the item to the end of the list. So at most one item is labelled and it is always the last,
	 * which showPopupMenu relies on.
	 */
	public final void setItemText(int i, String value)
	{
		ItemBox item = AppSettings.currentDoc.document.style.items[i];
		for (int j = 0; j < AppSettings.currentDoc.document.style.count; j++)
			if (AppSettings.currentDoc.document.style.items[j].label != null)
			{
				this.host.getUndoManager()
						.record(
								AppSettings.currentDoc.document.style.items[j]);
				AppSettings.currentDoc.document.style.items[j].label = null;
			}

		if (i != AppSettings.currentDoc.document.style.count - 1)
		{
			this.host.getUndoManager().recordDelete();
			AppSettings.currentDoc.document.style.removeAt(i);
			AppSettings.currentDoc.document.style.addItem(item, true);
		}

		this.host.getUndoManager().record(item);
		item.label = value;

		// Marking the document dirty and refreshing the renderer makes the new label visible.
		AppSettings.currentDoc.document.markDirty(AppSettings.currentDoc);

		renderer.refreshCanvas();
	}
	
	/**
	 * Resets every gesture helper present, the mode's own handler (write, draw or renderer), and
	 * finally the view's touch state.
	 */
	public final void cancelGestures()
	{
		AppSettings.vDateCheck = 0;

		if (this.pageScroller != null)
			this.pageScroller.reset();
		if (this.touchScroller != null)
			this.touchScroller.reset();
		if (this.dragHandler != null)
			this.dragHandler.reset();
		if (this.magnifier != null)
			this.magnifier.clearState();
		this.selectionHandles.endDrag();

		if (this.selectionTool != null)
			this.selectionTool.cancelDrag();
		if (this.textSelector != null)
			this.textSelector.reset();
		
		if(this.host.getCursorPosition() == 2)this.writeHandler.reset();
		else if(this.host.getCursorPosition() == 4)this.drawHandler.resetGestureState();
		else if(host.getCursorPosition()==3) this.renderer.reset();
		
		cancelTouchEvent(null);
	}
	
	@Override
	public void fling(int velocityX, int velocityY)
	{
		super.fling(velocityX, velocityY);
		
		if (this.writeSession != null && this.writeSession.isShowing())
			this.writeSession.refreshLayout();
	}

	/**
	 * Cut, copy, paste and select-all go to the host's operations; any other menu id returns false
	 * without reaching the superclass.
	 */
	@Override
	public boolean onTextContextMenuItem(int id)
	{
		boolean handled = true;
		if (id == android.R.id.cut)
			this.host.cutOrCopy(false);
		else if (id == android.R.id.copy)
			this.host.cutOrCopy(true);
		else if (id == android.R.id.paste)
			this.host.getClipboard().pasteFromClipboard();
		else if (id == android.R.id.selectAll)
			selectAllText();
		else
			handled = false;
		return handled;
	}
}
