package com.selrara.fiinote.brush;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ProbeDrawTest {
	private static void drag(Editor editor, float x0, float y0, float x1, float y1) {
		long down = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int shot;
	static void dump(android.graphics.Bitmap bm) {
		int n = 0; java.util.Map<Integer,Integer> m = new java.util.HashMap<>();
		for (int y = 0; y < bm.getHeight(); y++) for (int x = 0; x < bm.getWidth(); x++) m.merge(bm.getPixel(x, y), 1, Integer::sum);
		try (java.io.FileOutputStream o = new java.io.FileOutputStream("/tmp/probe" + (shot++) + ".png")) { bm.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); } catch (Exception ex) {}
		System.out.println("colors " + m.size() + " " + (m.size() < 10 ? m.toString() : ""));
		for (int y = 80; y < 220; y += 10) System.out.printf("row %d: %x %x %x%n", y, bm.getPixel(60, y), bm.getPixel(150, y), bm.getPixel(200, y));
	}
	static void layer(String w) {
		System.out.println(w + " layer " + AppSettings.page.layer.size);
		for (com.selrara.fiinote.brush.model.Element e = (com.selrara.fiinote.brush.model.Element) AppSettings.page.layer.head; e != null; e = (com.selrara.fiinote.brush.model.Element) e.next) System.out.println(" el " + e.type + " " + e.bounds + " " + (e instanceof com.selrara.fiinote.brush.model.PathShape ? java.util.Arrays.toString(java.util.Arrays.copyOf(((com.selrara.fiinote.brush.model.PathShape) e).points, Math.min(12, ((com.selrara.fiinote.brush.model.PathShape) e).pointCount))) + " n=" + ((com.selrara.fiinote.brush.model.PathShape) e).pointCount: ""));
	}
	@Test
	public void probe() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("geom W=" + note.getSelectionStart() + " PW=" + note.getSelectionEnd() + " H=" + note.getTextLength() + " PH=" + note.getScrollY());
		if (System.getProperty("fixgeom") != null) { note.fontLevel = note.toolbarHeight - 28; note.displayHeight = note.editor.getHeight(); note.displayWidth = note.editor.getHeight(); }
		note.moveCursor(3, true);
		Editor editor = note.editor;
		System.out.println("size " + editor.getWidth() + "x" + editor.getHeight() + " page=" + AppSettings.page + " doc=" + AppSettings.currentDoc + " hasCache=" + editor.renderer.hasCache() + " font=" + note.getFontSize() + " land=" + note.isLandscape());
		drag(editor, 40, 100, 250, 100);
		layer("pen");
		note.brushPrefs.selectBrush(note, 5);
		drag(editor, 40, 200, 250, 200);
		layer("brush");
		android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(editor.getWidth(), editor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		editor.draw(new android.graphics.Canvas(bm));
		dump(bm);
		note.menuScroll.eraserButton.performClick();
		System.out.println("eraser " + note.menuScroll.isEraserSelected());
		drag(editor, 40, 100, 250, 100);
		layer("");
		bm.eraseColor(0);
		editor.draw(new android.graphics.Canvas(bm));
		dump(bm);
		System.out.println("save " + note.save(false));
		note.reloadNote();
		shadowOf(Looper.getMainLooper()).idle();
		layer("");
		for (com.selrara.fiinote.brush.model.Element e = (com.selrara.fiinote.brush.model.Element) AppSettings.page.layer.head; e != null; e = (com.selrara.fiinote.brush.model.Element) e.next) System.out.println(" el " + e.type + " " + e.bounds + " " + (e instanceof com.selrara.fiinote.brush.model.PathShape ? java.util.Arrays.toString(java.util.Arrays.copyOf(((com.selrara.fiinote.brush.model.PathShape) e).points, Math.min(12, ((com.selrara.fiinote.brush.model.PathShape) e).pointCount))) + " n=" + ((com.selrara.fiinote.brush.model.PathShape) e).pointCount: ""));
		bm.eraseColor(0);
		editor.draw(new android.graphics.Canvas(bm));
		dump(bm);
	}
}
