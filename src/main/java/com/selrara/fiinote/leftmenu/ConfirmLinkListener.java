/*
 * OK button handler for LinkDialog. It marks the dialog confirmed and the note busy. An edit is
 * then handed to LinkDialog.saveLink; otherwise the typed address becomes a link span that is
 * inserted at the cursor or replaces the selected range.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.gartabex.freenote.R;

import java.io.File;

final class ConfirmLinkListener implements View.OnClickListener {
    final LinkDialog dialog;
    /**
     * When both bounds are zero, the span is inserted at the cursor instead of replacing a range.
     */
    final int endIndex;
    final boolean update;
    final FiiNote note;
    /**
     * Display text for the link; when null, the address without its scheme is used.
     */
    final FiiSpannableStringBuilder sels;
    final int startIndex;

    ConfirmLinkListener(LinkDialog dialog, FiiNote fiiNote, boolean update, int startIndex, int endIndex, FiiSpannableStringBuilder fiiSpannableStringBuilder) {
        this.dialog = dialog;
        this.note = fiiNote;
        this.update = update;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.sels = fiiSpannableStringBuilder;
    }

    @Override
    public final void onClick(View v) {
        int style = 7;
        LinkDialog.confirm(this.dialog);
        this.note.setBusy(true);
        if (this.update) {
            LinkDialog.saveLink(this.dialog);
        } else {
            String link = this.dialog.textField.getText().toString().trim();
            if (link.length() != 0) {
                String stripScheme = LinkDialog.stripScheme(link);
                if (stripScheme != null) {
                    if (stripScheme == link) {
                        link = "http://" + link;
                    }
                    int type = 3;
                    if (link.toLowerCase().startsWith("file://")) {
                        String path = link.substring(7);
                        // A missing file only shows a warning; the link is still created.
                        if (!new File(path).exists()) {
                            this.note.showMessage(R.string.file_not_found, 1);
                        }
                        String root = AppSettings.editorState.getRootDir();
                        if (path.startsWith(root) && path.length() > root.length()) {
                            link = path.substring(root.length());
                            style = 1;
                            type = 4;
                        }
                    }
                    if (this.startIndex == 0 && this.endIndex == 0) {
                        this.note.prepareEdit();
                        this.note.editor.menuHandler.insertText((CharSequence) NoteLinkSpan.appendImage(this.sels == null
                                ? new FiiSpannableStringBuilder(stripScheme) : this.sels, link, type, style), false, false);
                    } else {
                        this.note.editor.menuHandler.replace(NoteLinkSpan.appendImage(this.sels == null
                                ? new FiiSpannableStringBuilder(stripScheme) : this.sels, link, type, style), this.startIndex, this.endIndex);
                    }
                }
            }
        }
    }
}
