package com.gartabex.freenote;

import android.content.DialogInterface;
import android.widget.TextView;

import com.gartabex.freenote.control.PasswordDialog2;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

/**
 * The category picked from the list: positions 0 to 2 are codes 0 to 2, the last three are codes 4,
 * 5 and 3, and the custom ones between are codes from 10. A note outside the new category is left
 * for the first note inside it.
 */
final class SequenceChoiceListener implements DialogInterface.OnClickListener {
	private final FreeNote activity;
	private final CharSequence[] seq;

	SequenceChoiceListener(FreeNote activity, CharSequence[] seq) {
		this.activity = activity;
		this.seq = seq;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		int n = seq.length;
		int code = which < 3 ? which : which == n - 1 ? 3 : which == n - 2 ? 5 : which == n - 3 ? 4 : which + 7;
		if (code == Settings2.prefs.category) return;
		try {
			activity.saveNote(false);
		} catch (Exception e) {
			activity.showSdFailure();
			return;
		}
		// the locked notes wait behind the password, as at start
		if (code == 3 && !Settings2.prefs.passwordChecked && NoteStore.findNote(3) != null) {
			new PasswordDialog2(activity, new PasswordCallback(activity, NoteStore.findNote(3)), R.string.prompt, R.string.password_sec).show();
			return;
		}
		Settings2.setCategory(code);
		if (!NoteStore.state.note.matchesCategory(code)) {
			Note first = NoteStore.list.head;
			int index = 0;
			while (first != null && !first.matchesCategory(code)) first = first.next;
			for (Note m = NoteStore.list.head; m != first; m = m.next) if (m.matchesCategory(code)) index++;
			if (first != null) first.index = index;
			activity.applyNote(first);
			activity.reloadEditor();
		}
		FreeNote.refreshCategoryView((TextView) activity.findViewById(R.id.category));
	}
}
