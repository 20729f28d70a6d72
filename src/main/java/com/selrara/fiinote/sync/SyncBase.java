/*
 * Base for sync requests. It holds a result status and turns a server reply into a status code,
 * clearing the stored expiry token when the code is 999.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

public class SyncBase
{
	/**
	 * Static, so every request that reads through it shares this one 32768-byte array.
	 */
	public static final byte[] buffer = new byte[32768];
	/** The same buffer, under the name most requests use. */
	public static final byte[] sharedBuffer = buffer;
	
	public int status;

	public static int resolveCode(int code)
	{
		if(code == 999) 
		{
			SyncState s = SyncState.getInstance();
			if(s == null) return 4;
			synchronized(s.lock)
			{
				if(s.expiryToken != null) 
				{
					s.expiryToken = null;
					s.save(true);
				}
			}
		}
		return code;
	}
	
	/**
	 * A null body gives 3, an empty one 4, and one to two bytes 3. Otherwise the code is the short
	 * read at offset 1, which skips byte 0.
	 */
	public static int parseStatus(byte[] body)
	{
		if(body == null) return 3;
		if(body.length == 0) return 4;
		if(body.length >= 3)
			return resolveCode(CommonUtils.getShort(body,1));
		else
			return 3;
	}
}
