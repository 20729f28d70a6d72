/*
 * Click handler that asks a CheckboxSpan to select the line for a view; on success the editor
 * cursor is hidden, otherwise the selection helper selects index 0.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.selrara.fiinote.text.CheckboxSpan;

final class ToggleClickListener implements View.OnClickListener {
        final CheckboxSpan helper;
        final View view;
        final FiiNote note;
        ToggleClickListener(FiiNote note, CheckboxSpan helper, View view) {
            this.note = note;
            this.helper = helper;
            this.view = view;
        }

        @Override
        public final void onClick(View v) {
            if (helper.selectLine(view))
            {
                note.editor.setCursorVisible(false);
            }
            else note.selectionHelper.selectIndex(0);
        }
    }
