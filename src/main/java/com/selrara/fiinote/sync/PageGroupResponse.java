/*
 * Reports a page group id to the server and, when the reply has status 0, stores the two counters
 * it returns in SyncState and saves it. sendPageGroup reads the token and key under the sync lock,
 * appends the id with writeLong using the caller's buffer, and posts the request.
 * parsePageGroupResponse then reads two ints after three leading bytes. Any status other than 0
 * leaves SyncState unchanged and is returned to the caller.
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
 * Sends a page group id to the server and stores the counters it returns.
 */
public final class PageGroupResponse extends SyncBase {

    public int groupTotal;
    public int groupRevision;

    private PageGroupResponse(int status) {
        this.status = status;
    }

    /**
     * @param groupId page group id to report to server
     * @param buffer  scratch buffer used to encode the id
     * @return 0 on success, otherwise an error status
     */
    public static int sendPageGroup(long groupId, byte[] buffer, SyncCheck callback) {
        SyncState sync = SyncState.getInstance();
        if (sync == null) return 4;

        String token;
        String syncKey;
        synchronized (sync.lock) {
            token = sync.token;
            syncKey = sync.getPayload();
            // A missing token, or one older than 30 days (2,592,000,000 ms), posts event 28 and
            // returns 4 before any request is built.
            if (token == null || sync.isExpired(30L * 24 * 60 * 60 * 1000)) {
                AppSettings.userList.postEvent(28);
                return 4;
            }
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.write(0);
            CommonUtils.writeByteString(baos, token);
            CommonUtils.writeByteString(baos, syncKey);
            // The id follows the same zero byte, token and key prefix as the other sync requests,
            // encoded with the caller's buffer.
            CommonUtils.writeLong(baos, groupId, buffer);
        } catch (Exception e) {
        }
        byte[] requestData = baos.toByteArray();

        // The post gets a new 20-byte array, not the buffer that was passed in.
        byte[] respData = HttpClient.post(AppSettings.baseUrl + "/sync/grpage.jsp", requestData, callback, new byte[20]);
        PageGroupResponse response = parsePageGroupResponse(respData);

        if (response.status == 0) {
            synchronized (sync.lock) {
                sync.pageCount = response.groupTotal;
                sync.pendingCount = response.groupRevision;
                // The state is saved right away while the lock is held; the export reply only
                // marks it dirty.
                sync.save(true);
            }
        }
        return response.status;
    }

    private static PageGroupResponse parsePageGroupResponse(byte[] data) {
        int status = SyncBase.parseStatus(data);
        if (status == 0) {
            byte[] buf = new byte[8];
            PageGroupResponse response = new PageGroupResponse(status);

            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(data);
                bais.skip(3L);
                // After three skipped bytes, the two ints are read in order: the total first, then
                // the revision.
                response.groupTotal = CommonUtils.readInt(bais, buf);
                response.groupRevision = CommonUtils.readInt(bais, buf);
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
            return new PageGroupResponse(status);
        }
    }
}
