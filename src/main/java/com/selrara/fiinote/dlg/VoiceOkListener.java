/*
 * Positive-button handler that stores the volume step at the spinner's selected index and, when
 * saving reports success, shows it as a percentage boost.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Spinner;
import android.widget.Toast;

import com.selrara.fiinote.editor.VoiceRecorder;
import com.selrara.fiinote.config.AppSettings;

final class VoiceOkListener implements DialogInterface.OnClickListener {
	final VoiceDialog owner;
	final Spinner volume;
	final Context context;
	VoiceOkListener(VoiceDialog owner,Spinner volume,Context context){
		this.owner=owner;
		this.volume=volume;
		this.context=context;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The position is -1 when nothing is selected, and the check below skips that case.
		int vol=volume.getSelectedItemPosition();
		if(vol>=0 && AppSettings.setRecorderVolume(VoiceRecorder.volumeSteps[vol])){
			String s;
			s="+"+(VoiceRecorder.volumeSteps[vol]-100)+"%";
			Toast.makeText(context,s,Toast.LENGTH_SHORT).show();				
		}
	}
}
