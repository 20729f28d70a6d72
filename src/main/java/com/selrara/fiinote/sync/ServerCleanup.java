/*
 * Asks the sync server to clean up one page, sending the account token and payload, the page id
 * and modified time, and a counted list of attachment ids to sat.jsp. The server's status is
 * returned as an int, or 4 when there is no state or the login is missing or expired.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ServerCleanup extends SyncBase {
   public static int cleanup(String pageId, long modifiedTime, String[] attachmentIds, byte[] buffer, SyncCheck checker) {
      SyncState state;
      int status = 4;
      if((state = SyncState.getInstance()) == null) {
         return status;
      } else {
          String token;
          String payload;
         // Token and payload are taken together under the lock; the request is built and sent
         // outside it.
         synchronized(state.lock) {
             token = state.token;
             payload = state.getPayload();
            // 2592000000 ms = 30 days
            if(token == null || state.isExpired(2592000000L)) {
               AppSettings.userList.report(28);
               return status;
            }
         }

         ByteArrayOutputStream out = new ByteArrayOutputStream();

         try {
            out.write(0);
            CommonUtils.writeByteString(out, token);
            CommonUtils.writeByteString(out, payload);
            CommonUtils.writeByteString(out, pageId);
            CommonUtils.writeLong(out, modifiedTime, buffer);
            // The count is written as a short, so more than 32767 ids would wrap; a null array is
            // sent as an empty list.
            if(attachmentIds != null) {
               CommonUtils.writeShort(out, (short) attachmentIds.length, buffer);

               for(int idx = 0; idx < attachmentIds.length; ++idx) {
                  CommonUtils.writeByteString(out, attachmentIds[idx]);
               }
            } else {
               CommonUtils.writeShort(out, (short) 0, buffer);
            }
         } catch (IOException ignored) {
         }

         byte[] bs1 = out.toByteArray();
         // buffer serves only as scratch for the numeric writes; the HTTP call uses sharedBuffer.
         status = parseStatus(HttpClient.post(AppSettings.baseUrl + "/sync/sat.jsp", bs1, checker, sharedBuffer));
         return status;
      }
   }
}
