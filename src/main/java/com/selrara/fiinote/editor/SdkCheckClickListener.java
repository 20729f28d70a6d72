/*
 * Turns on hardware compatibility and restarts the app, but only from API level 14 up. Older
 * systems get a toast naming the Android version needed.
 */
package com.selrara.fiinote.editor;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SdkCheckClickListener implements View.OnClickListener {
	final FiiNote note;
	SdkCheckClickListener(FiiNote note) {
		this.note = note;
	}
	public final void onClick(View view) {
		if (Build.VERSION.SDK_INT < 14) {
			// The %d placeholder is filled with the text 4.0 by plain string replacement, not by
			// formatting.
			Toast.makeText(note, note.getString(R.string.prompt_need_android).replace("%d", "4.0"), Toast.LENGTH_LONG).show();
		} else {
			AppSettings.setHardwareCompatible(true);
			// The line bitmap cache is reset before the restart.
			LineBitmapCache.reset();
			CommonUtils.restartApp(note, false);
		}
	}
}
