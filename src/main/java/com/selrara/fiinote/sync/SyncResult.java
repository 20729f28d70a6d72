/*
 * Fetches one note from the sync server, decodes the binary reply, and turns it into a
 * NoteDocument plus a NoteSnapshot for the caller. sync and syncNote follow the same path. Each
 * reads the token and payload under the SyncState lock, checks that the local record still matches
 * the previous snapshot, and posts a request. The reply goes through parseResponse, and body text
 * is fetched with downloadBody when a flag bit asks for it. Each then rechecks for local edits
 * under the lock before building the document. Only syncNote moves the note's folder between
 * sections, saves the note, and updates and persists SyncState; parseResponse also writes into the
 * snapshot it is given.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.NoteSnapshot;
import com.selrara.fiinote.storage.notes.RecordList;
import com.selrara.fiinote.storage.notes.RecordTimes;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.StringList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

/**
 * Result object for a single-note sync operation.
 */
public final class SyncResult extends SyncBase {

    // ── Header fields ─────────────────────────────────────────────────
    public String title;
    public int offsetX;
    public int offsetY;
    public String groupName;
    public int versionCode;
    public int revisionCount;

    // ── Note metadata ─────────────────────────────────────────────────
    public boolean exportFlag;
    public boolean trashed;
    public boolean hasAttachments;
    public int textMode;
    public int colorIndex;
    public boolean isPinned;
    public boolean isHidden;
    public int alignment;
    public String passwordHash;
    public int pageSize;
    public boolean encrypted;
    public boolean shared;
    public int sortOrder;
    public int revision;
    public String fingerprint;
    public String attachmentKey;
    public StringList attachments = new StringList();
    public int colorScheme;
    public int encodingMode;
    public int timestampMillis;
    public int zoomLevel;
    public String category;
    public int priority;
    public boolean isFavorite;
    public boolean isEncrypted;

    // ── Content payload ───────────────────────────────────────────────
    public boolean hasBodyFile;
    public boolean hasExtraFile;
    public String bodyText;
    public String extraText;
    public NoteSnapshot note;
    public NoteDocument document;

    /**
     * Results are only created through this constructor; the callers here proceed only on status
     * 0, use 4 for local rejections or undecodable replies, and use 3 when a body download fails.
     */
    private SyncResult(int resultStatus) {
        status = resultStatus;
    }

    // ── Full sync path ─────────────────────────────────────────────────

