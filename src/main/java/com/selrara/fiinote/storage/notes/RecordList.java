/*
 * Growable list of RecordTimes that can hold null slots. On a stream it is a two-byte count
 * followed by three longs per slot (id, start time, end time). A null slot is written as three
 * Long.MIN_VALUE values, and any slot whose id reads back as Long.MIN_VALUE becomes null. The
 * lookups skip null slots.
 */
package com.selrara.fiinote.storage.notes;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class RecordList {
	
	public RecordTimes[] records;
	public int count;
	
	public RecordList() {}
	
	public RecordList(RecordTimes val) {
		
		add(val);
		
	}
	
	public static RecordTimes firstRecord(RecordList list) {
		
		if(list == null || list.count == 0) return null;
		
		return list.records[0];
		
	}
	
	/**
	 * Fills this list from the stream and returns it. A short read of the two-byte count throws
	 * IOException. Each slot always consumes three longs, even when it turns into null, which
	 * keeps later slots aligned.
	 */
	public final RecordList read(InputStream stream, byte[] b) throws IOException {
		
		if(2 != stream.read(b, 0, 2)) throw new IOException();
		
		int count = CommonUtils.getShort(b, 0);
		
		if(count == 0)
			this.count = 0;
		
		else {
		
			RecordTimes[] val = new RecordTimes[count];
			
			for(int i = 0; i < count; i++) {
				
				RecordTimes v = new RecordTimes();
				
				v.id = CommonUtils.readLong(stream, b);
				v.startTime = CommonUtils.readLong(stream, b);
				v.endTime = CommonUtils.readLong(stream, b);
				
				// an id of Long.MIN_VALUE marks an empty slot
				if(v.id == Long.MIN_VALUE) v = null;
				
				val[i] = v;
				
			}
			
			this.records = val;
			this.count = count;
			
		}
		
		return this;
		
	}
	
	/**
	 * Writes exactly count slots. A real record whose id is Long.MIN_VALUE comes back null after a
	 * read, even if its times differ.
	 */
	public final void write(OutputStream stream, byte[] b) throws IOException {
		
		CommonUtils.putShort(b, 0, (short)count);
		
		stream.write(b, 0, 2);
		
		if(count != 0)
		for(int i = 0; i < count; i++) {
			
			if(records[i] == null) {
				
				CommonUtils.writeLong(stream, Long.MIN_VALUE, b);
				CommonUtils.writeLong(stream, Long.MIN_VALUE, b);
				CommonUtils.writeLong(stream, Long.MIN_VALUE, b);
				
			}
			else {

				RecordTimes val = records[i];
				
				CommonUtils.writeLong(stream, val.id, b);
				CommonUtils.writeLong(stream, val.startTime, b);
				CommonUtils.writeLong(stream, val.endTime, b);
				
			}
			
		}
		
	}
	
	public final boolean containsId(long val) {
		
		if(count == 0) return false;
		
		for(int i = 0; i < count; i++) {
			
			if(records[i] != null && records[i].id == val) return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * True only when some non-null slot matches both times exactly. The id is not checked.
	 */
	public final boolean containsKey(long startTime, long endTime) {
		
		if(count == 0) return false;
		
		for(int i = 0; i < count; i++) {
			
			if(records[i] != null && records[i].startTime == startTime && records[i].endTime == endTime) return true;
			
		}
		
		return false;
		
	}
	
	/**
	 * Appends val unless the last slot holds a record with the same id. If the last slot is null,
	 * any value is appended. Once the last slot holds a record, val must be non-null because its
	 * id is read. The array grows by three slots when full.
	 */
	public final boolean add(RecordTimes val) {
		
		if(count == 0) {
			
			records = new RecordTimes[]{val};
			count = 1;
			
		}
		else if(records[count - 1] != null && val.id == records[count - 1].id)
			return false;
		else {
			
			if(count == records.length) {
				
				RecordTimes[] t = new RecordTimes[count + 3];
				
				System.arraycopy(records, 0, t, 0, count);
				
				records = t;
				
			}
			
			records[count] = val;
			count++;
			
		}
		
		return true;
		
	}
	
}
