/*
 * Keeps the sync account state as one shared instance, saved to sync.nts in the notes path.
 * FileBackedSettings calls decode on load and encode on save. decode and encode walk the same
 * binary layout in the same order: a version byte, two strings, a flag byte, integer counters,
 * long counters, four keyed maps of lists, and trailing host, URL, time and account fields. Reads
 * and writes of these fields happen under the inherited lock. decode also sets the global
 * AppSettings host and URL from the loaded values.
 */
package com.selrara.fiinote.storage.notes;

import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.FileBackedSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SyncState extends FileBackedSettings {
	
	private static SyncState instance;
	
	public static SyncState getInstance() {
		
		return instance;
		
	}
	
	/**
	 * Drops the shared instance, so getInstance returns null until load runs again. The sync
	 * thread is shut down only when exit is true.
	 */
	public static void reset(boolean exit) {
		
		if(exit)
			SyncThread.shutdown();
		
		instance = null;
		
	}
	
	/**
	 * Reuses an existing instance, or creates one. On failure the instance is cleared, so
	 * getInstance returns null and never a half-loaded object.
	 */
	public static boolean load(Context c) {
		
		if(instance == null)
			instance = new SyncState();
		
		if(!instance.load(c, new File(PathUtils.getNotesPath() + "sync.nts"))) {
			
			instance = null;
			return false;
			
		}
		
		return true;
		
	}
	
	/**
	 * A leading byte other than 0, including -1 at end of stream, throws before any field changes.
	 */
	@Override
	protected final void decode(Context c, byte[] b) throws Exception {
		
		ByteArrayInputStream stream = new ByteArrayInputStream(b);
		
		int version = stream.read();
		
		if (version != 0)
			throw new Exception();
		
		// An eight-byte scratch buffer shared by every integer, long and list read below.
		byte[] buffer = new byte[8];
		
		synchronized (lock) {
			
			// Clears the four maps and the token so that keys from an earlier load do not survive.
			// Fields that resetDefaults does not touch are all overwritten below, except
			// attachmentCount.
			resetDefaults(null);
			
			token = CommonUtils.readShortString(stream);
			expiryToken = CommonUtils.readShortString(stream);
			
			// Flag byte: bit 0 is compressed, bit 1 is encrypted, bit 2 means an attachment count
			// follows. For example, 0x05 sets compressed and attachments.
			version = stream.read();
			
			compressed = (version & 0x01) == 0x01;
			encrypted = (version & 0x02) == 0x02;
			
			boolean hasAttachments = (version & 0x04) == 0x04;
			
			majorVersion = CommonUtils.readInt(stream, buffer);
			maxSize = CommonUtils.readInt(stream, buffer);
			minSize = CommonUtils.readInt(stream, buffer);
			
			// When bit 2 is clear this int is absent from the stream, and attachmentCount keeps
			// its current value. encode clears the bit whenever the count is 0.
			if (hasAttachments)
				attachmentCount = CommonUtils.readInt(stream, buffer);
			
			usedCount = CommonUtils.readInt(stream, buffer);
			pageCount = CommonUtils.readInt(stream, buffer);
			pendingCount = CommonUtils.readInt(stream, buffer);
			protocolVersion = CommonUtils.readInt(stream, buffer);
			
			createdTime = CommonUtils.readLong(stream, buffer);
			modifiedTime = CommonUtils.readLong(stream, buffer);
			syncedTime = CommonUtils.readLong(stream, buffer);
			deletedTime = CommonUtils.readLong(stream, buffer);
			
			usedBytes = CommonUtils.readLong(stream, buffer);
			totalBytes = CommonUtils.readLong(stream, buffer);
			fileCount = CommonUtils.readLong(stream, buffer);
			folderCount = CommonUtils.readLong(stream, buffer);
			quotaBytes = CommonUtils.readLong(stream, buffer);
			uploadBytes = CommonUtils.readLong(stream, buffer);
			downloadBytes = CommonUtils.readLong(stream, buffer);
			conflictCount = CommonUtils.readLong(stream, buffer);
			pendingItems = CommonUtils.readLong(stream, buffer);
			lastPullTime = CommonUtils.readLong(stream, buffer);
			lastPushTime = CommonUtils.readLong(stream, buffer);
			baseRevision = CommonUtils.readLong(stream, buffer);
			headRevision = CommonUtils.readLong(stream, buffer);
			mergeCount = CommonUtils.readLong(stream, buffer);
			skipCount = CommonUtils.readLong(stream, buffer);
			retryCount = CommonUtils.readLong(stream, buffer);
			errorCount = CommonUtils.readLong(stream, buffer);
			staleCount = CommonUtils.readLong(stream, buffer);
			lastSyncTime = CommonUtils.readLong(stream, buffer);
			nextSyncTime = CommonUtils.readLong(stream, buffer);
			syncInterval = CommonUtils.readLong(stream, buffer);
			
			// Each map is read as a count, then that many key and list pairs. The four maps must
			// stay in the same order as in encode.
			int count = CommonUtils.readUnsignedShort(stream, buffer);
			
			for (int i = 0; i < count; i++) {
				
				String key = CommonUtils.readShortString(stream);
				RecordList value = new RecordList().read(stream, buffer);
				
				entries.put(key, value);
				
			}
			
			count = CommonUtils.readUnsignedShort(stream, buffer);
			
			for (int i = 0; i < count; i++) {
				
				String key = CommonUtils.readShortString(stream);
				LongList value = new LongList().read(stream, buffer);
				
				noteIds.put(key, value);
				
			}
			
			count = CommonUtils.readUnsignedShort(stream, buffer);
			
			for (int i = 0; i < count; i++) {
				
				String key = CommonUtils.readShortString(stream);
				LongList value = new LongList().read(stream, buffer);
				
				folderIds.put(key, value);
				
			}
			
			count = CommonUtils.readUnsignedShort(stream, buffer);
			
			for (int i = 0; i < count; i++) {
				
				String key = CommonUtils.readShortString(stream);
				LongList value = new LongList().read(stream, buffer);
				
				trashIds.put(key, value);
				
			}
			
			customHost = CommonUtils.readShortString(stream);
			customUrl = CommonUtils.readShortString(stream);
			lastCheckTime = CommonUtils.readLong(stream, buffer);
			accountId = CommonUtils.readStringWithShortLength(stream, buffer);
			
			// compressed picks between the first two host names: index 1 when set, index 0 when
			// not.
			AppSettings.defaultHost = AppSettings.hostNames[compressed ? 1 : 0];
			
			Paints.clearLabel();
			
			// The custom URL is used only when both the custom host and the custom URL are
			// present. Otherwise the URL is built from the default host over https.
			if (customHost != null && customUrl != null)
				AppSettings.baseUrl = AppSettings.url = customUrl;
			else
				AppSettings.baseUrl = AppSettings.url = "https://" + AppSettings.defaultHost;
			
		}
		
	}
	
	public String token;
	public String expiryToken;
	public boolean compressed;
	public boolean encrypted;
	public int majorVersion;
	public int maxSize;
	public int minSize;
	public int attachmentCount;
	public int usedCount;
	public int pageCount;
	public int pendingCount;
	public long createdTime;
	/**
	 * Not part of the encoded layout, so it always starts false after a load.
	 */
	public transient boolean syncing;
	public long modifiedTime;
	public long syncedTime;
	public long deletedTime;
	public int protocolVersion;
	public long usedBytes;
	public long totalBytes;
	public long fileCount;
	public long folderCount;
	public long quotaBytes;
	public long uploadBytes;
	public long downloadBytes;
	public long conflictCount;
	public long pendingItems;
	public long lastPullTime;
	public long lastPushTime;
	public long baseRevision;
	public long headRevision;
	public long mergeCount;
	public long skipCount;
	public long retryCount;
	public long errorCount;
	public long staleCount;
	/**
	 * Starts at -1 on a new instance. Any successful decode overwrites it.
	 */
	public long lastSyncTime = -1;
	public long nextSyncTime;
	public long syncInterval;
	/**
	 * save writes the file only when this is set or the write is forced.
	 */
	public boolean dirty;

	public HashMap<String, RecordList> entries = new HashMap<String, RecordList>();
	public HashMap<String, LongList> noteIds = new HashMap<String, LongList>();
	public HashMap<String, LongList> folderIds = new HashMap<String, LongList>();
	public HashMap<String, LongList> trashIds = new HashMap<String, LongList>();
	public String customHost;
	public String customUrl;
	public long lastCheckTime;
	public String accountId;
	
	/**
	 * Needs a token, and the used count plus count must stay strictly below the limit. With
	 * maxSize 0 the limit is 51200, so usedCount 51190 plus count 10 reaches 51200 and returns
	 * false.
	 */
	public final boolean canAdd(int count) {
		
		synchronized(lock) {
			
			return token != null && usedCount + count < getMaxSize();
			
		}
		
	}
	
	/**
	 * Without a token nothing can expire, so the result is false. A missing expiry string, or one
	 * with no text before its first 'a', counts as expired. With time equal to Long.MAX_VALUE, a
	 * well-formed string never expires. Otherwise the result is expired when the clock is earlier
	 * than the issue time or more than time ms past it. For example, with an issue time of 1000,
	 * now 5000 and time 3000, the gap of 4000 exceeds 3000, so the result is true. A prefix that
	 * does not parse also counts as expired.
	 */
	public final boolean isExpired(long time) {
		
		synchronized(lock) {
			
			if(token == null)
				return false;
			else if(expiryToken == null)
				return true;
			
			// the part before the first 'a' is the issue time in milliseconds
			int p = expiryToken.indexOf("a");
			
			if(p == -1 || p == 0)
				return true;
			else if(time == Long.MAX_VALUE)
				return false;
			
			try {
				
				long exp = Long.parseLong(expiryToken.substring(0, p));
				long now = System.currentTimeMillis();
				
				return now < exp || now - exp > time;
				
			} catch(Exception e) { return true; }
			
		}
		
	}
	
	/**
	 * Returns the text after the first 'a' in the expiry string, so "1000aXYZ" gives "XYZ". It
	 * returns the whole string when there is no 'a', and null when the string is null.
	 */
	public final String getPayload() {

        if (this.expiryToken != null) {
	    		
        		int index = this.expiryToken.indexOf('a');
    	    
    			if(index != -1) return this.expiryToken.substring(index + 1);
    	    
    		}
    		
    		return this.expiryToken;
    	
	}
	
	/**
	 * Only the maps, the token and protocolVersion are reset. The counters and times keep their
	 * values until decode overwrites them.
	 */
	@Override
	protected final void resetDefaults(Context c) {
		
		synchronized(lock) {
			
			entries.clear();
			noteIds.clear();
			folderIds.clear();
			trashIds.clear();
			
			token = null;			
			protocolVersion = 0;
		
		}
		
	}
	
	public final void save(boolean force) {
		
		synchronized(lock) {
	
			// dirty is cleared before the write, so a change flagged during the save still leads
			// to a later save.
			if(dirty || force) {
				
				dirty = false;
				
				saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "sync.nts", "sync");				
				
			}
			
		}
		
	}
	
	/**
	 * Writes fields in exactly the order decode reads them. A new field must go at the same
	 * position in both methods. The result is null when there is no token or when any write
	 * throws.
	 */
	@Override
	protected final byte[] encode() {
		
		synchronized(lock) {
		
			if(token == null) return null;
			
			try {
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);
				
				stream.write(0x0);
				
				byte[] b = new byte[8];
				
				CommonUtils.writeByteString(stream, token);
				CommonUtils.writeByteString(stream, expiryToken);
				
				int hdr = 0;
				
				if(compressed) hdr |= 0x01;
				if(encrypted) hdr |= 0x02;
				// The flag bit and the optional int below must agree: the count is written only
				// when it is positive, matching the check in decode.
				if(attachmentCount > 0) hdr |= 0x04;
				
				stream.write(hdr);
				
				CommonUtils.writeInt32(stream, majorVersion, b);
				CommonUtils.writeInt32(stream, maxSize, b);
				CommonUtils.writeInt32(stream, minSize, b);
				
				if(attachmentCount > 0)
					CommonUtils.writeInt32(stream, attachmentCount, b);
				
				CommonUtils.writeInt32(stream, usedCount, b);
				CommonUtils.writeInt32(stream, pageCount, b);
				CommonUtils.writeInt32(stream, pendingCount, b);
				CommonUtils.writeInt32(stream, protocolVersion, b);
	
				CommonUtils.writeLong(stream, createdTime, b);
				CommonUtils.writeLong(stream, modifiedTime, b);
				CommonUtils.writeLong(stream, syncedTime, b);
				CommonUtils.writeLong(stream, deletedTime, b);
				
				CommonUtils.writeLong(stream, usedBytes, b);
				CommonUtils.writeLong(stream, totalBytes, b);
				CommonUtils.writeLong(stream, fileCount, b);
				CommonUtils.writeLong(stream, folderCount, b);
				CommonUtils.writeLong(stream, quotaBytes, b);
				CommonUtils.writeLong(stream, uploadBytes, b);
				CommonUtils.writeLong(stream, downloadBytes, b);
				CommonUtils.writeLong(stream, conflictCount, b);
				CommonUtils.writeLong(stream, pendingItems, b);
				CommonUtils.writeLong(stream, lastPullTime, b);
				CommonUtils.writeLong(stream, lastPushTime, b);
				CommonUtils.writeLong(stream, baseRevision, b);
				CommonUtils.writeLong(stream, headRevision, b);
				CommonUtils.writeLong(stream, mergeCount, b);
				CommonUtils.writeLong(stream, skipCount, b);
				CommonUtils.writeLong(stream, retryCount, b);
				CommonUtils.writeLong(stream, errorCount, b);
				CommonUtils.writeLong(stream, staleCount, b);
				CommonUtils.writeLong(stream, lastSyncTime, b);
				CommonUtils.writeLong(stream, nextSyncTime, b);
				CommonUtils.writeLong(stream, syncInterval, b);
				
				// HashMap iteration order varies between runs, but decode puts each entry back by
				// key, so the order of the pairs does not matter.
				CommonUtils.writeUnsignedShort(stream, entries.size(), b);
				
				for(Map.Entry<String, RecordList> v : entries.entrySet()) {
					
					CommonUtils.writeByteString(stream, v.getKey());
					
					v.getValue().write(stream, b);
					
				}
				
				CommonUtils.writeUnsignedShort(stream, noteIds.size(), b);
				
				for(Map.Entry<String, LongList> v : noteIds.entrySet()) {
					
					CommonUtils.writeByteString(stream, v.getKey());
					
					v.getValue().write(stream, b);
					
				}
				
				CommonUtils.writeUnsignedShort(stream, folderIds.size(), b);
				
				for(Map.Entry<String, LongList> v : folderIds.entrySet()) {
					
					CommonUtils.writeByteString(stream, v.getKey());
					
					v.getValue().write(stream, b);
					
				}
				
				CommonUtils.writeUnsignedShort(stream, trashIds.size(), b);
				
				for(Map.Entry<String, LongList> v : trashIds.entrySet()) {
					
					CommonUtils.writeByteString(stream, v.getKey());
					
					v.getValue().write(stream, b);
					
				}
				
				CommonUtils.writeByteString(stream, customHost);
				CommonUtils.writeByteString(stream, customUrl);
				
				CommonUtils.writeLong(stream, lastCheckTime, b);
				CommonUtils.writeShortString(stream, accountId, b);
				
				return stream.toByteArray();
				
			} catch(Exception e) {
				
				return null;
				
			}
			
		}
		
	}

	/**
	 * A maxSize of 0 means the default limit of 51200.
	 */
	public final int getMaxSize() {
		
		return maxSize == 0 ? 51200 : maxSize;
		
	}

	/**
	 * Reports 0 whenever there is no token, whatever majorVersion holds.
	 */
	public final int getVersion() {

		synchronized(lock) {
			
			return token == null ? 0 : majorVersion;
			
		}
		
	}

	/**
	 * Clearing the expiry string makes isExpired return true while a token exists. The forced save
	 * nests its own lock on the same object, which works because Java monitors are reentrant.
	 */
	public final void invalidate() {
		
		synchronized(lock) {
			
			expiryToken = null;
			
			save(true);
			
		}
		
	}
	// Members that the callers use under these names.
	public int getSpaceLimit() { return maxSize; }
	public String getToken() { return token; }
	/**
	 * Returns false when no instance is loaded.
	 */
	public static boolean isLinkExpired(long p0) { return instance != null && instance.isExpired(p0); }
	public void setDirty(boolean p0) { dirty = p0; }
	/**
	 * These members, including the records map, are held in memory only: neither encode nor decode
	 * reads or writes any of them.
	 */
	public boolean directUpload;
	public String email;
	public int level;
	public String privateCloud;
	public java.util.HashMap<Long,com.selrara.fiinote.storage.notes.RecordList> records = new java.util.HashMap<Long, RecordList>();
	public int spaceState;
	public int syncDay;
	public long templateModifiedTime;
	public int usedSpace;
	public String userName;
}
