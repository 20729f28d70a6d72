/*
 * Runs one user-level sync round trip with the server and holds the decoded reply. syncUser may
 * first run a certificate exchange through ucert.jsp. It then compares pairs of SyncState counters
 * to find the locally changed categories: preferences, shortcuts, symbols, gestures, items, page
 * and tag maps, and page and tag files. It sends those categories to user3.jsp, decodes the answer
 * with parse, and, under SyncState.lock with NoteRegistry.lock nested inside, applies server data
 * through mergeItemMap and applyItems only for categories whose counters did not move during the
 * request. The result status is 0 on an applied sync, -1 when nothing was new, and 4 or a parsed
 * error code otherwise.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;

/**
 * Built only through the private constructor, either as a bare status carrier or by parse, which
 * fills the fields below from a server reply; syncUser reads them back while applying that reply.
 */
public final class SyncSettings extends SyncBase {
	/**
	 * Header integers read by parse right after the format byte, in this order; syncUser copies
	 * them into SyncState counters without interpreting them.
	 */
	public int syncVersion;
	public int cacheVersion;
	public int pageVersion;
	public int noteVersion;
	public int fileVersion;
	public int format;
	/**
	 * Section flags decoded from the two reply flag bytes; each one decides whether parse reads
	 * that section and whether syncUser applies it.
	 */
	boolean hasPrefs, hasDeletions, hasShortcuts, hasSymbols, hasGestures, hasPageMap, hasTagMap, hasPageFiles, hasTagFiles;
	public boolean encrypted;
	public String token;
	/**
	 * Server time for each section; after a section is applied, syncUser stores its time into both
	 * counters of the matching SyncState pair so the pair reads as in step.
	 */
	long shortcutsTime, symbolsTime, gesturesTime, tagMapTime, pageMapTime, pageFilesTime, tagFilesTime, itemsTime, prefsTime;
	String shortcutsText, symbolsText;
	int notesViewMode, archiveViewMode, trashViewMode;
	byte[] gesturesBytes;
	public long serverTime;
	int primaryColor, secondaryColor, accentColor, backgroundColor, maxWidth, maxHeight, mode, threshold, localeIndex;
	boolean use12Hour;
	String ntpServer;
	/**
	 * Filled only when the reply's 0x20 bit is set; applyItems sends the page lists to the notes
	 * manager and the tag lists to the archive manager, and the Names lists carry no label.
	 */
	LinkedList<Item> deletedPages = new LinkedList<Item>();
	LinkedList<Item> deletedPageNames = new LinkedList<Item>();
	LinkedList<Item> deletedTags = new LinkedList<Item>();
	LinkedList<Item> deletedTagNames = new LinkedList<Item>();
	/**
	 * Keyed by lower-cased path so mergeItemMap can match them against the managers' tagMap keys.
	 */
	HashMap<String, Item> pageMap = new HashMap<String, Item>();
	HashMap<String, Item> tagMap = new HashMap<String, Item>();
	/**
	 * Keyed by the long read before each list; syncUser only uses whether these sections were
	 * present, and the maps stay public for callers.
	 */
	public HashMap<Long, String[]> pageFiles = new HashMap<Long, String[]>();
	public HashMap<Long, String[]> tagFiles = new HashMap<Long, String[]>();
	/**
	 * Every early exit in syncUser returns an instance built here that carries only a status, with
	 * all sections empty.
	 */
	private SyncSettings(int status) {
		this.status = status;
	}
	/**
	 * Returns 0 on an applied sync and -1 when it was applied but neither side had anything new.
	 * Returns 999 when a pending certificate step could not finish. Returns 4 when a singleton is
	 * missing, the token is missing or older than 30 days, a counter moved during the request, or
	 * the stored token was replaced. Any other non-zero code comes from parseStatus. buffer is
	 * scratch space passed to the CommonUtils writers.
	 */
	public static SyncSettings syncUser(byte[] buffer, SyncCheck checker)  {
		
		NotePreferences prefs = NotePreferences.getInstance();
		if(prefs == null)
			return new SyncSettings(4);
		
		SyncState syncstate = SyncState.getInstance();
		if(syncstate == null)
			return new SyncSettings(4);
		
		NotebookManager notes = NoteRegistry.getNotes();
		if(notes == null)
			return new SyncSettings(4);
		
		NotebookManager archive = NoteRegistry.getArchive();
		if(archive == null)
			return new SyncSettings(4);
		
		// The certificate step runs only while a custom host setup is pending; if it does not
		// clear syncing, the block below returns 999 and the user sync is not attempted.
		if(syncstate.syncing && syncstate.customHost != null && syncstate.customUrl != null && syncstate.accountId != null) {
			String token, expiry, host;
			boolean expired;
			// Token, payload and host are read together under the lock so the request is built
			// from one consistent snapshot.
			synchronized(syncstate.lock) {
				token = syncstate.token;
				expiry = syncstate.getPayload();
				host = syncstate.customHost;
				// 30 days
				expired = token == null || host == null || syncstate.isExpired(24*60*60_000L*30);
			}
			
			// A missing or expired token skips the request and leaves syncing set, which sends
			// control to the 999 exit below.
			if(!expired) {
				// Request body: a zero byte, then the token, payload and host as byte-length
				// strings.
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				try {
					bao.write(0);
					CommonUtils.writeByteString(bao, token);
					CommonUtils.writeByteString(bao, expiry);
					CommonUtils.writeByteString(bao, host);
				}
				catch(IOException e) {
					
				}
				
				// Always posted to the default host rather than AppSettings.baseUrl, because a
				// successful reply here is what sets baseUrl.
				HttpResponse response = HttpResponse.parse(HttpClient.post("https://" + AppSettings.defaultHost + "/sync/ucert.jsp", bao.toByteArray(), new CertCallback(checker, token, host), sharedBuffer));
				if(response.status == 0) {
					syncstate = SyncState.getInstance();
					if(syncstate != null) {
						synchronized(syncstate.lock) {
							// Reference comparison: the reply is applied only if the token String
							// object is still the one read before the request and the payload is
							// still set, so a token replaced meanwhile discards the reply.
							if(token == syncstate.token && syncstate.expiryToken != null) {
								// The stored payload becomes the current millisecond time, the
								// letter a, then the new server token.
								syncstate.expiryToken = System.currentTimeMillis() + "a" + response.token;
								syncstate.customHost = response.host;
								syncstate.customUrl = response.message;
								syncstate.lastCheckTime = response.serverTime;
								syncstate.accountId = response.signature;
								syncstate.syncing = false;
								// Clearing syncing is what lets the check below fall through to
								// the user sync; the base URL follows the custom URL only when
								// both host and URL came back, and falls back to the default host
								// otherwise.
								if(syncstate.customHost != null && syncstate.customUrl != null) {
									AppSettings.baseUrl = AppSettings.url = syncstate.customUrl;
								}
								else {
									AppSettings.baseUrl = AppSettings.url = "https://" + AppSettings.defaultHost;
								}
								syncstate.save(true);
							}
						}
					}
				}
			}
				
			// The singleton is read again because it may have been replaced during the network
			// call.
			syncstate = SyncState.getInstance();
			if(syncstate == null)
				return new SyncSettings(4);
			
			// Still syncing here means the certificate step was skipped, failed or was discarded;
			// the payload is cleared and saved, and no user sync is attempted.
			if(syncstate.syncing) {
				syncstate.syncing = false;
				synchronized(syncstate.lock) {
					if(syncstate.expiryToken != null) {
						syncstate.expiryToken = null;
						syncstate.save(true);
					}
				}
				
				return new SyncSettings(999);
			}
		}
		
		// Preference values are copied into locals up front; they are sent only when the
		// preferences pair of counters differs.
		String nntpServer = prefs.ntpServer;
		int primaryColor = prefs.primaryColor;
		int secondaryColor = prefs.secondaryColor;
		int accentColor = prefs.accentColor;
		int backgroundColor = prefs.backgroundColor;
		int maxWidth = prefs.maxWidth;
		int maxHeight = prefs.maxHeight;
		int mode = prefs.mode;
		int threshold = prefs.threshold;
		boolean use12Hour = prefs.use12Hour;
		int localeIndex = prefs.localeIndex;
		
		boolean preferencesChanged, shortcutChanged, symbolChanged, pageMapChanged, tagMapChanged, pageFilesChanged, tagFilesChanged, gesturesChanged, itemsChanged;
		boolean nothingChanged;
		
		// Each token_ value is one counter captured under the lock; after the reply they are
		// compared with the live counters to detect local changes made while the request was in
		// flight.
		long token_account, token_preferences, token_items, token_items_synced, token_page_files_synced, token_tag_files_synced;
		long token_shortcut, token_symbol, token_page_map, token_tag_map, token_page_files, token_tag_files, token_gesture;
		String token;
		String expiryToken;
		String shortcuts = null;
		String symbols = null;
		byte[] gestures = null;
		int vNote = 0, vArchive = 0, vTrash = 0;
		byte[] items = null;
		// Everything that decides what to send is captured in one SyncState.lock section, with
		// NoteRegistry.lock nested inside it for view modes and items.
		synchronized(syncstate.lock) {
			token = syncstate.token;
			expiryToken = syncstate.getPayload();
			// Same 30-day limit as the certificate step: 86,400,000 ms per day times 30 is
			// 2,592,000,000 ms.
			if(token == null || syncstate.isExpired(86_400_000L * 30))
				return new SyncSettings(4);

			token_account = syncstate.usedBytes;
			token_preferences = syncstate.uploadBytes;
			token_items = syncstate.folderCount;
			token_items_synced = syncstate.quotaBytes;
			token_page_files_synced = syncstate.fileCount;
			token_tag_files_synced = syncstate.syncInterval;
			token_shortcut = syncstate.lastPullTime;
			token_symbol = syncstate.baseRevision;
			token_page_map = syncstate.mergeCount;
			token_tag_map = syncstate.retryCount;
			token_page_files = syncstate.totalBytes;
			token_tag_files = syncstate.nextSyncTime;
			token_gesture = syncstate.conflictCount;
			
			// A category counts as changed when its two counters differ; for example, uploadBytes
			// 5 and downloadBytes 3 marks preferences for upload.
			preferencesChanged = syncstate.uploadBytes != syncstate.downloadBytes;
			shortcutChanged = syncstate.lastPullTime != syncstate.lastPushTime;
			symbolChanged = syncstate.baseRevision != syncstate.headRevision;
			pageMapChanged = syncstate.mergeCount != syncstate.skipCount;
			tagMapChanged = syncstate.retryCount != syncstate.errorCount;
			pageFilesChanged = syncstate.totalBytes != syncstate.fileCount;
			tagFilesChanged = syncstate.nextSyncTime != syncstate.syncInterval;
			gesturesChanged = syncstate.conflictCount != syncstate.pendingItems;
			itemsChanged = syncstate.folderCount != syncstate.quotaBytes;
			
			// True only when no category has local edits; it is cleared later whenever server data
			// is applied, and at the end it decides the -1 status.
			nothingChanged = !gesturesChanged && !tagMapChanged && !pageMapChanged && !itemsChanged && !preferencesChanged && !symbolChanged && !shortcutChanged && !pageFilesChanged && !tagFilesChanged;

			if(shortcutChanged) {
				ShortcutStore shortcutStore = ShortcutStore.getInstance();
				if(shortcutStore == null)
					return new SyncSettings(4);

				shortcuts = shortcutStore.getText();
			}

			if(symbolChanged) {
				SymbolStore symbolStore = SymbolStore.getInstance();
				if(symbolStore == null)
					return new SyncSettings(4);
				symbols = symbolStore.getText();
			}

			// A missing or unreadable gestures file leaves gestures null, which is sent further
			// down as a zero length.
			if(gesturesChanged) {
				try {
					FileInputStream fis = new FileInputStream(new File(PathUtils.getThirdPartyPath(), "gestures"));
					gestures = CommonUtils.readAll(fis,null);
				}
				catch(Exception e) {
					gestures = null;
				}
			}
			
			// The three view modes are read only when preferences are sent, since they travel
			// inside the preferences block.
			if(preferencesChanged) {
				synchronized(NoteRegistry.lock) {
					NotebookManager v = NoteRegistry.getNotes();
					if(v == null)
						return new SyncSettings(4);
					
					vNote= v.viewMode;
					
					v = NoteRegistry.getArchive();
					if(v == null)
						return new SyncSettings(4);
					
					vArchive= v.viewMode;
					
					v = NoteRegistry.getTrash();
					if(v == null)
						return new SyncSettings(4);
					
					vTrash= v.viewMode;
				}
			}
			
			// The items blob is four parts in a fixed order: notes unstarred tags, archive
			// unstarred tags, notes colored tags, archive colored tags.
			if(itemsChanged) {
				synchronized(NoteRegistry.lock) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					notes.writeUnstarredTags(bos, buffer);
					archive.writeUnstarredTags(bos, buffer);
					notes.writeColoredTags(bos, buffer);
					archive.writeColoredTags(bos, buffer);
					items = bos.toByteArray();
				}
			}
		}
			
