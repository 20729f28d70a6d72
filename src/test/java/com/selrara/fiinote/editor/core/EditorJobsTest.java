package com.selrara.fiinote.editor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.LineDecorationSpan;
import com.selrara.fiinote.text.WriteSpan;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The editor view's jobs, each through FiiNote as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

	private static FiiNote startEditor() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiiNote.class).putExtra("RUN_SELF", true);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	/** An empty picture slot's menu takes a photo or picks one from the gallery for that slot. */
	@Test
	public void anEmptyPictureSlotTakesAPhotoOrAGalleryPick() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		FiiNote note = startEditor();
		// the settings panel's Camera quality: Default
		shadowOf(note.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		note.scrollView.open(R.layout.nest_menu_set_layout, true, true, null, false);
		new SettingsPanel2(note, false);
		((ViewGroup) note.findViewById(R.id.set_edit_settings)).getChildAt(0).performClick();
		((ViewGroup) note.findViewById(R.id.set_edit_settings)).getChildAt(4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// with no picture yet the menu reads: two tile choices, Camera, Gallery
		new PhotoMenuListener(note.editor.drawHandler, null, 2, null).onItemClicked(2);
		new PhotoMenuListener(note.editor.drawHandler, null, 2, null).onItemClicked(3);
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		assertEquals(FiiNote.PICK_REQUEST_START + 2, gallery.requestCode);
		org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(FiiNote.CAPTURE_REQUEST_START + 2, camera.requestCode);
		// the photo taken goes to the cropper at its full size, not cut down to the screen's
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg"))) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(note).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(note).getNextStartedActivityForResult().intent.hasExtra("CROP_LOW"));
		// the first slot's message, tapped, picks its picture from the gallery, which goes to the cropper for slot 0
		new ImageSlotClickListener(note.editor.drawHandler, note.editor.drawHandler.placeImageItem(null, null, 1, 0, null, null, false, false)).onClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		gallery = shadowOf(note).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(note).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "fiinote_temp.jpg"))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(note).getNextStartedActivityForResult().intent.getIntExtra("CUSTOM_INT", -1));
	}

	private static MotionEvent touch(long down, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static void drag(Editor editor, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x0, y0));
		for (int i = 1; i <= 8; i++) {
			SystemClock.sleep(16);
			editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8));
		}
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x1, y1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean ctrl(Editor editor, int keyCode) {
		return editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_CTRL_ON));
	}

	@Test
	public void typedTextGoesIntoTheEditorAndBackspaceTakesItOut() {
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		editor.onCreateInputConnection(new EditorInfo()).commitText("Hello world", 1);
		assertEquals("Hello world", editor.getText().toString());
		editor.menuHandler.delete(6);
		assertEquals("Hello", editor.getText().toString());
	}

	/** In text mode, a finger held on a word selects it, and the selection stays when the finger lifts; the selection bar's menu cuts it. */
	@Test
	public void aLongPressSelectsTheWord() {
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		editor.onCreateInputConnection(new EditorInfo()).commitText("Hello wonderful", 1);
		android.text.Layout layout = editor.getLayout();
		float x = layout.getPrimaryHorizontal(10) + (AppSettings.editorState.getLeftMargin() * AppSettings.editorState.getScale(note.pageStyle) + 14) * AppSettings.density;
		float y = layout.getLineBaseline(0) - 5;
		long down = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(6, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
		assertEquals(15, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
		// the bar's highlight button highlights the word, and a second tap takes the highlight off
		note.commandBar.button5Text.performClick();
		assertEquals(1, editor.getText().getSpans(6, 15, HighlightSpan.class).length);
		note.commandBar.button5Text.performClick();
		assertEquals(0, editor.getText().getSpans(6, 15, HighlightSpan.class).length);
		// the selection bar's menu button offers Cut first, and it cuts the word
		note.commandBar.mainText.performClick();
		ListView menu = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(note.getString(android.R.string.cut), menu.getAdapter().getItem(0).toString());
		menu.performItemClick(null, 0, 0);
		assertEquals("Hello ", editor.getText().toString());
	}

	@Test
	public void selectCopyCutAndPasteWithTheKeyboardShortcuts() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		editor.onCreateInputConnection(new EditorInfo()).commitText("one two", 1);
		Selection.setSelection(editor.getText(), 4, 7);
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_C));
		ClipboardManager clip = (ClipboardManager) note.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("two", clip.getText().toString());
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_A));
		assertEquals(0, editor.getSelectionStart());
		assertEquals(7, editor.getSelectionEnd());
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_X));
		assertEquals("", editor.getText().toString());
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_V));
		assertEquals("one two", editor.getText().toString());
		// a clip with a picture in it takes the place of the selected "two", in the line
		File png = new File(note.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		editor.drawHandler.showImageChooserFor(png, false, 0, -1, false, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		String copied = editor.getText().toString();
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_A) && ctrl(editor, KeyEvent.KEYCODE_C));
		Selection.setSelection(editor.getText(), 4, 7);
		assertTrue(ctrl(editor, KeyEvent.KEYCODE_V));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("one " + copied + copied.substring(7), editor.getText().toString());
	}

	/** In drawing mode with the side menu open, one press of Escape closes only the menu. */
	@Test
	public void oneEscapeClosesOnlyTheSideMenu() {
		FiiNote note = startEditor();
		note.moveCursor(3, true);
		note.scrollView.open(R.layout.nest_menu_set_layout, true, true, null, false);
		assertTrue(note.scrollView.isMenuOpen());
		note.editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ESCAPE));
		note.editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ESCAPE));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.scrollView.isMenuOpen());
		assertEquals(3, note.mode);
	}

	@Test
	public void theTextSizeMenuScalesTheSelection() {
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		editor.onCreateInputConnection(new EditorInfo()).commitText("big words", 1);
		Selection.setSelection(editor.getText(), 0, 3);
		note.menuScroll.update();
		note.menuScroll.moreButton.performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.x15).performClick();
		assertEquals(1.5f, editor.getText().getSpans(0, 3, FontScaleSpan.class)[0].scale, 0f);
	}

	/** The add menu's insert icon opens the insert menu, whose first line icon puts a line in the page. */
	@Test
	public void theInsertMenuPutsALineInThePage() {
		FiiNote note = startEditor();
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		// the insert icon is the second lowest of the icon column, at the menu's right edge
		int row = (int) (50 * AppSettings.density);
		float x = (int) (220 * AppSettings.density) - row / 2f, y = note.modeMenu.getHeight() - 1.5f * row;
		long down = SystemClock.uptimeMillis();
		note.modeMenu.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y));
		note.modeMenu.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, y));
		shadowOf(Looper.getMainLooper()).idle();
		note.findViewById(R.id.line_break_container).findViewWithTag("1").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Editor editor = note.editor;
		LineDecorationSpan[] lines = editor.getText().getSpans(0, editor.length(), LineDecorationSpan.class);
		assertEquals(1, lines.length);
		assertEquals('\ufffc', editor.getText().charAt(editor.getText().getSpanStart(lines[0])));
	}

	/** Holding the add menu's record row records, with the recorder's panel on the screen above the menu. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void holdingTheRecordRowShowsTheRecorderOnTheScreen() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		FiiNote note = startEditor();
		// a screenshot just taken is offered: the menu's Paste and the add button turn red
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File shots = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
		assertTrue(shots.mkdirs() && new File(shots, "shot.png").createNewFile());
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(note.hasClipboard && note.clockHighlighted);
		// the record row is the lowest of the text column
		float y = note.modeMenu.getHeight() - 25 * AppSettings.density;
		long down = SystemClock.uptimeMillis();
		note.modeMenu.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 50, y));
		Bitmap screen = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		// a hint shows for three frames, then the recorder starts and its panel is drawn
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			note.editor.draw(new Canvas(screen));
		}
		assertEquals(3, note.editor.pageOverlay.state);
		// the panel's left part, 10dp in and 158dp above the editor's bottom, is painted dark
		int panel = screen.getPixel((int) (10 * AppSettings.density), screen.getHeight() - (int) (158 * AppSettings.density));
		assertTrue(Color.alpha(panel) > 128 && Color.red(panel) < 128);
		note.modeMenu.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 50, y));
	}

	/** A record hold let go while its hint still shows, before anything was ever recorded, records nothing. */
	@Test
	public void aRecordHoldLetGoDuringTheHintRecordsNothing() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		FiiNote note = startEditor();
		// the record button's press and its quick release
		note.editor.pageOverlay.prepareRecording();
		assertFalse(note.editor.pageOverlay.finishRecording());
		Bitmap screen = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			note.editor.draw(new Canvas(screen));
		}
		assertEquals(-1, note.editor.pageOverlay.state);
	}

	/** Strokes selected with the Select button are copied from the edit menu, and its Paste puts a copy in the page. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void selectedStrokesAreCopiedAndPasted() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = startEditor();
		note.moveCursor(3, true);
		drag(note.editor, 40, 100, 250, 100);
		note.moveCursor(2, true);
		note.menuScroll.selectButton.performClick();
		// selecting from typing leaves the round button at the page's foot black; it is red for the pen
		Bitmap screen = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		note.editor.draw(new Canvas(screen));
		int reds = 0;
		for (int x = 0; x < 40 * AppSettings.density; x++)
			for (int y = screen.getHeight() - (int) (55 * AppSettings.density); y < screen.getHeight(); y++)
				if (Color.red(screen.getPixel(x, y)) - Color.green(screen.getPixel(x, y)) > 60) reds++;
		assertEquals(0, reds);
		drag(note.editor, 30, 80, 260, 120);
		// the copy button's menu: Copy, Cut, Paste, ...
		for (int item : new int[] { 0, 2 }) {
			note.menuScroll.copyButton.performClick();
			((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, item, item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(2, AppSettings.currentNote.layer.size);
	}

	/** A picture put in free style from text mode is then selected by the Select button's lasso. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPicturePutInFreeStyleIsSelectedWithTheLasso() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		File png = new File(note.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.editor.drawHandler.showImageChooserFor(png, false, 0, -1, false, null);
		// Default, Fit screen, Free style
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		note.menuScroll.selectButton.performClick();
		drag(note.editor, 20, 30, 250, 170);
		assertTrue(note.editor.drawHandler.hasSelection());
		// its lower right handle resizes it, and the picture stays on the page
		ImageElement picture = (ImageElement) AppSettings.currentNote.elements.head;
		float right = picture.bounds.right, bottom = picture.bounds.bottom;
		drag(note.editor, right + 14 * AppSettings.density, bottom, right + 80, bottom + 40);
		assertEquals(1, AppSettings.currentNote.elements.size);
		assertTrue(picture.bounds.right > right + 40 && picture.bounds.bottom > bottom + 20);
	}

	/** Fitting an inserted image to the screen is the choice the next insert offers first. */
	@Test
	public void theImageLayoutChosenIsOfferedNextTime() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		File png = new File(note.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.editor.drawHandler.showImageChooserFor(png, false, 0, -1, false, null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// the picture picked stays in its folder
		assertTrue(png.exists());
		note.editor.drawHandler.showImageChooserFor(png, false, 0, -1, false, null);
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, next.getListView().getCheckedItemPosition());
		// two pictures picked at once in the gallery go in, and stay in their folder too
		next.dismiss();
		File png2 = new File(note.getCacheDir(), "pic2.png");
		try (FileOutputStream out = new FileOutputStream(png2)) {
			Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		android.content.ClipData picked = android.content.ClipData.newRawUri("", android.net.Uri.fromFile(png));
		picked.addItem(new android.content.ClipData.Item(android.net.Uri.fromFile(png2)));
		int before = note.editor.length();
		Intent result = new Intent();
		result.setClipData(picked);
		note.onActivityResult(43, android.app.Activity.RESULT_OK, result);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.editor.length() > before);
		assertTrue(png.exists() && png2.exists());
	}

	@Test
	public void aDragScrollsTheTextAndAPinchZooms() throws Exception {
		FiiNote note = startEditor();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 200; i++)
			lines.append("line ").append(i).append('\n');
		editor.onCreateInputConnection(new EditorInfo()).commitText(lines, 1);
		editor.scrollTo(0, 0);
		note.moveCursor(0, true);

		drag(editor, 100, 400, 100, 100);
		assertTrue(editor.getScrollY() > 0);
		// the fling runs out over the next frames
		SystemClock.sleep(3000);
		editor.computeScroll();
		// in text mode a finger writes: a quick stroke across the page goes into the text as a handwritten character
		note.moveCursor(2, true);
		drag(editor, 280, 250, 20, 250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, editor.getText().getSpans(0, editor.getText().length(), WriteSpan.class).length);

		int size = AppSettings.current.getFontLevel(0);
		// with the keyboard as the text input, fingers pinch rather than write
		AppSettings settings = AppSettings.getInstance(null);
		int input = settings.handwriteMode;
		settings.handwriteMode = 4;
		try {
		note.moveCursor(2, true);
		pinchOut(editor);
		// In text mode a pinch becomes a larger text size, and the zoom goes back to 1.
		assertTrue(AppSettings.current.getFontLevel(0) > size);
		assertEquals(1.0f, editor.zoom, 0.001f);
		} finally {
			settings.handwriteMode = input;
		}
	}

	/** A double tap on the page opens the reader, where a pinch zooms the page and its background with it. */
	@Test
	public void aDoubleTapOpensTheReaderWhereAPinchAlsoScalesTheBackground() {
		FiiNote note = startEditor();
		note.moveCursor(0, true);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < 2; i++) {
			note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 300));
			note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 150, 300));
		}
		assertEquals(6, note.mode);
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 200));
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 170, 220));
		for (int i = 1; i <= 10; i++)
			note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 150 - 10 * i, 200 - 10 * i, 170 + 10 * i, 220 + 10 * i));
		// the zoom follows the fingers' spread, 28 px to 311 px
		assertEquals(11f, note.editor.zoom, 0.1f);
		float[] scale = { 0 };
		note.bgView.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
			@Override
			public void scale(float sx, float sy) {
				if (scale[0] == 0)
					scale[0] = sx;
				super.scale(sx, sy);
			}
		});
		assertEquals(0.6666667f + note.editor.zoom / 3f, scale[0], 0.001f);
	}

	/** Pinched in, the page's zoom stops where the page size picked in the settings fills the width. */
	@Test
	public void aPinchInStopsWhereThePickedPageSizeFillsTheWidth() {
		FiiNote note = startEditor();
		SettingsPanel.defaultCallback.filter(note.scrollView, false);
		((Spinner) note.findViewById(R.id.page_size)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		note.scrollView.closeMenu(false);
		long down = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 50, 100));
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 270, 320));
		for (int i = 1; i <= 10; i++)
			note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 50 + 10 * i, 100 + 10 * i, 270 - 10 * i, 320 - 10 * i));
		assertEquals((note.getEditorWidth() - AppSettings.density) / AppSettings.pageWidths[1], note.editor.zoom, 0.001f);
	}

	/** Dragging the side menu's handle out opens the launch menu, which Back then closes. */
	@Test
	public void theMenuHandleDragsTheSideMenuOpen() {
		FiiNote note = startEditor();
		note.editor.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		// the handle stands at the left edge, 58dp above the bottom menu
		float y = note.viewHeight - 113 * AppSettings.density;
		long down = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 5, y));
		for (int i = 1; i <= 8; i++)
			note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 5 + 15 * i * AppSettings.density, y));
		note.editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 5 + 120 * AppSettings.density, y));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		note.scrollView.computeScroll();
		assertTrue(note.scrollView.isShowing());
		assertEquals(note.scrollView.getTargetX(), note.scrollView.getScrollX());
		note.onBackPressed();
		assertFalse(note.scrollView.isShowing());
		assertFalse(note.isFinishing());
	}

	/** Two fingers spread apart in text mode, slowly enough for the editor to take them as a pinch. */
	private static void pinchOut(Editor editor) throws InterruptedException {
		long down = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 200));
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 170, 220));
		for (int i = 1; i <= 10; i++) {
			// the editor takes a pinch in text mode only after 150 ms on the clock
			SystemClock.sleep(16);
			Thread.sleep(20);
			editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 150 - 10 * i, 200 - 10 * i, 170 + 10 * i, 220 + 10 * i));
		}
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 270, 320));
		editor.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 50, 100));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With the page's text size locked, the zoom menu's first row unlocks it. With palm rejection on and gestures with a
	 * finger off, a pinch leaves the text size alone; the same row turns finger gestures on, and the pinch then works.
	 */
	@Test
	public void theZoomMenuUnlocksALockedTextSize() throws Exception {
		FiiNote note = startEditor();
		AppSettings.current.setZoomMode(1);
		assertTrue(AppSettings.current.isZoomLocked());
		new ZoomMenuCallback(note.editor.selectionTool, new CharSequence[] { "100%", "200%", "" }, new int[] { 100, 200, 0 }).onItemClicked(0);
		assertFalse(AppSettings.current.isZoomLocked());

		// the stylus settings: palm rejection on, fingers may still scroll; Gestures with a finger unticked
		AppSettings settings = AppSettings.getInstance(null);
		int input = settings.handwriteMode;
		settings.handwriteMode = 4;
		AppSettings.setPalmRejectedAction(0);
		AppSettings.setPalmRejected(true);
		AppSettings.setUseGesture(false);
		try {
			note.moveCursor(2, true);
			note.editor.onCreateInputConnection(new EditorInfo()).commitText("some text", 1);
			int size = AppSettings.current.getFontLevel(0);
			pinchOut(note.editor);
			assertEquals(size, AppSettings.current.getFontLevel(0));
			new ZoomMenuCallback(note.editor.selectionTool, new CharSequence[] { "100%", "200%", "" }, new int[] { 100, 200, 0 }).onItemClicked(0);
			assertTrue(settings.useGesture);
			pinchOut(note.editor);
			assertTrue(AppSettings.current.getFontLevel(0) > size);
		} finally {
			settings.handwriteMode = input;
			AppSettings.setPalmRejected(false);
		}
	}

	@Test
	public void swipingTurnsToTheNextPageAndBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.createTag(ctx, "##work", 0, null);
		NoteEntry first = notes.newPage(ctx, "##work", System.currentTimeMillis());
		NoteEntry second = notes.newPage(ctx, "##work", System.currentTimeMillis() + 1000);
		FiiNote note = startEditor();
		note.openPage(first, 0);
		note.moveCursor(0, true);
		Editor editor = note.editor;

		// a slow drag a tenth of the screen across springs back: the page turns past a third
		drag(editor, 250, 200, 220, 200);
		assertEquals(first.fileName, note.getCurrentPath());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		note.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)));
		drag(editor, 300, 200, 20, 200);
		assertEquals(second.fileName, AppSettings.currentEntry.fileName);
		drag(editor, 20, 200, 300, 200);
		assertEquals(first.fileName, AppSettings.currentEntry.fileName);

		// in writing mode a drag past the notebook's last page adds a page to that notebook
		NoteEntry last = notes.newPage(ctx, "##work", System.currentTimeMillis() + 2000);
		note.openPage(last, 0);
		note.moveCursor(2, true);
		long down = SystemClock.uptimeMillis();
		for (int x = 300; x > 20; x -= 35)
			editor.writeHandler.handleTouch(touch(down, x == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 200));
		assertEquals("##notes/##work", AppSettings.nextPage.folder);
		note.openPage(AppSettings.nextPage, 0);
		assertFalse(editor.getText().toString().contains("#notes"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tappingAnImageOpensItInTheViewerWhereAPinchZoomsIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.createTag(ctx, "##work", 0, null);
		NoteEntry earlier = notes.newPage(ctx, "##work", System.currentTimeMillis());
		NoteEntry page = notes.newPage(ctx, "##work", System.currentTimeMillis() + 1000);
		NoteEntry later = notes.newPage(ctx, "##work", System.currentTimeMillis() + 2000);
		FiiNote note = startEditor();
		Editor editor = note.editor;
		// the page before holds a red picture in its text, the page after a blue one
		for (NoteEntry side : new NoteEntry[] {earlier, later}) {
			note.openPage(side, 0);
			int color = side == earlier ? Color.RED : Color.BLUE;
			File picture = new File(note.getCacheDir(), color + ".png");
			Bitmap sideBitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
			sideBitmap.eraseColor(color);
			try (FileOutputStream out = new FileOutputStream(picture)) {
				sideBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			note.onActivityResult(44, android.app.Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", picture.getPath()));
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			for (int i = 0; i < 200 && editor.getText().getSpans(0, editor.length(), com.selrara.fiinote.text.AttachmentSpan.class).length == 0; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(25);
			}
			assertTrue(note.save(false));
		}
		note.openPage(page, 0);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(200, 100, android.graphics.Bitmap.Config.ARGB_8888);
		java.io.File dir = new java.io.File(AppSettings.current.getImageDir());
		dir.mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(new java.io.File(dir, "pic.jpg"))) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
		}
		ImageElement image = editor.drawHandler.placeImageItem(bitmap, "pic.jpg", 1, 0, null, "http://localhost/pic", false, false);
		editor.cellEditor.selectElementWithOptions(image, image.bounds.centerX(), image.bounds.centerY(), false, false, true);
		// the flip runs its first phase, then the viewer opens the image
		Thread.sleep(700);
		editor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		PicView viewer = editor.picView;
		assertEquals(android.view.View.VISIBLE, viewer.getVisibility());

		// the viewer's own opening flip runs 300 ms before it takes touches
		Thread.sleep(350);
		viewer.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 600, android.graphics.Bitmap.Config.ARGB_8888)));

		// dragging right brings in the page before's picture beside this one, not a lasting "Loading"
		long down = SystemClock.uptimeMillis();
		int w = viewer.getWidth();
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, w * 0.15f, 200));
		for (int i = 1; i <= 8; i++)
			viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * (0.15f + 0.1f * i), 200));
		Bitmap frame = Bitmap.createBitmap(w, viewer.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60 && frame.getPixel(20, viewer.getHeight() / 2) != Color.RED; i++) {
			Thread.sleep(50);
			viewer.draw(new Canvas(frame));
		}
		assertEquals(Color.RED, frame.getPixel(20, viewer.getHeight() / 2));
		// let go where it started: the viewer stays on this page's picture
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * 0.15f, 200));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, w * 0.15f, 200));
		assertEquals(image, viewer.currentItem);
		// dragging left likewise brings in the page after's picture, where it only scrolled this one
		down = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, w * 0.85f, 200));
		for (int i = 1; i <= 8; i++)
			viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * (0.85f - 0.1f * i), 200));
		for (int i = 0; i < 60 && frame.getPixel(w - 20, viewer.getHeight() / 2) != Color.BLUE; i++) {
			Thread.sleep(50);
			viewer.draw(new Canvas(frame));
		}
		assertEquals(Color.BLUE, frame.getPixel(w - 20, viewer.getHeight() / 2));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, w * 0.85f, 200));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, w * 0.85f, 200));
		assertEquals(image, viewer.currentItem);

		float before = viewer.scale;
		down = SystemClock.uptimeMillis();
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 200));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 200, 170, 220));
		for (int i = 1; i <= 10; i++)
			viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 150 - 10 * i, 200 - 10 * i, 170 + 10 * i, 220 + 10 * i));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 270, 320));
		viewer.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 50, 100));
		assertNotEquals(before, viewer.scale, 0.01f);
		// its menu's Crop keeps the picture's web address for the cropped one
		viewer.handleMenuItem(47);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost/pic", shadowOf(note).getNextStartedActivityForResult().intent.getStringExtra("CROP_URL"));

		// opened again, a quick flick right slides the page before's picture in, not a jump: 40 ms on this one still shows
		viewer.showItem(image);
		Thread.sleep(350);
		viewer.draw(new Canvas(frame));
		down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			SystemClock.sleep(10);
			viewer.dispatchTouchEvent(touch(down, i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, w * (0.15f + 0.07f * i), 200));
		}
		SystemClock.sleep(40);
		viewer.computeScroll();
		viewer.draw(new Canvas(frame));
		assertEquals(Color.BLACK, frame.getPixel(w - 20, viewer.getHeight() / 2));
	}
}
