/*
 * Entry points that turn NoteEntry values into ImageCache.submit calls. preload queues a
 * background load with no listener. enqueue queues a priority-2 picture search with a listener.
 * enqueueFile queues a behaviour-1 image decode. load queues the main page load, whose listener is
 * an AlarmMessenger. Results reach the editor through handler, a ResultHandler bound to this
 * loader.
 */
package com.selrara.fiinote.dispatch;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.util.Arrays;

public final class PageLoader {
	public Handler handler = new ResultHandler(this);
    /**
     * Read by ResultHandler to choose between immediate and delayed delivery.
     */
    public boolean synchronous;
    FiiNote editor;

    public PageLoader(FiiNote editor) {
        this.editor = editor;
    }

    public static void preload(int requestId, NoteEntry entry) {
		// The note counts as read-only when its missingSince is 0; without a listener the result
		// is only cached or published to AppSettings.
		ImageCache.getInstance().submit(requestId, entry.fileName/*key*/, entry.folder/*path*/, entry.version, entry.date, entry.priority, entry.missingSince == 0, entry.title, -1, null, -1, false, null, 0, 0, null);
    }
	
	public static void enqueue(int requestId, NoteEntry p, boolean panMode, PageLoadListener listener, String sourceKey) {
		ImageCache.getInstance().submit(requestId, p.fileName/*key*/, p.folder/*path*/, p.version, p.date, p.priority, p.missingSince == 0, p.title, -1, null, -1, panMode, listener, 0, 2, sourceKey);
    }
	
	public static void enqueueFile(String targetFile, String folderPath, String imagePath, String sourceKey) {
		ImageCache.getInstance().submit(0, targetFile, folderPath, 0, 0, 0, false, null, -1, imagePath, -1, false, null, 0, 1, sourceKey);
	}

	
	public final void load(int requestId, NoteEntry entry, long startTime, int pageIndex, String imagePath, int requestFlag, boolean panMode) {
		AppSettings.setCurPage(entry.fileName);
		// Runs only for entries whose file is missing, whose date is past a fixed threshold, and
		// whose date is even.
		if(entry.isFileMissing() && entry.date > 1385883485511L && (entry.date & 1) == 0) {
			// drop the settings when the installed package is not signed with the expected certificate
			PackageManager pm = editor.getPackageManager();
			try {
				// Compares the first signature of the installed package with
				// AppSettings.certificateBytes; a mismatch or any exception clears
				// AppSettings.instance.
				PackageInfo pi = pm.getPackageInfo(editor.getPackageName(), PackageManager.GET_SIGNATURES);
				byte[] sign = pi.signatures[0].toByteArray();
				if(!Arrays.equals(sign, AppSettings.certificateBytes))
					AppSettings.instance = null;
			} catch(Exception e) {
				AppSettings.instance = null;
			}
			if(AppSettings.instance != null) {
				SyncState mws = SyncState.getInstance();
				// Checked first without the lock, then the tokens are rechecked inside it because
				// another thread may change them.
				if(mws != null && mws.token != null && mws.expiryToken != null && mws.customHost != null && !mws.syncing) {
					synchronized(mws.lock) {
						if(mws.expiryToken != null && mws.customHost != null) {
							if(mws.accountId != null && mws.customUrl != null) {
								long now = System.currentTimeMillis();
								// Sets syncing when the last check is more than 30 days old
								// (2,592,000,000 ms). It is also set when the signature over
								// token, host, URL and the current time does not verify against
								// accountId.
								if(now - mws.lastCheckTime > 30L * 24 * 60 * 60 * 1000 || !CommonUtils.verifySignature(mws.token + "," + mws.customHost + "," + mws.customUrl + "," + now, mws.accountId))
									mws.syncing = true;
							} else {
								// Without an account id or custom URL, the expiry token and host
								// are cleared and saved.
								mws.expiryToken = null;
								mws.customHost = null;
								mws.save(true);
							}
						}
					}
				}
			}
		}
		// Behaviour 0 makes this a normal load; the requestId becomes LoadRequest.type.
		ImageCache.getInstance().submit(requestId, entry.fileName, entry.folder, entry.version, entry.date, entry.priority, entry.missingSince == 0, entry.title, pageIndex, imagePath, requestFlag, panMode, new AlarmMessenger(this, entry), startTime, 0, null);
	}
}
