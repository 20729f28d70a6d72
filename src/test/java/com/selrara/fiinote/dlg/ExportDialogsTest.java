/*
 * A Robolectric test of the rename action in the exported-file dialog, with a FiiNote editor
 * started with RUN_SELF as host. rename presses the dialog's right button to open the naming
 * dialog, types a name, confirms, and idles the main looper so posted work runs. The first rename
 * moves page.txt to renamed.txt. The second aims at the existing taken.txt, must leave renamed.txt
 * in place, and must show the name-exists toast.
 */
package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import com.gartabex.freenote.R;
import com.selrara.fiinote.editor.FiiNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ExportDialogsTest {
	/** Renames the export from the exported-file dialog; a name already taken keeps the file and says so. */
	@Test
	public void renameExportedFile() throws Exception {
		FiiNote activity = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		File dir = activity.getCacheDir();
		File file = new File(dir, "page.txt");
		new FileOutputStream(file).close();
		// taken.txt is created beforehand so that the second rename collides with it.
		new FileOutputStream(new File(dir, "taken.txt")).close();
		ArrayList<Parcelable> files = new ArrayList<>();
		files.add(Uri.fromFile(file));

		new ExportedFileDialog(activity, R.string.exported_to_, file, "text/plain", "page", files, false).show4();
		rename("renamed");
		assertTrue(new File(dir, "renamed.txt").exists());
		assertFalse(file.exists());

		// A new dialog is opened on renamed.txt because the first rename moved the file; the
		// shared list still holds the old page.txt URI.
		new ExportedFileDialog(activity, R.string.exported_to_, new File(dir, "renamed.txt"), "text/plain", "page", files, false).show4();
		rename("taken");
		assertTrue(new File(dir, "renamed.txt").exists());
		assertEquals(activity.getString(R.string.prompt_exists_name), ShadowToast.getTextOfLatestToast());
	}

	private static void rename(String name) {
		AlertDialog exported = (AlertDialog) ShadowDialog.getLatestDialog();
		exported.findViewById(R.id.right_btn).performClick();
		AlertDialog naming = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) naming.findViewById(R.id.editValue)).setText(name);
		naming.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
