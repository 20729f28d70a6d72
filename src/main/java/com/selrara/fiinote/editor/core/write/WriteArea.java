/*
 * Captures finger and stylus input for a handwriting strip and turns it into ink held by a
 * PenStrokeWriter, drawn into the editor's cursor layer and logged in an UndoHistory.
 * dispatchTouchEvent sends down, move and up events to onTouchDown, addStrokePoint and onTouchUp.
 * When penWriting is chosen on a down, moves instead trace a path and collect snapshot hit indexes
 * that are erased on release. state.state picks a fixed ruled canvas (1) or a horizontally
 * scrollable strip (0) whose atStart, fixedPosition, toolbarVisible and touchDownSelecting flags
 * steer both touch handling and onDraw. setPageState must run before any touch or draw, and commit
 * or reset end each session.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.undo.UndoHistory;
import com.selrara.fiinote.editor.stroke.PointTracker;
import com.selrara.fiinote.editor.stroke.PressureEstimator;
import com.selrara.fiinote.editor.stroke.input.StylusDetector;
import com.selrara.fiinote.text.WriteSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedWriter;
import com.gartabex.freenote.R;

import java.util.LinkedList;

public class WriteArea extends View 
{
	/**
	 * Cast from the constructor's Context, so constructing the view from any other Context throws
	 * ClassCastException.
	 */
	final FiiNoteBase activity;
	
	/**
	 * Chosen on each down; when true, moves trace strokePath and collect erase indexes instead of
	 * adding ink points.
	 */
	private boolean penWriting;
	/**
	 * Target canvas from cursorLayer.beginCanvas(7) that stroke drawing goes into; reset sets it
	 * to null and the next down or refreshBuffer obtains it again.
	 */
	private Canvas drawCanvas;
	/**
	 * Number of valid entries at the front of pointIndexes; set back to 0 after an erase or a
	 * cancel.
	 */
	private int pointCount;
	/**
	 * startX/startY hold the previous move position for sizing the invalidate box; lastIndex is
	 * the last recorded hit index, with -1 meaning none, so a run of samples over the same index
	 * is recorded once.
	 */
	private int startX, startY,lastIndex=-1;
	/**
	 * right == Integer.MIN_VALUE marks that no area is waiting to be invalidated; every path that
	 * invalidates sets it back to that sentinel.
	 */
	private Rect dirtyRect=new Rect();
	private Path strokePath=new Path();
	/**
	 * Event time of the last accepted sample; any sample less than 4 ms after it is dropped.
	 */
	private long lastEventTime;
	/**
	 * True from an accepted down until its up; moves are ignored while it is false.
	 */
	public boolean gestureActive;
	private int pointerId;
	/**
	 * Up to 50 distinct hit indexes per erase gesture; further distinct indexes are silently
	 * dropped once the array is full.
	 */
	private final short pointIndexes[] = new short[50];	
	/**
	 * pointBuffer steps between successive move positions at the snapshot scale, and tempPoint
	 * receives each step so no point objects are allocated per move.
	 */
	private final PointTracker pointBuffer = new PointTracker();
	private final PointF tempPoint = new PointF();
	/**
	 * True from the down's addPoint until the first continueStroke or extendStroke call succeeds;
	 * it is passed into those calls.
	 */
	private boolean strokePending;
	/**
	 * When set, onDraw paints strokePath over the cursor-layer bitmap.
	 */
	private boolean drawingPath;
	/**
	 * Page state read by almost every method; null until setPageState is called.
	 */
	HandwritingPad state;
	/**
	 * Set only by selectRange; commit uses it to decide whether the registration check applies.
	 */
	boolean selectMode;
	private boolean isStylus;
	protected final PenStrokeWriter inkEngine;
	public final UndoHistory inkCache;
	/**
	 * Running total of all horizontal shifts applied to inkEngine through scrollBy; undo callbacks
	 * compare against it to realign ink before restoring.
	 */
	protected int scrollOffset;
	/**
	 * True while ink is drawn unshifted from the left (or right, for RTL) edge; false once the
	 * stroke has entered the scroll zone and onDraw shows the strip translated.
	 */
	boolean atStart=true;
	/**
	 * Pins the strip in place; isInScrollZone only releases it when a point lands beyond the ink's
	 * far edge.
	 */
	boolean fixedPosition;
	/**
	 * Set by onDraw whenever the strip is scrolled and not pinned; a touch inside the handle
	 * margin clears it.
	 */
	private boolean touchDownSelecting;
	boolean toolbarVisible;
	private boolean selectionActive;
	
	private Paint fillPaint=new Paint();
	private Paint overlayPaint=new Paint();
	
	/**
	 * extendIcon is drawn inside hitRect, the drag-handle box onDraw rebuilds each frame and
	 * onTouchDown hit-tests; dragStartY is -1 when no drag is running, and dragStartOffset holds
	 * writeAreaAbove at the drag's start.
	 */
	private Drawable extendIcon;
	private RectF hitRect=new RectF();
	private int dragStartY=-1;
	private float dragStartOffset;
	/**
	 * Set only in frames where onDraw painted the delete icon, so onTouchDown tests for a tap on
	 * the icon only while it is visible.
	 */
	private boolean deleteHighlighted;
	private Drawable deleteIcon;
	private TextPaint labelPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	/**
	 * Message 1 is posted after an up in the scrollable strip and removed on the next down and on
	 * reset.
	 */
	private final Handler handler=new AutoRefreshHandler(this);
	
	public WriteArea(Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
		this.activity=(FiiNoteBase)ctx;
		inkEngine=new PenStrokeWriter();
		fillPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setStyle(Paint.Style.FILL);
		overlayPaint.setColor(0x80808080);
		this.setDrawingCacheEnabled(false);
		inkCache = new UndoHistory(ctx);
		
		deleteIcon = activity.getResources().getDrawable(R.drawable.close_delete);
		labelPaint.setColor(-9342607);
		extendIcon = activity.getResources().getDrawable(R.drawable.extend2_b);
	}

	/**
	 * onDraw fills the whole canvas with drawColor before anything else on every path, so
	 * reporting opaque lets the framework skip drawing what lies behind this view.
	 */
	@Override
    public boolean isOpaque() {
        return true;
    }

	// Builds the JSON body of a handwriting recognition request from the collected strokes.
	private static String buildRequest(LinkedList<StrokeBuffer> points, Rect bounds, String lang){
		// Returns null for an empty stroke list, so callers of recognizeText must handle null.
		if(points.size()==0)
			return null;
		// Shifts every point so the bounds start at no less than 5 px from the origin; this
		// changes the passed StrokeBuffer arrays and the Rect in place. Example: bounds.left = -3
		// adds 8 to every x, then left becomes 5 and right grows by 8.
		for (StrokeBuffer point : points) {
			if (bounds.left < 5) {
				for (int i = 0; i < point.count; i++) {
					point.xs[i] += 5 - bounds.left;
				}
			}
			if (bounds.top < 5) {
				for (int i = 0; i < point.count; i++) {
					point.ys[i] += 5 - bounds.top;
				}
			}
		}
		if(bounds.left < 5){
			bounds.right += 5 - bounds.left;
			bounds.left=5;
		}
		if(bounds.top < 5){
			bounds.bottom += 5 - bounds.top;
			bounds.top=5;
		}
		StringBuilder data = new StringBuilder(1024);
		data.append("{\"app_version\":0.4,\"api_level\":\"537.36\",\"device\":\"Chrome/59.0.3071.104 Safari/537.36\",\"options\":\"enable_pre_space\",\"requests\":[{\"writing_guide\":{\"writing_area_width\":")
		   .append(bounds.right+5).append(",\"writing_area_height\":").append(bounds.bottom+5)
		   .append("},\"max_num_results\":10,\"language\":\"").append(lang)
		   .append("\",\"ink\":[");
		// Each stroke is wrapped in brackets and followed by a comma; the list is non-empty here,
		// so the delete below always removes exactly the trailing comma before the array is
		// closed.
		for(StrokeBuffer point:points){
			data = point.appendTo(data.append("[")).append("],");
		}
		data.delete(data.length() - 1, data.length());
		data.append("]}]}");
		return (data.toString());
	}
		
	
	private void recordHitIndex(float x, float y){
		// Maps the view point to an ink index through the snapshot built in onTouchDown; -1 means
		// no ink under the point.
		int nearest = activity.editor.renderer.snapshot.getPixelIndex(x, y,  this.getWidth(), this.getHeight());
		if(nearest ==-1 || nearest==lastIndex )
			return;
		lastIndex=nearest;
		// Linear scan over at most 50 entries keeps each index once per gesture, even when the pen
		// comes back over the same ink.
		for (int i = 0; i < this.pointCount; i++) {
			if (this.pointIndexes[i] == nearest)
				return;
		}
		if (this.pointCount!=pointIndexes.length ){
			this.pointIndexes[this.pointCount++] = (short)nearest;
			// The short cast keeps only 16 bits; a negative result is logged but still stored.
			if((short)nearest<0){
				Log.e("FreeNote", "index < 0?"+nearest);
			}
		}
	}
	
	private void addStrokePoint(int rawX, int rawY, short pressure) {
		int sx, sy;
		// Points are clamped into the view, so a stroke dragged off the edge continues along the
		// border instead of leaving the canvas.
		sy=rawY;
		if (sy >= this.getHeight())
			sy = this.getHeight() - 1;
		if (sy < 0)
			sy = 0;
		sx=rawX;
		if (sx >= this.getWidth())
			sx = this.getWidth() - 1;
		if (sx < 0)
			sx = 0;
		float scrollOff;
		// In the fixed layout there is no scrolling: ink is drawn with Float.MAX_VALUE as offset
		// and no cursor canvas, and only the dirty box is redrawn.
		if(state.state==1){
			if(this.inkEngine.continueStroke(strokePending, (short)sx, (short)sy, pressure, dirtyRect, drawCanvas, null, Float.MAX_VALUE,true,false,0.8f)){
				if(dirtyRect.right != Integer.MIN_VALUE){
					this.invalidate(Math.max(0,dirtyRect.left), Math.max(0,dirtyRect.top), Math.min(getWidth(),dirtyRect.right), Math.min(getHeight(),dirtyRect.bottom));
					dirtyRect.right = Integer.MIN_VALUE;
				}
				strokePending=false;
			}
			return;
		}
		// LTR offset is simply -scrollOffset. For RTL, scale2 converts bitmap width to view
		// pixels: density 2, writeAreaHeight 400 and writeAreaAbove 0.2 give scale2 = 56.8 / 320 =
		// 0.1775, so a 1000 px bitmap spans about 5634 px; with width 1080 and scrollOffset 0 the
		// offset is about 4554.
		if(AppSettings.currentPage==null || !AppSettings.currentPage.rtl){
			scrollOff=-scrollOffset;
		}else{
			float scale2=(28.4f*AppSettings.density)/(AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove)); 
			scrollOff=state.getBitmapWidth() / scale2 -getWidth()-scrollOffset;
		}
		// The first successful point inside the scroll zone leaves atStart and redraws the whole
		// view, since onDraw then switches to the translated layout. A false return exits early
		// and keeps strokePending set so the next point is still treated as pending.
		if(atStart && isInScrollZone(sx) ){
			if(this.inkEngine.continueStroke(strokePending, (short)sx, (short)sy, pressure, dirtyRect, drawCanvas, state.cursorCanvas, scrollOff,true,false,0.8f)){
				atStart=false;
				this.invalidate();
				dirtyRect.right = Integer.MIN_VALUE;
			}else{
				return;
			}
		}else{
			if(this.inkEngine.continueStroke(strokePending, (short)sx, (short)sy, pressure, dirtyRect, drawCanvas, state.cursorCanvas, scrollOff,true,false,0.8f)){
				if(touchDownSelecting){
					// Word spacing is a percentage step scaled by 0.8, capped at 0.2 unless word
					// recognition (recogWords) is on, then multiplied by the usable write-area height.
					final float wordSpacing=(AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing]*0.8f/100f); 
					if(isWithinHandle(
							(!AppSettings.getInstance(null).recogWords ? Math.min(wordSpacing, 0.2f):wordSpacing) * (AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove)), sx)			
							){
						touchDownSelecting=false;
						if(!fixedPosition){
							this.invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
							strokePending=false;
						}
					}
				}
				// Only the dirty box is redrawn when the strip is unshifted or pinned; otherwise
				// onDraw translates the bitmap by the ink's extreme x, so any new ink can move
				// everything and the full view is invalidated.
				if(dirtyRect.right != Integer.MIN_VALUE){
					if( atStart || fixedPosition ){
						this.invalidate(Math.max(0,dirtyRect.left), Math.max(0,dirtyRect.top), Math.min(getWidth(),dirtyRect.right), Math.min(getHeight(),dirtyRect.bottom));
					}else{
						this.invalidate();
					}
					dirtyRect.right = Integer.MIN_VALUE;
				}
			}else{
				return;
			}
		}
		strokePending=false;
	}		
	
	private void onTouchDown(MotionEvent ev){
		// Drops a delayed message 1 from the previous up so it cannot fire in the middle of this
		// stroke.
		handler.removeMessages(1);
		this.activity.editor.mScroller.forceFinish();
		if(AppSettings.currentPage==null)
			return;
		if (this.inkEngine.pointCount > PackedWriter.maxStringLength - 1000) {
			// reach maximum
			gestureActive = false;
			return;
		}
		int xInt = (int) ev.getX();
		int yInt = (int) ev.getY();
		if (yInt >= this.getHeight())
			yInt = this.getHeight() - 1;
		if (yInt < 0)
			yInt = 0;
		if (xInt >= this.getWidth())
			xInt = this.getWidth() - 1;
		if (xInt < 0)
			xInt = 0;
		// A down inside the handle box starts a drag of writeAreaAbove and takes no ink.
		if (!hitRect.isEmpty() && hitRect.contains(xInt, yInt)) {
			dragStartY = yInt;
			dragStartOffset = AppSettings.getInstance(null).writeAreaAbove;
			this.invalidate();
			return;
		}
		dragStartY = -1;
		// Example: if the size step is 30, wordSpacing is 30 * 0.8 / 100 = 0.24; without
		// recogWords it is capped to 0.2, and with a usable height of 320 px leftOffset becomes 64
		// px.
		final float wordSpacing=(AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing]*0.8f/100f); 
		float spacingRatio=wordSpacing;
		if(!AppSettings.getInstance(null).recogWords){
			spacingRatio=Math.min(wordSpacing, 0.2f);
		} 
		float leftOffset=spacingRatio  * (AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove));
		if(deleteHighlighted){
			// hit test of the delete icon drawn in onDraw
			final int dW = (int) (10 * AppSettings.density);
			// Uses the same panel width as onDraw's left3, min(leftOffset + 250dp, 52% of width);
			// the tap box spans the 16dp icon plus dW padding on each side, so a tap there only
			// runs clearPendingFlags.
			float leftOffset2= Math.min(leftOffset+250 * AppSettings.density,getWidth()*0.52f);
			if(AppSettings.currentPage.rtl){
				if (xInt > (int) (getWidth() - leftOffset2) && xInt < (int) (getWidth() - leftOffset2 + 16 * AppSettings.density + dW + dW) && yInt>0 && yInt<(int)(dW+(16 * AppSettings.density+dW))){
					this.clearPendingFlags();
					return;
				}
			}else{
				if (xInt > (int) (leftOffset2 - 16 * AppSettings.density - dW - dW) && xInt < (int) leftOffset2 && yInt>0 && yInt<(int)(dW+(16 * AppSettings.density+dW))){
					this.clearPendingFlags();
					return;
				}
			}
		}
		final boolean stylus= StylusDetector.isStylus(ev);
		activity.editor.stylusInput = stylus;
		// stylusInput ends true for a stylus, an eraser, or whenever setDisplaySomething(false)
		// returns false.
		if(!AppSettings.getInstance(activity).setDisplaySomething(false) || stylus || StylusDetector.isEraser(ev)){
			activity.editor.stylusInput=true;
		}
			
		// Takes the pointer at the action's index, which is 0 for ACTION_DOWN and the new pointer
		// when dispatchTouchEvent restarts on ACTION_POINTER_DOWN.
		pointerId = ev.getPointerId((ev.getAction() & 
			    MotionEvent.ACTION_POINTER_INDEX_MASK) 
			   >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		this.isStylus = CommonUtils.asBoolean(stylus); 
		gestureActive = true;
		if(!this.inkEngine.isEmpty() && this.activity.editor.cursorLayer.getMode()!=7)
			refreshBuffer();
		// && binds tighter than ||, so this is eraser, or (setDisplaySomething(false) and not
		// stylus input and gestureActive), or an active selection with toolbar2 shown;
		// gestureActive was just set, so the middle term depends on the first two parts only.
		penWriting=StylusDetector.isEraser(ev) || 
			AppSettings.getInstance(activity).setDisplaySomething(false) && !activity.editor.stylusInput && gestureActive
			|| (selectionActive && state.toolbar2.getVisibility()==View.VISIBLE);
		if (penWriting) {	
			this.clearPendingFlags();
			drawingPath = true;
			strokePath.reset();
			strokePath.moveTo(xInt, yInt);
			this.startY = yInt;
			this.startX = xInt;			
			// With ink present the path erases: the page snapshot is rendered for hit testing,
			// interpolation starts at the down point and its index is recorded. With no ink, the
			// scrollable layout draws the path as a gesture trail, and the fixed layout drops the
			// gesture.
			if (!this.inkEngine.isEmpty()) {
				this.pointCount = 0;
				this.activity.editor.renderer.snapshot.renderPage(this.inkEngine, this.getWidth(), this.getHeight());
				this.pointBuffer.setStartPoint(xInt, yInt);
				this.lastIndex=-1;
				this.recordHitIndex(xInt, yInt);
				Paints.dashPaint.setColor(0xFF808080);
			}else{
				if (state.state == 0) {
					Paints.strokePaint.setColor(-256);
					Paints.strokePaint.setStrokeWidth(0.8f*AppSettings.getInstance(null).pencilWidth*AppSettings.density);
					activity.gestureHandler.beginGesture();
					activity.gestureHandler.onTouchEvent(ev);
				}else{
					gestureActive = false;
				}
			}
		} else {			
			int colorFlag=activity.brushPrefs.getCurrentColor();
			int baseColor=0;
			if (this.inkEngine.isEmpty()){
				// The foreground colour flag is drawn as black when a new ink session starts.
				if(colorFlag==Paints.colorFg)
					colorFlag=Color.BLACK;
				if (state.state == 1) {
					if(AppSettings.getInstance(null).usePageColor  && (AppSettings.currentPage==null || !AppSettings.currentPage.isTextMode()) )
						baseColor=colorFlag;
					else
						baseColor=CommonUtils.resolveColor(colorFlag);
					activity.editor.cursorLayer.clearCanvas(); 
					this.drawCanvas=activity.editor.cursorLayer.beginCanvas(7);
					this.dirtyRect.right = Integer.MIN_VALUE;
					if(isStylus)
						PressureEstimator.resetRange();
				}else{
					fixedPosition=false;
					touchDownSelecting=false;
					toolbarVisible=false;
					if(AppSettings.getInstance(null).usePageColor && (AppSettings.currentPage==null || !AppSettings.currentPage.isTextMode()) )
						baseColor=colorFlag;
					else
						baseColor=CommonUtils.resolveColor(colorFlag);
					this.state.setPanelVisible(false);
					if (this.state.cursorBitmap != null	) 
						this.state.cursorBitmap.eraseColor(0);
				    activity.editor.cursorLayer.clearCanvas(); 
					this.drawCanvas=activity.editor.cursorLayer.beginCanvas(7);
					this.dirtyRect.right = Integer.MIN_VALUE;
					if(isStylus) 
						PressureEstimator.resetRange();
					// A new stroke starts unshifted unless it begins in the 40% scroll zone.
					// Example: width 1000 gives zoneWidth 400, so LTR is atStart for x < 600 and
					// RTL for x > 400.
					float scrollRect=this.getWidth()* 0.4f;
					if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
						atStart=xInt>scrollRect;
					}else{
						atStart=xInt < this.getWidth()- scrollRect;
					}
					activity.gestureHandler.beginGesture();
				}					
			}else{
				// Continuing ink keeps black for the foreground flag only when the existing ink's
				// base colour is black.
				if(colorFlag==Paints.colorFg && this.inkEngine.baseColor==Color.BLACK)
					colorFlag=Color.BLACK;
				if(state.state==0){
					if(this.atStart){
						if(this.isInScrollZone(xInt)){
							atStart=false;
							toolbarVisible=false;
							this.invalidate();
							this.dirtyRect.right = Integer.MIN_VALUE;
						}
					}else{
						// A tap inside the visible panel scrolls the ink so its far edge sits at
						// the 38dp margin. Example LTR with density 2 and maxX 900: offs = 76 -
						// 900 = -824, then the strip returns to atStart.
						boolean showToolbar2=false;
						if(this.isScrollable() && !fixedPosition){
							if(toolbarVisible){
								float panelWidth=Math.min(leftOffset+250 * AppSettings.density,getWidth()*0.52f);
								if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
									showToolbar2 = xInt > getWidth()-panelWidth;
								}else{
									showToolbar2 = xInt < panelWidth;
								}
							}
						}
						if( showToolbar2 ){
							int offs;
							if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
								offs=(int)(getWidth() - 38 * AppSettings.density - this.inkEngine.minX);
							}else{
								offs=(int)(38 * AppSettings.density - this.inkEngine.maxX);
							}
							scrollBy(offs);
							if(this.activity.editor.cursorLayer.getMode()==7)
								this.activity.editor.cursorLayer.setMode(8);
							toolbarVisible=false;
							this.atStart=true;
							this.invalidate();
							
							this.dirtyRect.right = Integer.MIN_VALUE;
						}		
					}
					if(atStart && touchDownSelecting && isWithinHandle(leftOffset, xInt)){
						touchDownSelecting=false;
						if(!fixedPosition){
							this.invalidate();
							dirtyRect.right = Integer.MIN_VALUE;
						}
					}
				}					
			}
			// Starts the 4 ms throttle used by the move handling.
			lastEventTime = ev.getEventTime();
			short pressure=PressureEstimator.computePressure(ev, this.isStylus);
			// The boolean argument is true when page colour is off or the page is in text mode,
			// the same test refreshBuffer passes when redrawing.
			inkEngine.addPoint((short) xInt, (short) yInt, pressure, this.isStylus
					,colorFlag,
					!AppSettings.getInstance(null).usePageColor || AppSettings.currentPage!=null && AppSettings.currentPage.isTextMode()
					,true, false,0.8f,baseColor);
			activity.gestureHandler.onTouchEvent(ev);
			strokePending = true;
			// Editor invalidation stays off while the stroke is drawn; onTouchUp turns it back on
			// for every up that is not a handle drag.
			activity.editor.enableInvalidate(false);
		}
		
	}
	private void onTouchUp(MotionEvent ev, boolean cancel){
		if(dragStartY>=0){
			int xInt = (int) ev.getX();
			int yInt = (int) ev.getY();
			if (yInt >= this.getHeight())
				yInt = this.getHeight() - 1;
			if (yInt < 0)
				yInt = 0;
			if (xInt >= this.getWidth())
				xInt = this.getWidth() - 1;
			// New position = start offset + drag distance / writeAreaHeight, clamped to [0, 1 -
			// 45dp / writeAreaHeight]. Example: start 0.2, drag 40 px, height 400 gives 0.3; at
			// density 2 the upper limit is 1 - 90/400 = 0.775.
			AppSettings.getInstance(null).writeAreaAbove=dragStartOffset+(yInt - dragStartY) / (float)AppSettings.getInstance(null).writeAreaHeight;
			if(AppSettings.getInstance(null).writeAreaAbove<0)
				AppSettings.getInstance(null).writeAreaAbove=0;
			else if(AppSettings.getInstance(null).writeAreaAbove>1F-45*AppSettings.density/(float)AppSettings.getInstance(null).writeAreaHeight)
				AppSettings.getInstance(null).writeAreaAbove=1F-45*AppSettings.density/(float)AppSettings.getInstance(null).writeAreaHeight;
			// When the value changed, the field is zeroed and the value is stored through
			// AppSettings.setWriteAreaAbove, so it ends as whatever that setter writes.
			if(AppSettings.getInstance(null).writeAreaAbove!=dragStartOffset){
				dragStartOffset=AppSettings.getInstance(null).writeAreaAbove;
				AppSettings.getInstance(null).writeAreaAbove=0;
				AppSettings.setWriteAreaAbove(dragStartOffset);
			}
			dragStartY=-1;
			this.invalidate();
			return;
		}
		activity.editor.enableInvalidate(true);
		if(!this.gestureActive)
			return;
		// The first stylus up in stylus-only mode marks the stylus as detected and clears the
		// selection.
		if(activity.editor.stylusInput && !AppSettings.stylusDetected && AppSettings.getInstance(null).stylusOnly){
			AppSettings.stylusDetected=true;
			activity.clearSelection();
		}
		// A cancel drops collected indexes. With no ink, the scrollable layout applies the gesture
		// trail. Otherwise the collected indexes are erased and logged in inkCache with
		// scrollOffset, so restoreErased can realign before undoing; emptied ink clears the layer
		// and the selection.
		if (this.penWriting) {
			if (cancel) {
				this.pointerId = -1;
				this.pointCount = 0;
				this.strokePending = false;
				this.dirtyRect.right = Integer.MIN_VALUE;
				activity.gestureHandler.cancelGesture();
			}else if (this.inkEngine.isEmpty()) {
				if (state.state == 0) {
					activity.gestureHandler.onTouchEvent(ev);
					activity.gestureHandler.applyGesture(null,0, null);
				}
				this.pointerId = -1;
				this.strokePending = false;
				this.dirtyRect.right = Integer.MIN_VALUE;
				activity.gestureHandler.cancelGesture();
			}else if(this.pointCount>0){
				this.inkEngine.eraseIndices(this.inkCache, this.scrollOffset, pointIndexes, pointCount);
				this.pointCount=0;
				if(this.inkEngine.isEmpty()){
					if (state.state == 0 && state.cursorBitmap != null	) 
						state.cursorBitmap.eraseColor(0);
					activity.editor.cursorLayer.clearCanvas();
					this.setSelectionActive(false);
				}else{
					refreshBuffer();
				}	
				if(state.state==0)
					activity.editor.invalidate();
				state.toolbar2.invalidate();
			}
			this.invalidate();
			activity.editor.stylusInput = false;
			this.gestureActive = false;
			drawingPath = false;
			return;
		}
		//touch strreaming
		activity.editor.stylusInput = false;
		this.gestureActive = false;
		drawingPath = false;
		activity.topMenu.hide();
		if(state.state==1){
			// Ends the stroke with a tilt-based pressure, then logs the last segment (segmentCount
			// - 1) for undo with the current scrollOffset.
			this.inkEngine.extendStroke(strokePending, dirtyRect,
					drawCanvas, null, Float.MAX_VALUE,
					PressureEstimator.computeTiltPressure(this.isStylus), true,false,0.8f);
			this.inkCache.recordInsert(this.scrollOffset,
					this.inkEngine.segmentCount-1);
			strokePending = false;
			if(dirtyRect.right != Integer.MIN_VALUE){
				this.invalidate(Math.max(0,dirtyRect.left), Math.max(0,dirtyRect.top), Math.min(getWidth(),dirtyRect.right), Math.min(getHeight(),dirtyRect.bottom));
				this.state.toolbar2.invalidate();
				dirtyRect.right = Integer.MIN_VALUE;
			}
			return;					
		}else{
			activity.gestureHandler.onTouchEvent(ev);
			float scrollOff;
			if(AppSettings.currentPage==null || !AppSettings.currentPage.rtl){
				scrollOff=-scrollOffset;
			}else{
				float scale2=(28.4f*AppSettings.density)/(AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove)); 
				scrollOff=(state.getBitmapWidth() / scale2  -getWidth())-scrollOffset;
			}
			// Same ending as the fixed layout but with the scroll offset computed as in
			// addStrokePoint, so ink lands where the strip currently shows it.
			this.inkEngine.extendStroke(strokePending, dirtyRect,
					drawCanvas, state.cursorCanvas, scrollOff,
					PressureEstimator.computeTiltPressure(this.isStylus), true,false,0.8f);
			this.inkCache.recordInsert(this.scrollOffset,
					this.inkEngine.segmentCount-1);
			strokePending = false;
			if(dirtyRect.right != Integer.MIN_VALUE){
				if(atStart){
					this.invalidate(Math.max(0,dirtyRect.left), Math.max(0,dirtyRect.top), Math.min(getWidth(),dirtyRect.right), Math.min(getHeight(),dirtyRect.bottom));
				}else{
					this.invalidate();
				}
				activity.editor.invalidate();
				this.state.toolbar2.invalidate();
				dirtyRect.right = Integer.MIN_VALUE;
			}
			// Message 1, carrying the up position, is posted after maxHeight ms when a gesture is
			// active or when the strip is neither unshifted, pinned nor showing its toolbar.
			if (activity.gestureHandler.active || !(atStart || fixedPosition || toolbarVisible)) {
				this.handler.sendMessageDelayed(this.handler.obtainMessage(1, (int) ev.getX(), (int) ev.getY()), NotePreferences.getInstance().maxHeight);
			}
		}
	}
	/**
	 * The handle zone is baseOffset plus the 38dp margin from the start edge. Example: density 2
	 * and baseOffset 64 give 140, so LTR x < 140 is inside, and RTL x > width - 140.
	 */
	private boolean isWithinHandle(float baseOffset, int xInt){
		baseOffset+=38*AppSettings.density;
		if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
			if(xInt > getWidth()-baseOffset){
				return true;
			}
		}else{
			if(xInt < baseOffset){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only a scrollable strip has a zone: the right 40% for LTR, the left 40% for RTL. A pinned
	 * strip reports true only when x lies at or beyond the ink's far edge, and then unpins it as a
	 * side effect.
	 */
	private boolean isInScrollZone(int x){//view x
		if(!isScrollable())
			return false;
		float zoneWidth=getWidth()* 0.4f;
		if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
			if(x < zoneWidth){
				if(fixedPosition){
					if(!(this.inkEngine.minX < x)){
						fixedPosition=false;
						return true;
					}
					return false;
				}
				return true;
			}
		}else{
			if(x > this.getWidth()- zoneWidth){
				if(fixedPosition){
					if(!(this.inkEngine.maxX>x  )){
						fixedPosition=false;
						return true;
					}
					return false;
				}
				return true;
			}
		}
		return false;
	}
		
	private void scrollBy(int amount){
		// Keeping scrollOffset equal to the sum of all shifts lets the restore methods reapply
		// just the difference.
		this.inkEngine.shiftX(amount);
		this.scrollOffset += amount;
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		// All handling happens in dispatchTouchEvent; returning true here only marks the events as
		// consumed.
		return true;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if(action == MotionEvent.ACTION_DOWN){
			AppSettings.vDateCheck=0;
			// A finger down after idleMinutes without stylus activity clears the selection, and a
			// stylus down restarts the timer. Example: idleMinutes 5 means 300000 ms.
			if(!AppSettings.getInstance(null).stylusOnly && AppSettings.getInstance(null).idleMinutes>0){
				long cur=System.currentTimeMillis();
				if(StylusDetector.isStylus(ev)){
					AppSettings.lastAttemptTime=cur;
					this.activity.clearSelection();
				}else if(cur-AppSettings.lastAttemptTime >= AppSettings.getInstance(null).idleMinutes * 60 * 1000L){
					this.activity.clearSelection();
				}
				
			}
			onTouchDown(ev);
		}else if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN){
			// A stylus touching down while a finger stroke is running cancels the finger stroke
			// and restarts the input with the stylus pointer.
			if(!activity.editor.stylusInput && AppSettings.getInstance(activity).setDisplaySomething(false) && StylusDetector.isStylus(ev)){
				onTouchUp(ev,true);
				onTouchDown(ev);
			}
		} else {
			// The comparison uses the full action, so it matches only when the lifted pointer has
			// index 0; pointer-up events at other indexes reach none of the branches below and are
			// ignored.
			if (action == MotionEvent.ACTION_POINTER_UP) {
				final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) 
					   >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				try{
					// Lifting a pointer other than the tracked one is ignored; an exception from
					// getPointerId is swallowed and the event is handled as the tracked pointer's
					// up.
					if(ev.getPointerId(pointerIndex) != pointerId)
						return true;
				}catch(Exception ex){}
			}
			if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_POINTER_UP) {
				onTouchUp(ev,false);
			}else if (action == MotionEvent.ACTION_CANCEL){
				onTouchUp(ev,true);
			} else if (action == MotionEvent.ACTION_MOVE) {
				// While the handle is dragged, writeAreaAbove follows the finger with the same
				// clamp as onTouchUp, but is stored only on release.
				if (dragStartY >= 0) {
					int xInt = (int) ev.getX();
					int yInt = (int) ev.getY();
					if (yInt >= this.getHeight())
						yInt = this.getHeight() - 1;
					if (yInt < 0)
						yInt = 0;
					if (xInt >= this.getWidth())
						xInt = this.getWidth() - 1;
					AppSettings.getInstance(null).writeAreaAbove=dragStartOffset+(yInt - dragStartY) / (float)AppSettings.getInstance(null).writeAreaHeight;
					if(AppSettings.getInstance(null).writeAreaAbove<0)
						AppSettings.getInstance(null).writeAreaAbove=0;
					else if(AppSettings.getInstance(null).writeAreaAbove>1F-45*AppSettings.density/(float)AppSettings.getInstance(null).writeAreaHeight)
						AppSettings.getInstance(null).writeAreaAbove=1F-45*AppSettings.density/(float)AppSettings.getInstance(null).writeAreaHeight;
					this.invalidate();
					return true;
				}
				if(!gestureActive || pointerId==-1){
					return true;
				}
				int index = ev.findPointerIndex(pointerId);
				if(index==-1)
					return true;
				int xInt = (int) ev.getX(index);
				int yInt = (int) ev.getY(index);
				
				// The invalidate box covers the segment from the previous position padded by wi.
				// Gesture trail: pencilWidth 5 at density 2 gives 5 * 0.8 * 1.37 * 2 / 2 + 0.5 =
				// 5.98, so 5 px; erase path at density 2 gives (2 >> 1) + 1 = 2 px.
				if(penWriting ){
					if (yInt >= this.getHeight())
						yInt = this.getHeight() - 1;
					if (yInt < 0)
						yInt = 0;
					if (xInt >= this.getWidth())
						xInt = this.getWidth() - 1;
					if (xInt < 0)
						xInt = 0;
					strokePath.lineTo(xInt, yInt);
					float left =  Math.min(startX, xInt) ;
					float right = Math.max(startX, xInt) ;
					float top = Math.min(startY, yInt) ;
					float bottom = Math.max(startY, yInt);
					startX = xInt;
					startY = yInt;
					int wi;
					if(this.inkEngine.isEmpty()){
						wi=(int)((AppSettings.getInstance(null).pencilWidth*0.8f) * 1.37f
								*AppSettings.density/2 + 0.5f); 
					}else{
						wi=((int) (+1 * AppSettings.density)>>1)+1;  
					}
					this.invalidate(Math.max(0, (int) (left - wi)), Math.max(0,
							(int) (top - wi)), Math.min(this.getWidth(),
							(int) (right + wi)), Math.min(getHeight(),
							(int) (bottom + wi)));	
					if(!this.inkEngine.isEmpty()){
						// Steps along the move at snapshot scale so fast moves still hit every
						// index the path crosses.
						this.pointBuffer.moveTo(xInt, yInt);
			            while(pointBuffer.nextPoint(tempPoint, activity.editor.renderer.snapshot.scale)){
							this.recordHitIndex(tempPoint.x, tempPoint.y);
						}
						this.recordHitIndex(tempPoint.x, tempPoint.y);
					}else {
						if(state.state==0){	
							activity.gestureHandler.onTouchEvent(ev);
						}
					}
				} else {				
					// Historical samples are fed before the current one, each throttled at 4 ms.
					// Example: last time 100, samples at 102 and 105 ms: 102 is dropped, 105 is
					// kept and becomes the new last time.
					PressureEstimator.feedSample(ev, index);
					int historySize = ev.getHistorySize();
					for (int h = 0; h < historySize; h++) {
						int histX = (int) ev.getHistoricalX(index, h);
						int histY = (int) ev.getHistoricalY(index, h);
						long histTime = ev.getHistoricalEventTime(h);
						if (histTime - lastEventTime < 4L)
							continue;
						lastEventTime = histTime;
						short pressure = PressureEstimator
								.estimatePressure(ev, h, histX, histY,
										this.isStylus, histTime,index);
						addStrokePoint(histX, histY, pressure);
					}
					int curX = xInt;
					int curY = yInt;
					long eventTime = ev.getEventTime();
					// A throttled current sample returns before the gesture handler sees the move.
					if (eventTime - lastEventTime < 4L)
						return true;
					lastEventTime = eventTime;
					short pressure = PressureEstimator.estimatePressure(ev, -1,
							curX, curY, this.isStylus, eventTime,index);
					addStrokePoint(curX, curY, pressure);
					activity.gestureHandler.onTouchEvent(ev);
				}
				
			}
		}
		if (action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_CANCEL) {
			AppSettings.vDateCheck=0;
		}
		return true;
	}
		
	@Override
    public PointerIcon onResolvePointerIcon(MotionEvent ev, int pointerIndex) {
		int toolType=ev.getToolType(pointerIndex);
		// Stylus hover after the idle period resets stylus detection and clears the selection;
		// every stylus hover restarts the idle timer.
		if(!AppSettings.getInstance(null).stylusOnly && AppSettings.getInstance(null).idleMinutes>0 && toolType==MotionEvent.TOOL_TYPE_STYLUS){//STYLUS
			long cur=System.currentTimeMillis();
			if(cur-AppSettings.lastAttemptTime >= AppSettings.getInstance(null).idleMinutes * 60 * 1000L){
				AppSettings.stylusDetected=false;
				activity.clearSelection();
				activity.editor.invalidate();
			}
			AppSettings.lastAttemptTime=cur;
		}
		// Fingers, and stylus or eraser without the show-pointer option, get the stylus icon;
		// everything else gets the default.
		return (PointerIcon) ((toolType==MotionEvent.TOOL_TYPE_STYLUS || toolType==MotionEvent.TOOL_TYPE_ERASER) && !AppSettings.getInstance(null).showPointer || (toolType==MotionEvent.TOOL_TYPE_FINGER) ?activity.editor.idlePointerIcon:activity.editor.arrowPointerIcon);
	}
	protected final void setPageState(HandwritingPad pageState) {
		this.state = pageState;
	}
	protected final void reset() {
		// The ink's base colour is copied into the brush before clearing, so the colour picked
		// during the session stays selected afterwards.
		if (!this.inkEngine.isEmpty()) {
			int baseColor=this.inkEngine.baseColor; 
			if(baseColor!=0 && baseColor!=activity.brushPrefs.getCurrentColor()){
				activity.brushPrefs.setColor(activity.brushPrefs.getColorIndex(), baseColor);
				((FiiNote)activity).menuScroll.refreshToolbar(AppSettings.currentPage!=null && AppSettings.currentPage.isTextMode());
			}
		}
		// Returns every flag to its start value and the page to the scrollable layout (state 0),
		// clears undo history and cursor layer, and shows the panel again.
		dragStartY=-1;
		selectMode=false;
		pointerId=-1;
		this.handler.removeMessages(1);
		this.inkCache.clear();
		this.inkEngine.reset(); 
		this.drawingPath = false;
		this.pointCount = 0;
		this.scrollOffset=0;
		this.fixedPosition=false;
		this.touchDownSelecting=false;
		this.toolbarVisible=false;
		this.atStart=true;
		this.selectionActive=false;
		this.activity.editor.stylusInput = false;
		this.gestureActive = false;
		this.strokePending = false;
		this.dirtyRect.right = Integer.MIN_VALUE;
		this.activity.editor.invalidate();
		this.state.state=0;
		if (this.state.cursorBitmap != null	) 
			this.state.cursorBitmap.eraseColor(0);
	    this.activity.editor.cursorLayer.clearCanvas();
	    this.drawCanvas=null;
		this.state.setPanelVisible(true);
		this.activity.gestureHandler.cancelGesture();
		this.invalidate();
	}
	
	public final void setSelectionActive(boolean active) {
		// toolbar2 is redrawn so its look follows the new selection state.
		this.selectionActive = active;
		state.toolbar2.invalidate();
	}
	
	public final void selectRange(WriteSpan[] spans,int from, int to){
		// reset runs first, so any ink and undo history still present are discarded before the
		// spans are loaded; the strip is pinned and unshifted.
		this.reset(); 
		selectMode=true;
		fixedPosition=true;
		atStart=true;
		touchDownSelecting=false;
		this.invalidate();
		
		// A single span whose negated heightUnits exceed its depthUnits is loaded scaled to fit
		// the usable width and the screen height minus 60dp, with the second toolbar shown.
		if(to-from==1 && -spans[from].style.run.heightUnits>spans[from].style.run.depthUnits){
			this.state.showSecondToolbar();
			this.inkEngine.loadFitted(spans[from].style,getUsableWidth(),
					(int)(AppSettings.screenHeight-60*AppSettings.density));
		}else{		
			final float wordSpacing=(AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing]*0.8f/100f); 
			float spacingRatio=wordSpacing;
			if(!AppSettings.getInstance(null).recogWords){
				spacingRatio=Math.min(wordSpacing, 0.2f);
			} 
			float leftOffset=spacingRatio  * (AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove));
			// Other spans are laid out one after another from the 38dp margin; each next start is
			// the previous ink extreme plus the word gap, moving leftwards for RTL and rightwards
			// otherwise.
			if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
				int previousX=getUsableWidth()-(int)(38 * AppSettings.density);
				for(int index=from;index<to;index++){
					WriteSpan span=spans[index];
					inkEngine.loadAligned(span.style,
							previousX,true);
					previousX  = (int)(inkEngine.minX-leftOffset);	
				}
				this.inkEngine.baseColor=spans[from].style.color;
			}else{
				int previousX=(int)(38 * AppSettings.density);
				for(int index=from;index<to;index++){
					WriteSpan span=spans[index];
					inkEngine.loadAligned(span.style,
							previousX,false);
					previousX  = (int)(inkEngine.maxX+leftOffset);	
				}
				this.inkEngine.baseColor=spans[from].style.color;
			}
			this.state.setPanelVisible(false);
			this.activity.editor.invalidate();
		}
	}
	
	public final void commit(){
		if(this.inkEngine.isEmpty()){
			this.reset();
			return;
		}
		// Ink built in selectMode on an unregistered device is discarded after the prompt.
		if (selectMode && !AppSettings.isDeviceRegistered(activity)) {
			AttachmentHelper.checkAndPrompt(activity,true);
			reset();
			return;
		}
		if (!this.inkEngine.isEmpty()) {
			int baseColor=this.inkEngine.baseColor; 
			if(baseColor!=0 && baseColor!=activity.brushPrefs.getCurrentColor()){
				activity.brushPrefs.setColor(activity.brushPrefs.getColorIndex(), baseColor);
				((FiiNote)activity).menuScroll.refreshToolbar(AppSettings.currentPage!=null && AppSettings.currentPage.isTextMode());
			}
		}
		
		if(this.state.state==1){
			boolean result=AppSettings.currentPage.isTextMode();
			
			WriteSpan res = this.inkEngine.buildSingleLayout();
			FiiSpannableStringBuilder text = SpanUtils.wrapSpan("\ufffc", res);
			// The span's height is negated into a positive width. Example: a tag line of 58.4 px
			// and 150 px of ink give (150 + 57.4) / 58.4 = 3.55, so 3 lines, the ceiling of 150 /
			// 58.4.
			float lastWidth=-res.style.run.getPixelHeight();
			float globalScale=LineBitmapCache.getSharedInstance().getZoomFactor()*29.2f;
			float tagLineWidth=globalScale*AppSettings.density;
			if(lastWidth<=tagLineWidth){
				activity.editor.menuHandler.insert((CharSequence) text,false,true);
			}else{
				activity.editor.menuHandler.insertWithGap(text,(int)((lastWidth+tagLineWidth-1)/tagLineWidth),false,true,true);
			}
			if(!AppSettings.isDeviceRegistered(activity)){
				AttachmentHelper.checkAndPrompt(activity,true);
			}
		}else{
			// The scrollable layout passes the text built by buildSpannedText to the gesture
			// handler instead of inserting it directly.
			activity.gestureHandler.applyGesture(null,0, buildSpannedText());				
		}
		if(isStylus)
			PressureEstimator.applyRange();
		this.invalidate();
		reset();		
	}
	
	public final void scrollStrokes(int amount){
		// With no ink there is nothing to clamp, so only the scroll state is returned to its start
		// values.
		if(this.inkEngine.isEmpty()){
			this.scrollOffset=0;
			this.fixedPosition=false;
			this.touchDownSelecting=false;
			this.toolbarVisible=false;
			this.atStart=true;
			this.activity.editor.invalidate();
			return;
		}
		// keep the strokes between the handle margin and the current scroll start
		if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
			int limit=(int)(getWidth()-AppSettings.density*38-this.inkEngine.minX);
			if(amount>limit)
				amount=limit;
			else if(amount< -scrollOffset)
				amount=-scrollOffset;
		}else{
			// LTR range is [38dp - maxX, -scrollOffset]. Example: density 2, maxX 900 and
			// scrollOffset -300 give [-824, 300]; a request of -1000 becomes -824 and 500 becomes
			// 300.
			int limit=(int)(AppSettings.density*38-this.inkEngine.maxX);
			if(amount<limit)
				amount=limit;
			else if(amount> -scrollOffset)
				amount=-scrollOffset;
		}
		scrollBy(amount);
		// Mode 8 makes the next refreshBuffer take the band-clearing branch that matches the
		// translated drawing.
		if(this.activity.editor.cursorLayer.getMode()==7)
			this.activity.editor.cursorLayer.setMode(8);
		toolbarVisible=false;
		this.atStart=true;
		this.invalidate();
		this.dirtyRect.right = Integer.MIN_VALUE;
	}
	
	public final void restoreSegments(int offset, int start, int end){
		// The ink is shifted back to the offset the undo entry was recorded at before toggling, so
		// the recorded positions line up.
		if(scrollOffset!=offset)
			scrollBy(offset-scrollOffset);
		this.inkEngine.toggleRange(start, end);
		// Mode 0 makes refreshBuffer take its full-clear branch in the scrollable layout.
		this.activity.editor.cursorLayer.setMode(0);
		refreshBuffer();
		this.invalidate();
		if(state.state==0)
			this.activity.editor.invalidate();
		state.toolbar2.invalidate();
	}
	
	public final void restoreErased(int offset, int[] indices, int count){
		if(scrollOffset!=offset)
			scrollBy(offset-scrollOffset);
		this.inkEngine.toggleIndices(indices, count);
		this.activity.editor.cursorLayer.setMode(0);
		refreshBuffer();
		this.invalidate();
		if(state.state==0)
			this.activity.editor.invalidate();
		state.toolbar2.invalidate();
	}
	
	private SpannableStringBuilder buildSpannedText(){		
		SpannableStringBuilder result = new SpannableStringBuilder();
		try{
			boolean textMode=AppSettings.currentPage!=null && AppSettings.currentPage.isTextMode();
			WriteSpan resLayout=inkEngine.buildTextLayout(activity.displayWidth,
					true, AppSettings.currentPage!=null && AppSettings.currentPage.rtl, false, false, false);
			// The layout comes back as a chain linked through next; each span is unlinked and
			// attached to its own U+FFFC character.
			while(resLayout!=null){
				WriteSpan next=resLayout.next;
				resLayout.next=null;
				result.append('\ufffc');
				result.setSpan(resLayout, result.length()-1,result.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				resLayout=next;
			}	
		}catch(Exception e){
		}
		return result;
	}
	
	private boolean isScrollable(){
		float scale2=(28.4f*AppSettings.density)/(AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove)); 
		// leftOvers is the bitmap width in view pixels minus the view width (about 4554 px in the
		// addStrokePoint example). Scrolling stays allowed while the ink's far edge is within the
		// view plus 10dp + 1 px and its scrolled extent fits leftOvers.
		float leftOvers=state.getBitmapWidth()/scale2-getWidth();
		if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
			return inkEngine.minX >-10 * AppSettings.density-1 && -inkEngine.minX+scrollOffset < (int)leftOvers;
		}else{
			return inkEngine.maxX < getWidth()+10 * AppSettings.density+1 &&  inkEngine.maxX-scrollOffset < (int)leftOvers;
		}
	}
	private int getUsableWidth(){
		int width=getWidth();
		// Falls back to the screen width minus 12dp when the view has not been laid out yet and
		// reports width 0.
		return width==0?(int)(AppSettings.screenWidth-12*AppSettings.density):width;
	}
	
	public final String recognizeText(WriteSpan spans[], int from, int to,String lang){
		LinkedList<StrokeBuffer> list = new LinkedList<StrokeBuffer>(); 
		// The bounds start inverted so the first collected stroke sets all four edges.
		final Rect bounds = new Rect(
				Integer.MAX_VALUE,
				Integer.MAX_VALUE,
				Integer.MIN_VALUE,
				Integer.MIN_VALUE);
		
		if(to-from==1 && -spans[from].style.run.heightUnits>spans[from].style.run.depthUnits){
			PenStrokeWriter.collectFitWidth(spans[from].style,
					getUsableWidth(),
				(int)(AppSettings.screenHeight-60*AppSettings.density),list, bounds);
		}else{		
			final float wordSpacing=(AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing]*0.8f/100f); 
			float spacingRatio=wordSpacing;
			if(!AppSettings.getInstance(null).recogWords){
				spacingRatio=Math.min(wordSpacing, 0.2f);
			} 
			float result=spacingRatio  * (AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove));
			// Mirrors selectRange's layout, but each next start comes from the combined bounds of
			// every span collected so far.
			if(AppSettings.currentPage!=null && AppSettings.currentPage.rtl){
				int previousX=getUsableWidth()-(int)(38 * AppSettings.density);
				for(int index=from;index<to;index++){
					WriteSpan span=spans[index];
					PenStrokeWriter.collectAligned(span.style,
							previousX,true,list,bounds);
					previousX  = (int)(bounds.left-result);	
				}
			}else{
				int previousX=(int)(38 * AppSettings.density);
				for(int index=from;index<to;index++){
					WriteSpan span=spans[index];
					PenStrokeWriter.collectAligned(span.style,
							previousX,false,list,bounds);
					previousX  = (int)(bounds.right+result);	
				}
			}
		}
		return buildRequest(list, bounds,lang);
	}	
	
	public final boolean getSelectionActive() {
		return this.selectionActive;
	}
	public final void clearPendingFlags(){
		// Only affects the scrollable layout: it ends the touch-down selection and pins a freely
		// scrolled strip back to the unshifted view.
		if(this.state.state==0){
			if(touchDownSelecting){
				touchDownSelecting=false;
				this.invalidate();
			}
			if(!fixedPosition && !atStart){
				fixedPosition=true;
				atStart=true;
				this.invalidate();
				
			}
		}
	}
    public final void refreshBuffer(){
    	// The fixed layout clears the whole canvas and redraws the ink with no scroll offset.
    	if(state.state==1){
    		drawCanvas =activity.editor.cursorLayer.beginCanvas(7);
    		drawCanvas.drawRect(
					0,
					0 ,
					this.getWidth(),
    				this.getHeight() ,
					Paints.clearPaint);
    		if(!this.inkEngine.isEmpty()){		
    			inkEngine.draw(drawCanvas, null, Float.MAX_VALUE, false, 0.0f,
    					!(AppSettings.getInstance(null).usePageColor  && (AppSettings.currentPage==null || !AppSettings.currentPage.isTextMode()))	
    					);	
    		}
    	}else if(activity.editor.cursorLayer.getMode() == 8){
    		activity.editor.cursorLayer.setMode(7);
    		final int xOffset =
    		         (int) (AppSettings.getInstance(null).pencilWidth * (0.8f)
    		         * 1.37f * AppSettings.density / 2 + 0.5f);
    		drawCanvas.drawRect(
    				0,
    				xOffset+40 * AppSettings.density,
    				this.getWidth(),
    				xOffset+(this.getHeight()+40 * AppSettings.density)
					,Paints.clearPaint);
    		if(!this.inkEngine.isEmpty()){		
    			inkEngine.draw(drawCanvas,null, -Float.MAX_VALUE, false, 0.0f,
    					!(AppSettings.getInstance(null).usePageColor  && (AppSettings.currentPage==null || !AppSettings.currentPage.isTextMode()))	
    			);	
    		}
    	}else{
    		// In every other case the layer is cleared, a new canvas is begun and the ink is
    		// redrawn at the current scroll offset, computed as in addStrokePoint.
    		if (this.state.cursorBitmap != null	) 
    			this.state.cursorBitmap.eraseColor(0);
    	    this.activity.editor.cursorLayer.clearCanvas();   
    		this.drawCanvas=activity.editor.cursorLayer.beginCanvas(7);	
    		if(!this.inkEngine.isEmpty()){		
    			inkEngine.draw(drawCanvas,state.cursorCanvas,
    					!AppSettings.currentPage.rtl?-scrollOffset:
    							state.getBitmapWidth()/(28.4f*AppSettings.density/
				    					(AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove)))-getWidth()-scrollOffset
    					, false,0.0f,
    					!(AppSettings.getInstance(null).usePageColor  && (AppSettings.currentPage==null || !AppSettings.currentPage.isTextMode()))				
    					);	
    		}
    	}
    }
    
	@Override
	public void onDraw(Canvas canvas) {
		// Both values are rebuilt during drawing, so touch tests only ever see what the last frame
		// drew.
		hitRect.setEmpty();
		deleteHighlighted=false;
		if(activity==null || AppSettings.currentPage==null){
			canvas.drawColor(-13882573);
			return;
		}
		final int bc=AppSettings.getInstance(null).usePageColor?AppSettings.currentPage.getBackgroundColor():-13882573;
		canvas.drawColor(bc);
		if(state.state==1){	
			if(activity.editor.cursorLayer.getMode()!=7)
				refreshBuffer();
			// The fixed layout draws ruled lines every 80% of the usable height. Example: usable
			// height 320 gives lines at 256, 512 and so on while still inside the view.
			final float lineHeight=AppSettings.getInstance(null).writeAreaHeight * (1-AppSettings.getInstance(null).writeAreaAbove)*0.8f;
			final int width = this.getWidth();
			final int height=this.getHeight();
			float offset = lineHeight;
			Paints.thinPaint.setColor(-8355712);
			while (offset < height) {
				canvas.drawLine(0, offset, width, offset, Paints.thinPaint);
				offset+=lineHeight;
			}
			if (activity.editor.cursorLayer.getMode() == 7){
				canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(),Paints.identityMatrix,null);
				if(drawingPath ){
					canvas.drawPath(strokePath, this.inkEngine.isEmpty()?Paints.strokePaint:Paints.dashPaint);
				}
			}
			return;
		}
		if(activity.editor.cursorLayer.getMode()!=7)
			refreshBuffer();
		
		final int xOffset =(int)(
				 (AppSettings.getInstance(null).pencilWidth * (0.8f)
				* 1.37f * AppSettings.density / 2 + 0.5f)
				);  
		
		// The top boundary sits at writeAreaAbove of the area height and is drawn at least density
		// px down; the midline lies halfway between it and the baseline.
		float leftOffset2=AppSettings.getInstance(null).writeAreaHeight * AppSettings.getInstance(null).writeAreaAbove;
		
		final boolean dimBorder=AppSettings.getInstance(null).usePageColor && Paints.colorFg==Color.BLACK;
		Paints.borderPaint.setColor(dimBorder?0x80808080:-9342607);
		
		if(AppSettings.getInstance(null).showMidLine  ||  leftOffset2 > 0){
			canvas.drawLine(0, leftOffset2<=AppSettings.density?AppSettings.density:leftOffset2, getWidth(), leftOffset2<=AppSettings.density?AppSettings.density:leftOffset2, Paints.borderPaint);
		}
		if(AppSettings.getInstance(null).showMidLine ){
			canvas.drawLine(0, (leftOffset2+AppSettings.getInstance(null).writeAreaHeight)/2, getWidth(), (leftOffset2+AppSettings.getInstance(null).writeAreaHeight)/2, Paints.linePaint);
		}
		
		// The baseline uses the border colour while scrolling is possible and the configured
		// baseline colour once it is not.
		boolean scrollable=isScrollable();
		if(scrollable)
			canvas.drawLine(0, AppSettings.getInstance(null).writeAreaHeight, getWidth(), AppSettings.getInstance(null).writeAreaHeight, Paints.borderPaint);
		else{
			Paints.borderPaint.setColor(AppSettings.getInstance(null).baselineColor);
			canvas.drawLine(0, AppSettings.getInstance(null).writeAreaHeight, getWidth(), AppSettings.getInstance(null).writeAreaHeight, Paints.borderPaint);
		
		}
		// The drag handle is a 40dp by 36dp box at the top boundary, on the left for RTL and on
		// the right otherwise; it is shaded while a drag runs.
		if(state.drag2Button.getVisibility()==View.VISIBLE){
			int extendIconY=(int)(20 * AppSettings.density/2+leftOffset2);
			if(AppSettings.currentPage.rtl){
				labelPaint.setTextSize(AppSettings.density*10);
				labelPaint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(activity.getString(R.string.word_baseline), 3*AppSettings.density, AppSettings.getInstance(null).writeAreaHeight-3*AppSettings.density, labelPaint);
			
				if(AppSettings.getInstance(null).showMidLine || leftOffset2 > 0){
					hitRect.set(0,leftOffset2,40 * AppSettings.density, leftOffset2+36 * AppSettings.density);
					if(dragStartY >= 0){
						Paints.solidFillPaint.setColor(-11842741);
						canvas.drawRect(hitRect,  Paints.solidFillPaint);
					}
					int l2=(int)(24 * AppSettings.density/2);
					extendIcon.setBounds(l2, extendIconY, (int)(16 * AppSettings.density)+l2, (int)(16 * AppSettings.density)+extendIconY );
					extendIcon.draw(canvas);
				}
			}else{
				labelPaint.setTextSize(AppSettings.density*10);
				labelPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(activity.getString(R.string.word_baseline), getWidth()-3*AppSettings.density, AppSettings.getInstance(null).writeAreaHeight-3*AppSettings.density, labelPaint);
			
				if(AppSettings.getInstance(null).showMidLine || leftOffset2 > 0){
					hitRect.set(getWidth()-40 * AppSettings.density,leftOffset2,getWidth() , leftOffset2+36 * AppSettings.density);
					if(dragStartY >= 0){
						Paints.solidFillPaint.setColor(-11842741);
						canvas.drawRect(hitRect,  Paints.solidFillPaint);
					}
					int l2=(int)(getWidth()-56 * AppSettings.density/2);
					extendIcon.setBounds(l2, extendIconY, (int)(16 * AppSettings.density)+l2, (int)(16 * AppSettings.density)+extendIconY );
					extendIcon.draw(canvas);
				}
			}
		}
		
		if ( activity.editor.cursorLayer.getMode() == 7) {
			if(scrollable){
				fillPaint.setColor(AppSettings.getInstance(null).usePageColor?CommonUtils.withAlpha(192,AppSettings.currentPage.getBackgroundColor())	:-1070847181);
				final float wordSpacing=(AppSettings.sizeSteps[AppSettings.getInstance(null).wordSpacing]*0.8f/100f); 
				boolean extReverse=false;
				float spacingRatio=wordSpacing;
				// extReverse is set only with recogWords on and spacing above 0.2, and adds an
				// overlay block marking the word gap beside the margin.
				if(!AppSettings.getInstance(null).recogWords){
					spacingRatio=Math.min(wordSpacing, 0.2f);
				}else if(spacingRatio > 0.2f){
					extReverse=true;
				}
				float left2=spacingRatio  * (AppSettings.getInstance(null).writeAreaHeight*(1-AppSettings.getInstance(null).writeAreaAbove));
				float left3=Math.min(left2+250 * AppSettings.density,getWidth()*0.52f);
				float top;
				int iconOffset;
				float totalHeight=AppSettings.getInstance(null).writeAreaHeight-15 *  AppSettings.density-60 *  AppSettings.density;
				if(totalHeight < (0+15 *  AppSettings.density+leftOffset2))
					totalHeight=0+15 *  AppSettings.density+leftOffset2;
				top=totalHeight;
				if(AppSettings.currentPage.rtl){
					// When the strip is scrolled and not pinned, the bitmap is translated so the
					// ink's far edge meets the 38dp margin, and the drawn panel or the margin
					// column is clipped off. Drawing also sets touchDownSelecting here.
					if(!fixedPosition){
						if(!atStart){
							touchDownSelecting=true;
							if(toolbarVisible){
								canvas.drawLine( getWidth()-left3, 0, getWidth()-left3, this.getHeight(),  Paints.linePaint);
							}
							
							activity.editor.transform.setTranslate((int)(getWidth()-38 * AppSettings.density-this.inkEngine.minX), -(40 * AppSettings.density+xOffset));		
							canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(),activity.editor.transform,null);
							if(toolbarVisible){
								deleteHighlighted=true;
								canvas.drawRect(getWidth()-left3, 0, getWidth(), this.getHeight(),  fillPaint);
								iconOffset=(int)(10 * AppSettings.density);
								deleteIcon.setBounds((int)(getWidth()-left3+iconOffset), iconOffset, (int)(getWidth()-left3+(16 * AppSettings.density)+iconOffset), (int)((16 * AppSettings.density)+iconOffset));
								deleteIcon.draw(canvas);
								
								if(extReverse){
									canvas.drawRect(getWidth()-38 * AppSettings.density-left2, top, getWidth()-38 * AppSettings.density, AppSettings.getInstance(null).writeAreaHeight-15 * AppSettings.density,overlayPaint);
								}
								canvas.clipRect(0, 0, getWidth()-left3, getHeight());
							}else{
								canvas.drawRect(getWidth()-38 * AppSettings.density-xOffset, 0, getWidth(),  this.getHeight(),	fillPaint);
								canvas.clipRect(0, 0, getWidth()-38 * AppSettings.density-xOffset, getHeight());
							}
						}else if(touchDownSelecting){
							activity.editor.transform.setTranslate(0, -(40 * AppSettings.density+xOffset));
							canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(),activity.editor.transform,null);
							canvas.drawRect(getWidth()-38 * AppSettings.density-xOffset-left2, 0, getWidth(),  this.getHeight(),	fillPaint);
							if(extReverse){
								canvas.drawRect(getWidth()-38 * AppSettings.density-left2, top, getWidth()-38 * AppSettings.density, AppSettings.getInstance(null).writeAreaHeight-15 * AppSettings.density,overlayPaint);
							}
							return;
						}
					}
				}else{
					if(!fixedPosition){
						if(!atStart){
							touchDownSelecting=true;
							if(toolbarVisible){
								canvas.drawLine( left3, 0, left3, this.getHeight(),  Paints.linePaint);
							}
								
							activity.editor.transform.setTranslate((int)(38 * AppSettings.density-this.inkEngine.maxX), -(40 * AppSettings.density+xOffset));		
							canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(),activity.editor.transform,null);
							if(toolbarVisible){
								deleteHighlighted=true;
								canvas.drawRect(0,0, left3,this.getHeight(),fillPaint);
								if(extReverse){
									canvas.drawRect(38 * AppSettings.density, top, 38 * AppSettings.density+left2, AppSettings.getInstance(null).writeAreaHeight-15 * AppSettings.density, overlayPaint);
								}
								iconOffset=(int)(10 * AppSettings.density);
								deleteIcon.setBounds((int)(left3-16 * AppSettings.density-iconOffset), iconOffset, (int)(left3-iconOffset), (int)((16 * AppSettings.density)+iconOffset));
								deleteIcon.draw(canvas);
								canvas.clipRect(left3, 0,  getWidth(), getHeight());
							}else{
								canvas.drawRect(0,0, xOffset+38 * AppSettings.density,this.getHeight(),fillPaint);
								canvas.clipRect(38 * AppSettings.density+xOffset, 0,  getWidth(), getHeight());
							}
						}else if(touchDownSelecting){
							activity.editor.transform.setTranslate(0, -(40 * AppSettings.density+xOffset));
							canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(),activity.editor.transform,null);
							canvas.drawRect(0,0, 38 * AppSettings.density+xOffset+left2,this.getHeight(),fillPaint);
							if(extReverse){
								canvas.drawRect(38 * AppSettings.density, top, 38 * AppSettings.density+left2, AppSettings.getInstance(null).writeAreaHeight-15 * AppSettings.density, overlayPaint);
							}
							return;
						}
					}
				}
			}
			
		    // The default draw uses the same upward shift of 40dp + xOffset that refreshBuffer's
		    // band clear assumes.
		    activity.editor.transform.setTranslate(0, -(40 * AppSettings.density+xOffset));
			canvas.drawBitmap(activity.editor.cursorLayer.getBitmap(), activity.editor.transform,	null); 
			if (drawingPath) {
				canvas.drawPath(strokePath,	this.inkEngine.isEmpty() ? Paints.strokePaint : Paints.dashPaint);
			} 
		}
	}

	
}
