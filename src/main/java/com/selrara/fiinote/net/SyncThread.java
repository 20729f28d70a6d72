/*
 * Runs one background worker that syncs on a timer and coordinates it with foreground sync calls.
 * Coordination goes through one static ReentrantLock with two conditions: workSignal wakes the
 * worker, and idleSignal tells foreground callers the worker has parked. The foreground entry
 * points call awaitIdle first, which sets syncRequested so the worker starts no new automatic
 * pass; resume clears it again. syncInternal, fetchNote and uploadNote each end by stamping
 * lastSyncTime and saving SyncState, which restarts the automatic interval. Results reach the UI
 * through the static note via runOnUiThread.
 */
package com.selrara.fiinote.net;

import android.app.Activity;
import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.sync.CalendarSync;
import com.selrara.fiinote.sync.LoginResult;
import com.selrara.fiinote.sync.NoteExportResponse;
import com.selrara.fiinote.sync.SyncManager;
import com.selrara.fiinote.sync.SyncSettings;
import com.selrara.fiinote.sync.TodoSync;
import com.gartabex.freenote.R;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class SyncThread implements Runnable {
    /**
     * Guards instance, waiting, syncRequested and the worker's decision to sleep or sync.
     */
    private static final Lock lock = new ReentrantLock();
    private static Condition idleSignal = lock.newCondition();
    public static SyncThread instance;
    static FiiNote note;
    private static Condition workSignal = lock.newCondition();
    private SyncCheck idleCheck;
    boolean running;
    /**
     * True only while the worker is parked on workSignal; awaitIdle returns at once when it sees
     * this.
     */
    public boolean waiting;

    /** Runs the worker on a thread of its own (Thread's final resume() leaves no room for ours). */
    private Thread thread;

    private void start() {
        thread = new Thread(this, "SyncThread");
        thread.start();
    }

    private void join() throws InterruptedException {
        if (thread != null) thread.join();
    }

    public SyncThread() {
        this.running = true;
        this.waiting = false;
        this.idleCheck = new ConnectivitySyncCheck(this);
    }

    private int syncInternal(TaskProgressDialog<?> dialog, SyncCheck check, boolean forceFull) {
        // stays 1 while every step reports -1
        int result1 = 1;
        AppSettings.userList.load();
        byte[] ret = new byte[8];
        try {
            SyncSettings result2 = SyncSettings.syncUser(ret, check);
            if (result2.status == 0 || result2.status == -1) {
                if (result2.status != -1) {
                    result1 = 0;
                }
                if (dialog != null) {
                    dialog.setProgress(5);
                }
                int result4 = SyncManager.syncAll(this, result2, dialog, ret, check, forceFull);
                if (result4 != 0 && result4 != -1 && result4 != 998) {
                    return result4;
                }
                if (result4 != -1) {
                    result1 = 0;
                }
                if (dialog != null) {
                    dialog.setProgress(80);
                }
                int result5 = CalendarSync.sync(dialog, ret, check);
                if (result5 != 0 && result5 != -1) {
                    return result5;
                }
                if (result5 != -1) {
                    result1 = 0;
                }
                if (dialog != null) {
                    dialog.setProgress(85);
                }
                int result3 = TodoSync.sync(dialog, ret, check);
                if (result3 != 0 && result3 != -1) {
                    if (!needsSync(false)) {
                        return 4;
                    }
                    return result3;
                }
                if (result3 != -1) {
                    result1 = 0;
                }
                if (dialog != null) {
                    dialog.setProgress(100);
                }
                if (!needsSync(false)) {
                    return 4;
                }
                if (result1 == 0 && result4 == -1) {
                    return 0;
                }
                return result4;
            }
            return result2.status;
        } finally {
            // Runs even when a step throws, so the automatic interval restarts from the end of
            // every attempt.
            SyncState state = SyncState.getInstance();
            if (state != null) {
                synchronized (state.lock) {
                    state.lastSyncTime = System.currentTimeMillis();
                    state.save(true);
                }
            }
        }
    }

    public static void prepare() {
    }

    /**
     * Sets syncRequested, then waits on idleSignal until the worker parks. If the worker is
     * mid-sync, this blocks until that pass finishes and the worker loops back to wait. Returns at
     * once when no worker is running, or on interrupt.
     */
    public static void awaitIdle() {
        lock.lock();
        try {
            while (instance != null && instance.running) {
                instance.syncRequested = true;
                if (instance.waiting) {
                    return;
                }
                try {
                    idleSignal.await();
                } catch (InterruptedException e) {
                    return;
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Clears instance under the lock so getInstance builds a new worker, then joins outside the
     * lock, because the worker must reacquire the lock to return from await and leave run.
     */
    public static void shutdown() {
        lock.lock();
        SyncThread prev;
        try {
            prev = instance;
            if (instance != null) {
                instance.running = false;
                workSignal.signal();
                instance = null;
            }
        } finally {
            lock.unlock();
        }
        if (prev != null) {
            try {
                prev.join();
            } catch (InterruptedException e2) {
            }
        }
    }

    /**
     * Behaves like syncInternal but maps -1 to 0; lastManualSync is updated only after a forced
     * full sync, whatever its result.
     */
    public final int syncAll(TaskProgressDialog<?> dialog, SyncCheck check) {
        awaitIdle();
        long ts = System.currentTimeMillis();
        // a full sync is forced when the last one is more than three days old
        boolean forceFull = ts - AppSettings.getInstance((Context) null).lastManualSync > 259200000L;
        int r = syncInternal(dialog, check, forceFull);
        if (forceFull) {
            AppSettings.setLastManualSync(ts);
        }
        if (r == -1) {
            return 0;
        }
        return r;
    }

    public final void reloadNote(String path) {
        FiiNote n = note;
        if (n != null) {
            n.runOnUiThread(new SyncOpenNoteTask(this, path));
        }
    }

    /**
     * Returns true only when SyncState and the notes store both exist and the store reports no
     * changed pages for the given flag; otherwise it returns false.
     */
    public static boolean needsSync(boolean forceFull) {
        SyncState state = SyncState.getInstance();
        if (state != null) {
            NotebookManager db = NoteRegistry.getNotesStore();
            if (db != null && !db.hasChangedPages(state, forceFull)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates and starts the worker lazily, initialising HttpClient first; this happens under the
     * lock so concurrent callers share one instance.
     */
    public static SyncThread getInstance() {
        lock.lock();
        try {
            if (instance == null) {
                HttpClient.init();
                instance = new SyncThread();
                instance.start();
            }
            return instance;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Set by awaitIdle and cleared by resume; while it is set, run parks with no timeout, and
     * idleCheck reports blocked.
     */
    boolean syncRequested;

    /**
     * Both overloads wait for the worker to go idle first and leave syncRequested set.
     */
    public static LoginResult openRemote(String account, String password, String prefix, SyncCheck check) {
        awaitIdle();
        return LoginResult.login(account, password, prefix, check);
    }

    public static LoginResult openRemote(int hostInfo, String account, String password, String prefix, boolean forceSign, SyncCheck check) {
        awaitIdle();
        return LoginResult.register(hostInfo, account, password, prefix, forceSign, check);
    }

    /**
     * Zeroing lastSyncTime makes run compute a negative delay, so a worker woken from its timed
     * wait syncs at once. A worker with syncRequested set or no login goes back to waiting.
     * state.lock is released before the sync lock is taken.
     */
    public static void forceSync() {
        SyncState state = SyncState.getInstance();
        if (state != null) {
            synchronized (state.lock) {
                state.lastSyncTime = 0L;
            }
            lock.lock();
            try {
                workSignal.signal();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Shows a progress dialog that runs a ResetTask with the clearCache flag.
     */
    public static void showProgress(Activity activity, boolean clearCache) {
        new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, new ResetTask(clearCache, activity)).show();
    }

    /**
     * Syncs pending changes for the open note, then exports it. It returns status 4 without a
     * note. A sync status other than 0, -1 or 998 is returned as it is, and an export status of
     * 998 becomes 6. On success the response carries the sync status. dialog must not be null,
     * since setProgress(80) is called without a check. skipFullSync turns the otherwise forced
     * full sync off.
     */
    public final NoteExportResponse fetchNote(TaskProgressDialog<?> dialog, SyncCheck check) {
        boolean forceFull = true;
        awaitIdle();
        byte[] ret = new byte[8];
        try {
            NoteDocument page = AppSettings.currentNote;
            if (page == null) {
                return new NoteExportResponse(4);
            }
            String notePath = page.noteName;
            int result = SyncManager.syncPending(this, notePath, dialog, ret, check,
                    AppSettings.getInstance((Context) null).skipFullSync ? false : forceFull);
            if (result != 0 && result != -1 && result != 998) {
                return new NoteExportResponse(result);
            }
            dialog.setProgress(80);
            NoteExportResponse response = NoteExportResponse.exportNote(notePath, check);
            if (response.status != 0) {
                if (response.status == 998) {
                    return new NoteExportResponse(6);
                }
                return new NoteExportResponse(response.status);
            }
            response.status = result;
            return response;
        } finally {
            SyncState state = SyncState.getInstance();
            if (state != null) {
                synchronized (state.lock) {
                    state.lastSyncTime = System.currentTimeMillis();
                    state.save(true);
                }
            }
        }
    }

    /**
     * Lets the worker schedule automatic syncs again after a foreground operation, and wakes it to
     * re-evaluate its delay.
     */
    public final void resume() {
        lock.lock();
        try {
            syncRequested = false;
            workSignal.signal();
        } finally {
            lock.unlock();
        }
    }

    public static void setNote(FiiNote n) {
        note = n;
    }

    /**
     * Works like fetchNote without the export: it always runs a full pending sync of the open
     * note, returns 4 without a note, and maps -1 to 0.
     */
    public final int uploadNote(TaskProgressDialog<?> dialog, SyncCheck check) {
        awaitIdle();
        byte[] ret = new byte[8];
        try {
            NoteDocument page = AppSettings.currentNote;
            if (page == null) {
                return 4;
            }
            int result = SyncManager.syncPending(this, page.noteName, dialog, ret, check, true);
            if (result == -1) {
                result = 0;
            }
            return result;
        } finally {
            SyncState state = SyncState.getInstance();
            if (state != null) {
                synchronized (state.lock) {
                    state.lastSyncTime = System.currentTimeMillis();
                    state.save(true);
                }
            }
        }
    }

    /**
     * Each pass reads the login token and payload under state.lock, then decides under the sync
     * lock whether to wait or sync. Example: autoSync 600000 with a last sync 540000 ms ago gives
     * a 60000 ms timed wait; 599500 ms ago gives 500, which is not above 1000, so it syncs now.
     */
    @Override
    public final void run() {
        while (this.running) {
            SyncState state = SyncState.getInstance();
            // Without a SyncState, the worker stops and clears the shared instance.
            if (state == null) {
                instance.running = false;
                instance = null;
                break;
            }
            String token;
            String username;
            synchronized (state.lock) {
                token = state.token;
                username = state.getPayload();
            }
            lock.lock();
            try {
                if (!this.syncRequested && token != null && username != null && AppSettings.getInstance((Context) null).autoSync != 0) {
                    // time left until the next automatic sync
                    long del = AppSettings.getInstance((Context) null).autoSync - (System.currentTimeMillis() - state.lastSyncTime);
                    if (del > 1000L) {
                        // Flags idle and signals idleSignal before waiting, so a blocked awaitIdle
                        // caller can proceed.
                        this.waiting = true;
                        idleSignal.signal();
                        try {
                            workSignal.await(del, TimeUnit.MILLISECONDS);
                        } catch (Exception e2) {
                            this.waiting = false;
                            return;
                        }
                        this.waiting = false;
                        continue;
                    }
                } else {
                    // This branch covers a foreground request, a missing login or auto-sync off;
                    // the worker waits with no timeout until signalled.
                    this.waiting = true;
                    idleSignal.signal();
                    try {
                        workSignal.await();
                    } catch (Exception e) {
                        this.waiting = false;
                        return;
                    }
                    this.waiting = false;
                    continue;
                }
            } finally {
                lock.unlock();
            }
            // The sync runs outside the lock with idleCheck, which reports blocked on a foreground
            // request, on shutdown, when auto-sync is off, or when a Wi-Fi-only network check
            // fails.
            int result = syncInternal(null, this.idleCheck, false);
            // Only a result of 0 is announced on the UI thread.
            if (result == 0) {
                boolean partial = 998 == result;
                FiiNote n = note;
                if (n != null) {
                    n.runOnUiThread(new SyncResultNotifier(this, partial));
                }
            }
        }
    }
    public final NoteExportResponse downloadNote(TaskProgressDialog<?> dialog, SyncCheck check) {
        return fetchNote(dialog, check);
    }
}
