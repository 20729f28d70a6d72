/*
 * Drives the file picker activity under Robolectric against a real folder and checks the path it
 * hands back. The test makes a folder holding two files and starts the picker on it through the
 * START_PATH extra. It finds the row for b.pdf, checks that the picker's create and select
 * controls are hidden, and checks that the row's name, size and date columns do not overlap.
 * Tapping the row raises a confirmation dialog. Accepting that dialog must finish the picker with
 * RESULT_OK and the file's absolute path in RESULT_PATH.
 */
package com.selrara.fiinote.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.gartabex.freenote.R;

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
		// The folder sits under the app's files directory, so its contents are known and exist
		// only for this run.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick");
		dir.mkdirs();
		new File(dir, "a.txt").createNewFile();
		new File(dir, "b.pdf").createNewFile();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDialog.class).putExtra("START_PATH", dir.getAbsolutePath());
		// setup() takes the activity through create, start and resume, so the list adapter is
		// already filled from the folder.
		FileDialog dialog = Robolectric.buildActivity(FileDialog.class, intent).setup().get();

		// The listing order is not assumed; the row index is found by matching the path's ending.
		int picked = -1;
		for (int i = 0; i < dialog.getListAdapter().getCount(); i++)
			if (((FileEntry) dialog.getListAdapter().getItem(i)).path.endsWith("b.pdf")) picked = i;
		// only the picker's own controls show, and each row keeps its name, size and date apart
		for (int id : new int[] { R.id.fdButtonNew, R.id.fdButtonSelect, R.id.cancelBtn, R.id.fdEditTextFile, R.id.fdButtonCreate })
			assertFalse(dialog.findViewById(id).isShown());
		View row = dialog.getListAdapter().getView(picked, null, dialog.getListView());
		// The row gets an exact width of 600 and a free height, then is laid out, so getLeft and
		// getRight hold real positions rather than zero.
		row.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, 600, row.getMeasuredHeight());
		View name = row.findViewById(R.id.fdrowtext), size = row.findViewById(R.id.fdrowsize), date = row.findViewById(R.id.fdrowdate);
		// Each column's padding is added, so the start of its text, not its edge, must lie past
		// the previous column's right.
		assertTrue(size.getLeft() + size.getPaddingLeft() > name.getRight() && date.getLeft() + date.getPaddingLeft() > size.getRight());
		Shadows.shadowOf(dialog.getListView()).performItemClick(picked);
		// the confirmation names the file picked
		assertEquals("Select " + new File(dir, "b.pdf").getAbsolutePath() + "?", Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Work posted by the positive button runs only when the main looper idles, so the result
		// is read after this.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
		assertEquals(new File(dir, "b.pdf").getAbsolutePath(), Shadows.shadowOf(dialog).getResultIntent().getStringExtra("RESULT_PATH"));
	}
}
