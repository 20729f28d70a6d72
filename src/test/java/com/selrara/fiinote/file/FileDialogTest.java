package com.selrara.fiinote.file;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileDialogTest {

	@Test
	public void listsTheFolderAndReturnsThePickedFile() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		dir.mkdirs();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.pdf").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class).putExtra("START_PATH", dir.getAbsolutePath());
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();

		int picked = -1;
		for (int i = 0; i < dialog.getListAdapter().getCount(); i++)
			if (((FileEntry) dialog.getListAdapter().getItem(i)).path.endsWith("b.pdf")) picked = i;
		Shadows.shadowOf(dialog.getListView()).performItemClick(picked);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
		assertEquals(new File(dir, "b.pdf").getAbsolutePath(), Shadows.shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}
}
