/*
 * Defines a tool with type code 61 that creates text elements but renders nothing. Every drawing
 * method is empty and the hit test reports no hit, so elements drawn through this tool stay
 * invisible and cannot be hit.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.TextElement;

public final class PenTool2 extends DrawTool {
	protected PenTool2() {
		super(61);
	}
	
	@Override
	public final Element createElement(int pathIndex, float[] points, float scale) {
		// Returns a fresh TextElement and ignores the index, points and scale.
		return new TextElement();
	  }

	
	@Override
	public  final void drawElement(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale){
	}
	
	@Override
	public  final void drawText(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale,
			String noteId,String file,boolean includeImages,int fileRevision){
	}
	
	@Override
	public  final void drawTextWithFlag(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float  baseScale,
			String noteId,String file,boolean includeImages,
			int fileRevision,boolean vectorExport){
	}

	@Override
	public  final void drawShape(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,int flags,float  baseScale){
	}

	@Override
	public final boolean hitTest(Bitmap texture, Element shape, float x, float y, int maxWidth, int deltaX){
		// Reports no hit for any point.
		return false;
	}
	
	@Override
	public  final void drawSelection(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale){
	}
}
