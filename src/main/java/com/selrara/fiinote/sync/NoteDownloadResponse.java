/*
 * Downloads one template from the sync server and installs it into the template folder.
 * downloadNote reads the token and key under the sync lock and, when a local copy is given, checks
 * that it still matches the stored metadata. It then posts the request and hands the reply to
 * parseNoteResponse, which fills the PageSnapshot and, for locked templates, this object's fields.
 * Files are first built under the sync temp path: a .tpl metadata file and, for locked templates,
 * a .notz folder holding attachments and a .note document. A final step repeats the conflict check
 * under both locks, moves the staged files into the template folder and records the template's
 * modified time in SyncState.
 */
package com.selrara.fiinote.sync;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.storage.notes.LongList;
import com.selrara.fiinote.storage.notes.PageSnapshot;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.net.HttpClient;
import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads a template from the server and installs it into the template folder.
 */
public final class NoteDownloadResponse extends SyncBase {

    /**
     * The fields below are set only when the template is locked. parseNoteResponse reads them in
     * wire order, and downloadNote copies them into a NoteDocument, where most go to fields of
     * different names.
     */
    public boolean locked;
    public int lineSpacing;
    public int orientation;
    public String sessionKey;
    public long fileSize;
    public int pageCount;
    public int marginLeft;
    public int pageHeight;
    public int sort_order;
    public int lineType;
    public int penWidth;
    public String tagList;
    public boolean hidden;
    public int marginTop;
    public int orientationAlt;
    public String template;

    public long createdTime;
    public long modifiedTime;
    String noteKey;
    public int color;
    public long revision;
    public int pageSize;
    public int pageIndex;
    public boolean pageMarginUnit;
    public boolean rtl;
    public boolean encrypted;
    public int indentLevel;
    public String headerText;

    public int indent;
    public String title;
    public boolean titleEncrypted;
    public String content;
    public boolean contentEncrypted;
    /**
     * Maps each attachment's file name, taken from the path string in the reply, to the id that is
     * sent back to the server to fetch that file.
     */
    public HashMap<String, String> attachments = new HashMap<String, String>();

    /**
     * Only the parser creates instances. status holds the server status, or 0 for a folder reply.
     */
    private NoteDownloadResponse(int status) {
        this.status = status;
    }

