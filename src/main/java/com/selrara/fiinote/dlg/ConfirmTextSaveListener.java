/*
 * Writes the edited buffer into the current document when OK is pressed in the text edit dialog. A
 * real line index with replace off rewrites that line. Any other case inserts new text, which is
 * refused with a toast once the editor has 299 lines or the text reaches 30000 chars. New text
 * goes after the selected lines in list mode, or at the end otherwise. It is then committed and
 * its line is selected.
 */
package com.selrara.fiinote.dlg;

import android.content.DialogInterface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class ConfirmTextSaveListener implements DialogInterface.OnClickListener {
    final TextEditDialog owner;
    final CharSequence sequence;
    final EditText text;
    final FiiSpannableStringBuilder builder;
    /**
     * Line index passed in from the dialog's trycount; -1 means no existing line to replace.
     */
    final int position;
    final boolean replace;
    final FiiNote note;
    final CheckedTextView view;

    ConfirmTextSaveListener(TextEditDialog textEditDialog, CharSequence clip, EditText editText, FiiSpannableStringBuilder fiiSpannableStringBuilder, int trycount, boolean replace,
            FiiNote note, CheckedTextView ischecked) {
        this.owner = textEditDialog;
        this.sequence = clip;
        this.text = editText;
        this.builder = fiiSpannableStringBuilder;
        this.position = trycount;
        this.replace = replace;
        this.note = note;
        this.view = ischecked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (AppSettings.currentDoc == null) {
            return;
        }

        // The clipboard text is recorded so that TextEditDialog does not offer it again.
        if (sequence != null)
            AppSettings.setClipUrl(sequence.toString());
        CommonUtils.hideKeyboard(text);

        SpanUtils.stripSpans((SpannableStringBuilder) builder);
        SpanUtils.normalizeSpans((SpannableStringBuilder) builder);
        // Nothing is written when the buffer is empty after span cleanup.
        if (builder.length() == 0) {
            return;
        }
        NoteDocument.normalizeForEditing(builder);

        // Only an index other than -1 with replace false edits in place; every other combination
        // is an insertion.
        if (position != -1 && !replace) {
            note.editor.pageScroller.replaceLine(position, builder);
        } else {
            final Layout l = note.editor.getLayout();
            // These are the same limits that updateSaveButton uses to disable OK; a null layout is
            // treated as full.
            if (l == null || l.getLineCount() >= 299 || AppSettings.currentDoc.text.length() >= 30000) {
                Toast.makeText(note, R.string.failed, Toast.LENGTH_LONG).show();
                dialog.dismiss();
                return;
            }

            note.editor.pageScroller.reset();
            // isUpdating stays true only while the document text is changed directly, and it is
            // cleared before commitPending runs.
            note.isUpdating = true;
            int pos = 0;
            // A non-empty document gets a trailing newline, so the new text starts on its own
            // line.
            if (AppSettings.currentDoc.text.length() > 0) {
                NoteDocument.appendNewline(AppSettings.currentDoc.text);
            }
            if (AppSettings.currentDoc.isListMode()) {
                pos = note.editor.pageScroller.moveSelectedLines(view.isChecked());
            } else {
                pos = AppSettings.currentDoc.text.length();
            }

            // When inserting before the end, the new text gets its own trailing newline so it does
            // not merge with the line that follows.
            if (pos < AppSettings.currentDoc.text.length()) {
                NoteDocument.appendNewline(builder);
            }

            AppSettings.currentDoc.text.insert(pos, builder);
            note.isUpdating = false;
        	AppSettings.currentDoc.commitPending(note);

            note.editor.pageScroller.selectLineAt(pos);
        }

        dialog.dismiss();
    }
}
