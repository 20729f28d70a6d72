/*
 * Deletes a note page on the server by title and creation time, then drops its title from the sync
 * state's entries and saves. The credentials are read as one pair under the SyncState lock. A
 * nonzero server status is returned as is and leaves local state alone.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PageDelete extends SyncBase {

    public static int deletePage(NoteSnapshot snapshot, byte[] buffer, SyncCheck checker, boolean ialas) {
        SyncState sd = SyncState.getInstance();
        if (null == sd)
            return 4;
        String authToken;
        String deviceId;
        synchronized (sd.lock) {
            authToken = sd.token;
            deviceId = sd.getPayload();
            // 2592000000 is 30 days in milliseconds. Failing this check raises event 28 and
            // returns 4 without contacting the server.
            if (null == authToken || sd.isExpired(2592000000L)) {
                AppSettings.userList.notifyEvent(28);
                return 4;
            }
        }
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        try {
            req.write(0);
            CommonUtils.writeByteString(req, authToken);
            CommonUtils.writeByteString(req, deviceId);
            CommonUtils.writeByteString(req, snapshot.title);
            CommonUtils.writeLong(req, snapshot.created, buffer);
            CommonUtils.writeLong(req, System.currentTimeMillis(), buffer);
        } catch (IOException ignored) {
        }
        byte[] postData = req.toByteArray();
        byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/delp.jsp", postData, checker,
                SyncBase.buffer);
        int status = parseStatus(response);
        if (status != 0)
            return status;
        else {
            // SyncState is fetched again after the request. If it is gone, the call returns 4 even
            // though the server has already accepted the delete.
            SyncState sd2 = SyncState.getInstance();
            if (null == sd2)
                return 4;
            removePageCache(sd2, snapshot, ialas);
            return status;
        }
    }

    public static void removePageCache(SyncState sd2, NoteSnapshot snapshot, boolean ialas) {
        synchronized (sd2.lock) {
            sd2.entries.remove(snapshot.title);
            // createdTime rises to snapshot.id only when ialas is true, and it never goes down: 50
            // against id 70 becomes 70.
            if (ialas && sd2.createdTime < snapshot.id)
                sd2.createdTime = snapshot.id;
            sd2.save(true);
        }
    }
}
