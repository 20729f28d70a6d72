/*
 * Decodes a sync server's binary reply into host, token, message, server time and signature. A
 * non-zero status from parseStatus yields a result with only that status.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;

public final class HttpResponse extends SyncBase {
   public String host;
   public String token;
   public long serverTime;
   public String message;
   public String signature;

   private HttpResponse(int status) {
      this.status = status;
   }

   public static HttpResponse parse(byte[] response) {
      int status;
      if((status = parseStatus(response)) != 0) {
         return new HttpResponse(status);
      } else {
         byte[] scratch = new byte[8];
         HttpResponse result = new HttpResponse(status);
         ByteArrayInputStream in = null;

         HttpResponse httpResponse;
         try {
            in = new ByteArrayInputStream(response);
            // Skip the response header
            in.skip(3L);
            // The read order must match the server's layout; after the three header bytes, three
            // short strings are followed by a long and a string with a short length prefix.
            result.host = CommonUtils.readShortString(in);
            result.token = CommonUtils.readShortString(in);
            result.message = CommonUtils.readShortString(in);
            result.serverTime = CommonUtils.readLong(in, scratch);
            result.signature = CommonUtils.readStringWithShortLength(in, scratch);
            httpResponse = result;
            return httpResponse;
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

         httpResponse = result;
         return httpResponse;
      }
   }
}
