/*
 * Holds a freehand stroke as a flat array of x, y, z triples, together with a Path, padded bounds,
 * a brush type and a fill flag. read decodes the colour, width, a flag value and the points, then
 * refresh hands the stroke to the default registry's composite tool; write emits the same fields
 * in the same order. applyMatrix, translate and setTransform move every point and the Path by the
 * same transform and rebuild or shift the bounds, so points, path and bounds stay in step.
 * pointCount counts floats, not points, and can be smaller than points.length while addPoint is
 * growing the array.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class PenStroke extends PathShape {
	/**
	 * Only the low five bits survive a save, because both write and read mask the value with 0x1f.
	 */
	public short brushType;
	public boolean filled;
	/**
	 * Smallest z among the points, kept up to date by addPoint and readPenPoints; it is transient
	 * because loading rebuilds it.
	 */
	public transient float minZ = Float.MAX_VALUE;

	/**
	 * Coordinates are stored density-independent: divide by density, add 15000, multiply by 5 and
	 * truncate to int. Example at density 2: x = 30 becomes 15, then (15 + 15000) * 5 = 75075,
	 * which readPenPoints turns back into 30. Values at or above the limit derived from
	 * PackedWriter.signature are written as that signature itself.
	 */
	protected static void writePenPoints(PackedWriter stream, float[] points, int pointsLen) throws IOException {
		// Writes the number of triples, which matches the count that readPenPoints multiplies by
		// 3.
		stream.writeShort(pointsLen / 3);
		for (int i = 0; i < pointsLen; i += 3) {
			if (points[i] / AppSettings.density >= PackedWriter.signature / 5f - 15000)
				stream.writeInt(PackedWriter.signature);
			else
				stream.writeInt((int) ((points[i] / AppSettings.density + 15000) * 5));
			if (points[i + 1] / AppSettings.density >= PackedWriter.signature / 5f - 15000)
				stream.writeInt(PackedWriter.signature);
			else
				stream.writeInt((int) ((points[i + 1] / AppSettings.density + 15000) * 5));
			// z is truncated to an integer short, so any fractional part is lost on save.
			stream.writeShort((int) points[i + 2]);
		}
	}

	public PenStroke(int type, int color, float strokeWidth, float[] points,
			Path path) {
		super(type, color, strokeWidth, -1, points, true, path, true);
	}

	@Override
	public final void setStrokeWidth(float strokeWidth) {
		// refresh runs only when the width actually changes, so setting the same value again does
		// not re-attach the stroke.
		if (this.strokeWidth != strokeWidth) {
			this.strokeWidth = strokeWidth;
			refresh();
		}
	}

	@Override
	public Element create(Context context, String path, String name) {
		// Deep copy with a new point array trimmed to pointCount and a copied Path and RectF, so
		// editing the copy never touches this stroke.
		PenStroke myShape = new PenStroke(type, color, strokeWidth,
				new float[pointCount], new Path(this.path));
		myShape.pointCount = pointCount;
		myShape.bounds = new RectF(bounds);
		myShape.brushType = brushType;
		myShape.filled = filled;
		myShape.minZ = minZ;
		System.arraycopy(points, 0, myShape.points, 0, pointCount);
		return myShape;
	}

	/**
	 * Style flags have no effect on this stroke type.
	 */
	@Override
	public final void setStyleFlags(int styleFlags) {
	}

	@Override
	public void read(int version, String path, String name, PackedReader stream,
                     int docVersion, boolean dropText, LoadRequest dispatcher, float[] headerBuf,
                     int headerLen, Paint.FontMetricsInt fontMetricsCache) throws IOException {
        color = CommonUtils.readInt(stream);
		strokeWidth = CommonUtils.readScaledFloat(stream);
		int flags = stream.readOffsetChar();
		// The low five bits hold the brush type and bit 0x40 the fill flag.
		brushType = (short) (flags & 0x1f);
		filled = (flags & 0x40) == 0x40;
		// When bit 0x80 is set, four extra bytes follow and are skipped.
		if (0x80 == (flags & 0x80))
			stream.skip(4);
		readPenPoints(stream);
		// The array that was read is sized exactly, so pointCount equals its length.
		pointCount = points.length;
		refresh();
	}

	@Override
	public final void applyMatrix(boolean horzF, float x1, float y1,
			Matrix cacheMatrix) {
		float kx, ky;
		if (horzF) {
			kx = -1;
			ky = 1;
		} else {
			kx = 1;
			ky = -1;
		}
		// Bounds start inverted so that the first point sets every edge.
		bounds.left = bounds.top = Float.MAX_VALUE;
		bounds.right = bounds.bottom = -Float.MAX_VALUE;
		for (int i = 0; i < pointCount; i += 3) {
			// Mirrors about x1 or y1; with x1 = 100, x = 130 maps to (130 - 100) * -1 + 100 = 70.
			points[i] = (points[i] - x1) * kx + x1;
			points[i + 1] = (points[i + 1] - y1) * ky + y1;
			if (points[i] > bounds.right)
				bounds.right = points[i];
			if (points[i + 1] > bounds.bottom)
				bounds.bottom = points[i + 1];
			if (points[i] < bounds.left)
				bounds.left = points[i];
			if (points[i + 1] < bounds.top)
				bounds.top = points[i + 1];
		}
		// Edges are widened by the brush spacing so the box covers the drawn width and not just
		// the centre line.
		final int s = Brush.getSpacing(this);
		bounds.left -= s;
		bounds.top -= s;
		bounds.right += s;
		bounds.bottom += s;
		// The Path gets the same mirror so that it matches the points.
		cacheMatrix.setScale(kx, ky, x1, y1);
		path.transform(cacheMatrix);
	}

	@Override
	public final void translate(float x, float y) {
		for (int i = 0; i < pointCount; i += 3) {
			points[i] += x;
			points[i + 1] += y;
		}
		// Path and bounds shift by the same amount, so no bounds rebuild is needed.
		path.offset(x, y);
		bounds.offset(x, y);
	}

	@Override
	public final void setTransform(float scale, float rotation, float offsetX,
			float offsetY, float pivotX, float pivotY, Matrix cacheMatrix) {
		// rotate center
		bounds.left = bounds.top = Float.MAX_VALUE;
		bounds.right = bounds.bottom = -Float.MAX_VALUE;
		float radians = (float) (rotation * Math.PI / 180);
		for (int i = 0; i < pointCount; i += 3) {
			// The order for each point is scale about the pivot, rotate about the pivot, then
			// offset. Example with scale 2, rotation 90 and pivot (0, 0): (1, 0) scales to (2, 0)
			// and rotates to (0, 2).
			points[i] = (points[i] - pivotX) * scale + pivotX;
			points[i + 1] = (points[i + 1] - pivotY) * scale + pivotY;
			// The scaled values are saved first because both rotated coordinates need the x and y
			// from before the rotation.
			float x1 = points[i],y1 = points[i + 1];
			points[i] = (float) (pivotX + (x1 - pivotX) * Math.cos(radians) - (y1 - pivotY) * Math.sin(radians));
			points[i + 1] = (float) (pivotY + (y1 - pivotY) * Math.cos(radians) + (x1 - pivotX) * Math.sin(radians));
			points[i] += offsetX;
			points[i + 1] += offsetY;
			if (points[i] > bounds.right)
				bounds.right = points[i];
			if (points[i + 1] > bounds.bottom)
				bounds.bottom = points[i + 1];
			if (points[i] < bounds.left)
				bounds.left = points[i];
			if (points[i + 1] < bounds.top)
				bounds.top = points[i + 1];
		}
		final int s = Brush.getSpacing(this);
		bounds.left -= s;
		bounds.top -= s;
		bounds.right += s;
		bounds.bottom += s;
		// Width scales with the geometry so the stroke keeps its thickness relative to its size.
		strokeWidth *= scale;
		// The matrix repeats the per-point order (scale, rotate, translate) so the Path lands
		// where the points do.
		cacheMatrix.setScale(scale, scale, pivotX, pivotY);
		cacheMatrix.postRotate(rotation, pivotX,
				pivotY);
		cacheMatrix.postTranslate(offsetX, offsetY);
		path.transform(cacheMatrix);
	}

	protected final void readPenPoints(PackedReader stream) throws IOException {
		// The count read is a number of points, and each point takes three floats.
		float[] points = new float[stream.readOffsetChar() * 3];
		float minZ = Float.MAX_VALUE;
		for (int pointsPos = 0; pointsPos < points.length; pointsPos += 3) {
			// Inverse of writePenPoints: the int divided by 5, minus 15000, times density.
			points[pointsPos] = (stream.readInt() / 5f - 15000)
					* AppSettings.density;
			points[pointsPos + 1] = (stream.readInt() / 5f - 15000)
					* AppSettings.density;
			points[pointsPos + 2] = (float) stream.readOffsetChar();
			if (points[pointsPos + 2] < minZ)
				minZ = points[pointsPos + 2];
		}
		this.points = points;
		this.minZ = minZ;
	}

	@Override
	public void write(PackedWriter stream, float[] headBuf) throws IOException {
		CommonUtils.writeInt(stream, color);
		CommonUtils.writeScaledFloat(stream, strokeWidth);
		// Only the brush type and the 0x40 fill bit are written, so bit 0x80 is never set and no
		// bytes for read to skip are emitted.
		int saveCode = brushType;
		saveCode &= 0x1f;
		if (filled)
			saveCode |= 0x40;
		stream.writeShort(saveCode);
		writePenPoints(stream, points, pointCount);
	}

	@Override
	public final float[] getPoints() {
		// Returns the current backing array and gives the stroke a fresh copy trimmed to
		// pointCount, so the caller owns the returned array; after addPoint its length can exceed
		// pointCount.
		float[] copy = new float[pointCount];
		if (pointCount > 0)
			System.arraycopy(points, 0, copy, 0, pointCount);
		float[] cached = points;
		this.points = copy;
		return cached;
	}

	public final void addPoint(float x, float y, float z) {
		// When the next triple would not fit, the array grows by 300 floats, which is room for 100
		// more points.
		if (pointCount + 3 > points.length) {
			float[] np = new float[points.length + 300];
			System.arraycopy(points, 0, np, 0, pointCount);
			points = np;
		}
		points[pointCount++] = x;
		points[pointCount++] = y;
		points[pointCount++] = z;
		if (z < minZ)
			minZ = z;
	}

	@Override
	public void refresh() {
		// Re-registers the stroke with the shared composite tool; read and setStrokeWidth call it
		// after the data changes.
		BrushRegistry.DEFAULT_INSTANCE.compositeTool.attach(this);
	}
}
