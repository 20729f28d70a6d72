package com.selrara.fiinote.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.text.MarkerSpan;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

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
		return openImported(share, choice);
	}

	/** Waits past the import's progress for its closing dialog, takes "open", and opens the page it names. */
	private FiiNote openImported(android.app.Activity share, Dialog choice) throws Exception {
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

		// a shared text file longer than the charset preview's sample is imported whole
		File txt = new File(Environment.getExternalStorageDirectory(), "minutes.txt");
		txt.getParentFile().mkdirs();
		String minutes = String.join("", Collections.nCopies(40, "The committee agreed on the next item.\n"));
		Files.write(txt.toPath(), minutes.getBytes(StandardCharsets.UTF_8));
		ShareIn share = Robolectric.buildActivity(ShareIn.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(txt))).setup().get();
		AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(minutes, openImported(share, preview).editor.getText().toString());
	}

	/** Shared while the app's storage can't be set up (its folder taken by a file), the share says storage is not available. */
	@Test
	public void sharedWhileStorageIsUnusableSaysSo() throws Exception {
		PathUtils.storageMode = -1;
		File home = PathUtils.getHomeDir(RuntimeEnvironment.getApplication());
		home.getParentFile().mkdirs();
		home.createNewFile();
		Robolectric.buildActivity(ShareIn.class, new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "call the plumber")).setup();
		assertEquals("Storage is not available", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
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
		// shared again into that page, picked from the list, it is kept where the sender has it
		ShareIn share = Robolectric.buildActivity(ShareIn.class, send).setup().get();
		Dialog choice = ShadowDialog.getLatestDialog();
		((AlertDialog) choice).getListView().performItemClick(null, 1, 1);
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", note.getCurrentPath()));
		assertEquals(note.getCurrentPath(), openImported(share, choice).getCurrentPath());
		assertTrue(png.exists());

		// a shared web page opens in the capture dialog, to be snapped as a picture
		File html = new File(Environment.getExternalStorageDirectory(), "recipe.html");
		Files.write(html.toPath(), "<h1>Lemon cake</h1>".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(ShareIn.class, new Intent(Intent.ACTION_SEND).setType("text/html")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(html))).setup();
		ViewGroup page = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		assertEquals(Uri.fromFile(html).toString(), shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());
	}

	/** Shares a PDF of a wide and a tall page, takes it as images, and converts all pages or those from firstPage to the last. */
	private FiiNote sharePdfPages(String name, String firstPage) throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), name + ".pdf");
		pdf.getParentFile().mkdirs();
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage(new PDRectangle(200, 100)));
		doc.addPage(new PDPage(new PDRectangle(100, 200)));
		doc.save(pdf);
		doc.close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
		ShareIn share = Robolectric.buildActivity(ShareIn.class, send).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog pages = (AlertDialog) ShadowDialog.getLatestDialog();
		if (firstPage == null) ((RadioButton) pages.findViewById(R.id.radio1)).setChecked(true);
		else {
			// the range's fields are labelled: Page [first] – [last]
			ViewGroup range = (ViewGroup) pages.findViewById(R.id.page_begin).getParent();
			assertEquals(share.getString(R.string.page), ((TextView) range.getChildAt(0)).getText().toString());
			assertEquals(share.getString(R.string.price_separator), ((TextView) range.getChildAt(2)).getText().toString());
			// both page numbers are typed on the number keys
			assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, ((EditText) range.getChildAt(1)).getInputType() & ((EditText) range.getChildAt(3)).getInputType());
			((EditText) pages.findViewById(R.id.page_begin)).setText(firstPage);
		}
		pages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return openImported(share, pages);
	}

	/** Shares a PDF in; then picks it again from the editor's Menu > Insert... > PDF, which converts it from the same page range dialog. */
	@Test
	public void sharedPdfBecomesAPagePerPdfPage() throws Exception {
		FiiNote note = sharePdfPages("minutes", null);
		assertEquals(2, new File(PathUtils.getTempPath(), "pdf").list().length);
		NoteEntry[] pages = NoteRegistry.getNotesStore().getSortedPages("##minutes", 0, true);
		assertEquals(2, pages.length - Collections.frequency(Arrays.asList(pages), null));
		assertTrue(AppSettings.editorState.document.background.w > AppSettings.editorState.document.background.h);
		// picked again from the editor's Menu > Insert... > PDF, it goes through the page range dialog into new pages
		String shared = note.getCurrentPath();
		MenuDialogs.showInsertPopup(note, note.getWindow().getDecorView());
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", new File(Environment.getExternalStorageDirectory(), "minutes.pdf").getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(range.isShowing());
		((RadioButton) range.findViewById(R.id.radio1)).setChecked(true);
		range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog() == range || ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(shared, note.getCurrentPath());
		assertTrue(AppSettings.editorState.document.background.w > AppSettings.editorState.document.background.h);
		// Insert... > HTML / MHT opens the picked page in the capture dialog, to clip it into the note
		File html = new File(Environment.getExternalStorageDirectory(), "menu.html");
		Files.write(html.toPath(), "<h1>Menu</h1>".getBytes(StandardCharsets.UTF_8));
		MenuDialogs.showInsertPopup(note, note.getWindow().getDecorView());
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 6, 6);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", html.getPath()));
		ViewGroup web = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		assertTrue(web.getChildAt(0) instanceof WebView);
		assertEquals(Uri.fromFile(html).toString(), shadowOf((WebView) web.getChildAt(0)).getLastLoadedUrl());
	}

	@Test
	public void pdfPageRangeConvertsOnlyThosePages() throws Exception {
		sharePdfPages("agenda", "2");
		assertArrayEquals(new String[] {"agenda_2.jpg"}, new File(PathUtils.getTempPath(), "pdf").list());
		assertTrue(AppSettings.editorState.document.background.w < AppSettings.editorState.document.background.h);
	}

	/** A shared PDF kept as a document (No to pictures), or a small video, goes into a new page as an attachment. */
	@Test
	public void sharedPdfKeptAsADocumentIsAttachedToAPage() throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), "report.pdf");
		pdf.getParentFile().mkdirs();
		PDDocument doc = new PDDocument();
		doc.addPage(new PDPage());
		doc.save(pdf);
		doc.close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(pdf));
		ShareIn share = Robolectric.buildActivity(ShareIn.class, send).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog choice = ShadowDialog.getLatestDialog();
		((AlertDialog) choice).getListView().performItemClick(null, 0, 0);
		FiiNote note = openImported(share, choice);
		assertTrue(note.editor.getText().toString().startsWith("report.pdf"));

		// a small shared video is attached the same way from its own Import MP4 choice
		File mp4 = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
		Files.write(mp4.toPath(), new byte[3000]);
		note = shareIntoNewPage(new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp4)));
		assertTrue(note.editor.getText().toString().startsWith("clip.mp4"));
		// a shared recording is attached with the audio marker, as one inserted in the editor is
		File mp3 = new File(Environment.getExternalStorageDirectory(), "memo.mp3");
		Files.write(mp3.toPath(), new byte[3000]);
		Editable memo = shareIntoNewPage(new Intent(Intent.ACTION_SEND).setType("audio/mpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp3))).editor.getText();
		assertEquals(3, memo.getSpans(0, memo.length(), MarkerSpan.class)[0].type);
		// the sender keeps its files; and into a page picked from the list, from its Specified page choice
		assertTrue(pdf.exists() && mp4.exists());
		share = Robolectric.buildActivity(ShareIn.class, new Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mp4))).setup().get();
		choice = ShadowDialog.getLatestDialog();
		((AlertDialog) choice).getListView().performItemClick(null, 1, 1);
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", note.getCurrentPath()));
		String text = openImported(share, choice).editor.getText().toString();
		assertTrue(text, text.indexOf("clip.mp4") != text.lastIndexOf("clip.mp4"));
	}

	/** A page exported from the browser as .notz and shared back in opens read-only in the viewer. */
	@Test
	public void sharedNotePackageOpensInTheViewer() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.prepareInsert();
		note.editor.getText().insert(0, "packed page");
		note.save(false);
		// the browser opens the last notebook, static across this class's runs: the PDF tests' leave it on theirs
		AppSettings.defaultNotebook = "##notes/##all";
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(note).getNextStartedActivity()).setup().get();
		browser.enterSearch();
		browser.pageAdapter.selectAll();
		browser.runMenuAction(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		browser.runPageAction(23, dir.getPath());
		shadowOf(Looper.getMainLooper()).idle();

		// opened with the app from a file manager
		Intent send = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(dir.listFiles()[0]), "application/octet-stream");
		assertEquals(ShareIn.class.getName(), browser.getPackageManager().queryIntentActivities(send, 0).get(0).activityInfo.name);
		ShareIn share = Robolectric.buildActivity(ShareIn.class, send).setup().get();
		Intent shown = null;
		for (int i = 0; i < 200 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shown = shadowOf(share).getNextStartedActivity();
			if (shown == null) Thread.sleep(25);
		}
		FiiNoteViewer viewer = Robolectric.buildActivity(FiiNoteViewer.class, shown).setup().get();
		assertFalse(viewer.isFinishing());
		assertEquals("packed page", viewer.editor.getText().toString());

		// its menu imports the package into a notebook picked from the list
		viewer.findViewById(R.id.menuBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item_tv_wrap).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		FiiNote imported = openImported(viewer, null);
		assertEquals("packed page", imported.editor.getText().toString());
		assertNotEquals(note.getCurrentPath(), imported.getCurrentPath());
	}
}
