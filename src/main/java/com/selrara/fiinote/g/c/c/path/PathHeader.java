/*
 * Reads a stroke header: 8 bytes holding an int type and a float weight, then a mode byte unless
 * mitype is set, then the point data that PathData.read decodes.
 */
package com.selrara.fiinote.g.c.c.path;

import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public final class PathHeader {
	protected int type;
	protected float weight;
	protected int mode;
	/**
	 * Points of the path, or null if none were stored.
	 */
	protected PathData path;

	private PathHeader() {

	}

	public static PathHeader read(InputStream in, byte[] buffer, boolean mitype) throws Exception {
		PathHeader p = new PathHeader();
		if (8 != in.read(buffer, 0, 8))
			throw new Exception();
		p.type = CommonUtils.getInt(buffer, 0);
		p.weight = CommonUtils.readFloat(buffer, 4);
		if (!mitype) {
			// When mitype is true no mode byte is read and mode stays 0; end of stream (-1) throws
			// here.
			p.mode = in.read();
			if (p.mode == -1)
				throw new Exception();
		}
		p.path = PathData.read(in, buffer);
		return p;
	}

}
