package com.selrara.fiinote.editor.core.write;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.gesture.Gesture;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Theme;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.text.WriteSpan;

import local.handwriting.RecognitionServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HandwritingPadTest {
	private FiiNote note;
	private HandwritingPad pad;

	@Before
	public void openPad() {
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		pad = note.editor.writeSession;
		note.setMode(2, true);
		pad.show();
		ShadowLooper.idleMainLooper();
	}

	private static void stroke(View v, float x0, float y0, float x1, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void strokesOnThePadBecomeCharactersAndAreRecognised() throws Exception {
		stroke(pad.writeArea, 40, 100, 160, 104);
		pad.writeArea.commit();
		Editable text = note.editor.getText();
		assertEquals(1, text.getSpans(0, text.length(), WriteSpan.class).length);

		text.insert(0, "Milk: ");

		RecognitionServer server = new RecognitionServer(0);
		System.setProperty("handwriting.url", server.url());
		try {
			assertTrue(pad.processSpansAsync(note.editor, 6, text.length(), "en"));
			for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
				Thread.sleep(20);
				ShadowLooper.idleMainLooper();
			}
			// the preview shows the handwriting recognised, the typed text before it left out
			TextView preview = (TextView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
			assertEquals("-", preview.getText().toString());
			// a tap on the candidate opens it for editing; the edit is saved back into the preview
			((Spanned) preview.getText()).getSpans(0, 1, ClickableSpan.class)[0].onClick(preview);
			AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) edit.getCurrentFocus()).append("2");
			edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals("Milk: -2", note.editor.getText().toString().trim());
		} finally {
			System.clearProperty("handwriting.url");
			server.stop();
		}
	}

	/** Strokes written a word's gap apart: with Recognise words on in the write menu they stay one word on the page, also after a restart. */
	@Test
	public void recogniseWordsKeepsAWordsStrokesTogether() {
		// the settings are kept in this run's application, not one an earlier test left
		AppSettings.instance = null;
		AppSettings.getInstance(note);
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.language_ideographic).performClick();
		SeekBar spacing = (SeekBar) note.findViewById(R.id.wordSpacing);
		spacing.setProgress(spacing.getMax());
		shadowOf(spacing).getOnSeekBarChangeListener().onStopTrackingTouch(spacing);
		View recognise = note.findViewById(R.id.set_recog_words);
		assertTrue(recognise.isEnabled());
		if (recognise.isSelected())
			recognise.performClick();
		Editable text = note.editor.getText();
		stroke(pad.writeArea, 40, 60, 40, 160);
		stroke(pad.writeArea, 120, 100, 200, 104);
		pad.writeArea.commit();
		assertEquals(2, text.getSpans(0, text.length(), WriteSpan.class).length);

		recognise.performClick();
		stroke(pad.writeArea, 40, 60, 40, 160);
		stroke(pad.writeArea, 120, 100, 200, 104);
		pad.writeArea.commit();
		assertEquals(3, text.getSpans(0, text.length(), WriteSpan.class).length);

		assertTrue(note.save(false));
		// a new process reads the settings again from what was stored
		AppSettings.instance = null;
		AppSettings.getInstance(RuntimeEnvironment.getApplication());
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		pad = note.editor.writeSession;
		note.setMode(2, true);
		pad.show();
		ShadowLooper.idleMainLooper();
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		assertTrue(note.findViewById(R.id.set_recog_words).isSelected());
		text = note.editor.getText();
		int before = text.getSpans(0, text.length(), WriteSpan.class).length;
		stroke(pad.writeArea, 40, 60, 40, 160);
		stroke(pad.writeArea, 120, 100, 200, 104);
		pad.writeArea.commit();
		text = note.editor.getText();
		assertEquals(before + 1, text.getSpans(0, text.length(), WriteSpan.class).length);
	}

	/** Ink pixels the page's text draws, without the cursor; strokes drawn at no zoom shrink to a dot or two. */
	private static int inkOnThePage(FiiNote note) {
		Bitmap b = Bitmap.createBitmap(note.editor.getWidth(), 200, Bitmap.Config.ARGB_8888);
		note.editor.getLayout().draw(new Canvas(b));
		int ink = 0;
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) != 0)
					ink++;
		return ink;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void charactersWrittenOnThePadShowOnThePageAlsoAfterARestart() {
		stroke(pad.writeArea, 40, 60, 40, 160);
		stroke(pad.writeArea, 80, 100, 160, 104);
		pad.writeArea.commit();
		pad.hide();
		assertTrue(inkOnThePage(note) > 20);

		assertTrue(note.save(false));
		// a new process starts with an empty glyph cache
		LineBitmapCache.reset();
		FiiNote again = Robolectric.buildActivity(FiiNote.class).setup().get();
		Editable text = again.editor.getText();
		assertEquals(2, text.getSpans(0, text.length(), WriteSpan.class).length);
		assertTrue(inkOnThePage(again) > 20);
	}

	/** Once a language is chosen in the write menu, the Pad key at the page's foot opens the pad (not the menu again), fitting the screen. */
	@Test
	public void theOpenPadShowsOneToolbarAndTakesAStrokeDrawnOnTheScreen() {
		note.runLinkCommand("19", false);
		note.findViewById(R.id.language_english).performClick();
		note.findViewById(R.id.language_ideographic).performClick();
		note.scrollView.closeMenu(false);
		pad.hide();
		note.editor.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)));
		float x = 65 * AppSettings.density, y = note.editor.getHeight() - 29 * AppSettings.density;
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
		assertTrue(pad.isShowing());
		assertEquals(View.GONE, note.findViewById(R.id.hwtoolbar2).getVisibility());
		// on this 470dp screen the pad stays below the page's toolbar, and its close key is whole
		int[] at = new int[2];
		note.findViewById(R.id.overlay).getLocationInWindow(at);
		assertTrue(at[1] >= note.findViewById(R.id.toolbar_container).getBottom());
		View close = note.findViewById(R.id.hw_close);
		assertTrue(close.getBottom() <= ((View) close.getParent()).getHeight());
		pad.writeArea.getLocationInWindow(at);
		stroke(note.getWindow().getDecorView(), at[0] + 40, at[1] + 100, at[0] + 160, at[1] + 104);
		assertFalse(pad.writeArea.inkEngine.isEmpty());
	}

	/** The handle at the pad's foot makes the pad smaller, its baseline and the baseline's label staying on it; so does a larger font size. */
	@Test
	public void aPadMadeSmallerKeepsItsBaselineOnIt() {
		int height = AppSettings.getInstance(note).writeAreaHeight;
		View handle = note.findViewById(R.id.drag2);
		long t = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20, 150, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20, 150, 0));
		ShadowLooper.idleMainLooper();
		try {
			final String baseline = note.getString(R.string.word_baseline);
			final float[] label = { -1 };
			pad.writeArea.draw(new Canvas(Bitmap.createBitmap(pad.writeArea.getWidth(), pad.writeArea.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					if (baseline.equals(text)) label[0] = y;
				}
			});
			assertTrue(label[0] > 0 && label[0] < pad.writeArea.getHeight());
			// the write menu's font size at its largest makes the open pad smaller still
			int before = pad.writeArea.getHeight();
			LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
			note.findViewById(R.id.language_ideographic).performClick();
			SeekBar size = (SeekBar) note.findViewById(R.id.wfontsize);
			size.setProgress(size.getMax());
			shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
			ShadowLooper.idleMainLooper();
			assertTrue(pad.writeArea.getHeight() < before);
		} finally {
			AppSettings.setWriteAreaHeight(height);
		}
	}

	/** Draws the pad stroke that the gesture list holds under code, and takes it out of the list again. */
	private void drawGesture(String code) {
		ArrayList<GesturePoint> points = new ArrayList<>();
		for (int i = 0; i <= 10; i++)
			points.add(new GesturePoint(40 + i * 20, 40 + i * 14 + i % 2, i * 10));
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(points));
		AppSettings.getGestureLibrary().addGesture(code, gesture);
		stroke(pad.writeArea, 40, 40, 240, 180);
		pad.writeArea.commit();
		ShadowLooper.idleMainLooper();
		AppSettings.getGestureLibrary().removeEntry(code);
	}

	/** A gesture drawn on the pad does what the gesture list names it: Select paragraph, Select all, New page, Delete page. */
	@Test
	public void aGestureOnThePadDoesWhatItsNameSays() {
		note.editor.getText().append("one\ntwo");
		note.editor.setSelection(1);
		drawGesture("10");
		assertEquals(0, note.editor.getSelectionStart());
		assertEquals(note.editor.getText().toString().indexOf('\n'), note.editor.getSelectionEnd());
		drawGesture("11");
		assertEquals(note.editor.getText().length(), note.editor.getSelectionEnd() - note.editor.getSelectionStart());
		String page = note.getCurrentPath();
		drawGesture("15");
		assertNotEquals(page, note.getCurrentPath());
		drawGesture("14");
		assertEquals(page, note.getCurrentPath());
	}

	@Test
	public void undoOnThePadHidesTheStrokeAndRedoBringsItBack() {
		stroke(pad.writeArea, 40, 100, 160, 100);
		assertFalse(pad.writeArea.inkEngine.isEmpty());

		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
		assertTrue(pad.writeArea.inkEngine.isEmpty());

		note.editor.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y, 0, KeyEvent.META_CTRL_ON));
		assertFalse(pad.writeArea.inkEngine.isEmpty());
	}

	/** A press on the toolbar's discard key that the page takes over (a cancel arrives, not a lift) keeps the ink. */
	@Test
	public void aCancelledPressOnTheDiscardKeyKeepsTheInk() {
		stroke(pad.writeArea, 40, 100, 160, 104);
		HwToolbar toolbar = (HwToolbar) note.findViewById(R.id.hwtoolbar2);
		toolbar.layout(0, 0, 320, 40);
		toolbar.draw(new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)));
		long t = SystemClock.uptimeMillis();
		int x = 0;
		for (; x < 320; x += 4) {
			toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
			boolean discard = toolbar.selectedId == 4;
			// off the key before the lift, so the probe runs no key
			toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, -100, 0));
			toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, -100, 0));
			if (discard) break;
		}
		assertTrue(x < 320);
		toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		toolbar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, x, 20, 0));
		assertFalse(pad.writeArea.inkEngine.isEmpty());
	}

	/** The eraser key's mode takes out the stroke the eraser crosses. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theEraserTakesOutTheStrokeItCrosses() {
		stroke(pad.writeArea, 40, 100, 160, 104);
		pad.writeArea.setSelectionActive(true);
		stroke(pad.writeArea, 100, 80, 101, 125);
		assertTrue(pad.writeArea.inkEngine.isEmpty());
	}

	@Test
	public void aTapOnTheEnterKeyInsertsOneLineBreak() {
		View enter = note.findViewById(R.id.enterKey);
		String before = note.editor.getText().toString();
		long t = SystemClock.uptimeMillis();
		enter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		enter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(before.length() + 1, note.editor.getText().length());
		assertTrue(note.editor.getText().toString().contains("\n"));
	}

	/** The Enter key held until it repeats adds no further line break when it is let go. */
	@Test
	public void aHeldEnterKeyAddsNoLineBreakWhenLetGo() {
		View enter = note.findViewById(R.id.enterKey);
		int before = note.editor.getText().length();
		long t = SystemClock.uptimeMillis();
		enter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
		int held = note.editor.getText().length();
		assertTrue(held > before);
		enter.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2, 2, 0));
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(held, note.editor.getText().length());
	}

	private int padPixelAt(int y) {
		Bitmap b = Bitmap.createBitmap(pad.writeArea.getWidth(), pad.writeArea.getHeight(), Bitmap.Config.ARGB_8888);
		pad.writeArea.draw(new Canvas(b));
		return b.getPixel(b.getWidth() / 2, y);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWordMidlineToggleDrawsTheMidlineOnThePad() {
		int mid = AppSettings.getInstance(note).writeAreaHeight / 2;
		int without = padPixelAt(mid);
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.set_word_midline).performClick();
		assertNotEquals(without, padPixelAt(mid));
	}

	/** The write menu's pen width at its widest still draws a pen's line on the pad, not a band across it. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWidestPenWidthDrawsALineOnThePad() {
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.language_ideographic).performClick();
		SeekBar width = (SeekBar) note.findViewById(R.id.penWidth);
		width.setProgress(width.getMax());
		shadowOf(width).getOnSeekBarChangeListener().onStopTrackingTouch(width);
		long t = SystemClock.uptimeMillis();
		pad.writeArea.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
		for (int i = 1; i <= 10; i++)
			pad.writeArea.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 40 + 12 * i, 100, 0));
		Bitmap b = Bitmap.createBitmap(pad.writeArea.getWidth(), pad.writeArea.getHeight(), Bitmap.Config.ARGB_8888);
		pad.writeArea.draw(new Canvas(b));
		int ink = 0;
		for (int y = 0; y < b.getHeight(); y++)
			if (b.getPixel(100, y) != b.getPixel(100, 5))
				ink++;
		assertTrue(ink < AppSettings.getInstance(note).writeAreaHeight / 10);
	}

	/** The write menu's pad background: on the paper the pad's keys turn dark, on the default dark pad light. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWriteBackgroundChoiceColoursThePadsKeys() {
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		Spinner background = (Spinner) note.findViewById(R.id.set_write_bg);
		TextView tab = (TextView) note.findViewById(R.id.hwtab);
		background.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals(0xffffffff, tab.getCurrentTextColor());
		background.setSelection(1);
		ShadowLooper.idleMainLooper();
		assertEquals(0xff000000, tab.getCurrentTextColor());
		// so do the keys of the toolbar that writing brings up
		stroke(pad.writeArea, 40, 100, 160, 104);
		final Bitmap undo = ((BitmapDrawable) note.getResources().getDrawable(R.drawable.undo_w)).getBitmap();
		final boolean[] drawn = { false };
		note.findViewById(R.id.hwtoolbar2).draw(new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
				drawn[0] |= b.sameAs(undo);
			}
		});
		assertTrue(drawn[0]);
	}

	/** Baseline writing: with the pad closed, the page shows the band around the baseline, and a stroke low in the band is written. */
	@Test
	public void inBaselineModeAStrokeLowInTheBandShownIsWritten() {
		int mode = AppSettings.getInstance(note).handwriteMode;
		note.runLinkCommand("19", false);
		note.findViewById(R.id.language_ideographic).performClick();
		note.findViewById(R.id.write_baseline).performClick();
		note.scrollView.closeMenu(false);
		pad.hide();
		try {
			final float[] band = new float[2];
			note.editor.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)) {
				@Override
				public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
					if (paint == Theme.baselineBandPaint) band[band[0] == 0 ? 0 : 1] = y0;
				}
			});
			assertEquals(AppSettings.getInstance(note).writeAreaHeight, band[1] - band[0], 1);
			stroke(note.editor, 100, band[1] - 30, 160, band[1] - 26);
			ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
			Editable text = note.editor.getText();
			assertEquals(1, text.getSpans(0, text.length(), WriteSpan.class).length);
		} finally {
			AppSettings.setHandwriteMode(mode);
		}
	}
}
