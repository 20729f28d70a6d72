/*
 * Serializes a note's metadata and, where needed, its rich and plain texts into a binary body,
 * then posts it to the sync server. uploadNote compares the local snapshot with the server
 * snapshot to decide which texts to send. Small texts stay inline; a text over 307200 characters
 * moves into a multipart part, which postMultipart sends to a URL from requestUploadUrl.
 * uploadNoteContent sends a chosen subset of texts inline only, through writeNoteHeader. Both
 * methods check the note's page entry under NoteRegistry.lock before and after serializing, and
 * read credentials under the SyncState lock; they return 0 on success or a nonzero status code.
 */
package com.selrara.fiinote.sync.remote;

import android.os.Build;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.RecordList;
import com.selrara.fiinote.storage.notes.RecordTimes;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.sync.SyncBase;
import com.selrara.fiinote.sync.UploadCancel;
import com.selrara.fiinote.util.Base64Codec;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Holds only static upload routines. The unqualified buffer used in postMultipart and
 * requestUploadUrl is the static field inherited from SyncBase, the same array passed as
 * SyncBase.buffer to HttpClient.post.
 */
public final class ItemSyncer extends SyncBase {

    /**
     * Upload note to server.
     */
    public static int uploadNote(NoteSnapshot localNoteSnapshot, NoteSnapshot serverNoteSnapshot, byte[] buffer,
                                 SyncCheck callback, boolean deferPaintUpload) {
        // fa is dereferenced below without a null check, so callers must pass a path for which
        // storeOf returns a store.
        NotebookManager fa = NoteRegistry.storeOf(localNoteSnapshot.path);
        final SyncState syncManager = SyncState.getInstance();
        // With no sync session, nothing is serialized or sent and status 4 is returned.
        if (syncManager == null) {
            return 4;
        }
        String tnote;
        String tp;
        String token;
        String email;
        boolean clearRich;
        boolean clearCanvas;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        synchronized (NoteRegistry.lock) {
            NoteEntry entry = fa.getPage(localNoteSnapshot.title);
            // The page must still exist and its syncTime must equal the snapshot's created value;
            // otherwise the upload is abandoned with 4 and the title is logged with whether the
            // entry was missing.
            if (entry == null || entry.syncTime != localNoteSnapshot.created) {
                AppSettings.userList.log(31, localNoteSnapshot.title + (entry == null));
                return 4;
            }
        }
        // The session lock is held from reading the credentials through serializing the whole
        // body; the network calls happen only after it is released.
        synchronized (syncManager.lock) {
            email = syncManager.token;
            token = syncManager.getPayload();
            // Aborts with 4 when no token is stored or when isExpired reports true for
            // 2,592,000,000 ms, which is 30 days.
            if (email == null || syncManager.isExpired(2592000000L)) {
                AppSettings.userList.log(28);
                return 4;
            }
            final File file = new File(NoteDocument.getNoteFile(localNoteSnapshot.path, localNoteSnapshot.title));
            final NoteDocument note = NoteDocument.readNoteFile(localNoteSnapshot.path, localNoteSnapshot.title, file, -1, false);
            // A missing file still uploads with note null, so the metadata fields fall back to
            // their defaults; only a file that exists but cannot be read returns 5.
            if (note == null && file.exists()) {
                return 5;
            }
            try {
                //oper code
                output.write(0);
                // A text must be sent when there is no usable server snapshot (null or locked) or
                // when its timestamp differs: modified governs the rich text and accessed the
                // plain text.
                final boolean checkRich = serverNoteSnapshot == null ||
                        serverNoteSnapshot.isLocked ||
                        serverNoteSnapshot.modified != localNoteSnapshot.modified;
                final boolean checkCanvas = serverNoteSnapshot == null ||
                        serverNoteSnapshot.isLocked ||
                        serverNoteSnapshot.accessed != localNoteSnapshot.accessed;
                tnote = note != null ? note.getRichText() : null;
                tp = note != null ? note.getPlainText() : null;
                // texts too long to inline are sent as separate multipart parts
                int lnote = tnote == null ? 0 : tnote.length();
                // 307200 is 300 × 1024 characters. A rich text above it is always kept out of the
                // body, and zeroing lnote keeps it out of the combined-size test below; it is
                // marked for multipart only when it has to be sent.
                if (lnote > 307200) {
                    lnote = 0;
                    clearRich = checkRich;
                } else {
                    clearRich = false;
                }
                final int lp = tp == null ? 0 : tp.length();
                // A plain text over the limit goes to multipart whenever it must be sent, whatever
                // the rich text's size.
                if (lp > 307200) {
                    clearCanvas = checkCanvas;
                } else if (lnote + lp > 307200) {
                    if (checkRich && (!checkCanvas || lnote > lp * 2)) {
                        clearCanvas = false;
                        clearRich = true;
                    } else if (checkCanvas) {
                        clearCanvas = true;
                    } else {
                        // Reached only when neither text needs sending, so nothing is moved out.
                        clearCanvas = false;
                    }
                } else {
                    clearCanvas = false;
                }
                // Texts moved to multipart are passed as null while the flags still follow
                // checkRich and checkCanvas, so writeNoteDelta writes that text's timestamp with a
                // null in place of its content.
                writeNoteDelta(output, email, token, localNoteSnapshot, serverNoteSnapshot, note, buffer,
                        clearRich ? null : tnote, checkRich, clearCanvas ? null : tp, checkCanvas);
                synchronized (NoteRegistry.lock) {
                    // The check is repeated because the file read and encoding ran outside
                    // NoteRegistry.lock; a page replaced in the meantime stops the upload before
                    // anything is sent.
                    NoteEntry entry = fa.getPage(localNoteSnapshot.title);
                    if (entry == null || entry.syncTime != localNoteSnapshot.created) {
                        AppSettings.userList.log(31, localNoteSnapshot.title + (entry == null));
                        return 4;
                    }
                }
            } catch (Exception xx) {
                // Any exception while building the body is logged with the title and ends the
                // upload with 4.
                AppSettings.userList.log(32, localNoteSnapshot.title + xx.toString());
                return 4;
            }
        }
        int result;
        final String fileUploadUrl;
        // The finished body is sent raw on the inline path, or Base64-encoded as the data field on
        // the multipart path.
        byte[] send = output.toByteArray();
        UploadCancel httpCheckCallback = new UploadCancel(callback, email, fa, localNoteSnapshot);

        //read upload url
        if (clearRich || clearCanvas) {
            // The upload URL is fetched only when some text was moved out; a null URL returns 3
            // before any record is added to the session.
            fileUploadUrl = requestUploadUrl(email, token, httpCheckCallback, true);
            if (fileUploadUrl == null) {
                AppSettings.userList.log(15);
                return 3;
            }
        } else {
            fileUploadUrl = null;
        }

        synchronized (syncManager.lock) {
            // The snapshot's times are appended to the title's record list before posting,
            // creating the list if absent, so the attempt stays recorded even when the request
            // fails.
            RecordList ne = syncManager.entries.get(localNoteSnapshot.title);
            if (ne == null) {
                ne = new RecordList(null);
                syncManager.entries.put(localNoteSnapshot.title, ne);
            }
            RecordTimes cd = new RecordTimes();
            cd.id = localNoteSnapshot.created;
            cd.endTime = localNoteSnapshot.accessed;
            cd.startTime = localNoteSnapshot.modified;
            ne.add(cd);
            syncManager.setDirty(true);
        }
        //upload note

        if (!clearCanvas && !clearRich) {
            // Everything fits inline, so the raw body goes to up_2.jsp and parseStatus turns the
            // reply into the status code.
            result = SyncBase.parseStatus(HttpClient.post(AppSettings.baseUrl + "/sync/up_2.jsp", send,
                    httpCheckCallback, SyncBase.buffer));
        } else {
            // Only the texts that were moved out are attached as parts; the data field carries the
            // Base64 text of the same body.
            result = postMultipart(fileUploadUrl, Base64Codec.encode(send),
                    clearRich ? tnote : null,
                    clearCanvas ? tp : null, callback);
        }
        // Any nonzero status is logged and returned unchanged, and the record appended above is
        // left in place.
        if (result != 0) {
            AppSettings.userList.log(16);
        } else {
            // The session is fetched again rather than reusing syncManager; if none exists now,
            // the call reports 4 even though the server returned 0.
            SyncState latest = SyncState.getInstance();
            if (latest == null) {
                result = 4;
            } else {
                synchronized (latest.lock) {
                    RecordTimes cd = new RecordTimes();
                    RecordList ne = new RecordList(cd);
                    // On success the title's list is replaced by a new RecordList built around
                    // this upload's times, dropping records appended by earlier attempts.
                    latest.entries.put(localNoteSnapshot.title, ne);
                    cd.id = localNoteSnapshot.created;
                    cd.endTime = localNoteSnapshot.accessed;
                    cd.startTime = localNoteSnapshot.modified;
                    if (serverNoteSnapshot != null && deferPaintUpload) {
                        // createdTime only moves forward: it takes the server snapshot's id when
                        // that is larger, and only when deferPaintUpload is set.
                        if (latest.createdTime < serverNoteSnapshot.id) {
                            latest.createdTime = serverNoteSnapshot.id;
                        }
                    }
                    latest.setDirty(true);
                }
            }
        }
        return result;
    }

