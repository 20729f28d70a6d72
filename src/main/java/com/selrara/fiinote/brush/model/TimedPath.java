/*
 * A pen stroke saved together with a timestamp. create makes a deep copy. read and write share one
 * layout: color, scaled width, a flag short, the timestamp, then the pen nodes. refresh rebuilds
 * through the registry's highlightTool, whatever the type.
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

/**
 * A pen stroke that also stores a timestamp.
 */
public final class TimedPath extends PenStroke{
	
	public TimedPath(int type, int color, float strokeWidth, float[] points, Path path) {
		super(type, color, strokeWidth, points, path);
	}

	@Override
	public final Element create(Context context, String lastPath, String docPath) {
		// The node array is trimmed to pointCount, and timestamp, brush type, fill and minZ carry
		// over.
		TimedPath tp = new TimedPath(this.type,
				this.color,
				this.strokeWidth,
				new float[this.pointCount],
				new Path(this.path));
		tp.pointCount = this.pointCount;
		tp.bounds = new RectF(this.bounds);
		tp.timestamp = this.timestamp;
		tp.brushType = this.brushType;
		tp.filled = this.filled;
		tp.minZ = this.minZ;
		System.arraycopy(this.points, 0, tp.points, 0, this.pointCount);
		return tp;
	}
	
	@Override
	public final void read(int signature,
			String lastPath,
			String currentPath,
			PackedReader reader,
			int noteVersion,
			boolean writeHistory,
			LoadRequest loadRequest,
			float[] temp,
			int documentWidth,
			Paint.FontMetricsInt fontMetrics) throws IOException {
		this.color = CommonUtils.readInt(reader);
		this.strokeWidth = CommonUtils.readScaledFloat(reader);
		int flags = reader.readOffsetChar();
		// The low five bits hold the brush type, bit 0x40 the fill, and bit 0x80 whether a
		// timestamp follows; without that bit the timestamp keeps its previous value.
		this.brushType = (short)(flags & 0x1F);
		this.filled = (flags & 0x40) == 0x40;
		if((flags & 0x80) == 0x80)
			this.timestamp = reader.readLong();
		readPenPoints(reader);
		this.pointCount = this.points.length;
		refresh();		
	}
	
	@Override
	public final void write(PackedWriter writer, float[] temp) throws IOException {
		CommonUtils.writeInt(writer, this.color);
		CommonUtils.writeScaledFloat(writer, this.strokeWidth);
		int flags = this.brushType & 0x1F;
		// Bit 0x80 is always set and the timestamp always written: brush type 3, filled, gives
		// 0xC3.
		writer.writeShort((this.filled ? flags | 0x40 : flags) | 0x80);
		writer.writeLong(this.timestamp);
		writePenPoints(writer, this.points, this.pointCount);
	}
	
	@Override
	public final void refresh(){
		BrushRegistry.DEFAULT_INSTANCE.highlightTool.attach(this);
	}
	
	public final int getAlpha(){
		// The shift keeps the sign, so masking with 255 keeps the alpha positive: 0x80FF0000 gives
		// 128.
		return this.color >> 24 & 255;
	}
	
	public long timestamp;
}
