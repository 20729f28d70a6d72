/*
 * A path shape whose color, stroke width and points travel as one packed string; after reading,
 * refresh attaches it to the fill or stamped-stroke tool that the registry maps to its type.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.FillTool;
import com.selrara.fiinote.brush.StampedStrokeBrush;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.CharArrayWriter;
import java.io.IOException;

public final class VectorElement extends PathShape {

	public VectorElement(int type,int color,float strokeWidth,float[]points,Path path) {
		super(type,color,strokeWidth,0,points,true,path,false);
	}
	
	/**
	 * Copies the first pointCount points into an array of exactly that length, with new path and
	 * bounds objects.
	 */
	@Override
	public Element create(Context ctx,String path,String pwd) {
		VectorElement e=new VectorElement(type,color,strokeWidth,new float[this.pointCount],new Path(this.path));
		e.pointCount=this.pointCount;
		e.bounds=new RectF(this.bounds);
		System.arraycopy(this.points, 0, e.points, 0, this.pointCount);
		return e;
	}


	@Override
	public void read(int version,String path,String pwd,PackedReader in,int readFlag, boolean reserved1, LoadRequest w_reserved,float[]tmp,int dx,Paint.FontMetricsInt fm) throws IOException {
		// The leading length of the packed string is skipped before its fields are read.
		in.readOffsetChar();
		this.color=CommonUtils.readInt(in);
		this.strokeWidth=CommonUtils.readScaledFloat(in);
		this.points=readPoints(in);
		this.pointCount=this.points.length;
		refresh();
	}
	

	
	@Override
	public void write(PackedWriter out,float[] tmp) throws IOException {
		// The fields go to an in-memory buffer first so they can be written as a single short
		// string, which read takes apart again.
		CharArrayWriter buffer=new CharArrayWriter(2+pointCount*2);
		PackedWriter bufferOut=new PackedWriter(buffer);
		try {
			CommonUtils.writeInt(bufferOut, this.color);
			CommonUtils.writeScaledFloat(bufferOut, this.strokeWidth);
			writePoints(bufferOut,this.points,this.pointCount);
			bufferOut.close();
		} catch (IOException e) {}
		out.writeShortString(buffer.toString());
	}
	


	/**
	 * Returns the current point array and keeps a copy of it in its place.
	 */
	@Override
	public float[] getPoints() {
		// The caller gets the old array and may change it freely, since this element keeps a fresh
		// copy of its first pointCount values.
		float[] points=new float[this.pointCount];
		if (this.pointCount>0)
			System.arraycopy(this.points, 0, points,0, this.pointCount);
		float[] tmp=this.points;
		this.points=points;
		return tmp;
	}

	@Override
	public void refresh() {
		// Any other kind of tool leaves the element unattached.
		DrawTool tool=BrushRegistry.DEFAULT_INSTANCE.getTool(this.type);
		if(tool instanceof FillTool)
			((FillTool)tool).attach(this);
		else if (tool instanceof StampedStrokeBrush)
			((StampedStrokeBrush)tool).attach(this);
	}


}
