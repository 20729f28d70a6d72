/*
 * Downloads what a URL points to. When the server answers with a packed shared note, it parses the
 * note field by field into a NoteDocument and stores it locally with its attachment files. run()
 * returns a FileItem, or null on any failure, and onResult turns such a result into an error toast
 * or passes it to UrlDialog.openItem. The OfflineCheckTask is shared with the progress dialog's
 * cancel button: HttpClient receives it on every request, and onResult drops the result once its
 * cancelled flag is set.
 */
package com.selrara.fiinote.dlg;

import android.widget.Toast;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.NameValue;
import com.selrara.fiinote.storage.notes.NoteEntry;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.gartabex.freenote.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;

final class UrlImportTask implements Task {
    final UrlInputDialogHandler owner;
    final String url;
    /**
     * Cancel flag set by ProgressDismissListener. It is passed to each HttpClient call and checked
     * in onResult.
     */
    final OfflineCheckTask cancelFlag;
    final String baseUrl;

    UrlImportTask(UrlInputDialogHandler owner, String url, OfflineCheckTask cancelFlag, String baseUrl) {
        this.owner = owner;
        this.url = url;
        this.cancelFlag = cancelFlag;
        this.baseUrl = baseUrl;
    }

    /**
     * Resolves name inside dir and throws IOException unless the canonical result lies below dir.
     * For example, with dir /t/import and name ../x, the canonical path /t/x does not start with
     * /t/import/, so it is rejected. Every attachment path below is built through this check.
     */
    private static File childOf(File dir, String name) throws IOException {
        File file = new File(dir, name);
        String base = dir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(base)) {
            throw new IOException();
        }
        return file;
    }

    /**
     * Only kind 2 is parsed here; any other kind is returned unchanged. One 32 KB buffer is reused
     * by the fetch and by every attachment download. Any exception while parsing, checking,
     * downloading or saving turns the result into null.
     */
    private FileItem fetchNote() {
        byte[] buf = new byte[32768];
        FileItem item = HttpClient.fetch(this.url, this.cancelFlag, buf);
        int kind = item.kind;
        try {
            // a note shared from the server: rebuild it and store it locally
            if (kind == 2) {
                byte[] data = item.data;
                // The payload is read as an ordered run of UTF-8 values. Reads whose result is not
                // stored only step over a field, so the call order below must match the sender's
                // layout exactly.
                PackedReader readChecksum = new PackedReader(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data), "UTF-8"), 8192));
                readChecksum.readOffsetChar();
                // The first value is skipped. A second value of 1 aborts the parse, so the fetch
                // ends as null.
                if (readChecksum.readOffsetChar() == 1) {
                    throw new Exception();
                }
                NoteEntry entry = new NoteEntry();
                readChecksum.readShortString();
                entry.title = readChecksum.readShortString();
                entry.path = readChecksum.readShortString();
                // Checks early that the note path is a plain name under import/. The File is
                // discarded, but a path that escapes the folder throws here, before any note file
                // is written by this method.
                childOf(new File(PathUtils.getTempPath() + "import/"), entry.path + ".notz");
                entry.modifiedTime = readChecksum.readLong();
                readChecksum.readLong();
                readChecksum.readLong();
                entry.attachment = new NoteDocument("##notes/##unfiled", entry.path, null, null);
                entry.attachment.titleOverride = readChecksum.readShortString();
                readChecksum.readOffsetChar();
                readChecksum.readShortString();
                entry.attachment.setRichText(readChecksum.readString());
                entry.attachment.setPlainText(readChecksum.readString());
                readChecksum.readShortString();
                readChecksum.readOffsetChar();
                // Bit 0 sets rtl and bit 1 sets titleSet; other bits are ignored.
                int flags = readChecksum.readOffsetChar();
                entry.attachment.rtl = (flags & 1) == 1;
                entry.attachment.titleSet = (flags & 2) == 2;
                readChecksum.readOffsetChar();
                entry.attachment.bulletStyle = readChecksum.readOffsetChar();
                entry.attachment.zoomPercent = readChecksum.readOffsetChar();
                entry.attachment.spacingMode = readChecksum.readOffsetChar();
                entry.attachment.spacingValue = CommonUtils.readInt(readChecksum);
                entry.attachment.fontFamily = readChecksum.readShortString();
                entry.attachment.fontSize = CommonUtils.readInt(readChecksum);
                entry.attachment.fontColor = readChecksum.readOffsetChar();
                entry.attachment.fontStyle = readChecksum.readOffsetChar();
                entry.attachment.paragraphIndent = readChecksum.readOffsetChar();
                entry.attachment.typefaceName = readChecksum.readShortString();
                entry.attachment.numberingStyle = readChecksum.readOffsetChar();
                entry.attachment.indentLevel = readChecksum.readOffsetChar();
                entry.attachment.pageLines = readChecksum.readOffsetChar();
                // noteId is the import time. When the sender gave no modified time (0), that value
                // stamps all three time fields; otherwise the sender's time is used. For example,
                // modifiedTime 0 imported at time T gives T for lastSaveTime, modifiedTime and
                // contentModifiedTime.
                entry.attachment.noteId = System.currentTimeMillis();
                long utcTime;
                if (entry.modifiedTime == 0L) {
                    utcTime = entry.attachment.noteId;
                } else {
                    utcTime = entry.modifiedTime;
                }
                NoteDocument noteDocument = entry.attachment;
                NoteDocument noteDocument2 = entry.attachment;
                entry.attachment.contentModifiedTime = utcTime;
                noteDocument2.modifiedTime = utcTime;
                noteDocument.lastSaveTime = utcTime;
                // Attachment list: a count, then for each entry a value sent as the bkp download
                // parameter and a name used as the local file name. A count of 0 leaves tags
                // empty, so no downloads happen.
                int count = readChecksum.readOffsetChar();
                for (int m = 0; m < count; m = m + 1) {
                    NameValue nameValue = new NameValue();
                    nameValue.value = readChecksum.readShortString();
                    nameValue.name = readChecksum.readShortString();
                    entry.tags.add(nameValue);
                }
                entry.attachment.displayMode = readChecksum.readOffsetChar();
                // Packed byte: bit 5 is encrypted, bits 2 to 4 are lockLevel (0 to 7) and bits 0
                // to 1 are separatorType (0 to 3). For example, 45 (binary 101101) gives encrypted
                // true, lockLevel 3 and separatorType 1.
                flags = readChecksum.readOffsetChar();
                entry.attachment.encrypted = (flags >> 5 & 1) == 1;
                entry.attachment.lockLevel = flags >> 2 & 7;
                entry.attachment.separatorType = flags & 3;
                entry.attachment.separatorText = readChecksum.readShortString();
                flags = readChecksum.readOffsetChar();
                entry.attachment.bold = (flags & 1) == 1;
                entry.attachment.italic = (flags & 2) == 2;
                // Without a SyncState instance nothing is saved and the result is null.
                SyncState sSS = SyncState.getInstance();
                if (sSS == null) {
                    item = null;
                } else {
                    // Looks for a local note with the same path, first in the notes store, then in
                    // the archive. The outcome selects one of the three branches below.
                    com.selrara.fiinote.alarm2.NoteEntry noteEntry = NoteRegistry.getNotesStore().findNote(entry.path);
                    if (noteEntry == null) {
                        noteEntry = NoteRegistry.getArchiveStore().findNote(entry.path);
                    }
                    File attachDir;
                    File attachFile;
                    if (noteEntry != null) {
                        // A sent modifiedTime of 0 never counts as the same revision, even when
                        // the stored syncTime is also 0.
                        if (noteEntry.syncTime == entry.modifiedTime && entry.modifiedTime != 0L) {
                            // same revision already present: only fetch missing attachments
                            if (!entry.tags.isEmpty()) {
                                attachDir = new File(NoteDocument.getAttachmentDir(noteEntry.folder, noteEntry.fileName));
                                attachDir.mkdirs();
                                for (NameValue tag : entry.tags) {
                                    attachFile = childOf(attachDir, tag.name);
                                    // Files already on disk are kept; only missing names are
                                    // downloaded.
                                    if (!attachFile.exists()) {
                                        HttpClient.download(this.baseUrl + "/pub/gdownload.jsp?bkp=" + URLEncoder.encode(tag.value, "UTF-8") + "&pi=" + URLEncoder.encode(entry.title, "UTF-8") + "&name=1", attachFile, cancelFlag, null, buf);
                                    }
                                }
                            }
                            if (!entry.attachment.saveTo(null, sSS, false, 0, true, true)) {
                                item = null;
                            } else {
                                item.label = entry.path;
                            }
                        } else {
                            // another revision exists: stage the note under import/
                            item.source = noteEntry;
                            // import/ is emptied first, so only one staged note exists at a time.
                            // ImportConfirmListener and ImportRenameConfirmListener look for it as
                            // import/<label>.notz.
                            File temp = new File(PathUtils.getTempPath() + "import/");
                            CommonUtils.deleteFileTree(temp);
                            temp.mkdirs();
                            CommonUtils.createNoMedia(PathUtils.getTempFile());
                            // The staged note is the folder import/<path>.notz, with its
                            // attachments in an attach subfolder. Nothing is saved here:
                            // item.source and item.detail carry what the import listeners need to
                            // replace the old note or store a renamed copy.
                            attachDir = childOf(temp, entry.path + ".notz");
                            File tempAttachDir = new File(attachDir, "attach");
                            tempAttachDir.mkdirs();
                            for (NameValue tag : entry.tags) {
                                attachFile = childOf(tempAttachDir, tag.name);
                                if (!attachFile.exists()) {
                                    HttpClient.download(this.baseUrl + "/pub/gdownload.jsp?bkp=" + URLEncoder.encode(tag.value, "UTF-8") + "&pi=" + URLEncoder.encode(entry.title, "UTF-8") + "&name=1", attachFile, cancelFlag, null, buf);
                                }
                            }
                            item.detail = entry.attachment;
                            item.label = entry.path;
                        }
                    } else {
                        // For a new note, attachments go straight into its own attachment folder,
                        // and the document is then saved.
                        attachDir = new File(entry.attachment.getAttachmentsDir());
                        attachDir.mkdirs();
                        for (NameValue tag : entry.tags) {
                            attachFile = childOf(attachDir, tag.name);
                            if (!attachFile.exists()) {
                                HttpClient.download(this.baseUrl + "/pub/gdownload.jsp?bkp=" + URLEncoder.encode(tag.value, "UTF-8") + "&pi=" + URLEncoder.encode(entry.title, "UTF-8") + "&name=1", attachFile, cancelFlag, null, buf);
                            }
                        }
                        if (!entry.attachment.saveTo(null, sSS, false, 0, true, false)) {
                            item = null;
                        } else {
                            item.label = entry.path;
                        }
                    }
                }
            }
        } catch (Exception exception) {
            item = null;
        }
        return item;
    }

    @Override
    public final Object run() {
        return fetchNote();
    }

    @Override
    public final void onResult(Object res) {
        FileItem info = (FileItem) res;
        if (this.cancelFlag.cancelled) {
            return;
        }
        if (info == null || info.kind != 4) {
            if (info == null || info.kind == 3 || info.kind == 0) {
                Toast.makeText(this.owner.context, info == null || info.kind == 3 ? R.string.prompt_err_network : R.string.url_not_supported, Toast.LENGTH_LONG).show();
                return;
            }
            try {
                UrlDialog.openItem(this.owner.context, info, this.url);
            } catch (Exception e) {
                Toast.makeText(this.owner.context, R.string.prompt_err_network, Toast.LENGTH_LONG).show();
            }
        }
    }
}