		// Day number in UTC, used to tell the server about the first sync of a day
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Calendar months start at 0, so month*31+day runs from 1 to 372 and the next year starts
		// at 372*(Y+1)+1; each UTC day gets a distinct number, for example month 0, day 1 of year
		// Y gives 372Y+1.
		int today = calendar.get(Calendar.YEAR) * 12 * 31 + calendar.get(Calendar.MONTH) * 31 + calendar.get(Calendar.DAY_OF_MONTH);
		
		// Request layout: a zero byte, token, payload, protocol version as a short, a zero byte,
		// the SDK level as one byte, then the device id, manufacturer, model and language-country
		// strings, two flag bytes, and one section per category in the fixed order below.
		ByteArrayOutputStream bao = new ByteArrayOutputStream();
		try {
			bao.write(0);
			CommonUtils.writeByteString(bao, token);
			CommonUtils.writeByteString(bao, expiryToken);
			CommonUtils.writeShort(bao, (short)AppSettings.protocolVersion, buffer);
			bao.write(0);
			// write(int) keeps only the low 8 bits of the SDK level.
			bao.write(android.os.Build.VERSION.SDK_INT);
			
			CommonUtils.writeByteString(bao, AppSettings.getDeviceId(null));
			CommonUtils.writeByteString(bao, android.os.Build.MANUFACTURER == null ? "UNKNOWN" : android.os.Build.MANUFACTURER);
			CommonUtils.writeByteString(bao, android.os.Build.MODEL == null ? "UNKNOWN" : android.os.Build.MODEL);
			CommonUtils.writeByteString(bao, AppSettings.language + "-" + AppSettings.country);
			
			
			// These bit positions match the ones parse decodes from the reply, which adds 0x40;
			// for example, changed preferences plus items gives 0x21.
			byte flag = 0;
			if(preferencesChanged) 	flag |= 0x01; //Preferences
			if(shortcutChanged) flag |= 0x02; //Shortcut
			if(symbolChanged) flag |= 0x04;  //Symbol
			if(gesturesChanged) flag |= 0x08;  //Gesture
			if(itemsChanged) flag |= 0x20; //Items
			if(pageMapChanged) flag |= 0x10; //Page map
			if(tagMapChanged) flag |= 0x80;  //Tag map
			bao.write(flag);
			
			flag = 0;
			if(pageFilesChanged) flag |= 0x01; //Page files
			if(tagFilesChanged) flag |= 0x02;  //Tag files
			// 0x04 marks the first sync of the UTC day; syncDay is set to today only after a
			// successful reply.
			if(syncstate.syncDay != today) flag |= 0x04;
			bao.write(flag);
			
			// Each section starts with its counter snapshot, sent even when unchanged; its payload
			// follows only when that category's flag bit is set.
			CommonUtils.writeLong(bao, token_preferences, buffer);
			
			if(preferencesChanged) {
				CommonUtils.writeByteString(bao, nntpServer);
				CommonUtils.writeInt32(bao, primaryColor, buffer);
				CommonUtils.writeInt32(bao, secondaryColor, buffer);
				CommonUtils.writeInt32(bao, accentColor, buffer);
				CommonUtils.writeInt32(bao, backgroundColor, buffer);
				CommonUtils.writeInt32(bao, maxWidth, buffer);
				CommonUtils.writeInt32(bao, vNote, buffer);
				CommonUtils.writeInt32(bao, vArchive, buffer);
				CommonUtils.writeInt32(bao, vTrash, buffer);
				CommonUtils.writeInt32(bao, maxHeight, buffer);
				// mode, threshold and localeIndex go out as single bytes, so only their low 8 bits
				// are sent, and parse reads them back unsigned; use12Hour is bit 0x02 of the
				// following byte.
				bao.write(mode);
				bao.write(threshold);
				byte flags = 0x00;
				if(use12Hour)
					flags |= 0x02;
				bao.write(flags);
				bao.write(localeIndex);
			}

			CommonUtils.writeLong(bao, token_shortcut, buffer);
			if(shortcutChanged) {
				CommonUtils.writeShortString(bao, shortcuts, buffer);
			}

			
			CommonUtils.writeLong(bao, token_symbol, buffer);
			if(symbolChanged) {
				CommonUtils.writeShortString(bao, symbols, buffer);
			}
			

			CommonUtils.writeLong(bao, token_page_map, buffer);
			// The page map is the notes manager's starred tags and the tag map is the archive's;
			// each is sent as a 32-bit length followed by the raw bytes.
			if(pageMapChanged) {
				ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
				notes.writeStarredTags(bao2, buffer);
				byte[] b = bao2.toByteArray();
				if(b != null) {
					CommonUtils.writeInt32(bao, b.length, buffer);
					bao.write(b);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}
			

			CommonUtils.writeLong(bao, token_tag_map, buffer);
			if(tagMapChanged) {
				ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
				archive.writeStarredTags(bao2, buffer);
				byte[] b = bao2.toByteArray();
				if(b != null) {
					CommonUtils.writeInt32(bao, b.length, buffer);
					bao.write(b);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}
			

			CommonUtils.writeLong(bao, token_gesture, buffer);
			if(gesturesChanged) {
				if(gestures != null) {
					CommonUtils.writeInt32(bao, gestures.length, buffer);
					bao.write(gestures);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}
			

			// token_account has no payload and no flag bit; it is sent alone and compared again
			// after the reply.
			CommonUtils.writeLong(bao, token_account, buffer);
			
			CommonUtils.writeLong(bao, token_items, buffer);
			
			// When items changed, the synced counter is sent too, then the length-prefixed blob
			// built under the lock above.
			if(itemsChanged) {
				CommonUtils.writeLong(bao, token_items_synced, buffer);
				if(items != null) {
					CommonUtils.writeInt32(bao, items.length, buffer);
					bao.write(items);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}

			

			CommonUtils.writeLong(bao, token_page_files, buffer);
			// Page files come from the notes manager's tag groups and tag files from the
			// archive's, each preceded by its synced counter and a 32-bit length.
			if(pageFilesChanged) {
				CommonUtils.writeLong(bao, token_page_files_synced, buffer);
				ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
				notes.writeTagGroups(bao2, buffer);
				byte[] b = bao2.toByteArray();
				if(b != null) {
					CommonUtils.writeInt32(bao, b.length, buffer);
					bao.write(b);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}

			
			CommonUtils.writeLong(bao, token_tag_files, buffer);
			if(tagFilesChanged) {
				CommonUtils.writeLong(bao, token_tag_files_synced, buffer);
				ByteArrayOutputStream bao2 = new ByteArrayOutputStream();
				archive.writeTagGroups(bao2, buffer);
				byte[] b = bao2.toByteArray();
				if(b != null) {
					CommonUtils.writeInt32(bao, b.length, buffer);
					bao.write(b);
				}
				else {
					CommonUtils.writeInt32(bao, 0, buffer);
				}
			}

		}
		catch(IOException e) {
			
		}
		
		// The listener gets the token and the same counter snapshots that the reply handling
		// compares below.
		ChangeChecker itemListener = new ChangeChecker(checker, token, token_account, token_preferences, token_items, token_shortcut, token_symbol, token_page_map, token_tag_map, token_page_files, token_tag_files, token_gesture);
				
		// Posted to AppSettings.baseUrl, which the certificate step may have just switched.
		SyncSettings result = parse(HttpClient.post(AppSettings.baseUrl + "/sync/user3.jsp", bao.toByteArray(), itemListener, sharedBuffer));
		if(result.status == 0) {
			// The singletons are read again after the network call; if any is missing, the method
			// returns 4 before anything is applied.
			syncstate = SyncState.getInstance();
			
			ShortcutStore shortcutStore = ShortcutStore.getInstance();
			SymbolStore symbolStore = SymbolStore.getInstance();

			notes = NoteRegistry.getNotes();
			if(notes == null)
				return new SyncSettings(4);
			
			archive = NoteRegistry.getArchive();
			if(archive == null)
				return new SyncSettings(4);
			
			if(syncstate == null || shortcutStore == null || symbolStore == null)
				return new SyncSettings(4);
							

			// Stays true only if every snapshot still matches its live counter. Any mismatch means
			// local data moved during the request, and the whole result is replaced by status 4,
			// though sections applied before the check finished stay applied and saved.
			boolean changed = true;
			synchronized(syncstate.lock) {
				
				// Same reference check as in the certificate step; a token swapped during the
				// request returns 4 without saving anything.
				if(token != syncstate.token || syncstate.expiryToken == null) {
					return new SyncSettings(4);
				}

				syncstate.syncDay = today;
				// The payload and header values go into SyncState before any section is handled,
				// so they are saved even if a section later clears changed.
				syncstate.expiryToken = System.currentTimeMillis() + "a" + result.token;
				syncstate.majorVersion = result.format;
				syncstate.maxSize = result.syncVersion;
				syncstate.minSize = result.cacheVersion;
				syncstate.usedCount = result.pageVersion;
				syncstate.pageCount = result.noteVersion;
				syncstate.pendingCount = result.fileVersion;
				syncstate.encrypted = result.encrypted;
				
				// Each pair below follows one pattern. A snapshot that no longer matches clears
				// changed. A pair that is already equal, meaning nothing was uploaded, takes the
				// server's data and moves both counters to the server time. An unequal pair,
				// meaning data was uploaded, is acknowledged by copying one counter onto the
				// other.
				if(token_preferences != syncstate.uploadBytes) {
					changed = false;
				}
				else if(syncstate.downloadBytes == syncstate.uploadBytes) {
					if(result.hasPrefs) {
						nothingChanged = false;
						NotePreferences pref = NotePreferences.getInstance();
						if(pref == null)
							return new SyncSettings(4);
						
						// Preferences are written and saved only when some value differs, so an
						// identical server copy causes no write.
						synchronized(pref.lock) {
							if(pref.primaryColor !=result.primaryColor ||
								pref.secondaryColor != result.secondaryColor ||
								pref.accentColor != result.accentColor ||
								pref.backgroundColor != result.backgroundColor ||
								pref.maxWidth != result.maxWidth ||
								pref.maxHeight != result.maxHeight ||
								pref.mode != result.mode ||
								pref.threshold != result.threshold ||
								pref.use12Hour != result.use12Hour ||
								pref.localeIndex != result.localeIndex ||
								!CommonUtils.equalsNullable(pref.ntpServer, result.ntpServer)
							) {
								pref.primaryColor = result.primaryColor;
								pref.secondaryColor = result.secondaryColor;
								pref.accentColor = result.accentColor;
								pref.backgroundColor = result.backgroundColor;
								pref.maxWidth = result.maxWidth;
								pref.ntpServer = result.ntpServer;
								pref.maxHeight = result.maxHeight;
								pref.mode = result.mode;
								pref.threshold = result.threshold;
								pref.use12Hour = result.use12Hour;
								pref.localeIndex = result.localeIndex;
								pref.save();
							}
						}
						
						NotebookManager trash = NoteRegistry.getTrash();
						if(trash == null)
							return new SyncSettings(4);
						
						// Each manager's view mode is saved only when it differs;
						// NoteRegistry.lock is held inside SyncState.lock here.
						synchronized(NoteRegistry.lock) {
							if(notes.viewMode != result.notesViewMode) {
								notes.viewMode = result.notesViewMode;
								notes.saveIndexFile();
							}
							
							if(trash.viewMode != result.trashViewMode) {
								trash.viewMode = result.trashViewMode;
								trash.saveIndexFile();
							}
							
							if(archive.viewMode != result.archiveViewMode) {
								archive.viewMode = result.archiveViewMode;
								archive.saveIndexFile();
							}
						}
						
						
						// Both counters take the server time whenever hasPrefs was set, even when
						// no value differed.
						syncstate.downloadBytes = syncstate.uploadBytes = result.prefsTime;
					}
				}
				else {
					syncstate.downloadBytes = syncstate.uploadBytes;
				}

				if(token_gesture != syncstate.conflictCount) {
					changed = false;
				}
				else if(syncstate.pendingItems == syncstate.conflictCount) {
					if(result.hasGestures) {
						nothingChanged = false;
						// A null payload means the server sent length 0, so the local gestures
						// file is deleted; the counters move only if the delete succeeds, so a
						// failed delete leaves the pair at its old value.
						if(result.gesturesBytes == null) {
							if(new File(PathUtils.getThirdPartyPath(), "gestures").delete()) {
								AppSettings.reloadGestures();
								syncstate.pendingItems = syncstate.conflictCount = result.gesturesTime;
							}
						}
						else {
							try {
								// The counters move only if the write and the reload finish
								// without throwing; an exception leaves them unchanged.
								CommonUtils.writeFile(PathUtils.getThirdPartyPath(), new File(PathUtils.getThirdPartyPath(), "gestures").getAbsolutePath(), "gestures", result.gesturesBytes, -1L, 0L);
								AppSettings.reloadGestures();
								syncstate.pendingItems = syncstate.conflictCount = result.gesturesTime;
							}
							catch(Exception e) {
								
							}
						}
					}
				}
				else {
					syncstate.pendingItems = syncstate.conflictCount;
				}

				if(token_shortcut != syncstate.lastPullTime) {
					changed = false;
				}
				else if(syncstate.lastPushTime == syncstate.lastPullTime) {
					// For shortcuts and symbols, the counters move only when the store reports
					// that the text changed; an identical text leaves them and nothingChanged as
					// they were.
					if(result.hasShortcuts && shortcutStore.updateText(result.shortcutsText)) {
						nothingChanged = false;
						syncstate.lastPushTime = syncstate.lastPullTime = result.shortcutsTime;
					}
				}
				else {
					syncstate.lastPushTime = syncstate.lastPullTime;
				}

				if(token_symbol != syncstate.baseRevision) {
					changed = false;
				}
				else if(syncstate.headRevision == syncstate.baseRevision) {
					if(result.hasSymbols && symbolStore.setText(result.symbolsText)) {
						nothingChanged = false;
						syncstate.headRevision = syncstate.baseRevision = result.symbolsTime;
					}
				}
				else {
					syncstate.headRevision = syncstate.baseRevision;
				}
				

				if(token_page_map != syncstate.mergeCount) {
					changed = false;
				}
				else if(syncstate.skipCount == syncstate.mergeCount) {
					// mergeItemMap returns whether the manager changed, so the map counters move
					// only when the notes or archive manager actually changed.
					if(result.hasPageMap && mergeItemMap(result.pageMap, notes)) {
						nothingChanged = false;
						syncstate.skipCount = syncstate.mergeCount = result.pageMapTime;
					}
				}
				else {
					syncstate.skipCount = syncstate.mergeCount;
				}
				
				if(token_tag_map != syncstate.retryCount) {
					changed = false;
				}
				else if(syncstate.errorCount == syncstate.retryCount) {
					if(result.hasTagMap && mergeItemMap(result.tagMap, archive)) {
						nothingChanged = false;
						syncstate.errorCount = syncstate.retryCount = result.tagMapTime;
					}
				}
				else {
					syncstate.errorCount = syncstate.retryCount;
				}

				// The file sections work the other way round: the handling happens when the two
				// counters differ, meaning files were uploaded. Without a server section,
				// fileCount is set to totalBytes; with one, both become the server time plus 1, so
				// 40 gives 41. An equal pair is left alone even if the reply carries files.
				if(token_page_files != syncstate.totalBytes) {
					changed = false;
				}
				else if(syncstate.fileCount != syncstate.totalBytes) {
					if(!result.hasPageFiles) {
						syncstate.fileCount = syncstate.totalBytes;
					}
					else {
						syncstate.fileCount = syncstate.totalBytes = result.pageFilesTime + 1;
					}
				}

				if(token_tag_files != syncstate.nextSyncTime) {
					changed = false;
				}
				else if(syncstate.syncInterval != syncstate.nextSyncTime) {
					if(!result.hasTagFiles) {
						syncstate.syncInterval = syncstate.nextSyncTime;
					}
					else {
						syncstate.syncInterval = syncstate.nextSyncTime = result.tagFilesTime + 1;
					}
				}

				// Items with no local edits are applied with overwrite true; when items were
				// uploaded, the server items are still applied but with overwrite false, and the
				// pair is then acknowledged.
				if(token_items != syncstate.folderCount) {
					changed = false;
				}
				else if(syncstate.quotaBytes == syncstate.folderCount) {
					if(result.hasDeletions) {
						nothingChanged = false;
						applyItems(result, notes, archive, true);
						syncstate.quotaBytes = syncstate.folderCount = result.itemsTime;
					}
				}
				else {
					if(result.hasDeletions) {
						applyItems(result, notes, archive, false);
					}
					syncstate.quotaBytes = syncstate.folderCount;
				}
				
				// token_account has no partner counter; it only guards against usedBytes moving
				// during the request.
				if(token_account != syncstate.usedBytes)
					changed = false;

				// Saved once for all sections, including when changed is false.
				syncstate.save(true);

				// setLastPaidUser is called whenever majorVersion, copied from the reply's format
				// byte, is positive.
				if(syncstate.majorVersion > 0)
					AppSettings.setLastPaidUser(syncstate.token);
				
				
			}

			if(changed) {
				// -1: the server had nothing new for this device
				if(nothingChanged && result.status == 0)
					result.status = -1;
			}
			else {
				// A moved counter replaces the parsed reply with a bare status 4, so the section
				// data is not returned.
				result = new SyncSettings(4);
			}
		}
		
		return result;
	}
	
	/**
	 * Writes the reply's item lists into the two managers through putTag, keeping one dirty flag
	 * per manager so each index file is saved at most once.
	 */
	private static void applyItems(SyncSettings result, NotebookManager notes, NotebookManager archive, boolean overwrite) {
		synchronized(NoteRegistry.lock) {
			int dirty = 0;
			for(Item it : result.deletedPages) {
				// && binds tighter than ||, so an item with no color, no label and no existing
				// entry is skipped without calling putTag. Otherwise putTag runs, and a false
				// return also skips the item. The labelled lists look up the path as sent, while
				// the name lists look it up lower-cased and pass a null label.
				if(it.colorOverride == 0 && it.label == null && notes.tagMap.get(it.path) == null || !notes.putTag(it.path, it.colorOverride, it.label, overwrite))
					continue;
				dirty = 1;
			}
			
			for(Item it : result.deletedPageNames) {
				if(it.colorOverride == 0 && notes.tagMap.get(it.path.toLowerCase()) == null || !notes.putTag(it.path, it.colorOverride, null, overwrite))
					continue;
				dirty = 1;
			}
			
			// Saved only if at least one putTag call returned true.
			if(dirty != 0)
				notes.saveIndexFile();
			
			dirty = 0;
			for(Item it : result.deletedTags) {
				if(it.colorOverride == 0 && it.label == null && archive.tagMap.get(it.path) == null || !archive.putTag(it.path, it.colorOverride, it.label, overwrite))
					continue;
				dirty = 1;
			}
			
			for(Item it : result.deletedTagNames) {
				if(it.colorOverride == 0 && archive.tagMap.get(it.path.toLowerCase()) == null || !archive.putTag(it.path, it.colorOverride, null, overwrite))
					continue;
				dirty = 1;
			}
			
			if(dirty != 0)
				archive.saveIndexFile();
		}
	}
	
	/**
	 * Makes manager.tagMap follow regionMap. The first pass removes "$$" entries that regionMap no
	 * longer holds; the second adds missing items and copies colorOverride onto existing ones. It
	 * returns true, and saves the index once, if either pass changed anything.
	 */
	private static boolean mergeItemMap(HashMap<String, Item> regionMap, NotebookManager manager) {
		synchronized(NoteRegistry.lock) {
			boolean changed = false;
			// Entries with a "$$" key are owned by the server and dropped when it no longer sends them
			Iterator<Map.Entry<String,Item>> it = manager.tagMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<String,Item> entry = it.next();
				// Entries are removed through the iterator so the map can change while it is
				// traversed; keys without the "$$" prefix are never removed here.
				if(entry.getKey().startsWith("$$") && !regionMap.containsKey(entry.getKey())) {
					it.remove();
					changed = true;
				}
			}
			
			for(Item item : regionMap.values()) {
				// Lookups and inserts use the lower-cased path; an existing entry keeps its other
				// fields and only takes the new colorOverride, while a new entry is the same Item
				// object that regionMap holds.
				Item old = manager.tagMap.get(item.path.toLowerCase());
				if(old == null) {
					manager.tagMap.put(item.path.toLowerCase(), item);
					changed = true;
				}
				else if(old.colorOverride != item.colorOverride){
					old.colorOverride = item.colorOverride;
					changed = true;
				}
			}

			if(changed)
				manager.saveIndexFile();
			
			return changed;
		}
	}
	
	/**
	 * Decodes a reply. A non-zero parseStatus returns a bare instance; otherwise fields are read
	 * in a fixed order that mirrors syncUser's sections. Any exception, including a rejected
	 * length, sets status 4 and keeps whatever was read so far.
	 */
	private static SyncSettings parse(byte[] result) {
		int status = SyncBase.parseStatus(result);
		if(status != 0)
			return new SyncSettings(status);
		
		byte[] numberBuffer = new byte[8];
		SyncSettings info = new SyncSettings(status);
		
		ByteArrayInputStream bis = null;
		
		try {
			bis = new ByteArrayInputStream(result);
			// The three leading bytes are skipped before the format byte.
			bis.skip(3);
			info.format = bis.read();
			info.syncVersion = CommonUtils.readInt(bis, numberBuffer);
			info.cacheVersion = CommonUtils.readInt(bis, numberBuffer);
			info.pageVersion = CommonUtils.readInt(bis, numberBuffer);
			info.noteVersion = CommonUtils.readInt(bis, numberBuffer);
			info.fileVersion = CommonUtils.readInt(bis, numberBuffer);
			info.token = CommonUtils.readShortString(bis);
			
			// Same bit positions as the request's first flag byte, plus 0x40 for encrypted.
			byte flags = (byte)bis.read();
			info.hasPrefs = (flags & 0x01) == 0x01;
			info.hasShortcuts = (flags & 0x02) == 0x02;
			info.hasSymbols = (flags & 0x04) == 0x04;
			info.hasGestures = (flags & 0x08) == 0x08;
			info.hasDeletions = (flags & 0x20) == 0x20;
			info.encrypted = (flags & 0x40) == 0x40;
			info.hasPageMap = (flags & 0x10) == 0x10;
			info.hasTagMap = (flags & 0x80) == 0x80;
			
			flags = (byte)bis.read();
			info.hasPageFiles = (flags & 0x01) == 0x01;
			info.hasTagFiles = (flags & 0x02) == 0x02;
			
			if(info.hasPrefs) {
				info.prefsTime = CommonUtils.readLong(bis, numberBuffer);
				info.ntpServer = CommonUtils.readShortString(bis);
				info.primaryColor = CommonUtils.readInt(bis, numberBuffer);
				info.secondaryColor = CommonUtils.readInt(bis, numberBuffer);
				info.accentColor = CommonUtils.readInt(bis, numberBuffer);
				info.backgroundColor = CommonUtils.readInt(bis, numberBuffer);
				info.maxWidth = CommonUtils.readInt(bis, numberBuffer);
				info.notesViewMode = CommonUtils.readInt(bis, numberBuffer);
				info.archiveViewMode = CommonUtils.readInt(bis, numberBuffer);
				info.trashViewMode = CommonUtils.readInt(bis, numberBuffer);
				info.maxHeight = CommonUtils.readInt(bis, numberBuffer);
				info.mode = CommonUtils.readUnsignedByte(bis);
				info.threshold = CommonUtils.readUnsignedByte(bis);
				info.use12Hour = (CommonUtils.readUnsignedByte(bis) & 0x02) == 0x02;
				info.localeIndex = CommonUtils.readUnsignedByte(bis);
			}
			
			if(info.hasShortcuts) {
				info.shortcutsTime = CommonUtils.readLong(bis, numberBuffer);

				info.shortcutsText = CommonUtils.readStringWithIntLength(bis, numberBuffer);
			}
			
			if(info.hasSymbols) {
				info.symbolsTime = CommonUtils.readLong(bis, numberBuffer);
				info.symbolsText = CommonUtils.readStringWithIntLength(bis, numberBuffer);
			}
			
			if(info.hasPageMap) {
				info.pageMapTime = CommonUtils.readLong(bis, numberBuffer);
				// Each entry is a path with a short length prefix followed by an int color; a
				// count that reads as negative runs the loop zero times.
				short s = CommonUtils.readShort(bis, numberBuffer);			
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					info.pageMap.put(item.path.toLowerCase(), item);
				}
			}			
			
			if(info.hasTagMap) {
				info.tagMapTime = CommonUtils.readLong(bis, numberBuffer);
				short s = CommonUtils.readShort(bis, numberBuffer);			
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					info.tagMap.put(item.path.toLowerCase(), item);
				}
			}
			
			if(info.hasGestures) {
				info.gesturesTime = CommonUtils.readLong(bis, numberBuffer);

				int length = CommonUtils.readInt(bis, numberBuffer);
				// The length is checked against the bytes left before allocating, so an impossible
				// value throws instead; a length of 0 leaves gesturesBytes null, which syncUser
				// treats as a delete.
				if(length < 0 || length > bis.available())
					throw new IOException("Invalid length: " + length);
				if(length != 0) {
					info.gesturesBytes = new byte[length];
					bis.read(info.gesturesBytes, 0, length);
				}
			}
			
			// Four lists in this order: pages and tags with labels, then page names and tag names
			// without labels.
			if(info.hasDeletions) {
				info.itemsTime = CommonUtils.readLong(bis, numberBuffer);
				short s = CommonUtils.readShort(bis, numberBuffer);
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					item.label = CommonUtils.readShortString(bis);
					info.deletedPages.add(item);
				}
				
				s = CommonUtils.readShort(bis, numberBuffer);
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					item.label = CommonUtils.readShortString(bis);
					info.deletedTags.add(item);
				}
				
				
				s = CommonUtils.readShort(bis, numberBuffer);
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					info.deletedPageNames.add(item);
				}
				
				s = CommonUtils.readShort(bis, numberBuffer);
				for(int i = 0; i < s; i++) {
					Item item = new Item(CommonUtils.readStringWithShortLength(bis, numberBuffer), 0);
					item.colorOverride = CommonUtils.readInt(bis, numberBuffer);
					info.deletedTagNames.add(item);
				}
			}
			
