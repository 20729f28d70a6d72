/*
 * Uploads attachment files to a sync server as one multipart POST, sending the token and payload
 * from SyncState as the "u" and "tok" fields along with pid and tid. The body length is computed
 * in advance so that KitKat and later can stream with a fixed length. The SyncCheck is polled
 * before writing and after every chunk, so a changed sync state aborts the upload. Status 4 means
 * the upload was skipped or cancelled, 3 a transport or HTTP failure, and any other value comes
 * from the server reply.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Uploader extends SyncBase{

	public int count,status2;
	public int revision;
	
	private Uploader(int status)
	{
		this.status=status;
 	}
	
	public static Uploader upload(String server,String udid,String uid,AttachmentFile[] files,SyncCheck check)
	{
		HttpURLConnection urlConnection = null;
		SyncState state = SyncState.getInstance();
		
		if(state == null) return new Uploader(4); 
		
		String c = null;
		String d;
		// Token and payload are read under one lock so that both come from the same state.
		synchronized(state.lock)
		{
			c = state.token;
			d = state.getPayload();
			// 2592000000 ms is 30 days. A missing token, or one that isExpired judges older than
			// that, skips the upload with status 4 after reporting 28.
			if(c == null || state.isExpired(2592000000L)) 
			{
				AppSettings.userList.report(28);
				return new Uploader(4);
			}
		}
		
		OutputStream os= null;
		InputStream is= null;
		FileInputStream fis= null;
		try
		{
			URL url = new URL(server);
			urlConnection = (HttpURLConnection) url.openConnection();
 			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setReadTimeout(30000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("connection", "Keep-Alive");
			urlConnection.setRequestProperty("Content-Type","text/plain");
			urlConnection.setRequestProperty("Charset", "UTF-8");
			// This replaces the text/plain set two lines earlier. Its boundary must match the
			// delimiter lines written into the body.
			urlConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=--------------------------2slde3sdls4sd");
			StringBuilder sb = new StringBuilder();
			sb.append("--");
			sb.append("--------------------------2slde3sdls4sd");
			sb.append("\r\n");
			sb.append("Content-Disposition:form-data; name=\"u\"\r\n\r\n");
			sb.append(c);
			sb.append("\r\n");
			
			// tok
			sb.append("--");
			sb.append("--------------------------2slde3sdls4sd");
			sb.append("\r\n");
			sb.append("Content-Disposition:form-data; name=\"tok\"\r\n\r\n");
			sb.append(d);
			sb.append("\r\n");
			
			sb.append("--");
			sb.append("--------------------------2slde3sdls4sd");
			sb.append("\r\n");
			sb.append("Content-Disposition:form-data; name=\"pid\"\r\n\r\n");
			sb.append(uid);
			sb.append("\r\n");
			
			sb.append("--");
			sb.append("--------------------------2slde3sdls4sd");
			sb.append("\r\n");
			sb.append("Content-Disposition:form-data; name=\"tid\"\r\n\r\n");
			sb.append(udid);
			sb.append("\r\n");
			
			
			// part1 carries the four text fields u, tok, pid and tid. part4 closes the form with
			// the boundary followed by "--".
			final byte[] part1 = sb.toString().getBytes("utf-8");
			final byte[] part4 = ("\r\n----------------------------2slde3sdls4sd--\r\n").getBytes("utf-8");
			
			int size = 0;
			byte[] part2;
			
			// This first pass only measures. It builds each file header exactly as the write loop
			// does, so size matches the bytes sent; the two loops must stay identical or the
			// fixed-length stream fails.
			for(int i=0;i<files.length;i++)
			{
				sb.setLength(0);
				// Each later header starts with CRLF to end the previous file's bytes. The first
				// needs none because part1 already ends in CRLF.
				if(i > 0) sb.append("\r\n");
				sb.append("--");
				sb.append("--------------------------2slde3sdls4sd");
				sb.append("\r\n");
				sb.append("Content-Disposition:form-data; name=\"" + files[i].name+"|"+files[i].hash+"\"; filename=\"" + files[i].file.getName() + "\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n\r\n");
				part2 = sb.toString().getBytes("utf-8");
 				size += part2.length;
				size += files[i].file.length();
			}
			
			// Below KitKat the connection chooses how to send the body itself.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) urlConnection.setFixedLengthStreamingMode(part1.length+size+part4.length);
			
			os = urlConnection.getOutputStream();
			
			
			// getOutputStream connects, so this check runs after connecting but before any body
			// byte is written.
			if(check.isBlocked())
			{
				AppSettings.userList.report(29);
				urlConnection.disconnect();
				return new Uploader(4);
			}
			
			os.write(part1);

			
			for(int i=0;i<files.length;i++)
			{
				sb.setLength(0);
				if(i > 0) sb.append("\r\n");
				sb.append("--");
				sb.append("--------------------------2slde3sdls4sd");
				sb.append("\r\n");
				sb.append("Content-Disposition:form-data; name=\"" + files[i].name+"|"+files[i].hash + "\"; filename=\"" + files[i].file.getName() + "\"\r\n");
				sb.append("Content-Type:application/octet-stream\r\n\r\n");
				part2 = sb.toString().getBytes("utf-8");
				os.write(part2);
				fis = new FileInputStream(files[i].file);
				
				while(true)
				{
					int l = fis.read(buffer);
					if(l == -1) break;
					os.write(buffer, 0, l);
					// The check runs after every read of up to 32768 bytes. When blocked, the
					// upload disconnects, reports 29 and returns 4, and the finally block closes
					// fis and os.
					if(check.isBlocked())
					{
						AppSettings.userList.report(29);
						urlConnection.disconnect();
						return new Uploader(4);
					}
				}
				fis.close();
				fis = null;
			}
			
			os.write(part4);
			
			os.flush();
			os.close();
			os = null;
			
			// Any HTTP code other than 200 yields 3 without reading the body.
			if(urlConnection.getResponseCode() == 200)
			{
				is = urlConnection.getInputStream();
				ByteArrayOutputStream bo = new ByteArrayOutputStream();
				int i;
				do
				{
					i = is.read(buffer);
					if(i > 0) bo.write(buffer,0,i);
				}
				while(i != -1);
				
				byte[] r = bo.toByteArray();
				
				// A code of 999 also clears the expiry token through resolveCode.
				int ret = resolveCode(CommonUtils.getShort(r,1));

				Uploader result = new Uploader(ret);
				if(result.status == 0) 
				{
					// Only for status 0 are the fields filled: status2 from byte 3, revision from
					// the int at offset 4 and count from the int at offset 8.
					result.status2 = r[3];
					result.revision = CommonUtils.getInt(r,4);
					result.count = CommonUtils.getInt(r,8);
				}
				return result;
			}
			else
			{
				return new Uploader(3);
			}
		}
		catch(Exception e)
		{
			// The exception is dropped after disconnecting, and control falls through to the final
			// return of 3.
			if(urlConnection!=null)
			{
				urlConnection.disconnect();
			}
		}
		finally
		{
			// Each stream is closed in its own try, so one failing close does not skip the others.
			// fis is still open only when an exception interrupted a file.
			try
			{
				if(os!=null)
				{
					os.close();
				}
			}
			catch(Exception ex)
			{
				
			}
			
			try
			{
				if(is!=null)
				{
					is.close();
				}
			}
			catch(Exception ex)
			{
				
			}
			try
			{
				if(fis!=null)
				{
					fis.close();
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		
		return new Uploader(3);
		
	}
}
