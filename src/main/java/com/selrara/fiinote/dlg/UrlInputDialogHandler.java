/*
 * Handles the callbacks of a single-line URL input dialog. onSave resolves the entered text into a
 * parser link, a local file or a web URL, then opens or imports it. onReset opens the same kinds
 * of target through AttachmentHelper, or inserts a link into the note. onCancel inserts the plain
 * text into the note. inNote decides whether onReset and onCancel insert into the open FiiNote.
 * Web URLs on a known note server go to a progress dialog running UrlImportTask, and other pages
 * go to CaptureDialog.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.net.FileItem;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlInputDialogHandler implements InputCallback {
    final Context context;
    final boolean inNote;
    final String text;

    UrlInputDialogHandler(Context context, String str, boolean z) {
        this.context = context;
        this.text = str;
        this.inNote = z;
    }

    @Override
    public final void onSave(View view) {
        // Input that is empty or only whitespace does nothing.
        String trim = ((EditText) view.findViewById(R.id.editValue)).getText().toString().trim();
        if (trim.length() == 0) {
            return;
        }
        // The link lookup needs an Activity. If TklLinkParser recognises the text, the lookup
        // takes over and nothing else happens.
        if (this.context instanceof Activity) {
            String parseLink = TklLinkParser.parseLink(this.context, trim);
            if (parseLink != null) {
                TklLinkParser.lookupTkl((Activity) this.context, parseLink, null, null, 0, null, false);
                return;
            }
        }
        // A file: URI is turned into a path, which must be absolute and must exist, or the input
        // is dropped.
        if (trim.toLowerCase().startsWith("file:")) {
            trim = CommonUtils.toFilePath(trim);
            if (trim.length() == 0 || trim.charAt(0) != '/' || !new File(trim).exists()) {
                return;
            }
        }
        // An existing absolute file is opened through FileItem.detect and UrlDialog.openItem; an
        // empty file or any exception ends silently. An absolute path that does not exist falls
        // through and is handled as a URL.
        if (trim.charAt(0) == '/') {
            File file = new File(trim);
            if (file.exists()) {
                if (file.length() == 0) {
                    return;
                }
                FileItem detect = FileItem.detect(trim);
                try {
                    UrlDialog.openItem(this.context, detect, null);
                    return;
                } catch (Exception unused) {
                    return;
                }
            }
        }
        try {
            new URL(trim);
        } catch (Exception e) {
            trim = "http://" + trim;
        }
        String lowerCase = trim.toLowerCase();
        // The URL counts as a note server link if it contains either fixed host followed by a
        // slash, or the configured host followed by a slash. That host is the part of
        // AppSettings.baseUrl between :// and the next /, and it is used only if it contains a
        // dot.
        boolean containsFii = lowerCase.indexOf("notepad.example/") != -1 || lowerCase.indexOf("memo.example/") != -1;
        if (!containsFii && AppSettings.baseUrl != null) {
            String substring = AppSettings.baseUrl;
            int indexOf = substring.indexOf("://");
            if (indexOf != -1) {
                substring = substring.substring(indexOf + 3);
            }
            int indexOf2 = substring.indexOf("/");
            if (indexOf2 != -1) {
                substring = substring.substring(0, indexOf2);
            }
            if (substring.indexOf(46) != -1 && lowerCase.indexOf(substring + "/") != -1) {
                containsFii = true;
            }
        }
        // For other URLs, the last path segment selects the MIME type, and a trailing / leaves no
        // segment (null). Pages with a null, HTML or message/rfc type open in CaptureDialog unless
        // the segment ends in .notz; other types continue to the download below.
        if (!containsFii) {
            try {
                String file2 = new URL(trim).getFile();
                if (file2 != null) {
                    int lastIndexOf = file2.lastIndexOf(47);
                    if (lastIndexOf != -1) {
                        if (lastIndexOf == file2.length() - 1) {
                            file2 = null;
                        } else {
                            file2 = file2.substring(lastIndexOf + 1);
                        }
                    }
                }
                String mimeType = CommonUtils.getMimeType(file2);
                if ((mimeType == null || mimeType.startsWith("text/htm") || mimeType.startsWith("message/rfc")) && (file2 == null || !file2.toLowerCase().endsWith(".notz"))) {
                    new CaptureDialog(this.context, trim).open();
                    return;
                }
            } catch (MalformedURLException unused2) {
                Toast.makeText(this.context, R.string.url_not_supported, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // The server is fixed for the two known hosts and is otherwise the configured base URL.
        // UrlImportTask uses it for attachment downloads.
        String server;
        if (lowerCase.indexOf("notepad.example/") != -1) {
            server = "https://www.notepad.example";
        } else if (lowerCase.indexOf("memo.example/") != -1) {
            server = "https://www.memo.example";
        } else {
            server = AppSettings.baseUrl;
        }
        TaskProgressDialog taskProgressDialog = new TaskProgressDialog<>(this.context, R.string.prompt_processing, -1, null);
        // The OfflineCheckTask is the shared cancel flag: the progress dialog's cancel button sets
        // it through ProgressDismissListener, and UrlImportTask checks it.
        OfflineCheckTask offlineCheckTask = new OfflineCheckTask(this.context, false);
        DialogUtils.setCancelButton(this.context, taskProgressDialog, new ProgressDismissListener(this, offlineCheckTask, taskProgressDialog));
        taskProgressDialog.setTask(new UrlImportTask(this, trim, offlineCheckTask, server));
        taskProgressDialog.show();
    }

    @Override
    public final void onInit(View view) {
        EditText editText = (EditText) view.findViewById(R.id.editValue);
        // 17 is InputType.TYPE_CLASS_TEXT combined with TYPE_TEXT_VARIATION_URI.
        editText.setInputType(17);
        editText.setHint("HTTP://");
        // A given text is stored with AppSettings.setClipUrl and shown fully selected, so typing
        // replaces it.
        if (this.text != null) {
            AppSettings.setClipUrl(this.text);
            editText.setText(this.text);
            editText.selectAll();
            editText.requestFocus();
        }
    }

    @Override
    public final void onReset(View view) {
        String trim = ((EditText) view.findViewById(R.id.editValue)).getText().toString().trim();
        if (trim.length() == 0) {
            return;
        }
        // In a note, the text is inserted as a link span, and only when the context is a FiiNote
        // with a note loaded; it is never opened.
        if (this.inNote) {
            if ((this.context instanceof FiiNote) && AppSettings.currentNote != null) {
                ((FiiNote) this.context).prepareInsert();
                ((FiiNote) this.context).editor.menuHandler.insertText((CharSequence) NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(trim), trim, 3, 7), false, false);
                return;
            }
            return;
        }
        // Same file and URL rules as onSave, but the target is opened with AttachmentHelper and no
        // server import takes place.
        if (trim.toLowerCase().startsWith("file:")) {
            trim = CommonUtils.toFilePath(trim);
            if (trim.length() == 0 || trim.charAt(0) != '/' || !new File(trim).exists()) {
                return;
            }
        }
        if (trim.charAt(0) == '/') {
            File file = new File(trim);
            if (file.exists()) {
                if (file.length() != 0) {
                    AttachmentHelper.openFile(this.context, file);
                    return;
                }
                return;
            }
        }
        try {
            new URL(trim);
        } catch (Exception e) {
            trim = "http://" + trim;
        }
        AttachmentHelper.openPath(this.context, trim);
    }

    @Override
    public final void onCancel(View view) {
        String trim;
        // Inserts the trimmed text without a link span. This happens only inside a FiiNote in note
        // mode, with non-empty input and a loaded note.
        if (this.inNote && (this.context instanceof FiiNote) && (trim = ((EditText) view.findViewById(R.id.editValue)).getText().toString().trim()).length() != 0) {
            if (AppSettings.currentNote != null) {
                ((FiiNote) this.context).prepareInsert();
                ((FiiNote) this.context).editor.menuHandler.insertText(trim, false, true);
            }
        }
    }
}
