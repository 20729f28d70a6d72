/*
 * Provides a tool that creates no elements and draws no strokes, but tracks a rubber-band
 * selection rectangle and paints selection decorations. beginSelection must run first, since it
 * stores the anchor that updateSelection and resizeSelection measure against; both then rewrite
 * selectionBox.bounds in normalized form. The drawing helpers decorate a box with an outline, a
 * numbered round badge or a pin image, all sized in density-scaled pixels. Its hit and region
 * tests accept every point, and several helpers recolour paints shared through Paints.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.gartabex.freenote.R;

public final class EraseTool extends Brush  {
	public ItemBox selectionBox;
	
	public Paint guidePaint ;
	public Paint dashPaint ;
	public TextPaint textPaint ;
	public Paint shadowPaint2;
	public TextPaint indexTextPaint ;
	/**
	 * Read once in the constructor after the text size is set; it goes stale if indexTextPaint's
	 * size is changed later.
	 */
	private Paint.FontMetrics indexMetrics;
	public Paint.FontMetrics textMetrics;

	protected EraseTool() {
		super(75, 0, 0,0,0,false,true, true, true,255);
		
		selectionBox = new ItemBox();
		guidePaint = new Paint();
		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		shadowPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG); 
		shadowPaint2.setColor(0x80808080);
		shadowPaint2.setStyle(Paint.Style.STROKE);
		shadowPaint2.setStrokeJoin(Paint.Join.ROUND);
		shadowPaint2.setStrokeCap(Paint.Cap.ROUND);
		// A stroke width of 0 draws a one-pixel hairline whatever the canvas scale.
		shadowPaint2.setStrokeWidth(0);
		indexTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		indexTextPaint.setTextAlign(Paint.Align.CENTER);
		// 8dp label text for drawSelectionIndex; its metrics are captured two lines below, so the
		// size must be set first.
		indexTextPaint.setTextSize(8  * AppSettings.density);
		indexTextPaint.setColor(Color.WHITE); 
		indexMetrics = indexTextPaint.getFontMetrics();
		cachedKey = -1;
	    color = Color.WHITE;

		guidePaint.setColor(0xFF808080);  
		guidePaint.setStyle(Paint.Style.STROKE);  
		guidePaint.setStrokeJoin(Paint.Join.ROUND);
		guidePaint.setStrokeCap(Paint.Cap.ROUND);
		// Dotted outline with 2dp dashes and 2dp gaps.
		guidePaint.setPathEffect(new DashPathEffect(new float[]{2*AppSettings.density,2*AppSettings.density}, 0));
		guidePaint.setStrokeWidth(0);
		
		dashPaint.setStyle(Paint.Style.STROKE);
		dashPaint.setStrokeJoin(Paint.Join.ROUND);
		dashPaint.setStrokeCap(Paint.Cap.BUTT);
		dashPaint.setColor(0x80808080);

		// Badge ring pattern of 8.3dp dashes separated by 2dp gaps.
		dashPaint.setPathEffect(new DashPathEffect(new float[]{8.3f * AppSettings.density,2 * AppSettings.density}, 0));
		dashPaint.setStrokeWidth( 2* AppSettings.density);
	
		textPaint.setTextSize(13 * AppSettings.density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		
		textMetrics= textPaint.getFontMetrics();

		basePaint.setStyle(Paint.Style.FILL);
	}
	
	@Override
	public final void applyConfig(int toolType,Context ctx,BrushPrefs config){
	    // Ignores the preferences and returns the tool to zero alpha and width, white colour and a
	    // cachedKey of -1, matching the constructor.
	    alpha = 0;
	    width = 0;
	    cachedKey = -1;
	    color = Color.WHITE;
	}
	
	@Override
	public final Element createElement(int pathIndex, float[] points, float scale) {
		// Creates nothing; callers get null for any input.
		return null;
	}
	
	@Override
	public final void attach(Element shape) {
	}
	
	@Override
	public final boolean isPattern(){
		return true;
	}
	
	@Override
	public  final void drawStroke(Context context,BrushRegistry registry,Canvas canvas,int p1x,int p1y,int p2x,int p2y, float halfStrokeWidth,int strokeWidth,Path path){
	}
	
	@Override
	public  final void drawTextWithFlag(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale,
			String noteId,String file,boolean includeImages,int fileRevision,boolean vectorExport){
	}
	
	public final void drawSelectionBox(Canvas canvas,ItemBox box,int selectedIndex){
		// A box not yet dragged, as left by beginSelection, has zero width and draws nothing; only
		// width is checked, so a zero-height box still draws.
		if(box.bounds.width() == 0) return ;
		
		// A flipped box gets the solid grey hairline, any other the dotted outline.
		canvas.drawRect(box.bounds, box.flipped?shadowPaint2:guidePaint);
		// The badge fill contrasts with the current foreground: translucent white when it is
		// black, translucent black otherwise. This recolours a paint shared through Paints, so
		// later users must set their own colour.
		Paints.solidFillPaint.setColor(Color.BLACK == Paints.colorFg ? 0xa0ffffff : 0xa0000000);
		// The badge sits on the top-right corner as an 11dp filled disc inside a 12dp dashed ring.
		canvas.drawCircle( box.bounds.right, box.bounds.top, 11 * AppSettings.density,Paints.solidFillPaint);
		canvas.drawCircle( box.bounds.right, box.bounds.top, 12 * AppSettings.density, dashPaint);
		textPaint.setColor(Paints.colorFg);
		// Labels are one-based, so index 0 shows 1 and -1 shows a question mark. The baseline
		// shift (-descent - ascent) / 2 centres the glyphs on the corner: with ascent -12 and
		// descent 3 it puts the baseline 4.5 pixels below the corner.
		canvas.drawText( selectedIndex == -1 ? "?" : String.valueOf(selectedIndex+1),  box.bounds.right, box.bounds.top        +  ( (-textMetrics.descent  -textMetrics.ascent   ) / 2), textPaint);    		
	}
	
	public final void drawSelectionIndex(Canvas canvas,ItemBox box,int selectedIndex,boolean skipShadow){
		if(box.bounds.width() == 0) return ;
		// With skipShadow set, only the index badge is drawn, without the grey hairline outline.
		if(!skipShadow)
			canvas.drawRect(box.bounds, shadowPaint2);
		
		Paints.solidFillPaint.setColor( 0xFF808080);

		float labelMargin = 3 * AppSettings.density ;
		 
		// The disc diameter is 12dp less the margin. At density 2 the margin is 6 and r is 9, so
		// the centre lies 15 pixels right of the box, the disc starts 6 pixels clear of its right
		// edge, and it is vertically centred on the box.
		float r = (12 * AppSettings.density - labelMargin ) / 2;
		canvas.drawCircle( labelMargin + box.bounds.right + r, (box.bounds.top + box.bounds.bottom) / 2, r,Paints.solidFillPaint);
		canvas.drawText( selectedIndex == -1 ? "?" : String.valueOf(selectedIndex+1),  labelMargin + box.bounds.right + ( r ), (box.bounds.top + box.bounds.bottom) / 2	+  (( -indexMetrics.descent  -indexMetrics.ascent   ) / 2), indexTextPaint);    		
	}
	
	public static void drawPin(Context context,Canvas canvas,ItemBox box,float  baseScale){
		// A flipped box uses the pin_in image, any other the plain pin.
		Drawable drawable = context.getResources().getDrawable(box.flipped ? R.drawable.pin_in : R.drawable.pin);
		
		float centerY = box.bounds.centerY();
		// Offsets are divided by baseScale, so at baseScale 2 the 37dp-wide, 36dp-tall pin covers
		// half as many canvas units. It ends 2dp past the right edge and starts 10dp above the box
		// centre.
		drawable.setBounds((int)(box.bounds.right  - 35 * AppSettings.density/baseScale),(int)(centerY-10 * AppSettings.density/baseScale),
				(int)(box.bounds.right  +  2 *  AppSettings.density/baseScale),(int)(centerY+ 26 *  AppSettings.density/baseScale));
	   	drawable.draw(canvas);
		// The grey ring at the bottom-right corner uses unscaled dp sizes and recolours the shared
		// round paint.
		Paints.roundPaint.setColor(0x80808080);
		Paints.roundPaint.setStrokeWidth(5 * AppSettings.density);
		canvas.drawCircle( box.bounds.right, box.bounds.bottom, 8 * AppSettings.density, Paints.roundPaint);
	}
	
	@Override
	public final boolean isHitAt(Element element,float x,float y,int reservedBottom, float hitWidth){
		// Every point counts as a hit, and the region tests below accept every point too.
		return true;
	}
	@Override
	public final float getSize(Element shape) {
		return 0;
	}

	@Override
	public final boolean isInRegion(Element element,boolean fastHit,float mx, float my){
		return true;
	}
	
	@Override
	public final boolean isInArea(Element element,boolean fastHit,float cx, float cy, int reservedBottom, Rect textBounds,Canvas canvas, Path clipPath,float baseScale){
		return true;
	}
	
	/**
	 * Anchor of the drag, set by beginSelection and read by updateSelection and resizeSelection.
	 */
	private float startX,startY;
	
	public final boolean beginSelection(float touchX,float touchY){
		// Clears any label left from an earlier selection.
		selectionBox.label = null;
		startX = touchX;
		startY =  touchY;
		// The box starts as a zero-size rectangle at the touch point, which drawSelectionBox skips
		// until it is widened.
		selectionBox.bounds.set(touchX, touchY, touchX, touchY);
		return true;
	}
	
	public final void updateSelection(float touchX, float touchY){
		// Keeps left at most right and top at most bottom whatever the drag direction: anchor
		// (100,50) dragged to (40,80) gives left 40, right 100, top 50, bottom 80.
		if(startX > touchX){
			selectionBox.bounds.left = touchX;
			selectionBox.bounds.right = startX;
		}else{
			selectionBox.bounds.left = startX;
			selectionBox.bounds.right = touchX;
		}
		
		if(startY > touchY){
			selectionBox.bounds.top = touchY;
			selectionBox.bounds.bottom = startY;
		}else{
			selectionBox.bounds.top = startY;
			selectionBox.bounds.bottom = touchY;
		}
	}
	
	public final boolean resizeSelection(float touchX,float touchY){
		// Resizes only when the touch is at least 30dp from the anchor on both axes. At density 2,
		// a move of 100 pixels across but 20 down returns false and leaves the box as it was.
		if(
				!(Math.abs(startX - touchX) < AppSettings.density*30) && 
				!(Math.abs(startY - touchY) < AppSettings.density*30)) {
			updateSelection(touchX, touchY);
			return true;
		}
			
		return false;
	}
}
