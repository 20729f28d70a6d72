/*
 * A growable list of longs with a compact stream form: a two-byte count, then each value in order
 * through CommonUtils.writeLong, which read takes back in the same order. The values array can be
 * longer than count, and only the first count slots hold data.
 */
package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongList {
	
	public long[] values;
	public int count;
	
	public LongList() {}
	
	public LongList(long val) {
		
		add(val);
		
	}
	
	/**
	 * Returns null both for a null list and for an empty one, so callers cannot tell the two
	 * apart.
	 */
	public static Long firstValue(LongList list) {
		
		if(list == null || list.count == 0) return null;
		
		return list.values[0];
		
	}
	
	/**
	 * Fills this list from the stream and returns it for chaining. b is a scratch buffer supplied
	 * by the caller. A short read of the count throws IOException. When the count is 0, the old
	 * values array stays in place but is ignored.
	 */
	public final LongList read(InputStream stream, byte[] b) throws IOException {
		
		if(2 != stream.read(b, 0, 2)) throw new IOException();
		
		int count = CommonUtils.getShort(b, 0);
		
		if(count == 0)
			this.count = 0;
		
		else {
		
			long[] val = new long[count];
			
			for(int i = 0; i < count; i++) {
				
				val[i] = CommonUtils.readLong(stream, b);
				
			}
			
			this.values = val;
			this.count = count;
			
		}
		
		return this;
		
	}
	
	public final void write(OutputStream stream, byte[] b) throws IOException {
		
		CommonUtils.putShort(b, 0, (short)count);
		
		stream.write(b, 0, 2);
		
		if(count != 0)
		for(int i = 0; i < count; i++) {
			
			CommonUtils.writeLong(stream, values[i], b);
			
		}
		
	}
	
	public final boolean contains(long val) {
		
		if(count == 0) return false;
		
		for(int i = 0; i < count; i++) {
			
			if(values[i] == val) return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Appends val unless it equals the last stored value, in which case it returns false. Earlier
	 * duplicates are not caught, so adding 5, 6, 5 keeps all three. A full array grows by three
	 * slots, so a full array of length 4 becomes length 7.
	 */
	public final boolean add(long val) {
		
		if(count == 0) {
			
			values = new long[]{val};
			count = 1;
			
		}
		else if(val == values[count - 1])
			return false;
		else {
			
			if(count == values.length) {
				
				long[] t = new long[count + 3];
				
				System.arraycopy(values, 0, t, 0, count);
				
				values = t;
				
			}
			
			values[count] = val;
			count++;
			
		}
		
		return true;
		
	}
	
}
