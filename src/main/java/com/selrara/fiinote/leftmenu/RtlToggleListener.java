/*
 * Flips the first-strong text direction setting and, in the note editor with a note open,
 * reapplies the note's direction to the note view and its cell editor and forces a new layout.
 * Android below API 14 only gets a toast.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class RtlToggleListener implements View.OnClickListener {
	final SettingsPanel panel;
	final Activity activity;

	RtlToggleListener(SettingsPanel panel, Activity act) {
		this.panel = panel;
		this.activity = act;
	}

	@Override
	public final void onClick(View view) {
		if (Build.VERSION.SDK_INT < 14) {
			// The %d placeholder is filled by plain string replacement with the version text, not
			// by format.
			Toast.makeText(activity, activity.getString(R.string.prompt_need_android).replace("%d", "4.0"), Toast.LENGTH_LONG)
					.show();
		} else {
			panel.firstStrongToggle.setSelected(!panel.firstStrongToggle.isSelected());
			AppSettings.setFirstStrong(panel.firstStrongToggle.isSelected());
			if (activity instanceof FiiNote) {
				if (AppSettings.currentNote != null) {
					((FiiNote) activity).noteView.resetLayout();
					((FiiNote) activity).noteView.rtl = !AppSettings.currentNote.rtl;
					((FiiNote) activity).noteView.setRTL(AppSettings.currentNote.rtl);
					if (((FiiNote) activity).noteView.cellEditor != null) {
						((FiiNote) activity).noteView.cellEditor.textBox.rtl = !AppSettings.currentNote.rtl;
						((FiiNote) activity).noteView.cellEditor.textBox.setRTL(AppSettings.currentNote.rtl);
					}
					// Notes that already scroll horizontally skip this step.
					if (!AppSettings.currentNote.isHorizontallyScrolling()) {
						// switching scrolling on and off forces the text to be laid out again
						((FiiNote) activity).noteView.setHorizontallyScrolling(true);
						((FiiNote) activity).noteView.setHorizontallyScrolling(false);
					}
				}
			}
		}
	}
}
