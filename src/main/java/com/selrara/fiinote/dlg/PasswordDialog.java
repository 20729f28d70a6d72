/*
 * Collects a page password and hint and applies them. The constructor builds the dialog and offers
 * the last saved hint as a tappable link; show binds OK and Cancel so that submit, not the default
 * handler, decides when it closes. submit validates in a fixed order and may need extra OK presses
 * for the confirm field and the acknowledgement box. It then stores the password hash and hint in
 * AppSettings and either encrypts the open editor page or hands the chosen browser pages to
 * PasswordChangeTask.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartabex.freenote.R;

public final class PasswordDialog {
	AlertDialog dialog;
	/**
	 * Package-visible so HintClickListener can fill it.
	 */
	EditText hintInput;
	private TextView lastSetHint;
	/**
	 * Notebook and page list handed to PasswordChangeTask when the dialog runs from the browser.
	 */
	com.selrara.fiinote.config.NotebookManager profile;
	String[] pageList;
	private View oldPasswordBar;
	private EditText oldPasswordInput;
	private EditText passwordInput;
	private View confirmBar;
	private EditText confirmInput;
	final Activity activity;
	private View layout;
	/**
	 * Acknowledgement box; submit requires it checked before storing anything.
	 */
	private CheckedTextView knowCheck;

	public PasswordDialog(Activity activity,
			com.selrara.fiinote.config.NotebookManager profile,
			String[] pageList, boolean showOldPassword) {
		super();
		this.activity = activity;
		this.profile = profile;
		this.pageList = pageList;

		layout = com.selrara.fiinote.layout.ViewInflater.inflate(
				this.activity, R.layout.dlg_lock);
		knowCheck = (CheckedTextView) layout.findViewById(R.id.i_know);
		knowCheck.setOnClickListener(new KnowCheckClickListener(this));
		oldPasswordInput = (EditText) layout.findViewById(R.id.old_password);
		passwordInput = (EditText) layout.findViewById(R.id.password);
		confirmInput = (EditText) layout.findViewById(R.id.password2);
		hintInput = (EditText) layout.findViewById(R.id.password_hint);
		confirmBar = layout.findViewById(R.id.password2_bar);
		oldPasswordBar = layout.findViewById(R.id.old_password_bar);
		lastSetHint = (TextView) layout.findViewById(R.id.lastsetHint);

		// The old-password row is shown only on request; its text is read in submit and passed on
		// to PasswordChangeTask.
		if (showOldPassword)
			oldPasswordBar.setVisibility(View.VISIBLE);
		// With no saved hint the link is hidden; otherwise it is underlined in the accent color
		// and tapping it copies the hint into the hint field.
		final String st = com.selrara.fiinote.config.AppSettings
				.getInstance((Context) null).lastSetHint;

		if (st == null)
			lastSetHint.setVisibility(View.GONE);
		else {
			lastSetHint.setVisibility(View.VISIBLE);
			final String h = com.selrara.fiinote.config.AppSettings
					.getInstance((Context) null).lastSetHint;
			android.graphics.Paint p = lastSetHint.getPaint();
			p.setUnderlineText(true);
			lastSetHint.setTextColor(com.selrara.fiinote.config.AppSettings
					.getInstance(this.activity).accentColor);

			lastSetHint.setText(h);
			lastSetHint.setSelected(true);
			lastSetHint.setOnClickListener(new HintClickListener(this, h));
		}
		dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setTitle(R.string.encrypt_page)
				.setNegativeButton(android.R.string.cancel,
						new NoOpNegativeListener(this))
				.setPositiveButton(android.R.string.ok, new NoOpPositiveListener(this))
				.setCancelable(true)
				.setOnCancelListener(new PasswordCancelListener(this)).create();
		passwordInput.requestFocus();

	}

	/**
	 * Replacing the buttons' click listeners means OK runs submit and the dialog stays open
	 * whenever validation fails.
	 */
	final void bindButtons() {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(
				new PasswordOkClickListener(this));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(
				new PasswordCancelClickListener(this));
	}

	final void hideKeyboard() {
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(oldPasswordInput);
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(passwordInput);
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(confirmInput);
		com.selrara.fiinote.util.CommonUtils.hideKeyboard(hintInput);
	}

	/**
	 * From API 8 the buttons are bound in a show listener; below it they are bound right after
	 * show.
	 */
	public void show() {

		if (Build.VERSION.SDK_INT >= 8)
			dialog.setOnShowListener(new PasswordDialogShowListener(this));
		dialog.show();

		if (Build.VERSION.SDK_INT < 8)
			bindButtons();
		Window w = dialog.getWindow();
		if (w != null) {
			WindowManager.LayoutParams lp = w.getAttributes();
			// Height is fixed at 350 density units, e.g. density 2 gives 700 pixels.
			lp.height = (int) (com.selrara.fiinote.config.AppSettings.density * 350);
			w.setAttributes(lp);
		}
	}

	/**
	 * Each failed check sets an error on one field and returns with the dialog still open.
	 */
	public void submit() {

		String old = oldPasswordInput.getText().toString().trim();
		String text = passwordInput.getText().toString().trim();
		if (text.length() == 0) {
			passwordInput.requestFocus();
			passwordInput.setError(activity
					.getString(R.string.password_invalid));
			return;
		}
		{
			final String hint = hintInput.getText().toString().trim();
			if (hint.length() == 0) {
				hintInput.requestFocus();
				hintInput.setError(activity
						.getString(R.string.password_hint_hint));
				return;
			}
			// A hint equal to the password ignoring case is refused, e.g. password Cat with hint
			// cat.
			if (hint.equalsIgnoreCase(text)) {
				hintInput.requestFocus();
				hintInput.setError(activity
						.getString(R.string.password_hint_err));
				return;
			}
			// On an unregistered device the first OK only ticks the box, scrolls to it and asks
			// for another press; the next OK calls AttachmentHelper.checkAndPrompt and nothing is
			// stored.
			if (!com.selrara.fiinote.config.AppSettings.isDeviceRegistered(activity)) {
				
				hideKeyboard();
				
				if(!knowCheck.isChecked()){
					knowCheck.setChecked(true);
					if(layout instanceof ScrollView){
						oldPasswordInput.clearFocus();
						passwordInput.clearFocus();
						confirmInput.clearFocus();
						hintInput.clearFocus();
						knowCheck.setFocusableInTouchMode(true);
						knowCheck.requestFocus();
						((ScrollView)layout).fullScroll(ScrollView.FOCUS_DOWN);
					}
					Toast.makeText(activity, R.string.prompt_click_ok_again, Toast.LENGTH_SHORT).show();
					return;
				}
				com.selrara.fiinote.editor.AttachmentHelper.checkAndPrompt(activity, true);
				return;
			}
			// If the new hash matches the stored one no confirmation is asked; otherwise the first
			// OK only reveals the confirm row.
			String newPassHash = "" + com.selrara.fiinote.util.CommonUtils.hash(text);
			if ((!newPassHash.equals(com.selrara.fiinote.config.AppSettings
					.getInstance(activity).passwordMD5))
					&& (confirmBar.getVisibility() == View.GONE)) {
				confirmBar.setVisibility(View.VISIBLE);

				confirmInput.requestFocus();
				confirmInput.setError(activity
						.getString(R.string.password_reenter));
				return;
			}

			// Once visible, the confirm text must be non-empty and equal to the password.
			if (confirmBar.getVisibility() == View.VISIBLE) {

				String confirm = confirmInput.getText().toString().trim();
				if (confirm.length() == 0) {
					confirmInput.requestFocus();
					confirmInput.setError(activity
							.getString(R.string.password_reenter));
					return;
				}

				if (!text.equals(confirm)) {
					confirmInput.requestFocus();
					confirmInput.setError(activity
							.getString(R.string.password_diff_password));
					return;
				}
			}
			hideKeyboard();
			
			// Same two-press acknowledgement as above: an unchecked box is ticked and OK must be
			// pressed again.
			if(!knowCheck.isChecked()){
				knowCheck.setChecked(true);
				if(layout instanceof ScrollView){
					oldPasswordInput.clearFocus();
					passwordInput.clearFocus();
					confirmInput.clearFocus();
					hintInput.clearFocus();
					knowCheck.setFocusableInTouchMode(true);
					knowCheck.requestFocus();
					((ScrollView)layout).fullScroll(ScrollView.FOCUS_DOWN);
				}
				Toast.makeText(activity, R.string.prompt_click_ok_again, Toast.LENGTH_SHORT).show();
				return;
			}
			

			// Hash and hint are stored before the page is changed, so they persist even if
			// encryption or saving below fails.
			com.selrara.fiinote.config.AppSettings.setPasswordMd5(newPassHash);
			com.selrara.fiinote.config.AppSettings.setLastSetHint(hint);
			if(activity instanceof com.selrara.fiinote.editor.FiiNote){
				// In the editor, a missing or already encrypted page is left as is, an empty page
				// gets a toast, and any other page is encrypted with the plain password.
				if( com.selrara.fiinote.config.AppSettings.editorState==null||com.selrara.fiinote.config.AppSettings.editorState.encoded)
					;
				else if (com.selrara.fiinote.config.AppSettings.editorState.isEmpty())
					((com.selrara.fiinote.editor.FiiNote)activity).showToast(activity.getString(R.string.empty_page), 1);
				else{
	    	        	   try{
	    	        		   com.selrara.fiinote.config.AppSettings.editorState.encryptContent(text);
	    	        		   if(!com.selrara.fiinote.config.AppSettings.editorState.titleSet)
	    	        			   com.selrara.fiinote.config.AppSettings.editorState.titleOverride = null;
	    	        			   
	    	        		   // The hint is kept in cipherIv, and the page is flagged encrypted
	    	        		   // and changed with sourcePath cleared before saving.
	    	        		   com.selrara.fiinote.config.AppSettings.editorState.cipherIv = hint;
	    	        		   com.selrara.fiinote.config.AppSettings.editorState.encoded =true;
	    	        		   com.selrara.fiinote.config.AppSettings.editorState.sourcePath = null;
		    	        	   com.selrara.fiinote.config.AppSettings.editorState.dirty = com.selrara.fiinote.config.AppSettings.editorState.textChanged = com.selrara.fiinote.config.AppSettings.editorState.document.changed=true;
		    	        	   // A failed save returns with the dialog open; success marks a
		    	        	   // pending save and reopens the current page.
		    	        	   if(!com.selrara.fiinote.config.AppSettings.editorState.save(activity, false, true,true))
		    	        		   return;
		    	        	   
		    	        	   com.selrara.fiinote.config.AppSettings.pendingSave = true;

		          	          	  com.selrara.fiinote.config.AppSettings.releaseGesture();
		          	          	  ((com.selrara.fiinote.editor.FiiNote)activity).openPage(((com.selrara.fiinote.editor.FiiNote)activity).getCurrentPage(), 0L, -1, null, -1, false, true);
	    	        		   
	    	        	   }catch(Exception e){
	    	        		   // Any exception shows a save error and leaves the dialog open.
	    	        		   Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	    	        		   return;
	    	        	   }
                }
				
			}else if (activity instanceof com.selrara.fiinote.browser.BrowserActivity){
			// From the browser the change runs as PasswordChangeTask in a progress dialog, which
			// dismisses this dialog when the task finishes.
			new TaskProgressDialog<Boolean>(activity,
					R.string.prompt_processing, -1, new PasswordChangeTask(this,
							old, text, hint)).show();
			return;
			}
		}
		// Reached for the editor and any other host, closing the dialog after the page work or
		// with nothing more done.
		dialog.dismiss();
	}
}
