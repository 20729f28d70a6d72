/*
 * Holds one vector shape: an array of nodes in document pixels, a Path built from them, the bounds
 * and matrix inherited from Element, and also a color, stroke width, style bits, arrow type and
 * optional text label. Edits split on DrawTool.isEditableType. Editable shapes gather moves into
 * the matrix and leave their nodes alone, while other shapes rewrite their nodes and recompute
 * bounds directly, and both kinds apply the same steps to the Path. After nodes or style change,
 * refresh hands the shape to the brush registered for its type, and bounds are padded by
 * Brush.getSpacing. read and write share one binary layout, with nodes stored as scaled
 * fixed-point integers.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.NodeList;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class PathShape extends Element {
	
	public transient int sourceId;
	public Path path = new Path();
	/**
	 * Number of floats in use in points, two per node, so 4 means two nodes; the array may be
	 * longer, with spare room past this count.
	 */
	public int pointCount;
	public int arrowType;
	/**
	 * Width of the untransformed node extent, set by updateBounds.
	 */
	public int pixelWidth;
	public boolean smooth;
	public int color;
	public float strokeWidth;
	public int styleFlags;
	public float[] points; // coordinates of vector path nodes
	public TextBlock label; // text label of the shape
	
	public transient boolean visible = true;
	
	/**
	 * Builds a type 9 shape with stroke scaling turned off.
	 */
	protected PathShape() {
		super(9);
		scaleStroke = false;
	}
	
	/**
	 * Encodes each coordinate as (value / density + 15000) * 5, truncated, so positions down to
	 * -15000 density-independent units stay non-negative with a step of 0.2. With density 2, x =
	 * 10 gives (5 + 15000) * 5 = 75025, which readPoints turns back into 10. Values at or past the
	 * signature limit are written as PackedWriter.signature itself. The leading short is the node
	 * count, not the float count.
	 */
	protected static void writePoints(PackedWriter writer, float[] pts, int length) throws IOException{
		writer.writeShort(length / 2);
		for(int i = 0; i < length; i+= 2){
			if(pts[i] / AppSettings.density >= PackedWriter.signature / 5F - 15000)
				writer.writeInt(PackedWriter.signature);
			else
				writer.writeInt((int)((pts[i] / AppSettings.density + 15000) * 5));
			
			if(pts[i + 1] / AppSettings.density >= PackedWriter.signature / 5F - 15000)
				writer.writeInt(PackedWriter.signature);
			else
				writer.writeInt((int)((pts[i+1] / AppSettings.density + 15000) * 5));
		}
	}
	
	/**
	 * Reads the node count and decodes each pair with the inverse of writePoints; the array is
	 * sized exactly, so callers set pointCount to its length.
	 */
	protected static float[] readPoints(PackedReader reader) throws IOException{
		int length = reader.readOffsetChar() * 2;
		float[] pts = new float[length];
		for(int i = 0; i < pts.length; i += 2)
		{
			pts[i] = (reader.readInt() / 5F - 15000) * AppSettings.density;
			pts[i+1] = (reader.readInt() / 5F - 15000) * AppSettings.density;
		}
		return pts;
	}
	
	@Override
	public Element create(Context cx, String lastPath, String newPath) {
		// Deep copy: path, bounds, matrix and nodes are duplicated and the label goes through its
		// own create, so edits to the copy do not reach this shape; the node array is trimmed to
		// pointCount.
		PathShape shape = new PathShape(this.type, 
				this.color, 
				this.strokeWidth, 
				this.styleFlags, 
				new float[this.pointCount], 
				this.visible, 
				new Path(this.path), 
				this.scaleStroke);
		shape.pointCount = this.pointCount;
		shape.bounds = new RectF(this.bounds);
		System.arraycopy(this.points, 0, shape.points, 0, this.pointCount);
		shape.matrix.set(this.matrix);
		shape.arrowType = this.arrowType;
		shape.smooth = this.smooth;
		shape.label = label == null ? null : (TextBlock)label.create(cx, lastPath, newPath);
		shape.pixelWidth = this.pixelWidth;
		return shape;
	}
	
	public PathShape(int type, int color, float strokeWidth, int styleFlags, float[] points, boolean visible, Path path, boolean scaleStroke) {
		super(type);
		this.color = color;
		this.strokeWidth = strokeWidth;
		this.styleFlags = styleFlags;
		this.points = points;
		this.visible = visible;
		this.path = path == null ? new Path() : path;
		this.scaleStroke = scaleStroke;
	}
	
	/**
	 * Editable types rescan their nodes for bounds, and shapes with any of bits 0x38 set are
	 * rebuilt by their brush. Any other shape keeps its node extent and only swaps the padding.
	 */
	public void setStrokeWidth(float strokeWidth){
		if(this.strokeWidth != strokeWidth)
		{
			if(DrawTool.isEditableType(this))
			{
				this.strokeWidth = strokeWidth;
				updateBounds();
			}
			else if((this.styleFlags & 0x38) != 0)
			{
				this.strokeWidth = strokeWidth;
				refresh();
			}
			else
			{
				// Spacing is read before and after the width changes: if it returns 6 and then 9,
				// each edge moves in by 6 and out by 9, a net growth of 3 per side.
				int spacing = Brush.getSpacing(this);
				bounds.left += spacing;
				bounds.top += spacing;
				bounds.right -= spacing;
				bounds.bottom -= spacing;
				this.strokeWidth = strokeWidth;
				spacing = Brush.getSpacing(this);
				bounds.left -= spacing;
				bounds.top -= spacing;
				bounds.right += spacing;
				bounds.bottom += spacing;
			}
		}
	}
	
	@Override
	public void translate(float x, float y){
		// Editable shapes move through the matrix only; updateBounds maps nodes through that
		// matrix, so bounds stay consistent.
		if(DrawTool.isEditableType(this))
		{
			this.matrix.postTranslate(x, y);
			this.path.offset(x, y);
			this.bounds.offset(x, y);
		}
		else
		{
			// These shapes carry no matrix offset, so each node is shifted in place.
			for(int i = 0; i < pointCount; i += 2)
			{
				points[i] += x;
				points[i + 1] += y;
			}
			path.offset(x, y);
			bounds.offset(x, y);
		}
	}
	
	/**
	 * The matrix or nodes and the Path get the same scale, rotate and translate sequence around
	 * the anchor, so drawing and bounds stay in step. tempMatrix is scratch space and is
	 * overwritten.
	 */
	@Override
	public void setTransform(float scale, float rotate, float x, float y, float anchorX, float anchorY, Matrix tempMatrix){
		
		if(DrawTool.isEditableType(this))
		{
			// Post operations apply the new transform after any earlier one; updateBounds then
			// remaps the unchanged nodes.
			matrix.postScale(scale, scale, anchorX, anchorY);
			matrix.postRotate(rotate, anchorX, anchorY);
			matrix.postTranslate(x, y);
			updateBounds();
			
			tempMatrix.setScale(scale, scale, anchorX, anchorY);
			tempMatrix.postRotate(rotate, anchorX, anchorY);
			tempMatrix.postTranslate(x, y);
			path.transform(tempMatrix);
		}
		else
		{
			// Bounds start as an inverted extent so the first node sets every edge.
			bounds.left = Float.MAX_VALUE;
			bounds.top = Float.MAX_VALUE;
			bounds.right =  - Float.MAX_VALUE;
			bounds.bottom = - Float.MAX_VALUE;
			
			// Degrees are turned into radians for Math.cos and Math.sin.
			float radius = (float)(rotate * Math.PI / 180);
			for(int i = 0; i < pointCount; i += 2)
			{
				// scale
				points[i] = (points[i] - anchorX) * scale + anchorX;
				points[i + 1] = (points[i + 1] - anchorY) * scale + anchorY;
				// rotate
				float temp = points[i];
				points[i] = (float)(anchorX + (points[i] - anchorX) * Math.cos(radius) - (points[i+1] - anchorY) * Math.sin(radius));
				points[i+1] = (float)(anchorY + (points[i+1] - anchorY) * Math.cos(radius) + (temp - anchorX) * Math.sin(radius));
				// translate
				points[i] += x;
				points[i + 1] += y;
				
				if (points[i] > bounds.right)
					bounds.right = points[i];
				if (points[i + 1] > bounds.bottom)
					bounds.bottom = points[i + 1];
				if (points[i] < bounds.left)
					bounds.left = points[i];
				if (points[i + 1] < bounds.top)
					bounds.top = points[i + 1];
			}
			// Only shapes built with scaleStroke thicken, and this happens before padding, so
			// getSpacing sees the new width.
			if(scaleStroke) this.strokeWidth *= scale;
			
			int spacing = Brush.getSpacing(this);
			bounds.left -= spacing;
			bounds.top -= spacing;
			bounds.right += spacing;
			bounds.bottom += spacing;
			
			tempMatrix.setScale(scale, scale, anchorX, anchorY);
			tempMatrix.postRotate(rotate, anchorX, anchorY);
			tempMatrix.postTranslate(x, y);
			path.transform(tempMatrix);
		}
	}
	
	/**
	 * The brush's styleFlags act as a minimum alpha. With a minimum of 128, color 0x40FF0000 has
	 * alpha 64 and goes through CommonUtils.withAlpha with 128, while an alpha of 200 is kept.
	 */
	public final void setColor(int color){
		Brush state = (Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(type);
		if((color >> 24 & 255) >= state.styleFlags)
			this.color = color;
		else
			this.color = CommonUtils.withAlpha(state.styleFlags, color);
	}
	
	@Override
	public void read(int signature, String lastDir, String currentDir, PackedReader reader, int noteVersion, 
			boolean writeHistory, LoadRequest loadRequest, float[] temp, int documentWidth, 
			Paint.FontMetricsInt fontMetrics) throws IOException{
		// Type 20 stores only width and nodes; color, flags, arrow, matrix and label keep their
		// previous values.
		if(type == 20){
			strokeWidth = CommonUtils.readScaledFloat(reader);
			points = readPoints(reader);
			pointCount = points.length;
			refresh();
		}else{
			color = CommonUtils.readInt(reader);
			strokeWidth = CommonUtils.readScaledFloat(reader);
			int flags = reader.readOffsetChar();
			// At most one of bits 1, 2 and 4 is kept, the lowest winning, and likewise one of 8,
			// 0x10 and 0x20; flags 0x3 yield styleFlags 1.
			styleFlags = 0;
			if(1 == (flags & 0x1))
				styleFlags |= 1;
			else if(2 == (flags & 0x2))
				styleFlags |= 2;
			else if(4 == (flags & 0x4))
				styleFlags |= 4;
			if(8 == (flags & 0x8))
				styleFlags |= 8;
			else if(16 == (flags & 0x10))
				styleFlags |= 0x10;
			else if(32 == (flags & 0x20))
				styleFlags |= 0x20;
			// Bit 0x80 marks four bytes that are skipped unread.
			if(128 == (flags & 0x80))
				reader.skip(4);
			if(256 == (flags  & 0x100))
				arrowType = CommonUtils.readInt(reader);
			else
				arrowType = 0;
			// Without bit 0x200 the matrix is not reset here and keeps what it held.
			if(512 == (flags  & 0x200))
				readMatrix(signature, reader, matrix, temp);
			// Bit 0x800 only creates an empty TextBlock; its content is not read by this method.
			if(2048 == (flags & 0x800))
				label = new TextBlock(null);
			else
				label = null;
			smooth = 4096 == (flags & 0x1000);
			points = readPoints(reader);
			pointCount = points.length;
			// refresh runs last so the brush sees the final nodes and flags.
			refresh();
		}
	}
	
	@Override
	public void copyFrom(Element src)
	{
		// Swaps each stored field with src instead of copying, so src ends up holding this shape's
		// previous state. scaleStroke and sourceId are not exchanged, and src must be a PathShape.
		PathShape shape = (PathShape)src;
		Path path = this.path;
		this.path = shape.path;
		shape.path = path;
		int type = this.type;
		this.type = shape.type;
		shape.type = type;
		int pc = this.pointCount;
		this.pointCount = shape.pointCount;
		shape.pointCount = pc;
		int arrow = this.arrowType;
		this.arrowType = shape.arrowType;
		shape.arrowType = arrow;
		int pixelWidth = this.pixelWidth;
		this.pixelWidth = shape.pixelWidth;
		shape.pixelWidth = pixelWidth;
		boolean smooth = this.smooth;
		this.smooth = shape.smooth;
		shape.smooth = smooth;
		int color = this.color;
		this.color = shape.color;
		shape.color = color;
		float sw = this.strokeWidth;
		this.strokeWidth = shape.strokeWidth;
		shape.strokeWidth = sw;
		int styleFlags = this.styleFlags;
		this.styleFlags = shape.styleFlags;
		shape.styleFlags = styleFlags;
		boolean visible = this.visible;
		this.visible = shape.visible;
		shape.visible = visible;
		float[] points = this.points;
		this.points = shape.points;
		shape.points = points;
		RectF rect = this.bounds;
		this.bounds = shape.bounds;
		shape.bounds = rect;
		Matrix matrix = this.matrix;
		this.matrix = shape.matrix;
		shape.matrix = matrix;
		TextBlock block = this.label;
		this.label = shape.label;
		shape.label = block;
	}
	
	@Override
	public void write(PackedWriter writer, float[] temp) throws IOException
	{
		// Mirrors read: type 20 writes width and nodes only.
		if(type == 20)
		{
			CommonUtils.writeScaledFloat(writer, this.strokeWidth);
			writePoints(writer, this.points, this.pointCount);
		}
		else
		{
			CommonUtils.writeInt(writer, this.color);
			CommonUtils.writeScaledFloat(writer, this.strokeWidth);
			// reformat style flags before writing document
			int flags = 0;
			// The same one-of-three reduction as read, so several set bits in one group are saved
			// as only the lowest.
			if(1 == (this.styleFlags & 0x1))
				flags |= 1;
			else if(2 == (this.styleFlags & 0x2))
				flags |= 2;
			else if(4 == (this.styleFlags & 0x4))
				flags |= 4;
			
			if(8 == (this.styleFlags & 0x8))
				flags |= 8;
			else if(16 == (this.styleFlags & 0x10))
				flags |= 0x10;
			else if(32 == (this.styleFlags & 0x20))
				flags |= 0x20;
			// Optional parts get flag bits only when present: a nonzero arrow, a non-identity
			// matrix, non-empty label text, or smoothing. Bit 0x80 is never written, so read never
			// skips bytes for data written here.
			if(arrowType != 0)
				flags |= 0x100;
			if(!matrix.isIdentity())
				flags |= 0x200;
			if(hasLabel())
				flags |= 0x800;
			if(smooth)
				flags |= 0x1000;
			
			writer.writeShort(flags);
			if(256 == (flags & 0x100))
				CommonUtils.writeInt(writer, arrowType);
			if(512 == (flags & 0x200))
				writeMatrix(writer, matrix, temp);
			writePoints(writer, points, pointCount);
		}
	}
	
	@Override
	public final void onAttach(NodeList output, boolean sketching) {
		// Adds handle points to output, each taken from PooledPoint.obtain; a pointCount of 4 is
		// two nodes, read as opposite corners for types 3 and 4.
		if(this.pointCount == 4)
		{
			if(type == 4)
			{
				// Type 4 yields the four edge midpoints mapped through the matrix: corners (0,0)
				// and (10,4) give (0,2), (10,2), (5,0) and (5,4).
				float[] transform = new float[]{
						points[0], (points[1] + points[3]) / 2, 
						points[2], (points[1] + points[3]) / 2, 
						
						(points[0] + points[2]) / 2, points[1], 
						(points[0] + points[2]) / 2, points[3]};
				matrix.mapPoints(transform);
				for(int i = 0; i < 4; i++)
				{
					PooledPoint pt = PooledPoint.obtain();
					pt.x = transform[i * 2];
					pt.y = transform[i * 2 + 1];
					output.addLast(pt);
				}
				return;
			}
			else if(type == 3){
				// Type 3 yields the same four midpoints and then all four corners, eight points in
				// all.
				float[] transform = new float[]{
						points[0], (points[1] + points[3]) / 2, 
						points[2], (points[1] + points[3]) / 2, 
						
						(points[0] + points[2]) / 2, points[1], 
						(points[0] + points[2]) / 2, points[3],
						
						points[0], points[1],
						points[2], points[3],
						
						points[0], points[3],
						points[2], points[1]};
				matrix.mapPoints(transform);
				for(int i = 0; i < 8; i++)
				{
					PooledPoint pt = PooledPoint.obtain();
					pt.x = transform[i * 2];
					pt.y = transform[i * 2 + 1];
					output.addLast(pt);
				}
				return;
			}else if(!sketching && type == 2){
				for(int i = 0; i < 2; i++)
				{
					PooledPoint pt = PooledPoint.obtain();
					pt.x = points[i * 2];
					pt.y = points[i * 2 + 1];
					output.addLast(pt);
				}				
				return;
			}
		}
		// Type 11 needs at least three nodes. A smooth outline yields every node, then each node's
		// midpoint with its predecessor, wrapping the first node to the last, all mapped through
		// the matrix. An unsmoothed outline yields its raw nodes, and only when not sketching.
		if(type == 11 && pointCount >= 6){
			if (!(sketching && !smooth)) {
				if(smooth){
					float[] transform = new float[pointCount * 2];
					int index = 0;
					for(int i = 0; i < pointCount; i += 2){
						// original Point
						transform[index++] = points[i]; transform[index++] = points[i + 1];
					}
					for(int i = 0; i < pointCount; i += 2){
						// midpoint between neighbouring points
						if(i == 0)
						{
							transform[index++] = (points[0] + points[pointCount - 2]) / 2;
							transform[index++] = (points[1] + points[pointCount - 1]) / 2;
						}
						else
						{
							transform[index++] = (points[i] + points[i - 2]) / 2;
							transform[index++] = (points[i + 1] + points[i - 1]) / 2;
						}
					}
					matrix.mapPoints(transform);
					for(int i = 0; i < index; i+=2){
						PooledPoint pt = PooledPoint.obtain();
						pt.x = transform[i];
						pt.y = transform[i + 1];
						output.addLast(pt);
					}					
				}else{
					for(int i = 0; i < pointCount; i += 2){
						PooledPoint pt = PooledPoint.obtain();
						pt.x = points[i];
						pt.y = points[i + 1];
						output.addLast(pt);
					}
				}
			}
		}
	}
	
	@Override
	public void applyMatrix(boolean horizontally, float anchorX, float anchorY, Matrix tempMatrix) {
		// 水平:sx=-1, sy=1, anchorY=y
		// 垂直: sx=1, sy=-1, anchorX=x
		float sx, sy;
		if(horizontally){
			sx = -1;
			sy = 1;
		}else{
			sx = 1;
			sy = -1;
		}
		// Editable shapes record the flip in the matrix. Others mirror their nodes in place, so a
		// horizontal flip about anchorX 10 moves x 12 to 8, and then rebuild padded bounds.
		if(DrawTool.isEditableType(this))
		{
			this.matrix.postScale(sx, sy, anchorX, anchorY);
			updateBounds();
			tempMatrix.setScale(sx, sy, anchorX, anchorY);
			path.transform(tempMatrix);
		}
		else
		{
			bounds.left = Float.MAX_VALUE;
			bounds.top = Float.MAX_VALUE;
			bounds.right =  - Float.MAX_VALUE;
			bounds.bottom = - Float.MAX_VALUE;
			
			for(int i = 0; i < pointCount; i += 2)
			{
				// scale
				points[i] = (points[i] - anchorX) * sx + anchorX;
				points[i + 1] = (points[i + 1] - anchorY) * sy + anchorY;
				if (points[i] > bounds.right) bounds.right = points[i];
				if (points[i + 1] > bounds.bottom) bounds.bottom = points[i + 1];
				if (points[i] < bounds.left) bounds.left = points[i];
				if (points[i + 1] < bounds.top) bounds.top = points[i + 1];
			}
			int spacing = Brush.getSpacing(this);
			bounds.left -= spacing; bounds.top -= spacing;
			bounds.right += spacing ;     bounds.bottom += spacing;
			
			tempMatrix.setScale(sx, sy, anchorX, anchorY);
			path.transform(tempMatrix);
		}
	}
	
	@Override
	public float[] getPoints() {
		// Hands out the current array and keeps a copy trimmed to pointCount. With a 200-float
		// array holding 6 values, the caller gets the 200-float array and this shape keeps a new
		// 6-float one, so later edits on one do not reach the other.
		float[] arr = new float[this.pointCount];
		if (this.pointCount > 0)
			System.arraycopy(this.points, 0, arr, 0, this.pointCount);
		float[] ret = this.points;
		this.points = arr;
		return ret;
	}
	
	public void refresh() {
		((Brush) BrushRegistry.DEFAULT_INSTANCE.getTool(type)).attach(this);
	}	
	
	public final void addPoint(float x, float y) {
		// Grows first, so both writes fit.
		ensureCapacity(pointCount + 2);
		this.points[pointCount++] = x;
		this.points[pointCount++] = y;
	}
	
	public void setStyleFlags(int flags){
		int raw = styleFlags;
		if(raw != flags){
			styleFlags = flags;
			// Only a change in bits 0x38 triggers refresh; other style bits are stored without a
			// rebuild.
			if((raw & 0x38) != (flags & 0x38)){
				refresh();
			}
		}
	}
	
	public final void ensureCapacity(int value)
	{
		// Grows by 200 floats over the current length and copies only the pointCount values in
		// use: a full 200-float array asked for 202 becomes 400.
		if(value > points.length)
		{
			float[] temp = new float[this.points.length + 200];
			System.arraycopy(this.points, 0, temp, 0, pointCount);
			points = temp;
		}
	}
	
	/**
	 * Decides whether setTransform multiplies strokeWidth by the scale; it is fixed at
	 * construction and not swapped by copyFrom.
	 */
	private transient final boolean scaleStroke;

	public final boolean hasLabel()
	{
		// A label with null or empty text counts as absent, which decides bit 0x800 in write.
		return label != null && label.text != null && label.text.length() > 0;
	}
	
	/**
	 * Reads nodes as stored, ignoring the matrix. Types 3 and 4 take the smaller x of the two
	 * corners, smooth type 11 scans every node, and any other shape returns its first x, so at
	 * least one node must exist.
	 */
	public final float minX()
	{
		if(type == 3 || type == 4)
			return Math.min(points[0], points[2]);
		if(type == 11 && smooth)
		{
			float min = Float.MAX_VALUE;
			for(int i = 0; i < pointCount; i+=2)
			{
				if(points[i] < min)
					min = points[i];
			}
			return min;
		}
		return points[0];
	}
	
	/**
	 * Types 3 and 4 return the midpoint of the corners' y, and smooth type 11 returns the midpoint
	 * between its largest y (held in top) and its smallest. Any other shape returns its first y.
	 */
	public final float centerY()
	{
		if(type == 3 || type == 4)
			return (points[1] + points[3]) / 2;
		if(type == 11 && smooth)
		{
			float top = - Float.MAX_VALUE;
			float bottom = Float.MAX_VALUE;
			for(int i = 0; i < pointCount; i+=2)
			{
				if(points[i + 1] > top)
					top = points[i + 1];
				if(points[i + 1] < bottom)
					bottom = points[i + 1];
			}
			return (bottom + top) / 2;
		}
		return points[1];
	}
	
	/**
	 * pixelWidth comes from the raw node extent before the matrix is applied, so nodes spanning x
	 * 10 to 50 give 40 whatever the matrix holds; the mapped rect is then padded by the brush
	 * spacing.
	 */
	public final void updateBounds(){
		bounds.left = Float.MAX_VALUE;
		bounds.top = Float.MAX_VALUE;
		bounds.right = - Float.MAX_VALUE;
		bounds.bottom = - Float.MAX_VALUE;
		for(int i = 0; i < pointCount; i += 2)
		{
			if (points[i] > bounds.right)
				bounds.right = points[i];
			if (points[i + 1] > bounds.bottom)
				bounds.bottom = points[i + 1];
			if (points[i] < bounds.left)
				bounds.left = points[i];
			if (points[i + 1] < bounds.top)
				bounds.top = points[i + 1];
		}
		pixelWidth = (int)bounds.width();
		matrix.mapRect(bounds);
		int spacing = Brush.getSpacing(this);
		bounds.left -= spacing; bounds.top -= spacing;
		bounds.right += spacing;     bounds.bottom += spacing;
	}
}
