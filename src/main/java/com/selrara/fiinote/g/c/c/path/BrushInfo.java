/*
 * Reads one brush style record from a stream: an 8-byte block holding an int style value and a
 * float scale, then a single flags byte unless max is true.
 */
package com.selrara.fiinote.g.c.c.path;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class BrushInfo {

    protected int styleId;
    protected float scale;
    protected int flags;

	private BrushInfo()
	{
		
	}

	public static BrushInfo read(InputStream is,byte[] buf, boolean max) throws Exception
	{
	    BrushInfo ret = new BrushInfo();
		if(8!=is.read(buf, 0, 8))throw new Exception();
		ret.styleId=CommonUtils.getInt(buf, 0);
		ret.scale=CommonUtils.readFloat(buf, 4);

        if(!max){
            ret.flags=is.read();
            if(ret.flags==-1)throw new Exception();
        }

		return ret;
	}
	
	
}
