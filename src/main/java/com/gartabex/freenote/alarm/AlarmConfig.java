package com.gartabex.freenote.alarm;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.util.BitmapLoader;
import com.gartabex.freenote.control.TitleDialog;
import com.gartabex.freenote.store.AlarmData;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteList;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * The view is its own click, date-picker and time-picker listener, so every control in the layout
 * reports back to this instance.
 */
public class AlarmConfig extends ScrollView implements
		DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
		View.OnClickListener {
	/**
	 * The same id is used for every cancel call in this class, so the alarm notification is
	 * treated as a single one shared by all notes.
	 */
	public static final int NOTIFICATION_ID = 1;
	/**
	 * The inflated view behind the open settings dialog. It is kept static so that
	 * onActivityResult can pass the picked ringtone back into it.
	 */
	static AlarmConfig configView;
	public static AlertDialog alarmConfig;
	/**
	 * The ringing prompt that is currently shown, or null when there is none. processAlarm
	 * replaces it and snoozeAlarm clears it.
	 */
	static AlertDialog activeDialog = null;
	
	private FreeNote freeNote;
	private EditText dateField, timeField, soundPathField;
	private Calendar alarmCalendar;
	private GregorianCalendar timeCalendar;
	/**
	 * Whenever this is true, alarmCalendar is non-null: the constructor and onDateSet set both
	 * together, and only the mask and clear paths set it to false.
	 */
	private boolean dateMode; // false: 周期模式
	/**
	 * Bit i is weekday i, with bit 0 for Monday and bit 6 for Sunday, which matches the cindex
	 * arithmetic used when scheduling. For example, 17 (bits 0 and 4) means Monday and Friday.
	 */
	private int weekMask; // 每周中重复周期
	private CheckBox soundCheck, vibrateCheck;
	/**
	 * Held without the two-character volume prefix that doOK adds when it stores the value.
	 */
	private String soundUri; // 铃声URI
	private boolean volumeMax; // 真:最大音量
	private Button volButton;

	/**
	 * Loads the edit state from the current note's alarm. When there is none, it starts from the
	 * note's day in date mode, with the preferred or system default ringtone.
	 */
	public AlarmConfig(Context context, AttributeSet attrs) {
		super(context, attrs);
		freeNote = (FreeNote) context;
		AlarmData ad = NoteStore.state.note.alarm;
		
		if (ad == null) {
			Calendar curCalendar = Calendar.getInstance();
			alarmCalendar = NoteStore.state.note.dayOfMonth();
			// A note day earlier than now is replaced by the current moment, so a new alarm never
			// starts in the past.
			if (alarmCalendar.before(curCalendar))
				alarmCalendar = curCalendar;
			dateMode = true;
			soundUri = Settings2.prefs.defaultSoundUri;
			if (soundUri == null)
				soundUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
		} else {
			soundUri = ad.soundUri;
			if (soundUri != null && soundUri.length() > 2 && soundUri.charAt(0) == '1') { 
				volumeMax = soundUri.charAt(1) != '0'; 
				soundUri = soundUri.substring(2);
			}
			// A mask of 0 marks a one-shot dated alarm. Any other mask is a weekly repeat, and
			// alarmCalendar stays null in that case.
			if (ad.weekMask == 0) {
				if (ad.time != null) {
					alarmCalendar = Calendar.getInstance();
					alarmCalendar.setTime(ad.time);
				} else {
					alarmCalendar = NoteStore.state.note.dayOfMonth();
				}
				dateMode = true;
			} else {
				weekMask = ad.weekMask;
			}
			if(ad.time != null) {
				timeCalendar = new GregorianCalendar();
				timeCalendar.setTime(ad.time);
			}
		}
	}

	/**
	 * Builds the ring-mode text for the confirmation toast. Sound plus vibrate gives
	 * "ring+vibrate", and vibrate alone gives the vibrate text. Every other case gives the ring
	 * text, since doOK only calls this when sound or vibration is on.
	 */
	private final static String describeRingMode(FreeNote a, boolean vibrate, String soundUri) {
		String ar = a.getString(R.string.alarm_ring), av = a.getString(R.string.alarm_vibrate), ravr;
		if (soundUri!=null && vibrate)
			ravr = ar + "+" + av;
		else if (vibrate)
			ravr = av;
		else
			ravr = ar;
		return ravr;
	}

	static void clearConfigView() {
		configView = null;
	}

	// stop the current alarm and ring again after the configured delay
	static void snoozeAlarm(FreeNote activity) {
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(AlarmConfig.NOTIFICATION_ID);
		activeDialog = null;
		// Re-registers the current note's alarm as a one-shot that fires laterMinutes from now.
		// For example, 5 minutes gives now + 300000 ms.
		AlarmData ad = NoteStore.state.note.alarm;
		if (ad != null) {
			Intent intent = new Intent(activity, CallAlarm.class);
			intent.setData(Uri.parse("freenote_alarm://" + NoteStore.state.note.id));
			// FLAG_NO_CREATE only looks up an existing PendingIntent. Intent matching ignores
			// extras, so the bare URI intent finds whatever is pending for this note.
			PendingIntent p = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_NO_CREATE);
			if (p!=null)
				activity.alarmManager.cancel(p);
			intent.putExtra("FILE", ""+NoteStore.state.note.id);
			intent.putExtra("WEEK", ""+ad.weekMask);
			intent.putExtra("SND", (ad.vibrate?"1":"0")+(ad.soundUri==null?"":ad.soundUri));
			// FLAG_UPDATE_CURRENT makes the same PendingIntent carry the fresh FILE/WEEK/SND
			// extras.
			p = PendingIntent.getBroadcast(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			activity.alarmManager.set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + Settings2.prefs.laterMinutes * 60 * 1000L, p);
		}
	}
	
	/**
	 * Not cancelable, so the user has to pick stop, later or options. The "ssx" placeholder in the
	 * later label is replaced by the snooze minutes.
	 */
	static AlertDialog createAlarmDialog(FreeNote activity) {
	    		return 
	    			(new AlertDialog.Builder(activity))
	                .setTitle(activity.getString(R.string.prompt))
	                .setCancelable(false)
	                .setPositiveButton(R.string.alarm_stop, new StopClickListener(activity))
	                .setNeutralButton(activity.getString(R.string.alarm_later).replace("ssx", ""+Settings2.prefs.laterMinutes), new LaterListener(activity))
	                .setNegativeButton(R.string.option, new OptionListener(activity))
	                .create();
	    }

	/**
	 * Request code 0 only reopens the settings dialog. Code -1 with a picked URI stores the
	 * ringtone in configView, then reopens the dialog.
	 */
	public static void onActivityResult(Context activity, int requestCode,
			Intent data) {
		if (requestCode == 0)
			if (alarmConfig!=null)
				alarmConfig.show();
		if (requestCode == -1)
			if (alarmConfig!=null && data != null) {
			Uri uri = data
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			if (uri != null) {
				configView.setSound(uri.toString(), RingtoneManager
						.getRingtone(activity, uri).getTitle(activity));
				alarmConfig.show();
			}
		}
	}

	/**
	 * Returns true when an alarm prompt ends up on screen. An intent is handled only once, because
	 * its data is cleared before it is acted on.
	 */
	public static boolean processAlarm(FreeNote activity, Intent intent) {
		boolean showed = false;
		// If a prompt is already up, it is rebuilt and shown again instead of stacking a second
		// one.
		if (activeDialog!=null) {
        	intent.setData(null);
        	activeDialog.dismiss();
        	activeDialog = createAlarmDialog(activity);
        	activeDialog.show();
        	showed = true;
		} else {
			Uri data = intent.getData();
			if (data != null && "freenote_alarm".equals(data.getScheme())) {
		        intent.setData(null);
		        long noteId;
		        String host = data.getHost();
		        try {
		            // The note id travels as the URI host. When it cannot be parsed, the
		            // notification is cancelled, the status icon is possibly cleared, and no
		            // prompt is shown.
		            noteId = Long.parseLong(host);
		        } catch (Exception e1) {
		        	NotificationManager notificationManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			  		notificationManager.cancel(AlarmConfig.NOTIFICATION_ID);
			  		removeAlarmIcon(activity);
		        	return false;
		        }
		        
		        // ensure that this is due
		        Note note = NoteStore.findNote(noteId);
		        // Stale or removed alarms are dropped the same way, so a prompt only appears for a
		        // note whose alarm is still due.
		        if (note==null || note.alarm == null || !note.alarm.isDue(-1)) {
		        	NotificationManager notificationManager = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			  		notificationManager.cancel(AlarmConfig.NOTIFICATION_ID);
			  		removeAlarmIcon(activity);
		        	return false;
		        }
		        activity.applyNote(note);
		        
		        activeDialog = createAlarmDialog(activity);
	            activeDialog.show();
	            showed = true;
			}
		}
		return showed;
	}

	/**
	 * Turns the system alarm icon off by broadcasting alarmSet=false, but only when no note in the
	 * list has an alarm that is due now.
	 */
	public static void removeAlarmIcon(Context context) {
		// if there exists due alarm, then skip this method
		NoteList noteList = NoteStore.list;
		long currentTime = System.currentTimeMillis();
		Note n;
		for (n=noteList.head; n!=null; n=n.next)
			if (n.alarm!=null && n.alarm.isDue(currentTime))
				return;
		
		Intent showingAlarm = new Intent("android.intent.action.ALARM_CHANGED");
        showingAlarm.putExtra("alarmSet", false);
        context.sendBroadcast(showingAlarm);
	}
	
	/**
	 * Walks every note and registers the alarms that can still fire. With showIcon true, existing
	 * pending alarms are cancelled and rebuilt. With showIcon false, they are left in place and
	 * only counted. The return value tells whether any alarm is pending.
	 */
	public static boolean resetTimers(Context context,
			AlarmManager alarmManager, boolean showIcon) {
	  		NoteList noteList = NoteStore.list;
	  		// If the list is not loaded, one reload is tried. A failure leaves the list null, and
	  		// the method then reports false.
	  		if (noteList==null) {
		  		try {
		  			NoteStore.reload();
		  			noteList = NoteStore.list;
		  		} catch (Exception e) {
		  			noteList = NoteStore.list;
		  		}
	  		}
	  		if (noteList==null)
	  			return false;
	  		
	  		boolean anyAlarm = false;
	  		long currentTime = System.currentTimeMillis();
	  		
	  		// cancel existing timer and reset them for remaining alarms
	  		Note n = noteList.head;
	  		while(n!=null) {
	  			if (n.alarm!=null) {
		  			AlarmData ad = n.alarm;
		  			boolean cancel = true;
		  			// Only alarms that have a time and either sound or vibration are scheduled.
		  			// Others are skipped without touching AlarmManager.
		  			if ((ad.soundUri!=null || ad.vibrate) && ad.time!=null) {
		  				Intent intent = new Intent(context, CallAlarm.class);
		  		        intent.setData(Uri.parse("freenote_alarm://" + n.id));
		  		        PendingIntent p = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
		  		        
		  		        if (p!=null) {
		  		        	if (showIcon)
		  		        		alarmManager.cancel(p);
		  		        	else {
		  		        		cancel = false;
		  		        		anyAlarm = true;
		  		        	}
		  		        }
		  		        if (cancel) {
		  		        	// A past one-shot alarm is not re-registered. Weekly alarms are always
		  		        	// rescheduled for their next matching day.
		  		        	if (ad.weekMask > 0 || ad.time.getTime()>currentTime) {
		  			            intent.putExtra("FILE", ""+n.id);
		  			            intent.putExtra("WEEK", ""+ad.weekMask);
		  			            intent.putExtra("SND", (ad.vibrate?"1":"0")+(ad.soundUri==null?"":ad.soundUri));
		  			            p = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		  			            if (ad.weekMask==0)
		  			                alarmManager.set(AlarmManager.RTC_WAKEUP, ad.time.getTime(), p);
		  			            else {
		  		    				GregorianCalendar newCalendar = new GregorianCalendar();
		  		    				newCalendar.setTime(ad.time);
		  		    				GregorianCalendar curCalendar = new GregorianCalendar();
		  		    				// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this maps
		  		    				// Monday to 0 and Sunday to (7+1-2)%7 = 6.
		  		    				int cindex = (7 + curCalendar.get(Calendar.DAY_OF_WEEK) - 2) % 7;
		  		    				newCalendar.set(Calendar.YEAR, curCalendar.get(Calendar.YEAR));
		  		    				newCalendar.set(Calendar.MONTH, curCalendar.get(Calendar.MONTH));
		  		    				newCalendar.set(Calendar.DATE, curCalendar.get(Calendar.DATE));
		  		    				
		  		    				// find next picked day
		  		    				int mask = 1<<cindex;
		  		    				// The next day is searched when today is not in the mask, or
		  		    				// when today's alarm time (in seconds of the day) is not later
		  		    				// than now.
		  		    				if ((ad.weekMask & mask) != mask || (newCalendar.get(Calendar.HOUR_OF_DAY)*60*60+newCalendar.get(Calendar.MINUTE)*60)-(curCalendar.get(Calendar.HOUR_OF_DAY)*60*60+curCalendar.get(Calendar.MINUTE)*60 + curCalendar.get(Calendar.SECOND))<=0)
		  		    				for (int i = cindex+1; i < cindex+8; ++i) {
		  		    					// Indexes above 6 wrap around the week. Example: on
		  		    					// Wednesday (cindex 2) with mask 17, i=3 misses and i=4
		  		    					// hits Friday, so 2 days are added. With only today set
		  		    					// and the time passed, i=cindex+7 hits today again and
		  		    					// adds 7 days.
		  		    					mask = 1<<(i>6?i-7:i);
		  		    					if ((ad.weekMask & mask) == mask) {
		  		    						newCalendar.add(Calendar.DAY_OF_MONTH, i - cindex);
		  		    						break;
		  		    					}
		  		    				}
		  		    				// The alarm repeats every 24 hours from the first matching
		  		    				// day. The weekday mask goes along in the WEEK extra.
		  		    				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, newCalendar.getTimeInMillis(), 1000*60*60*24, p);
		  		            	}
		  		            
		  		            	anyAlarm = true;
		  		        	}
		  		        }
		  			}
	  			}
	  			n=n.next;
	  		}
	  		
	  		// call to signal NextAlarm
	  		if (showIcon || anyAlarm) {
		  		// Sent when an icon refresh was asked for or any alarm exists, telling the system
		  		// whether an alarm is set.
		  		Intent showingAlarm = new Intent("android.intent.action.ALARM_CHANGED");
		        showingAlarm.putExtra("alarmSet", anyAlarm);
		        context.sendBroadcast(showingAlarm);
	  		}
	        return anyAlarm;
	}
	
	public static void setAlarmIcon(Context context) {
		Intent showingAlarm = new Intent("android.intent.action.ALARM_CHANGED");
        showingAlarm.putExtra("alarmSet", true);
        context.sendBroadcast(showingAlarm);
	}

	/**
	 * Formats a delay given in milliseconds. Under one second, a fixed text is used. Under one
	 * minute, the text shows seconds. Otherwise it shows hours and minutes, and leftover seconds
	 * are dropped.
	 */
	public static final String showAlarmDuration(FreeNote a, long dt) {
		String durStr;
		if (dt< 1000)
	        durStr = a.getString(R.string.alarm_prompt_1_1);
	    else {
	    	dt/=1000;
	    	// Example: 3725000 ms becomes 3725 s, then hours=1, mins=62-60=2 and secs=5, so the
	    	// hours-and-minutes text is filled with 1 and 2.
	    	long hours = dt/3600, mins = dt/60-hours*60, secs = dt - hours*3600-mins*60;
		    if (hours == 0 && mins == 0)
		    	durStr = a.getString(R.string.alarm_prompt_1_2).replace("ssx", ""+secs);
		    else {
		    	durStr = a.getString(R.string.alarm_prompt_1_3);
	            
	            durStr = durStr.replace("ssx1", ""+hours);
	            durStr = durStr.replace("ssx2", ""+mins);
		    }
	    }
	    
	    return durStr;
	}
	
	/**
	 * The layout's root is an AlarmConfig, so the cast gives the view that this constructor built
	 * from the current note.
	 */
	public static void showDialog(Context context) {
		configView = (AlarmConfig) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.alarm_config, null);
		alarmConfig = (new AlertDialog.Builder(context))
				.setTitle(R.string.alarm_set).setView(configView).setCancelable(true)
				.setNegativeButton(android.R.string.cancel, new CancelClickListener())
				.setOnCancelListener(new CancelListener())
				.setPositiveButton(android.R.string.ok, new OkClickListener()).create();
		alarmConfig.show();
	}
	
	/**
	 * Copies the edit fields into the note's AlarmData (creating it if needed), saves the note,
	 * then replaces this note's pending alarm. It reads soundCheck and vibrateCheck, so
	 * onAttachedToWindow must have run first.
	 */
	public void doOK() {
		AlarmData ad = NoteStore.state.note.alarm;
		if (ad==null)
			ad = NoteStore.state.note.alarm = new AlarmData();
		
		if (dateMode) {
			ad.weekMask = 0;
			// The picked time is moved onto the picked date. With no time set, the alarm keeps no
			// time and is reported as empty below.
			if (timeCalendar != null) {
				timeCalendar.set(Calendar.YEAR, alarmCalendar.get(Calendar.YEAR));
				timeCalendar.set(Calendar.MONTH, alarmCalendar.get(Calendar.MONTH));
				timeCalendar.set(Calendar.DATE, alarmCalendar.get(Calendar.DATE));
				ad.time = timeCalendar.getTime();
			}
			else
				ad.time = null;
		} else {
			ad.weekMask = weekMask;
			if(timeCalendar != null)
				ad.time = timeCalendar.getTime();
			else
				ad.time = null;
		}
        
        // 铃声
        if (!this.soundCheck.isChecked())
        	ad.soundUri = null;
        else {
        	if (soundUri == null)
        		soundUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
    		Settings2.rememberSound(soundUri);
    		// Stored as "1", then "5" or "0" for volume, then the URI, which is the form the
    		// constructor decodes.
    		ad.soundUri = "1"+(this.volumeMax?"5":"0")+soundUri;
        }
        ad.vibrate = vibrateCheck.isChecked();
        
        NoteStore.save(NoteStore.state.note);
        
        Intent intent = new Intent(freeNote, CallAlarm.class);
        intent.setData(Uri.parse("freenote_alarm://" + NoteStore.state.note.id));
        // Any earlier alarm for this note is cancelled before deciding whether a new one is set,
        // so clearing the fields removes it.
        PendingIntent p = PendingIntent.getBroadcast(freeNote, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (p!=null) // clear previous alarm
        	freeNote.alarmManager.cancel(p);

        // && binds tighter than ||, so this means "neither sound nor vibration" or "no time". The
        // settings are saved, but nothing is scheduled.
        if (ad.soundUri == null && !ad.vibrate || ad.time == null) {
	        Toast.makeText(freeNote, R.string.alarm_empty,
	            Toast.LENGTH_LONG).show();
	        removeAlarmIcon(freeNote);
        } else {
            intent.putExtra("FILE", ""+NoteStore.state.note.id);
            intent.putExtra("WEEK", ""+ad.weekMask);
            intent.putExtra("SND", (ad.vibrate?"1":"0")+(ad.soundUri==null?"":ad.soundUri));
            p = PendingIntent.getBroadcast(freeNote, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (ad.weekMask==0) {
                long millis = ad.time.getTime();
                long curTime = System.currentTimeMillis();
                // A date-mode time already past is refused with a toast. The note stays saved and
                // its old alarm stays cancelled.
                if (millis < curTime) { // time past
    		        Toast.makeText(freeNote, R.string.alarm_past,
    		            Toast.LENGTH_LONG).show();
    		        removeAlarmIcon(freeNote);
    		        freeNote.updateTitle();
    		        return;
                }  
                
                freeNote.alarmManager.set(AlarmManager.RTC_WAKEUP, millis, p);
                String durStr = showAlarmDuration(freeNote, millis - curTime);
                String ravr = describeRingMode(freeNote, ad.vibrate, ad.soundUri);
                
                durStr = freeNote.getString(R.string.alarm_prompt_2).replace("%1", durStr).replace("%2", ravr);
                
                Toast.makeText(freeNote, durStr,
                    Toast.LENGTH_LONG).show();
                setAlarmIcon(freeNote);
            } else {
				GregorianCalendar newCalendar = new GregorianCalendar();
				newCalendar.setTime(ad.time);
				GregorianCalendar curCalendar = new GregorianCalendar();
				// Same next-day search as in resetTimers. Monday is bit 0, and when today's time
				// has passed, the search moves to the next set day, wrapping up to 7 days ahead.
				int cindex = (7 + curCalendar.get(Calendar.DAY_OF_WEEK) - 2) % 7;
				newCalendar.set(Calendar.YEAR, curCalendar.get(Calendar.YEAR));
				newCalendar.set(Calendar.MONTH, curCalendar.get(Calendar.MONTH));
				newCalendar.set(Calendar.DATE, curCalendar.get(Calendar.DATE));
				
				// find next picked day
				int mask = 1<<cindex;
				if ((ad.weekMask & mask) != mask || (newCalendar.get(Calendar.HOUR_OF_DAY)*60*60+newCalendar.get(Calendar.MINUTE)*60)-(curCalendar.get(Calendar.HOUR_OF_DAY)*60*60+curCalendar.get(Calendar.MINUTE)*60 + curCalendar.get(Calendar.SECOND))<=0)
				for (int i = cindex+1; i < cindex+8; ++i) {
					mask = 1<<(i>6?i-7:i);
					if ((ad.weekMask & mask) == mask) {
						newCalendar.add(Calendar.DAY_OF_MONTH, i - cindex);
						break;
					}
				}
				
				long millis = newCalendar.getTimeInMillis();
                freeNote.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, millis, 1000*60*60*24, p);
                
                // The delay is measured from the same curCalendar instant that the search used.
                String durStr = showAlarmDuration(freeNote, millis - curCalendar.getTimeInMillis());
                String ravr = describeRingMode(freeNote, ad.vibrate, ad.soundUri);
                
                durStr = freeNote.getString(R.string.alarm_prompt_2).replace("%1", durStr).replace("%2", ravr);
                durStr += freeNote.getString(R.string.alarm_prompt_3)
                		.replace("ssx", BitmapLoader.formatWeekMask(ad.weekMask));
                Toast.makeText(freeNote, durStr,
                    Toast.LENGTH_LONG).show();
    	        setAlarmIcon(freeNote);
            }
        }
        
        freeNote.updateTitle();
	}

	/**
	 * Expands weekMask into seven flags, one per dialog item, where flag i is bit i. For example,
	 * mask 17 gives flags 0 and 4.
	 */
	public final boolean[] getDateBoolean() {
		boolean[] dat = new boolean[7];
		for(int i=0; i<dat.length; ++i) {
			int mask = 1<<i;
			if ((weekMask & mask) == mask)
				dat[i] = true;
		}
		return dat;
	}

	/**
	 * Fills the controls once the view is in a window, since findViewById needs the inflated
	 * children. The fields that doOK later reads are also bound here.
	 */
	@Override
	protected void onAttachedToWindow() {
		EditText e = (EditText) findViewById(R.id.fileName);
		if (NoteStore.state.note.title == null)
			e.setText("" + NoteStore.state.note.id);
		else
			e.setText(NoteStore.state.note.title);
		e.setOnClickListener(this);

		((TextView) findViewById(R.id.modifyDate))
				.setText(BitmapLoader.dateFormat.format(new Date(
						NoteStore.state.note.modifyTime > 0 ? NoteStore.state.note.modifyTime
								: NoteStore.state.note.createTime)));
		((TextView) findViewById(R.id.dateTag))
				.setText(NoteStore.state.note.dateTag());

		((TextView) findViewById(R.id.currentDate))
				.setText(BitmapLoader.dateFormat.format(new Date()));

		volButton = (Button) findViewById(R.id.volBtn);
		setVolMode(volumeMax);
		volButton.setOnClickListener(this);
		
		soundPathField = (EditText) findViewById(R.id.alarmSoundPath);
		String soundName = "";
		// The title comes from RingtoneManager, and the field stays blank when the URI gives no
		// ringtone.
		if (soundUri != null) {
			Ringtone ring = RingtoneManager.getRingtone(freeNote,
					Uri.parse(soundUri));
			if (ring != null)
				soundName = ring.getTitle(freeNote);
		}
		soundPathField.setText(soundName);
		soundPathField.setOnClickListener(this);

		dateField = (EditText) findViewById(R.id.alarmDate);
		// Shows either the picked date or the weekday mask, depending on the mode.
		if (dateMode)
			dateField.setText(BitmapLoader.formatDate(
					alarmCalendar.get(Calendar.YEAR),
					alarmCalendar.get(Calendar.MONTH),
					alarmCalendar.get(Calendar.DATE)));
		else
			dateField.setText(BitmapLoader.formatWeekMask(weekMask));
		dateField.setOnClickListener(this);
		
		timeField = (EditText) findViewById(R.id.alarmTime);
		if (timeCalendar != null)
			timeField.setText(BitmapLoader.formatTime(timeCalendar
				.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE)));
		timeField.setOnClickListener(this);

		((Button) findViewById(R.id.alarmDateBtn)).setOnClickListener(this);

		((Button) findViewById(R.id.alarmClearBtn)).setOnClickListener(this);

		vibrateCheck = (CheckBox) findViewById(R.id.list_vcheck);
		AlarmData ad = NoteStore.state.note.alarm;
		if (ad!=null)
			vibrateCheck.setChecked(ad.vibrate);
		soundCheck = (CheckBox) findViewById(R.id.list_scheck);
		// The sound box starts checked whenever a URI is known, which includes the default for a
		// new alarm.
		soundCheck.setChecked(soundUri != null);
	}
	
	/**
	 * Opens the right picker or dialog for the tapped control. The picker callbacks and setters
	 * below update the fields.
	 */
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.fileName: {
			TitleDialog.showDialog(freeNote);
			// The settings dialog is closed so that the title dialog takes its place.
			alarmConfig.cancel();
		}
			break;
		case R.id.alarmDate: {
			Calendar c = alarmCalendar;
			if (c == null)
				c = Calendar.getInstance();
			(new DatePickerDialog(freeNote, this, c.get(Calendar.YEAR), c
					.get(Calendar.MONTH), c.get(Calendar.DATE))).show();
		}
			break;
		case R.id.alarmDateBtn: {
			boolean[] dat = getDateBoolean();
			(new AlertDialog.Builder(freeNote))
					.setTitle(R.string.alarm_set)
					.setMultiChoiceItems(BitmapLoader.weekDayNames,
							dat,
							new DateChoiceListener(AlarmConfig.this, dat))
					.setPositiveButton(android.R.string.ok, new DateOkListener(AlarmConfig.this, dat))
					.setNegativeButton(android.R.string.cancel, new DateCancelListener(AlarmConfig.this)).setCancelable(true)
					.show();
		}
			break;
		case R.id.alarmTime:
			(timeCalendar==null?
					(new TimePickerDialog(freeNote, this, 8, 0, true)):
					(new TimePickerDialog(freeNote, this, timeCalendar.get(Calendar.HOUR_OF_DAY), timeCalendar.get(Calendar.MINUTE), true))
			).show();
			break;

		case R.id.alarmClearBtn:
			// Switches to weekly mode with no days and no time, so the next OK cancels this note's
			// alarm and reports it as empty.
			weekMask = 0;
			timeCalendar = null;
			
			dateMode = false;

			timeField.setText(null);
			dateField.setText(null);
			break;

		case R.id.alarmSoundPath: {
			Intent intent = new Intent(
					RingtoneManager.ACTION_RINGTONE_PICKER);
			
            // The picker opens on the current sound, then the preferred one, then the system
            // default ringtone.
            String type = soundUri;
            if (type == null)
            	type = Settings2.prefs.defaultSoundUri;
            if (type == null)
            	type = Settings.System.DEFAULT_RINGTONE_URI.toString();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(type));
            
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_RINGTONE_URI);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
			
            try {
            	// The flag is set before the external picker starts, and reset if starting it
            	// throws.
            	Settings2.prefs.launchingExternal = true;
            	freeNote.startActivityForResult(intent, 1);
            } catch (Exception e) {
            	Settings2.prefs.launchingExternal = false;
            }
		}
			break;
		case R.id.volBtn: {
			String[] item = freeNote.getResources().getStringArray(R.array.alarmVols);
            (new AlertDialog.Builder(freeNote))
            .setTitle(R.string.alarm_whenalarm)
            .setSingleChoiceItems(item, volumeMax?1:0,
            		new VolumeChoiceListener(AlarmConfig.this))
            .setCancelable(true)
            .show();
		}
		break;
		}

	}

	/**
	 * Picking a date leaves weekly mode. alarmCalendar is created here when weekly mode left it
	 * null.
	 */
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
			int dayOfMonth) {
		dateMode = true;
		if (alarmCalendar == null)
			alarmCalendar = new GregorianCalendar();
		alarmCalendar.set(Calendar.YEAR, year);
		alarmCalendar.set(Calendar.MONTH, monthOfYear);
		alarmCalendar.set(Calendar.DATE, dayOfMonth);

		dateField.setText(BitmapLoader.formatDate(year, monthOfYear, dayOfMonth));
	}

	/**
	 * A new calendar starts at the current moment, so only its hour and minute are set here. doOK
	 * supplies the date when in date mode.
	 */
	public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		if(timeCalendar == null)
			timeCalendar = new GregorianCalendar();
		timeCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		timeCalendar.set(Calendar.MINUTE, minute);

		timeField.setText(BitmapLoader.formatTime(hourOfDay, minute));
	}

	/**
	 * Rebuilds weekMask from the dialog flags, with flag i becoming bit i, and switches to weekly
	 * mode.
	 */
	public void setDateBoolean(boolean[] dat) {
		weekMask = 0;
		for(int i=0; i<dat.length; ++i) {
			int mask = 1<<i;
			if (dat[i])
				weekMask |= mask;
		}
		
		dateMode = false;

		dateField.setText(BitmapLoader.formatWeekMask(weekMask));
	}

	/**
	 * Picking a sound also ticks the sound box, so the choice takes effect on OK.
	 */
	public void setSound(String uri, String name) {
		soundCheck.setChecked(true);

		soundUri = uri;
		soundPathField.setText(name);
	}
	
	/**
	 * Needs volButton, so it can only be called after onAttachedToWindow has bound it.
	 */
	public void setVolMode(boolean volMax) {
		volumeMax = volMax;
		volButton.setText(volMax?R.string.alarm_max:R.string.alarm_vol);
	}
}
