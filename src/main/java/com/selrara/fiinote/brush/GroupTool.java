/*
 * Draws and hit-tests a group element by dispatching each operation to the tool matching every
 * child's type code, in child-list order. A group with a source names an image file in the note's
 * attachment directory; text rendering then draws that bitmap through the group's matrix instead
 * of the children. When the bitmap cannot be loaded, the source is cleared, so this call and later
 * ones render the children. The single scratch Matrix is only touched while holding the
 * BitmapCache lock.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;

import java.io.File;

public final class GroupTool extends DrawTool {
	protected Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	protected GroupTool() {
		super(60);
		fillPaint.setStyle(Paint.Style.FILL);
		// Translucent grey laid under the group's clip path before its cached image is drawn.
		fillPaint.setColor(0x80808080);
	}
	
	@Override
	public final Element createElement(int pathIndex, float[] points, float scale) {
		// Returns an empty group whatever the arguments.
		return new GroupElement();
	}
	
	@Override
	public  final void drawElement(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale){
		// Children are drawn in list order, so later children paint over earlier ones; an empty
		// group draws nothing.
		for(Element e : ((GroupElement)element).children){
			DrawTool dt = registry.getTool(e.type);
			dt.drawElement(context, registry,canvas, e,clipPath, baseScale);
		}
	}
	
	@Override
	public  final void drawText(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale,
			String noteId,String file,boolean includeImages,int fileRevision){
		GroupElement shape = (GroupElement)element;

		if(shape.source != null){
			// The grey fill goes down first and the image on top of it, with vectorExport passed
			// as false.
			canvas.drawPath(shape.clipPath,fillPaint);
			drawTextWithFlag(context,registry,canvas,element,clipPath,baseScale, noteId,file,includeImages,fileRevision,false);
		}else{
			for(Element e : shape.children){
				DrawTool dt = registry.getTool(e.type);
				
				dt.drawText(context,registry,canvas, e,clipPath, baseScale,noteId,file,includeImages,fileRevision);
			}
		}
	}
	
	private Matrix m = new Matrix();
	
	@Override
	public  final void drawTextWithFlag(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale,String noteId,String file,boolean includeImages,int fileRevision,boolean vectorExport){
		GroupElement shape = (GroupElement)element;
		if(shape.source != null){
			// The cache lock is held across loading and drawing, which also keeps the shared
			// Matrix m from being used by two threads at once.
			synchronized (BitmapCache.INSTANCE) {
				File f = new File(NoteDocument.getAttachmentDir(noteId, file) + shape.source); 
				CachedBitmap cb = BitmapCache.INSTANCE.load(f, Integer.MAX_VALUE, AppSettings.getMaxBitmapSize(), file);
				if(cb  != null){
					canvas.save();
					canvas.getMatrix(m);
					// preConcat applies the group's own transform before the canvas's existing
					// one; the restore below undoes both that and the scale.
					m.preConcat(shape.matrix);
					canvas.setMatrix(m);
					
					// Scales the bitmap to the group's width, e.g. a width of 300 over a
					// 600-pixel-wide image gives 0.5; the float cast keeps the division from
					// truncating.
					float scale = (float)shape.width / cb.bitmap.getWidth(); 
					canvas.scale(scale,scale);
					canvas.drawBitmap(cb.bitmap, Paints.matrix,Paints.blurPaint);
					canvas.restore();
					// Returning here skips drawing the children.
					return;
				}
				// the cached image is gone, draw the children instead
				shape.source = null;
			}
		}
		for(Element e : shape.children){
			DrawTool dt = registry.getTool(e.type);
			// Children are drawn with vectorExport set to true, whatever the caller passed.
			dt.drawTextWithFlag(context, registry,canvas, e,clipPath, baseScale,noteId,file,includeImages,fileRevision,true);
			
			// Shape children also get their text drawn through the registry's TextTool.
			if(dt instanceof ShapeTool)
				ShapeTool.drawTextShape(registry.imageTool,canvas, (PathShape)e, baseScale,includeImages,fileRevision);
		}
	}
	
	@Override
	public  final void drawShape(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,int flags,float baseScale){
		for(Element e : ((GroupElement)element).children){
			DrawTool dt = registry.getTool(e.type);
			dt.drawShape(context, registry,canvas, e,clipPath, flags,baseScale);
		}
	}

	@Override
	public  final boolean hitTest(Bitmap texture,Element shape,float x,float y, int maxWidth, int deltaX){
		for(Element e : ((GroupElement)shape).children){
			// Looks children up in DEFAULT_INSTANCE, not a caller's registry; the first child hit
			// returns true, and an empty group returns false.
			DrawTool dt = BrushRegistry.DEFAULT_INSTANCE.getTool(e.type);
			if(dt.hitTest(texture, e, x, y, maxWidth, deltaX))
				return true;
		}
		return false;
	}
	
	@Override
	public  final void drawSelection(Context context,BrushRegistry registry,Canvas canvas,Element element,Path clipPath,float baseScale){
		for(Element e : ((GroupElement)element).children){
			DrawTool dt = registry.getTool(e.type);
			dt.drawSelection(context,registry, canvas,e,clipPath, baseScale);
		}
	}
}