    /**
     * Uploads the current metadata plus the texts the caller selects, always inline to up2_2.jsp,
     * with no server snapshot to compare against and no multipart fallback. Returns 4 for a
     * missing session, stale page, expired credentials or encoding error, 5 when the note cannot
     * be read, otherwise the parsed server status.
     */
    public static int uploadNoteContent(NoteSnapshot localNoteSnapshot, boolean uploadRich, boolean uploadCanvas,
                                        byte[] buffer, SyncCheck callback) {
        NotebookManager fa = NoteRegistry.storeOf(localNoteSnapshot.path);
        SyncState syncManager = SyncState.getInstance();
        if (syncManager == null) {
            return 4;
        }

        String email;
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        synchronized (NoteRegistry.lock) {
            NoteEntry entry = fa.getPage(localNoteSnapshot.title);
            if (entry == null || entry.syncTime != localNoteSnapshot.created) {
                AppSettings.userList.log(31, localNoteSnapshot.title + (entry == null));
                return 4;
            }
        }
        synchronized (syncManager.lock) {
            email = syncManager.token;
            String tp = syncManager.getPayload();
            if (email == null || syncManager.isExpired(2592000000L)) {
                AppSettings.userList.log(28);
                return 4;
            }
            final File file = new File(NoteDocument.getNoteFile(localNoteSnapshot.path, localNoteSnapshot.title));
            final NoteDocument note = NoteDocument.readNoteFile(localNoteSnapshot.path, localNoteSnapshot.title, file, -1, false);
            // Unlike uploadNote, a null note returns 5 even when the file does not exist, so this
            // path never sends default metadata.
            if (note == null) {
                return 5;
            }
            try {
                output.write(0);
                final String tnote = uploadRich && note != null ? note.getRichText() : null;
                final String tp2 = uploadCanvas && note != null ? note.getPlainText() : null;
                // A selected text longer than 307200 characters is dropped: its flag is false, so
                // writeNoteHeader writes neither its timestamp nor its content.
                final boolean uploadedRich = tnote != null && tnote.length() <= 307200 && uploadRich;
                final boolean uploadedCanvas = tp2 != null && tp2.length() <= 307200 && uploadCanvas;
                writeNoteHeader(output, email, tp, localNoteSnapshot, note, buffer, tnote, uploadedRich, tp2, uploadedCanvas);
                synchronized (NoteRegistry.lock) {
                    NoteEntry entry = fa.getPage(localNoteSnapshot.title);
                    if (entry == null || entry.syncTime != localNoteSnapshot.created) {
                        AppSettings.userList.log(31, localNoteSnapshot.title + (entry == null));
                        return 4;
                    }
                }
            } catch (Exception xx) {
                AppSettings.userList.log(43, localNoteSnapshot.title + xx.toString());
                return 4;
            }
        }
        byte[] send = output.toByteArray();
        // The session's record lists are not touched here; only the parsed server status is
        // returned.
        return SyncBase.parseStatus(HttpClient.post(
                AppSettings.baseUrl + "/sync/up2_2.jsp",
                send,
                new UploadCancel(callback, email, fa, localNoteSnapshot),
                SyncBase.buffer));
    }

