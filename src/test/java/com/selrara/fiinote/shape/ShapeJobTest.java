package com.selrara.fiinote.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.EditorTouchHandler;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.gartabex.freenote.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A shape drawn with the pen is offered as a line, rectangle or circle, and a tap on the offer takes it. */
@RunWith(RobolectricTestRunner.class)
public class ShapeJobTest {

	private static void draw(Editor editor, float... xy) {
		long t = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
		for (int c = 2; c < xy.length; c += 2)
			for (int i = 1; i <= 10; i++)
				editor.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE,
						xy[c - 2] + (xy[c] - xy[c - 2]) * i / 10, xy[c - 1] + (xy[c + 1] - xy[c - 1]) * i / 10, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	private static float handle(EditorTouchHandler renderer, String name) throws Exception {
		Field field = EditorTouchHandler.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getFloat(renderer);
	}

	/** Draws the stroke, waits for the offer and taps its handle; returns what the page then holds. */
	private static FiiNote note;

	private static Element drawAndTakeShape(float... xy) throws Exception {
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		note.setMode(3, true);
		Editor editor = note.editor;
		draw(editor, xy);
		SystemClock.sleep(700);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertNotNull(editor.renderer.activeHandle);
		// the handle is drawn in page units, 14 dp right of the view's edge
		float x = handle(editor.renderer, "handle1X") + 14 * AppSettings.density;
		float y = handle(editor.renderer, "handle1Y");
		draw(editor, x, y, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, AppSettings.currentNote.layer.size);
		return (Element) AppSettings.currentNote.layer.head;
	}

	@Test
	public void aStraightStrokeBecomesALine() throws Exception {
		assertEquals(2, drawAndTakeShape(40, 150, 280, 152).type);
	}

	/** Dragging a handle of the line moves that end of it. */
	@Test
	public void aLineEndCanBeDragged() throws Exception {
		PathShape line = (PathShape) drawAndTakeShape(40, 150, 280, 152);
		float endX = line.points[2];
		long t = SystemClock.uptimeMillis();
		note.editor.textSelector.begin(line, 1, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, endX, 150, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, endX - 60, 200, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, endX - 120, 250, 0));
		assertNotEquals(endX, line.points[2], 1f);
	}

	/** A box wider than high: its corners stay where the sides meet, so it is offered too; with fill on, it and the rectangle pen's box are filled. */
	@Test
	public void aBoxStrokeBecomesARectangle() throws Exception {
		FiiNote start = Robolectric.buildActivity(FiiNote.class).setup().get();
		LaunchPanel.showPaintMenu(start, LaunchPanel.DEFAULT_HANDLER);
		start.findViewById(R.id.no_fill_check).performClick();
		try {
			PathShape box = (PathShape) drawAndTakeShape(40, 60, 262, 60, 262, 170, 40, 170, 40, 60);
			assertEquals(3, box.type);
			assertEquals(0x10000000, box.arrowType & 0xff000000);
			note.brushPrefs.selectBrush(note, 3);
			draw(note.editor, 40, 250, 262, 350);
			assertEquals(0x10000000, ((PathShape) AppSettings.currentNote.layer.head.next).arrowType & 0xff000000);
		} finally {
			AppSettings.setDefFill(false);
		}
	}

	@Test
	public void aRoundStrokeBecomesACircle() throws Exception {
		float[] ring = new float[2 * 37];
		for (int i = 0; i <= 36; i++) {
			ring[2 * i] = 160 + 80 * (float) Math.cos(i * Math.PI / 18);
			ring[2 * i + 1] = 200 + 80 * (float) Math.sin(i * Math.PI / 18);
		}
		assertEquals(4, drawAndTakeShape(ring).type);
	}

	/** The xs where the page, as drawn, differs from its paper on the row at y. */
	private static List<Integer> marksOnRow(int y) {
		Bitmap page = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		note.editor.draw(new Canvas(page));
		List<Integer> xs = new ArrayList<Integer>();
		for (int x = 20; x < page.getWidth() - 20; x++)
			if (page.getPixel(x, y) != page.getPixel(page.getWidth() / 2 + 7, y))
				xs.add(x);
		return xs;
	}

	/** The paint menu's Grid: off, the rectangle pen shows no grid; on, the box it draws has its corners on the grid shown. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRectanglePenSnapsToTheGridShown() throws Exception {
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		note.setMode(3, true);
		note.brushPrefs.selectBrush(note, 3);
		assertTrue(marksOnRow(300).isEmpty());
		LaunchPanel.showPaintMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.grid_container_check).performClick();
		try {
			draw(note.editor, 43, 103, 203, 187);
			float left = ((PathShape) AppSettings.currentNote.layer.head).points[0] + 14 * AppSettings.density;
			boolean onAColumn = false;
			for (int x : marksOnRow(300))
				onAColumn |= Math.abs(x - left) < 1;
			assertTrue(onAColumn);
		} finally {
			AppSettings.setDefGrid(0);
		}
	}
}
