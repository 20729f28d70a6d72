/*
 * Translation payload read as two 4-byte ints, dx then dy; each toMatrix call builds a new
 * translate Matrix.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class TranslateOp implements Transform {

	public int dx;
	public int dy;

	private TranslateOp()
	{
		
	}

	public static TranslateOp read(InputStream is,byte[] buf) throws Exception
	{
		TranslateOp ret = new TranslateOp();
		if(8!=is.read(buf, 0, 8))throw new Exception();
		ret.dx=CommonUtils.getInt(buf, 0);
		ret.dy=CommonUtils.getInt(buf, 4);
		return ret;
	}

	@Override
	public final Matrix toMatrix() {
		Matrix m=new Matrix();
		m.setTranslate(dx,dy);
		return m;
	}
	
	
}
