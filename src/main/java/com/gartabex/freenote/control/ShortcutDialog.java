/*
 * Asks for confirmation, showing the note's display text. On OK, it broadcasts the launcher's
 * install-shortcut intent and shows a toast. The shortcut starts FreeNote with a freenote_open URI
 * holding the note id, and it is named after the note and uses the app icon.
 */
package com.gartabex.freenote.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;

/** Offers a shortcut on the home screen that opens the current note. */
public class ShortcutDialog {
	private final FreeNote activity;

	public ShortcutDialog(FreeNote activity) {
		this.activity = activity;
	}

	public void show() {
		// The note is captured when the dialog opens, so the shortcut points to that note even if
		// another becomes current before OK.
		final Note note = NoteStore.state.note;
		new AlertDialog.Builder(activity).setTitle(R.string.prompt).setMessage(note.displayText()).setCancelable(true)
				.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, (d, w) -> {
					Intent open = new Intent(activity, FreeNote.class);
					open.setData(Uri.parse("freenote_open://" + note.id));
					Intent add = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					add.putExtra(Intent.EXTRA_SHORTCUT_INTENT, open);
					add.putExtra(Intent.EXTRA_SHORTCUT_NAME, note.displayText());
					add.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
					activity.sendBroadcast(add);
					Toast.makeText(activity, R.string.create_shortcut, Toast.LENGTH_SHORT).show();
				}).show();
	}
}
