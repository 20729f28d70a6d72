/*
 * Uploads one note's metadata, and when its note file can be read also its content, plain text and
 * attachment list, to the sync server, then uploads attachments and records the synced
 * modification time in SyncState. syncNote drives the flow: it snapshots the note under
 * TemplateManager.lock, hashes attachments, builds a binary header with writeNoteHeader, and sends
 * it either as one POST or, when a text part is too large, through postMultipart to an upload URL.
 * Both paths decode the reply with parseResponse. Each stage re-checks that the note's updateTime
 * still matches the snapshot and aborts with status 4 otherwise.
 */
package com.selrara.fiinote.sync;

import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.sync.remote.ItemSyncer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileLock;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

public final class NoteSyncClient extends SyncBase {
	/**
	 * Filled by parseResponse only when the reply carries no syncToken; syncNote then copies
	 * flags, timestamp and revision into SyncState.
	 */
	public int revision;
	public int flags;
	/**
	 * Paths the server returns with a syncToken; syncNote drops them from the attachment map
	 * before uploading.
	 */
	public String[] deletedIds;
	public int timestamp;
	private String syncToken;

	/**
	 * Responses are built either from a parsed status or from a local failure code (3 or 4).
	 */
	private NoteSyncClient(int status) {
		this.status = status;
	}

