/*
 * Shows a voice-memo dialog with a volume spinner; on OK, VoiceOkListener saves the chosen step.
 * Spinner entries match VoiceRecorder.volumeSteps by index: the first is the default label, and
 * the rest show each step's boost over 100.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.editor.VoiceRecorder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class VoiceDialog{	
	private final AlertDialog dialog;
	public VoiceDialog(Context context){
		View dlgFrame=ViewInflater.inflate(context,R.layout.dlg_voice);
		Spinner volume = (Spinner) dlgFrame.findViewById(R.id.volume);
		String[] vols=new String[5];
		vols[0]=context.getString(R.string._default);
		// For example, a step of 150 is shown as +50%; only indexes 1 to 4 are labelled this way.
		for(int i=1;i<5;i++) vols[i]="+"+(VoiceRecorder.volumeSteps[i]-100)+"%";
		volume.setAdapter(new ListItemArrayAdapter(context,R.layout.spinner_list_item,android.R.id.text1,vols));
		// Preselects the entry whose step equals the saved recorder volume.
		volume.setSelection(CommonUtils.indexOfInt(VoiceRecorder.volumeSteps,AppSettings.getInstance(context).recorderVolume));
		// 创建标题 View
		View titleView = ViewInflater.inflate(context,R.layout.dlg_move_to_title);
		TextView title=((TextView) titleView.findViewById(R.id.title));
		title.setText(R.string.voice_memo);
		// The shared title layout's right button is hidden because this dialog has no reload
		// action.
		titleView.findViewById(R.id.right_btn).setVisibility(View.GONE);
		dialog=new AlertDialog.Builder(context)
		.setCustomTitle(titleView)
		.setView(dlgFrame)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok,new VoiceOkListener(this,volume,context))
		.setNegativeButton(android.R.string.cancel,new VoiceCancelListener(this))
		.create();
	}
	public final void show(){
		dialog.show();
	}
}
