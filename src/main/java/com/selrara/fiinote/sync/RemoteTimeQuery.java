/*
 * Asks the server to delete attachments and returns a status together with the server's current
 * timestamp. deleteAttachments packs the credentials, the file id, two longs and a length-prefixed
 * list of tag ids. parseTimestampResponse reads one long after the first three reply bytes. No
 * SyncState field is changed here.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class RemoteTimeQuery extends SyncBase {
	/**
	 * Holds the server timestamp only when status is 0; otherwise it stays 0.
	 */
	public long timestamp;

	public static RemoteTimeQuery deleteAttachments(String fileId, long delFileId, long qtimestamp, String[] tagsIds,
			byte[] buffer, SyncCheck checker) {
		SyncState sd = SyncState.getInstance();
		if (null == sd)
			return new RemoteTimeQuery(4);
		String authToken;
		String deviceId;
		synchronized (sd.lock) {
			authToken = sd.token;
			deviceId = sd.getPayload();
			if (null == authToken || sd.isExpired(2592000000L)) {
				AppSettings.userList.notifyEvent(28);
				return new RemoteTimeQuery(4);
			}
		}
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			os.write(0);
			CommonUtils.writeByteString(os, authToken);
			CommonUtils.writeByteString(os, deviceId);
			CommonUtils.writeByteString(os, fileId);
			CommonUtils.writeLong(os, delFileId, buffer);
			CommonUtils.writeLong(os, qtimestamp, buffer);
			// A null array is sent as a count of 0, the same bytes as an empty array. The count is
			// a short, so it carries lengths up to 32767.
			if (null != tagsIds) {
				CommonUtils.writeShort(os, (short) tagsIds.length, buffer);// len
				for (int i = 0; i < tagsIds.length; i++) {
					CommonUtils.writeByteString(os, tagsIds[i]);
				}
			} else {
				CommonUtils.writeShort(os, (short) 0, buffer);// len
			}
		} catch (IOException ignored) {
		}
		byte[] postData = os.toByteArray();
		byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/delat.jsp", postData, checker,
				SyncBase.buffer);
		return parseTimestampResponse(response);
	}

	// 返回服务器上当前的时间戳
	private static RemoteTimeQuery parseTimestampResponse(byte[] response) {
		int status = parseStatus(response);
		if (status == 0) {
			byte[] dst = new byte[8];
			RemoteTimeQuery rtq = new RemoteTimeQuery(status);
			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(response);
				is.skip(3);
				rtq.timestamp = CommonUtils.readLong(is, dst);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (null != is)
						is.close();
				} catch (Exception ignored) {
				}
			}
			return rtq;
		} else
			return new RemoteTimeQuery(status);// resp=errors
	}

	private RemoteTimeQuery(int status) {
		this.status = status;
	}
}
