/*
 * Registers or logs in an account against the sync hosts and decodes the binary reply into account
 * details, versions and flags. Register may first ask a public endpoint whether the client's
 * address is allowed. Login sends the stored sync timestamps for the same user and retries once on
 * the other host when the first host fails. Both share parseLoginResponse.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class LoginResult extends SyncBase {
   /**
    * Static, so one "0" answer spares every later registration in the process from the IP check.
    */
   private static boolean ipCheckDone = false;
   public String token;
   public String userName;
   public String host;
   public String url;
   public long timestamp;
   public String passwordMd5;
   public int count;
   public int format;
   public int cacheVersion;
   public int pageVersion;
   public int noteVersion;
   public int fileVersion;
   public boolean isPaid;
   public boolean isVerified;
   public int expiryDays;
   public boolean hasExtra;

   private LoginResult(int status) {
      this.status = status;
   }

   /**
    * hostIndex picks the registration host from hostNames; flag turns the IP check on.
    */
   public static LoginResult register(int hostIndex, String userName, String password, String email, boolean flag, SyncCheck checker) {
      byte[] data;
      LoginResult rst;
      // The IP check is skipped once the server has answered "0"
      if(flag && !ipCheckDone) {
         // Sent without a body or SyncCheck, so this request cannot be cancelled.
         data = HttpClient.post("https://" + AppSettings.hostNames[1] + "/pub/checkip.jsp", (byte[])null, (SyncCheck)null, sharedBuffer);
         if(data != null) {
            String answer = (new String(data)).trim();
            // An answer of "1" stops registration with status 105; any other answer, or no reply,
            // lets it go on, and the check runs again next time.
            if("1".equals(answer)) {
               rst = new LoginResult(105);
               return rst;
            }

            if("0".equals(answer)) {
               ipCheckDone = true;
            }
         }
      }

      ByteArrayOutputStream out = new ByteArrayOutputStream();

      try {
         out.write(0);
         CommonUtils.writeByteString(out, userName);
         CommonUtils.writeByteString(out, password);
         CommonUtils.writeByteString(out, email);
         // A fixed byte 2 sits between the account fields and the device fields, and the server
         // reads fields in this order.
         out.write(2);
         CommonUtils.writeByteString(out, AppSettings.language);
         CommonUtils.writeByteString(out, AppSettings.country);
         CommonUtils.writeByteString(out, CommonUtils.getManufacturer());
         CommonUtils.writeByteString(out, CommonUtils.getModel());
      } catch (IOException e) {
      }

      data = out.toByteArray();
      rst = parseLoginResponse(HttpClient.post("https://" + AppSettings.hostNames[hostIndex] + "/sync/register.jsp", data, checker, sharedBuffer));
      return rst;
   }

   public static LoginResult login(String userName, String password, String extra, SyncCheck checker) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      try {
         out.write(0);
         CommonUtils.writeByteString(out, userName);
         CommonUtils.writeByteString(out, password);
         CommonUtils.writeByteString(out, extra);
         SyncState state = SyncState.getInstance();
         byte[] scratch = new byte[8];
         // The stored timestamps are sent only when the saved token equals this user name;
         // otherwise four zero longs are sent.
         if(state != null && state.token != null && state.token.equals(userName)) {
            CommonUtils.writeLong(out, state.deletedTime, scratch);
            CommonUtils.writeLong(out, state.syncedTime, scratch);
            CommonUtils.writeLong(out, state.createdTime, scratch);
            CommonUtils.writeLong(out, state.modifiedTime, scratch);
         } else {
            CommonUtils.writeLong(out, 0L, scratch);
            CommonUtils.writeLong(out, 0L, scratch);
            CommonUtils.writeLong(out, 0L, scratch);
            CommonUtils.writeLong(out, 0L, scratch);
         }
      } catch (IOException ignored) {
      }

      byte[] request = out.toByteArray();
      LoginResult result = parseLoginResponse(HttpClient.post("https://" + AppSettings.defaultHost + "/sync/login.jsp", request, checker, sharedBuffer));
      // Only statuses 999 and 3 lead to a retry; other failures return at once.
      if(result.status == 999 || result.status == 3) {
         // If defaultHost is hostNames[1], the retry goes to hostNames[0]; in any other case it
         // goes to hostNames[1].
         String fallbackHost = AppSettings.hostNames[AppSettings.defaultHost.equals(AppSettings.hostNames[1])?0:1];
         LoginResult retry = parseLoginResponse(HttpClient.post("https://" + fallbackHost + "/sync/login.jsp", request, checker, sharedBuffer));
         // The retry is kept only on success; otherwise the first host's result is returned.
         if(retry.status == 0) {
            return retry;
         }
      }

      return result;
   }

   private static LoginResult parseLoginResponse(byte[] response) {
      int status;
      if((status = parseStatus(response)) != 0) {
         return new LoginResult(status);
      } else {
         byte[] scratch = new byte[8];
         LoginResult halfCount = new LoginResult(status);
         ByteArrayInputStream in = null;

         try {
            in = new ByteArrayInputStream(response);
            // Skip the response header
            in.skip(3L);
            halfCount.token = CommonUtils.readShortString(in);
            // Layout after the header: token, a format byte, five ints, a flag byte, the user
            // name, then optional blocks.
            halfCount.format = in.read();
            halfCount.cacheVersion = CommonUtils.readInt(in, scratch);
            halfCount.pageVersion = CommonUtils.readInt(in, scratch);
            halfCount.noteVersion = CommonUtils.readInt(in, scratch);
            halfCount.fileVersion = CommonUtils.readInt(in, scratch);
            halfCount.expiryDays = CommonUtils.readInt(in, scratch);
            int flags = in.read();
            // Flags 0x0B, for example, set isPaid and isVerified, leave hasExtra off and include
            // the host block, but not the bit-16 block.
            halfCount.isPaid = (flags & 1) == 1;
            halfCount.isVerified = (flags & 2) == 2;
            halfCount.hasExtra = (flags & 4) == 4;
            halfCount.userName = CommonUtils.readShortString(in);
            if((flags & 8) == 8) {
               halfCount.host = CommonUtils.readShortString(in);
               halfCount.url = CommonUtils.readShortString(in);
               halfCount.timestamp = CommonUtils.readLong(in, scratch);
               halfCount.passwordMd5 = CommonUtils.readStringWithShortLength(in, scratch);
            }

            if((flags & 16) == 16) {
               int kind = in.read();
               int value = CommonUtils.readInt(in, scratch);
               // The bit-16 block always consumes a kind byte and an int, but count is set only
               // for kind 1.
               if(kind == 1) {
                  halfCount.count = value;
               }
            }

            return halfCount;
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

         return halfCount;
      }
   }
}
