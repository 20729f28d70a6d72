package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public final class TodoSync extends SyncBase {

	public LinkedHashMap<String, PageSnapshot> items = new LinkedHashMap<String,PageSnapshot>();
	
	/**
	 * Same layout as the calendar reply, but TIME goes to revision; errors keep the entries parsed
	 * so far.
	 */
	private static TodoSync parseResponse(byte[] data) {
		// Payload format:
		// HEADER:3 BYTES
		// COUNT:UNSIGNED_SHORT
		// per entry:
		// NAME:BYTE_STRING
		// TIME:LONG
		// IS_DIR:BYTE
		// MODIFIED:LONG (only if IS_DIR is not 1)
		int status = parseStatus(data);
		TodoSync rv=new TodoSync(status);
		
		if(status != 0) return rv;
		byte[] buffer = new byte[8];
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(data);
			// Skip the header
			is.skip(3);
			
			int c = CommonUtils.readUnsignedShort(is,buffer);
			for(int i=0;i<c;i++) {
				String name = CommonUtils.readShortString(is);
				PageSnapshot r = new PageSnapshot(name);
				r.revision = CommonUtils.readLong(is,buffer);
				if(is.read() == 1) r.isDirectory=true;
				else r.isDirectory = false;
				if(!r.isDirectory) {
					r.modified = CommonUtils.readLong(is,buffer);
				}
				rv.items.put(name, r);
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
	
	private TodoSync(int status) {
		this.status=status;
	}
	
	/**
	 * Main sync entry point for the entries of the template manager.
	 * Three phases: prepare, request, process.
	 */
	public static int sync(TaskProgressDialog<?> dlg,byte[] buffer,SyncCheck checker) {
		SyncState meta = SyncState.getInstance();
		if(meta == null) return 4;
		
		TemplateManager manager = TemplateManager.getInstance();
		if(manager == null) return 4;
		
		int status=0;
		final String token;
		final String deviceToken;
		long lastSync;
		
		// Build changed list and deleted names list
		LinkedList<PageSnapshot> changedNames = new LinkedList<PageSnapshot>();
		HashSet<String> deletedNames = new HashSet<String>();
		
		synchronized(meta.lock) {
			token = meta.token;
			deviceToken = meta.getPayload();
			
			// 2592000000 ms is 30 days.
			if(token == null || meta.isExpired(2592000000L)) {
				AppSettings.userList.addEvent(28);
				return 4;
			}
			lastSync = meta.modifiedTime;
			
			// If not first sync, collect changed entries and reconcile the cache
			if(lastSync != 0) {
				manager.collectChanged(meta, changedNames);
				// Past 50 changes the request becomes a full sync with lastSync set to 0.
				if(changedNames.size() > 50) {
					changedNames.clear();
					lastSync = 0; // Force full sync
				}
				else {
					// Reconcile: find cache entries that no longer exist locally
					// These need to be deleted from server
					Iterator<String> oldIter = meta.noteIds.keySet().iterator();
					while(oldIter.hasNext()) {
						String oldTitle = oldIter.next();
						if(manager.templates.containsKey(oldTitle) == false) {
							deletedNames.add(oldTitle);
						}
					}
				}
			}
		}
		
		// Build request
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			os.write(0); // Command
			CommonUtils.writeByteString(os, token);
			CommonUtils.writeByteString(os, deviceToken);
			CommonUtils.writeLong(os, lastSync,buffer);
			CommonUtils.writeShort(os, (short)changedNames.size(), buffer);
			Iterator<PageSnapshot> e2 = changedNames.iterator();
			while(e2.hasNext()) {
				CommonUtils.writeByteString(os, e2.next().title);
			}
			
			// Write deleted names (count + names)
			CommonUtils.writeUnsignedShort(os, deletedNames.size(), buffer);
			Iterator<String> deleteIter = deletedNames.iterator();
			while(deleteIter.hasNext()) {
				CommonUtils.writeByteString(os, deleteIter.next());
			}
		}
		catch(IOException ex) {}
		byte[] payload = os.toByteArray();
		
		// Call server
		TodoSync response = parseResponse(HttpClient.post(
			AppSettings.baseUrl+"/sync/ltpl.jsp",payload,checker,SyncBase.buffer));
		status = response.status;
		if(status != 0) return status;
		
		// Get sync meta again for processing response
		meta = SyncState.getInstance();
		if(meta == null) return 4;
		
		manager = TemplateManager.getInstance();
		if(manager == null) return 4;
		
		// True only when nothing was deleted; each action taken below clears it.
		boolean changed = deletedNames.isEmpty();
		
		if(dlg != null) dlg.incrementProgressBy(2);
		
		// Process server entries and compare with local
		Iterator<PageSnapshot> fs_e = response.items.values().iterator();
		while(fs_e.hasNext())
		{
			if(checker != null && checker.isBlocked()) {
				AppSettings.userList.addEvent(29);
				return 4;
			}
			
			PageSnapshot r = fs_e.next();
			PageSnapshot local_f = null;
			LongList lst;
			int diff;

			synchronized(meta.lock) {
				// findItem returns a snapshot taken under NoteRegistry.lock, so the upload after
				// this block reads that copy and not the live entry.
				local_f = findItem(manager, r.title);
				if(local_f == null) {
					changed = false;
					if(r.isDirectory) {
						// Remove directory cache from syncMeta
						TemplateDelete.removeTemplateCache(meta,r);
						continue;
					}
					
					lst = meta.noteIds.get(r.title);
					if(lst == null) {
						diff = 1;// download
					}
					else if(lst.contains(r.modified) == false) {
						diff = 1;// download
						deletedNames.remove(r.title);
					}
					else {
						diff = 4;// delete
					}
				}
				else {
					deletedNames.remove(r.title);
					if(r.isDirectory) {
						changed = false;
						lst = meta.noteIds.get(r.title);
						if(lst == null || local_f.modified != LongList.firstValue(lst)) {
							diff = 2;
						}
						else {
							//remove the entry
							manager.deleteTemplate(r.title);
							// Remove directory cache from syncMeta
							TemplateDelete.removeTemplateCache(meta,r);
							continue;
						}
					}
					else {
						lst = meta.noteIds.get(r.title);
						if(lst == null) {
							diff = 2;// upload
						}
						else if(lst.contains(r.modified) == false) {
							// The server changed; a local time that differs from the cached one
							// means this side changed too, so upload, otherwise download.
							if(local_f.modified != LongList.firstValue(lst)) {
								diff = 2;// will upload
							}
							else {
								//should download
								diff = 1;// download
							}
						}
						else {
							// Local and server are same
							if(local_f.modified == LongList.firstValue(lst)) {
								//not changed, skip
								if(meta.modifiedTime < r.revision) {
									meta.modifiedTime = r.revision;
									meta.dirty = true;
								}
								continue;
							}
							else {
								diff = 2;// need to will upload
							}
						}
					}
				}// end else of local_f == null
			}//end sync block
	
			// Perform network operation OUTSIDE the lock
			if(diff == 2) {
				status = NoteSyncClient.syncNote(local_f, r, buffer, checker);
				// Status 5 from an upload is accepted; any other nonzero status ends the sync.
				if(status != 5 && status != 0) return status;
				changed = false;
			}
			else if(diff == 1) {
				status = NoteDownloadResponse.downloadNote(r, local_f, checker);
				if(status != 0) return status;
				changed = false;
			}
			else if(diff == 4) {
				status =TemplateDelete.deleteTemplate(r,buffer,checker);
				if(status != 0) return status;
				changed = false;
			}
		}
		if(!deletedNames.isEmpty()) {
			// These entries were on server but not in local anymore
			// So, they were deleted, delete from index
			synchronized(meta.lock) {
				boolean del = false;
				
				// Lock order is meta.lock then NoteRegistry.lock, the same as in the calendar
				// sync.
				synchronized(NoteRegistry.lock) {
					Iterator<String> i3 = deletedNames.iterator();
					while(i3.hasNext()) {
						String name = i3.next();
						if(manager.templates.containsKey(name) == false) {
							meta.noteIds.remove(name);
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
			// On a full sync every local template is added, so titles the server lacks get
			// uploaded.
			manager.collectAll(changedNames);
		}
		// Now upload entries that are not in the server
		Iterator<PageSnapshot> e3 = changedNames.iterator();
		while(e3.hasNext()) {
			PageSnapshot p = e3.next();
			if(!response.items.containsKey(p.title)) {
				// Not in server
				changed = false;
				status = NoteSyncClient.syncNote(p, null, buffer, checker);
				if(status != 0) return status;
			}
		}
		if(changed) {
			return -1;// All up-to-date
		}
		return 0;
	}
	
	/**
	 * Find an entry of the template manager by title.
	 */
	private static PageSnapshot findItem(TemplateManager m,final String title) {
		synchronized(NoteRegistry.lock) {
			NoteMeta n = m.templates.get(title);
			if(n == null) return null;
			return new PageSnapshot(n);
		}
	}
}
