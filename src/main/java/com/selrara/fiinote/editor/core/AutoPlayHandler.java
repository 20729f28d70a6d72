/*
 * Advances the presentation when the delayed message posted by FptBar's scheduler arrives, but
 * only while the activity is not finishing, manual mode is off and the interval is nonzero; any
 * exception is swallowed.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;

final class AutoPlayHandler extends Handler {
	final FptBar owner;
	AutoPlayHandler(FptBar owner) {
		this.owner=owner;
	}
	@Override
	public final void handleMessage(Message msg) {
		// 自动播放下一页
		try
		{
			if(!owner.activity.isFinishing() && !AppSettings.getInstance(owner.activity).fptManualMode && AppSettings.getInstance(owner.activity).fptInterval!=0)
				owner.playNext();
		}catch(Exception e)
		{
			// 忽略自动播放时的异常
		}
	}
}
