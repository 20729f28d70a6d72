/*
 * Builds a cache dialog with one checkable option, which starts from AppSettings'
 * autoDeleteOffline. It has a custom title whose right-hand button is hidden. Tapping the option
 * toggles it through CheckToggleListener. OK hands the checked view and the activity to
 * SetCheckedClickListener, and Cancel uses NoOpClickListener2. The dialog is built once in the
 * constructor and only displayed by show.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class CacheDialog{
	
	private final AlertDialog dialog;
	
	public CacheDialog(final Activity activity){
		
		final View layout=ViewInflater.inflate(activity,R.layout.dlg_cache);
		final CheckedTextView autoDel=(CheckedTextView)layout.findViewById(R.id.auto_del_offline);
		autoDel.setChecked(AppSettings.getInstance(activity).autoDeleteOffline);
		autoDel.setOnClickListener(new CheckToggleListener(this, autoDel));
		
		final View title=ViewInflater.inflate(activity, R.layout.dlg_move_to_title);
		((TextView)title.findViewById(R.id.title)).setText(R.string.cache_management);
		// The shared title layout has a right button that this dialog does not use.
		title.findViewById(R.id.right_btn).setVisibility(View.GONE);
		
		final AlertDialog.Builder builder=new AlertDialog.Builder(activity)
		.setCustomTitle(title)
		.setView(layout)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new SetCheckedClickListener(this, autoDel, activity))
		.setNegativeButton(android.R.string.cancel, new NoOpClickListener2(this));
		dialog=builder.create();
	}
	
	public final void show(){
		dialog.show();
	}
	
}
