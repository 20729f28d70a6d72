/*
 * Receives the bound record service and stores its interface in the recorder. A start requested
 * before binding runs here, but only when syncWithService shows no bar; pendingStart is cleared
 * either way.
 */
package com.selrara.fiinote.editor;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selrara.fiirecorder.RecordServiceStub;

final class RecorderConnection implements ServiceConnection {
	final VoiceRecorder owner;
	RecorderConnection(VoiceRecorder owner) {
		this.owner = owner;
	}
	public final void onServiceConnected(ComponentName name, IBinder service) {
		owner.service = RecordServiceStub.asInterface(service);
		Log.i("RecordClientActivity", "Bind Success:"+owner.service);
		if(!owner.syncWithService()&&owner.pendingStart) {
			owner.startRecording();
		}
		owner.pendingStart = false;
	}
	public final void onServiceDisconnected(ComponentName name) {
	}
}
