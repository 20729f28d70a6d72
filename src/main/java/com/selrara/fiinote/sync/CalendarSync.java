package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.CalendarIndex;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.FileState;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

// Three phases: prepare payload (under lock), send request, process results (under lock).
public final class CalendarSync extends SyncBase {

	public LinkedHashMap<String, FileState> folders = new LinkedHashMap<String,FileState>();
	
		
	/**
	 * Returns 0 when something was sent or received, -1 when nothing changed on either side, 4 on
	 * missing state, expired token or cancel, and otherwise the first failing status.
	 */
	public static int sync(TaskProgressDialog<?> dlg, byte[] buffer, SyncCheck checker) {
		
		SyncState meta = SyncState.getInstance();
		if(meta == null) return 4;
		
		CalendarIndex manager = CalendarIndex.getInstance();
		if(manager == null) return 4;
		
		int status=0;
		
		final String token;
		final String deviceToken;
		long lastSync;
		
		// Build changed list and deleted names list
		LinkedList<String> changedNames = new LinkedList<String>();
		HashSet<String> deletedNames = new HashSet<String>();
		
		synchronized(meta.lock) {
			token = meta.token;
			deviceToken = meta.getPayload();
			
			// 2592000000 ms is 30 days (30 * 24 * 3600 * 1000), so a token idle longer than that
			// forces a new sign-in.
			if(token == null || meta.isExpired(2592000000L)) {
				 
				AppSettings.userList.addEvent(28);
				return 4;
			}
			
			// A zero time means no earlier sync; the server is then asked for the full list and
			// every local entry is later tested for upload.
			lastSync = meta.syncedTime;
			
			// If not first sync, collect changed entries and reconcile the cache
			if(lastSync != 0) {
				manager.collectChanged(meta, changedNames);
				// More than 50 changes are sent as a full sync instead, which keeps the request
				// small and stays well below the short count written later.
				if(changedNames.size() > 50) {
					changedNames.clear();
					lastSync = 0; // Force full sync
				}
				else {
					// Reconcile: find cache entries that no longer exist locally
					// These need to be deleted from server
					Iterator<String> oldIter = meta.folderIds.keySet().iterator();
					while(oldIter.hasNext()) {
						String oldName = oldIter.next();
						// Names cached from an earlier sync but gone locally are reported as
						// deletions; they may still be removed from this set while the reply is
						// walked.
						if(manager.exists(oldName) == false) {
							deletedNames.add(oldName);
						}
					}
				}
			}
		}
		
		// Build request
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			// Leading command byte, then tokens, time, changed names and deleted names in the
			// order the server reads them.
			os.write(0);
			
			CommonUtils.writeByteString(os, token);
			CommonUtils.writeByteString(os, deviceToken);
			// lastSync may be 0 here even after an incremental collect, since the size check above
			// resets it.
			CommonUtils.writeLong(os, lastSync,buffer);
			CommonUtils.writeShort(os, (short)changedNames.size(), buffer);
			Iterator<String> e2 = changedNames.iterator();
			while(e2.hasNext()) {
				CommonUtils.writeByteString(os, e2.next());
			}
			
			// Write deleted names (count + names)
			CommonUtils.writeUnsignedShort(os, deletedNames.size(), buffer);
			Iterator<String> deleteIter = deletedNames.iterator();
			while(deleteIter.hasNext()) {
				CommonUtils.writeByteString(os, deleteIter.next());
			}
		}
		catch(IOException ex) {}
		// A failed write is ignored, so the payload may be cut short; the server status is then
		// what reports the error.
		byte[] payload = os.toByteArray();
		
		// Call server
		CalendarSync response = parseResponse(HttpClient.post(
			AppSettings.baseUrl+"/sync/lcal.jsp",payload,checker,SyncBase.buffer));
		status = response.status;
		if(status != 0) return status;
		
		// Get sync meta again for processing response
		meta = SyncState.getInstance();
		if(meta == null) return 4;
		
		manager = CalendarIndex.getInstance();
		if(manager == null) return 4;
		
		// Process sync result
		boolean changed = deletedNames.isEmpty();
		
		if(dlg != null) dlg.incrementProgressBy(2);
		
