/*
 * Deletes a template page on the server by title and modification time, then removes the title
 * from noteIds in the sync state and saves. The token and device payload are copied under the
 * SyncState lock before the post. removeTemplateCache runs only after status 0.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class TemplateDelete extends SyncBase {

    public static int deleteTemplate(PageSnapshot snapshot, byte[] buffer, SyncCheck checker) {
        SyncState sd = SyncState.getInstance();
        if (null == sd)
            return 4;
        String authToken;
        String deviceId;
        synchronized (sd.lock) {
            authToken = sd.token;
            deviceId = sd.getPayload();
            // 2592000000 is 30 days in milliseconds. A null token or an expired state raises event
            // 28 and returns 4.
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
            CommonUtils.writeLong(req, snapshot.modified, buffer);
            // The caller's buffer is scratch space for encoding the longs, while the post itself
            // uses the shared SyncBase.buffer.
            CommonUtils.writeLong(req, System.currentTimeMillis(), buffer);
        } catch (IOException ignored) {
        }
        byte[] postData = req.toByteArray();
        byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/deltpl.jsp", postData, checker,
                SyncBase.buffer);
        int status = parseStatus(response);
        if (status != 0)
            return status;
        else {
            SyncState sd2 = SyncState.getInstance();
            if (null == sd2)
                return 4;
            removeTemplateCache(sd2, snapshot);
            return status;
        }

    }

    public static void removeTemplateCache(SyncState sd2, PageSnapshot snapshot) {
        synchronized (sd2.lock) {
            sd2.noteIds.remove(snapshot.title);
            // modifiedTime keeps the largest revision seen: 10 against revision 12 becomes 12, and
            // against revision 8 it stays 10.
            if (sd2.modifiedTime < snapshot.revision)
                sd2.modifiedTime = snapshot.revision;
            sd2.save(true);
        }
    }
}