	/**
	 * Returns 0 on success; 4 when SyncState or TemplateManager is missing, the note changed, the
	 * token is missing or expired, or the sync was cancelled; 998 when the attachments exceed the
	 * quota; 3 when no upload URL is obtained; otherwise the server's or the uploader's status.
	 */
	public static int syncNote(PageSnapshot pageInfo, PageSnapshot parentInfo,
			byte[] localChecksum, SyncCheck syncCheck) {
		SyncState syncState = SyncState.getInstance();
		if (syncState == null)
			return 4;
		TemplateManager noteManager = TemplateManager.getInstance();
		if (noteManager == null)
			return 4;
		String encryptedTitle = null;
		NoteDocument noteDoc = null;
		File noteDir = null;
		// The snapshot is only valid while the stored updateTime equals pageInfo.modified, so
		// metadata is read under the same lock that edits use.
		synchronized (TemplateManager.lock) {
			NoteMeta noteMeta = noteManager.templates.get(pageInfo.title);
			if (noteMeta == null || noteMeta.updateTime != pageInfo.modified)
				return 4;
			// isLocked is cleared first and set back only after the note file loads, so any read
			// or parse failure falls back to a metadata-only upload and writeNoteHeader never sees
			// a locked page with a null noteDoc.
			if (pageInfo.isLocked) {
				pageInfo.isLocked = false;
				noteDir = noteMeta.findNoteFile();
				if (noteDir != null) {
					String noteName = noteDir.getName();
					// The note file name is the directory name minus its last five characters plus
					// ".note".
					noteName = noteName.substring(0, noteName.length() - 5);
					File noteFile = new File(noteDir, noteName + ".note");
					if (noteFile.exists()) {
						byte[] noteData = null;
						try {
							noteData = CommonUtils.readAll(
									new FileInputStream(noteFile), (FileLock) null);
						} catch (Exception e) {
						}
						if (noteData != null) {
							try {
								NoteDocument loadedDoc = new NoteDocument(null, null, null,
										null);
								loadedDoc.readFrom(noteData, null, -1, false,
										false);
								// A fresh random id is written as the title in the header and
								// passed to the attachment uploader.
								encryptedTitle = NoteEntry.randomId();
								noteDoc = loadedDoc;
								pageInfo.isLocked = true;
							} catch (Exception e) {
							}
						}
					}
				}
			}
		}
		// When no document was loaded this set stays empty, so the loop below never dereferences a
		// null noteDir.
		HashSet<String> localFilePaths = new HashSet<String>();
		if (noteDoc != null)
			noteDoc.collectFiles(localFilePaths, false, null, true);

		long totalAttachSize = 0;
		HashMap<String, AttachmentFile> attachMap = new HashMap<String, AttachmentFile>();
		for (String filePath : localFilePaths) {
			File attachFile = new File(noteDir.getAbsolutePath() + "/attach/"
					+ filePath);
			// Files whose size would push the running total to Integer.MAX_VALUE or beyond are
			// skipped, which keeps each size and the sum within the int32 written in the header.
			if (!attachFile.exists()
					|| attachFile.length() + totalAttachSize >= Integer.MAX_VALUE)
				continue;
			String fileChecksum;
			try {
				fileChecksum = HttpClient.hashFile(attachFile,
						SyncBase.buffer);
			} catch (IOException e) {
				continue;
			}
			totalAttachSize += attachFile.length();
			AttachmentFile attachEntry = new AttachmentFile(filePath,
					attachFile, fileChecksum, attachFile.length());
			attachMap.put(filePath, attachEntry);
		}

		// The quota is checked in whole kilobytes, e.g. 5,000,000 bytes becomes 4882.
		if (!syncState.canAdd((int) (totalAttachSize / 1024l)))
			return 998;

		boolean contentTooLarge = false;
		boolean paintTooLarge = false;
		String richText = null;
		String plainText = null;
		String token;
		String userName;
		synchronized (syncState.lock) {
			token = syncState.token;
			userName = syncState.getPayload();
			if (token == null
					|| syncState.isExpired(2592000000L)) {
				AppSettings.userList.sendEvent(28);
				return 4;
			}
		}

		ByteArrayOutputStream requestBody = new ByteArrayOutputStream();
		try {
			// The request starts with a single zero byte ahead of the header fields.
			requestBody.write(0);

			if (pageInfo.isLocked) {
				richText = noteDoc.getRichText();
				plainText = noteDoc.getPlainText();
				int contentLength = richText == null ? 0 : richText.length();
				// Each text part may hold at most 307200 characters, and so may their combined
				// length.
				if (contentLength > 307200) {
					// an oversized content part is uploaded separately and no longer counts towards the total
					contentTooLarge = true;
					contentLength = 0;
				}
				int paintLength = plainText == null ? 0 : plainText.length();
				if (paintLength > 307200)
					paintTooLarge = true;
				else if (contentLength + paintLength > 307200) {
					if (contentLength > paintLength * 2)
						contentTooLarge = true;
					else
						paintTooLarge = true;
				}
			}

			// Oversized parts are passed as null here so the header omits them; they travel as
			// separate multipart parts instead.
			writeNoteHeader(requestBody, token, userName, encryptedTitle,
					pageInfo, parentInfo, noteDoc, attachMap,
					contentTooLarge ? null : richText,
					paintTooLarge ? null : plainText,
					localChecksum);
			// Serialising can take time, so the snapshot is checked again and the sync abandoned
			// if the note was edited meanwhile.
			synchronized (TemplateManager.lock) {
				NoteMeta noteMeta = noteManager.templates.get(pageInfo.title);
				if (noteMeta == null || noteMeta.updateTime != pageInfo.modified)
					return 4;
			}
		} catch (IOException e) {
		}

		byte[] requestBytes = requestBody.toByteArray();
		// Combines the caller's cancel check with a check that the note has not changed, for every
		// network step below.
		SyncCheck cancelCheck = new SyncCancelCheck(syncCheck, noteManager,
				pageInfo);
		String uploadToken = null;
		if (contentTooLarge || paintTooLarge) {
			uploadToken = ItemSyncer.requestUploadUrl(token, userName,
					cancelCheck, false);
			if (uploadToken == null)
				return 3;
		}

		// The modification time is recorded before anything is sent; after success the list is
		// replaced by a single entry holding only this time.
		synchronized (syncState.lock) {
			LongList existingIds = syncState.noteIds.get(pageInfo.title);
			if (existingIds == null) {
				existingIds = new LongList(0L);
				syncState.noteIds.put(pageInfo.title, existingIds);
			}
			existingIds.add(pageInfo.modified);
			syncState.save(true);
		}
		NoteSyncClient syncResponse;
		if (contentTooLarge || paintTooLarge) {
			// The binary header is Base64-encoded because the multipart request carries it as the
			// text field "data".
			syncResponse = postMultipart(
					uploadToken,
					Base64Codec.encode(requestBytes),
					contentTooLarge ? richText : null,
					paintTooLarge ? plainText : null,
					syncCheck);
		} else {
			String syncUrl = AppSettings.baseUrl + "/sync/utpl2_2.jsp";
			byte[] responseBytes = HttpClient.postBytes(syncUrl, requestBytes,
					cancelCheck, SyncBase.buffer);
			syncResponse = parseResponse(responseBytes);
		}

		if (syncResponse.status != 0)
			return syncResponse.status;

		// A reply without a syncToken carries quota figures to store; one with a token starts an
		// attachment upload, whose own figures are stored instead.
		if (!attachMap.isEmpty()) {
			if (syncResponse.syncToken == null) {
				synchronized (syncState.lock) {
					syncState.majorVersion = syncResponse.flags;
					syncState.maxSize = syncResponse.timestamp;
					syncState.usedCount = syncResponse.revision;
					syncState.dirty = true;
				}
			} else {
				if (syncResponse.deletedIds != null) {
					for (String deletedId : syncResponse.deletedIds)
						attachMap.remove(deletedId);
				}
				Uploader attachUploader = Uploader.upload(
						syncResponse.syncToken,
						pageInfo.title,
						encryptedTitle,
						(AttachmentFile[]) attachMap.values().toArray(
								new AttachmentFile[0]),
						cancelCheck);
				if (attachUploader.status != 0)
					return attachUploader.status;
				synchronized (syncState.lock) {
					syncState.majorVersion = attachUploader.status2;
					syncState.maxSize = attachUploader.revision;
					syncState.usedCount = attachUploader.count;
					syncState.dirty = true;
				}
			}
		}

		// SyncState is fetched again and a null instance is treated as failure 4, as at the start.
		syncState = SyncState.getInstance();
		if (syncState == null)
			return 4;
		synchronized (syncState.lock) {
			syncState.noteIds.put(pageInfo.title, new LongList(
					pageInfo.modified));
			// modifiedTime only ever moves forward to the parent's revision.
			if (parentInfo != null && syncState.modifiedTime < parentInfo.revision)
				syncState.modifiedTime = parentInfo.revision;
			syncState.save(true);
		}

		return syncResponse.status;
	}

