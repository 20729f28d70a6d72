/*
 * Replaces the edit field's selection, or inserts at the cursor, a single object-replacement char
 * drawn as the line-break icon. ConfirmListSaveListener later turns each such char into a newline.
 */
package com.selrara.fiinote.dlg;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class InsertLineBreakListener implements View.OnClickListener {

    final EditText text;
    final FiiNote note;

    InsertLineBreakListener(EditText editText, FiiNote note) {
        this.text = editText;
        this.note = note;
    }

    @Override
    public final void onClick(View v) {
        // Selection bounds of -1 become 0, and a reversed selection is swapped, so replace gets
        // start <= end.
        int s = text.getSelectionStart(), e = text.getSelectionEnd();
        if (s == -1) {
            s = 0;
        }
        if (e == -1) {
            e = 0;
        }
        if (s > e) {
            final int tmp = s;
            s = e;
            e = tmp;
        }

        final SpannableStringBuilder sp = new SpannableStringBuilder("\uFFFC");
    	// Flag 33 equals Spannable.SPAN_EXCLUSIVE_EXCLUSIVE, the flag ListModeDialog uses for the
    	// same icon.
    	sp.setSpan(new DrawableSpan(note.getResources().getDrawable(R.drawable.huanhang_b), 0, -2), 0, sp.length(), 33);
        text.getText().replace(s, e, sp);
    }
}
