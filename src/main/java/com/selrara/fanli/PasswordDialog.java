/*
 * A password prompt dialog. The constructor inflates the message and a masked input, picks the
 * title by txState, and builds the AlertDialog with do-nothing button listeners. show2 shows the
 * dialog, and bindButtons then swaps each button's view click handler for SubmitClickListener,
 * DismissClickListener or ForgotPasswordClickListener, so a click no longer closes the dialog by
 * itself. These handlers and PasswordSubmitTask share this object's package fields: they read and
 * clear passwordInput and dismiss the dialog. On success they set the title of callback's state
 * and pass the nonce to resultHandler.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

/**
 * 输入密码的对话框
 */
public final class PasswordDialog{
	final Activity activity;

	FanliPanel callback;
	AlertDialog dialog;

	private TextView message;
	EditText passwordInput;
     
	PasswordResultCallback resultHandler;
    public PasswordDialog(Activity activity,FanliPanel callback,PasswordResultCallback resultHandler,boolean txState){
    	this.activity = activity;
    	this.callback=callback;
    	this.resultHandler=resultHandler;
    	
		View view = ViewInflater.inflate(this.activity,R.layout.text);
		message=((TextView)view.findViewById(R.id.content));
		message.setVisibility(View.VISIBLE);
		message.setText(this.activity.getString(R.string.tx_password).replace("%s", this.activity.getString(R.string.app_name)));
		passwordInput=((EditText)view.findViewById(R.id.editValue));
		passwordInput.setLines(1);
		passwordInput.setSingleLine();
		passwordInput.setGravity(Gravity.CENTER_VERTICAL);
		// Masks the typed characters as a password.
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		View capacityTitle=ViewInflater.inflate(this.activity,R.layout.dlg_move_to_title);
		((TextView)capacityTitle.findViewById(R.id.title)).setText(txState?R.string.tixian:R.string.fanli_set_ali);
		capacityTitle.findViewById(R.id.right_btn).setVisibility(View.GONE);
		dialog=new AlertDialog.Builder(activity).setView(view).setCustomTitle(capacityTitle).setNegativeButton(android.R.string.cancel, new NegativeClickListener(this)).setPositiveButton(R.string.next_step, new NextStepClickListener(this)).setCancelable(true).setOnCancelListener(new EmptyCancelListener(this)).setNeutralButton(R.string.forget_password, new ForgetButtonClickListener(this)).create();
		passwordInput.requestFocus();
    }
    final void bindButtons(){
		DialogUtils.styleDialogButtons(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SubmitClickListener(this));
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new DismissClickListener(this));
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new ForgotPasswordClickListener(this));
    }
    public final void show2(){
    	// OnShowListener needs API 8, and getButton only returns the buttons once the dialog has
    	// been shown, so binding waits for onShow.
    	if(Build.VERSION.SDK_INT>=8){
    		dialog.setOnShowListener(new PasswordDialogShowListener(this));
    	}
    	dialog.show();
		// On older versions the buttons are bound straight after show().
		if(Build.VERSION.SDK_INT<8){
			bindButtons();
		}
    }
    
}
