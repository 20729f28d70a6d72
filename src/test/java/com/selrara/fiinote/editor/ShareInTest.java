package com.selrara.fiinote.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.selrara.fiinote.config.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** What another app shares goes into a new page, which the editor then opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareInTest {
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts ShareIn as Android delivers the share, picks "new page", and opens the page the import made. */
	private FiiNote shareIntoNewPage(Intent send) throws Exception {
		ShareIn share = Robolectric.buildActivity(ShareIn.class, send).setup().get();
		Dialog choice = ShadowDialog.getLatestDialog();
		((AlertDialog) choice).getListView().performItemClick(null, 0, 0);
		AlertDialog done = null;
		for (int i = 0; i < 200 && done == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog last = ShadowDialog.getLatestDialog();
			if (last != choice && last instanceof AlertDialog && !(last instanceof ProgressDialog) && last.isShowing()) done = (AlertDialog) last;
			else Thread.sleep(25);
		}
		assertNotNull(done);
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(share).getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(FiiNote.class, open).setup().get();
	}

	@Test
	public void sharedTextBecomesAPage() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Errands").putExtra(Intent.EXTRA_TEXT, "call the plumber\nat nine");
		FiiNote note = shareIntoNewPage(send);
		assertEquals("call the plumber\nat nine", note.editor.getText().toString());
		assertEquals("Errands", AppSettings.editorState.getTitle());
	}

	@Test
	public void sharedImageBecomesAPage() throws Exception {
		File png = new File(Environment.getExternalStorageDirectory(), "shot.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png));
		FiiNote note = shareIntoNewPage(send);
		assertNotNull(AppSettings.editorState.document.background);
		assertTrue(png.exists());
	}
}
