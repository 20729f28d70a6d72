/*
 * Shares the current note's JPEG through ACTION_SEND, adding the title as SMS body when there is
 * one. launchingExternal is set before starting the send and reset if no app takes it, in which
 * case a toast appears.
 */
package com.gartabex.freenote.control;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.io.File;

/** Sends the note's saved picture as a message. */
final class ShareHelper {
	static void share(FreeNote note) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/jpeg");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The path is dataDir, then the id, then ".jpg", so id 42 gives dataDir followed by
		// 42.jpg; dataDir must end in a separator.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg")));
		if (NoteStore.state.note.title != null) intent.putExtra("sms_body", NoteStore.state.note.title);
		try {
			Settings2.prefs.launchingExternal = true;
			note.startActivity(intent);
		} catch (Exception e) {
			Settings2.prefs.launchingExternal = false;
			Toast.makeText(note, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}
}
