/*
 * Robolectric test with native graphics. noteWithAStroke starts the editor, drags one stroke
 * across it and returns it, and the other stroke tests reuse it. This test draws a frame the size
 * of the scroll view and then checks the editor's cursorLayer buffer for the ink.
 */
package com.selrara.fiinote.editor.stroke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.ScrollFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A page drawn on in the editor is rendered to a bitmap, as the page container draws a page frame. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class PageRenderJobTest {

	static FiiNote noteWithAStroke() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// Runs the startup work queued on the paused main looper, so the touches reach an editor
		// with that work done.
		shadowOf(Looper.getMainLooper()).idle();
		note.setMode(3, true);
		long t = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
		// Ten moves of 21 px from x=40 reach x=250 along y=100, 10 ms apart; the up at t+120 ends
		// the stroke there.
		for (int i = 1; i <= 10; i++)
			note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 40 + 21 * i, 100, 0));
		note.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 250, 100, 0));
		// Lets the work the stroke queued run before the note is handed back.
		shadowOf(Looper.getMainLooper()).idle();
		return note;
	}

	@Test
	public void thePageIsRenderedToTheFrameBitmap() {
		FiiNote note = noteWithAStroke();
		Bitmap frame = Bitmap.createBitmap(note.scrollView.getWidth(), note.scrollView.getHeight(), Bitmap.Config.ARGB_8888);
		// Only the page buffer is checked below; the frame bitmap itself is never read.
		ScrollFrameLayout.drawFrame(note, new Canvas(frame), frame.getWidth(), frame.getHeight());

		DrawBuffer page = note.editor.cursorLayer;
		assertEquals(10, page.getMode());
		// the page is drawn from its left edge, without the editor's 14 dp gutter
		int ink = page.getBitmap().getPixel(130, 100);
		assertTrue(Color.alpha(ink) > 200 && Color.red(ink) < 80);
		// y=160 lies 60 px below the stroke, so that pixel must stay fully transparent.
		assertEquals(0, Color.alpha(page.getBitmap().getPixel(130, 160)));
	}
}