    public static SyncResult sync(
            NoteSnapshot expected,
            NoteSnapshot snapshot,
            byte[] wtk,
            SyncCheck cancel)
    {
        // p stays null when there is no local snapshot, and that null is passed on to UploadCancel
        // and SyncManager.isLocallyChanged.
        NotebookManager p = null;
        NoteDocument old = null;
        if(snapshot != null)
            p = NoteRegistry.storeOf(snapshot.path);
        SyncState state = SyncState.getInstance();
        if( state == null )
            return new SyncResult(4);

        String token;
        String deviceId;
        synchronized( state.lock ){
            token = state.token;
            deviceId = state.getPayload();
            // 2592000000 ms is 30 days (30 × 86,400,000), the age limit passed to isExpired; a
            // missing token or an expired state aborts before any network traffic.
            if( token == null || state.isExpired(2592000000L) ){
                AppSettings.userList.report(28);
                return new SyncResult(4);
            }

            if(snapshot != null)
            {
                // The lock order is state.lock first, then NoteRegistry.lock; other code that
                // takes both should keep this order.
                synchronized ( NoteRegistry.lock )
                {
                    NoteEntry current = p.getPage(snapshot.title);
                    // The stored page must still carry the syncTime recorded in the snapshot; a
                    // missing page or a different time means the local copy changed, so the sync
                    // is refused with status 4.
                    if( current == null || current.syncTime != snapshot.created )
                    {
                        AppSettings.userList.report(31, snapshot.title + (current == null));
                        return new SyncResult(4);
                    }
                }
                // The current document is loaded under state.lock so that a partial reply can
                // later be merged into it instead of replacing it.
                old = NoteDocument.readNoteFile( snapshot.path, snapshot.title, new File( NoteDocument.getNoteFile( snapshot.path, snapshot.title) ), -1, false );
            }
        }

        ByteArrayOutputStream str = new ByteArrayOutputStream();
        SyncResult result;
        try   {
            // Request layout: a zero byte, then token, payload and title as byte strings, then
            // three longs written with wtk.
            str.write(0);

            CommonUtils.writeByteString(str, token);
            CommonUtils.writeByteString(str, deviceId);
            CommonUtils.writeByteString(str, expected.title);
            CommonUtils.writeLong(str, expected.created, wtk);

            // When no local document was loaded, -1 is sent for both timestamps instead of the
            // snapshot's values.
            CommonUtils.writeLong(str, old == null ? -1 : snapshot.modified, wtk);
            CommonUtils.writeLong(str, old == null ? -1 : snapshot.accessed, wtk);
        }
        catch (IOException ignore){	}

        // The UploadCancel wrapper lets the transfer stop if the caller cancels, the session token
        // changes, or the note is edited locally while the request is in flight.
        byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/dp2_2.jsp",
                str.toByteArray(), new UploadCancel(cancel, token, p, snapshot), buffer);
        // parseResponse writes path, sequence, sort order, flags and timestamps into expected, so
        // the caller's snapshot changes even when the result is rejected below.
        result = parseResponse(expected, response);
        // Rejects on a non-zero status, on a locked note, or when there is neither a loaded
        // document to merge into nor both texts; a server status 2 reaches here as status 0 with
        // isLocked set, so it gives report 33 and status 4.
        if( result.status != 0 || expected.isLocked || !(old != null || result.hasBodyFile && result.hasExtraFile)){
            if( result.status == 0 ){
                AppSettings.userList.report(33, "" + expected.isLocked + expected.title);
                return new SyncResult(4);
            } else {
                AppSettings.userList.report(34, expected.title + "_" + result.status);
                return result;
            }
        }

        // With exportFlag set, the string read into bodyText is sent as the scope of a second
        // request, and the downloaded text replaces it.
        if( result.hasBodyFile && result.exportFlag ){
            result.bodyText = downloadBody(token, deviceId, expected.title, result.bodyText, 3, cancel);
            if( result.bodyText == null ){
                AppSettings.userList.report(25, expected.title);
                result.status = 3;
                return result;
            }
        }
        if( result.hasExtraFile && result.trashed ){
            result.extraText = downloadBody(token, deviceId, expected.title, result.extraText, 3, cancel);
            if( result.extraText == null ){
                AppSettings.userList.report(26, expected.title);
                result.status = 3;
                return result;
            }
        }

