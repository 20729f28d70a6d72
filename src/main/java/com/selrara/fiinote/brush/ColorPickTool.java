/*
 * Color picker tool that reads a pixel from a bitmap, shows its hex value in the editor's command
 * bar, and draws an inverted crosshair at the sampled spot. Its Brush overrides create no element,
 * draw nothing for strokes, and answer true to every hit and region test. pickColorAt clamps the
 * touch point and reads the pixel a fixed offset above it. It then builds the label through
 * buildHexLabel and stores the color that getColor2 returns. The label is built once and then
 * edited in place on later picks, until clearState drops it.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ColorPickTool extends Brush {
	
	private SpannableStringBuilder colorText;
	private String hexText;
	private float pointX,pointY;
	private int pixelColor;

	protected ColorPickTool() {
		super(70, 0.f, 0.f, 0.f, 0, false,true,true, true, 255);
		cachedKey = -1;
		color = -1;
	}
		
	@Override
	public final void applyConfig(int rev, Context ctx, final BrushPrefs entry) {
		// Ignores the preferences and resets alpha, width, cachedKey and color to the same fixed
		// values on every call.
		alpha = 0;
		width = 0;
		cachedKey = -1;
		color = -1;
	}

	@Override
	public final Element createElement(int color, float[] ex, float px) {
		return null;
	}
	@Override
	public final void attach(Element shape){}
	
	@Override
	public final boolean isPattern(){
		return true;
	}
	
	@Override
	public final boolean isHitAt(Element tmp, float x, float y, int color, float px){
		return true;
	}
	
	@Override
	public final void drawTextWithFlag(Context ctx, BrushRegistry brushes, Canvas canvas, final Element tmp, final Path outRegion, float px, String text, String fontName, boolean absWidth, int alignment, boolean clipRect) {}
	
	@Override
	public final void drawStroke(Context ctx, BrushRegistry brushes, Canvas canvas, int x1, int y1, int x2, int y2, float size, int flags, Path outRegion){}
	
	@Override
	public final float getSize(Element shape) {return 0;}
	
	@Override
	public final boolean isInRegion(Element tmp, boolean hasLayer, float x, float y) {return true;}
	
	@Override
	public final boolean isInArea(Element tmp, boolean first, float x, float y, int len, Rect bounds, Canvas tmpCanvas, Path outRegion, float px) {return true;}
	
	/**
	 * Shared by all instances and created on the first drawMarker call.
	 */
	private static Path markerPath;
	private static Paint markerPaint;
	
	// Vertical distance, in dp, between the touch point and the sampled pixel.
	private static int getPickerOffset() {
		// The offset is 0 when setDisplaySomething(false) returns true, and 60 otherwise.
		return AppSettings.getInstance(null).setDisplaySomething(false) ? 0 : 60;
	}
	
	public final void drawMarker(Canvas canvas, Bitmap colorMap){
    	// Half-length of each crosshair arm: 23 scaled by DENSITY2.
    	float size = 23f*AppSettings.DENSITY2;
		if(markerPaint == null){
			markerPath = new Path();
			markerPaint = new Paint();	
			markerPaint.setStyle(Paint.Style.FILL);
	        markerPaint.setColor(0xFF808080);
	        // The matrix maps each RGB channel to 255 minus itself and passes alpha through
	        // unchanged.
	        float r = 255;
	        // Inverts the colors underneath the marker.
	        markerPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
					  -1,0,0,0, r,
					  0,-1,0,0, r,
					  0,0,-1,0, r,
					  0,0,0,1, 0
					})));
		}
		// Uses the same offset as pickColorAt, capped by pointY so the marker stays inside the top
		// edge. For example, pointY 50 with a 120 px offset gives offset 50, which puts the marker
		// at y 0.
		float offset = Math.min((float) pointY, AppSettings.DENSITY*getPickerOffset());
		markerPath.rewind();
		// Two rectangles, each 1 px thick, form a crosshair centred on the sampled row.
		markerPath.addRect(pointX-size, pointY-offset-0.5f , pointX+size, pointY-offset+0.5f, Path.Direction.CCW);
		markerPath.addRect(pointX-0.5f, pointY-offset -size, pointX+0.5f, pointY-offset+size, Path.Direction.CCW);
		if(colorMap != null){
			// Clipping to the crosshair and then drawing the whole bitmap through the inverting
			// paint shows inverted pixels only inside the crosshair. The clip is not undone here,
			// so it stays in effect on the canvas after return.
			canvas.clipPath(markerPath);
			canvas.drawBitmap(colorMap, Paints.matrix, markerPaint);
		}
		else canvas.drawPath(markerPath, markerPaint);
	}
	
	public final void pickColorAt(FiiNote editor, Bitmap colorMap, float x, float y) {
		// Negative coordinates clamp to 0. x is then held to the last column, and y is clamped
		// only after the offset is applied.
		pointX = x < 0 ? 0 : x;
		pointY = y < 0 ? 0 : y;
		if(colorMap != null){
			if (pointX >= colorMap.getWidth())
				pointX = colorMap.getWidth() - 1;
			// The sample row lies the offset above the touch but never above row 0. For example, y
			// 200 with a 120 px offset samples row 80, while y 50 samples row 0.
			int offsetY = (int) ((float) pointY - Math.min((float) pointY, AppSettings.DENSITY*getPickerOffset()));
			if(offsetY >= colorMap.getHeight()) offsetY = colorMap.getHeight() - 1;
			pixelColor = colorMap.getPixel((int) pointX, offsetY);
			SpannableStringBuilder text = buildHexLabel(editor, pixelColor);
			// buildHexLabel returns null when the hex string is not 8 digits long; a fully
			// transparent pixel, for example, gives "0". In that case nothing is shown.
			if(text != null)
			editor.commandBar.show(text, null, null, null, null, null, false, false, false, 0, true, true);
		} else pixelColor = 0;
	}
	
    /**
     * The first call builds the prompt with its %s replaced by the six RGB hex digits, drawn in a
     * contrasting text color on the picked color. Later calls reuse that builder: they overwrite
     * the six digits and update the colors of both spans in place.
     */
    public final SpannableStringBuilder buildHexLabel(Context context , int color){
		String hex = Integer.toHexString(color);			
		if(hex.length() == 8){
			if(hexText == null){
				hex = hex.substring(2).toUpperCase();
				SpannableStringBuilder hexSpan = new SpannableStringBuilder(hex);
				hexSpan.setSpan(new TextColorSpan((Paints.colorFg != 0xFF000000) ==  CommonUtils.isNearBlack(color) ? Paints.colorDim: Paints.colorMid), 0, hexSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				hexSpan.setSpan(new BgColorSpan(color), 0, hexSpan.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				SpannableStringBuilder text = new SpannableStringBuilder(context.getString(R.string.prompt_pick));
				// The prompt resource must contain %s for this replacement.
				int offset = TextUtils.indexOf(text, "%s");
				text.replace(offset, offset+2, hexSpan);
				this.colorText = text;
				hexText = hex;
			}else{
				int textColor = (Paints.colorFg != 0xFF000000) == CommonUtils.isNearBlack(color) ? Paints.colorDim : Paints.colorMid;
				// Finds the old digits by searching for hexText, so this search has to run before
				// the next line overwrites hexText.
				int offset = TextUtils.indexOf(colorText, hexText);
				hexText = hex.substring(2).toUpperCase();
				// Replacing exactly six characters with six keeps the label length and the
				// position of the digits the same from one pick to the next.
				colorText.replace(offset, offset+6, hexText);
				// Both spans are fetched together through the shared marker interface. The
				// background span is changed by setting its field, and the text span is also
				// reattached over the six digits.
				ColorSpanMarker[] spans = colorText.getSpans(offset, offset+6, ColorSpanMarker.class);
				for (int i = spans.length - 1; i >= 0; --i) {
					ColorSpanMarker span = spans[i];
					if(span instanceof BgColorSpan)
						((BgColorSpan)span).color = color;
					if(span instanceof TextColorSpan){
						((TextColorSpan)span).color = textColor;
						colorText.setSpan(spans[i], offset, offset+6, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					}
				}
			}
			return this.colorText;
		}
		return null;
	}

	/**
	 * With both fields null, the next buildHexLabel call rebuilds the label from the prompt
	 * resource.
	 */
	public final void clearState() {
		colorText = null;
		hexText = null;
	}

	/**
	 * Returns the last sampled pixel, or 0 after a pick made without a bitmap.
	 */
	public final int getColor2() {
		return pixelColor;
	}
}
