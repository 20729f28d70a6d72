/*
 * Holds one cached search result, its timestamp and matching note paths. It is serialized as a
 * long, an int count, then each path as a byte string; readFrom must mirror writeTo's order
 * exactly.
 */
package com.selrara.fiinote.pagecache;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class SearchCacheEntry {
	long timestamp;
	String[] hitPaths;
	
	/**
	 * scratch is a caller-owned buffer reused for the number reads.
	 */
	public final void readFrom(InputStream in, byte[] scratch) throws IOException {
		this.timestamp = CommonUtils.readLong(in, scratch);
		int count = CommonUtils.readInt(in, scratch);
		this.hitPaths = new String[count];
		for (int i = 0; i < count; i++) {
			this.hitPaths[i] = CommonUtils.readShortString(in);
		}
	}
	
	public final void writeTo(OutputStream out, byte[] scratch) throws IOException {
		CommonUtils.writeLong(out, this.timestamp, scratch);
		CommonUtils.writeInt32(out, this.hitPaths.length, scratch);
		for (int i = 0; i < this.hitPaths.length; i++) {
			CommonUtils.writeByteString(out, this.hitPaths[i]);
		}
	}
}
