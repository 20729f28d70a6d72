package com.selrara.fiinote.editor.core;

import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import com.selrara.fiinote.editor.FiiNote;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchCloserTest {
	static MotionEvent t(long down, int action, float x, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
		props[0].id = 0; props[0].toolType = MotionEvent.TOOL_TYPE_FINGER;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
		coords[0].x = x; coords[0].y = y; coords[0].pressure = 1; coords[0].size = 1;
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 1, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
	@Test
	public void run() throws Throwable {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiiNote.class).putExtra("RUN_SELF", true);
		FiiNote note = Robolectric.buildActivity(FiiNote.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		note.moveCursor(2, true);
		Editor editor = note.editor;
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < 200; i++) lines.append("line ").append(i).append('\n');
		editor.onCreateInputConnection(new EditorInfo()).commitText(lines, 1);
		editor.scrollTo(0, 0);
		note.moveCursor(0, true);
		System.out.println("H " + editor.getHeight() + " range=" + editor.getVerticalScrollRange() + " ext=" + editor.computeVerticalScrollExtent() + " layout=" + (editor.getLayout() == null ? -1 : editor.getLayout().getHeight()) + " fs=" + note.getFontSize() + " land=" + note.isLandscape() + " cache=" + editor.renderer.hasCache() + " pos=" + note.getCursorPosition() + " checklist=" + com.selrara.fiinote.config.AppSettings.currentDoc.isChecklist());
		long down = SystemClock.uptimeMillis();
		editor.dispatchTouchEvent(t(down, MotionEvent.ACTION_DOWN, 100, 400));
		for (int i = 1; i <= 8; i++) {
			SystemClock.sleep(16);
			editor.dispatchTouchEvent(t(down, MotionEvent.ACTION_MOVE, 100, 400 - 300 * i / 8));
			System.out.println("Y " + editor.getScrollY());
		}
		editor.dispatchTouchEvent(t(down, MotionEvent.ACTION_UP, 100, 100));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("END " + editor.getScrollY());
	}
}
