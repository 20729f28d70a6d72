/*
 * Uploads a note attachment in two steps. A binary request to cupload2.jsp carries the account
 * token, payload, file size, ids, file hash and times. The parsed reply either names an upload URL
 * or already carries the stored file's details. With a URL, the file is streamed there as a
 * multipart POST, and the binary reply is decoded into the same fields. The caller's SyncCheck is
 * polled before and during streaming so the upload can be abandoned.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ChunkTransfer extends SyncBase {
   /**
    * Set only by parseUploadResponse; when it is null, the other fields come straight from that
    * first reply.
    */
   public String uploadUrl;
   public int chunkIndex;
   public int chunkCount;
   long fileId;
   public int flags;

   private ChunkTransfer(int status) {
      this.status = status;
   }

   /**
    * Returns status 4 for no state, a missing or expired login, a hash failure or a cancellation;
    * 998 when the file is too large or canAdd refuses it; 3 for HTTP or I/O failure; otherwise the
    * server's status.
    */
   public static ChunkTransfer upload(File file, String pageId, long modifiedTime, long createdTime, String attachmentId, byte[] scratch, SyncCheck checker) {
      SyncState state = SyncState.getInstance();
      if(state == null) {
         return new ChunkTransfer(4);
      } else if(file.length() <= 2147483647L && state.canAdd((int)(file.length() / 1024L))) {
         String token;
         String payload;
         // Token and payload are read together under the lock so both come from the same account
         // state; the network work then runs outside the lock.
         synchronized(state.lock) {
            token = state.token;
            payload = state.getPayload();
            // 2592000000 ms = 30 days
            if(token == null || state.isExpired(2592000000L)) {
               AppSettings.userList.report(28);
               return new ChunkTransfer(4);
            }
         }

         String hash;
         try {
            // Failing to hash the file stops the upload before any request is sent.
            hash = HttpClient.hashFile(file, sharedBuffer);
         } catch (IOException e) {
            AppSettings.userList.reportDetail(39, e.toString());
            return new ChunkTransfer(4);
         }

          ByteArrayOutputStream out = new ByteArrayOutputStream();

         // The field order must match what the server parses: a 0 byte, token, payload, size, page
         // id, attachment id, hash, modified time, created time.
         try {
            out.write(0);
            CommonUtils.writeByteString(out, token);
            CommonUtils.writeByteString(out, payload);
            CommonUtils.writeInt32(out, (int)file.length(), scratch);
            CommonUtils.writeByteString(out, pageId);
            CommonUtils.writeByteString(out, attachmentId);
            CommonUtils.writeByteString(out, hash);
            CommonUtils.writeLong(out, modifiedTime, scratch);
            CommonUtils.writeLong(out, createdTime, scratch);
         } catch (Exception ignored) {
         }

          byte[] bs1 = out.toByteArray();
         ChunkTransfer result = parseUploadResponse(HttpClient.post(AppSettings.baseUrl + "/sync/cupload2.jsp", bs1, checker, sharedBuffer));
         // A zero status without a URL means the first reply already holds the file details; that
         // result is returned after report 40.
         if(result.status == 0 && result.uploadUrl != null) {
            String uploadUrl = result.uploadUrl;
            if(checker != null && checker.isBlocked()) {
               AppSettings.userList.report(29);
               return new ChunkTransfer(4);
            } else {
                HttpURLConnection connection = null;
                OutputStream output = null;
                InputStream inputStream = null;
                FileInputStream fileInputStream = null;
                // The boundary here and in the strings below must be byte-for-byte the same, or
                // the server cannot split the parts.
                String div = "\r\n----------------------------2slde3sdls4sd\r\n";

               try {
                  connection = (HttpURLConnection)new URL(uploadUrl).openConnection();
                  connection.setDoInput(true);
                  connection.setDoOutput(true);
                  connection.setUseCaches(false);
                  connection.setInstanceFollowRedirects(true);
                  connection.setConnectTimeout(30000);
                  connection.setReadTimeout(30000);
                  connection.setRequestMethod("POST");
                  connection.setRequestProperty("connection", "Keep-Alive");
                  connection.setRequestProperty("Content-Type", "text/plain");
                  connection.setRequestProperty("Charset", "UTF-8");
                  connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------------------------2slde3sdls4sd");
                  String fileEntry = "Content-Disposition:form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n";
                  // The file part's headers end the prefix, so the raw file bytes written next
                  // become that part's body.
                  byte[] postBegin = ("----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"u\"\r\n\r\n" + token + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"tok\"\r\n\r\n" + payload + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"pid\"\r\n\r\n" + pageId + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"attid\"\r\n\r\n" + attachmentId + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"hash\"\r\n\r\n" + hash + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"tm\"\r\n\r\n" + modifiedTime + "\r\n----------------------------2slde3sdls4sd\r\nContent-Disposition:form-data; name=\"attm\"\r\n\r\n" + createdTime + div + fileEntry + "Content-Type:" + "application/octet-stream" + "\r\n\r\n").getBytes("utf-8");
                  byte[] postEnd = "\r\n----------------------------2slde3sdls4sd--\r\n".getBytes("utf-8");
                  // On API 19 and later the exact body length is declared up front: prefix plus
                  // file bytes plus closing boundary, so the body is streamed rather than buffered
                  // in memory.
                  if(Build.VERSION.SDK_INT >= 19) {
                     connection.setFixedLengthStreamingMode(postBegin.length + file.length() + postEnd.length);
                  }
                  output = connection.getOutputStream();
                  // Opening the output stream can take a while, so the check runs again before any
                  // byte is written.
                  if(checker != null && checker.isBlocked()) {
                     connection.disconnect();
                     AppSettings.userList.report('\u001d');
                     ChunkTransfer cancelled = new ChunkTransfer(4);
                     return cancelled;
                  }

                  output.write(postBegin);
                  fileInputStream = new FileInputStream(file);

                  int read;
                  // The check runs after every buffer written, so a cancellation stops the upload
                  // within one buffer's worth of data.
                  while((read = fileInputStream.read(sharedBuffer)) != -1) {
                     output.write(sharedBuffer, 0, read);
                     if(checker != null && checker.isBlocked()) {
                        connection.disconnect();
                        AppSettings.userList.report('\u001d');
                        ChunkTransfer cancelled = new ChunkTransfer(4);
                        return cancelled;
                     }
                  }

                  // Nulling the stream after closing keeps the finally block from closing it
                  // again.
                  fileInputStream.close();
                  fileInputStream = null;
                  output.write(postEnd);
                  output.flush();
                  output.close();
                  // getResponseCode makes the connection finish the request and wait for the
                  // server's reply.
                  if(connection.getResponseCode() != 200) {
                     AppSettings.userList.reportDetail(41, "" + connection.getResponseCode());
                     ChunkTransfer failed = new ChunkTransfer(3);
                     return failed;
                  }

                  inputStream = connection.getInputStream();
                  ByteArrayOutputStream responseOut = new ByteArrayOutputStream();

                  // Counts of zero are skipped, and the loop ends only at end of stream.
                  do {
                     if((read = inputStream.read(sharedBuffer)) > 0) {
                        responseOut.write(sharedBuffer, 0, read);
                     }
                  } while(read != -1);

                  byte[] body = responseOut.toByteArray();
                  // The status sits as a short at offset 1, and resolveCode maps it before it is
                  // used.
                  int status = resolveCode(CommonUtils.getShort(body, 1));
                  result = new ChunkTransfer(status);
                  if(status != 0) {
                     AppSettings.userList.report('*');
                     return result;
                  }

                  // Fixed offsets: fileId at 3 to 10, flags at 11, chunkIndex at 12 to 15 and
                  // chunkCount at 16 to 19, so a success body needs at least 20 bytes.
                  result.fileId = CommonUtils.getLong(body, 3);
                  result.flags = body[11];
                  result.chunkIndex = CommonUtils.getInt(body, 12);
                  result.chunkCount = CommonUtils.getInt(body, 16);
               } catch (Exception e) {
                  if(connection != null) {
                     connection.disconnect();
                  }

                  AppSettings.userList.reportDetail('*', e.toString());
                  e.printStackTrace();
                  result = new ChunkTransfer(3);
               } finally {
                  if(output != null) {
                     try {
                        output.close();
                     } catch (Exception ignored) {
                     }
                  }

                  if(inputStream != null) {
                     try {
                        inputStream.close();
                     } catch (Exception ignored) {
                     }
                  }

                  if(fileInputStream != null) {
                     try {
                        fileInputStream.close();
                     } catch (Exception ignored) {
                     }
                  }

               }

               return result;
            }
         } else {
            AppSettings.userList.reportDetail(40, pageId);
            return result;
         }
      } else {
         // Covers both files of 2 GiB or more and files that canAdd refuses.
         ChunkTransfer tooLarge = new ChunkTransfer(998);
         return tooLarge;
      }
   }

   /**
    * A non-zero status gives a result with no other fields; if reading throws, the partly filled
    * result still carries status 0.
    */
   private static ChunkTransfer parseUploadResponse(byte[] response) {
      int status;
      if((status = parseStatus(response)) != 0) {
         return new ChunkTransfer(status);
      } else {
         byte[] scratch = new byte[8];
         ChunkTransfer result = new ChunkTransfer(status);
         ByteArrayInputStream in = null;

         ChunkTransfer chunkTransfer;
         try {
            in = new ByteArrayInputStream(response);
            // Skip the response header
            in.skip(3L);
            // The URL is read with a short length prefix; the stored-file fields follow only when
            // it is absent.
            result.uploadUrl = CommonUtils.readStringWithShortLength(in, scratch);
            if(result.uploadUrl == null) {
               result.fileId = CommonUtils.readLong(in, scratch);
               result.flags = in.read();
               result.chunkIndex = CommonUtils.readInt(in, scratch);
               result.chunkCount = CommonUtils.readInt(in, scratch);
            }

            chunkTransfer = result;
            return chunkTransfer;
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            if(in != null) {
               try {
                  in.close();
               } catch (Exception ignored) {
               }
            }

         }

         chunkTransfer = result;
         return chunkTransfer;
      }
   }
}
