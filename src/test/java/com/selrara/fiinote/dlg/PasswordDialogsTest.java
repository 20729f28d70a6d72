package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogsTest {
	private static FiiNote editor() {
		return Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pick(FiiNote note, int row) {
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void ok(AlertDialog d) {
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A hint that is the password is refused as such; setting a page password on an unregistered device stops at the purchase prompt: nothing is encrypted. */
	@Test
	public void settingPasswordStaysBehindRegistration() {
		FiiNote note = editor();
		new PasswordDialog(note, null, null, false).show();
		AlertDialog d = latest();
		((EditText) d.findViewById(R.id.password)).setText("pw1234");
		((EditText) d.findViewById(R.id.password_hint)).setText("pw1234");
		ok(d);
		assertEquals(note.getString(R.string.password_hint_err), ((EditText) d.findViewById(R.id.password_hint)).getError());
		assertEquals("The hint must not be the password", ((EditText) d.findViewById(R.id.password_hint)).getError().toString());

		((EditText) d.findViewById(R.id.password_hint)).setText("hint");
		ok(d);
		ok(d);
		assertNull(AppSettings.getInstance(note).passwordMD5);
		assertFalse(AppSettings.editorState.encoded);
	}

	/**
	 * A locked page shows blank and can't be edited: the add button asks for its password, shows its
	 * hint on a wrong one and opens the page with the right one, which then asks no more; the password can be removed.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void enteringAndRemovingPassword() throws Exception {
		FiiNote note = editor();
		note.prepareInsert();
		note.editor.getText().insert(0, "secret plans");
		note.exitMode(false);
		// locked as the page menu's lock does it
		NoteDocument page = AppSettings.editorState;
		page.encryptContent("pw1234");
		page.cipherIv = "hint";
		page.encoded = true;
		page.dirty = page.textChanged = true;
		assertTrue(page.save(note, false, true, true));
		note.openPage(note.getCurrentPage(), 0L, -1, null, -1, false, true);
		assertEquals("", note.editor.getText().toString());

		tap(note.findViewById(R.id.menuAddText));
		assertEquals(0, note.mode);
		AlertDialog enter = latest();
		// its OK, Cancel and Forgot password show on the narrow screen
		assertTrue(enter.getButton(AlertDialog.BUTTON_POSITIVE).getWidth() > 0);
		EditText field = enter.findViewById(R.id.editValue);
		field.setText("nope");
		ok(enter);
		assertEquals(note.getString(R.string.password_invalid), field.getError());
		field.setText("pw1234");
		ok(enter);
		assertEquals("secret plans", note.editor.getText().toString());
		assertNull(AppSettings.pendingPath);
		// open, it asks no more: a tap, Insert > Attach, Share, Export, Find in page, a search left in the panel and the barcode's find
		tap(note.editor);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertSame(enter, latest());
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		java.io.File doc = new java.io.File(note.getCacheDir(), "plan.doc");
		java.nio.file.Files.write(doc.toPath(), new byte[] { 'a' });
		note.editor.setSelection(12);
		MenuDialogs.showInsertPopup(note, note.toolbar.menuOther);
		pick(note, 7);
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", doc.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.editor.getText().toString().contains("plan.doc"));
		note.editor.getText().delete(12, note.editor.length());
		MenuDialogs.showSharePopup(note, note.toolbar.menuOther);
		pick(note, 0);
		assertSame(enter, latest());
		MenuDialogs.showInsertDialog(note);
		AlertDialog export = latest();
		export.getListView().performItemClick(null, 0, 0);
		assertSame(export, latest());
		note.showSearch();
		((EditText) note.findViewById(R.id.text)).setText("plans");
		note.findViewById(R.id.remove).performClick();
		assertEquals(7, note.editor.getSelectionStart());
		note.showSearch();
		((EditText) note.findViewById(R.id.text)).setText("secret");
		note.scrollView.closeMenu(false);
		assertEquals(0, note.editor.getSelectionStart());
		new BarcodeDialog(note, "plans").show();
		// the text and its links stand beside the code, in the padded box
		assertEquals(R.id.id8062, ((View) latest().findViewById(R.id.bartext).getParent().getParent()).getId());
		ok(latest());
		assertEquals(7, note.editor.getSelectionStart());
		note.exitMode(false);
		tap(note.findViewById(R.id.menuAddText));
		assertEquals(2, note.mode);
		// what is written in it is saved locked again
		note.editor.getText().append(" and more");
		assertTrue(note.save(false));
		assertTrue(AppSettings.editorState.encoded);

		AppSettings.editorDocument.sourcePath = null;
		new PasswordDialog2(note, null, null, true).show();
		AlertDialog remove = latest();
		((EditText) remove.findViewById(R.id.editValue)).setText("pw1234");
		ok(remove);
		assertFalse(AppSettings.editorState.encoded);
		assertTrue(!remove.isShowing());

		// locked again, the browser's Decrypt page asks for its password, shows its hint on a wrong one and unlocks it
		org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		page = AppSettings.editorState;
		page.encryptContent("pw1234");
		page.cipherIv = "hint";
		page.encoded = page.dirty = page.textChanged = true;
		assertTrue(page.save(note, false, true, true));
		String key = page.noteName;
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
		browser.enterSearch();
		for (int i = 0; i < browser.pageAdapter.getPages().length; i++) browser.pageAdapter.checked[i] = key.equals(browser.pageAdapter.getPages()[i].key);
		tap(browser.findViewById(R.id.menuShare));
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		AlertDialog decrypt = latest();
		EditText typed = decrypt.findViewById(R.id.editValue);
		typed.setText("nope");
		ok(decrypt);
		assertEquals(note.getString(R.string.password_hint) + ": hint", ((TextView) decrypt.findViewById(R.id.content)).getText().toString());
		typed.setText("pw1234");
		ok(decrypt);
		assertFalse(decrypt.isShowing());
		assertTrue(note.openNote(key, false, true));
		assertFalse(AppSettings.editorState.encoded);
		assertEquals("secret plans and more", note.editor.getText().toString());
		// a page with an open to-do box is not locked: its Encrypt page asks for no old password
		key = NoteRegistry.getNotesStore().updatePage(note, "##notes/", null, 0).fileName;
		assertTrue(note.openNote(key, false, true));
		note.prepareInsert();
		note.editor.getText().insert(0, "call the baker");
		note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new CheckboxSpan(0, null)), false, true);
		assertTrue(note.save(false));
		browser.switchNotebook("##notes/##all", -1);
		browser.enterSearch();
		for (int i = 0; i < browser.pageAdapter.getPages().length; i++) browser.pageAdapter.checked[i] = key.equals(browser.pageAdapter.getPages()[i].key);
		tap(browser.findViewById(R.id.menuShare));
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		assertEquals(View.GONE, latest().findViewById(R.id.old_password_bar).getVisibility());
	}
}