        // The instance is fetched again after the network calls, and a null instance still ends
        // with status 4.
        state = SyncState.getInstance();
        if (state == null)
            return new SyncResult(4);
        synchronized ( state.lock )
        {
            // Local edits made during the download win: the downloaded data is dropped if the
            // local record changed.
            if(SyncManager.isLocallyChanged(p, snapshot)){
                AppSettings.userList.report(30);
                return new SyncResult(4);
            }

            // With both texts present a new document is built and any loaded one is discarded;
            // otherwise the check above guarantees old is non-null, and only the texts that
            // arrived overwrite it.
            if(result.hasBodyFile && result.hasExtraFile){
                old = new NoteDocument(expected.path, expected.title, result.groupName, null);
                old.encoded = result.hasAttachments;
                old.setRichText(result.bodyText);
                old.setPlainText( result.extraText );
            }
            else{
                old.encoded = result.hasAttachments;
                if( result.hasBodyFile ){
                    old.setRichText( result.bodyText );
                }
                if( result.hasExtraFile ){
                    old.setPlainText( result.extraText );
                }
            }

            // attachmentKey and the attachment list are only read from the reply when
            // hasAttachments is set, so they are copied only then.
            if( result.hasAttachments ){
                old.cipherIv = result.attachmentKey;
                old.extraAttachments = expected.labels;
                old.noteAttachments = result.attachments.toArray();
            }

            // The field pairing here does not follow the names (for example fingerprint goes to
            // fontFamily); syncNote repeats the same mapping, so a change to one should be made in
            // both.
            old.modifiedTime = expected.modified;
            old.contentModifiedTime = expected.accessed;
            old.titleOverride = result.title;
            old.noteId = expected.sequence;
            old.lastSaveTime = expected.created;
            old.category = expected.path;
            old.folder = result.groupName;
            old.zoomPercent = result.versionCode;
            old.bulletStyle = result.revisionCount;
            old.numberingStyle = result.offsetX;
            old.indentLevel = result.offsetY;
            old.spacingMode = result.textMode;
            old.spacingValue = result.pageSize;
            old.fontFamily = result.fingerprint;
            old.fontSize = result.zoomLevel;
            old.fontColor = result.alignment;
            old.fontStyle = result.timestampMillis;
            old.separatorType = result.encodingMode;
            old.bold = result.isPinned;
            old.italic = result.isHidden;
            old.lockLevel = result.colorScheme;
            old.encrypted = result.isFavorite;
            old.separatorText = result.category;
            old.displayMode = result.priority;
            old.rtl = result.isEncrypted;
            old.externalAttachments = result.encrypted;
            old.titleSet = result.shared;
            old.paragraphIndent = result.colorIndex;
            old.typefaceName = result.passwordHash;
            old.textDirection = result.sortOrder;
            old.pageLines = result.revision;
            // isShared ends up true only if every file that collectFiles reports exists in the
            // attachment directory; an empty set leaves it true.
            HashSet<String> labels = new HashSet<String>();
            String dir = NoteDocument.getAttachmentDir(expected.path, expected.title);
            old.collectFiles(labels, false, null, true);
            boolean isShared = true;
            for(String a : labels){
                if( !(new File(dir + a).exists()) ){
                    isShared = false;
                }
            }

            // sync does not save anything; the document and a fresh snapshot are handed back for
            // the caller to use.
            result.document = old;
            result.note = new NoteSnapshot(expected.title);
            // The chained assignment sets old.category to expected.path again, the value already
            // given to it above.
            result.note.path = old.category = expected.path;
            result.note.created = expected.created;
            result.note.isShared = isShared;
            result.note.labels = labels.toArray( new String[0] );
        }
        return result;
    }

    /**
     * Turns a server reply into a SyncResult and fills the given snapshot; a status of 2 is turned
     * into 0 with snapshot.isLocked set, and any other non-zero status is returned as it is.
     */
    private static SyncResult parseResponse(NoteSnapshot snapshot, byte[] data) {
        int status = SyncBase.parseStatus(data);
        if (status != 0) {
            if( status == 2 ){
                snapshot.isLocked = true;
                status = 0;
            }
            return new SyncResult(status);
        }

        // buf is an 8-byte scratch array shared by the CommonUtils readers for every fixed-width
        // field.
        byte[] buf = new byte[8];
        SyncResult result = new SyncResult(status);
        ByteArrayInputStream s = null;
        try {
            s = new ByteArrayInputStream(data);
            // The first three bytes of the reply are skipped before the fields are read.
            s.skip(3);

            result.title = CommonUtils.readStringWithShortLength(s, buf);
            String remotePath = CommonUtils.readStringWithShortLength(s, buf);
            // A remote path with a ".." segment is rejected with status 4 before it is stored in
            // the snapshot.
            if( hasParentSegment(remotePath) ){
                return new SyncResult(4);
            }
            snapshot.path = remotePath;
            snapshot.sequence = CommonUtils.readLong(s, buf);
            snapshot.sortOrder = CommonUtils.readInt(s, buf);
            result.groupName = CommonUtils.readShortString(s);
            result.versionCode = CommonUtils.readUnsignedShort(s, buf);
            result.revisionCount = CommonUtils.readShort(s, buf);
            // The wire value is stored minus one, so 0 becomes -1 and 5 becomes 4.
            result.revision = CommonUtils.readUnsignedShort(s, buf) - 1;
            result.textMode = s.read();
            result.colorIndex = s.read();
            result.pageSize = CommonUtils.readInt(s, buf);
            result.alignment = s.read();
            result.zoomLevel = CommonUtils.readInt(s, buf);
            result.timestampMillis = CommonUtils.readUnsignedShort(s, buf);
            result.fingerprint = CommonUtils.readStringWithShortLength(s, buf);
            result.priority = s.read();

            // Bit layout: bit 5 is isFavorite, bits 2–4 are colorScheme (0–7) and bits 0–1 are
            // encodingMode; for 45 (0b101101) these give true, 3 and 1.
            int flags1 = s.read();
            result.isFavorite = ((flags1 >> 5) & 1) == 1;
            result.colorScheme = (flags1 >> 2) & 7;
            result.encodingMode = flags1 & 3;
            result.category = CommonUtils.readShortString(s);

            int flags3 = s.read();
            result.isPinned = (flags3 & 1) == 1;
            result.isHidden = (flags3 & 2) == 2;

            // The byte casts make these signed offsets from -128 to 127, so 0xFF reads as -1.
            result.offsetX = (byte)s.read();
            result.offsetY = (byte)s.read();
            result.sortOrder = s.read();

            result.passwordHash = CommonUtils.readStringWithShortLength(s, buf);

            // Bit 0 means a label block follows, and bits 1–7 give isNew, isEncrypted, encrypted,
            // hasBodyFile, hasExtraFile, hasAttachments and shared.
            int flags5 = s.read();
            int hasLabels = flags5 & 1;
            snapshot.isNew = (flags5 & 2) == 2;
            result.isEncrypted = (flags5 & 4) == 4;
            result.encrypted = (flags5 & 8) == 8;
            result.hasBodyFile = (flags5 & 16) == 16;
            result.hasExtraFile = (flags5 & 32) == 32;
            result.hasAttachments = (flags5 & 64) == 64;
            result.shared = (flags5 & 128) == 128;

            // flags1 is reused for a second flag byte: bit 0 is exportFlag and bit 1 is trashed,
            // and these decide whether sync and syncNote call downloadBody.
            flags1 = s.read();
            result.exportFlag = (flags1 & 1) == 1;
            result.trashed = (flags1 & 2) != 0;
            if( result.hasAttachments ){
                result.attachmentKey = CommonUtils.readStringWithShortLength(s, buf);
                result.attachments.readFrom(s, buf);
            }

            // The local path is the remote one with a section prefix: "work" becomes
            // "##notes/work", or "##archive/work" when isNew is set.
            snapshot.path = snapshot.isNew ? "##archive/" + snapshot.path : "##notes/" + snapshot.path;
            if( hasLabels != 0 ){
                if( s.read() == 1 ){
                    snapshot.isShared = true;
                }
                else{
                    snapshot.isShared = false;
                }

                // A zero or negative count skips the loop; each entry is a value string followed
                // by its label name.
                short labelCount = CommonUtils.readShort(s, buf);
                for(int i = 0; i < labelCount; i++){
                    String d = CommonUtils.readStringWithShortLength(s, buf);
                    String labelName = CommonUtils.readShortString(s);
                    // Entries are keyed by label name, so a repeated name overwrites the earlier
                    // value and labels can end up shorter than labelCount.
                    snapshot.properties.put(labelName, d);
                }

                snapshot.labels = snapshot.properties.keySet().toArray(new String[0]);
                // The four timestamps are only read inside the label block; without it the
                // snapshot keeps the values it already had.
                snapshot.created = CommonUtils.readLong(s, buf);
                snapshot.revision = CommonUtils.readLong(s, buf);
                snapshot.modified = CommonUtils.readLong(s, buf);
                snapshot.accessed = CommonUtils.readLong(s, buf);
            }

            // Body and extra texts use int-length strings, unlike the short-length header strings.
            if( result.hasBodyFile ){
                result.bodyText = CommonUtils.readStringWithIntLength(s, buf);
            }
            if( result.hasExtraFile ){
                result.extraText = CommonUtils.readStringWithIntLength(s, buf);
            }

        } catch (Exception e){
            // Any exception while decoding gives status 4; fields already written into the
            // snapshot stay as they are.
            e.printStackTrace();
            return new SyncResult(4);
        }
        finally
        {
            if( s != null ) {
                try {
                    s.close();
                }
                catch (Exception e) {}
            }
        }

        return result;
    }

    /**
     * Splits on both slash and backslash and looks for a segment that is exactly "..": "a/../b"
     * and "a\..\b" give true, while "a..b" and null give false.
     */
    private static boolean hasParentSegment(String path) {
        if( path == null ){
            return false;
        }
        for(String part : path.split("[/\\\\]")){
            if( part.equals("..") ){
                return true;
            }
        }
        return false;
    }

    /**
     * Downloads a note from the server and saves it locally, moving the note's folder
     * over from the previous record when it lives in another section.
     */
    public static SyncResult syncNote(SyncSettings settings, NoteSnapshot newRecord,
                                      NoteSnapshot previous, byte[] wtk,
                                      SyncCheck cancel, boolean fullReplace, boolean forceEncrypt)
    {
        // Same preparation as in sync, but the cancel check is a DownloadCancel, and the result is
        // saved to disk and recorded in SyncState.
        NotebookManager p = null;
        NoteDocument old = null;
        if(previous != null)
            p = NoteRegistry.storeOf(previous.path);
        SyncState state = SyncState.getInstance();
        if( state == null )
            return new SyncResult(4);

        String token;
        String deviceId;
        synchronized ( state.lock )
        {
            token = state.token;
            deviceId = state.getPayload();
            // 2592000000 ms is 30 days, the same age limit used in sync.
            if( token == null || state.isExpired(2592000000L) ){
                AppSettings.userList.report(28);
                return new SyncResult(4);
            }

            if(previous != null)
            {
                // The lock order is state.lock, then NoteRegistry.lock, as in sync.
                synchronized ( NoteRegistry.lock )
                {
                    NoteEntry current = p.getPage(previous.title);
                    if( current == null || current.syncTime != previous.created )
                    {
                        AppSettings.userList.report(31, previous.title + (current == null));
                        return new SyncResult(4);
                    }
                }
                old = NoteDocument.readNoteFile( previous.path, previous.title, new File( NoteDocument.getNoteFile( previous.path, previous.title) ), -1, false );
            }
        }

        ByteArrayOutputStream str = new ByteArrayOutputStream();
        SyncResult result;
        try   {
            str.write(0);

            CommonUtils.writeByteString(str, token);
            CommonUtils.writeByteString(str, deviceId);
            CommonUtils.writeByteString(str, newRecord.title);
            CommonUtils.writeLong(str, newRecord.created, wtk);

            CommonUtils.writeLong(str, old == null ? -1 : previous.modified, wtk);
            CommonUtils.writeLong(str, old == null ? -1 : previous.accessed, wtk);
        }
        catch (IOException ignore){	}

        // DownloadCancel applies the same test as UploadCancel: caller cancel, a changed token, or
        // a local edit.
        byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/dp2_2.jsp",
                str.toByteArray(), new DownloadCancel(cancel, token, p, previous), buffer);
        result = parseResponse(newRecord, response);
        // Same acceptance rule as in sync: status 0, not locked, and either a loaded document or
        // both texts.
        if( result.status != 0 || newRecord.isLocked || !(old != null || result.hasBodyFile && result.hasExtraFile)){
            if( result.status == 0 ){
                AppSettings.userList.report(33, "" + newRecord.isLocked + newRecord.title);
                return new SyncResult(4);
            } else {
                AppSettings.userList.report(34, newRecord.title + "_" + result.status);
                return result;
            }
        }

        if( result.hasBodyFile && result.exportFlag ){
            result.bodyText = downloadBody(token, deviceId, newRecord.title, result.bodyText, 3, cancel);
            if( result.bodyText == null ){
                AppSettings.userList.report(25, newRecord.title);
                result.status = 3;
                return result;
            }
        }
        if( result.hasExtraFile && result.trashed ){
            result.extraText = downloadBody(token, deviceId, newRecord.title, result.extraText, 3, cancel);
            if( result.extraText == null ){
                AppSettings.userList.report(26, newRecord.title);
                result.status = 3;
                return result;
            }
        }

        // Taken again after the downloads because the instance may have changed meanwhile.
        state = SyncState.getInstance();
        if (state == null)
            return new SyncResult(4);

        synchronized ( state.lock )
        {
            if(SyncManager.isLocallyChanged(p, previous)){
                AppSettings.userList.report(30);
                return new SyncResult(4);
            }

            // When the note changes section, its folder is moved to the new location first
            File newDir;
            File deleteDirBackup;
            // deleteDirBackup is the old folder. If the old note file exists, the target folder is
            // cleared and the old folder is renamed into it. If it does not exist, newDir stays
            // null, but deleteDirBackup is still set so the old folder and page are removed after
            // saving.
            if(previous != null && NoteRegistry.baseSectionOf(previous.path) != NoteRegistry.baseSectionOf(newRecord.path)){
                deleteDirBackup = new File( NoteDocument.getNotesDir(previous.path, previous.title) );
                if( new File( NoteDocument.getNoteFile(previous.path, previous.title) ).exists() ){
                    newDir = new File( NoteDocument.getNotesDir(newRecord.path, newRecord.title) );
                    CommonUtils.deleteFileTree(newDir);
                    if( !deleteDirBackup.renameTo(newDir) ){
                        AppSettings.userList.report(37, newDir.getAbsolutePath());
                        return new SyncResult(4);
                    }
                }
                else{
                    newDir = null;
                }
            }
            else{
                newDir = null;
                deleteDirBackup = null;
            }

            // Build a new document or merge into the loaded one, with the same rule as in sync.
            if(result.hasBodyFile && result.hasExtraFile){
                old = new NoteDocument( newRecord.path, newRecord.title, result.groupName, null);
                old.encoded = result.hasAttachments;
                old.setRichText(result.bodyText);
                old.setPlainText( result.extraText );
            }
            else{
                old.encoded = result.hasAttachments;
                if( result.hasBodyFile ){
                    old.setRichText( result.bodyText );
                }
                if( result.hasExtraFile ){
                    old.setPlainText( result.extraText );
                }
            }

            if( result.hasAttachments ){
                old.cipherIv = result.attachmentKey;
                old.extraAttachments = newRecord.labels;
                old.noteAttachments = result.attachments.toArray();
            }

            // The field mapping must match the one in sync.
            old.modifiedTime = newRecord.modified;
            old.contentModifiedTime = newRecord.accessed;
            old.titleOverride = result.title;
            old.noteId = newRecord.sequence;
            old.lastSaveTime = newRecord.created;
            old.category = newRecord.path;
            old.folder = result.groupName;
            old.zoomPercent = result.versionCode;
            old.bulletStyle = result.revisionCount;
            old.numberingStyle = result.offsetX;
            old.indentLevel = result.offsetY;
            old.spacingMode = result.textMode;
            old.spacingValue = result.pageSize;
            old.fontFamily = result.fingerprint;
            old.fontSize = result.zoomLevel;
            old.fontColor = result.alignment;
            old.fontStyle = result.timestampMillis;
            old.separatorType = result.encodingMode;
            old.bold = result.isPinned;
            old.italic = result.isHidden;
            old.lockLevel = result.colorScheme;
            old.encrypted = result.isFavorite;
            old.separatorText = result.category;
            old.displayMode = result.priority;
            old.rtl = result.isEncrypted;
            old.externalAttachments = result.encrypted;
            old.titleSet = result.shared;
            old.paragraphIndent = result.colorIndex;
            old.typefaceName = result.passwordHash;
            old.textDirection = result.sortOrder;
            old.pageLines = result.revision;
            HashSet<String> labels = new HashSet<String>();
            String dir = NoteDocument.getAttachmentDir(newRecord.path, newRecord.title);
            old.collectFiles(labels, false, null, true);
            boolean isShared = true;
            for(String a : labels){
                if( !(new File(dir + a).exists()) ){
                    isShared = false;
                }
            }

            // Encryption is requested only when forceEncrypt is set and a text arrived; sortOrder
            // 7 is stored as 0, while other values such as 3 pass through. If saving fails, a
            // moved folder is renamed back to its old location before status 4 is returned.
            if( !old.saveTo(settings, state, forceEncrypt && (result.hasBodyFile || result.hasExtraFile), newRecord.sortOrder == 7 ? 0 : newRecord.sortOrder, isShared, result.hasBodyFile || result.hasExtraFile)){
                if( newDir != null ){
                    newDir.renameTo(deleteDirBackup);
                }
                AppSettings.userList.report(38, newRecord.title);
                return new SyncResult(4);
            }

            // Only runs after a successful save in the section-change case, where previous and
            // therefore p are non-null; the old page entry is removed from the old store.
            if( deleteDirBackup != null ){
                CommonUtils.deleteFileTree(deleteDirBackup);
                p.removePage(null, previous.title, false);
            }

            // The thumbnail file and its cache entry, keyed as "thumb" + noteName + '+' +
            // category, are dropped so no old image stays tied to the updated note.
            File n = new File(old.getNoteDir() + "thumbnail.jpg");
            n.delete();
            synchronized ( BitmapCache.INSTANCE )
            {
                BitmapCache.INSTANCE.remove("thumb" + old.noteName + '+' + old.category);
            }
            // The previous snapshot object is reused and changed in place when it exists, so
            // callers holding it see the new path and labels.
            result.note = previous;
            if( result.note == null ){
                result.note = new NoteSnapshot(newRecord.title);
            }

            result.note.path = newRecord.path;
            result.note.isNew = newRecord.isNew;
            result.note.created = newRecord.created;
            result.note.isShared = isShared;
            result.note.labels = labels.toArray( new String[0] );

            // The RecordTimes object is put into the map before its fields are set; because the
            // map holds the same object, the assignments below are seen through the entry.
            RecordTimes i = new RecordTimes();
            RecordList e = new RecordList(i);
            state.entries.put(newRecord.title, e);
            i.id = newRecord.created;
            i.endTime = newRecord.accessed;
            i.startTime = newRecord.modified;

            // For a note with no previous record, folderCount and quotaBytes are both reset to
            // zero when they are equal.
            if( previous == null && state.folderCount == state.quotaBytes ){
                state.quotaBytes = state.folderCount = 0;
            }
            // With fullReplace, createdTime only ever moves forward to a larger record id.
            if( fullReplace && state.createdTime < newRecord.id ){
                state.createdTime = newRecord.id;
            }

            // State is persisted while state.lock is still held, so the saved state includes every
            // change made above.
            state.save(true);
        }

        return result;
    }

    /** Downloads a text body from download2.jsp; returns it decoded as UTF-8, or null on failure. */
    public static String downloadBody(String tk, String did, String name, String scope, int columnCount, SyncCheck cancel) {
        // The buffer starts at 819200 bytes (800 × 1024) and grows as needed.
        ByteArrayOutputStream wtk = new ByteArrayOutputStream(800 * 1024);
        // Only a transfer status of 0 is decoded; any other status skips to report 21 and a null
        // return.
        int status = HttpClient.postToStream(
                AppSettings.baseUrl + "/sync/download2.jsp", false, wtk, cancel,
                buildDownloadRequest(tk, did, name, scope, columnCount), buffer
        );

        if(status == 0){
            try
            {
                // If UTF-8 decoding throws, report 20 is logged and the method also falls through
                // to report 21 and null.
                return wtk.toString("UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                AppSettings.userList.report(20, name + e.toString());
            }
        }

        AppSettings.userList.report(21, name);

        return null;
    }

    /**
     * Request layout: a zero byte, token, device id and name as byte strings, scope as a
     * short-length string, then columnCount as one byte (write keeps only the low 8 bits, so 3 is
     * sent as 0x03).
     */
    public static byte[] buildDownloadRequest(String tk, String did, String name, String scope, int columnCount) {
        ByteArrayOutputStream str = new ByteArrayOutputStream();
        try   {
            str.write(0);

            CommonUtils.writeByteString(str, tk);
            CommonUtils.writeByteString(str, did);
            CommonUtils.writeByteString(str, name);
            CommonUtils.writeShortString(str, scope, new byte[2]);
            str.write(columnCount);
        }
        catch (IOException ignore){	}
        return str.toByteArray();
    }

}
