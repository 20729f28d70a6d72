/*
 * Handles an alarm broadcast: it reads the repeat days, sound, vibration and note file from the
 * extras, and drops the alarm if today is not a chosen day. Otherwise it posts one persistent
 * notification and opens FreeNote on the note, using the same intent for both.
 */
package com.gartabex.freenote.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.selrara.fiinote.nm.FavNotifier;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class CallAlarm extends BroadcastReceiver {

   /**
    * Timings in milliseconds: no delay, then four 1500 ms buzzes separated by 927 ms pauses.
    */
   private static final long[] VIBRATE_PATTERN = {0, 1500, 927, 1500, 927, 1500, 927, 1500};

   @Override
	public void onReceive(Context context, Intent intent) {

      if (intent.getData() == null) {
         return;
      }
      Bundle bundle = intent.getExtras();
      int weekFlag = 0;
      boolean vibrateBool = false;
      String notificationSound = null;
      String file = null;
      char c = '0';
      if (bundle != null) {
         try{
	         weekFlag = Integer.parseInt((String)bundle.get("WEEK"));
	         // In SND, a first char of '1' means vibrate. If the remainder is longer than two
	         // chars and starts with '1', it holds a volume digit followed by the sound URI, so
	         // "113xyz" gives vibrate, volume '3' and sound "xyz". A parse failure keeps the
	         // defaults for everything not yet set.
	         String soundAndVibrate = (String)bundle.get("SND");
	         vibrateBool = (soundAndVibrate.charAt(0) == '1');
	         if (soundAndVibrate.length() > 1) {
	            notificationSound = soundAndVibrate.substring(1);
	            if (notificationSound.length() > 2) {
	               if (notificationSound.charAt(0) == '1') {
	                  c = notificationSound.charAt(1);
	                  notificationSound = notificationSound.substring(2);
	               }
	            }
	         }
         }catch(Exception e) {
        	 // nop
         }
         file = (String)bundle.get("FILE");
      }
      // With no note to open, or nothing to play or vibrate, no alarm is raised.
      if ((file == null) || ((notificationSound == null) && !vibrateBool)) {
         return;
      }
      // check for day of week for non-once alarms
	if (weekFlag != 0) {
         Calendar cal = new GregorianCalendar();
         // Maps Sunday 1 to Saturday 7 onto bits Monday 0 to Sunday 6. Wednesday (4) gives bit 2,
         // so a weekFlag of 5 fires on it.
         int calDay = cal.get(Calendar.DAY_OF_WEEK) - 2;
         if (calDay == -1) {
            calDay = 6;
         }
         if ((weekFlag & (1 << calDay)) != (1 << calDay)) {
            return;
         }
      }
      // get the Notification Handler
      NotificationManager notKet = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Reusing id 1 replaces any earlier alarm notification.
      notKet.cancel(1);
      Notification notifyDetails = new Notification(R.drawable.icon, null, System.currentTimeMillis());
      if (vibrateBool) {
         notifyDetails.vibrate = VIBRATE_PATTERN;
      }
      Intent callFreeNote = new Intent(context, FreeNote.class);
      callFreeNote.setData(Uri.parse("freenote_alarm://"+file));
      callFreeNote.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      if (notificationSound != null) {
         // Digits '1' to '5' set the ring stream to that many fifths of its maximum: '3' with a
         // maximum of 7 gives 21/5 = 4. The final argument 1 is FLAG_SHOW_UI.
         if ((c > '0') && (c <= '5')) {
	    AudioManager mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	    // Calculate the desired volume
	    float volume = (((c - '0') * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING)) / 5);
	    // Now set the volume
	    mAudioManager.setStreamVolume(AudioManager.STREAM_RING, Math.round(volume), 1);
	 }
	 notifyDetails.sound = Uri.parse(notificationSound);
      }
      notifyDetails.defaults |= Notification.DEFAULT_LIGHTS;
      // Insistent repeats the sound until the notification is cancelled; ongoing and no-clear keep
      // it from being swiped away.
      notifyDetails.flags |= (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT);
      notifyDetails.setLatestEventInfo(context, context.getResources().getString(R.string.alarm_notify), "", PendingIntent.getActivity(context, 0, callFreeNote, PendingIntent.FLAG_UPDATE_CURRENT));
      // now actually send the Notification and call the Note
      notKet.notify(1, Build.VERSION.SDK_INT >= 26 ? Notification.Builder.recoverBuilder(context, notifyDetails).setChannelId(FavNotifier.ensureChannel(context)).build() : notifyDetails);
      // Opens the note at once as well, not only when the notification is tapped.
      context.startActivity(callFreeNote);
   }
}
