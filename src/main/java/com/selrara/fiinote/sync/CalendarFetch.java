/*
 * Downloads one calendar from the server, writes it as a .ntc file and records the server
 * timestamp locally. downloadCalendar posts the token, device payload and name, and
 * parseCalendarResponse turns the reply into a status, the body text and a new state.modified. The
 * file is written under the CalendarIndex lock. Only then are folderIds and syncedTime updated
 * under the SyncState lock, so the file is on disk before the sync state lists it.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.CalendarIndex;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.FileState;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public final class CalendarFetch extends SyncBase {

	public String body;

	public static int downloadCalendar(FileState state, long localTime, SyncCheck analyzer) {

		SyncState sd = SyncState.getInstance();
		if (null == sd)
			return 4;
		String authToken;
		String deviceId;
		synchronized (sd.lock) {
			authToken = sd.token;
			deviceId = sd.getPayload();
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
			CommonUtils.writeByteString(req, state.name);
		} catch (IOException ignored) {
		}
		byte[] postData = req.toByteArray();
		byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/dcal.jsp", postData, analyzer, buffer);
		CalendarFetch resp = parseCalendarResponse(state, response);
		if (resp.status == 0 && !state.isDirectory) {
			SyncState sd2 = SyncState.getInstance();
			if (null == sd2)
				return 4;
			else {
				CalendarIndex index = CalendarIndex.getInstance();
				// If the index's last-modified time for this name no longer equals the localTime
				// the caller passed, the download is dropped with 4. A local file changed since
				// then is therefore not overwritten.
				if (null == index || localTime != index.getLastModified(state.name))
					return 4;
				synchronized (index.lock) {// 锁写
					int rc = 4;
					try {
						rc = HttpClient.writeFile(resp.body.getBytes("UTF-8"),
								new File(PathUtils.getNotesPath() + "calendar/" + state.name + ".ntc"));
					} catch (UnsupportedEncodingException ignored) {
					}
					// A failed write returns here, before any timestamp or sync state changes. So
					// does the UTF-8 exception, which leaves rc at 4.
					if (rc != 0)
						return rc;
					// 设置本地Cache修改时间为服务器上的HB时间戳
					index.setTimestamp(state.name, state.modified);
				}
				synchronized (sd2.lock) {
					sd2.folderIds.put(state.name, new LongList(state.modified));
					if (sd2.syncedTime < state.size) {
						sd2.syncedTime = state.size;
					}
					sd2.save(true);
				}
				// 可以正常返回了
				return 0;
			}
		} else
			return resp.status;
	}

	private static CalendarFetch parseCalendarResponse(FileState state, byte[] response) {
		int status = parseStatus(response);
		if (status == 0) {
			CalendarFetch resp = new CalendarFetch(status);
			byte[] dst = new byte[8];
			ByteArrayInputStream is = null;
			try {
				is = new ByteArrayInputStream(response);
				is.skip(3);
				resp.body = CommonUtils.readStringWithIntLength(is, dst);
				// This overwrites the caller's state.modified with the server time, which is later
				// stored in the index and in folderIds.
				state.modified = CommonUtils.readLong(is, dst);
			} catch (Exception e) {
				e.printStackTrace();
				resp.status = 4;
			} finally {
				try {
					if (null != is)
						is.close();
				} catch (Exception ignored) {
				}
			}
			return resp;
		} else if (status == 2) {
			state.isDirectory = true;
			return new CalendarFetch(0);
		} else
			return new CalendarFetch(status);// resp=errors
	}

	private CalendarFetch(int status) {
		this.status = status;
	}
}
