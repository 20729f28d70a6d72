/*
 * Renders note content into a small offscreen bitmap, fitting the longer side to 200 dp, and reads
 * pixels back for hit testing. Each render method recomputes the shared scale field, clears its
 * area and draws between save and restore, so transforms never pile up across calls. getPixelIndex
 * and the collectHits methods use whatever scale and bitmap contents the last render left, so they
 * must follow the render they refer to.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.ShapeTool;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.write.PenStrokeWriter;

import java.util.HashSet;

public final class ThumbnailRenderer {
	
	/**
	 * Opaque red fill shared by renderSelectionRect and renderPath.
	 */
	private static Paint fillPaint=new Paint();
	static {
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xffff0000);
	}

	private final Canvas canvas;
	private final Bitmap bitmap;
	/**
	 * Bitmap pixels per content unit. It is set by the most recent render call and read by
	 * getPixelIndex and the hit-test methods.
	 */
	public float scale;
	
	public ThumbnailRenderer(Bitmap bitmap) {
		canvas=new Canvas(bitmap);
		this.bitmap=bitmap;
	}
	
	// Reads the index encoded in the pixel colour (rgb - 1), or -1 when outside the bitmap
	public final int getPixelIndex(float left,float top,float right,float bottom) {
		try {
			// Left and top round to the nearest pixel, while right and bottom truncate. The checks
			// below keep the smaller value of each pair, clamped at 0. For example, at scale 0.5,
			// left 11 and right 13 both give 6.
			int x1=(int) (left*scale+.5f);
			int y1=(int) (top*scale+.5f);
			int x2=(int) (right*scale);
			int y2=(int) (bottom*scale);
			// Once x1 and y1 pass this size check, the min-and-clamp steps keep the sampled pixel
			// inside the bitmap.
			if (x1<bitmap.getWidth() && y1<bitmap.getHeight()) {
				if (x1<=x2) x2=x1;
				if (y1<=y2) y2=y1;
				if (x2<0) x2=0;
				if (y2<0) y2=0;
				// The mask drops alpha and the 24-bit RGB minus one is returned, so a cleared
				// pixel (0) gives -1.
				return (bitmap.getPixel(x2, y2)&0xffffff)-1;
			}
		} catch (Exception e) {}
		return -1;
	}

	public final void renderPreview(Context context, BrushRegistry brushRegistry,ElementLayer layer,Path clip,int width,int height) {
		
		// The longer of width and height maps to 200 dp. For example, at density 2 with width 300
		// and height 600, the scale is 400/600 ≈ 0.667, filling a 200 by 400 pixel area.
		scale=(width<height?(AppSettings.density*200)/height:(AppSettings.density)*200/width);
		canvas.save();
		canvas.clipRect(0, 0, scale*width, scale*height);
		// CLEAR mode resets only the clipped area to transparent, wiping the previous render
		// there.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.scale(scale,scale);
		layer.drawItems(context, brushRegistry, canvas, clip, true,1f/scale,true);
		canvas.restore();
	}

	public void renderSelectionRect(ItemBox box) {

		// The width includes the note's left margin in dp, and the longer of that width and the
		// box height maps to 200 dp.
		float st=box.bounds.width()+AppSettings.currentNote.leftMargin()*AppSettings.density;
		scale=(st<box.bounds.height()?(AppSettings.density*200)/box.bounds.height():(AppSettings.density)*200/st);
		// Unlike the other renders, which use a clipped CLEAR, this clears the whole bitmap.
		bitmap.eraseColor(0);
		canvas.save();
		canvas.scale(scale,scale);
		// Translating by minus the box's truncated top-left, plus the margin, places the box at
		// the margin offset from the bitmap's top-left corner.
		canvas.translate( -(int)box.bounds.left+AppSettings.currentNote.leftMargin()*AppSettings.density,-(int)box.bounds.top );
		canvas.drawRect(box.bounds, fillPaint);
		canvas.restore();
		
	}

	public void renderPath(FiiNoteBase editor, Path path, float sx, float sy, float zl, float offsetX,
			float offsetY) {

		// Scale fits the larger of fontLevel and displayHeight to 200 dp.
		scale=(editor.fontLevel<editor.displayHeight? (AppSettings.density*200)/editor.displayHeight:(AppSettings.density)*200/editor.fontLevel);
		bitmap.eraseColor(0);
		canvas.save();
		// Path points are shifted by minus the offset minus the scroll times zl, then multiplied
		// by scale. The path itself is not multiplied by zl.
		float sx2=-offsetX-sx*zl;
		float sy2=-offsetY-sy*zl;
		
		canvas.translate(sx2*scale,sy2*scale);
		canvas.scale(scale,scale);
		canvas.drawPath(path, fillPaint);
		canvas.restore();
	}

	public void renderNote(FiiNoteBase editor, ElementLayer layer, int scrollX,int scrollY,Path clip,float zl,boolean redrawNone,boolean largeEraser,boolean drawSelection,boolean hasError) {
		
		// Same fit as renderPath. zl is folded in below, so content is drawn at scale times zoom.
		scale=(editor. fontLevel<editor. displayHeight ? AppSettings.density*200/editor. displayHeight : AppSettings.density*200/editor.fontLevel);
		canvas.save();
		canvas.clipRect(0, 0, scale* editor. fontLevel, scale* editor.displayHeight);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// Scroll is applied in bitmap pixels before scaling, and the left margin is shifted by
		// scale times zoom, as in renderStrokes and renderStrokesWithData.
		canvas.translate(-scrollX*scale+AppSettings.currentNote.leftMargin()*AppSettings.density*scale*zl,-scrollY*scale);
		canvas.scale(scale*zl,scale*zl);
		// In this branch only some elements are drawn, each given the next counter value l
		// starting from 1: type 40 elements, type 9 elements when hasError is false, and locked
		// PathShapes that have top-byte arrowType bits or a label. Because && binds tighter than
		// ||, the cell-editor exclusion on the next condition applies only to the PathShape case.
		if (redrawNone) {
			int l=1;
			for (Element element = (Element) layer.head;element!=null;element=(Element) element. next) {
				if (element.type==40) {
					if (editor.editor.cellEditor==null || element!=editor.editor.cellEditor.editTarget) {
						BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawShape( editor, BrushRegistry.DEFAULT_INSTANCE,  canvas, element, clip, l++,0);
					}
					continue;
				}
				if (element.type==9 && !hasError || element instanceof PathShape && DrawTool.isLocked(element) && ((((PathShape)element).arrowType & 0xff000000)!=0 || ((PathShape)element).hasLabel()) && (editor.editor.cellEditor==null || element!=editor.editor.cellEditor.editTarget)) {
					BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawShape( editor, BrushRegistry.DEFAULT_INSTANCE,  canvas, element, clip, l++,0);
				}
			}
			// the dragged element is drawn last, on top of the others
			if (editor.editor.cellEditor!=null && editor.editor.cellEditor.editTarget!=null) {
				Element element=editor.editor.cellEditor.editTarget;
				// The cell editor's target takes the next counter value after the loop.
				BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawShape( editor, BrushRegistry.DEFAULT_INSTANCE,  canvas, element, clip, l, 0);
			}
			
			
		} else {
			// drawItems returns a count that the selection pass continues from. The last float
			// argument is 2/(scale*zl) with largeEraser, and otherwise 16 or 28 dp (by the
			// smallEraser setting) divided by zl.
			int n=layer. drawItems(editor, BrushRegistry.DEFAULT_INSTANCE, canvas, clip, largeEraser, largeEraser?2/(scale*zl):(AppSettings.getInstance((Context) null).smallEraser?16:28)*AppSettings.density/zl,hasError);
			if (drawSelection) {
				Canvas cc= canvas;
				BrushRegistry registry = BrushRegistry.DEFAULT_INSTANCE;
				for (Element element=(Element)layer. head;element!=null;element=(Element)element. next) {
					
					if (element.selected) {
						DrawTool tool=registry.getTool(element.type);
						if (tool instanceof ShapeTool) {
							// Each selected element whose tool is a ShapeTool continues the
							// numbering from n and returns the next value.
							n=((ShapeTool)tool).drawColoredPoints(cc, element, n, zl);
						}
					}
				}
			}
		}
		canvas.restore();
		
	}

	public void renderPage(PenStrokeWriter writer, int fontLevel, int displayHeight) {

		// Same fit as renderNote, but the writer draws with no scroll, margin or zoom transform.
		scale=(fontLevel<displayHeight? (AppSettings.density*200)/displayHeight:(AppSettings.density)*200/fontLevel);
		canvas.save();
		canvas.clipRect(0, 0, scale*fontLevel, scale*displayHeight);
		canvas.drawColor(0,PorterDuff.Mode.CLEAR);
		canvas.scale(scale,scale);
		writer. draw(canvas, null, Float.MAX_VALUE,true,2/scale,false);
		canvas.restore();
		
	}

	
	/**
	 * Hit-tests each element's tool against the current bitmap at the last render's scale. Only
	 * unselected hits are added, type 9 elements are skipped when hasError is set, and the set
	 * drops duplicates.
	 */
	public final void collectHits(HashSet<Element> hits,ElementLayer layer, int x, int y,float zl,boolean hasError){

		for (Element element=(Element) layer.head;element!=null;element= (Element) element.next) {
			
			if (element.type==9 && hasError) {
				continue;
			}
			if (BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).hitTest( bitmap, element, scale, zl, x, y)) {
				if (!element.selected) {
					hits.add(element);
				}
			}
		}
	
	}

	public void collectHitsInRect(HashSet<Element> hits,ElementLayer layer, ItemBox box) {

		for (Element element=(Element) layer.head;element!=null;element= (Element) element.next) {
			// Probes at zoom 1 with the box's truncated top-left corner, and unlike collectHits it
			// also adds selected elements.
			if (BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).hitTest( bitmap, element, scale, 1, (int)box.bounds.left,(int)box.bounds.top)) {
				hits.add(element);
			}
		}

	}

	public boolean renderStrokes(FiiNote editor, ElementLayer layer, int scrollX,int scrollY,Path clip,float zl) {
		
		scale=(editor.fontLevel<editor.displayHeight? AppSettings.density*200/editor.displayHeight : AppSettings.density*200/editor.fontLevel);
		canvas.save();
		canvas.clipRect(0, 0, scale* editor. fontLevel, scale* editor.displayHeight);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.translate(-scrollX*scale+AppSettings.currentNote.leftMargin()*AppSettings.density*scale*zl,-scrollY*scale);
		canvas.scale(scale*zl,scale*zl);
		boolean drawn=false;
		int l=1;
		for (Element element= ( Element) layer.head;element!=null;element=(Element) element. next) {
			// Only type 9 elements that report a video are drawn, and the cast assumes every type
			// 9 element is an ImageElement. The return value tells whether anything was drawn.
			if (element.type==9 && ((ImageElement)element).isVideo()) {
				BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawShape( editor, BrushRegistry.DEFAULT_INSTANCE,  canvas, element, clip, l++,0);
				drawn=true;
			}
		}
		
		canvas.restore();
		return drawn;
		
	}

	public boolean renderStrokesWithData(FiiNote editor, ElementLayer layer, int scrollX,int scrollY,Path clip,float zl) {
		
		scale=(editor.fontLevel< editor. displayHeight? AppSettings.density*200/editor.displayHeight : AppSettings.density*200/editor.fontLevel);
		canvas.save();
		canvas.clipRect(0, 0, scale*editor.fontLevel,scale*editor.displayHeight);
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.translate(-scrollX*scale+AppSettings.currentNote.leftMargin()*AppSettings.density*scale*zl,-scrollY*scale);
		canvas.scale(scale*zl,scale*zl);
		boolean drawn=false;
		int l=1;
		for (Element element=(Element) layer.head;element!=null;element= (Element)element. next) {
			// Only type 9 images with a source and a nonzero width and height are drawn, and the
			// result reports whether any were.
			if (element.type==9 && ((ImageElement)element).source!=null && ((ImageElement)element).width!=0 && ((ImageElement)element).height!=0) {
				BrushRegistry.DEFAULT_INSTANCE.getTool(element.type).drawShape( editor, BrushRegistry.DEFAULT_INSTANCE,  canvas, element, clip, l++,0);
				drawn=true;
			}
		}
		
		canvas.restore();
		return drawn;
		
	}
	

}