    /**
     * @param pkg template to download
     * @param localPkg local copy that must be unchanged for the download to be installed, or null
     * @param callback progress callback
     * @return 0 on success, 3 if the locked content could not be fetched, otherwise an error status
     */
    public static int downloadNote(PageSnapshot pkg, PageSnapshot localPkg, SyncCheck callback) {
        SyncState sync = SyncState.getInstance();
        if (sync == null) return 4;

        TemplateManager templates = TemplateManager.getInstance();
        if (templates == null) return 4;

        String token;
        String syncKey;
        synchronized (sync.lock) {
            token = sync.token;
            syncKey = sync.getPayload();
            // The token counts as expired after 30 days: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000
            // ms. The L suffix is needed because this value is larger than the int maximum of
            // 2,147,483,647.
            if (token == null || sync.isExpired(30L * 24 * 60 * 60 * 1000)) {
                // Posts event 28 to AppSettings.userList and returns 4 without contacting the
                // server.
                AppSettings.userList.postEvent(28);
                return 4;
            }
        }

        // check for conflict
        synchronized (TemplateManager.lock) {
            // A non-null localPkg means an installed template is being replaced. If its stored
            // updateTime no longer equals localPkg.modified, the download stops with 4 before any
            // network call.
            if (localPkg != null) {
                NoteMeta meta = templates.templates.get(localPkg.title);
                if (meta == null || meta.updateTime != localPkg.modified) {
                    return 4;
                }
            }
        }

        ByteArrayOutputStream tokenBaos = new ByteArrayOutputStream();
        try {
            // The request is a zero byte followed by the token, the sync key and the template
            // title, each written by writeByteString.
            tokenBaos.write(0);
            CommonUtils.writeByteString(tokenBaos, token);
            CommonUtils.writeByteString(tokenBaos, syncKey);
            CommonUtils.writeByteString(tokenBaos, pkg.title);
        } catch (IOException e) {
        }
        byte[] requestData = tokenBaos.toByteArray();

        byte[] response = HttpClient.post(AppSettings.baseUrl + "/sync/dtpl2_2.jsp", requestData, callback, buffer);

        // parse response
        // --------------------------------------------------------------
        NoteDownloadResponse downloadResponse = parseNoteResponse(pkg, response);
        // A folder reply has status 0 and sets pkg.isFolder, so nothing is written for it.
        if (downloadResponse.status != 0) return downloadResponse.status;
        if (pkg.isFolder) return 0;

        File tempPath = new File(PathUtils.getSyncTempPath());
        // The staging folder is wiped and recreated, so each download starts from an empty temp
        // path.
        CommonUtils.deleteFileTree(tempPath);
        tempPath.mkdirs();

        // NoteMeta is built from pkg after parsing, so it carries the modified time and flags that
        // the reply wrote into pkg.
        NoteMeta meta = new NoteMeta(pkg);
        File metaFile = new File(tempPath, meta.dirName + ".tpl");
        byte[] metaBytes = meta.toBytes();
        try {
            CommonUtils.writeAndSync(new FileOutputStream(metaFile), metaBytes);
        } catch (Exception e) {
            return 4;
        }

        // create dirs
        // --------------------------------------------------------------
        File dirs = null;
        // Only locked templates carry note content. Unlocked ones install just the .tpl file and
        // leave dirs null; the commit step guards dirs with the same pkg.isLocked test.
        if (pkg.isLocked) {
            // When an encrypted flag is set, the parsed value is passed to downloadBody with the
            // session key and replaced by its result. A null result ends the download with 3.
            if (downloadResponse.titleEncrypted) {
                downloadResponse.title =
                        SyncResult.downloadBody(token, syncKey, downloadResponse.sessionKey, downloadResponse.title, 4, callback);
                if (downloadResponse.title == null) return 3;
            }

            if (downloadResponse.contentEncrypted) {
                downloadResponse.content =
                        SyncResult.downloadBody(token, syncKey, downloadResponse.sessionKey, downloadResponse.content, 4, callback);
                if (downloadResponse.content == null) return 3;
            }

            // One random id names both the .notz folder and the .note file inside it.
            String itemId = NoteEntry.randomId();
            dirs = new File(tempPath, meta.dirName + "/" + itemId + ".notz");
            dirs.mkdirs();

            File attachDir = new File(dirs, "attach");
            for (Map.Entry<String, String> entry : downloadResponse.attachments.entrySet()) {
                File file = new File(dirs + "/attach/" + entry.getKey());
                // Attachment names come from the reply. A name that resolves outside attach, such
                // as one starting with ../, fails the whole download with 4 before that file is
                // fetched.
                if (!isInsideDir(attachDir, file)) return 4;
                String url = AppSettings.baseUrl + "/sync/download2.jsp";
                // Each attachment is requested by its id together with the session key. Any
                // nonzero result from download is returned as is.
                requestData = SyncResult.buildDownloadRequest(token, syncKey, downloadResponse.sessionKey, entry.getValue(), 1);
                int downloadResult = HttpClient.download(url, file, callback, requestData, buffer);
                if (downloadResult != 0) return downloadResult;
            }

            NoteDocument document = new NoteDocument(null, null, null, null);
            document.setRichText(downloadResponse.title);
            document.setPlainText(downloadResponse.content);
            // Values are copied by their position in the reply, not by matching names. For
            // example, response.lineSpacing goes to bulletStyle and response.locked goes to bold.
            document.modifiedTime = downloadResponse.modifiedTime;
            document.contentModifiedTime = downloadResponse.createdTime;
            document.titleOverride = downloadResponse.noteKey;
            document.noteId = downloadResponse.revision;
            document.lastSaveTime = downloadResponse.fileSize;
            document.zoomPercent = downloadResponse.color;
            document.bulletStyle = downloadResponse.lineSpacing;
            document.numberingStyle = downloadResponse.marginTop;
            document.indentLevel = downloadResponse.indentLevel;
            document.spacingMode = downloadResponse.pageSize;
            document.spacingValue = downloadResponse.orientation;
            document.fontFamily = downloadResponse.headerText;
            document.fontSize = downloadResponse.marginLeft;
            document.fontColor = downloadResponse.pageCount;
            document.fontStyle = downloadResponse.pageHeight;
            document.separatorType = downloadResponse.lineType;
            document.bold = downloadResponse.locked;
            document.italic = downloadResponse.hidden;
            document.lockLevel = downloadResponse.penWidth;
            document.encrypted = downloadResponse.encrypted;
            document.separatorText = downloadResponse.tagList;
            document.displayMode = downloadResponse.sort_order;
            document.rtl = downloadResponse.rtl;
            document.titleSet = downloadResponse.pageMarginUnit;
            document.paragraphIndent = downloadResponse.indent;
            document.typefaceName = downloadResponse.template;
            document.textDirection = downloadResponse.orientationAlt;
            document.pageLines = downloadResponse.pageIndex;

            // The document is written inside the .notz folder as <itemId>.note. A failed write
            // returns 4.
            if (!document.writeToFile(new File(dirs, itemId + ".note"))) return 4;
        }

        // final sync
        // --------------------------------------------------------------
        sync = SyncState.getInstance();
        if (sync == null) return 4;

        templates = TemplateManager.getInstance();
        if (templates == null) return 4;

        // Locks are taken in the order sync.lock, then TemplateManager.lock. The conflict check
        // from the start is repeated because the template map can change while the download runs.
        synchronized (sync.lock) {
            synchronized (TemplateManager.lock) {
                if (localPkg != null) {
                    NoteMeta existingMeta = templates.templates.get(localPkg.title);
                    if (existingMeta == null || existingMeta.updateTime != localPkg.modified) return 4;
                }

                // The new metadata is registered under its dirName. Then whatever is installed
                // under that name is replaced: the old folder tree and the old .tpl file are
                // deleted first.
                templates.templates.put(meta.dirName, meta);
                File pendingDir = new File(PathUtils.getTemplatePath() + meta.dirName);

                CommonUtils.deleteFileTree(pendingDir);
                pendingDir.mkdirs();

                File pendingTpl = new File(PathUtils.getTemplatePath() + meta.dirName + ".tpl");
                pendingTpl.delete();

                // commit file
                // --------------------------------------------------------------
                if (pkg.isLocked && !dirs.renameTo(new File(pendingDir, dirs.getName()))) return 4;
                if (!metaFile.renameTo(pendingTpl)) return 4;
            }

            // Stores the template's modified time under its title. modifiedTime only ever
            // increases: a stored 50 with revision 40 stays 50, while revision 60 raises it to 60.
            sync.noteIds.put(pkg.title, new LongList(pkg.modified));
            if (sync.modifiedTime < pkg.revision) {
                sync.modifiedTime = pkg.revision;
            }
            sync.save(true);
            return 0;
        }
    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator stops a sibling such as attach2 from passing as inside attach. Any IOException
     * counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fields are read in fixed wire order; any change on the server side means reordering these
     * reads exactly. A truncated or malformed stream is logged and gives status 4.
     */
    private static NoteDownloadResponse parseNoteResponse(PageSnapshot pkg, byte[] data) {
        // Status 0 means a template body follows and 2 means a folder. Any other status is
        // returned unchanged in a new response.
        int status = SyncBase.parseStatus(data);
        if (status == 0) {
            NoteDownloadResponse response = new NoteDownloadResponse(status);
            byte[] buf = new byte[8];

            ByteArrayInputStream bais = null;
            try {
                bais = new ByteArrayInputStream(data);
                // The first three bytes of the reply are skipped before the fields are read.
                bais.skip(3L);
                pkg.modified = CommonUtils.readLong(bais, buf);
                pkg.path = CommonUtils.readStringWithShortLength(bais, buf);
                // This flags byte sets locked from bit 0 and shared from bit 1. Bits 2, 4 and 5
                // each choose 1 (set) or 2 (clear) for scrollPos, cursorPos and fontSize; bit 3 is
                // not read.
                status = bais.read();
                pkg.isLocked = (status & 1) == 1;
                pkg.isShared = (status & 2) == 2;
                pkg.scrollPos = (status & 4) == 4 ? 1 : 2;
                pkg.cursorPos = (status & 16) == 16 ? 1 : 2;
                pkg.fontSize = (status & 32) == 32 ? 1 : 2;
                pkg.lineSpacing = CommonUtils.readUnsignedShort(bais, buf);
                // A line spacing of zero is replaced with 100.
                if (pkg.lineSpacing == 0) pkg.lineSpacing = 100;
                pkg.marginLeft = CommonUtils.readShort(bais, buf);
                // The wire value is one more than the stored value, so 0 on the wire gives -1.
                pkg.marginTop = (CommonUtils.readUnsignedShort(bais, buf) - 1);
                pkg.indent = bais.read();
                pkg.zoom = CommonUtils.readInt(bais, buf);
                pkg.wordCount = bais.read();
                pkg.level = CommonUtils.readInt(bais, buf);
                pkg.pageCount = CommonUtils.readUnsignedShort(bais, buf);
                pkg.summary = CommonUtils.readStringWithShortLength(bais, buf);
                status = bais.read();
                // Bits 2–4 hold a value of 0–7 and bits 0–1 hold a value of 0–3; for example 0x1D
                // gives sortOrder 7 and colorIndex 1.
                pkg.sortOrder = (status >> 2) & 7;
                pkg.colorIndex = status & 3;
                pkg.template = CommonUtils.readShortString(bais);
                status = bais.read();
                pkg.isFavorite = (status & 1) == 1;
                pkg.isArchived = (status & 2) == 2;
                // The byte casts make these signed, so 0xFF gives -1. A read past the end of the
                // stream also gives -1.
                pkg.marginRight = (byte) bais.read();
                pkg.marginBottom = (byte) bais.read();
                pkg.background = CommonUtils.readStringWithShortLength(bais, buf);

                // The rest of the reply exists only for locked templates.
                if (pkg.isLocked) {
                    response.sessionKey = CommonUtils.readShortString(bais);
                    response.fileSize = CommonUtils.readLong(bais, buf);
                    response.noteKey = CommonUtils.readStringWithShortLength(bais, buf);
                    response.revision = CommonUtils.readLong(bais, buf);
                    response.color = CommonUtils.readUnsignedShort(bais, buf);
                    response.lineSpacing = CommonUtils.readShort(bais, buf);
                    // As with marginTop, the wire value is one more than the stored value.
                    response.pageIndex = (CommonUtils.readUnsignedShort(bais, buf) - 1);
                    response.pageSize = bais.read();
                    response.indent = bais.read();
                    response.orientation = CommonUtils.readInt(bais, buf);
                    response.pageCount = bais.read();
                    response.marginLeft = CommonUtils.readInt(bais, buf);
                    response.pageHeight = CommonUtils.readUnsignedShort(bais, buf);
                    response.headerText = CommonUtils.readStringWithShortLength(bais, buf);
                    response.sort_order = bais.read();
                    // Bit 5 gives encrypted, bits 2–4 give penWidth (0–7) and bits 0–1 give
                    // lineType (0–3). For example, 0x2E gives encrypted true, penWidth 3 and
                    // lineType 2.
                    status = bais.read();
                    response.encrypted = ((status >> 5) & 1) == 1;
                    response.penWidth = (status >> 2) & 7;
                    response.lineType = status & 3;
                    response.tagList = CommonUtils.readShortString(bais);
                    status = bais.read();
                    response.locked = (status & 1) == 1;
                    response.hidden = (status & 2) == 2;
                    response.marginTop = (byte) bais.read();
                    response.indentLevel = (byte) bais.read();
                    response.orientationAlt = bais.read();
                    response.template = CommonUtils.readStringWithShortLength(bais, buf);
                    // Only bits 1, 3, 5 and 6 of this byte are read.
                    status = bais.read();
                    response.rtl = (status & 2) == 2;
                    response.pageMarginUnit = (status & 8) == 8;
                    response.titleEncrypted = (status & 0x20) == 32;
                    response.contentEncrypted = (status & 64) == 64;
                    // Title and content use int length prefixes, unlike the short prefixes of the
                    // other strings.
                    response.title = CommonUtils.readStringWithIntLength(bais, buf);
                    response.content = CommonUtils.readStringWithIntLength(bais, buf);
                    // count is a signed short, so a negative value skips the loop. If two entries
                    // share a path, the later one replaces the earlier.
                    short count = CommonUtils.readShort(bais, buf);
                    for (int i = 0; i < count; ++i) {
                        String id = CommonUtils.readStringWithShortLength(bais, buf);
                        String path = CommonUtils.readShortString(bais);
                        response.attachments.put(path, id);
                    }
                }
            } catch (Exception e) {
                // Any read error, including a short stream, sets status 4 for the whole reply,
                // even though pkg may already be partly updated.
                e.printStackTrace();
                response.status = 4;
            } finally {
                try {
                    if (bais != null) bais.close();
                } catch (Exception e) {
                }
            }
            return response;
        } else if (status == 2) {
            // a folder has nothing to download
            pkg.isFolder = true;
            return new NoteDownloadResponse(0);
        } else {
            return new NoteDownloadResponse(status);
        }
    }

}
