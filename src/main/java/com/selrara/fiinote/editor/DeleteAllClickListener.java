/*
 * First step of delete-all: selects all content, resets the cursor layer mode and redraws before
 * any confirmation is offered.
 */
package com.selrara.fiinote.editor;

import android.view.View;

import com.gartabex.freenote.R;

final class DeleteAllClickListener implements View.OnClickListener {
        final FiiNote note;
        DeleteAllClickListener(FiiNote note) {
            this.note = note;
        }

        @Override
        public final void onClick(View v)
        {
            note.topMenu.hideMenu();
            note.editor.drawHandler.selectAll();
            note.editor.cursorLayer.setMode(0);
            note.editor.invalidate();
            // The delete action is offered only when selectAll left a selection, so an empty note
            // gets no prompt.
            if (note.editor.drawHandler.hasSelection()) note.topMenu.showAction(note.getString(R.string.prompt_delete_all), new ConfirmDeleteClickListener(this), 5000, false);
        }
    }
