/*
 * Holds a stroke of point triples with a stored timestamp and no stroke width. read decodes the
 * colour, a flag value with an optional timestamp and skipped blocks, then the points through
 * PathShape's readPoints; refresh then attaches the stroke to the registry's arrow tool. write
 * always emits the form that includes the timestamp.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class TimedStroke extends PathShape {
	public long timestamp;

	public TimedStroke(int type, int color, float[] points, Path path) {
		// Stroke width is fixed at 0, and setStrokeWidth does nothing.
		super(type, color, 0, -1, points, true, path, false);
	}

	@Override
	public final void setStrokeWidth(float strokeWidth) {
	}

	@Override
	public final Element create(Context context, String path, String name) {
		// Copies the points trimmed to pointCount, plus the Path, bounds and timestamp, into new
		// objects.
		TimedStroke myShape = new TimedStroke(type, color, new float[pointCount],
                new Path(this.path));
		myShape.pointCount = pointCount;
		myShape.bounds = new RectF(bounds);
		myShape.timestamp = timestamp;
		System.arraycopy(points, 0, myShape.points, 0, pointCount);
		return myShape;
	}

	@Override
	public final void setStyleFlags(int styleFlags) {
	}

	@Override
	public final void read(int version, String path, String name, PackedReader stream,
                           int docVersion, boolean dropText, LoadRequest dispatcher, float[] headerBuf,
                           int headerLen, Paint.FontMetricsInt fontMetricsCache) throws IOException {
        color = CommonUtils.readInt(stream);
		// One byte is skipped before the flags.
		stream.skip(1);
		int flags = stream.readOffsetChar();
		// Bit 0x80 carries the timestamp; bits 0x100 and 0x200 mark blocks of four and 18 bytes
		// that are skipped.
		if (0x80 == (flags & 0x80))
			timestamp = stream.readLong();
		if (0x100 == (flags & 0x100))
			stream.skip(4);
		if (0x200 == (flags & 0x200))
			stream.skip(18);
		points = readPoints(stream);
		pointCount = points.length;
		refresh();
	}

	@Override
	public final void write(PackedWriter stream, float[] headBuf) throws IOException {
		CommonUtils.writeInt(stream, color);
		CommonUtils.writeScaledFloat(stream, 0);
		// The flag is always 0x80, so read expects the timestamp right after it.
		stream.writeShort(0x80);
		stream.writeLong(timestamp);
		writePoints(stream, points, pointCount);
	}

	@Override
	public final float[] getPoints() {
		// The caller gets the old backing array, while this stroke keeps a copy trimmed to
		// pointCount.
		float[] copy = new float[pointCount];
		if (pointCount > 0)
			System.arraycopy(points, 0, copy, 0, pointCount);
		float[] cached = this.points;
		this.points = copy;
		return cached;
	}

	@Override
	public final void refresh() {
		// Attaches to the arrow tool instead of the composite tool used by PenStroke.
		BrushRegistry.DEFAULT_INSTANCE.arrowTool.attach(this);
	}
}