		// Process server entries and compare with local
		Iterator<FileState> fs_e = response.folders.values().iterator();
		while(fs_e.hasNext())
		{
			if(checker != null && checker.isBlocked()) {
				AppSettings.userList.addEvent(29);
				return 4;
			}
			
			FileState fs = fs_e.next();
			
			LongList lst;
			
			int diff;
			
			long last_modified=0;

			synchronized(meta.lock) {
				File file = new File(PathUtils.getNotesPath()+"calendar/"+fs.name+".ntc");
				// Names come from the server, so a name that resolves outside the calendar folder
				// (such as one holding "..") is skipped before any file access.
				if(!isInsideFolder(new File(PathUtils.getNotesPath()+"calendar/"), file)) {
					continue;
				}
				
				if(file.exists() == false) {
					changed = false;
					if(fs.isDirectory) {
						// Not present locally: drop the index entry and cache
						manager.remove(fs.name);
						CalendarDelete.removeCalendarCache(meta,fs);
						continue;
					}
					lst = meta.folderIds.get(fs.name);
					if(lst == null) {
						diff = 1;// download
					}
					else if(lst.contains(fs.modified) == false) {
						diff = 1;// download
						deletedNames.remove(fs.name);
					}
					else {
						// The server still has the exact version this device saw, and the local
						// file is gone, so the local delete is sent to the server.
						diff = 4;// server should delete
					}
				}
				else {
					deletedNames.remove(fs.name);
					last_modified = manager.getLastModified(fs.name);
					
					if(fs.isDirectory) {
						changed = false;
						// Compare local modification time with the cached one
						Long remote_obj = LongList.firstValue(meta.folderIds.get(fs.name));
						// A folder entry is removed locally only when the local time still matches
						// the cached one; a local edit since then makes it upload instead.
						if(remote_obj == null || last_modified != remote_obj) {
							diff = 2;
						}
						else {
							// Unchanged locally: delete local copy and remove from cache
							file.delete();
							manager.remove(fs.name);
							CalendarDelete.removeCalendarCache(meta,fs);
							continue;
						}
					}
					else {
						lst = meta.folderIds.get(fs.name);
						if(lst == null) {
							diff = 2;// upload
						}
						else if(lst.contains(fs.modified) == false) {
							// The server changed; upload when the local copy also changed, since
							// the local time differs from the cached one, otherwise download.
							if(last_modified != LongList.firstValue(lst)) {
								diff = 2;// will upload
							}
							else {
								//should download
								diff = 1;// download
							}
						}
						else {
							// Local and server are same
							if(last_modified == LongList.firstValue(lst)) {
								//not changed, skip
								if(meta.syncedTime < fs.size) {
									meta.syncedTime = fs.size;
									meta.dirty = true;
								}
								continue;
							}
							else {
								diff = 2;// need to will upload
							}
						}
					}
				}// end else of !file.exists
			}//end sync block
	
			// Perform network operation OUTSIDE the lock
			if(diff == 2) {
				// Upload the local entry to server
				status = SyncUploader.upload(fs.name, fs, buffer, checker);
				// Upload status 5 is accepted and the loop goes on, while every other nonzero
				// status stops the sync.
				if(status != 5 && status != 0) return status;
				changed = false;
			}
			else if(diff == 1) {
				// Download the entry from server
				status = CalendarFetch.downloadCalendar(fs,last_modified,checker);
				if(status != 0) return status;
				changed = false;
			}
			else if(diff == 4) {
				// Delete from server
				status = CalendarDelete.deleteCalendar(fs,buffer,checker);
				if(status != 0) return status;
				changed = false;
			}
		}
		
		// Whatever is left here was not answered by any server entry, so its cache entry is
		// removed if the name is still missing locally.
		if(!deletedNames.isEmpty()) {
			// These entries were on server but not in local anymore
			// So, they were deleted, delete from index
			synchronized(meta.lock) {
				boolean del = false;
				
				// NoteRegistry.lock is always taken inside meta.lock here; taking them in the
				// other order elsewhere would risk deadlock.
				synchronized(NoteRegistry.lock) {
					Iterator<String> i3 = deletedNames.iterator();
					while(i3.hasNext()) {
						String name = i3.next();
						if(manager.exists(name) == false) {
							meta.folderIds.remove(name);
							del = true;
						}
					}
				}
				
				if(del) {
					meta.save(true);
				}
			}
		}
		
		// On a full sync every local entry is a candidate
		if(lastSync == 0) {
			// On a full sync changedNames is filled with every local name, so anything the server
			// did not list is uploaded.
			manager.listNames(changedNames);
		}
		// Now upload entries that are not in the server
		Iterator<String> e3 = changedNames.iterator();
		while(e3.hasNext()) {
			String n = e3.next();
			if(!response.folders.containsKey(n)) {
				// Not in server
				changed = false;
				status = SyncUploader.upload(n, null, buffer, checker);
				if(status != 0) return status;
			}
		}
		if(changed) {
			return -1;// All up-to-date
		}
		return 0;
	}
	
						
	/**
	 * The parse stops at the first error and keeps the entries read so far, so a truncated reply
	 * gives a partial map with status 0.
	 */
	private static CalendarSync parseResponse(byte[] data) {
		// Payload format:
		// HEADER:3 BYTES
		// COUNT:UNSIGNED_SHORT
		// per entry:
		// NAME:BYTE_STRING
		// TIME:LONG
		// IS_DIR:BYTE
		// MODIFIED:LONG (only if IS_DIR is not 1)
		int status = parseStatus(data);
		CalendarSync rv=new CalendarSync(status);
		
		if(status != 0) return rv;
		byte[] buffer = new byte[8];
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			// Skip the header
			is.skip(3);
			
			int c = CommonUtils.readUnsignedShort(is,buffer);
			for(int i=0;i<c;i++) {
				FileState r = new FileState();
				r.name = CommonUtils.readShortString(is);
				r.size = CommonUtils.readLong(is,buffer);
				// Only a byte of exactly 1 marks a folder; folder entries carry no MODIFIED field.
				if(is.read() == 1) r.isDirectory=true;
				else r.isDirectory = false;
				if(!r.isDirectory) {
					r.modified = CommonUtils.readLong(is,buffer);
				}
				rv.folders.put(r.name, r);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if(is != null) is.close();
			}
			catch(Exception ignored) {}
		}
		return rv;
	}
	
	private CalendarSync(int status) {
		this.status=status;
	}
	
	/**
	 * The trailing separator stops a sibling such as "calendar2" from counting as inside
	 * "calendar".
	 */
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		}
		catch(IOException e) {
			return false;
		}
	}
}
