/*
 * Draws text blocks: the outline, a highlight, the laid-out text with its attachments, a selection
 * range, and an erase of the block's area. Text drawing builds the block's layout and saves the
 * canvas. It then composes the canvas matrix with the block's matrix, scales by 1/scale, draws the
 * attachment spans and then the text, and restores the canvas. The paints, the matrix, the value
 * array and the bounds are instance fields overwritten by each call.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.Layout;
import android.text.Spannable;
import android.text.TextPaint;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.stroke.BitmapCanvas;
import com.selrara.fiinote.text.AttachmentSpan;

public final class TextTool extends DrawTool {
	
	public final
	TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint fillPaint = new Paint();
	private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint eraserPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * This paint is static, so every instance shares it; it is used only for the selection
	 * highlight.
	 */
	final private static Paint selectionPaint = new Paint();
	private Paint hilightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix matrix = new Matrix();
	private final float matrixValues[] = new float[9];
	private RectF bounds = new RectF();
	
	static {
		selectionPaint.setStyle(Paint.Style.FILL);
		selectionPaint.setColor(0x806DD0F7);
	}
	
	protected TextTool() {
		super(0x8 | 0x20 );

		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setColor(0xffff0000);
		eraserPaint.setStyle(Paint.Style.FILL);
		eraserPaint.setColor(0);
		// Color 0 under SRC writes transparent pixels, so filling with this paint clears whatever
		// was underneath.
		eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		hilightPaint.setStyle(Paint.Style.FILL);
		hilightPaint.setColor(0x80808080);
	}

	@Override
	public final 
	Element createElement(int bc, float ck[], float scale) {
		// The arguments are ignored; each new block starts as TextBlock(null).
		return new TextBlock(null);
	}

	@Override
	public final void drawElement(Context context, BrushRegistry registry, Canvas c,
			Element child, Path path, float scale) {
		TextBlock shape = (TextBlock)child;
		// Strokes the block outline in the red set in the constructor, using a width taken from
		// hitTolerance.
		strokePaint.setStrokeWidth(hitTolerance(scale));
		c.drawPath(shape.outline, strokePaint);
	}
	@Override
	public final void drawText(Context context, BrushRegistry registry, Canvas c,
			Element child, Path path, float scale, String s1, String s2, boolean vip, int flr) {
		// Fills the outline with the translucent grey highlight, then draws the text over it
		// without a background.
		c.drawPath(((TextBlock)child).outline, hilightPaint);
		drawTextWithFlag(context,registry,c,child,path,scale,s1,s2,vip,flr,false);
	}
	
	
	@Override
	final public 
	void drawTextWithFlag(Context context, BrushRegistry registry, Canvas c,
			Element child, Path path, float scale, String s1, String s2, boolean disableFence, int flr,
			boolean renderBackground) {
		TextBlock shape = (TextBlock)child;
		// Uses the typeface named by the editor state when one exists, otherwise the default
		// typeface.
		textPaint.setTypeface(AppSettings.editorState==null?AppSettings.typeface:AppSettings.getTypeface(AppSettings.editorState.getTypefaceName()));
		Layout layout = shape.buildLayout(scale, disableFence, flr , textPaint);
		c.save();
		c.getMatrix(matrix);
		// The block's matrix is applied inside the canvas's current one, so the text is placed in
		// block space.
		matrix.preConcat(shape.matrix);
		/* If the text block is flipped, shift it back to its visual bounds. */
		if (shape.flipped) {
			matrix.preTranslate(-shape.width, 0);
		}
		c.setMatrix(matrix);
		matrix.getValues(matrixValues);
		// scaleX is the length of the transformed x axis divided by scale. A combined x scale of 3
		// with scale 2 gives 1.5. A 90 degree turn at factor 2 gives sx 0 and sy 2, so a length of
		// 2 before dividing.
		float sx = matrixValues[0], sy = matrixValues[3];
		float scaleX = (float)(Math.sqrt(sx*sx+sy*sy)/scale);
		// buildLayout is given scale, and the canvas is scaled by 1/scale to match.
		c.scale(1/scale, 1/scale);
		// restoreToSavedCount is set on a BitmapCanvas only while this block draws, and it is
		// cleared before the restore.
		if(c instanceof BitmapCanvas){
			((BitmapCanvas)c).restoreToSavedCount = true;
		}
		if(layout!=null){
			CharSequence text = layout.getText();
			if(text!=null&&text instanceof Spannable && text.length()!=0){
				Spannable spanned = (Spannable)  text;
				AttachmentSpan[] as = spanned.getSpans(0, text.length(), AttachmentSpan.class);
				if( as.length>0){
					AttachmentSpan.drawSpans(c, spanned, as, layout, 0, 0, scale);
				}
			}
		}
		// When magnification is at least 1.05, or defaultSpacing is non-negative, the shared
		// LineBitmapCache is locked and marked hidden during the draw. Exceptions from draw are
		// caught inside the lock, so hidden is always reset.
		if(scaleX >= 1.05f
			|| AppSettings.defaultSpacing>=0 ){
			synchronized (LineBitmapCache.getSharedInstance()) {
				LineBitmapCache.getSharedInstance().hidden = true;
				try {
				layout.draw(c);
				} catch (Exception e) {
				}
				LineBitmapCache.getSharedInstance().hidden=false;
			}
		}else{
			try {
			layout.draw(c);
			}catch (Exception e) {
				
			}
		}
		if(c instanceof BitmapCanvas ){
			((BitmapCanvas)c).restoreToSavedCount = false;
		}
		c.restore();
	}
	
	@Override
	public final void drawShape(Context context, BrushRegistry registry, Canvas c, Element child, Path path, int color, float scale){
		TextBlock shape = (TextBlock)child;
		// Color.BLACK is 0xFF000000, so adding a color that fits in the low 24 bits makes it fully
		// opaque; for example, 0x000123 becomes 0xFF000123.
		fillPaint.setColor(Color.BLACK+color);
		c.drawPath(shape.outline, fillPaint);
	}
	/**
	 * Follows the same steps as drawTextWithFlag, but applies no flip shift and sets the typeface
	 * on the layout's own paint after the layout is built.
	 */
	public final
	void drawTextLayout(Canvas c, TextBlock shape, float scale, boolean vip, int flr){

		Layout layout = shape.buildLayout(scale, vip, flr , textPaint);
		layout.getPaint().setTypeface(AppSettings.editorState==null?AppSettings.typeface:AppSettings.getTypeface(AppSettings.editorState.getTypefaceName()));
		c.save();
		c.getMatrix(matrix);
		matrix.preConcat(shape.matrix);
		c.setMatrix(matrix);
		matrix.getValues(matrixValues);
		float sx = matrixValues[0], sy = matrixValues[3];
		float scaleX = (float)(Math.sqrt(sx*sx+sy*sy)/scale);
		c.scale(1/scale, 1/scale);
		if(c instanceof BitmapCanvas){
			((BitmapCanvas)c).restoreToSavedCount = true;
		}
		if(layout!=null){
			CharSequence text = layout.getText();
			if(text!=null&&text instanceof Spannable && text.length()!=0){
				Spannable spanned = (Spannable)  text;
				AttachmentSpan[] as = spanned.getSpans(0, text.length(), AttachmentSpan.class);
				if( as.length>0){
					AttachmentSpan.drawSpans(c, spanned, as, layout, 0, 0, scale);
				}
			}
		}
		if(scaleX >= 1.05f
			|| AppSettings.defaultSpacing>=0 ){
			synchronized (LineBitmapCache.getSharedInstance()) {
				LineBitmapCache.getSharedInstance().hidden = true;
				try {
				layout.draw(c);
				} catch (Exception e) {
				}
				LineBitmapCache.getSharedInstance().hidden=false;
			}
		}else{
			try {
			layout.draw(c);
			}catch (Exception e) {
			}
		}
		if(c instanceof BitmapCanvas ){
			((BitmapCanvas)c).restoreToSavedCount = false;
		}
		c.restore();
	}
	/**
	 * Highlights characters s to e of the block's layout with the selection paint, applying the
	 * flip shift only when batched is set.
	 */
	public final void drawSelection(Canvas c, TextBlock shape, float scale, boolean vip, int flr, boolean batched, int s, int e, Path path){
		Layout layout = shape.buildLayout( scale, vip, flr , textPaint);
		layout.getPaint().setTypeface(AppSettings.editorState==null?AppSettings.typeface:AppSettings.getTypeface(AppSettings.editorState.getTypefaceName()));
		c.save();
		c.getMatrix(matrix);
		matrix.preConcat(shape.matrix);
		/* If the text block is flipped, shift it back to its visual bounds. */
		if (batched && shape.flipped) {
			matrix.preTranslate(-shape.width, 0);
		}
		c.setMatrix(matrix);
		c.scale(1/scale, 1/scale);
		shape.matrix.getValues(matrixValues);
		path.rewind();
		layout.getSelectionPath(s, e, path);
		c.drawPath(path, selectionPaint);
		c.restore();
	}

	@Override
	public final boolean hitTest(Bitmap bitmap, Element child, float x, float y,
			int cl, int ct) {
		TextBlock shape = (TextBlock)child;
		// The centre of the outline's bounds is passed to isRedPixelAt along with the queried
		// point.
		shape.outline.computeBounds(bounds, false);
		float mx = bounds.centerX();
		float my = bounds.centerY();
	
		return isRedPixelAt(bitmap,mx,my,x,y,cl,ct);
	}

	@Override
	public final void drawSelection(Context context, BrushRegistry registry,
			Canvas c, Element child, Path path, float scale) {
		TextBlock shape = (TextBlock)child;
		// Clears the block's outline area on the canvas using the SRC eraser paint.
		c.drawPath(shape.outline, eraserPaint);
	}
}
