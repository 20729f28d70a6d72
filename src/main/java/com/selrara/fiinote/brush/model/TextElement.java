/*
 * Holds a string with a pixel size and optional matrix, storing the size in dp; GroupElement uses
 * it to carry its source through the stream. Copying, moving and transforming do nothing here, and
 * create returns null.
 */
package com.selrara.fiinote.brush.model;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class TextElement extends Element {
	public String text;
	public int width, height;
	
	public TextElement() {
		super(61);
	}
	@Override
	public Element create(Context ctx,String path,String pwd) {
		return null;
	}

	@Override
	public void write(PackedWriter out,float[] tmp) throws IOException {
		// flag bit 2: a matrix follows
		int flag = this.matrix.isIdentity()?0:2;
		// The length counts 4 plus the text plus 18 when a matrix follows, e.g. "abc" with an
		// identity matrix gives 7.
		out.writeShort(4+text.length()+(2==(flag&2)?18:0));
		out.writeShort((int)(width/AppSettings.density));
		out.writeShort((int)(height/AppSettings.density));
		out.writeShort(flag);
		if (2==(flag&2)) {
			writeMatrix(out,this.matrix,tmp);
		}
		out.writeShortString(text);
	}
	@Override
	public float[] getPoints() {
		return null;
	}
	@Override
	public void applyMatrix(boolean final_, float scale, float orientation,
			Matrix matrix)
	{
	}
	
	@Override
	public void read(int version,String path, String pwd,PackedReader in,
			int readFlag, boolean reserved1, LoadRequest w_reserved,
			float[]tmp,int dx,Paint.FontMetricsInt fm) throws IOException {
		// The leading length is skipped; sizes are multiplied back by density, the reverse of
		// write's truncating division.
		in.readOffsetChar();
		this.width=(int)(in.readOffsetChar()*AppSettings.density);
		this.height=(int)(in.readOffsetChar()*AppSettings.density);
		int flag=in.readOffsetChar();
		if (2==(flag&2))
		{
			readMatrix(version,in,matrix,tmp);
		}
		this.text=in.readShortString();
	}
	@Override
	public void copyFrom(Element _dst) {
		
	}
	@Override
	public void translate(float x,float y) {
		
	}
	@Override
	public void setTransform(float scaleX,float scaleY,float dx,float dy,float cx,float cy, Matrix matrixTmp) {
		
	}

}
