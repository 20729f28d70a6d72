package com.gartabex.freenote.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.store.NoteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfigTest {
	/** A date and time set in the reminder dialog are kept with the note, scheduled, and notified when they come. */
	@Test
	public void reminderIsSavedAndScheduled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FreeNote activity = Robolectric.buildActivity(FreeNote.class).setup().get();
		AlarmConfig.showDialog(activity);
		shadowOf(Looper.getMainLooper()).idle();
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, 2);
		AlarmConfig.configView.onDateSet(null, when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE));
		AlarmConfig.configView.onTimeSet(null, 9, 30);
		AlarmConfig.alarmConfig.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		when.set(Calendar.HOUR_OF_DAY, 9);
		when.set(Calendar.MINUTE, 30);
		long minute = when.getTimeInMillis() / 60000;
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertEquals(minute, shadowOf(am).peekNextScheduledAlarm().triggerAtTime / 60000);
		long id = NoteStore.state.note.id;
		NoteStore.reload();
		assertEquals(minute, NoteStore.findNote(id).alarm.time.getTime() / 60000);

		// when it rings, the notification is posted on a channel that exists, or Android drops it
		// (the channel is made once a process, and each test has a new system)
		java.lang.reflect.Field channel = com.selrara.fiinote.nm.FavNotifier.class.getDeclaredField("channelId");
		channel.setAccessible(true);
		channel.set(null, null);
		shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(nm.getNotificationChannel(shadowOf(nm).getNotification(1).getChannelId()));
	}
}
