/*
 * Runs when the stylus settings dialog is confirmed. It copies each checkbox and spinner choice
 * into AppSettings, refreshes the editor when the context is FiiNote, then re-enables editing on
 * the settings panel.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.SettingsPanel2;

final class OptionsApplyListener implements DialogInterface.OnClickListener {
	final StylusSettingsDialog owner;
	final CheckedTextView smallLassoCheck;
	final CheckedTextView immersiveCheck;
	final CheckedTextView pointerCheck;
	final Context context;
	final Spinner palmRejectedSpinner;
	final Spinner autoPalmSpinner;
	final CheckedTextView gestureCheck;
	final Spinner penButtonSpinner;
	final SettingsPanel2 panel;

	OptionsApplyListener(StylusSettingsDialog owner, CheckedTextView smallLassoCheck,
			CheckedTextView immersiveCheck, CheckedTextView pointerCheck, Context context,
			Spinner palmRejectedSpinner, Spinner autoPalmSpinner, CheckedTextView gestureCheck,
			Spinner penButtonSpinner, SettingsPanel2 panel) {
		this.owner = owner;
		this.smallLassoCheck = smallLassoCheck;
		this.immersiveCheck = immersiveCheck;
		this.pointerCheck = pointerCheck;
		this.context = context;
		this.palmRejectedSpinner = palmRejectedSpinner;
		this.autoPalmSpinner = autoPalmSpinner;
		this.gestureCheck = gestureCheck;
		this.penButtonSpinner = penButtonSpinner;
		this.panel = panel;
	}

	@Override
	public final void onClick(DialogInterface di, int id) {
		AppSettings.setUseSmallLasso(smallLassoCheck.isChecked());
		AppSettings.setImmersive(immersiveCheck.isChecked());
		AppSettings.setShowPointer(pointerCheck.isChecked());
		// Reapplies the current view mode after the immersive and pointer flags change. This is
		// skipped when the context is not FiiNote.
		if(context instanceof FiiNote) {
			((FiiNote)context).applyViewMode(((FiiNote)context).viewMode);
		}
	
		// Position 0 turns palm rejection off and leaves the stored action unchanged. Any other
		// position n stores action n-1, so position 2 stores action 1.
		int v = palmRejectedSpinner.getSelectedItemPosition();
		if(v == 0) AppSettings.setPalmRejected(false);
		else {
			AppSettings.setPalmRejectedAction(v-1);
			AppSettings.setPalmRejected(true);
		}
	
		// Any active palm state is reset, whatever the new setting is.
		AppSettings.palmActive = false;
		AppSettings.palmActiveTime = 0;
		if(context instanceof FiiNote) {
			((FiiNote)context).editor.invalidate();
			((FiiNote)context).scrollView.menuView.invalidate();
		}
	
		int av = autoPalmSpinner.getSelectedItemPosition();
		if(av<5) {
			// Positions 0 to 4 map to 0, 5, 15, 30 and 60, so position 3 stores 30. Higher
			// positions leave the value unchanged.
			AppSettings.setAutoPalm(av==0?0:(av==1?5:(av==2?15:(av==3?30:60))));
		}
	
		// The gesture checkbox is saved only while palm rejection or auto palm is on, as read back
		// after the updates above.
		if(AppSettings.getInstance(context).palmRejected || AppSettings.getInstance(context).autoPalm>0) {
			AppSettings.setUseGesture(gestureCheck.isChecked());
		}
	
		int pv = penButtonSpinner.getSelectedItemPosition();
		AppSettings.setPenButtonAction(pv);
		
		panel.enableEditing();
	}
}
