/*
 * Drives auto-repeat for the editor action bar: each message performs the pressed button's action
 * once and, for any button except index 2, schedules the next message 80 ms later. Repeating
 * continues until the owner leaves mode 1 or the host finishes.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.leftmenu.HandwriteSettingsPanel;
import com.gartabex.freenote.R;

/**
 * Repeats the input of the pressed action-bar button while it stays pressed.
 */
final class AutoInputHandler extends Handler {

	final EditorActionBar owner;

	AutoInputHandler(EditorActionBar owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Leaving mode 1 or finishing the host drops the message without rescheduling, which is
		// what ends the repeat.
		if (owner.activeMode != 1 || owner.host.isFinishing())
			return;
		if (!owner.actionDone)
			owner.performClick();
		// Index 2 opens the handwriting settings panel once and does not reschedule.
		if (owner.pressedIndex == 2) {
			if (owner.host instanceof FiiNote) {
				FiiNote note = (FiiNote) owner.host;
				note.scrollView.open(R.layout.nest_menu_write_layout, true, true, null, false);
				new HandwriteSettingsPanel(note);
			}
		} else {
			if (owner.pressedIndex == 3) owner.editor.menuHandler.insertText(" ", false, true);
			else if (owner.pressedIndex == 4) owner.editor.menuHandler.insertText("\n", false, true);
			else if (owner.pressedIndex == 5) {
				if (owner.host instanceof FiiNoteBase) {
					owner.host.getSelectionManager().lastText = null;
					// lastText is cleared before the delete and busy is raised only around it, so
					// the restore tip only sees what this delete left in lastText.
					owner.host.getEditState().busy = true;
					owner.editor.menuHandler.delete(1);
					owner.host.getEditState().busy = false;
					if (owner.host.getEditor().showRestoreTip(owner.host.getSelectionManager().lastText,
							!AppSettings.getInstance((Context) null).leftHand))
						owner.editor.contentView.restore();
				} else owner.editor.menuHandler.delete(1);
			}
			sendMessageDelayed(Message.obtain(this, 2), 80);
		}
	}
}
