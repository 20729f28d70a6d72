/*
 * Drives the alarm editor panel: the constructor looks up every control in the activity's layout,
 * attaches click and selection listeners that each receive the panel, fills the help texts and
 * finally calls bindAlarm. bindAlarm loads an alarm into the controls, editing a copy when the
 * alarm is already stored so that savedAlarm keeps the original for comparison. Package-level
 * static helpers act on the panel's fields (currentAlarm, savedAlarm, fullMode, timeChanged,
 * changed). saveAlarm stores the edited alarm in AlarmStore, schedules a broadcast to CallAlarm
 * through AlarmManager and returns a prompt saying when it rings. handleActivityResult applies a
 * ringtone or page picked in another screen to the pending alarm, then reopens the panel in full
 * mode inside FiiNote, CalendarActivity or BrowserActivity.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selrara.fiinote.alarm.CallAlarm;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

import java.util.Calendar;
import java.util.Date;

public final class AlarmPanel{
	/**
	 * currentAlarm is the alarm being edited. savedAlarm is the stored original it came from, or
	 * null while a new alarm is being built.
	 */
	Alarm currentAlarm,savedAlarm;
	final View simpleView,fullView;
	final TimePicker timePicker;
	final TextView timeInfoText;
	/**
	 * Starts from the constructor argument and is only ever switched on afterwards, by bindAlarm
	 * or setFullMode.
	 */
	boolean fullMode;
	private final Button newAlarmButton;
	private final TextView totalAlarmsText,pagerText;
	final TextView titleText;
	final View showFlagView,snoozeView,vibrateCheckView,soundCheckView,beepView,lightView,unlockView;
	final Button repeatButton;
	private final Button clearDateButton;
	final TextView dateText,timeText,dueTimeText,soundText,pageLinkText;
	final Spinner snoozeSpinner;
	final Button volumeButton,clearPageButton;
	final View okButton;
	private final View removeButton;
	final Activity activity;
	boolean changed;
	/**
	 * Marks a user change on the simple-mode time picker. applyPickedTime copies the picker into
	 * the alarm only while this is set.
	 */
	boolean timeChanged;
	DatePickerDialog datePicker;
	/**
	 * Ringtone used for the sound label. bindAlarm resolves it from the alarm, then the app
	 * setting, then the system default ringtone.
	 */
	String soundPath="";
	/**
	 * Every view must be looked up before bindAlarm runs at the end, because bindAlarm writes into
	 * all of them. When allView is null, no confirm listener is attached to it.
	 */
	public AlarmPanel(final Activity activity,final View allView,final Alarm alarm,boolean full){
		this.activity=activity;
		simpleView=activity.findViewById(R.id.as_simple);
		fullView=activity.findViewById(R.id.as_full);
		timePicker=(TimePicker)activity.findViewById(R.id.as_tpPicker);
		// The picker follows the app's 12/24-hour preference, not the system's.
		timePicker.setIs24HourView(!NotePreferences.getInstance().use12Hour);
		timeInfoText=(TextView)activity.findViewById(R.id.as_tpInfo);
		fullMode=full;
		timePicker.setOnTimeChangedListener(new TimeChangeListener(this));
		activity.findViewById(R.id.as_more).setOnClickListener(new ShowAlarmPanelListener(this));
		newAlarmButton=(Button)activity.findViewById(R.id.new_alarm);
		newAlarmButton.setOnClickListener(new NewRecordClickListener(this,activity));
		totalAlarmsText=(TextView)activity.findViewById(R.id.total_alarms);
		pagerText=(TextView)activity.findViewById(R.id.pager);
		titleText=(TextView)activity.findViewById(R.id.title);
		View.OnClickListener onFlagIconClicked=new ToggleFirstFlagListener(this);
		showFlagView=activity.findViewById(R.id.show_flag);
		showFlagView.setOnClickListener(onFlagIconClicked);
		activity.findViewById(R.id.show_flag_txt).setOnClickListener(onFlagIconClicked);
		
		View.OnClickListener onRepeatIconClicked=new ToggleSecondFlagListener(this);
		snoozeView=activity.findViewById(R.id.snooze);
		snoozeView.setOnClickListener(onRepeatIconClicked);
		activity.findViewById(R.id.snooze_txt).setOnClickListener(onRepeatIconClicked);
		
		View.OnClickListener onUnlockIconClicked=new ToggleThirdFlagListener(this);
		unlockView=activity.findViewById(R.id.unlock);
		unlockView.setOnClickListener(onUnlockIconClicked);
		activity.findViewById(R.id.unlock_txt).setOnClickListener(onUnlockIconClicked);
		
		View.OnClickListener onVibrateIconClicked=new ToggleMarkFlagListener(this);
		vibrateCheckView=activity.findViewById(R.id.list_vcheck);
		vibrateCheckView.setOnClickListener(onVibrateIconClicked);
		activity.findViewById(R.id.list_vcheck_txt).setOnClickListener(onVibrateIconClicked);
		
		
		View.OnClickListener onSoundIconClicked=new ToggleReminderListener(this);
		soundCheckView=activity.findViewById(R.id.list_scheck);
		soundCheckView.setOnClickListener(onSoundIconClicked);
		activity.findViewById(R.id.list_scheck_txt).setOnClickListener(onSoundIconClicked);
		
		View.OnClickListener onHideIconClicked=new ToggleHideListener(this,activity);
		beepView=activity.findViewById(R.id.list_beep);
		beepView.setOnClickListener(onHideIconClicked);
		activity.findViewById(R.id.list_beep_txt).setOnClickListener(onHideIconClicked);
		
		
		View.OnClickListener onLightIconClicked=new ToggleClickListener(this);
		lightView=activity.findViewById(R.id.list_light);
		lightView.setOnClickListener(onLightIconClicked);
		activity.findViewById(R.id.list_light_txt).setOnClickListener(onLightIconClicked);
		repeatButton=(Button)activity.findViewById(R.id.alarmDateBtn);
		repeatButton.setOnClickListener(new ReminderClickListener(this,activity));
		clearDateButton=(Button)activity.findViewById(R.id.alarmClearBtn);
		clearDateButton.setOnClickListener(new ActionClickListener(this));
		dateText=(TextView)activity.findViewById(R.id.alarmDate);
		dateText.setOnClickListener(new AlarmDateClickListener(this,activity));
		timeText=(TextView)activity.findViewById(R.id.alarmTime);
		timeText.setOnClickListener(new AlarmTimeClickListener(this,activity));
		dueTimeText=(TextView)activity.findViewById(R.id.dueTime);
		dueTimeText.setOnClickListener(new DueTimeClickListener(this,activity));
		soundText=(TextView)activity.findViewById(R.id.alarmSoundPath);
		soundText.setOnClickListener(new AlarmRingtoneClickListener(this,activity));
		pageLinkText=(TextView)activity.findViewById(R.id.page_link);
		pageLinkText.setOnClickListener(new PickPageClickListener(this,activity));
		clearPageButton=(Button)activity.findViewById(R.id.pageClearBtn);
		clearPageButton.setOnClickListener(new ClearTextClickListener(this));
		this.snoozeSpinner=(Spinner)activity.findViewById(R.id.alarm_ring_time);
		// Spinner label order must match the ringMode mapping in bindAlarm: positions 0 to 5 stand
		// for 0, 1, 5, 15 and 30 minutes and one hour.
		String[] ringTimeTexts=new String[]{
				activity.getString(R.string.forever),
				activity.getString(R.string._1minute),
				activity.getString(R.string.minutes_).replace("%d","5"),
				activity.getString(R.string.minutes_).replace("%d","15"),
				activity.getString(R.string.minutes_).replace("%d","30"),
				activity.getString(R.string._1hour)
		};
		this.snoozeSpinner.setAdapter(new ListItemArrayAdapter(snoozeSpinner.getContext(), R.layout.spinner_list_item,
			android.R.id.text1, ringTimeTexts));
		this.snoozeSpinner.setOnItemSelectedListener(new RepeatSelectedListener(this));
		this.volumeButton=(Button)activity.findViewById(R.id.volBtn);
		volumeButton.setOnClickListener(new AlarmVolumeClickListener(this,activity));
		
		activity.findViewById(R.id.cancel).setOnClickListener(new ShowPanelClickListener(this,activity));
		activity.findViewById(R.id.prev_alarm).setOnClickListener(new MenuItemClickListener2(this,activity));
		activity.findViewById(R.id.next_alarm).setOnClickListener(new ApplyItemClickListener(this,activity));
		okButton=activity.findViewById(R.id.ok);
		okButton.setOnClickListener(new MenuCloseClickListener(this,activity));
		removeButton=activity.findViewById(R.id.remove);
		removeButton.setOnClickListener(new ToggleFilterClickListener(this,activity,allView));
		
		// %1 becomes the app name as plain text before the builder is made. %2 is then swapped for
		// a link span, so the template must contain %2 or indexOf returns -1 and replace fails.
		SpannableStringBuilder setAlarmInfo=new SpannableStringBuilder(activity.getString(R.string.set_alarm_info).replace("%1",activity.getString(R.string.app_name)));
		SpannableStringBuilder reactivateText=SpanUtils.toLink(activity.getString(R.string.reactivate));
		int p=TextUtils.indexOf(setAlarmInfo,"%2");
		setAlarmInfo.replace(p,p+2,reactivateText);
		TextView setAlarmInfoText=(TextView)activity.findViewById(R.id.set_alarm_info);
		setAlarmInfoText.setText(setAlarmInfo);
		setAlarmInfoText.setOnClickListener(new SetAlarmClickListener(this,activity));
		
		// The question and answer text is followed by a link-styled "more" span; the whole
		// TextView is the click target.
		SpannableStringBuilder setAlarmInfo2=new SpannableStringBuilder(activity.getString(R.string.qa)+"\n"+activity.getString(R.string.why_alarm))
					.append(SpanUtils.toLink(activity.getString(R.string.more_)));
		TextView setAlarmInfo2Text=(TextView)activity.findViewById(R.id.set_alarm_info2);
		setAlarmInfo2Text.setText(setAlarmInfo2);
		setAlarmInfo2Text.setOnClickListener(new OpenProjectPageClickListener(this,activity));
		
		if(allView!=null)allView.setTag(new ValidatingConfirmListener(this,activity));
		
		bindAlarm(alarm);
	}
	
	/**
	 * Always returns true and only sets the changed flag.
	 */
	static boolean setChanged(AlarmPanel panel){
		panel.changed=true;
		return true;
	}
	
	/**
	 * Fills the %1 and %2 placeholders of the total prompt with the inactive count in opaque green
	 * and the active count in opaque yellow.
	 */
	public static SpannableStringBuilder buildTotalText(Context context,int inactiveCount,
				int activeCount){
		SpannableStringBuilder text=new SpannableStringBuilder(context.getString(R.string.prompt_alarm_total));
		SpannableStringBuilder spannedText1=SpanUtils.colored(String.valueOf(inactiveCount), 0xFF00FF00);
		SpannableStringBuilder spannedText2=SpanUtils.colored(String.valueOf(activeCount), 0xFFFFFF00);
		int p=TextUtils.indexOf(text,"%1");
		text.replace(p, p+2, spannedText1);
		// %2 is searched only after the first replace, because that replace can shift it. For
		// example, an inactive count of 123 puts three characters where "%1" had two, moving %2
		// one place right.
		int q=TextUtils.indexOf(text,"%2");
		text.replace(q, q+2, spannedText2);
		return text;
	}
	/**
	 * RingtoneManager can return no ringtone or an empty title for a path. Both cases, and any
	 * exception, fall back to the file name taken from the path.
	 */
	private String getRingtoneTitle(String path){
		String ringtoneTitle;
		try{
			ringtoneTitle=RingtoneManager.getRingtone(activity,Uri.parse(path)).getTitle(activity);
			if(ringtoneTitle==null||ringtoneTitle.length()==0)throw new Exception();
		}catch(Throwable e){
			// no usable ringtone title, fall back to the file name
			ringtoneTitle=CommonUtils.getFileNameFromPath(path);
		}
		return ringtoneTitle;
	}
	/**
	 * The template gets %2 replaced by the ring word as plain text first. %1 is then replaced by
	 * the spanned remaining-time description, grey and green, so the template must contain %1.
	 */
	private void showRemainingTime(long diff){
		SpannableStringBuilder remainingTime=new SpannableStringBuilder(activity.getString(R.string.alarm_prompt_2).replace("%2",
							activity.getString(R.string.alarm_ring)));
		int p=TextUtils.indexOf(remainingTime,"%1");
		remainingTime.replace(p,p+2,Alarm.describeRemaining(activity,diff,0xFF888888,0xFF00FF00));
		timeInfoText.setText(remainingTime);
	}
	/**
	 * If AlarmStore holds no pending alarm, nothing is applied and the panel is not reopened.
	 * Otherwise the finally block reopens it, with the alarm in full mode, whether or not the
	 * picker returned RESULT_OK.
	 */
	public static void handleActivityResult(final Activity activity,int requestCode,int resultCode,Intent data){
		Alarm alarm=AlarmStore.getInstance().takePendingAlarm(activity);
		if(alarm==null)return;
		try{
			if(resultCode==Activity.RESULT_OK){
				// Request 16 reads a ringtone URI from the system picker, 18 a path string and 17
				// a page. Picked sounds are also saved with AppSettings.setSoundPath.
				if(requestCode==16){
					 Uri uri=data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
					 if(uri!=null){
						 alarm.ringtone=uri.toString();
						 AppSettings.setSoundPath(alarm.ringtone);
					 }
				}else if(requestCode==18){
					String str=data.getStringExtra("RESULT_PATH");
					if(str!=null){
						alarm.ringtone=str;
						AppSettings.setSoundPath(alarm.ringtone);
					}
				}else if(requestCode==17){
				String path=data.getStringExtra("BOOKMARK_PAGE");
					if(path!=null){
						// A page link is accepted only if the registry can resolve the path to a
						// note, so the alarm never keeps a path to an unknown page.
						NoteEntry linkedFile=NoteRegistry.findNote(path, (com.selrara.fiinote.config.NotebookManager)null);
						if(linkedFile!=null){
							alarm.path=path;
						}
					}
				}
			}
		}finally{
			// the panel is reopened whatever the result; an unknown activity ends here silently
			View p;
			// Each host activity inflates the alarm_set layout through its own panel container
			// before the new AlarmPanel looks up views in it.
			if(activity instanceof FiiNote){
				p=((FiiNote)activity).scrollView.inflatePanel(R.layout.alarm_set,false, true,
						((FiiNote)activity).scrollView.panelContainer,false);
			}else if(activity instanceof CalendarActivity){
				p=((CalendarActivity)activity).pageView.showMenu(R.layout.alarm_set,false, true,
						((CalendarActivity)activity).pageView.openCallback,false);
			}else if(activity instanceof BrowserActivity){
				p=((BrowserActivity)activity).scrollFrame.showMenu(R.layout.alarm_set,false, true,
						((BrowserActivity)activity).scrollFrame.openCallback,false);
			}else{
				return;
			}
			new AlarmPanel(activity,p,alarm,true);
		}
	}
	/**
	 * Refreshes the store's counts first, because the pager and total texts below read
	 * inactiveCount and activeCount.
	 */
	void bindAlarm(Alarm alarm){
		AlarmStore.getInstance().refreshCounts();
		// A pendingId of -1 marks an alarm that is not stored, so it is edited in place and
		// treated as new. A stored alarm is copied, so cancelling leaves the original untouched.
		savedAlarm=alarm==null||alarm.pendingId==-1?null:alarm;
		currentAlarm=alarm==null||alarm.pendingId==-1?alarm:alarm.copy();
		
		// With no alarm given, the store's last alarm is edited as a stored one. If there is none,
		// a fresh alarm is built for now from the AppSettings values ringMode, volumeEnabled,
		// weekly and strict.
		if(alarm==null){
			currentAlarm=AlarmStore.getInstance().getLastAlarm();
			if(currentAlarm==null)currentAlarm=new Alarm(Calendar.getInstance(),false,AppSettings.getInstance(activity).ringMode,
					AppSettings.getInstance(activity).volumeEnabled,
					AppSettings.getInstance(activity).weekly,
					AppSettings.getInstance(activity).strict);
			else{savedAlarm=currentAlarm;currentAlarm=currentAlarm.copy();}
		}
		
		soundPath=currentAlarm.ringtone;
		if(null==soundPath){
			soundPath=AppSettings.getInstance((Context)null).soundPath;
			if(null==soundPath){
				soundPath=Settings.System.DEFAULT_RINGTONE_URI.toString();
			}
		}
		// A new alarm always gets the resolved sound, so its sound check starts selected.
		if(savedAlarm==null){
			currentAlarm.ringtone=soundPath;
		}
		newAlarmButton.setEnabled(savedAlarm!=null);
		totalAlarmsText.setText(buildTotalText(activity, AlarmStore.getInstance().inactiveCount, AlarmStore.getInstance().activeCount));
		// Shows "<  id  /  total  >" for a stored alarm. A new one shows total+1, e.g. 2 inactive
		// and 3 active give "<  6  /  …".
		if(savedAlarm!=null)
			pagerText.setText("<  "+savedAlarm.pendingId+"  /  "+(AlarmStore.getInstance().inactiveCount+AlarmStore.getInstance().activeCount)+"  >");else
			pagerText.setText("<  "+(AlarmStore.getInstance().inactiveCount+AlarmStore.getInstance().activeCount+1)+"  /  "+activity.getString(R.string.new_task)+" *  >");
		titleText.setText(currentAlarm.title);
		
		showFlagView.setSelected(currentAlarm.persistent);
		snoozeView.setSelected(currentAlarm.weekly);
		unlockView.setSelected(currentAlarm.strict);
		vibrateCheckView.setSelected(currentAlarm.vibrate);
		soundCheckView.setSelected(currentAlarm.ringtone!=null);
		beepView.setSelected(currentAlarm.silent);
		lightView.setSelected(currentAlarm.light);
		
		// A silent alarm greys out and disables the sound check, its label and the ring-time
		// spinner.
		CommonUtils.setEnabledWithAlpha(soundCheckView,!currentAlarm.silent);
		CommonUtils.setEnabledWithAlpha(activity.findViewById(R.id.list_scheck_txt),!currentAlarm.silent);
		CommonUtils.setEnabledWithAlpha(snoozeSpinner,!currentAlarm.silent);
		
		dateText.setText(currentAlarm.dateLabel());
		// dayOfMonth set with month -1 repeats monthly; with a month but year -1 it repeats
		// yearly; otherwise the button shows the generic repeat label.
		if(currentAlarm.dayOfMonth!=-1){
			if(currentAlarm.month==-1)
				repeatButton.setText(R.string.monthly);
			else if(currentAlarm.year==-1)
				repeatButton.setText(R.string.yearly);
			else
				repeatButton.setText(R.string.alarm_repeat);
		}else{
			repeatButton.setText(R.string.alarm_repeat);
		}
		
		// anything beyond a plain timed ring needs the full panel
		if(!fullMode&&!((currentAlarm.title==null)&&currentAlarm.repeatDays==0&&!currentAlarm.vibrate&&currentAlarm.ringtone!=null&&!currentAlarm.silent))
			fullMode=true;
		
		// The simple layout is hidden here but never shown again, so a panel that enters full mode
		// stays there.
		if(fullMode){
			simpleView.setVisibility(View.GONE);
			fullView.setVisibility(View.VISIBLE);
			clearPageButton.setVisibility(View.VISIBLE);
		}
		
		long diff;
		// Hour -1 means no time is set: the texts are cleared and the picker only shows the
		// current time as a starting point.
		if(currentAlarm.hour==-1){
			dueTimeText.setText(null);
			timeText.setText(null);
			Calendar calendar=Calendar.getInstance();
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
			timeInfoText.setText("");
		}else{
			timeText.setText(CommonUtils.formatTime(currentAlarm.hour, currentAlarm.minute,
					NotePreferences.getInstance().use12Hour));
			dueTimeText.setText(currentAlarm.formatTime());
			if(!fullMode){
				timePicker.setCurrentHour(currentAlarm.hour);
				timePicker.setCurrentMinute(currentAlarm.minute);
				// The remaining time is shown only in simple mode and only for a future ring time;
				// a past or present time clears the info line.
				diff=currentAlarm.nextDate().getTime()-System.currentTimeMillis();
				if(diff>0)
					showRemainingTime(diff);
				else{
					timeInfoText.setText("");
				}
			}
		}
		soundText.setEnabled(currentAlarm.ringtone!=null);
		final String ringtoneTitle=getRingtoneTitle(soundPath);
		soundText.setText(ringtoneTitle);
		if(currentAlarm.path!=null){
			NoteEntry linkedFile=NoteRegistry.findNote(currentAlarm.path, (com.selrara.fiinote.config.NotebookManager)null);
			if(linkedFile!=null){
				pageLinkText.setText(linkedFile.displayName(true));
			}else{
				pageLinkText.setText(null);
			}
		}else{
			pageLinkText.setText(null);
		}
		// ring time in minutes to spinner position
		snoozeSpinner.setSelection(currentAlarm.ringMode==0?0:currentAlarm.ringMode==1?1:currentAlarm.ringMode==5?2:currentAlarm.ringMode==15?3:currentAlarm.ringMode==30?4:5);
		// With volume enabled, the button shows "max" at 100 or the percentage otherwise, e.g.
		// "80%"; disabled shows the plain volume label.
		volumeButton.setText(currentAlarm.enabled?AppSettings.getInstance(activity).maxVolume==100?activity.getString(R.string.alarm_max):AppSettings.getInstance(activity).maxVolume+"%"
				:activity.getString(R.string.alarm_vol));
		// Reset last, after the picker was positioned above, so applyPickedTime acts only on
		// changes made after binding.
		timeChanged=false;
		// OK is enabled only for an alarm that passes isValid.
		okButton.setEnabled(currentAlarm.isValid());
	}
	
	static void updateRemainingTime(AlarmPanel panel,long diff){
		panel.showRemainingTime(diff);
	}
	
	static void rebind(AlarmPanel panel,Alarm alarm){
		panel.bindAlarm(alarm);
	}
	
	static void showMessage(AlarmPanel panel,String message){
		// In FiiNote the message appears in a dialog with an edit button as well as OK; other
		// activities get a long toast.
		if(panel.activity instanceof FiiNote){
			((FiiNote)panel.activity).commandBar.showDialog(message,panel.activity.getString(R.string.edit),new NewAlarmClickListener(panel),
					panel.activity.getString(android.R.string.ok),null,null,true,true,true,0,true,true);
		}else{
			Toast.makeText(panel.activity,message,Toast.LENGTH_LONG).show();
		}
	}
	
	static boolean setTimeChanged(AlarmPanel panel){
		panel.timeChanged=true;
		return true;
	}
	
	/**
	 * Only the simple mode picker is handled here; full mode sets date and time through its own
	 * controls.
	 */
	static void applyPickedTime(AlarmPanel panel){
		if(!panel.fullMode&&panel.timeChanged){
			panel.timeChanged=false;
			// The Calendar starts from now, so seconds and milliseconds come from the current time
			// and only hour and minute come from the picker.
			Calendar calendar=Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY,panel.timePicker.getCurrentHour().intValue());
			calendar.set(Calendar.MINUTE,panel.timePicker.getCurrentMinute().intValue());
			long diff=calendar.getTime().getTime()-System.currentTimeMillis();
			// A time behind now moves to the next day. For example, at 09:15 a picked 08:00 gives
			// a negative diff, so the date becomes tomorrow, while 10:00 stays today.
			if(diff!=0L){
				// a time already past today rings tomorrow
				if(diff<0L)calendar.add(Calendar.DAY_OF_MONTH,1);
				panel.currentAlarm.year=calendar.get(Calendar.YEAR);
				panel.currentAlarm.month=calendar.get(Calendar.MONTH);
				panel.currentAlarm.dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
				panel.currentAlarm.hour=panel.timePicker.getCurrentHour();
				panel.currentAlarm.minute=panel.timePicker.getCurrentMinute();
				panel.dateText.setText(panel.currentAlarm.dateLabel());
				panel.timeText.setText(CommonUtils.formatTime(panel.currentAlarm.hour,panel.currentAlarm.minute,
						NotePreferences.getInstance().use12Hour));
				panel.dueTimeText.setText(panel.currentAlarm.formatTime());
			}
		}
	}
	
	static boolean setFullMode(AlarmPanel panel){
		panel.fullMode=true;
		return true;
	}
	
	/**
	 * Returns the scheduling prompt, or null when nothing was saved, the time is past, or the ring
	 * time did not change.
	 */
	static String saveAlarm(AlarmPanel panel){
		String message=null;
		// Blank titles are stored as null; bindAlarm relies on a null title when choosing simple
		// mode.
		panel.currentAlarm.title=panel.titleText.getText().toString().trim();
		if(panel.currentAlarm.title.length()==0)panel.currentAlarm.title=null;
		// These choices are kept in AppSettings even when the alarm itself is not saved.
		AppSettings.saveRingMode(panel.currentAlarm.ringMode);
		AppSettings.saveVolumeEnabled(panel.currentAlarm.enabled);
		AppSettings.saveWeekly(panel.currentAlarm.weekly);
		AppSettings.saveStrict(panel.currentAlarm.strict);
		// Saves only a valid alarm that is new or differs from its stored original. Any matching
		// duplicate is removed first, then the edit is added and the original removed, so the
		// store ends with one entry.
		if(panel.currentAlarm.isValid()&&(panel.savedAlarm==null||!panel.currentAlarm.sameAs(panel.savedAlarm))){
			Alarm duplicate=AlarmStore.getInstance().findDuplicate(panel.currentAlarm);
			if(duplicate!=null){
				AlarmStore.getInstance().removeAlarm(duplicate);
			}
			AlarmStore.getInstance().addAlarm(panel.activity,panel.currentAlarm);
			if(panel.savedAlarm!=null){
				AlarmStore.getInstance().removeAlarm(panel.savedAlarm);
			}
			AlarmStore store=AlarmStore.getInstance();
			Context context=panel.activity;
			Alarm alarm=panel.currentAlarm;
			AlarmManager alarmManager=(AlarmManager)context.getSystemService("alarm");
			Intent intent=new Intent(context,CallAlarm.class);
			// The uid in the data URI keeps intents for different alarms distinct when
			// PendingIntent matches them, even though every one uses request code 0.
			intent.setData(Uri.parse("fiinote_alarm://"+alarm.uid));
			if(alarm.path!=null){
				intent.putExtra("FILE",alarm.path);
			}
			// WEEK packs repeatDays, year, month, dayOfMonth, hour and minute into one
			// comma-separated string in that order.
			intent.putExtra("WEEK",alarm.repeatDays+","+alarm.year+","+alarm.month+","+alarm.dayOfMonth+","+alarm.hour+","+alarm.minute);
			intent.putExtra("VOL",alarm.enabled);
			intent.putExtra("VIB",alarm.vibrate);
			intent.putExtra("BP",alarm.silent);
			intent.putExtra("LT",alarm.light);
			intent.putExtra("RING",alarm.ringMode);
			intent.putExtra("SND",alarm.ringtone==null?"":alarm.ringtone);
			intent.putExtra("SNZ",alarm.weekly);
			intent.putExtra("UNL",alarm.strict);
			PendingIntent pendingIntent=PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
			Date date=alarm.nextDate();
			String scheduledText;
			if(date==null){
				scheduledText=null;
			}else{
				long time=date.getTime();
				long now=System.currentTimeMillis();
				long diff=time-now;
				// A ring time already past is not scheduled: the user gets a toast and the store
				// refreshes its alarms.
				if(time<now){
					Toast.makeText(context,R.string.alarm_past,Toast.LENGTH_LONG).show();
					store.refreshAlarms(context);
					scheduledText=null;
				}else{
					CommonUtils.setAlarm(alarmManager,time,pendingIntent,alarm.pendingIntent(context));
					// The log rounds down to whole minutes; for example, a diff of 5,400,000 ms
					// logs 90.
					Log.d("FreeNote","[Alarm set after]"+diff/1000L/60L+" minutes");
					if(alarm.persistent){
						AlarmStore.updateFlagNotification(context);
					}
					scheduledText=alarm.describePrompt(context,diff)+alarm.repeatLabel(context);
				}
			}
			// Listeners are notified and a message returned only for new alarms or changed ring
			// times; edits to other fields save silently.
			if(panel.savedAlarm==null||!panel.currentAlarm.sameTime(panel.savedAlarm)){
				// Message 9 is posted only if one is not already queued, so repeated saves do not
				// stack them.
				if(panel.activity instanceof FiiNote&&!((FiiNote)panel.activity).handler.hasMessages(9)){
					((FiiNote)panel.activity).handler.sendEmptyMessage(9);
				}
				CommonUtils.onAlarmsChanged(panel.activity);
				message=scheduledText;
			}
		}
		return message;
	}
	
	/**
	 * Resets every date and time field to -1 and the snooze and repeat days to 0, so bindAlarm and
	 * isValid see the alarm as having no time; OK stays disabled until a time is set again.
	 */
	static void clearDate(AlarmPanel panel){
		Alarm alarm=panel.currentAlarm;
		alarm.snooze=0;
		alarm.minute=-1;
		alarm.hour=-1;
		alarm.dayOfMonth=-1;
		alarm.month=-1;
		alarm.year=-1;
		alarm.repeatDays=0;
		panel.dueTimeText.setText(null);
		panel.timeText.setText(null);
		panel.dateText.setText(null);
		panel.repeatButton.setText(R.string.alarm_repeat);
		panel.okButton.setEnabled(false);
	}
}
