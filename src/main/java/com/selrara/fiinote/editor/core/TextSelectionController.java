/*
 * Manages text selection in the note editor: it draws the two selection handles on the editor
 * canvas, hit-tests and drags them, and picks the command bar or popup menu for the current caret
 * or selection. drawSelectionHandles records each handle's on-screen position and the canvas scale
 * on every frame. onTouchEvent reads those values to decide whether a touch grabs a handle, so a
 * grab only succeeds after the handles have been drawn. A drag starts through startDrag or a
 * handle grab, extends the selection on each move, and on release calls showSelectionMenu, which
 * leads to showContextMenu. showContextMenu looks for a web address, email address or phone number
 * covering the caret or range through findLinkAt and findLinkMatch, and stores the bar anchor that
 * drawSelectionHandles later compares against to reschedule the bar; the remaining methods build
 * popups centered under an anchor view and pick a supported language.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.InkStroke;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.CharStyle;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Most methods cast host to Context or FiiNote; the constructor builds the command-bar icons only
 * for a FiiNote host, and showContextMenu returns before using them for any other host.
 */
public final class TextSelectionController {
	
	/**
	 * Supplies the edit text, the cursor mode checked as getCursorPosition()==2, and the lock,
	 * landscape and selection-active flags consulted before drawing or dragging.
	 */
	final EditorHost host;
	/**
	 * Starts every handle coordinate at -Float.MAX_VALUE and the drag point at Integer.MIN_VALUE;
	 * to drawSelectionHandles and onTouchEvent these sentinels mean no handle drawn and no handle
	 * being dragged.
	 */
	public TextSelectionController(EditorHost host)
	{
		this.offsetAboveFinger = true;
		this.dragX = Integer.MIN_VALUE;
		this.dragY = Integer.MIN_VALUE;
		this.matrixValues = new float[9];
		this.scratchMatrix = new Matrix();
		this.anchorMin = -1;
		this.anchorMax = -1;
		this.lastAnchorX = -Float.MAX_VALUE;
		this.lastAnchorY = -Float.MAX_VALUE;
		this.host = host;
		this.secondY = -Float.MAX_VALUE;
		this.secondX = -Float.MAX_VALUE;
		this.firstY = -Float.MAX_VALUE;
		this.firstX = -Float.MAX_VALUE;
		scale=1;
		if(host instanceof FiiNote)
		{
			// Each single icon is a space, an object-replacement character carrying the
			// DrawableSpan, and a space, with a background span over all three characters; flag 33
			// is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so the spans do not grow when text is inserted
			// at their edges.
			bothSidesIcon = new FiiSpannableStringBuilder(" \uFFFC ");
			bothSidesIcon.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.bothsides_w),0,0,0xf0b0b0b0),1,2,33);
			bothSidesIcon.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 3, 33);
			formatBrushIcon = new FiiSpannableStringBuilder(" \uFFFC ");
			formatBrushIcon.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.format_brush_w),0,0,0xf0b0b0b0),1,2,33);
			formatBrushIcon.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 3, 33);
			highlightIcon = new FiiSpannableStringBuilder(" \uFFFC ");
			highlightIcon.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.highlight),0,0,0xf0b0b0b0),1,2,33);
			highlightIcon.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 3, 33);
			unhighlightIcon = new FiiSpannableStringBuilder(" \uFFFC ");
			unhighlightIcon.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.unhighlight),0,0,0xf0b0b0b0),1,2,33);
			unhighlightIcon.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 3, 33);
			// Two-icon variants hold four characters: the drawables sit on the second and third
			// characters and the background covers all four.
			translateEditIcons = new FiiSpannableStringBuilder(" \uFFFC\uFFFC ");
			translateEditIcons.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.translate_w),5,0,0xf0b0b0b0),1,2,33);
			translateEditIcons.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.menu_edit_w),0,0,0xf0b0b0b0),2,3,33);
			translateEditIcons.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 4, 33);
			attachQrIcons = new FiiSpannableStringBuilder(" \uFFFC\uFFFC ");
			Drawable atdr;
			// The attachment drawable is copied through its constant state and mutated, so the
			// opaque black color filter set next tints only this copy and not other drawables
			// loaded from the same resource.
			atdr=((FiiNote)host).getResources().getDrawable(R.drawable.attach).getConstantState().newDrawable().mutate();
			atdr.setColorFilter(-16777216, PorterDuff.Mode.SRC_ATOP);
			attachQrIcons.setSpan(new DrawableSpan(atdr,5,0,0xf0b0b0b0),1,2,33);
			attachQrIcons.setSpan(new DrawableSpan(((FiiNote)host).getResources().getDrawable(R.drawable.qrcode_w),0,0,0xf0b0b0b0),2,3,33);
			attachQrIcons.setSpan(new BackgroundColorSpan(0xf0b0b0b0), 0, 4, 33);
		}
		
	}
	/**
	 * True when the selected point is taken 32dp above the finger and handles may be drawn;
	 * startDrag clears it, and a handle grab or the end of a drag sets it again.
	 */
	private boolean offsetAboveFinger;
	/**
	 * Content coordinates (touch plus scroll) of a dragged handle; Integer.MIN_VALUE when no
	 * handle is dragged, which makes drawSelectionHandles draw both handles and no drag cursor.
	 */
	private int dragX;
	private int dragY;
	/**
	 * Reusable buffers for reading the canvas matrix in drawSelectionHandles without allocating on
	 * each frame.
	 */
	private final float[] matrixValues;
    private Matrix scratchMatrix;
    /**
     * Offsets of the range passed to startDrag; while a move stays inside it the selection is left
     * alone, and the first move outside clears both to -1.
     */
    private int anchorMin;
    private int anchorMax;
    /**
     * Command bar position last shown by showContextMenu, compared with the position recomputed in
     * drawSelectionHandles to detect that the bar has to move.
     */
    private float lastAnchorX;
    private float lastAnchorY;
    /**
     * On-screen positions (content minus scroll) of the right and left handles, taken at the
     * bottom of their lines, reset on every draw and used as hit-test centres by onTouchEvent.
     */
    private float secondY;
	private float secondX;
	private float firstY;
	private float firstX;
	/**
	 * Canvas x-scale measured when the handles were last drawn; handle radius and touch ranges are
	 * divided by it so they keep the same on-screen size under zoom.
	 */
	private float scale;
	/**
	 * Time of the last auto-scroll during a drag, used to hold back further selection changes for
	 * 200 ms after the view scrolls.
	 */
	private long lastScrollTime;
	/**
	 * Set by startDrag or a handle grab until the finger lifts; while it is set, onTouchEvent
	 * consumes every event.
	 */
	private boolean dragActive;

	/**
	 * Hides command bar type 13, then acts on an attachment found in the range or, failing that,
	 * hands a short range of at most 20 characters to the write session; longer ranges without an
	 * attachment are left untouched.
	 */
	static void openSpanAt(TextSelectionController controller, Editable editable, int start, int end)
	{
		((FiiNote)controller.host).commandBar.dismiss();
		((FiiNote)controller.host).commandBar.hide(13);
		AttachmentSpan[] spans=editable.getSpans(start, end, AttachmentSpan.class);
		int index;
		// last span that starts inside the range
		for(index=spans.length-1;index>=0;index--)
		{
			int spanStart=editable.getSpanStart(spans[index]);
			if(spanStart>=start&&spanStart<end)
				break;
		}
		// index is -1 when no attachment starts inside [start, end), for example when an
		// attachment begins before start and only overlaps the range.
		if(index>=0)
		{
			controller.host.getEditor().drawHandler.moveItemToSpan(spans[index]);
		}
		else if(end-start<=20)
		{
			controller.host.getEditor().writeSession.selectSpanRange(editable, start, end);
		}
	}

	/**
	 * Shows the same menu as showInsertMenu.
	 */
	static void showOverlayMenu(TextSelectionController controller, View anchor)
	{
		showInsertMenu(controller, anchor);
	}

	/**
	 * Copy and paste popup; the chosen row goes to a SelectionMenuCallback built with the
	 * editable.
	 */
	static void showCopyPasteMenu(TextSelectionController controller, View anchor, Editable editable)
	{
		String[] items={((Context)controller.host).getString(android.R.string.copy),
				((Context)controller.host).getString(android.R.string.paste)};
		SelectionMenuCallback callback=new SelectionMenuCallback(controller, editable);
		// Popup width is at least 130dp and grows to the anchor's width, so it is never narrower
		// than the anchor.
		int dialogWidth=(int)(130*AppSettings.density);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		ListPopup menu=new ListPopup((Context)controller.host,null,-1,dialogWidth);
		menu.callback=callback;
		menu.listView.setAdapter(new PopupMenuAdapter((Context)controller.host, items, -1, 0, menu, false));
		// Centers the popup under the anchor: at density 2 the popup is 260 px, and for a 100 px
		// anchor the offset is (100-260)/2 = -80; an anchor wider than 260 px gives 0.
		int offset=awidth>0?(-dialogWidth+awidth)/2:0;
		menu.popupWindow.showAsDropDown(anchor,offset,0);
	}

	/**
	 * Three-row popup for a range: two text rows and a third row whose first character a WriteSpan
	 * draws as a handwritten sample glyph.
	 */
	static void showHyperlinkMenu(TextSelectionController controller, View anchor, FiiEditText text, Editable editable, int start, int end)
	{
		int dialogWidth=(int)(160*AppSettings.density);
		CharSequence[] items=new CharSequence[3];
		items[0]=((Context)controller.host).getString(R.string.hyperlink);
		items[1]=((Context)controller.host).getString(R.string.edit);
		FiiSpannableStringBuilder builder=new FiiSpannableStringBuilder("\uFFFC \u2192 f");
		Paint.FontMetricsInt fmi=new Paint.FontMetricsInt();
		Paint paint=new Paint();
		paint.setTextSize(22*AppSettings.density*0.9f);
		paint.getFontMetricsInt(fmi);
		// Replaces the measured top and bottom with fixed heights scaled by density and 0.9; at
		// density 2, top is (int)(-41.832+0.5) = -41 and bottom is (int)(52.56+0.5) + top = 53 -
		// 41 = 12.
		fmi.top=(int)(-23.24f*AppSettings.density*0.9f+0.5f);
		fmi.bottom=(int)(29.2f*AppSettings.density*0.9f+0.5f)+fmi.top;
		int[] segments={29,10};
		float strokeScale=23.652f*AppSettings.density/222;
		// handwritten sample glyph shown in the third menu item
		InkStroke strokes=new InkStroke(null, AppSettings.sampleStroke, AppSettings.sampleStroke.length, segments, 2, false, 222, strokeScale, 1, false,
				103, -172, 74);
		WriteSpan glyphSpan=new WriteSpan(new CharStyle(-1,
				strokes, 0, 0, 0, 0xff000000, false, 0, AppSettings.getInstance((Context)null).wordSpacing, false, false, false,
				false), fmi);
		glyphSpan.setFocused(true);
		builder.setSpan(glyphSpan, 0, 1, 33);
		items[2]=builder;
		// The callback receives the anchor, range and view along with the editable.
		ContextMenuCallback callback=new ContextMenuCallback(controller, anchor, editable, start, end, text);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		ListPopup menu=new ListPopup((Context)controller.host,null,-1,dialogWidth);
		menu.callback=callback;
		menu.listView.setAdapter(new PopupMenuAdapter((Context)controller.host, items, 2, R.drawable.option2,
				menu, false));
		int offset=awidth>0?(-dialogWidth+awidth)/2:0;
		menu.popupWindow.showAsDropDown(anchor,offset,0);
	}

	/**
	 * match may be null; then the link text row is left out and only the two fixed rows are shown.
	 */
	static void showLinkMenu(TextSelectionController controller, View anchor, MatchRange match, Editable editable)
	{
		CharSequence[] items=new CharSequence[match==null?2:3];
		int index;
		if(match!=null)
		{
			items[0]=match.text;
			index=1;
		}
		else
		{
			index=0;
		}
		items[index]=((Context)controller.host).getString(R.string.hyperlink);
		items[index+1]=((Context)controller.host).getString(R.string.more_);
		LinkMenuCallback callback=new LinkMenuCallback(controller, match, editable, items, anchor);
		int dialogWidth=(int)(200*AppSettings.density);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		ListPopup menu=new ListPopup((Context)controller.host,null,-1,dialogWidth);
		menu.callback=callback;
		// The last row, at items.length-1, is passed to the adapter together with the QR icon.
		menu.listView.setAdapter(new PopupMenuAdapter((Context)controller.host, items, items.length-1,
				R.drawable.qrcode_w, menu, false));
		int offset=awidth>0?(-dialogWidth+awidth)/2:0;
		menu.popupWindow.showAsDropDown(anchor,offset,0);
	}

	/**
	 * Six-row popup that uses the shared callback field, the same ToolbarMenuCallback instance
	 * that showToolbarMenu uses.
	 */
	static void showInsertMenu(TextSelectionController controller, View anchor)
	{
		String[] items={((Context)controller.host).getString(android.R.string.search_go),
				((Context)controller.host).getString(R.string.url), ((Context)controller.host).getString(R.string.file),
				((Context)controller.host).getString(R.string.page), ((Context)controller.host).getString(R.string.bookmark),
				((Context)controller.host).getString(R.string.contact)};
		int dialogWidth=(int)(130*AppSettings.density);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		ListItemArrayAdapter<String> adp=new ListItemArrayAdapter<String>((Context)controller.host, R.layout.popup_menu_list_item2,
				R.id.list_item_tv, items);
		ListPopup menu=new ListPopup((Context)controller.host,adp,-1,dialogWidth);
		menu.callback=controller.callback;
		int offset=awidth>0?(-dialogWidth+awidth)/2:0;
		menu.popupWindow.showAsDropDown(anchor,offset,0);
	}

	/**
	 * Rows for cut, copy, paste, delete, select all and select; like showInsertMenu, it hands the
	 * chosen row to the shared callback field.
	 */
	final void showToolbarMenu(View anchor)
	{
		String[] items={((Context)host).getString(android.R.string.cut), ((Context)host).getString(android.R.string.copy),
				((Context)host).getString(android.R.string.paste), ((Context)host).getString(R.string.delete),
				((Context)host).getString(android.R.string.selectAll), ((Context)host).getString(R.string.select)};
		int dialogWidth=(int)(130*AppSettings.density);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		ListItemArrayAdapter<String> adp=new ListItemArrayAdapter<String>((Context)host, R.layout.popup_menu_list_item2,
				R.id.list_item_tv, items);
		ListPopup menu=new ListPopup((Context)host,adp,-1,dialogWidth);
		menu.callback=callback;
		int offset=awidth>0?(-dialogWidth+awidth)/2:0;
		menu.popupWindow.showAsDropDown(anchor,offset,0);
	}

    /**
     * Reacts to a selection change from the editor; it does nothing while the host is locked or
     * not in cursor mode 2, and accepts the two offsets in either order.
     */
    public final void updateSelection(int offsetStart,int offsetEnd)
	{
    	if(host.isLocked()||host.getCursorPosition()!=2)
    		return;
    	FiiSpannableStringBuilder cs=(FiiSpannableStringBuilder)host.getEditor().getText();
    	host.setTextStyle(false,0, true);
		
		// off is the larger and off1 the smaller offset, so a backwards selection such as (9, 4)
		// gives off=9 and off1=4.
		int off=(offsetStart>offsetEnd)?offsetStart:offsetEnd;
		int off1=(offsetStart>offsetEnd)?offsetEnd:offsetStart;
		

		// A non-empty range refreshes the FiiNote toolbar unless a draw-handler drag is running;
		// the refresh argument is true only when a current page exists and is full screen.
		if(off!=off1)
		{
			
			if(host instanceof FiiNote)
			{
				if(!((FiiNote)host).editor.drawHandler.isDragging())
				{
					((FiiNote)host).menuScroll.refreshToolbar((AppSettings.currentPage==null || !AppSettings.currentPage.isFullScreen())?false:true);
					
				}
			}
			else
			{
				host.getEditor().invalidate();
			}
		}
		else
		{
			// Caret case: command bar 13 is hidden first; during a draw-handler drag the caret
			// context menu is shown in portrait, the toolbar is refreshed, and the method returns
			// without touching skipNextCursorHandle.
			if(host instanceof FiiNote)
			{
				((FiiNote)host).commandBar.hide(13);
				if(((FiiNote)host).editor.drawHandler.isDragging())
				{
					if(!host.isLandscape())
					{
						showContextMenu(host.getEditor(), false, off1, off1);
					}
					((FiiNote)host).menuScroll.refreshToolbar((AppSettings.currentPage==null || !AppSettings.currentPage.isFullScreen())?false:true);
					return;
				}
			}
			// skipNextCursorHandle suppresses the cursor handle exactly once and is then cleared. A cursor moved by
			// typing or an insert only shows where it is; a tap's own action (ticking a to-do) runs in WriteHandler.selectAt.
			if(!AppSettings.skipNextCursorHandle&&!host.isLandscape())
				host.getEditor().invalidate();
			else
				AppSettings.skipNextCursorHandle=false;
		}
	}
	/**
	 * Starts a selection drag unless the write session exists with cursorX above -1000; it
	 * switches the host text style on and records a non-empty initial range as an anchor.
	 */
	public final void startDrag(int type,int offsetStart,int offsetEnd)
    {
		if(host.getEditor().writeSession==null||!(host.getEditor().writeSession.cursorX>-1000))
		{
    	host.setTextStyle(true,type,true);
    	// Clearing offsetAboveFinger makes moves use the finger point itself and stops
    	// drawSelectionHandles from drawing handles during this drag.
    	offsetAboveFinger=false;
    	dragActive=true;
    	// A collapsed range sets no anchor, so the first move away from the selection end extends
    	// the selection.
    	if(offsetStart!=offsetEnd)
    	{
    		anchorMin=offsetStart;
    		anchorMax=offsetEnd;
    	}
    	else
    	{
    		anchorMax=-1;
    		anchorMin=-1;
    	}
    	host.getEditor().invalidate();
		}
    }
    /**
     * Draws the selection handles when b is set and may also reschedule the command bar; b is
     * combined with offsetAboveFinger and the host's selection-active flag.
     */
    public final void drawSelectionHandles(Canvas c,boolean b)
    {
    	 // Handle positions are cleared on every call so onTouchEvent cannot grab a handle that
    	 // this frame did not draw.
    	 secondY=-Float.MAX_VALUE;
    	 secondX=-Float.MAX_VALUE;
    	 firstY=-Float.MAX_VALUE;
    	 firstX=-Float.MAX_VALUE;
    	 scale=1;
   
    	// dchandle means handles are drawn; dcupdateMenu means command bar 13 is shown or message
    	// 10 is pending, so the bar's anchor has to follow the selection.
    	boolean dchandle=offsetAboveFinger&&b&&!host.isSelectionActive();
    	boolean dcupdateMenu=host instanceof FiiNote&&(((FiiNote)host).commandBar.getShownType()==13||((FiiNote)host).handler.hasMessages(10));
    	if((dchandle||dcupdateMenu))
    	{
    		if(host.getCursorPosition()!=2)
				return;
	    	final FiiEditText editor=host.getEditor();
	    	
    		// Nothing is drawn while the write session has cursorX above -1000, nor below when the
    		// selection is collapsed.
    		if((host.getEditor().writeSession==null||!(host.getEditor().writeSession.cursorX>-1000)))
    		{
    	
    		int startOffset=editor.getSelectionStart();
        	int endOffset=editor.getSelectionEnd();
        	if(startOffset!=endOffset)
        	{
        	// min and max are the smaller and larger offsets; switched records that the selection
        	// start lies after its end, the state a left-handle grab leaves behind.
        	int min=endOffset;
        	int max=endOffset;
        	boolean switched=startOffset>endOffset;
        	if(switched)
        	{
        		max=startOffset;
        	}
        	else
        	{
        		min=startOffset;
        	}
    		final float pl=editor.getPaddingLeft();
			final int maxLine=editor.getLineHeight();
			final Layout l=editor.getLayout();
 
			if(l!=null)
			{
			// baseline is the line top plus the line height, the y just under the line of min,
			// where the handle circle begins.
			int baseline=l.getLineTop(l.getLineForOffset(min))+maxLine;
			float left=l.getPrimaryHorizontal(min)+pl;
			if(dcupdateMenu)
        	{
				// Uses the same anchor formula as showContextMenu, so an unchanged selection
				// yields exactly lastAnchorX and lastAnchorY.
				float ty=baseline-maxLine-38*AppSettings.density-editor.getScrollY();
				float ndx=Math.min(l.getWidth()+2*pl-220*AppSettings.density,left-editor.getScrollX());
				if(ndx!=lastAnchorX||ty!=lastAnchorY)
				{
					
					// When the old and new anchors are both above the view top nothing is
					// rescheduled; otherwise the bar is hidden and message 10 is posted again
					// after 500 ms, so each new position pushes the bar back until the selection
					// stops moving.
					if(!(ty<0&&lastAnchorY<0))
					{
						// menu position changed, show it again once the selection settles
						((FiiNote)host).commandBar.hide(13);
						((FiiNote)host).handler.removeMessages(10);
						((FiiNote)host).handler.sendEmptyMessageDelayed(10, 500);
					}
				}
        	}
			
        	if(dchandle)
			{
			c.save();
			c.getMatrix(scratchMatrix);
        	scratchMatrix.getValues(matrixValues);
        	// The x-axis scale is the length of the matrix's first column, sqrt(sx*sx + ky*ky),
        	// which also holds under rotation; a plain 2x zoom gives 2 and halves the radius in
        	// canvas units, keeping it 8dp on screen.
        	float sx = matrixValues[Matrix.MSCALE_X];
            float ky = matrixValues[Matrix.MSKEW_Y];
            scale = (float) Math.sqrt(sx * sx + ky * ky);
        	Paints.roundPaint.setColor(Paints.colorFg);
			Paints.roundPaint.setStrokeWidth(1.5f*AppSettings.density/scale);
			
        	// The fill contrasts with the foreground: white when the foreground is opaque black,
        	// black otherwise; the outline uses the foreground color.
        	Paints.solidFillPaint.setColor(0xff000000==Paints.colorFg?0xffffffff:0xff000000);
        	float leftHandleRadius = 8*AppSettings.density/scale;
        	
			// During a handle drag the moving handle is not drawn: a left-handle grab leaves the
			// selection switched, so only the right handle appears, and a right-handle grab leaves
			// it unswitched, so only the left one appears.
			if(dragX==Integer.MIN_VALUE||!switched)
			{
				// Circles are centered one radius below the line bottom, so their tops touch it.
				c.drawCircle(left, baseline+leftHandleRadius, leftHandleRadius, Paints.solidFillPaint);
				c.drawCircle(left, baseline+leftHandleRadius, leftHandleRadius, Paints.roundPaint);
			}
			firstY=baseline-editor.getScrollY();
			firstX=left-editor.getScrollX();
			// Draw right handle
				int baseline1=maxLine+l.getLineTop(l.getLineForOffset(max));
				float right;
				// The right x falls back to the primary horizontal position, and then to 60dp
				// right of the left handle, when the layout throws for max.
				try{
					right=l.getSecondaryHorizontal(max)+pl;
				}
				catch(Exception e)
				{
					try{
					right=l.getPrimaryHorizontal(max)+pl;
					}
					catch(Exception e2)
					{
						right=60*AppSettings.density+left;
					}
				}
				if(dragX==Integer.MIN_VALUE||switched)
				{
					c.drawCircle(right, baseline1+leftHandleRadius, leftHandleRadius, Paints.solidFillPaint);
					c.drawCircle(right, baseline1+leftHandleRadius, leftHandleRadius, Paints.roundPaint);
				}
				secondY=baseline1-editor.getScrollY();
				secondX=right-editor.getScrollX();
				// While a handle is dragged, the drag cursor is drawn at the finger point in
				// content coordinates.
				if(dragX!=Integer.MIN_VALUE)
				{
					ShapeTool.drawCursor(c, dragX, dragY, scale);
				}
				c.restore();
			}
			}
    		}
    	}
    	}
    }
	/**
	 * Language picker listing the 13 supported languages, plus the device language first when it
	 * is not among them; the row matching defOcrLang is preselected, and the code list goes to
	 * OptionPickerCallback.
	 */
	public final void showLanguageMenu(View anchor,OnCompleteCallback onComplete)
	{
		// Display names aligned by index with LOCALES; both arrays hold 13 entries, matching the
		// fixed size of ddisplay.
		String[] ptbr={"English","Deutsch","Español","Français","Magyar","Italiano","日本語","한국어","Português(Brasil)","Русский","Türkçe","中文简体","中文繁體"};
		int dialogWidth=(int)(160*AppSettings.density);
		int offset=0;
		String defLang=AppSettings.getInstance((Context)null).defOcrLang;
		Locale loc=Locale.getDefault();
		String lang=loc.getLanguage().toLowerCase();
		String lcn=loc.getCountry().toUpperCase();
		String lname=loc.getDisplayLanguage();
		int lindex=findLocaleIndex(LOCALES, lang, lcn);
		String[] llanguage=new String[LOCALES.length+(lindex==-1?1:0)];
		String[] ddisplay=new String[13+(lindex==-1?1:0)];
		int ldex=0;
		// Unsupported device language: row 0 holds its own code and display name and every
		// supported language shifts down one row; index stays 0, selecting the device language,
		// when defOcrLang matches none.
		if(lindex==-1)
		{
			// the device language is not supported; list it first
			ldex++;
			ddisplay[0]=lname;
			llanguage[0]=lang;
			int index=0;
			for(int i=0;i<LOCALES.length;i++)
			{
				llanguage[ldex+i]=LOCALES[i];
				ddisplay[ldex+i]=ptbr[i];
				if(LOCALES[i].equals(defLang))
				{
					index=ldex+i;
				}
			}
			ldex=index;
		}
		else
		{
			// Supported device language: it moves to row 0 and the others keep their order after
			// it; with a French device the rows are fr, en, de, es and so on, a defOcrLang of de
			// sets index 2, and a defOcrLang of fr leaves index at 0.
			llanguage[0]=LOCALES[lindex];
			ddisplay[0]=ptbr[lindex];
			int index=0;
			for(int i=0,j=1;i<LOCALES.length;i++)
			{
				if(i!=lindex)
				{
					llanguage[j]=LOCALES[i];
					ddisplay[j++]=ptbr[i];
					if(LOCALES[i].equals(defLang))
					{
						index=j-1;
					}
				}
			}
			ldex=index;
		}
		
		OptionPickerCallback callback=new OptionPickerCallback(this,llanguage,anchor,onComplete);
		int awidth=anchor.getWidth();
		if(dialogWidth<awidth)
			dialogWidth=awidth;
		
		ListItemArrayAdapter<String> adp;
		adp=new ListItemArrayAdapter<String>((Context)host, R.layout.popup_menu_list_item, R.id.list_item_tv, ddisplay);
		
        // ldex, the preselected row, is passed where the other menus pass -1.
        ListPopup menu=new ListPopup((Context)host,adp,ldex,dialogWidth);
        menu.callback=callback;
        
        if(awidth>0)
        {
        	offset=(-dialogWidth+awidth)/2;
        }
        
        // Clipping is turned off so the popup may extend past the screen edges.
        menu.popupWindow.setClippingEnabled(false);
        menu.popupWindow.showAsDropDown(anchor,offset ,0);
	}
	/**
	 * Shows the context menu for a non-empty selection in non-empty text, with the offsets ordered
	 * smaller first and mustDraw set.
	 */
	public final void showSelectionMenu(FiiEditText value)
	{
		final FiiEditText text=value;
		Editable a=text.getText();
		if(a.length()>0)
		{	
	    	int start1=Selection.getSelectionStart(a);
			int end1=Selection.getSelectionEnd(a);
			if(start1!=end1)
			{
				int start=start1>end1?end1:start1;
				int end=start1>end1?start1:end1;
				showContextMenu(text,true,start,end);
			}
		}
	}
	
	/**
	 * Trimmed text of the link or range from the last showContextMenu call, or null when there is
	 * none, when it is blank, or when it contains an object-replacement character.
	 */
	String linkText;
	/**
	 * mustDraw forces the bar; otherwise it appears only when no command bar is shown (type -1). A
	 * caret gets a bar only over a web, email or phone link, and a tap on a checkbox line toggles
	 * the box instead.
	 */
	public final void showContextMenu(FiiEditText value,boolean mustDraw,int start,int end)
	{
		// Hosts other than FiiNote only get highlighting, and only for a non-empty range.
		if(!(host instanceof FiiNote))
		{
			if(start!=end)
				host.setHighlight(true);
			return;
		}
		
		final FiiEditText text=value;
		Editable a=text.getText();
		int hl=0;
		if(mustDraw||((FiiNote)host).commandBar.getShownType()==-1)
		{
			final MatchRange match;
			if(start==end)
			{
				// ls and le bound the caret's line: ls is just after the previous newline and le
				// is the next newline or the text end; for "ab\ncd" with the caret at 4, ls is 3
				// and le is 5.
				int ls;
				if(start==0)
					ls=0;
				else
					ls=TextUtils.lastIndexOf(a, '\n',start-1)+1;
				int le=TextUtils.indexOf(a, '\n',start);
				if(le==-1)
					le=a.length();
				
				if(ls==le)//no text
				{
					return;
				}
				// A checkbox span at the start of the line means a to-do line; the box is toggled
				// and no bar is shown.
				CheckboxSpan[] cs=a.getSpans(ls, ls, CheckboxSpan.class);
				if(cs.length==1)//checkbox
				{
					((FiiNote)host).toggleCheckbox(cs[0],text);
					return;
				}
				
				match=findLinkAt(a, ls, le, start, end);
				if(match==null)//link not found
				{
					return;
				}
			}
			else
			{
				CheckboxSpan[] cs=a.getSpans(start, start, CheckboxSpan.class);
				// For a range, the checkbox is toggled only when the range is exactly one whole
				// line: it starts at a line start, contains no newline, and ends at a newline or
				// the text end.
				if(cs.length==1&&(start==0||a.charAt(start-1)=='\n')
						&&TextUtils.indexOf(a, '\n',start,end)==-1
						&&(end==a.length()||a.charAt(end)=='\n'))
				{
					((FiiNote)host).toggleCheckbox(cs[0],text);
					return;
				}
				// A range touching a NoteLinkSpan skips link detection.
				if(a.getSpans(start, end, NoteLinkSpan.class).length>0)
				{
					match=null;
				}
				else
				{
				// Link detection is limited to the line that contains start; a range that runs
				// past that line's newline gets no match.
				int ls=TextUtils.lastIndexOf(a, '\n',start)+1;
				int le=TextUtils.indexOf(a, '\n',start);
				if(le==-1)
				{
					le=a.length();
					match=findLinkAt(a, ls, le, start, end);
				}
				else
				{
					if(le<end)
					{
						//one line only for link
						match=null;
					}
					else
					{
						match=findLinkAt(a, ls, le, start, end);
					}
				}
				}
			}
			String ltext = null;
			float cx = -Float.MAX_VALUE,cy = -Float.MAX_VALUE;
			if(start>=0&&end<=a.length())
			{
			if(start==end)
			{
				// In the caret case match is non-null here, because a missing link returned
				// earlier; its text is used only when it lies inside the buffer.
				if(match.start<match.end&&match.start>=0&&match.end<=a.length())
            	{
            		String substring=TextUtils.substring(a, match.start, match.end);
                	if(substring.indexOf('\uFFFC')==-1)
                	{
                		substring=substring.trim();
                		if(substring.length()>0)
                			ltext=substring;
                	}
            	}
				// Bit 0 of hl marks that a HighlightSpan touches the caret or range, which selects
				// the unhighlight icon below.
				if(a.getSpans(start,start, HighlightSpan.class).length>0)
				{
					hl|=1;
				}
			}
			else
			{
			if(TextUtils.indexOf(a, '\uFFFC',start,end)==-1)
			{
				String substring=TextUtils.substring(a, start, end).trim();
				if(substring.length()>0)
					ltext=substring;
			}
			if(a.getSpans(start,end, HighlightSpan.class).length>0)
			{
				hl|=1;
			}
			}
			// The bar position is computed only for an Editor; otherwise cx and cy stay at
			// -Float.MAX_VALUE.
			if(text instanceof Editor)
			{
			final Layout l=text.getLayout();
			if(l!=null)
			{
				final float pl=text.getPaddingLeft();
				final int maxLine=text.getLineHeight();
				final int baseline=l.getLineTop(l.getLineForOffset(start))+maxLine;
				final float left=l.getPrimaryHorizontal(start)+pl;
				// cy is the top of the start line minus 38dp minus the scroll, and cx is the
				// start's on-screen x capped at the text width plus both paddings minus 220dp; at
				// density 2 with line top 500 and scrollY 100, cy = 500 - 76 - 100 = 324.
				cy=baseline-maxLine-38*AppSettings.density-text.getScrollY();
				cx=Math.min(l.getWidth()+pl*2-220*AppSettings.density,left-text.getScrollX());
			}
			}
			}
			linkText=ltext;
			// A range gets the four-button bar: the third icon pair depends on whether linkText
			// was found and the fourth on bit 0 of hl, and type 13, the type drawSelectionHandles
			// checks, is passed only for an Editor.
			if(start!=end)
			{
    		((FiiNote)host).commandBar.showFourButtons(((FiiNote)host).commandBar.menuIcon,new ToolbarClickListener2(this),bothSidesIcon,new SelectionSearchClickListener(this,a, text),linkText!=null?attachQrIcons:translateEditIcons,new SpanActionClickListener(this,match, a, text, start, end)
    				,formatBrushIcon,new CopyClickListener(this,a)
    		,(hl&1)!=0?unhighlightIcon:highlightIcon,new EditTextClickListener(this,text),cx,cy,((text instanceof Editor)?13:0));
			}
			else
			{
				((FiiNote)host).commandBar.showCursorBar(linkText!=null?attachQrIcons:translateEditIcons,new SpanClickListener(this,a, match, start, end,text), cx,cy);
			
			}
			// Stored for drawSelectionHandles, which reschedules the bar when the recomputed
			// anchor differs.
			lastAnchorX=cx;
			lastAnchorY=cy;	
		}
	}
	/**
	 * Shared by showInsertMenu and showToolbarMenu.
	 */
	ListPopupCallback callback = new ToolbarMenuCallback(this);
	/**
	 * Icon strings built in the constructor for a FiiNote host, null otherwise.
	 */
	private SpannableStringBuilder bothSidesIcon;
	private SpannableStringBuilder formatBrushIcon;
	private SpannableStringBuilder highlightIcon;
	private SpannableStringBuilder unhighlightIcon;
	private SpannableStringBuilder translateEditIcons;
	private SpannableStringBuilder attachQrIcons;
	/**
	 * Returns true when the event belongs to a selection drag. With mustActive and no drag
	 * running, an ACTION_DOWN near a drawn handle starts a handle drag; once a drag is active,
	 * moves extend the selection and lifting the finger ends it.
	 */
	public final boolean onTouchEvent(int action,float x,float y,boolean mustActive)
	{
		
		if(host.getCursorPosition()!=2)
			return false;
    	final FiiEditText editor=host.getEditor();
		
		if(!dragActive&&mustActive)
		{
		// Only a down event can grab a handle, and only after drawSelectionHandles has recorded
		// positions.
		if(action!=MotionEvent.ACTION_DOWN||firstX==-Float.MAX_VALUE)
			return false;
			
		// Hit box around a handle: 24dp either side horizontally, and from 16dp above to 32dp
		// below the recorded line bottom, all divided by scale; at density 2 and scale 1 that is
		// 48 px either side and from 32 px above to 64 px below.
		float range=24*AppSettings.density;
		float handleLine=(range-8*AppSettings.density)/scale;
		float handleAbove=(range+8*AppSettings.density)/scale;
		
		if(x>(int)(firstX-range/scale)&&x<(int)(firstX+range/scale))
    	{
			if(y>firstY-handleLine&&y<(int)(firstY+handleAbove))
    		{
    			int a=editor.getSelectionStart();
  			   	int b=editor.getSelectionEnd();
  			   	// A collapsed selection cannot be grabbed here; the event falls through to the
  			   	// other handle's check.
  			   	if(a==b)
  			   		;
  			   	else
  			   	{
  			   	// Left handle: the selection is reordered so its start is the larger offset,
  			   	// leaving the smaller one as the selection end that extendSelection moves.
  			   	if(a<b)
  			   	{
  			   		int t=b;
  			   		b=a;
  			   		a=t;
  			   		Selection.setSelection(editor.getText(),a,b);  
  			   	}
  			   	// A grab sets offsetAboveFinger again, so moves pick the point 32dp above the
  			   	// finger, and records the finger position in content coordinates.
  			   	offsetAboveFinger=true;
  			   	dragActive=true;
  			   	anchorMax=-1;
  			   	anchorMin=-1;
  			   	dragX=(int)x+editor.getScrollX();
  			   	dragY=(int)y+editor.getScrollY();
  			   	editor.invalidate();
  			   	
	        	return true;
  			   	}
    		}
        	
    	}
		if(x>(int)(secondX-range/scale)&&x<(int)(secondX+range/scale))
		{
			if(y>secondY-handleLine&&y<(int)(secondY+handleAbove))
			{
				int a=editor.getSelectionStart();
				int b=editor.getSelectionEnd();
				if(a==b)
					;
				else
				{
				// Right handle: the selection is ordered smaller first, so the larger offset is
				// the moving end.
				if(a>b)
				{
				Selection.setSelection(editor.getText(),b,a); 
				
				}

				offsetAboveFinger=true;
	       			   	dragActive=true;
	       	anchorMax=-1;
	       	anchorMin=-1;
	        dragX=(int)x+editor.getScrollX();
				dragY=(int)y+editor.getScrollY();
				editor.invalidate();
				  	
		        	return true;
				}
			}
		}
    	}
		
		if(dragActive)
		{
			if(action==MotionEvent.ACTION_MOVE)
			{
				try{
					// The drag point is updated only for handle drags; a drag from startDrag
					// leaves dragX at Integer.MIN_VALUE and draws no drag cursor.
					if(dragX!=Integer.MIN_VALUE)
					{
						dragX=(int)x+editor.getScrollX();
						dragY=(int)y+editor.getScrollY();
					}
				final int of=offsetAboveFinger?(int)(32*AppSettings.density):0;
				int pos=editor.getOffset(editor.getLayout(),(int)x, (int)y-of,false);
				// The selection is extended only when the point differs from the current end and
				// lies outside the anchor range set by startDrag, if there is one.
				if(pos!=editor.getSelectionEnd()&&(anchorMax==-1||pos>anchorMax||pos<anchorMin))
				{
					
					// Within 200 ms of an auto-scroll no change is made; each time
					// bringPointIntoView scrolls, the timer restarts, so a finger held at the edge
					// scrolls in steps.
					if(System.currentTimeMillis()-lastScrollTime>=200)
					{
						if(editor.bringPointIntoView(pos))
						lastScrollTime=System.currentTimeMillis();
					
						Selection.extendSelection((Spannable)editor.getText(), pos);
						anchorMax=-1;
						anchorMin=-1;
						editor.invalidate();
					}
				}
				}
				catch(Exception e)
				{
				}
			}
			else if(action==MotionEvent.ACTION_UP||action==MotionEvent.ACTION_CANCEL)
			{
				
				// On release or cancel, the context menu is shown for the final selection, every
				// drag field returns to its idle value, and the text style is switched off.
				showSelectionMenu(editor);
				secondY=-Float.MAX_VALUE;
		    	 secondX=-Float.MAX_VALUE;
		    	 firstY=-Float.MAX_VALUE;
		    	 firstX=-Float.MAX_VALUE;
		    	 scale=1;
				dragY=Integer.MIN_VALUE;
		    	 dragX=Integer.MIN_VALUE;
				dragActive=false;
				anchorMax=-1;
				anchorMin=-1;
				offsetAboveFinger=true;
				host.getEditor().invalidate();
				host.setTextStyle(false,0,false);
			}
			return true;
		}
		return false;
	}
	/**
	 * Maps a language and country to an entry of lval: pt with BR becomes pt-BR, zh with CN
	 * becomes zh-Hans, and zh with any other country becomes zh-Hant; other languages match by
	 * bare code, so pt with PT returns -1.
	 */
	private static int findLocaleIndex(String[] lval, String val, String cn)
	{
		if(val.equals("pt")&&cn.equals("BR"))
		{
			val="pt-BR";
		}
		else if(val.equals("zh"))
		{
			if(cn.equals("CN"))
			{
				val="zh-Hans";
				
			}
			else
			{
				val="zh-Hant";
				
			}
		}
		for(int i=0;i<lval.length;i++)
		{
			if(val.equals(lval[i]))
			{
				return i;
			}
		}
		return -1;
	}
	/**
	 * Returns the supported code for the device locale, or the bare language code when it is
	 * unsupported.
	 */
	public static String getSupportedLocale()
	{
		String[] lval=LOCALES;
		
		Locale loc=Locale.getDefault();
		String lang=loc.getLanguage().toLowerCase();
		String lcn=loc.getCountry().toUpperCase();
		int lindex=findLocaleIndex(lval, lang, lcn);
		if(lindex!=-1)
			return lval[lindex];
		else return lang;
	}
	/**
	 * Codes in the row order that showLanguageMenu shows, aligned with its display names.
	 */
	private static final String[] LOCALES={"en", "de", "es", "fr", "hu", "it", "ja", "ko", "pt-BR", "ru", "tr", "zh-Hans", "zh-Hant"};

    /**
     * Filters passed to findLinkMatch: the transform and match filter for phone numbers, and a
     * match filter for web addresses.
     */
    public final static Linkify.TransformFilter phoneTransform = new DigitsTransformFilter();

    public final static Linkify.MatchFilter phoneFilter = new DigitCountMatchFilter();

    public static final Linkify.MatchFilter webFilter = new AtSignMatchFilter();
	
    public static final String buildLinkUrl(String linkText,String[] scheme,Matcher m, Linkify.TransformFilter filter)
	{
		boolean hasPrefix=false;
		String url=linkText;
		if (filter != null) {
            url = filter.transformUrl(m, linkText);
        }
		for (int i = 0; i < scheme.length; i++) {
            if (url.regionMatches(true, 0,
            		scheme[i], 0,
            		scheme[i].length())) {
                hasPrefix = true;

                // Fix capitalization if necessary
                if (!url.regionMatches(false, 0,
                		scheme[i], 0,
                		scheme[i].length())) {
                    url = scheme[i] +
                    url.substring(scheme[i].length());
                }

                break;
            }
        }
		if (!hasPrefix) {
            url = scheme[0] + url;
        }
		return url;
	}
	/**
	 * Tries web addresses, then email, then phone, and returns the first kind that covers the
	 * range, or null.
	 */
	private static final MatchRange findLinkAt(Editable a, int ls,int le,int start,int end)
	{
		MatchRange match;
		match = findLinkMatch(a,Patterns.WEB_URL, new String[]{
                "http://", "https://", "rtsp://"
            }, webFilter, null,ls, le, start, end);
		if(match==null)
		{
            match = findLinkMatch(a,Patterns.EMAIL_ADDRESS, new String[]{
                    "mailto:"
                }, null, null,ls, le, start, end);
            if(match==null)
            match = findLinkMatch(a,Patterns.PHONE, new String[]{
                    "tel:"
                }, phoneFilter, phoneTransform,ls, le, start, end);
	     }
		return match;
		}
	private static final MatchRange findLinkMatch(Spannable text, final Pattern p,
            final String[] schemes, final Linkify.MatchFilter matchFilter,
            final Linkify.TransformFilter transformFilter,int ls,int le,int start,int end) {
			MatchRange match=null;
        final Matcher m = p.matcher(text).region(ls, le);
        while (m.find()) {
            final int s = m.start();
            final int e = m.end();
			// the match has to cover the whole selection
			if(s>start||(e)<end)
				continue;

            // A null filter accepts every match, as for email addresses.
            if (matchFilter == null || matchFilter.acceptMatch(text, s, e)) {
            	match=new MatchRange();
                match.text = buildLinkUrl(m.group(0), schemes, m,transformFilter);
                match.start = s;
                match.end = e;
                match.pattern=p;
                
                break;
            }
        }
        return match;
    }
}