			if(info.hasPageFiles) {
				info.pageFilesTime = CommonUtils.readLong(bis, numberBuffer);
				int length1 = CommonUtils.readInt(bis, numberBuffer);
				// Both the entry count and each list size are checked against the remaining bytes
				// before any array is allocated.
				if(length1 < 0 || length1 > bis.available())
					throw new IOException("Invalid length: " + length1);
				for(int i = 0; i < length1; i++) {
					long time = CommonUtils.readLong(bis, numberBuffer);
					int length2 = CommonUtils.readInt(bis, numberBuffer);
					if(length2 < 0 || length2 > bis.available())
						throw new IOException("Invalid length: " + length2);
					String[] list = new String[length2];
					for(int j = 0; j < length2; j++) {
						list[j] = CommonUtils.readShortString(bis);
					}
					info.pageFiles.put(time, list);
				}
			}
			
			if(info.hasTagFiles) {
				info.tagFilesTime = CommonUtils.readLong(bis, numberBuffer);
				int length1 = CommonUtils.readInt(bis, numberBuffer);
				if(length1 < 0 || length1 > bis.available())
					throw new IOException("Invalid length: " + length1);
				for(int i = 0; i < length1; i++) {
					long time = CommonUtils.readLong(bis, numberBuffer);
					int length2 = CommonUtils.readInt(bis, numberBuffer);
					if(length2 < 0 || length2 > bis.available())
						throw new IOException("Invalid length: " + length2);
					String[] list = new String[length2];
					for(int j = 0; j < length2; j++) {
						list[j] = CommonUtils.readShortString(bis);
					}
					info.tagFiles.put(time, list);
				}
			}
			
			// The reply ends with an app version short, passed to AppSettings.setNewVersionCode,
			// followed by the server time.
			short appVersion = CommonUtils.readShort(bis, numberBuffer);

			AppSettings.setNewVersionCode(appVersion);

			info.serverTime = CommonUtils.readLong(bis, numberBuffer);
		}
		catch(Exception e) {
			e.printStackTrace();
			info.status = 4;
		}
		finally {
			try { bis.close(); } catch(Exception e) {}
		}
		return info;
	}
}
