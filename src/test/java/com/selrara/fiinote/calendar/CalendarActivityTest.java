package com.selrara.fiinote.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TimePicker;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		NoteRegistry.reset(true);
		com.selrara.fiinote.config.AppSettings.instance = null;
	}

	@Test
	public void showsTheMonthWithItsDaysNotesAndAddsATaskToADay() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		NoteEntry note = notes.newPage(ctx, "##unfiled", System.currentTimeMillis());
		// and a page in the archive on another day of the month
		Calendar archived = Calendar.getInstance();
		archived.set(Calendar.DAY_OF_MONTH, archived.get(Calendar.DAY_OF_MONTH) == 10 ? 11 : 10);
		NoteRegistry.getArchiveStore().newPage(ctx, "##unfiled", archived.getTimeInMillis());

		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		CalendarPageController month = calendar.dayController;
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), month.views.year);
		assertEquals(today.get(Calendar.MONTH), month.views.month);
		// 24 hour slots, and today's note in front of them
		assertEquals(25, month.views.taskList.getAdapter().getCount());
		assertEquals(note, ((com.selrara.fiinote.commonviews.ListEntry) month.views.taskList.getAdapter().getItem(0)).note);

		// the month is drawn once, which selects today's cell
		android.view.View grid = calendar.findViewById(R.id.calendarView);
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(Math.max(1, grid.getWidth()), Math.max(1, grid.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
		// a new task takes the reminder defaults that the alarm panel saved last
		com.selrara.fiinote.config.AppSettings.saveRingMode(15);
		calendar.onContextItemSelected(new RoboMenuItem(25));
		((TimePicker) calendar.findViewById(R.id.as_tpPicker)).setCurrentHour(com.selrara.fiinote.alarm.AlarmJobsTest.otherHour());
		calendar.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, AlarmStore.getInstance().getLastAlarm().ringMode);
		// the same task made again replaces the first
		int stored = AlarmStore.getInstance().getAllAlarms().length;
		calendar.onContextItemSelected(new RoboMenuItem(25));
		((TimePicker) calendar.findViewById(R.id.as_tpPicker)).setCurrentHour(com.selrara.fiinote.alarm.AlarmJobsTest.otherHour());
		calendar.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stored, AlarmStore.getInstance().getAllAlarms().length);
		// so does one made by tapping an empty hour of the day
		android.widget.ListAdapter hours = month.views.taskList.getAdapter();
		hours.getView(1 + 9, null, month.views.taskList).findViewById(R.id.page).performClick();
		calendar.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		com.selrara.fiinote.alarm2.Alarm[] tasks = AlarmStore.getAlarmsOnDate(month.views.year, month.views.month, month.views.day);
		// the picked time rings today, or tomorrow once it is past
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < com.selrara.fiinote.alarm.AlarmJobsTest.otherHour() ? 2 : 1, tasks.length);
		assertEquals(15, tasks[tasks.length - 1].ringMode);
		month.reloadItems();
		// the task takes the place of its hour's empty slot, after the note
		assertEquals(25, month.views.taskList.getAdapter().getCount());
		assertNotNull(((com.selrara.fiinote.commonviews.ListEntry) month.views.taskList.getAdapter().getItem(1 + 9)).folder);
		assertTrue(calendar.findViewById(R.id.calendarView).isShown());
		// the archived page's day carries the archive mark
		CalendarView view = month.views.calendarView;
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		view.selectDay(archived.get(Calendar.DAY_OF_MONTH));
		java.lang.reflect.Field mark = CalendarView.class.getDeclaredField("yellowIcon");
		mark.setAccessible(true);
		android.graphics.Rect icon = ((android.graphics.drawable.Drawable) mark.get(view)).getBounds();
		assertTrue(view.cellRects[view.selRow][view.selCol].contains(icon.exactCenterX(), icon.exactCenterY()));

		// the calendar settings put Monday first and change the date format: the chosen day stays
		// marked in its new cell and the heading takes the new format
		new com.selrara.fiinote.dlg.CalendarDialog(calendar).show();
		android.app.AlertDialog settings = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.Spinner) settings.findViewById(R.id.date_format)).setSelection(2);
		settings.findViewById(R.id.first_day).performClick();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		settings.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(String.valueOf(month.views.day), view.dayTexts[view.selRow][view.selCol]);
		java.lang.reflect.Field heading = CalendarTextView.class.getDeclaredField("text");
		heading.setAccessible(true);
		assertEquals(android.text.format.DateFormat.format(com.selrara.fiinote.config.NotePreferences.datePattern, month.getSelectedDate().getTime()).toString(), heading.get(month.views.monthTextView));
	}

	/** A page made on another day from the calendar keeps that day: the page menu's calendar row opens on it. */
	@Test
	public void aPageMadeOnAChosenDayOpensTheCalendarOnThatDay() {
		com.selrara.fiinote.editor.FiiNote note = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class).setup().get();
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, pickCalendarRow(note)).setup().get();
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 28 ? 27 : 28;
		android.view.View grid = calendar.findViewById(R.id.calendarView);
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		calendar.dayController.views.calendarView.selectDay(day);
		// Add -> New page
		calendar.onContextItemSelected(new RoboMenuItem(26));
		note = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class, shadowOf(calendar).getNextStartedActivity()).setup().get();
		assertEquals(day, pickCalendarRow(note).getIntExtra("DATE", -1));
	}

	/** Taps the page menu's calendar row and gives back the calendar's intent. */
	private static android.content.Intent pickCalendarRow(com.selrara.fiinote.editor.FiiNote note) {
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			note.toolbar.menuOther.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 8, 8);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(note).getNextStartedActivity();
	}

	@Test
	public void theTemplateChosenFromTheMenuColoursTheCalendar() {
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		android.view.View menu = calendar.dayController.views.menuOtherButton;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
		// Template...
		((android.widget.ListView) shadowOf(calendar.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 4);
		android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.Spinner) dialog.findViewById(R.id.template_l)).setSelection(3);
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(com.selrara.fiinote.config.TemplateManager.getInstance().getAllWithBuiltins()[3].bgColor, calendar.getWindow().getStatusBarColor());
		// started again on this light template, the calendar's pen stays black
		assertEquals(android.graphics.Color.BLACK, Robolectric.buildActivity(CalendarActivity.class).setup().get().accent);

		// a dark template chosen, Menu > Set date shows its month in the page's light text, not black on black
		com.selrara.fiinote.alarm2.NoteMeta[] templates = com.selrara.fiinote.config.TemplateManager.getInstance().getAllWithBuiltins();
		int dark = 0;
		while (templates[dark].lineMode != 1) dark++;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
		((android.widget.ListView) shadowOf(calendar.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 4);
		dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		((android.widget.Spinner) dialog.findViewById(R.id.template_l)).setSelection(dark);
		dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
		// Set date
		((android.widget.ListView) shadowOf(calendar.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		MenuView setDate = calendar.dayController.views.menuView;
		assertTrue(setDate.isShown());
		assertEquals(com.selrara.fiinote.config.Paints.colorFg, ((android.widget.TextView) setDate.getChildAt(1)).getCurrentTextColor());
		org.junit.Assert.assertNotEquals(android.graphics.Color.BLACK, ((android.widget.TextView) setDate.getChildAt(1)).getCurrentTextColor());
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void undoTakesBackTheNewestStrokesFirst() {
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		com.selrara.fiinote.brush.model.ElementLayer layer = calendar.dayController.monthStore.notes;
		com.selrara.fiinote.brush.model.Element[] strokes = new com.selrara.fiinote.brush.model.Element[4];
		for (int i = 0; i < 4; i++) {
			strokes[i] = calendar.theme.createElement(calendar.accent, new float[300], 1);
			if (i > 0) calendar.dayAdapter.addDeleteAction();
			layer.add(strokes[i]);
		}
		// the last two strokes came within 500 ms of the one before and share one undo step
		calendar.dayAdapter.undo();
		assertEquals(2, layer.size);
		assertEquals(strokes[1], layer.tail);
		calendar.dayAdapter.redo();
		assertEquals(4, layer.size);
		assertEquals(strokes[3], layer.tail);

		// in paint mode a stroke drawn across the month is taken back by the eraser drawn over it
		android.view.View grid = calendar.findViewById(R.id.calendarView);
		grid.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		float penWidth = com.selrara.fiinote.brush.BrushRegistry.DEFAULT_INSTANCE.defaultTool.getWidth();
		drag(calendar.dayController.views.paintButton, 2, 2, 2, 2);
		drag(grid, 40, grid.getHeight() / 2f, grid.getWidth() - 40, grid.getHeight() / 2f + 10);
		assertEquals(5, layer.size);
		drag(calendar.dayController.views.eraserButton, 2, 2, 2, 2);
		drag(grid, grid.getWidth() / 2f, grid.getHeight() / 2f - 40, grid.getWidth() / 2f, grid.getHeight() / 2f + 50);
		assertEquals(4, layer.size);
		assertEquals(strokes[3], layer.tail);
		// the calendar's pen is its own: the editor's pen keeps its width
		assertEquals(penWidth, com.selrara.fiinote.brush.BrushRegistry.DEFAULT_INSTANCE.defaultTool.getWidth(), 0f);

		// swiped on to the next month, undo has none of this month's strokes to take back there
		drag(calendar.dayController.views.addAnotherButton, 2, 2, 2, 2);
		drag(grid, grid.getWidth() - 20, grid.getHeight() / 2f, 20, grid.getHeight() / 2f);
		assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) % 12, calendar.dayController.views.month);
		drag(calendar.dayController.views.paintButton, 2, 2, 2, 2);
		org.junit.Assert.assertFalse(calendar.dayController.views.undoButton.isEnabled());
	}

	/** Drags a finger over the view in ten steps and lets the stroke settle. */
	private static void drag(android.view.View view, float x0, float y0, float x1, float y1) {
		long t = android.os.SystemClock.uptimeMillis();
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 120, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
	}
}
