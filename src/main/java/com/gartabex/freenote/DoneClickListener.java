package com.gartabex.freenote;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.io.File;

/**
 * Done button: when the editor was opened to pick a note, the note is saved and its picture handed
 * back; otherwise the editor closes, which saves on the way.
 */
final class DoneClickListener implements View.OnClickListener {
	private final FreeNote activity;

	DoneClickListener(FreeNote activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.pickedNoteId != 0) {
			try {
				activity.saveNote(true);
			} catch (Exception e) {
				activity.showSdFailure();
				return;
			}
			File file = new File(Settings2.dataDir + NoteStore.state.note.id + "01");
			if (file.exists()) {
				activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			}
		}
		activity.finish();
	}
}
