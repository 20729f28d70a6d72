/*
 * Robolectric tests that draw in the editor with synthetic finger strokes and check the result,
 * either as pixels rendered from the editor or as the elements in AppSettings.currentNote.layer.
 * Before each test, openPenMode builds a fresh FiiNote, drains the main looper and switches to
 * mode 3. stroke replays a straight drag and drains the looper again so its effects land before
 * the asserts. screen renders the editor into a bitmap, and dragTo taps a seek bar at a fraction
 * of its track.
 */
package com.selrara.fiinote.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.text.AttachmentSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Pens, the brush and the eraser, each drawn with the finger in the editor as Android starts it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class StrokeJobTest {
	/**
	 * The activity under test, built again for each test by openPenMode.
	 */
	private FiiNote note;

	@Before
	public void openPenMode() {
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// Lets the work that setup posted to the main looper run before the mode switch.
		shadowOf(Looper.getMainLooper()).idle();
		note.setMode(3, true);
	}

	/**
	 * Sends one down, ten moves and one up, 10 ms apart, with the up at t + 120. Points step
	 * linearly: stroke(40, 100, 250, 100) moves x by 21 per step, to 61, 82, … 250.
	 */
	private void stroke(float x0, float y0, float x1, float y1) {
		Editor editor = note.editor;
		long t = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		// Runs what the touch handling posted, so the stroke is committed before anything reads
		// the screen or the layer.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Bitmap screen() {
		// The bitmap matches the editor's size and starts fully transparent, so a pixel of 0 means
		// nothing was drawn there.
		Bitmap shot = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		note.editor.draw(new Canvas(shot));
		return shot;
	}

	/**
	 * Leaves two elements in the layer: the current pen's line at y 100 and brush 5's line at y
	 * 200. Undo in selectedStrokesTakeArrowsAndAreDeleted restores exactly these two.
	 */
	private void penAndBrushStrokes() {
		stroke(40, 100, 250, 100);
		// the pen picker selects the brush as this call
		note.brushPrefs.selectBrush(note, 5);
		stroke(40, 200, 250, 200);
	}

	@Test
	public void penAndBrushStrokesAreDrawnAndTheEraserRubsOneOut() {
		penAndBrushStrokes();
		Bitmap drawn = screen();
		// x 150 lies midway along both lines, away from their ends.
		assertNotEquals(0, drawn.getPixel(150, 100));
		assertNotEquals(0, drawn.getPixel(150, 200));

		note.menuScroll.eraserButton.performClick();
		// a second tap opens the eraser's sizes
		note.menuScroll.eraserButton.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.gartabex.freenote.R.id.e_middle).performClick();
		// The eraser runs from 30 to 260, past both ends of the pen line at 40 and 250, so the
		// whole line is covered.
		stroke(30, 100, 260, 100);
		Bitmap rubbed = screen();
		assertEquals(0, rubbed.getPixel(150, 100));
		assertNotEquals(0, rubbed.getPixel(150, 200));
		// the sizes' last row erases the rest
		note.menuScroll.eraserButton.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.gartabex.freenote.R.id.id8110).performClick();
		assertEquals(0, screen().getPixel(150, 200));
	}

	@Test
	public void strokesAreKeptAfterSaveAndReopen() {
		penAndBrushStrokes();
		note.brushPrefs.selectBrush(note, 6);
		stroke(40, 300, 250, 300);
		// The head is the first stroke drawn, the pen line at y 100. Its point count is read
		// before saving so it can be compared after the reload.
		int penPoints = ((PathShape) AppSettings.currentNote.layer.head).pointCount;
		assertTrue(note.save(false));
		note.reloadNote();

		ElementLayer layer = AppSettings.currentNote.layer;
		// The reload restores all three strokes in drawing order: the pen line first and brush 5's
		// stroke next.
		assertEquals(3, layer.size);
		PathShape pen = (PathShape) layer.head;
		assertEquals(1, pen.type);
		assertEquals(penPoints, pen.pointCount);
		// 150 − 14 = 136, a point on the pen line's row that its saved bounds must still contain.
		assertTrue(pen.bounds.contains(150 - 14, 100));
		assertEquals(5, ((Element) pen.next).type);
	}

	/** Strokes dragged into a selection go into the text as one attachment from the select button's menu. */
	@Test
	public void selectedStrokesMoveIntoTheTextAsAnAttachment() {
		// Runs AsyncTask work inline, so the attachment is in the text by the time the asserts
		// run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		penAndBrushStrokes();
		note.setMode(4, true);
		// In mode 4 this diagonal drag from (30, 80) to (260, 220) spans the rows of both strokes.
		stroke(30, 80, 260, 220);
		note.menuScroll.selectButton.performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.performItemClick(null, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
		Editable text = note.editor.getText();
		assertEquals(1, text.getSpans(0, text.length(), AttachmentSpan.class).length);
		assertEquals(0, AppSettings.currentNote.layer.size);
	}

	/** Selected strokes: the line style popup sets and clears their arrows in selection mode, the Del button deletes them and undo brings them back. */
	@Test
	public void selectedStrokesTakeArrowsAndAreDeleted() {
		penAndBrushStrokes();
		note.setMode(4, true);
		stroke(30, 80, 260, 220);
		PathShape pen = (PathShape) AppSettings.currentNote.layer.head;
		for (int id : new int[] {com.gartabex.freenote.R.id.larrow, com.gartabex.freenote.R.id.rarrow}) {
			note.menuScroll.dottedLineButton.performClick();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		}
		// The mask 0x38 keeps bits 3 to 5. After the left-arrow then right-arrow taps they hold
		// 16, and the normal style clears them to 0.
		assertEquals(16, pen.styleFlags & 0x38);
		note.menuScroll.dottedLineButton.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(com.gartabex.freenote.R.id.normal).performClick();
		assertEquals(0, pen.styleFlags & 0x38);
		assertEquals(4, note.mode);

		note.menuScroll.deleteButton.performClick();
		assertEquals(0, AppSettings.currentNote.layer.size);
		// deleting the last strokes left selection mode, and undo puts them back all the same
		note.undoManager.undo();
		assertEquals(2, AppSettings.currentNote.layer.size);
	}

	/** A textured pen stamps its soft tip all along the stroke, in the colour picked from the toolbar. */
	@Test
	public void aTexturedPenDrawsItsTipInThePickedColour() {
		ViewGroup bar = note.menuScroll.findViewById(com.gartabex.freenote.R.id.menu_parent);
		// Taps the toolbar's last child, the one this test takes as the colour choice it reads
		// back through getCurrentColor.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		note.brushPrefs.selectBrush(note, 21);
		stroke(40, 150, 250, 150);
		Bitmap drawn = screen();
		int picked = note.brushPrefs.getCurrentColor();
		// Checks x 60 to 229, 20 px inside the stroke's ends at 40 and 250.
		for (int x = 60; x < 230; x++) {
			int ink = drawn.getPixel(x, 150);
			assertEquals(255, Color.alpha(ink));
			// The summed red, green and blue difference must stay under 8. The pixel 10 px above
			// the line must be only partly opaque.
			assertTrue(Math.abs(Color.red(ink) - Color.red(picked)) + Math.abs(Color.green(ink) - Color.green(picked))
					+ Math.abs(Color.blue(ink) - Color.blue(picked)) < 8);
			assertTrue(Color.alpha(drawn.getPixel(x, 140)) < 255);
		}
	}

	private static void dragTo(SeekBar bar, float fraction) {
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// The track starts after the left padding. With width 200 and paddings of 10, fraction 0.5
		// gives 10 + 180 × 0.5 = 100, and fraction 1 gives the track's right end.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2, 0));
	}

	/** The pen popup's size bar spans the pen's sizes, and the colour popup's opacity bar goes back to full. */
	@Test
	public void theSizeAndOpacityBarsSpanThePensRange() {
		note.brushPrefs.selectBrush(note, 12);
		Brush highlighter = note.brushPrefs.getCurrentBrush();
		note.menuScroll.update();
		note.menuScroll.findViewWithTag(12).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		dragTo(popup.getContentView().findViewById(com.gartabex.freenote.R.id.sizeSeekbar), 1);
		popup.dismiss();
		// A size bar at its end sets the width to the pen's rightSpread.
		assertEquals(highlighter.rightSpread, highlighter.getWidth(), 0.01f);

		// Moves opacity to half and then back to full, so the final alpha of 255 shows that the
		// bar can return to full.
		for (float opacity : new float[] {0.5f, 1}) {
			note.menuScroll.selectedColorView.performClick();
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			dragTo(popup.getContentView().findViewById(com.gartabex.freenote.R.id.opacitySeekbar), opacity);
			popup.dismiss();
		}
		assertEquals(255, highlighter.getAlpha());
	}
}
