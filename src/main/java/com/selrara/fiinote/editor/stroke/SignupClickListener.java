/*
 * Click handler that first runs the attachment check and then branches on sync sign-in state. With
 * no sync state or no token, it shows a prompt carrying the view's readme text, whose three
 * buttons are wired to the cancel, register and sign-in listeners, each holding this object as
 * owner. Otherwise it opens the readme dialog directly.
 */
package com.selrara.fiinote.editor.stroke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.gartabex.freenote.R;

final class SignupClickListener implements View.OnClickListener {
	final ReadmeView readmeView;
	final Context context;
	SignupClickListener(ReadmeView readmeView,Context context) {
		this.readmeView=readmeView;
		this.context=context;
	}
	@Override
	public void onClick(View v) {
		AttachmentHelper.checkAndPrompt((Activity) context,false);

		String message=readmeView.readmeText();
		// not signed in: offer to sign up or sign in
		if (SyncState.getInstance() == null || SyncState.getInstance().token == null) {
			// Because setCancelable(false) is set, back and outside touches do not dismiss the
			// prompt, so the user must pick one of the three buttons.
			new AlertDialog.Builder( readmeView.getContext()).setTitle(R.string.prompt).setMessage(message).setCancelable(false).setNegativeButton(android.R.string.cancel, new CancelClickListener(this)).setPositiveButton(R.string.signup, new RegisterClickListener(this)).setNeutralButton(R.string.signin, new SignInClickListener(this)).show();
			return;
		}
		
		DialogUtils.showReadmeDialog ((Activity) readmeView.getContext());
		
	}
}