    /**
     * Posts a multipart request: a text data field, then an optional content part with the rich
     * text and an optional paint part with the plain text. Returns 4 when the callback reports
     * cancellation before connecting or before a part is written, 3 on an exception or a non-200
     * response, otherwise the parsed reply.
     */
    private static int postMultipart(final String url, String data, String tnote, String tp, SyncCheck callback) {
        // Stays 3 when the response code is not HTTP_OK, since the body is then never read.
        int result = 3;
        if (callback != null && callback.isCancelled()) {
            AppSettings.userList.log(29);
            return 4;
        }
        HttpURLConnection connection = null;
        OutputStream outStream = null;
        InputStream inStream = null;
        String lineEnd = "\r\n";
        String twoHyphens = "--";
        String boundary = "--------------------------2slde3sdls4sd";
        try {
            URL url0 = new URL(url);
            int lenData = 0;
            byte[] bufferData;
            byte[] bufferNote = null;
            byte[] bufferP = null;
            StringBuilder head;
            connection = (HttpURLConnection) url0.openConnection();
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
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;" + " boundary=" + boundary);


            head = new StringBuilder();
            head.append(twoHyphens);
            head.append(boundary);
            head.append(lineEnd);
            head.append("Content-Disposition:form-data; name=\"data\"" + lineEnd + lineEnd);
            head.append(data);
            head.append(lineEnd);
            // The data part is converted to bytes here because buildMultipartPart clears and
            // reuses the same builder.
            bufferData = head.toString().getBytes("utf-8");
            lenData = bufferData.length;
            // The closing delimiter starts with a line break, which ends the last part's content.
            String end = lineEnd + twoHyphens + boundary + twoHyphens + lineEnd;
            byte[] bufferEnd = end.getBytes("utf-8");
            if (tnote != null) {
                bufferNote = buildMultipartPart(head, boundary, lineEnd, "content",
                        tp != null ? tnote + lineEnd : tnote);
                lenData += bufferNote.length;
            }
            if (tp != null) {
                bufferP = buildMultipartPart(head, boundary, lineEnd, "paint", tp);
                lenData += bufferP.length;
            }

            // From API 19 the exact byte count of every part plus the closing delimiter is
            // declared, which is why all parts are encoded before the stream is opened; below that
            // no streaming mode is set.
            if (Build.VERSION.SDK_INT >= 19) {
                connection.setFixedLengthStreamingMode(lenData + bufferEnd.length);
            }

            //write head
            outStream = connection.getOutputStream();
            // Cancellation is polled between writes; each exit disconnects and returns 4 without
            // sending the remaining parts.
            if (callback != null && callback.isCancelled()) {
                AppSettings.userList.log(29);
                connection.disconnect();
                return 4;
            }
            outStream.write(bufferData);
            //note
            if (tnote != null) {
                if (callback != null && callback.isCancelled()) {
                    AppSettings.userList.log(29);
                    connection.disconnect();
                    return 4;
                }
                outStream.write(bufferNote);
            }
            //paint
            if (tp != null) {
                if (callback != null && callback.isCancelled()) {
                    AppSettings.userList.log(29);
                    connection.disconnect();
                    return 4;
                }
                outStream.write(bufferP);
            }
            //end
            outStream.write(bufferEnd);
            outStream.flush();
            outStream.close();

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
                int size = -1;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                do {
                    // The inherited shared buffer is the scratch array; reading continues until
                    // end of stream and zero-length reads add nothing.
                    size = inStream.read(buffer);
                    if (size > 0) {
                        baos.write(buffer, 0, size);
                    }
                } while (size != -1);
                result = SyncBase.parseStatus(baos.toByteArray());
            }
        } catch (Exception ex) {
            // Any error, including a connect or read timeout after 30000 ms, disconnects and
            // yields 3.
            if (connection != null) {
                connection.disconnect();
            }
            ex.printStackTrace();
            result = 3;
        } finally {
            // Close failures are ignored, so they cannot replace the result already computed.
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception e) {
            }
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Gets the destination URL to which to send multi-part POST request.
     */
    public static String requestUploadUrl(String email, String me, SyncCheck callback, boolean u) {
        // Returns a fixed endpoint when the session has directUpload set, upp_2.jsp when u is true
        // and uptpl2_2.jsp otherwise; else it asks curl2_2.jsp for a URL. Returns null when there
        // is no session, the reply is null or empty, or it cannot be decoded.
        final SyncState syncManager = SyncState.getInstance();
        String sn = null;
        if (syncManager != null) {
            if (syncManager.directUpload) {
                return AppSettings.baseUrl + (u ? "/sync/upp_2.jsp" : "/sync/uptpl2_2.jsp");
            }
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                //oper code
                baos.write(0);
                //email
                CommonUtils.writeByteString(baos, email);
                //me
                CommonUtils.writeByteString(baos, me);
                //other
                baos.write(u ? 1 : 2);
            } catch (Exception ex) {
            }
            // The request is op byte 0, the email and me strings, then 1 when u is true and 2
            // otherwise.
            byte[] ss = baos.toByteArray();
            byte[] res = HttpClient.post(AppSettings.baseUrl + "/sync/curl2_2.jsp", ss, callback, buffer);
            if (res != null && res.length != 0) {
                try {
                    // The whole reply body, decoded as UTF-8, is taken as the upload URL.
                    sn = new String(res, "UTF-8");
                } catch (java.io.UnsupportedEncodingException e) {
                }
            }
        }
        return sn;
    }


    /**
     * Writes the field layout shared with writeNoteDelta for an upload without a server snapshot:
     * created fills both id slots, the label list is always empty, and the rich and canvas bits
     * come from the uploadRich and uploadCanvas arguments. Every note field has a default when
     * note is null.
     */
    private static void writeNoteHeader(OutputStream output, String email, String me,
                                        NoteSnapshot localNoteSnapshot,
                                        NoteDocument note, byte[] buffer,
                                        String tnote, boolean uploadRich, String tp, boolean uploadCanvas) throws IOException {

        //email
        CommonUtils.writeByteString(output, email);
        //me,
        CommonUtils.writeByteString(output, me);
        //id,
        CommonUtils.writeByteString(output, localNoteSnapshot.title);
        // In writeNoteDelta this first long is the server's created value; with no server snapshot
        // here, the local created value is written twice.
        CommonUtils.writeLong(output, localNoteSnapshot.created, buffer);
        CommonUtils.writeLong(output, localNoteSnapshot.created, buffer);
        CommonUtils.writeShortString(output, note != null ? note.titleOverride : null, buffer);
        CommonUtils.writeShortString(output, NoteRegistry.stripSection(localNoteSnapshot.path), buffer);
        CommonUtils.writeLong(output, localNoteSnapshot.sequence, buffer);
        CommonUtils.writeIntString(output, localNoteSnapshot.summary, buffer);
        CommonUtils.writeByteString(output, note != null ? note.label : null);
        CommonUtils.writeUnsignedShort(output, note != null ? note.zoomPercent : 0, buffer);
        CommonUtils.writeShort(output, (short) (note != null ? note.bulletStyle : -1), buffer);
        // pageLines is offset by one, so a note with pageLines 0 writes 1, distinct from the 0
        // written when there is no note.
        CommonUtils.writeUnsignedShort(output, (note != null ? note.pageLines + 1 : 0), buffer);
        output.write(note != null ? note.spacingMode : 0);
        output.write(note != null ? note.paragraphIndent : 0);
        CommonUtils.writeInt32(output, note != null ? note.spacingValue : 0, buffer);
        output.write(note != null ? note.fontColor : 0);
        CommonUtils.writeInt32(output, note != null ? note.fontSize : 0, buffer);
        CommonUtils.writeUnsignedShort(output, note != null ? note.fontStyle : 0, buffer);
        CommonUtils.writeShortString(output, note != null ? note.fontFamily : null, buffer);
        output.write(note != null ? note.displayMode : 0);
        // OutputStream.write keeps only the low byte. Encrypted notes write 32; others write
        // lockLevel shifted left by 2 plus separatorType, so lockLevel 2 with separatorType 1
        // gives 9.
        output.write(note != null ? (note.encrypted ? 32 : (note.lockLevel << 2) + note.separatorType) : 0);
        CommonUtils.writeByteString(output, note != null ? note.separatorText : null);
        //note flag bits
        final byte flag2 = (byte) ((note != null && note.bold ? 1 : 0) |
                ((note != null && note.italic ? 1 : 0) << 1));
        // Bit 0 is bold and bit 1 italic, so a bold italic note writes 3.
        output.write(flag2);
        // Masking sends the no-note value -1 as 255.
        output.write((note != null ? note.numberingStyle : -1) & 0xff);
        output.write((note != null ? note.indentLevel : -1) & 0xff);
        output.write(note != null ? note.textDirection : 0);
        CommonUtils.writeShortString(output, note != null ? note.typefaceName : null, buffer);
        //note tags
        localNoteSnapshot.owner.writeTo(output, buffer);
        //nbList
        localNoteSnapshot.labels = new String[0];
        // The snapshot's labels are reset to empty, and a zero count is written where
        // writeNoteDelta puts its label-removal list.
        CommonUtils.writeShort(output, (short) 0, buffer);
        String sec = NoteRegistry.baseSectionOf(localNoteSnapshot.path);
        //note flags
        byte flag = (byte) (sec == "##trashbox/" ? 3 : 1);
        // Sections are compared with == against the literals, so these bits are set only when
        // baseSectionOf returns those exact string instances; trash gives the base value 3 (bits 0
        // and 1), archive adds 4.
        if (sec == "##archive/") {
            flag |= 4;
        }
        if (note != null && note.encrypted) {
            flag |= 8;
        }
        if (note != null && note.passEnabled) {
            flag |= 0x10;
        }
        if (uploadRich) {
            flag |= 0x20;
        }
        if (uploadCanvas) {
            flag |= 0x40;
        }
        flag |= (note != null && note.ensureCoordinate ? 0x80 : 0x0);
        output.write(flag);

        // The coordinate bytes follow the flag byte only when bit 0x80 is set, so a reader must
        // check that bit before parsing further.
        if (note != null && note.ensureCoordinate) {
            CommonUtils.writeBytes(output, note.coordinate, buffer);
        }
        //sync acts
        int acts = 0;
        // Each snapshot act flag sets the bit matching its name; with actFlag1 and actFlag8 set
        // the byte is 9, and actFlag64 on the note adds 0x40.
        if (localNoteSnapshot.actFlag1) {
            acts = 1;
        }
        if (localNoteSnapshot.actFlag2) {
            acts |= 2;
        }
        if (localNoteSnapshot.actFlag4) {
            acts |= 4;
        }
        if (localNoteSnapshot.actFlag8) {
            acts |= 8;
        }
        if (localNoteSnapshot.actFlag16) {
            acts |= 0x10;
        }
        if (note != null && note.hasActFlag32()) {
            acts |= 0x20;
        }
        output.write(note != null && note.actFlag64 ? acts | 0x40 : acts);
        //rich note
        if (uploadRich) {
            // Each text is preceded by its timestamp, modified for the rich text and accessed for
            // the plain text, and both appear only when their flag bit is set.
            CommonUtils.writeLong(output, localNoteSnapshot.modified, buffer);
            CommonUtils.writeIntString(output, tnote, buffer);
        }
        //canvas
        if (uploadCanvas) {
            CommonUtils.writeLong(output, localNoteSnapshot.accessed, buffer);
            CommonUtils.writeIntString(output, tp, buffer);
        }
    }

    /**
     * Writes the delta body for uploadNote. The layout matches writeNoteHeader, except that the
     * first id is the server's created value and a list of labels to remove follows the tags. The
     * flag bits also record label equality and which texts differ from the server snapshot. A null
     * or locked compareNS counts as no server copy.
     */
    private static void writeNoteDelta(OutputStream output, String email, String me,
                                       NoteSnapshot localNoteSnapshot, NoteSnapshot compareNS,
                                       NoteDocument note, byte[] buffer,
                                       String tnote, boolean uploadRich, String tp, boolean uploadCanvas) throws IOException {

        //email,me,id
        CommonUtils.writeByteString(output, email);
        CommonUtils.writeByteString(output, me);
        CommonUtils.writeByteString(output, localNoteSnapshot.title);
        // -1 marks that there is no usable server copy.
        CommonUtils.writeLong(output, compareNS == null || compareNS.isLocked ? -1 : compareNS.created,
                buffer);
        CommonUtils.writeLong(output, localNoteSnapshot.created, buffer);
        CommonUtils.writeShortString(output, note != null ? note.titleOverride : null, buffer);
        CommonUtils.writeShortString(output, NoteRegistry.stripSection(localNoteSnapshot.path), buffer);
        CommonUtils.writeLong(output, localNoteSnapshot.sequence, buffer);
        CommonUtils.writeIntString(output, localNoteSnapshot.summary, buffer);
        CommonUtils.writeByteString(output, note != null ? note.label : null);
        CommonUtils.writeUnsignedShort(output, note != null ? note.zoomPercent : 0, buffer);
        CommonUtils.writeShort(output, (short) (note != null ? note.bulletStyle : -1), buffer);
        CommonUtils.writeUnsignedShort(output, (note != null ? note.pageLines + 1 : 0), buffer);
        output.write(note != null ? note.spacingMode : 0);
        output.write(note != null ? note.paragraphIndent : 0);
        CommonUtils.writeInt32(output, note != null ? note.spacingValue : 0, buffer);
        output.write(note != null ? note.fontColor : 0);
        CommonUtils.writeInt32(output, note != null ? note.fontSize : 0, buffer);
        CommonUtils.writeUnsignedShort(output, note != null ? note.fontStyle : 0, buffer);
        CommonUtils.writeShortString(output, note != null ? note.fontFamily : null, buffer);
        output.write(note != null ? note.displayMode : 0);
        output.write(note != null ? (note.encrypted ? 32 : (note.lockLevel << 2) + note.separatorType) : 0);
        CommonUtils.writeByteString(output, note != null ? note.separatorText : null);
        //note flag bits
        final byte flag2 = (byte) ((note != null && note.bold ? 1 : 0) |
                ((note != null && note.italic ? 1 : 0) << 1));
        output.write(flag2);
        output.write((note != null ? note.numberingStyle : -1) & 0xff);
        output.write((note != null ? note.indentLevel : -1) & 0xff);
        output.write(note != null ? note.textDirection : 0);
        CommonUtils.writeShortString(output, note != null ? note.typefaceName : null, buffer);
        //note tags
        localNoteSnapshot.owner.writeTo(output, buffer);

        //nbList
        HashSet<String> nbList = new HashSet<String>();
        // collectFiles fills nbList, and the result is also stored on the local snapshot's labels,
        // replacing whatever was there.
        if (note != null) {
            note.collectFiles(nbList, false, null, true);
            localNoteSnapshot.labels = nbList.toArray(new String[0]);
        } else {
            localNoteSnapshot.labels = new String[0];
        }
        //nbClearList
        String[] nbClearList;
        // The removal list holds server labels that are absent locally, written as a short count
        // and then one string each; with server {a,b} and local {b,c}, it writes 1 then a.
        if (compareNS != null && !compareNS.isLocked) {
            HashSet<String> s1 = new HashSet<String>();
            for (String s : compareNS.labels) {
                if (!nbList.contains(s)) {
                    s1.add(s);
                }
            }
            nbClearList = s1.toArray(new String[0]);
            if (nbClearList != null) {
                CommonUtils.writeShort(output, (short) nbClearList.length,
                        buffer);
                for (int i = 0; i < nbClearList.length; ++i) {
                    CommonUtils.writeByteString(output, nbClearList[i]);
                }
            } else {
                CommonUtils.writeShort(output, (short) 0,
                        buffer);
            }
            s1.clear();
            // sameNbList is set true only if every local label also appears on the server; in the
            // example above, c makes it false.
            compareNS.sameNbList = true;
            for (String s : compareNS.labels) {
                s1.add(s);
            }
            Iterator<String> it = nbList.iterator();
            while (it.hasNext()) {
                if (!s1.contains(it.next())) {
                    compareNS.sameNbList = false;
                    break;
                }
            }
        } else {
            CommonUtils.writeShort(output, (short) 0, buffer);
        }


        String sec = NoteRegistry.baseSectionOf(localNoteSnapshot.path);
        //note flags
        byte flag = 0;
        // Bit 0 takes sameNbList when there is a server copy, otherwise whether the note has no
        // labels.
        if (compareNS != null && !compareNS.isLocked ? compareNS.sameNbList : nbList.isEmpty()) {
            flag |= 0x1;
        }
        if (sec == "##trashbox/") {
            flag |= 0x2;
        }
        if (sec == "##archive/") {
            flag |= 0x4;
        }
        if (note != null && note.encrypted) {
            flag |= 0x8;
        }
        if (note != null && note.passEnabled) {
            flag |= 0x10;
        }
        // These bits repeat the checkRich and checkCanvas tests from uploadNote, so they stay set
        // even when that text was moved to a multipart part and written as null here.
        if (compareNS == null || compareNS.isLocked || compareNS.modified != localNoteSnapshot.modified) {//rich
            flag |= 0x20;
        }
        if (compareNS == null || compareNS.isLocked || compareNS.accessed != localNoteSnapshot.accessed) {//canvas
            flag |= 0x40;
        }
        flag |= (note != null && note.ensureCoordinate ? 0x80 : 0x0);

        output.write(flag);

        if (note != null && note.ensureCoordinate) {
            CommonUtils.writeBytes(output, note.coordinate, buffer);
        }
        //sync acts
        int acts = 0;
        if (localNoteSnapshot.actFlag1) {
            acts = 1;
        }
        if (localNoteSnapshot.actFlag2) {
            acts |= 2;
        }
        if (localNoteSnapshot.actFlag4) {
            acts |= 4;
        }
        if (localNoteSnapshot.actFlag8) {
            acts |= 8;
        }
        if (localNoteSnapshot.actFlag16) {
            acts |= 0x10;
        }
        if (note != null && note.hasActFlag32()) {
            acts |= 0x20;
        }
        output.write(note != null && note.actFlag64 ? acts | 0x40 : acts);
        //rich note
        if (uploadRich) {
            CommonUtils.writeLong(output, localNoteSnapshot.modified, buffer);
            CommonUtils.writeIntString(output, tnote, buffer);
        }
        //canvas
        if (uploadCanvas) {
            CommonUtils.writeLong(output, localNoteSnapshot.accessed, buffer);
            CommonUtils.writeIntString(output, tp, buffer);
        }

    }

    /**
     * build multipart section
     */
    public static byte[] buildMultipartPart(StringBuilder head, String boundary, String lineEnd, String uploadAttributeName, String content)
            throws UnsupportedEncodingException {
        // The builder is cleared and reused, so the caller must already have converted any earlier
        // content to bytes.
        head.setLength(0);
        head.append("--");
        head.append(boundary);
        head.append(lineEnd);
        // Each part gets a fresh filename from NoteEntry.randomId(). The content is appended
        // without a trailing line break, which the caller supplies.
        head.append("Content-Disposition:form-data; name=\"" + uploadAttributeName + "\"; filename=\"" + NoteEntry.randomId() + "\"" + lineEnd);
        head.append("Content-Type:application/octet-stream" + lineEnd + lineEnd);
        head.append(content);
        return head.toString().getBytes(
                "utf-8");
    }

}
