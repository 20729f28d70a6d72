package com.gartabex.freenote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.gartabex.freenote.BrowserActivity;
import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings;
import com.gartabex.freenote.store.Settings2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfigTest {
	/** One tap on the note's name in the reminder dialog opens its info; a date and time picked (one tap on each field) are confirmed, kept with the note, scheduled (again from the settings' Alarms, whose text names the app), and notified when they come; the Repeat button opens the weekdays; cleared, the note leaves the Alarm category. */
	@Test
	public void reminderIsSavedAndScheduled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FreeNote activity = Robolectric.buildActivity(FreeNote.class).setup().get();
		AlarmConfig.showDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// one tap on the note's name opens the note's info in its place
		tap(AlarmConfig.alarmConfig.findViewById(R.id.fileName));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.nameEditText));
		ShadowDialog.getLatestDialog().cancel();
		AlarmConfig.showDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, 2);
		// one tap on each field opens its picker
		tap(AlarmConfig.alarmConfig.findViewById(R.id.alarmDate));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(AlarmConfig.alarmConfig.findViewById(R.id.alarmTime));
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlarmConfig.alarmConfig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the confirmation says how long until it rings
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Alarm \\d+ hours \\d+ minutes, \\S+"));

		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		long minute = when.getTimeInMillis() / 60000;
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(minute, shadowOf(am).peekNextScheduledAlarm().triggerAtTime / 60000);
		long id = NoteStore.state.note.id;
		NoteStore.reload();
		assertEquals(minute, NoteStore.findNote(id).alarm.time.getTime() / 60000);

		// Menu -> Settings -> Alarms says what it does in words, and sets the reminder again
		activity.onOptionsItemSelected(new RoboMenuItem(6));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		settings.onPreferenceClick(settings.findPreference("alarm"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alarms = (AlertDialog) ShadowDialog.getLatestDialog();
		String info = shadowOf(alarms).getMessage().toString();
		assertTrue(info, info.startsWith(activity.getApplicationInfo().loadLabel(activity.getPackageManager()) + " ") && !info.contains("%"));
		alarms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(minute, shadowOf(am).peekNextScheduledAlarm().triggerAtTime / 60000);

		// when it rings, the notification is posted on a channel that exists, or Android drops it
		// (the channel is made once a process, and each test has a new system)
		java.lang.reflect.Field channel = com.selrara.fiinote.nm.FavNotifier.class.getDeclaredField("channelId");
		channel.setAccessible(true);
		channel.set(null, null);
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()));

		// cleared, the reminder no longer lists its note under the Alarm category
		AlarmConfig.showDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// the button beside Clear, which picks the weekdays, is named for it, apart from the date field
		Button repeat = (Button) AlarmConfig.alarmConfig.findViewById(R.id.alarmDateBtn);
		assertEquals(activity.getString(R.string.alarm_repeat), repeat.getText().toString());
		tap(repeat);
		assertEquals(7, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
		ShadowDialog.getLatestDialog().cancel();
		tap(AlarmConfig.alarmConfig.findViewById(R.id.alarmClearBtn));
		AlarmConfig.alarmConfig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// while a new note gets one
		activity.findViewById(R.id.menu0).performClick();
		for (char c : "call mum".toCharArray()) activity.onKey(c, null);
		long mum = NoteStore.state.note.id;
		AlarmConfig.showDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		tap(AlarmConfig.alarmConfig.findViewById(R.id.alarmTime));
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlarmConfig.alarmConfig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		activity.findViewById(R.id.category).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.menu1).performClick();
		BrowserActivity list = Robolectric.buildActivity(BrowserActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView notes = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, notes.getCount());
		notes.performItemClick(null, 0, 0);
		assertEquals(mum, Settings2.prefs.currentNoteId);
	}

	private static void tap(View view) {
		// scrolled into sight first, as a user would
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
