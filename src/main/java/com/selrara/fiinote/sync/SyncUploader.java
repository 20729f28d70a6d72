/*
 * Uploads one calendar note to the sync server. upload reads the token and payload from SyncState,
 * and loads the note text and its last-modified time through CalendarIndex. It builds a request
 * body, records that time under the location in folderIds, and saves before posting. If the server
 * returns status 0, onSuccess rewrites that entry and saves again. Other results are 4 for missing
 * state or an unusable login, 5 for a note that will not load, or the parsed server status.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.CalendarIndex;
import com.selrara.fiinote.config.CalendarNote;
import com.selrara.fiinote.storage.notes.FileState;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class SyncUploader extends SyncBase {
   public static int upload(String location, FileState fileState, byte[] key, SyncCheck cancelCheck) {
      SyncState syncState = SyncState.getInstance();
      if (syncState == null) {
         return 4;
      } else {
         CalendarIndex calendarIndex = CalendarIndex.getInstance();
         if (calendarIndex == null) {
            return 4;
         } else {
            long time;
            String token;
            String payload;
            String calendarText;
            synchronized(syncState.lock) {
               token = syncState.token;
               payload = syncState.getPayload();
               // 2592000000 ms = 30 days
               if (token == null || syncState.isExpired(2592000000L)) {
                  AppSettings.userList.post(28);
                  return 4;
               }
            }

            synchronized(calendarIndex.lock) {
               CalendarNote note = new CalendarNote(location);
               // The note is loaded with a null Context; if loading fails, nothing is written or
               // sent.
               if (!note.load((android.content.Context) null)) {
                  return 5;
               } else {
                  time = calendarIndex.getLastModified(location);
                  calendarText = note.toText();
               }
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
               // Body layout: a zero byte, then token, payload and location as byte strings. Next
               // come the file's modified time (-1 with no file state or a directory), the note
               // time and the text, and these last three are written with key.
               baos.write(0);
               CommonUtils.writeByteString(baos, token);
               CommonUtils.writeByteString(baos, payload);
               CommonUtils.writeByteString(baos, location);
               CommonUtils.writeLong(baos, fileState != null && !fileState.isDirectory ? fileState.modified : -1L, key);
               CommonUtils.writeLong(baos, time, key);
               CommonUtils.writeIntString(baos, calendarText, key);
            } catch (IOException e) {
            }

            byte[] body = baos.toByteArray();
            synchronized(syncState.lock) {
               // The note time is added and saved before the request, so it stays on record even
               // if the post fails or is cancelled.
               LongList longList = syncState.folderIds.get(location);
               if (longList == null) {
                  longList = new LongList(0L);
                  syncState.folderIds.put(location, longList);
               }

               longList.add(time);
               syncState.save(true);
            }

            int status = SyncBase.parseStatus(HttpClient.post(AppSettings.url + "/sync/ucal.jsp", body, cancelCheck, buffer));
            return status == 0 ? onSuccess(location, fileState, time) : status;
         }
      }
   }

   private static int onSuccess(String location, FileState fileState, long time) {
      SyncState syncState = SyncState.getInstance();
      if (syncState == null) {
         return 4;
      } else {
         synchronized(syncState.lock) {
            syncState.folderIds.put(location, new LongList(time));
            // syncedTime only grows: with syncedTime 100 and size 250 it becomes 250, but with
            // size 40 it stays 100.
            if (fileState != null && syncState.syncedTime < fileState.size) {
               syncState.syncedTime = fileState.size;
            }

            syncState.save(true);
            return 0;
         }
      }
   }
}
