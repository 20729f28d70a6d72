/*
 * Abstract base for drawing tools. Each tool has an integer type fixed at construction, and
 * subclasses implement element creation, drawing, text drawing, hit testing and selection. The
 * class also holds three shared tool instances. Its static helpers classify elements by type code
 * and fetch spannable text from text blocks or labelled path shapes.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.brush.model.TextBlock;
import com.selrara.fiinote.config.AppSettings;

public abstract class DrawTool implements Cloneable{
	
	public static final ColorPickTool COLOR_PICKER = new ColorPickTool();
	public static final EraseTool LINE_TOOL = new EraseTool();
	public static final PenTool2 FREE_TOOL = new PenTool2();
	public final int type;
	
	public DrawTool(int t){
		type = t;
	}
	
	/**
	 * Returns the larger of 0.3 scaled by DENSITY and 2 divided by pixelWidth. For example,
	 * DENSITY 2 and pixelWidth 0.5 give max(0.6, 4.0) = 4.0.
	 */
	public static float hitTolerance(float pixelWidth){
		return Math.max(AppSettings.DENSITY * 0.3f, 2.f / pixelWidth);
	}
	
	public abstract Element createElement(int color, float[] ex, float px);
	public abstract void drawElement(Context ctx, BrushRegistry brushes, Canvas canvas, Element picker, Path tmpPath, float pixelWidth);
	public abstract void drawText(Context ctx, BrushRegistry brushes, Canvas canvas, Element picker, Path tmpPath, float pixelWidth, String text, String fontFamily, boolean absWidth, int alignment);
	public abstract void drawTextWithFlag(Context ctx, BrushRegistry brushes, Canvas canvas, Element picker, Path tmpPath, float pixelWidth, String text, String fontFamily, boolean absWidth, int alignment, boolean clipRect);
	public abstract void drawShape(Context ctx, BrushRegistry brushes, Canvas canvas, Element picker, Path tmpPath, int viewWidth, float density);
	public abstract boolean hitTest(Bitmap hit, Element picker, float pixelWidth, float tolerance, int xStart, int yStart);
	public abstract void drawSelection(Context ctx, BrushRegistry brushes, Canvas canvas, Element picker, Path tmpPath, float pixelWidth);
	
	// Hit maps mark hit areas with pure red pixels.
	protected static boolean isRedPixelAt(Bitmap hit, float x, float y, float t, float s, int xStart, int yStart) {
		// Maps element coordinates to bitmap pixels. It scales by t*s, subtracts the start offset
		// scaled by t, adds the note's left margin scaled the same way, and rounds by adding 0.5
		// before truncating.
		int l = (int) (x * t * s - xStart * t + AppSettings.currentNote.getMarginLeft() * AppSettings.DENSITY * t * s + 0.5f),
			r = (int) (y * t * s - yStart * t + 0.5f);
		// Coordinates outside the bitmap count as a miss instead of reaching getPixel, which
		// throws for out-of-range pixels.
		if (l < hit.getWidth() && r < hit.getHeight() && l >= 0 && r >= 0) {
			return hit.getPixel(l, r) == 0xFFFF0000;
		}
		return false;
	}
	
	/**
	 * Only type codes 1, 7, 8 and 80 count as editable.
	 */
	public static final boolean isEditableType(Element picker){
		return picker.type == 1 || picker.type == 7 || picker.type == 8 || picker.type == 80;
	} 
	
	public static final boolean isFilledType(PathShape shape){
		return shape.type == 3 || shape.type == 4 || shape.smooth || shape.type == 9;
	}
	
	/**
	 * Returns the text of a TextBlock, or of a PathShape's label when it has one. Any other
	 * element, or a shape without a label, gives null.
	 */
	public static final FiiSpannableStringBuilder getSpannable(Element shape){
		if(shape instanceof TextBlock){
			return ((TextBlock)shape).text;
		}else if(shape instanceof PathShape && ((PathShape)shape).label != null){
			return ((PathShape)shape).label.text;
		}
		return null;
	}
	
	public static final boolean isLocked(Element shape){
		// An element is locked when its type is 3, 4 or 40, or when it is a PathShape with smooth
		// set.
		return shape.type == 3 || shape.type == 4 || shape.type == 40 || (shape instanceof PathShape && ((PathShape)shape).smooth);
	}
	
	public static final boolean hasTransparency(Element shape) {
		// Elements that are not PathShapes always give false. A PathShape gives true when the top
		// byte of arrowType is nonzero or when it has a label.
		return shape instanceof PathShape ? ((((PathShape)shape).arrowType & 0xFF000000) != 0 || ((PathShape)shape).hasLabel()) : false;
	}
	
}
