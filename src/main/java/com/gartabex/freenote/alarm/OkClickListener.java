package com.gartabex.freenote.alarm;

import android.content.DialogInterface;

/** Sets the reminder as the dialog shows it. */
final class OkClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (AlarmConfig.configView != null) AlarmConfig.configView.doOK();
		AlarmConfig.clearConfigView();
	}
}
