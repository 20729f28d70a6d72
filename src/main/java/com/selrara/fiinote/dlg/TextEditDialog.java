/*
 * Builds the dialog for adding or editing one note line. The constructor fills an edit field from
 * the given text. For a new entry without text, it uses clipboard text not used before. It sets a
 * checkbox marker according to the document's defaults. It then wires CheckmarkToggleListener and
 * ConfirmTextSaveListener to the field's own buffer. show() then runs updateSaveButton to disable
 * OK when new text could not fit. On SDK 8 and later that happens through TextEditShowListener; on
 * older ones it is called directly after show.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.graphics.Paint;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class TextEditDialog {
    private FiiNote note;
    protected AlertDialog dialog;
    private boolean isNew;

    public TextEditDialog(FiiNote note, boolean replace, FiiSpannableStringBuilder maintext, int trycount, boolean showKPT) {
        this.note = note;
        // isNew is true exactly when ConfirmTextSaveListener will insert rather than rewrite a
        // line, which is the case that has size limits.
        this.isNew = (trycount == -1) || replace;
        View view = ViewInflater.inflate(note, R.layout.lm_text);
    	final EditText et = (EditText) view.findViewById(R.id.editValue);
    	et.setTextColor(Paints.colorFg);
    	FiiSpannableStringBuilder item = maintext;
        CharSequence clip = null;
        boolean clipUsed = false;
        // The clipboard is read only for a new entry with no given text.
        if (replace && item == null) {
            clip = ((ClipboardManager) note.getSystemService("clipboard")).getText();
            // clipboard text that was already used once is not offered again
            clipUsed = clip != null && !clip.toString().equals(AppSettings.getInstance(note).lastClipUrl);
			// If the clipboard matches lastClipUrl, the field starts empty and clip is null.
			// Nothing is then recorded on save, and the keyboard is forced only by showKPT.
			if (clipUsed) {
				item = new FiiSpannableStringBuilder(clip);
            } else {
					clip = null;
					item = new FiiSpannableStringBuilder();
            }
        }
        if (item == null) {
            item = new FiiSpannableStringBuilder();
        }
        SpanUtils.stripSpans((SpannableStringBuilder) item);
        SpanUtils.normalizeSpans((SpannableStringBuilder) item);
        et.setText(item);
        if (replace) {
            et.selectAll();
            et.requestFocus();
        }

        Paint paint = et.getPaint();
        // Size is 22 times the display scale times the document's font scale; for example, a scale
        // of 1.5 and a font scale of 1 give 33.
        float size = 22F * AppSettings.scale * AppSettings.currentDoc.getFontScale(note.fontLevel);
        paint.setTextSize(size);
        paint.setLinearText(true);

        // This is the EditText's own buffer, cast to FiiSpannableStringBuilder. Both listeners get
        // it, so the checkbox toggle and the save act on the text the user sees.
        final FiiSpannableStringBuilder sp = (FiiSpannableStringBuilder) et.getText();
        View titleView = ViewInflater.inflate(note, R.layout.dlg_lm_title);
        ((TextView) titleView.findViewById(R.id.title)).setText(replace ? R.string.nnew : R.string.edit);
        final CheckedTextView checked = ((CheckedTextView) titleView.findViewById(R.id.right_btn));

        // An existing marker means checked. A new entry whose document default is on gets a marker
        // and is checked. The default is the info's sticky flag when separatorType is 0, and bold
        // otherwise. All else is unchecked.
        if (sp.length() > 0 && sp.charAt(0) == '\uFFFC' && sp.getSpans(0, 0, CheckboxSpan.class).length > 0) {
			checked.setChecked(true);
        } else if (replace && (AppSettings.currentDoc.separatorType == 0 ? AppSettings.currentDoc.getInfo().sticky : AppSettings.currentDoc.bold)) {
            CheckboxSpan chk = new CheckboxSpan(0, null);
			sp.insert(0, SpanUtils.wrapSpan("\uFFFC", chk));
			checked.setChecked(true);
        } else {
			checked.setChecked(false);
        }
        checked.setOnClickListener(new CheckmarkToggleListener(this, sp, checked));

        dialog = new AlertDialog.Builder(note).setView(view).setCancelable(false)
				.setCustomTitle(titleView).setNegativeButton(note.getString(android.R.string.cancel), new TextEditCancelListener(this, et))
				.setPositiveButton(android.R.string.ok, new ConfirmTextSaveListener(this, clip, et, sp, trycount, replace, note, checked))
				.setOnCancelListener(new TextEditDismissCancelListener(this)).create();
        // The keyboard is forced visible when requested or when clipboard text was prefilled.
        if (showKPT || clip != null) {
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Styles the buttons, then enables OK unless this is a new entry and the editor's layout is
     * missing or the limits are reached. With no editor, OK stays enabled.
     */
    final void updateSaveButton() {
        DialogUtils.styleDialogButtons(dialog);
        Button pb = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (isNew && note.editor != null) {
            // new text cannot be added once the document is full
            final Layout l = note.editor.getLayout();
            // The limits are 299 lines or 30000 chars, the same values ConfirmTextSaveListener
            // checks before inserting.
            if (l == null || l.getLineCount() >= 299 || AppSettings.currentDoc == null || AppSettings.currentDoc.text == null || AppSettings.currentDoc.text.length() >= 30000) {
                CommonUtils.setEnabledWithAlpha(pb, false);
                return;
            }
        }
        CommonUtils.setEnabledWithAlpha(pb, true);
    }

    public final void show() {
        // setOnShowListener exists only from API 8, so updateSaveButton runs once the buttons
        // exist; older systems call it right after show.
        if (Build.VERSION.SDK_INT >= 8)
            dialog.setOnShowListener(new TextEditShowListener(this));
        dialog.show();
        if (Build.VERSION.SDK_INT < 8) {
            updateSaveButton();
        }
    }
}
