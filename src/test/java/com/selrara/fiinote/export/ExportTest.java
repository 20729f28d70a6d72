package com.selrara.fiinote.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.gartabex.freenote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.MenuDialogs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.leftmenu.SettingsPanel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {

	/** The settings a test saves (the preview's HTML choice, say) and the notebook the browser opened last don't carry into the next. */
	@After
	public void forget() {
		AppSettings.instance = null;
		AppSettings.defaultNotebook = "##notes/##all";
	}

	/** The files under dir whose names end so; several pages go to a folder of that name. */
	private static ArrayList<File> find(File dir, String end) {
		ArrayList<File> found = new ArrayList<File>();
		for (File f : dir.listFiles())
			if (f.isDirectory()) found.addAll(find(f, end));
			else if (f.getName().endsWith(end)) found.add(f);
		return found;
	}

	/** The preview's paper, PDF and format choices come back the next time it opens. */
	@Test
	public void previewKeepsItsChoices() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		File file = new File(note.getCacheDir(), "page.html");
		new FileOutputStream(file).close();
		ExportHost host = new ExportHost() {
			public void showOptions() {
			}

			public ExportResult startExport(boolean a, boolean b, boolean c, int d, int e, String f, boolean g,
					boolean h, boolean i, int j, int k) {
				return null;
			}
		};
		new PreviewDialog(note, file.getPath(), host, 1, 4, 0, 0).show13();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.paper_background).performClick();
		((Spinner) d.findViewById(R.id.pdf_output)).setSelection(2);
		((RadioButton) d.findViewById(R.id.png)).setChecked(true);
		((RadioButton) d.findViewById(R.id.html)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		PreviewDialog next = new PreviewDialog(note, file.getPath(), host, 1, 4, 0, 0);
		assertTrue(next.paperBackgroundCheck.isChecked());
		assertEquals(2, next.pdfOutputSpinner.getSelectedItemPosition());
		assertEquals(R.id.png, next.jpgGroup.getCheckedRadioButtonId());
		assertTrue(next.htmlRadio.isChecked());
	}

	@Test
	public void exportsANoteToTextImagesAndPdfAndSharesIt() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		NoteRegistry.getNotesStore().addTag("##trip", 0xff2196f3, null);
		for (String words : new String[] {"plan for work", "list"}) {
			assertTrue(note.openNote(NoteRegistry.getNotesStore().updatePage(note, "##trip", null, 0).fileName, false, true));
			note.prepareInsert();
			note.editor.getText().insert(0, words);
			assertTrue(note.save(false));
		}
		AppSettings.openPageQuiet("##notes/##trip");
		BrowserActivity browser = browserWithAllChecked(note);

		// the folder picker's results: 24 text, 26 images, 25 PDF
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		browser.runPageAction(24, dir.getPath());
		browser.runPageAction(26, dir.getPath());
		browser.runPageAction(25, dir.getPath());
		shadowOf(Looper.getMainLooper()).idle();

		StringBuilder text = new StringBuilder();
		for (File f : find(dir, ".txt")) text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		assertTrue(text.toString().contains("plan for work"));
		assertEquals(2, find(dir, ".jpg").size());
		// several notes' texts and images go to folders named after them, without an extension
		assertEquals("trip", find(dir, ".txt").get(0).getParentFile().getName());
		assertEquals("trip(2)", find(dir, ".jpg").get(0).getParentFile().getName());
		// the page image shows its text: not all of it is the paper's colour
		byte[] jpg = Files.readAllBytes(find(dir, ".jpg").get(0).toPath());
		Bitmap image = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
		int inked = 0;
		for (int y = 0; y < image.getHeight(); y += 2)
			for (int x = 0; x < image.getWidth(); x += 2)
				if (Color.red(image.getPixel(x, y)) < 128) inked++;
		assertTrue(inked > 0);
		byte[] pdf = Files.readAllBytes(find(dir, ".pdf").get(0).toPath());
		assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
		// as HTML, their index links each page, though both carry the day's date as title
		File html = new File(browser.getCacheDir(), "html");
		html.mkdirs();
		AppSettings.setExportHtml(true);
		browser.runPageAction(24, html.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, new String(Files.readAllBytes(find(html, "index.htm").get(0).toPath()), StandardCharsets.UTF_8).split("<a href").length);

		// sharing previews the pages, then hands them to the share sheet
		browser.runMenuAction(4);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		// PNG chosen in the picture preview is what Save… writes
		browser.runMenuAction(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) preview.findViewById(R.id.png)).setChecked(true);
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File pngs = new File(browser.getCacheDir(), "png");
		pngs.mkdirs();
		browser.runPageAction(26, pngs.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, find(pngs, ".png").size());
	}

	@Test
	public void fullExportChosenInItsDialogTakesThePaperAlong() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		new File(PathUtils.getBackgroundPath()).mkdirs();
		new FileOutputStream(PathUtils.getBackgroundPath() + "paper.png").close();
		note.prepareInsert();
		note.editor.getText().insert(0, "plan");
		NoteDocument.applyFont(note, "paper.png", 0, 4);
		assertTrue(note.save(false));
		BrowserActivity browser = browserWithAllChecked(note);

		browser.runMenuAction(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) d.findViewById(R.id.radio2)).setChecked(true);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		browser.runPageAction(23, dir.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(new ZipFile(find(dir, ".notz").get(0)).getEntry(".settings/background/paper.png"));
	}

	/** A notebook's long-press menu in the browser, Export as → .jpg: PNG chosen in its preview is what Save… writes. */
	@Test
	public void aNotebookExportedAsPicturesTakesThePreviewsPng() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		NoteRegistry.getNotesStore().addTag("##trip", 0xff2196f3, null);
		assertTrue(note.openNote(NoteRegistry.getNotesStore().updatePage(note, "##trip", null, 0).fileName, false, true));
		note.prepareInsert();
		note.editor.getText().insert(0, "pack the tent");
		assertTrue(note.save(false));
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		browser.openCategoryFolder();
		shadowOf(Looper.getMainLooper()).idle();
		browser.categoryManager.rowBuilder.findView("##notes/##trip").performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		((RadioButton) preview.findViewById(R.id.png)).setChecked(true);
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
		shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(BitmapFactory.decodeFile(find(dir, ".png").get(0).getPath()));
	}

	/**
	 * A notebook's long-press menu in the editor's side panel, Export as → .pdf: the notebook's pages
	 * go to its PDF. After that menu, the page's own Save as (Ctrl+Shift+S), whose folder picker
	 * opens where the notebook went, and Share → PDF hold that page alone.
	 */
	@Test
	public void aNotebookExportedFromTheEditorsSidePanelTakesItsPages() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		NoteRegistry.getNotesStore().addTag("##trip", 0xff2196f3, null);
		for (String words : new String[] {"pack the tent", "book the train"}) {
			assertTrue(note.openNote(NoteRegistry.getNotesStore().updatePage(note, "##trip", null, 0).fileName, false, true));
			note.prepareInsert();
			note.editor.getText().insert(0, words);
			assertTrue(note.save(false));
		}
		note.showNotebooks();
		note.sidePanel.rowBuilder.findView("##notes/##trip").performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(note.getCacheDir(), "out");
		dir.mkdirs();
		ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
		shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		try (PDDocument pdf = PDDocument.load(new File(dir, "trip.pdf"))) {
			assertEquals(2, pdf.getNumberOfPages());
		}
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		picker = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(dir.getPath(), picker.intent.getStringExtra("START_PATH"));
		File page = new File(note.getCacheDir(), "page");
		page.mkdirs();
		shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", page.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		try (ZipFile notz = new ZipFile(find(page, ".notz").get(0))) {
			assertEquals(1, notz.stream().filter(e -> e.getName().endsWith(".note")).count());
		}
		note.sidePanel.rowBuilder.findView("##notes/##trip").performLongClick();
		ShadowDialog.getLatestDialog().dismiss();
		MenuDialogs.showSharePopup(note, note.getWindow().getDecorView());
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		picker = shadowOf(note).getNextStartedActivityForResult();
		shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", page.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		try (PDDocument pdf = PDDocument.load(find(page, ".pdf").get(0))) {
			assertEquals(1, pdf.getNumberOfPages());
		}
	}

	/** The editor opens the browser, where every note is checked. */
	private static BrowserActivity browserWithAllChecked(FiiNote note) {
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		browser.enterSearch();
		browser.pageAdapter.selectAll();
		return browser;
	}

	/** Starts the editor from the launcher and types a saved note. */
	private static FiiNote typedNote(String words) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.prepareInsert();
		note.editor.getText().insert(0, words);
		assertTrue(note.save(false));
		return note;
	}

	/** One note goes through the platform's PDF writer, as a picture and shared; its dark page shows the note's text light in each, and the shared and printed (Ctrl+P) ones the lines picked. */
	@Test
	public void oneNoteExportsToAPdfPageWithTheNoteDrawn() throws Exception {
		FiiNote note = typedNote("plan for work");
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.set_invert).performClick();
		note.findViewById(R.id.bg_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = note.findViewById(R.id.color_view_container1), black = row.findViewWithTag("8");
		float tapX = black.getLeft() + black.getWidth() / 2f, tapY = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tapX, tapY, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, tapX, tapY, 0));
		note.scrollView.closeMenu(false);
		// with a picture on it, the page is shared as a picture, not as its text
		File png = new File(note.getCacheDir(), "green.png");
		Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		try (FileOutputStream out = new FileOutputStream(png)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath()));
		assertTrue(note.save(false));
		BrowserActivity browser = browserWithAllChecked(note);
		assertEquals(1, browser.pageAdapter.getCheckedIds().length);
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		browser.runPageAction(25, dir.getPath());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(lightPdf(find(dir, ".pdf").get(0), 0, 10) > 0);
		// as a picture too, and shared: the text, in the page's top tenth, is light
		browser.runPageAction(26, dir.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(light(find(dir, ".jpg").get(0).getPath(), 0, 1) > 0);
		// shared with Line style picked in its preview: the page's lines, light, run below text and picture
		browser.runMenuAction(4);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		preview.findViewById(R.id.paper_line).performClick();
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		String shared = ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertTrue(light(shared, 0, 1) > 0);
		assertTrue(light(shared, 3, 6) > 0);
		// printed from the editor (Ctrl+P), OK in its preview: the PDF has those lines too
		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P, 0, KeyEvent.META_CTRL_ON));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		send = shadowOf(note).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(lightPdf(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 3, 6) > 0);
	}

	/** A page of handwriting alone, shared from the browser: the picture sent holds both strokes drawn. */
	@Test
	public void aDrawnPageIsSharedAsItsPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.setMode(3, true);
		for (float y : new float[] {150, 400}) {
			long t = android.os.SystemClock.uptimeMillis();
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, y, 0));
			for (int i = 1; i <= 10; i++)
				note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 40 + 21 * i, y + 5 * i, 0));
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 250, y + 50, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
		assertTrue(note.save(false));
		BrowserActivity browser = browserWithAllChecked(note);
		browser.runMenuAction(4);
		shadowOf(Looper.getMainLooper()).idle();
		// its preview opens, not "Nothing to export"
		AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(preview);
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Bitmap image = BitmapFactory.decodeFile(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// the strokes' rows of ink, one band each
		int bands = 0;
		boolean inked = false;
		for (int y = 0; y < image.getHeight(); y++) {
			boolean row = false;
			for (int x = 0; x < image.getWidth(); x++)
				row |= Color.red(image.getPixel(x, y)) < 100;
			if (row && !inked) bands++;
			inked = row;
		}
		assertEquals(2, bands);
	}

	/** Light pixels of the PDF's one page in the rows from one tenth of its height to another. */
	private static int lightPdf(File file, int fromTenth, int toTenth) throws Exception {
		try (PDDocument pdf = PDDocument.load(file)) {
			assertEquals(1, pdf.getNumberOfPages());
			BufferedImage page = new PDFRenderer(pdf).renderImage(0);
			int light = 0;
			for (int y = page.getHeight() * fromTenth / 10; y < page.getHeight() * toTenth / 10; y++)
				for (int x = 0; x < page.getWidth(); x++)
					if (((page.getRGB(x, y) >> 16) & 0xff) > 128) light++;
			return light;
		}
	}

	/** Light pixels of the picture in the rows from one tenth of its height to another. */
	private static int light(String picture, int fromTenth, int toTenth) {
		Bitmap image = BitmapFactory.decodeFile(picture);
		int light = 0;
		for (int y = image.getHeight() * fromTenth / 10; y < image.getHeight() * toTenth / 10; y++)
			for (int x = 0; x < image.getWidth(); x++)
				if (Color.red(image.getPixel(x, y)) > 128) light++;
		return light;
	}

	/** With the browser as the start page, Export as… → Text file writes the checked note and names its file. */
	@Test
	public void exportAsTextFromTheBrowserAtStartNamesTheFile() throws Exception {
		typedNote("call the plumber");
		// a new start: no page open yet, the browser lists every note
		AppSettings.reset();
		AppSettings.openPageQuiet("##notes/##all");
		AppSettings.setHomepage(1);
		FiiNote start = Robolectric.buildActivity(FiiNote.class).setup().get();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		browser.enterSearch();
		browser.pageAdapter.selectAll();
		MenuDialogs.showInsertDialog(browser);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(browser.getCacheDir(), "out");
		dir.mkdirs();
		ShadowActivity.IntentForResult picker = shadowOf(browser).getNextStartedActivityForResult();
		shadowOf(browser).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File out = find(dir, ".txt").get(0);
		assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("call the plumber"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Exported to " + out.getAbsolutePath()));
	}

	/**
	 * Export as… → each format is written to the folder picked: PDF, picture and text through their
	 * preview's Save…, HTML and Markdown at once. The PDF takes the paper size picked by its name,
	 * the picture its PNG and the preview's height.
	 */
	@Test
	public void exportAsWritesEachFormat() throws Exception {
		FiiNote note = typedNote("call the plumber");
		String[] ends = { null, ".pdf", ".png", ".txt", ".html", ".md" };
		byte[] drawn = null, shown = null;
		for (int i = 1; i < ends.length; i++) {
			AlertDialog preview = exportAs(note, i);
			if (i == 1) {
				((Spinner) preview.findViewById(R.id.paper_size)).setSelection(Arrays.asList(SettingsPanel.getPaperSizes(note)).indexOf("Legal"));
				shadowOf(Looper.getMainLooper()).idle();
				((Spinner) preview.findViewById(R.id.pdf_output)).setSelection(1);
				shadowOf(Looper.getMainLooper()).idle();
				preview.findViewById(R.id.paper_line).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				drawn = previewPage(preview);
			}
			if (i == 2) {
				((RadioButton) preview.findViewById(R.id.png)).setChecked(true);
				shadowOf(Looper.getMainLooper()).idle();
				shown = previewPage(preview);
			}
			if (i < 4)
				preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			File dir = new File(note.getCacheDir(), "out" + i);
			dir.mkdirs();
			ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
			shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
			shadowOf(Looper.getMainLooper()).idle();
			File out = find(dir, ends[i]).get(0);
			// written here without the FiiPDF add-on, the PDF's dialog tips the add-on rather than reporting pages lost
			if (i == 1)
				assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("If some pages"));
			if (i == 1)
				try (PDDocument pdf = PDDocument.load(out)) {
					PDRectangle page = pdf.getPage(0).getMediaBox();
					assertTrue(page.getHeight() / page.getWidth() > 1.5f);
				}
			else if (i == 2)
				assertEquals(BitmapFactory.decodeByteArray(shown, 0, shown.length).getHeight(), BitmapFactory.decodeFile(out.getPath()).getHeight());
			else
				assertTrue(new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("call the plumber"));
		}
		// opened again, here and in the browser, the PDF preview first draws the page as its saved choices drew it
		assertArrayEquals(drawn, previewPage(exportAs(note, 1)));
		browserWithAllChecked(note).runMenuAction(5);
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(drawn, previewPage(ShadowAlertDialog.getLatestAlertDialog()));
		// with the add-on installed and ticked in the PDF preview, the add-on makes the PDF of the page's pictures
		PackageInfo pdfApp = new PackageInfo();
		pdfApp.packageName = "com.selrara.fiipdf";
		pdfApp.versionCode = 6;
		shadowOf(note.getPackageManager()).installPackage(pdfApp);
		AlertDialog preview = exportAs(note, 1);
		preview.findViewById(R.id.force_fiipdf).performClick();
		preview.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult picker = shadowOf(note).getNextStartedActivityForResult();
		shadowOf(note).clearNextStartedActivities();
		shadowOf(note).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", note.getCacheDir().getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.selrara.action.File2PDF", shadowOf(note).getNextStartedActivity().getAction());
	}

	/** Share → Export as… → the format at that row; the dialog it opens. */
	private static AlertDialog exportAs(FiiNote note, int row) {
		MenuDialogs.showSharePopup(note, note.getWindow().getDecorView());
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The page picture the preview shows. */
	private static byte[] previewPage(AlertDialog preview) throws Exception {
		return Files.readAllBytes(new File(android.net.Uri.parse(shadowOf((WebView) preview.findViewById(R.id.preview)).getLastLoadedUrl()).getPath()).toPath());
	}
}