	/**
	 * Sends the header and the oversized text parts as multipart/form-data; returns status 4 when
	 * cancelled, 3 on a non-200 reply or any exception, otherwise the parsed reply.
	 */
	private static NoteSyncClient postMultipart(String uploadUrl,
			String payload, String content, String paint, SyncCheck syncCheck) {
		final String BOUNDARY = "--------------------------2slde3sdls4sd";
		final String NEWLINE = "\r\n";
		final String PREFIX = "--";
		InputStream responseStream = null;
		HttpURLConnection connection = null;
		OutputStream requestStream = null;
		NoteSyncClient result;
		try {
			// Cancellation is checked before connecting and again before each write, so an edit
			// during a large upload stops it early.
			if (syncCheck != null && syncCheck.isBlocked()) {
				AppSettings.userList.sendEvent(29);
				result = new NoteSyncClient(4);
				return result;
			} else {
				int bodyLength = 0;
				byte[] contentPart = null, paintPart = null;
				URL uploadUrlObj = new URL(uploadUrl);
				connection = (HttpURLConnection) uploadUrlObj
						.openConnection();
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
				connection
						.setRequestProperty("Content-Type",
								"multipart/form-data; boundary="
										+ BOUNDARY);
				StringBuilder prefixBuilder = new StringBuilder();
				prefixBuilder.append(PREFIX).append(BOUNDARY).append(NEWLINE);
				prefixBuilder.append("Content-Disposition:form-data; name=\"data\"");
				prefixBuilder.append(NEWLINE).append(NEWLINE);
				prefixBuilder.append(payload).append(NEWLINE);
				byte[] prefixBytes = prefixBuilder.toString().getBytes("utf-8");
				byte[] suffixBytes = (NEWLINE + PREFIX + BOUNDARY + PREFIX + NEWLINE)
						.getBytes("utf-8");
				if (content != null) {
					contentPart = ItemSyncer.buildMultipartPart(prefixBuilder,
							BOUNDARY, NEWLINE, "content", paint != null ? content + NEWLINE : content);
					bodyLength += contentPart.length;
				}
				if (paint != null) {
					paintPart = ItemSyncer.buildMultipartPart(prefixBuilder,
							BOUNDARY, NEWLINE, "paint", paint);
					bodyLength += paintPart.length;
				}
				// Fixed-length streaming is used only on API 19 and above; the declared length is
				// prefix plus parts plus suffix, so it must match exactly what is written below.
				if (Build.VERSION.SDK_INT >= 19)
					connection.setFixedLengthStreamingMode(prefixBytes.length
							+ bodyLength + suffixBytes.length);
				requestStream = connection.getOutputStream();
				if (syncCheck != null && syncCheck.isBlocked()) {
					AppSettings.userList.sendEvent(29);
					connection.disconnect();
					result = new NoteSyncClient(4);
					return result;
				}
				requestStream.write(prefixBytes);
				if (content != null) {
					if (syncCheck != null && syncCheck.isBlocked()) {
						AppSettings.userList.sendEvent(29);
						connection.disconnect();
						result = new NoteSyncClient(4);
						return result;
					}
					requestStream.write(contentPart);
				}
				if (paint != null) {
					if (syncCheck != null && syncCheck.isBlocked()) {
						AppSettings.userList.sendEvent(29);
						connection.disconnect();
						result = new NoteSyncClient(4);
						return result;
					}
					requestStream.write(paintPart);
				}
				requestStream.write(suffixBytes);
				requestStream.flush();
				requestStream.close();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					responseStream = connection.getInputStream();
					ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
					int bytesRead;
					// Reads until end of stream; zero-length reads are skipped rather than treated
					// as the end.
					do {
						bytesRead = responseStream
								.read(SyncBase.buffer);
						if (bytesRead > 0)
							responseBuffer
									.write(SyncBase.buffer, 0, bytesRead);
					} while (bytesRead != -1);
					result = parseResponse(responseBuffer.toByteArray());
					return result;
				}
				result = new NoteSyncClient(3);
				return result;
			}
		} catch (Exception e) {
			// Any failure, including timeouts after 30 s, disconnects and reports status 3.
			if (connection != null) {
				connection.disconnect();
			}
			e.printStackTrace();
			result = new NoteSyncClient(3);
			return result;
		} finally {
			if (requestStream != null) {
				try {
					requestStream.close();
				} catch (Exception ignored) {
				}
			}
			if (responseStream != null) {
				try {
					responseStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	/**
	 * Field order and widths here must match what the server parses, so new fields can only be
	 * added in step with it.
	 */
	private static void writeNoteHeader(OutputStream output, String token,
			String payload, String title, PageSnapshot pageInfo,
			PageSnapshot parentInfo, NoteDocument noteDoc,
			HashMap<String, AttachmentFile> attachMap, String content,
			String paint, byte[] localChecksum) throws IOException {
		CommonUtils.writeByteString(output, token);
		CommonUtils.writeByteString(output, payload);
		CommonUtils.writeByteString(output, pageInfo.title);
		// -1 is written when there is no parent or the parent is a folder.
		CommonUtils.writeLong(
				output,
				parentInfo != null && !parentInfo.isFolder ? parentInfo.modified
						: -1L, localChecksum);
		CommonUtils.writeLong(output, pageInfo.modified, localChecksum);
		CommonUtils
				.writeShortString(output, pageInfo.path, localChecksum);
		// Bits are 1 locked, 2 shared, 4, 16 and 32 for the three fields equal to 1; a locked,
		// shared page with none of the others writes 3.
		int flags = 0;
		if (pageInfo.isLocked)
			flags |= 1;
		if (pageInfo.isShared)
			flags |= 2;
		if (pageInfo.scrollPos == 1)
			flags |= 4;
		if (pageInfo.cursorPos == 1)
			flags |= 16;
		if (pageInfo.fontSize == 1)
			flags |= 32;
		output.write(flags);
		CommonUtils.writeUnsignedShort(output,
				pageInfo.lineSpacing, localChecksum);
		CommonUtils.writeShort(output,
				(short) pageInfo.marginLeft, localChecksum);
		// Written offset by one so that -1 becomes 0 and fits an unsigned short.
		CommonUtils.writeUnsignedShort(output,
				pageInfo.marginTop + 1, localChecksum);
		output.write(pageInfo.indent);
		CommonUtils.writeInt32(output,
				pageInfo.zoom, localChecksum);
		output.write(pageInfo.wordCount);
		CommonUtils.writeInt32(output,
				pageInfo.level, localChecksum);
		CommonUtils.writeUnsignedShort(output,
				pageInfo.pageCount, localChecksum);
		CommonUtils.writeShortString(output,
				pageInfo.summary, localChecksum);
		// Packs sortOrder above colorIndex, e.g. sortOrder 3 and colorIndex 1 give 13; colorIndex
		// must stay below 4 or it carries into sortOrder.
		int encoded = pageInfo.sortOrder << 2;
		encoded += pageInfo.colorIndex;
		output.write(encoded);
		CommonUtils.writeByteString(output, pageInfo.template);
		flags = pageInfo.isFavorite ? 1 : 0;
		output.write(pageInfo.isArchived ? flags | 2 : flags);
		output.write(pageInfo.marginRight & 255);
		output.write(pageInfo.marginBottom & 255);
		CommonUtils.writeShortString(output,
				pageInfo.background, localChecksum);
		// Document fields follow only when syncNote loaded the note file, so noteDoc is non-null
		// here.
		if (pageInfo.isLocked) {
			CommonUtils.writeByteString(output, title);
			CommonUtils.writeLong(output, noteDoc.lastSaveTime,
					localChecksum);
			CommonUtils.writeShortString(output, noteDoc.titleOverride,
					localChecksum);
			CommonUtils.writeShortString(output, String.valueOf(noteDoc.noteId),
					localChecksum);
			CommonUtils.writeUnsignedShort(output, noteDoc.zoomPercent,
					localChecksum);
			CommonUtils.writeShort(output, (short) noteDoc.bulletStyle,
					localChecksum);
			CommonUtils.writeUnsignedShort(output,
					noteDoc.pageLines + 1, localChecksum);
			output.write(noteDoc.spacingMode);
			output.write(noteDoc.paragraphIndent);
			CommonUtils.writeInt32(output, noteDoc.spacingValue,
					localChecksum);
			output.write(noteDoc.fontColor);
			CommonUtils.writeInt32(output, noteDoc.fontSize, localChecksum);
			CommonUtils.writeUnsignedShort(output, noteDoc.fontStyle,
					localChecksum);
			CommonUtils.writeShortString(output, noteDoc.fontFamily,
					localChecksum);
			output.write(noteDoc.displayMode);
			// An encrypted document writes 32; otherwise lockLevel is shifted left by 2 and
			// separatorType is added, e.g. 1 and 2 give 6.
			output.write(noteDoc.encrypted ? 32 : (noteDoc.lockLevel << 2)
					+ noteDoc.separatorType);
			CommonUtils.writeByteString(output, noteDoc.separatorText);
			flags = noteDoc.bold ? 1 : 0;
			output.write(noteDoc.italic ? flags | 2 : flags);
			output.write(noteDoc.numberingStyle & 255);
			output.write(noteDoc.indentLevel & 255);
			output.write(noteDoc.textDirection);
			CommonUtils
					.writeShortString(output, noteDoc.typefaceName, localChecksum);
			flags = 0;
			// Bit 1 tells the server there are no attachments to expect.
			if (attachMap.isEmpty()) {
				flags |= 1;
			}
			if (noteDoc.rtl) {
				flags |= 2;
			}
			if (noteDoc.titleSet) {
				flags |= 8;
			}
			output.write(flags);
			CommonUtils.writeIntString(output, content, localChecksum);
			CommonUtils.writeIntString(output, paint, localChecksum);
			// The count is followed by name, hash and size for each entry; sizes fit int32 because
			// syncNote keeps the total below Integer.MAX_VALUE.
			CommonUtils
					.writeShort(output, (short) attachMap.size(), localChecksum);
			Collection<AttachmentFile> attachList = attachMap.values();
			for (AttachmentFile attachEntry : attachList) {
				CommonUtils.writeByteString(output, attachEntry.name);
				CommonUtils.writeByteString(output, attachEntry.hash);
				CommonUtils.writeInt32(output, (int) attachEntry.size,
						localChecksum);
			}
		}
	}

	/**
	 * A parse error after the status is only printed, so the result keeps status 0 with whatever
	 * fields were read before it.
	 */
	private static NoteSyncClient parseResponse(byte[] responseData) {
		int status = SyncBase.parseStatus(responseData);
		NoteSyncClient result = new NoteSyncClient(status);
		if (status == 0) {
			byte[] tempBuffer = new byte[8];
			byte[] data = responseData;
			ByteArrayInputStream input = null;
			try {
				input = new ByteArrayInputStream(data);
				// The first three bytes are skipped before the token field.
				input.skip(3);
				result.syncToken = CommonUtils
						.readStringWithShortLength(input, tempBuffer);
				if (result.syncToken == null) {
					result.flags = input.read();
					result.timestamp = CommonUtils.readInt(input, tempBuffer);
					result.revision = CommonUtils.readInt(input, tempBuffer);
				} else {
					// A count of zero or less leaves deletedIds null, which syncNote checks before
					// using it.
					short deletedCount = CommonUtils.readShort(input, tempBuffer);
					if (deletedCount > 0) {
						result.deletedIds = new String[deletedCount];
						for (int i = 0; i < deletedCount; i++)
							result.deletedIds[i] = CommonUtils.readShortString(input);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (input != null) {
					try {
						input.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return result;
	}

}
