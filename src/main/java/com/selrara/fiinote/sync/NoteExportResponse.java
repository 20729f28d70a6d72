/*
 * Asks the server to export the note at a given path and stores two counters from its reply in
 * SyncState. exportNote builds the request from the token and key read under the sync lock, posts
 * it, and passes the reply to parseExportResponse. The parser reads a token string and two ints
 * after three leading bytes. Status 0 and status 998 both carry this body; for either one, the
 * counters are copied into sync.pageCount and sync.pendingCount, and the state is marked dirty
 * instead of being saved.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Requests an export of a note and parses the server's reply.
 */
public final class NoteExportResponse extends SyncBase {

    public int remoteTotal;
    public int remoteVersion;
    public String remoteToken;

    public NoteExportResponse(int status) {
        this.status = status;
    }

    public static NoteExportResponse exportNote(String notePath, SyncCheck callback) {
        NoteExportResponse response;

        SyncState sync = SyncState.getInstance();
        if (sync == null) return new NoteExportResponse(4);

        String token;
        String syncKey;
        synchronized (sync.lock) {
            token = sync.token;
            syncKey = sync.getPayload();
            // The same 30-day expiry applies here (2,592,000,000 ms, computed as a long). An
            // expired or missing token posts event 28 and returns status 4.
            if (token == null || sync.isExpired(30L * 24 * 60 * 60 * 1000)) {
                AppSettings.userList.postEvent(28);
                return new NoteExportResponse(4);
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The request is a zero byte followed by the token, the sync key and the note path.
            baos.write(0);
            CommonUtils.writeByteString(baos, token);
            CommonUtils.writeByteString(baos, syncKey);
            CommonUtils.writeByteString(baos, notePath);
        } catch (Exception e) {
        }
        byte[] requestData = baos.toByteArray();

        byte[] respData = HttpClient.post(AppSettings.baseUrl + "/sync/gexport.jsp", requestData, callback, buffer);
        response = parseExportResponse(respData);
        // Status 998 is handled like 0 here: the counters are applied, and the response is still
        // returned with 998 so the caller can see it.
        if (response.status == 0 || response.status == 998) {
            synchronized (sync.lock) {
                sync.pageCount = response.remoteTotal;
                sync.pendingCount = response.remoteVersion;
                sync.dirty = true;
            }
        }
        return response;
    }

    private static NoteExportResponse parseExportResponse(byte[] data) {
        int status = SyncBase.parseStatus(data);
        if (status == 0 || status == 998) {
            byte[] buf = new byte[8];
            NoteExportResponse response = new NoteExportResponse(status);

            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(data);
                bais.skip(3L);
                // remoteToken stays on the response only; exportNote does not copy it into
                // SyncState.
                response.remoteToken = CommonUtils.readShortString(bais);
                response.remoteTotal = CommonUtils.readInt(bais, buf);
                response.remoteVersion = CommonUtils.readInt(bais, buf);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) bais.close();
                } catch (Exception e) {
                }
            }
            return response;
        } else {
            return new NoteExportResponse(status);
        }
    }
}
