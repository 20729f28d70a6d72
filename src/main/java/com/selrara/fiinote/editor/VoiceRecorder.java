/*
 * Drives a voice recording held by a separately bound record service and shows its progress in the
 * editor's command bar. bindRecordService binds through RecorderConnection, which sets service.
 * startRecording sends START, or sets pendingStart until the connection arrives. pollRunnable,
 * posted on handler, keeps the status current, and syncWithService copies counters from the
 * service and redraws the bar. The dialogs built here and their listeners share db, volume, dialog
 * and the counters.
 */
package com.selrara.fiinote.editor;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiirecorder.IRecordService;
import com.selrara.fiirecorder.RecordService;
import com.gartabex.freenote.R;

import java.text.NumberFormat;

public final class VoiceRecorder {
	/**
	 * Remote recorder interface; it is null until the connection arrives and after
	 * disconnectService, so every use is null-checked.
	 */
	IRecordService service;
	/**
	 * Intent for RecordService, created by bindRecordService; its MSG extra carries START or STOP.
	 */
	Intent serviceIntent;
	/**
	 * Info dialog currently open, kept so that syncWithService and RecordResumeListener can
	 * dismiss it; null when there is none.
	 */
	AlertDialog dialog;
	TextView infoText;
	VoiceSeekBar seekBar;
	/**
	 * Set when a start is requested before the service is bound; RecorderConnection acts on it and
	 * clears it.
	 */
	boolean pendingStart;
	boolean seekBarShown = false;
	/**
	 * Silence threshold sent to the service and shown by silentInfo; it is re-read from the
	 * service on each start and sync.
	 */
	int db = 10;
	int level;
	/**
	 * Volume percentage where 100 means no boost; volumeLabel shows other values as an increase,
	 * e.g. 500 as "+400%".
	 */
	int volume = 100;
	int recordingState;
	/**
	 * The counters are copied from the service and shown divided by 60 or 1024, so recordTime 90
	 * shows "1.5".
	 */
	int recordTime = 0;
	long fileSize = 0;
	int silentTime = 0;
	public static final int[] volumeSteps = { 100, 500, 900, 1300, 1700 };
	/**
	 * Exactly one fraction digit and no grouping, in the default locale, so 1234.56 formats as
	 * "1234.6".
	 */
	private static NumberFormat formatter = NumberFormat.getNumberInstance();
	static {
		formatter.setGroupingUsed(false);
		formatter.setMaximumFractionDigits(1);
		formatter.setMinimumFractionDigits(1);
	}
	/**
	 * Handler() binds to the looper of the thread that builds the recorder, and polling runs
	 * there.
	 */
	Handler handler = new Handler();
	ServiceConnection connection = new RecorderConnection(this);
	private View.OnClickListener pauseClick = new RefreshClickListener(this);
	private View.OnClickListener continueClick = new PlayClickListener(this);
	private View.OnClickListener closeClick = new HidePanelClickListener(this);
	private android.text.SpannableStringBuilder label;
	final FiiNote activity;
	protected VoiceRecorder(FiiNote a) {
		this.activity = a;
		// Stop label: the stop2 drawable replaces the object replacement character at index 1, and
		// a background color covers all three characters.
		label = new FiiSpannableStringBuilder(" \uFFFC ");
		label.setSpan(new DrawableSpan(activity.getResources().getDrawable(R.drawable.stop2), 0, 0, 0xF0B0B0B0), 1, 2, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		label.setSpan(new android.text.style.BackgroundColorSpan(0xF0B0B0B0), 0, 3, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	/**
	 * Shows a bar only when panelMode is not -1. While recording it fills slot 3 with live time
	 * and size, or the silent text when noSound; with only a file it fills slot 4 with the
	 * summary. With neither, it hides both slots. Returns true only when a bar is shown.
	 */
	final boolean updateNotification(boolean noSound, boolean recording, boolean file) {
		if(activity.panelMode!=-1) {
			if(recording||file) {
		        if(recording) {
		        	activity.commandBar.show((noSound?(activity.getString(R.string.silent)+"..."):String.format(activity.getString(R.string.recording_info),
		        			formatter.format(recordTime/60f), formatter.format(fileSize/1024f))),
		        			label , pauseClick, activity.closeLabel, continueClick, null, true, true, false, 3, false, true);
		        }
		        else {
		        	activity.commandBar.show(recordingInfo(), activity.closeLabel, pauseClick, null, null, null, true, false, false, 4, false, true);
		        }
			}
			else {
				activity.commandBar.hide(3);
				activity.commandBar.hide(4);
				return false;
			}
			return true;
		}
		return false;
	}
	private String recordingInfo() {
		return String.format(activity.getString(R.string.record_info2), formatter.format(recordTime/60f), formatter.format(silentTime/60f), formatter.format(fileSize/1024f));
	}
	final String volumeLabel() {
		return volume==100?activity.getString(R.string.alarm_vol):("+"+(volume-100)+"%");
	}
	public final void startRecording() {
		// Nothing happens on unsupported devices or when isLargeScreen is false.
		if(RecordService.deviceNotSupported) {
			Toast.makeText(activity, R.string.prompt_device_not_supported, Toast.LENGTH_LONG).show();
			return;
		}
		if(CommonUtils.isLargeScreen(activity)) {
		    activity.audioPlayer.stop();
			if(service!=null) {
				try {
					db = service.getDb();
					volume = service.getVolume();
				}
				catch (RemoteException e) {
					e.printStackTrace();
				}
			    // With a service, db and volume are read back first, then START is sent and
			    // polling begins; without one, pendingStart defers the start to
			    // RecorderConnection.
			    serviceIntent.putExtra("MSG", "START");
			    activity.startService(serviceIntent);
			    handler.postDelayed(pollRunnable, 100);
			    syncWithService();
			}
			else {
				this.pendingStart = true;
			}
		}
	}
	protected final void bindRecordService() {
		if(RecordService.deviceNotSupported)
			return;
		serviceIntent = new Intent(activity, RecordService.class);
		try {
			// BIND_AUTO_CREATE creates the service if needed; failures are printed and ignored,
			// leaving service null.
			activity.bindService(serviceIntent, connection, Service.BIND_AUTO_CREATE);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	public final boolean isRecording() {
		try {
			// Any failure, including a dead remote, counts as not recording.
			return service!=null && service.isRecording();
		}
		catch (Exception e) {
		}
		return false;
	}
	public final boolean syncWithService() {
		if(service!=null) {
			try {
				boolean file = service.isFile();
				boolean recording = service.isRecording();
				db = service.getDb();
				volume = service.getVolume();
				// A sync closes any open info dialog before the bar is redrawn.
				if(dialog!=null) {
					dialog.dismiss();
					dialog = null;			
				}
				// Counters are copied only when a recording or file exists; otherwise the earlier
				// values stay.
				if(recording||file) {
			        recordTime = service.getRecorderTime();
			        silentTime = service.getSilentTime();
			        fileSize = service.getFileSize();
				}
				if(recording) {
					// Removing before posting keeps a single pending poll, so repeated syncs do
					// not stack pollers.
					handler.removeCallbacks(pollRunnable);
					handler.postDelayed(pollRunnable, 100);
				}
				// RecorderConnection uses the result to decide on a pending start; a
				// RemoteException gives false.
				return updateNotification(false, recording, file);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	public final String silentInfo() {
		return String.format(activity.getString(R.string.recording_silent_info), db); 
	}
	public final void showOptionsDialog() {
        {
        	// The custom title carries the volume button, and the body holds a seek bar set from
        	// db through VoiceSeekBar.toPercent; resume, stop and cancel each have their own
        	// listener.
        	View view = ViewInflater.inflate(activity, R.layout.dlg_move_to_title);
        	TextView title = (TextView)view.findViewById(R.id.title);
        	title.setText(R.string.option);
        	Button vol = (Button)view.findViewById(R.id.right_btn);
        	vol.setText(volumeLabel());
        	view.findViewById(R.id.right_btn).setOnClickListener(new VolumeMenuClickListener(this, vol));
        	AlertDialog.Builder bb = new AlertDialog.Builder(activity);
        	View listView = ViewInflater.inflate(activity, R.layout.mydialog_seebar);
        	bb.setView(listView)
			.setCustomTitle(view)
			.setNegativeButton(R.string.resume_record, new DismissClickListener(this))
			.setPositiveButton(R.string.stop, new ConfirmResetListener(this))
			.setOnCancelListener(new RecorderCancelListener(this));
        	infoText = (TextView)listView.findViewById(R.id.info);
        	infoText.setText(silentInfo());
        	seekBar = (VoiceSeekBar)listView.findViewById(R.id.seekbar1);
        	seekBarShown = true;
         	seekBar.setProgress(VoiceSeekBar.toPercent(db));
         	seekBar.setOnSeekBarChangeListener(new RecordDbSeekListener(this));
            bb.create();
            bb.show();
        }
	}
	public final void stopRecording() {
		// Polling stops first so no status update follows the stop; the final time, size and
		// silent time are read after stopRecord.
		handler.removeCallbacks(pollRunnable);
		if(service!=null) {
			try {
				service.stopRecord();
				recordingState = 0;
				recordTime = service.getRecorderTime();
				fileSize = service.getFileSize();
				silentTime = service.getSilentTime();
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	public final void disconnectService() {
		handler.removeCallbacks(pollRunnable);
		if(service!=null) {
			try {
				// An idle service is told to STOP before unbinding, while a running recording
				// keeps going; errors here are ignored, and a bound service is always unbound and
				// cleared.
				if(!service.isRecording()) {
					serviceIntent.putExtra("MSG", "STOP");
					activity.startService(serviceIntent);
				}
			}
			catch(Exception e) {
			}
			activity.unbindService(connection);
			service = null;
		}
	}
	public final void showInfoDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = ViewInflater.inflate(activity, R.layout.mydialog_info);
        builder.setView(v);
        // The dialog is titled with the summary and cannot be cancelled, so the user must insert,
        // abandon or resume; the play view opens the file.
        builder.setTitle(recordingInfo());
        View play = v.findViewById(R.id.play);
        builder.setPositiveButton(R.string.insert, new InsertClickListener(this))
        .setNegativeButton(R.string.abandon, new AbandonClickListener(this))
        .setNeutralButton(R.string.resume_record, new RecordResumeListener(this))
        .setCancelable(false);
        play.setOnClickListener(new OpenFileClickListener(this));
        dialog = builder.create();
        // From API 8 the buttons are styled in the show listener; below that they are styled after
        // show(), since AlertDialog buttons exist only once shown.
        if (Build.VERSION.SDK_INT>=8) {
        	dialog.setOnShowListener(new DialogShowListener(this));
        }
        dialog.show();
        if (Build.VERSION.SDK_INT<8) {
        	DialogUtils.styleDialogButtons(dialog);
        }
	}
	/**
	 * Field initializers run before the constructor body, so pollRunnable is set before any method
	 * can post it.
	 */
	Runnable pollRunnable = new StatusPollRunnable(this);

	public final void start() {
		startRecording();
	}
}
