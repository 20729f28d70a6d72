/*
 * One record's id plus its start and end times, as stored by RecordList.
 */
package com.selrara.fiinote.storage.notes;

public final class RecordTimes {
	
	public long id;
	public long startTime;
	public long endTime;
	
}
