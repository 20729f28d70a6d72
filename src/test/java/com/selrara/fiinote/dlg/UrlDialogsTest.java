package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.editor.FiiNote;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UrlDialogsTest {
	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** A typed web page address opens the page capture; a published link is shown with its address; a pasted one goes in at the cursor, its buttons shown even stacked; a text file's path adds the file's text to the page; a shared page's link is imported and opened. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void linkInputAndPublishedLink() throws Exception {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		UrlDialog.showLinkDialog(note, null, true, false, false);
		AlertDialog input = latest();
		((EditText) input.findViewById(R.id.editValue)).setText("example.com/page.html");
		input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog capture = latest();
		assertNotSame(input, capture);
		assertEquals(note.getString(R.string.insert), ((TextView) capture.findViewById(R.id.title)).getText().toString());

		new UrlDialog(note, "https://example.com/n/1").show();
		AlertDialog link = latest();
		assertEquals("https://example.com/n/1", ((TextView) link.findViewById(R.id.url)).getText().toString());
		// "Share to..." stands inside its button bar, and "Copy URL" copies the link
		Button share = link.getButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(share.getRight() <= ((View) share.getParent()).getWidth());
		link.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("https://example.com/n/1", ((ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

		// a web address pasted in the page goes in at the cursor, in the line, as text (TXT) or as a link (Web link)
		note.moveCursor(2, true);
		note.editor.onCreateInputConnection(new EditorInfo()).commitText("see ", 1);
		for (int button : new int[] { AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			UrlDialog.showLinkDialog(note, "https://example.com/a", false, true, false);
			// on the narrow screen its three buttons stack, each still shown
			assertTrue(latest().getButton(button).getWidth() > 0);
			latest().getButton(button).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(note.editor.getText().toString().startsWith("see https://example.com/ahttps://example.com/a"));

		// a text file's path typed in the editor: "Add *.txt to this note" previews the file and puts its text in the page
		File txt = new File(note.getCacheDir(), "groceries.txt");
		Files.write(txt.toPath(), "eggs and milk".getBytes("UTF-8"));
		UrlDialog.showLinkDialog(note, null, true, false, false);
		((EditText) latest().findViewById(R.id.editValue)).setText(txt.getPath());
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(latest()).clickOnItem(0);
		latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.editor.getText().toString().contains("eggs and milk"));

		// a page shared as a .notz link comes in, and OK on "Import finished. Open it?" opens it in the editor
		String text = "picnic on sunday";
		byte[] shared = ("\u0001\u0001" + s(null) + s("Shared") + s("sharedpicnic") + L0 + L0 + L0 + s("Picnic") + "\u0001" + s(null)
				+ "\u0001" + (char) (text.length() + 3) + "\u0002" + s(text) + "\u0001\u0001" + s(null) + "\u0001\u0001\u0001"
				+ "\u0000\u0001\u0001" + L0 + s(null) + L0 + "\u0001\u0001\u0001" + s(null) + "\u0000\u0001\u0000"
				+ "\u0001\u0001\u0001" + s(null) + "\u0001").getBytes("UTF-8");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> { x.sendResponseHeaders(200, shared.length); x.getResponseBody().write(shared); x.close(); });
		server.start();
		try {
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			UrlDialog.showLinkDialog(note, null, true, false, false);
			((EditText) latest().findViewById(R.id.editValue)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/p/sharedpicnic.notz");
			latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AlertDialog imported = latest();
			assertEquals(note.getString(R.string.prompt_import_ok), ((TextView) imported.findViewById(android.R.id.message)).getText().toString());
			imported.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("sharedpicnic", note.getCurrentPath());
			assertEquals(text, note.editor.getText().toString());
			// the same link again finds the page there: New page keeps both and opens the new one
			UrlDialog.showLinkDialog(note, null, true, false, false);
			((EditText) latest().findViewById(R.id.editValue)).setText("http://127.0.0.1:" + server.getAddress().getPort() + "/p/sharedpicnic.notz");
			latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			latest().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals("sharedpicnic", note.getCurrentPath());
			assertEquals(text, note.editor.getText().toString());
		} finally {
			server.stop(0);
		}
	}

	/** A short string as the share server packs it: its length plus one, then its chars. */
	private static String s(String v) {
		return v == null ? "\u0001" : (char) (v.length() + 1) + v;
	}

	private static final String L0 = "\u0001\u0001\u0001\u0001";
}
