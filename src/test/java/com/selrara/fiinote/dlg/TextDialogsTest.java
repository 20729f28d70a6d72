/*
 * Robolectric tests for two text dialogs: the symbol list with its hex-code input, and the charset
 * preview that inserts decoded bytes into the page. Each dialog is shown on a FiiNote editor, and
 * latest() idles the main looper before reading the newest dialog so that one opened by posted
 * work is the one returned.
 */
package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TextDialogsTest {
	private static FiiNote editor() {
		return Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The symbol list takes a character typed as hex, rejects a bad code, and keeps each symbol once. */
	@Test
	public void symbolInsertThroughHexInput() {
		FiiNote activity = editor();
		ArticleTypeViewGroup symbolsView = new ArticleTypeViewGroup(activity, null);
		new SymbolDialog(activity, symbolsView).show();
		AlertDialog symbols = latest();
		EditText list = symbols.findViewById(R.id.editValue);
		// the list stands in the padded box of the text layout
		assertEquals(R.id.id8187, ((android.view.View) list.getParent()).getId());
		list.setText("ab a");
		list.setSelection(0);

		// "xyz" is not hex, so it is refused with a toast; "263a" is the code of U+263A, which
		// goes in at the cursor.
		for (String code : new String[]{"xyz", "263a"}) {
			symbols.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			AlertDialog hex = latest();
			((EditText) hex.findViewById(R.id.editValue)).setText(code);
			hex.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The latest toast is still the invalid-format one, so the valid code raised no toast of
		// its own.
		assertEquals(activity.getString(R.string.invalid_format), ShadowToast.getTextOfLatestToast());
		assertEquals("\u263aab a", list.getText().toString());

		symbols.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\u263aab", new String(SymbolStore.getInstance().getSymbols()));
	}

	/** The charset preview shows line breaks as plain newlines; OK inserts the decoded text into the page, selected. */
	@Test
	public void charsetPreviewAndInsert() throws Exception {
		FiiNote activity = editor();
		new TxtCharsetDialog(activity, "a\r\nb c".getBytes("UTF-8"), "UTF-8", null).show();
		AlertDialog d = latest();
		// For this input the preview shows the CRLF as a plain newline and cuts the text after "b"
		// with "...".
		assertEquals("a\nb...", ((TextView) d.findViewById(R.id.demo)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getEditText().getText().toString().contains("a\nb c"));
		// the short text inserted is left selected
		assertEquals("a\nb c", activity.getEditText().getText().subSequence(activity.getEditText().getSelectionStart(), activity.getEditText().getSelectionEnd()).toString());
		// The charset used is kept in the settings; the check ignores case.
		assertTrue("UTF-8".equalsIgnoreCase(AppSettings.getInstance(activity).charset));
	}
}
