package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.Theme;
import com.selrara.fiinote.crop.Crop;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Each settings panel of the side menu changes a setting that the editor reads and that is kept. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPanelsTest {
	private FiiNote note;

	@Before
	public void startEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings as the next start reads them back. */
	private static AppSettings stored() {
		AppSettings settings = new AppSettings();
		settings.load();
		return settings;
	}

	/** The page size and page breaks chosen in the settings show on the page: its break is labelled with the size and drawn only while on. */
	@Test
	public void settingsPanelTogglesPageBreaks() {
		SettingsPanel.defaultCallback.filter(note.scrollView, false);
		Spinner size = (Spinner) note.findViewById(R.id.page_size);
		assertTrue(drawPage().contains(size.getSelectedItem().toString()));
		size.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		boolean was = AppSettings.getInstance(note).pageBreaks;
		note.findViewById(R.id.set_page_breaks).performClick();
		assertEquals(!was, AppSettings.getInstance(note).pageBreaks);
		assertEquals(!was, stored().pageBreaks);
		List<String> page = drawPage();
		assertTrue(page.contains("A5"));
		assertEquals(!was, page.contains("break line"));
	}

	/** Draws the page as the screen does; gives the texts drawn, and "break line" for each page break line. */
	private List<String> drawPage() {
		final List<String> drawn = new ArrayList<String>();
		note.editor.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}

			@Override
			public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
				if (paint == Theme.guidePaint) drawn.add("break line");
			}
		});
		return drawn;
	}

	@Test
	public void handwritePanelSetsPenWidth() {
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		SeekBar thickness = (SeekBar) note.findViewById(R.id.thickness);
		thickness.setProgress(7);
		shadowOf(thickness).getOnSeekBarChangeListener().onStopTrackingTouch(thickness);
		assertEquals(HandwriteSettingsPanel.thicknessAt(7), AppSettings.getInstance(note).boldWidth, 0f);
		assertEquals(HandwriteSettingsPanel.thicknessAt(7), stored().boldWidth, 0f);
		// the sample ink above the bar draws at the new width
		View sample = note.findViewById(R.id.thickness_preview);
		sample.draw(new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888)));
		// with a language chosen, the pen width group stands first under the divider below the languages, above Recognise words
		note.findViewById(R.id.language_english).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int[] divider = new int[2], penWidth = new int[2], recognise = new int[2];
		note.findViewById(R.id.id8161).getLocationOnScreen(divider);
		note.findViewById(R.id.id8163).getLocationOnScreen(penWidth);
		note.findViewById(R.id.set_recog_words_txt).getLocationOnScreen(recognise);
		assertTrue(divider[1] < penWidth[1] && penWidth[1] < recognise[1]);
	}

	/**
	 * Left-handed, ticked in the usage settings, takes the clock at the page's foot to the right edge, where its camera key
	 * is; Never sleep, picked there, keeps the screen on at once; Full screen, ticked there, hides the bars and leaves bold
	 * typing as it was; Red cursor, ticked there, gives the restarted editor the
	 * system's cursor.
	 */
	@Test
	public void leftHandedTakesThePageFootsClockRight() {
		// the panel's spinners set their choice as Android does, without calling back a choice unchanged
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			note.scrollView.showMenu(R.layout.nest_menu_usage_layout, true, true, SettingsPanel2.settingsOpener, false);
			new SettingsPanel3(note);
			// Never sleep keeps the screen on at once
			((Spinner) note.findViewById(R.id.sleep)).setSelection(5);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue((note.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
			note.findViewById(R.id.set_left_handed).performClick();
			final float[] clock = { 0 };
			note.scrollView.draw(new Canvas(Bitmap.createBitmap(note.scrollView.getWidth(), note.scrollView.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawCircle(float cx, float cy, float radius, Paint paint) {
					clock[0] = cx;
				}
			});
			assertTrue(clock[0] > note.scrollView.getWidth() / 2);
			// Full screen, ticked there, hides the bars, and bold, turned on after it, still bolds what is typed next
			note.findViewById(R.id.set_full_screen).performClick();
			assertTrue((note.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
			note.prepareInsert();
			note.editor.menuHandler.toggleBold();
			int at = note.editor.getText().length();
			note.editor.getText().insert(at, "Bold");
			assertEquals(1, note.editor.getText().getSpans(at, at + 4, BoldSpan.class).length);
			// Red cursor, ticked there, starts the app again, whose page shows the system's cursor in place of a line in the
			// text's colour
			assertNull(note.editor.getTextCursorDrawable());
			note.findViewById(R.id.set_red_cursor).performClick();
			FiiNote restarted = Robolectric.buildActivity(FiiNote.class, shadowOf(note).getNextStartedActivity()).setup().get();
			assertNotNull(restarted.editor.getTextCursorDrawable());
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
			AppSettings.setLeftHand(false);
			AppSettings.setPowerTime(0);
			AppSettings.setFullScreen(false);
			AppSettings.setRedCursor(false);
		}
	}

	/** Auto save, at the first start, shows its first choice, after 30 s, and keeps to it: a typed page is written 30 s later, not at once. */
	@Test
	public void autoSaveWaitsForTheScreenOffItShows() {
		// the panel's spinners set their choice as Android does, without calling back a choice unchanged
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			note.scrollView.showMenu(R.layout.nest_menu_usage_layout, true, true, SettingsPanel2.settingsOpener, false);
			new SettingsPanel3(note);
			assertEquals(note.getString(R.string.in_seconds_).replace("%d", "30"), ((Spinner) note.findViewById(R.id.auto_save)).getSelectedItem());
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
		note.scrollView.closeMenu(false);
		note.prepareInsert();
		note.editor.getText().insert(0, "typed at night");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertFalse(String.valueOf(NoteDocument.loadEntry(AppSettings.currentEntry, 0, false).text).contains("typed at night"));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		assertTrue(String.valueOf(NoteDocument.loadEntry(AppSettings.currentEntry, 0, false).text).contains("typed at night"));
	}

	/** The handwriting panel's choices reach the pad and come back in the next panel; each row's label names what it picks. */
	@Test
	public void handwritePanelKeepsItsChoices() {
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		SeekBar spacing = (SeekBar) note.findViewById(R.id.wordSpacing);
		spacing.setProgress(0);
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		assertEquals(HandwriteSettingsPanel.progressToWordSpacing(0), stored().wordSpacing);
		((Spinner) note.findViewById(R.id.set_write_bg)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppSettings.getInstance(note).usePageColor);
		int[] toggles = {R.id.set_guideline, R.id.set_real_pen, R.id.set_word_midline};
		for (int id : toggles) note.findViewById(id).performClick();
		assertTrue(AppSettings.getInstance(note).showWritingGuide);

		new HandwriteSettingsPanel(note);
		for (int id : toggles) assertTrue(note.findViewById(id).isSelected());
		assertEquals(0, ((Spinner) note.findViewById(R.id.set_write_bg)).getSelectedItemPosition());
		// the row below the middle line names the writing method it picks
		note.findViewById(R.id.set_full_screen_txt).performClick();
		assertEquals(((TextView) note.findViewById(((RadioGroup) note.findViewById(R.id.write_method)).getCheckedRadioButtonId())).getText(), ((TextView) note.findViewById(R.id.set_full_screen_txt)).getText());
	}

	/**
	 * The PDF choices come back in the next panel; with the PDF app installed, so does opening PDFs in it. Back on the main
	 * settings page no dead button shows, and a linked account's Auto sync check stands beside its label.
	 */
	@Test
	public void settingsPanelKeepsPdfOutput() {
		PackageInfo pdfApp = new PackageInfo();
		pdfApp.packageName = "com.selrara.fiipdf";
		pdfApp.versionCode = 6;
		shadowOf(note.getPackageManager()).installPackage(pdfApp);
		SettingsPanel.defaultCallback.filter(note.scrollView, false);
		((Spinner) note.findViewById(R.id.pdf_output)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		note.findViewById(R.id.set_forceFiiPDF).performClick();
		new SettingsPanel(note, false);
		assertEquals(2, ((Spinner) note.findViewById(R.id.pdf_output)).getSelectedItemPosition());
		assertTrue(note.findViewById(R.id.set_forceFiiPDF).isSelected());
		// Back on the main settings page, no dead button shows: nothing answers Server address
		note.scrollView.closeMenu(false);
		assertEquals(R.layout.nest_menu_set_layout, note.scrollView.getLayoutId());
		assertFalse(note.findViewById(R.id.set_ip).isShown());
		// linked to an account, the page's Auto sync label stands beside its check
		SyncState.getInstance().token = "me@example.org";
		try {
			new SettingsPanel2(note, false);
			shadowOf(Looper.getMainLooper()).idle();
			View box = note.findViewById(R.id.set_auto_sync);
			int[] at = new int[2], label = new int[2];
			box.getLocationInWindow(at);
			note.findViewById(R.id.set_auto_sync_txt).getLocationInWindow(label);
			assertTrue(label[0] >= at[0] + box.getWidth() && label[1] < at[1] + box.getHeight());
		} finally {
			SyncState.getInstance().token = null;
		}
		// with PDF output on, the page in pen mode spans the paper's width, as the PDF does
		note.setMode(3, true);
		assertEquals((int) AppSettings.paperSizes[AppSettings.getInstance(note).paperIndex], note.editor.getHorizontalScrollRange());
	}

	/** With a version known from the last sync, the panel's new version prompt asks the update server (none answers here). */
	@Test
	public void newVersionPromptChecksForUpdates() throws Exception {
		String host = AppSettings.defaultHost;
		int installed = AppSettings.versionCode;
		AppSettings.versionCode = 2;
		AppSettings.setNewVersionCode(3);
		AppSettings.defaultHost = "127.0.0.1:1";
		try {
			SettingsPanel2.settingsOpener.filter(note.scrollView, false);
			View prompt = note.findViewById(R.id.newversion_info);
			assertTrue(prompt.isShown());
			prompt.performClick();
			for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			assertEquals(note.getString(R.string.prompt_err_network), ShadowToast.getTextOfLatestToast());
		} finally {
			AppSettings.setNewVersionCode(0);
			AppSettings.versionCode = installed;
			AppSettings.defaultHost = host;
		}
	}

	/** Direction from first letter shows how the page's text takes its direction, before and after it is switched. */
	@Test
	public void settingsPanelSetsTextDirection() {
		SettingsPanel.defaultCallback.filter(note.scrollView, false);
		View firstStrong = note.findViewById(R.id.set_first_strong);
		for (int i = 0; i < 2; i++) {
			if (i > 0) firstStrong.performClick();
			assertEquals(firstStrong.isSelected() ? View.TEXT_DIRECTION_FIRST_STRONG : View.TEXT_DIRECTION_LTR, note.editor.getTextDirection());
		}
	}

	/** A backup made from the settings panel, named and reported with Rename at its title's end, comes back by its restore; a zip with no notes in it is refused and left packed. */
	@Test
	public void backupIsRestoredAndOtherArchivesRefused() throws Exception {
		note.prepareInsert();
		note.editor.getText().insert(0, "keep this");
		SettingsPanel.defaultCallback.filter(note.scrollView, false);
		note.findViewById(R.id.set_backup).performClick();
		File dir = Environment.getExternalStorageDirectory();
		note.onActivityResult(22, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", dir.getPath()));
		for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// the name's Save tells where the backup went, Rename at the right end of that dialog's title
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View rename = ShadowDialog.getLatestDialog().findViewById(R.id.right_btn);
		assertEquals(((View) rename.getParent()).getWidth(), rename.getRight());
		note.editor.getText().insert(0, "lost ");
		note.save(false);

		note.findViewById(R.id.set_restore).performClick();
		// its two choices say what they restore from
		android.widget.ListAdapter choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		assertEquals("The last backup|Choose a backup file", choices.getItem(0) + "|" + choices.getItem(1));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(note.getString(R.string.prompt_restore_ok), ShadowToast.getTextOfLatestToast());
		// the editor shows the page as restored
		assertEquals("keep this", note.editor.getText().toString());

		File other = new File(dir, "photos.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other))) {
			zip.putNextEntry(new ZipEntry("photo.txt"));
			zip.write('x');
		}
		note.findViewById(R.id.set_restore).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		note.onActivityResult(19, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", other.getPath()));
		assertEquals(note.getString(R.string.prompt_restore_err), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(PathUtils.getHomePath(), "photo.txt").exists());
	}

	@Test
	public void toolbarPanelTogglesSmoothing() {
		LaunchPanel.showPaintMenu(note, LaunchPanel.DEFAULT_HANDLER);
		shadowOf(Looper.getMainLooper()).idle();
		// the panel's last toggle shows its label on the screen
		View label = note.findViewById(R.id.cp_palm_txt);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		assertTrue(label.getWidth() > 0 && at[1] + label.getHeight() <= note.getWindow().getDecorView().getHeight());
		boolean was = AppSettings.getInstance(note).smoothPaint;
		// the toggle shows the smoothing that strokes use, and switches it
		assertEquals(AppSettings.getInstance(note).smoothStroke, note.findViewById(R.id.smoothing).isSelected());
		note.findViewById(R.id.smoothing).performClick();
		assertEquals(!was, AppSettings.getInstance(note).smoothPaint);
		assertEquals(!was, AppSettings.getInstance(note).smoothStroke);
		assertEquals(!was, stored().smoothPaint);
		// the shape toggle shows whether drawn shapes are recognised, and the next panel shows it switched
		boolean shapes = AppSettings.getInstance(note).recognizeShapes;
		assertEquals(shapes, note.findViewById(R.id.shape).isSelected());
		note.findViewById(R.id.shape).performClick();
		new ToolbarSettingsPanel(note);
		assertEquals(!shapes, note.findViewById(R.id.shape).isSelected());
		assertEquals(!shapes, AppSettings.getInstance(note).recognizeShapes);
	}

	@Test
	public void propertiesPanelKeepsItsChoicesWithTheNote() throws Exception {
		note.prepareInsert();
		note.editor.getText().insert(0, "I don't know");
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		// the summary counts the page's words, "don't" as one
		assertTrue(((TextView) note.findViewById(R.id.set_properties_txt)).getText().toString().contains("\n3 words\n"));
		// the summary's Edit swaps it for the checks
		assertFalse(note.findViewById(R.id.set_properties).isShown());
		note.findViewById(R.id.set_properties_txt).performClick();
		assertTrue(note.findViewById(R.id.set_properties).isShown());
		assertFalse(note.findViewById(R.id.set_properties_txt).isShown());
		boolean was = note.findViewById(R.id.set_lineno).isSelected();
		note.findViewById(R.id.set_lineno).performClick();
		// the lock check fixes the page's text size: the slider and pinch zoom leave it alone
		note.findViewById(R.id.set_page_zoom).performClick();
		assertFalse(note.findViewById(R.id.zoomSeekbar).isEnabled());
		boolean inverted = note.findViewById(R.id.set_invert).isSelected();
		note.findViewById(R.id.set_invert).performClick();
		// the plain paper is inverted with the text
		assertEquals(!inverted, CommonUtils.isDarkColor(BgView.currentState.length));
		// the line spacing slider dragged to its end keeps its step with the note
		SeekBar spacing = (SeekBar) note.findViewById(R.id.lineSpacingSeekbar);
		spacing.setProgress(spacing.getMax());
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		// a font file picked for the page (the test's graphics take any file for one)
		File font = new File(note.getCacheDir(), "hand.ttf");
		Files.write(font.toPath(), new byte[] { 1 });
		note.findViewById(R.id.set_font_txt).performClick();
		note.onActivityResult(9, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", font.getPath()));
		for (int i = 0; i < 200 && AppSettings.current.getTypefaceName() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		Typeface typeface = note.editor.getTypeface();
		// the picked font file stays where it was
		assertTrue(font.exists());
		note.save(false);
		NoteDocument reloaded = NoteDocument.loadEntry(AppSettings.currentEntry, 0, false);
		assertEquals(spacing.getMax(), reloaded.getBulletStyle());
		assertEquals(!was, reloaded.isFullScreen());
		assertTrue(reloaded.isFixedZoom());
		assertEquals(!inverted, reloaded.isParagraphIndented());
		assertEquals(!inverted, CommonUtils.isDarkColor(reloaded.getBackgroundColor()));
		// A new panel reads the setting back from the note.
		new PropertiesPanel(note);
		assertEquals(!was, note.findViewById(R.id.set_lineno).isSelected());
		assertTrue(((CheckedTextView) note.findViewById(R.id.set_page_zoom)).isChecked());
		// a new page shows its own line spacing and font, and the page opened again its own
		String page = note.getCurrentPath();
		note.newNote();
		Typeface plain = note.editor.getTypeface();
		assertNotSame(typeface, plain);
		assertEquals(AppSettings.lineSpacings[AppSettings.current.getBulletStyle()], note.editor.getLineSpacingMultiplier(), 0f);
		note.openNote(page, false, true);
		assertNotSame(plain, note.editor.getTypeface());
		assertEquals(AppSettings.lineSpacings[spacing.getMax()], note.editor.getLineSpacingMultiplier(), 0f);
	}

	/** The text size slider sizes the page's text; bounding the canvas to the view's width and unbounding it again keeps that size. */
	@Test
	public void textSizeSliderSizesThePageAndTheCanvasKeepsIt() {
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		SeekBar size = (SeekBar) note.findViewById(R.id.zoomSeekbar);
		size.setProgress(size.getMax());
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		int scale = AppSettings.current.getProgress(note.fontLevel);
		assertEquals(400, scale);
		note.findViewById(R.id.unlimit_canvas).performClick();
		assertEquals((int) (note.fontLevel / AppSettings.density), AppSettings.current.getPageLineCount());
		note.findViewById(R.id.unlimit_canvas).performClick();
		assertEquals(0, AppSettings.current.getPageLineCount());
		assertEquals(scale, AppSettings.current.getProgress(note.fontLevel));
	}

	/**
	 * A page colour picked from the swatches of the page settings, and inverted colours, show on the page and in its text at
	 * once and when the page is opened again; a near-black colour keeps the page inverted.
	 */
	@Test
	public void pageColourAndInvertShowAtOnce() {
		note.prepareInsert();
		note.editor.getText().insert(0, "night notes");
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		int colour = pickPageColour("3");
		assertEquals(colour | 0xff000000, BgView.currentState.length);
		assertEquals(Color.BLACK, note.editor.getCurrentTextColor());
		note.findViewById(R.id.set_invert).performClick();
		assertTrue(BgView.currentState.enabled);
		int night = AppSettings.getInstance(note).nightForeground;
		assertEquals(night, note.editor.getCurrentTextColor());
		pickPageColour("8");
		assertTrue(AppSettings.current.isParagraphIndented());
		String page = note.getCurrentPath();
		note.save(false);
		note.newNote();
		assertEquals(Color.BLACK, note.editor.getCurrentTextColor());
		note.openNote(page, false, true);
		assertEquals(night, note.editor.getCurrentTextColor());
	}

	/** Taps a swatch of the page colour picker, as a finger does, and closes the picker; gives the swatch's colour. */
	private int pickPageColour(String tag) {
		note.findViewById(R.id.bg_color).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View row = note.findViewById(R.id.color_view_container1);
		View swatch = row.findViewWithTag(tag);
		float x = swatch.getLeft() + swatch.getWidth() / 2f, y = row.getHeight() / 2f;
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		note.scrollView.closeMenu(false);
		return ((ColorView) swatch).getColor();
	}

	/**
	 * Page settings show the grid and paper choices in their closed spinners; Image shows its buttons and presets on the
	 * screen, and a tiled preset scrolled to by Tile and picked there is the page's background; so is a photo from Camera
	 * or Gallery, the gallery's photo left in place.
	 */
	@Test
	public void backgroundMenuSetsTiledPaper() throws Exception {
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.grid_type, R.id.paper_type}) {
			TextView label = (TextView) ((Spinner) note.findViewById(id)).getSelectedView().findViewById(android.R.id.text1);
			assertEquals(0, label.getLayout().getEllipsisCount(0));
		}
		note.findViewById(R.id.bg_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tiled = note.findViewById(R.id.bg_t1_r);
		((Spinner) note.findViewById(R.id.bgtype)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] {R.id.gallery, R.id.camera, R.id.file, R.id.bg_t1_r}) {
			int[] at = new int[2];
			note.findViewById(id).getLocationInWindow(at);
			assertTrue(at[1] >= 0 && at[1] + note.findViewById(id).getHeight() <= note.getWindow().getDecorView().getHeight());
		}
		tiled.performClick();
		assertEquals("/3", AppSettings.currentPage.getBackgroundPath());
		assertEquals(3, AppSettings.currentPage.getBackgroundType());

		// a photo taken from Camera with Tile picked is tiled too
		shadowOf(note.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		note.findViewById(R.id.camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg"))) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		note.onActivityResult(shadowOf(note).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult cropping = shadowOf(note).getNextStartedActivityForResult();
		Crop crop = Robolectric.buildActivity(Crop.class, cropping.intent).setup().get();
		crop.findViewById(R.id.crop_button).performClick();
		note.onActivityResult(cropping.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertNotEquals("/3", AppSettings.currentPage.getBackgroundPath());
		assertEquals(3, AppSettings.currentPage.getBackgroundType());

		// a photo from Gallery becomes the background and stays in the gallery
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "beach.jpg");
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		note.findViewById(R.id.gallery).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		note.onActivityResult(shadowOf(note).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		shadowOf(Looper.getMainLooper()).idle();
		cropping = shadowOf(note).getNextStartedActivityForResult();
		crop = Robolectric.buildActivity(Crop.class, cropping.intent).setup().get();
		crop.findViewById(R.id.crop_button).performClick();
		note.onActivityResult(cropping.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		assertTrue(AppSettings.currentPage.getBackgroundPath().endsWith(".jpg"));
		assertTrue(photo.exists());
	}
}
