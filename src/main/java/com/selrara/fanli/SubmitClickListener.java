/*
 * The positive-button handler for PasswordDialog. It checks the trimmed password and starts
 * PasswordSubmitTask under a progress dialog whose cancel button sets the shared OfflineCheckTask
 * flag.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class SubmitClickListener implements View.OnClickListener{
	final PasswordDialog dialog;
	SubmitClickListener(PasswordDialog dialog){
		this.dialog=dialog;
	}
	@Override
	public final void onClick(View v) {
		String password=dialog.passwordInput.getText().toString().trim();
		// An empty or blank password keeps the dialog open with an error on the field, and nothing
		// is sent.
		if(password.length()==0){
			dialog.passwordInput.requestFocus();
			dialog.passwordInput.setError(dialog.activity.getString(R.string.password_invalid));
		}else{
			CommonUtils.hideKeyboard(dialog.passwordInput);
			
			final TaskProgressDialog dialog1=new TaskProgressDialog(dialog.activity, R.string.prompt_processing,-1,null);
			final OfflineCheckTask task=new OfflineCheckTask(dialog.activity, false);
			// The same task object goes to both the cancel listener and the submit task, which
			// links a cancel to the check in onResult.
			DialogUtils.setCancelButton(dialog.activity, dialog1,new PasswordProgressCancelListener(dialog,task, dialog1));
			dialog1.setTask(new PasswordSubmitTask(dialog,password,task));
			dialog1.show();
		}
	}
}
