package com.selrara.fiinote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmJobsTest {

	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		com.selrara.fiinote.config.NoteRegistry.reset(true);
		com.selrara.fiinote.config.AppSettings.instance = null;
	}

	@org.junit.Before
	public void freshProcess() throws Exception {
		// the notification channel is created once a process, and each test has a new system
		java.lang.reflect.Field channel = com.selrara.fiinote.nm.FavNotifier.class.getDeclaredField("channelId");
		channel.setAccessible(true);
		channel.set(null, null);
	}

	@Test
	public void aReminderOnANoteFiresAtItsTimeAndShowsItsNotification() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.createTag(ctx, "##work", 0, null);
		NoteEntry note = notes.newPage(ctx, "##work", System.currentTimeMillis());
		AlarmStore.initialize(ctx);

		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		Alarm alarm = new Alarm(at, true, 0, true, false, false);
		alarm.path = note.fileName;
		alarm.vibrate = true;
		AlarmStore.getInstance().updateAlarm(ctx, alarm);
		AlarmStore.getInstance().scheduleAll(ctx, null, false, true);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm scheduled = alarms.peekNextScheduledAlarm();
		assertNotNull(scheduled);
		assertEquals(alarm.nextDate().getTime(), scheduled.triggerAtTime);
		// the next alarm the system shows opens its page when tapped
		((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextAlarmClock().getShowIntent().send();
		assertEquals("fiinote_open://" + note.fileName, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		alarms.fireAlarm(scheduled);
		shadowOf(Looper.getMainLooper()).idle();

		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent service = app.getNextStartedService();
		assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
		Intent opened = app.getNextStartedActivity();
		assertEquals(FiiNote.class.getName(), opened.getComponent().getClassName());
		assertEquals("fiinote_alarm://" + alarm.uid, opened.getDataString());
		AlarmService running = Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1).get();
		app.setComponentNameAndServiceForBindServiceForIntent(service, service.getComponent(), running.onBind(service));
		// another page was the last one shown: the editor rings over the reminder's page
		com.selrara.fiinote.config.AppSettings.setCurPage(notes.newPage(ctx, "##work", System.currentTimeMillis()).fileName);
		Robolectric.buildActivity(FiiNote.class, opened).setup();
		assertEquals(note.fileName, com.selrara.fiinote.config.AppSettings.currentDoc.noteName);
		android.app.AlertDialog shown = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shown.isShowing());

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// posted to a channel that exists, or Android drops it
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()));
		// Stop in the editor's dialog silences the ringing service
		shown.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(running).isStoppedBySelf());
		running.onDestroy();
	}

	@Test
	public void theEditorsAddMenuSetsAReminderWithTheSavedDefaults() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		com.selrara.fiinote.config.AppSettings.saveRingMode(15);
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(android.view.View.VISIBLE);
		// the top row of the menu, stacked up from its bottom edge, is the reminder
		float y = note.modeMenu.getHeight() - 5 * (int) (50 * com.selrara.fiinote.config.AppSettings.density) + 1;
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			note.modeMenu.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, y, 0));
		// a fresh install rings at full volume
		assertEquals(note.getString(com.gartabex.freenote.R.string.alarm_max), ((android.widget.Button) note.findViewById(com.gartabex.freenote.R.id.volBtn)).getText().toString());
		((android.widget.TimePicker) note.findViewById(com.gartabex.freenote.R.id.as_tpPicker)).setCurrentHour(otherHour());
		note.findViewById(com.gartabex.freenote.R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, AlarmStore.getInstance().getLastAlarm().ringMode);
		// the editor tells when it rings, once "in"
		String told = ((android.widget.TextView) note.findViewById(com.gartabex.freenote.R.id.cmd_txt)).getText().toString();
		assertTrue(told, told.startsWith("Alarm in ") && !told.startsWith("Alarm in in"));
		// the add button shows the clock on this page
		assertEquals(com.selrara.fiinote.config.AppSettings.currentDoc.noteName, note.clockNoteId);
		// and no longer once the panel's Remove has taken that reminder away
		com.selrara.fiinote.leftmenu.LaunchPanel.showAlarmDialog(note);
		note.findViewById(com.gartabex.freenote.R.id.remove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, note.clockNoteId);
	}

	/** The side menu's reminder panel in full: time, a monthly repeat and a ringtone from the system picker. */
	@Test
	public void theFullPanelSetsTimeRepeatAndRingtone() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel closes the panel
		com.selrara.fiinote.leftmenu.LaunchPanel.showAlarmDialog(note);
		note.findViewById(com.gartabex.freenote.R.id.cancel).performClick();
		assertFalse(note.scrollView.isMenuOpen());
		setTimeRepeatAndRingtone(note, 18, "content://media/internal/audio/media/7");
		// the panel opens again on the page's reminder: a new time set before the ringtone is picked stays
		setTimeRepeatAndRingtone(note, 19, "content://media/internal/audio/media/9");
		// and its repeat list shows the Monthly it repeats by, which OK keeps
		com.selrara.fiinote.leftmenu.LaunchPanel.showAlarmDialog(note);
		note.findViewById(com.gartabex.freenote.R.id.as_more).performClick();
		note.findViewById(com.gartabex.freenote.R.id.alarmDateBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog days = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Monthly, once scrolled to, is ticked
		days.getListView().getAdapter().getView(7, null, days.getListView());
		assertTrue(days.getListView().isItemChecked(7));
		days.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(note.getString(com.gartabex.freenote.R.string.monthly), ((android.widget.Button) note.findViewById(com.gartabex.freenote.R.id.alarmDateBtn)).getText().toString());
		note.findViewById(com.gartabex.freenote.R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, AlarmStore.getInstance().getLastAlarm().month);
		// the same in the browser's side menu
		com.selrara.fiinote.config.AppSettings.openPageQuiet("##notes/##all");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		setTimeRepeatAndRingtone(Robolectric.buildActivity(com.selrara.fiinote.browser.BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get(), 18, "content://media/internal/audio/media/8");
	}

	private static void setTimeRepeatAndRingtone(android.app.Activity note, int hour, String picked) {
		com.selrara.fiinote.leftmenu.LaunchPanel.showAlarmDialog(note);
		note.findViewById(com.gartabex.freenote.R.id.as_more).performClick();
		note.findViewById(com.gartabex.freenote.R.id.alarmTime).performClick();
		android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		time.updateTime(hour, 25);
		time.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		// the 24-hour clock the settings keep
		assertEquals(hour + ":25", ((android.widget.TextView) note.findViewById(com.gartabex.freenote.R.id.alarmTime)).getText().toString());
		// the repeat list's Monthly, after the seven days
		note.findViewById(com.gartabex.freenote.R.id.alarmDateBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog days = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		days.getListView().performItemClick(days.getListView().getChildAt(7), 7, 7);
		days.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		note.findViewById(com.gartabex.freenote.R.id.alarmSoundPath).performClick();
		((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Intent picker = shadowOf(note).getNextStartedActivityForResult().intent;
		android.net.Uri tone = android.net.Uri.parse(picked);
		shadowOf(note).receiveResult(picker, android.app.Activity.RESULT_OK, new Intent().putExtra(android.media.RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		assertEquals(hour + ":25", ((android.widget.TextView) note.findViewById(com.gartabex.freenote.R.id.alarmTime)).getText().toString());
		note.findViewById(com.gartabex.freenote.R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Alarm saved = AlarmStore.getInstance().getLastAlarm();
		assertEquals(hour, saved.hour);
		assertEquals(0, saved.repeatDays);
		assertEquals(-1, saved.month);
		assertEquals(tone.toString(), saved.ringtone);
	}

	@Test
	public void aSnoozedAlarmDoesNotScheduleItsRepeatAgain() {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent snooze = new Intent(ctx, CallAlarm.class)
				.setData(android.net.Uri.parse("fiinote_snooze_alarm://a1"))
				.putExtra("WEEK", "2,2030,1,1,8,0").putExtra("BP", true);
		new CallAlarm().onReceive(ctx, snooze);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		snooze.setData(android.net.Uri.parse("fiinote_alarm://a1"));
		new CallAlarm().onReceive(ctx, snooze);
		assertEquals(1, alarms.getScheduledAlarms().size());
		// the weekly repeat rings on the minute
		assertEquals(0, alarms.getScheduledAlarms().get(0).triggerAtTime % 60000);
	}

	/** A reminder set on a day without a time keeps having no time after the store is read again. */
	@Test
	public void aReminderWithoutATimeHasNoneAfterAReload() {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		AlarmStore.initialize(ctx);
		Alarm alarm = new Alarm(Calendar.getInstance(), false, 0, true, false, false);
		AlarmStore.getInstance().updateAlarm(ctx, alarm);

		AlarmStore.reset();
		AlarmStore.initialize(ctx);
		Alarm back = AlarmStore.getInstance().getAlarmById(alarm.uid);
		assertEquals(-1, back.hour);
		assertFalse(back.isValid());
	}

	/** 21 o'clock, or 22 during that hour: the panel's OK takes no alarm at the time it shows when opened. */
	public static int otherHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 21 ? 22 : 21;
	}
}
