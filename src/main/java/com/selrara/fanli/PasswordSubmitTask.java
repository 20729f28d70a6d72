/*
 * The task behind PasswordDialog's submit: run fetches a PretxResponse for the password, and
 * onResult handles that response. A non-zero status either closes the dialog for account linking
 * or clears the field and shows an error toast. A zero status copies the response into the shared
 * SyncState under its lock and saves it, then updates the panel title and hands the nonce on.
 */
package com.selrara.fanli;

import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.LinkAccountDialog;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class PasswordSubmitTask implements Task{
	final PasswordDialog owner;
	final String password;
	final OfflineCheckTask task;
	PasswordSubmitTask(PasswordDialog owner,String password,OfflineCheckTask task){
		this.owner=owner;
		this.password=password;
		this.task=task;
	}
	@Override
	public final Object run() {
		return PretxResponse.fetch(password,task);
	}
	@Override
	public final void onResult(Object value) {
		
		PretxResponse response=(PretxResponse)value;
		// When the progress dialog was cancelled, the password dialog stays as it is and nothing
		// is shown.
		if(task.cancelled){
			return;
		}
		if(response.status!=0){
			if(response.status==999){
				owner.dialog.dismiss();
				LinkAccountDialog.show(owner.activity, 5);
			}else{
				owner.passwordInput.setText("");
				owner.passwordInput.requestFocus();
				
				// Status 3 shows the network error, 997 shows the invalid-password text, and any
				// other non-zero status shows the link-failed text.
				Toast.makeText(owner.activity, response.status==3?R.string.prompt_err_network:(response.status==997?R.string.password_invalid:R.string.prompt_link_failed), Toast.LENGTH_LONG).show();
			}
			
			return;
		}

		SyncState ss=SyncState.getInstance();
		if(ss==null){
			owner.passwordInput.setText("");
			owner.passwordInput.requestFocus();
			
			Toast.makeText(owner.activity, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
			return;
		}
		// The dialog is dismissed before the token check, so a token mismatch still closes the
		// prompt.
		owner.dialog.dismiss();
		synchronized(ss.lock){
			if(ss.token==null||!ss.token.equals(response.token)){
                owner.passwordInput.setText("");
                owner.passwordInput.requestFocus();

                Toast.makeText(owner.activity, R.string.prompt_link_failed, Toast.LENGTH_LONG).show();
				return;
			}
			ss.token=response.token;
			// Example: a time of 1000 and a shareId of 42 give "1000a42".
			ss.expiryToken=System.currentTimeMillis()+"a"+response.shareId;
			ss.majorVersion=response.version;
			ss.maxSize=response.rateLow;
			ss.minSize=response.rateHigh;
			ss.usedCount=response.rateStep;
			ss.pageCount=response.rateLimit;
			ss.pendingCount=response.rateCount;
			ss.save(true);
		}
		owner.callback.state.setTitle(response.signature);
		owner.resultHandler.onResult(response.nonce);
	}
}
