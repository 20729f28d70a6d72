/*
 * Builds and runs the dialog that edits which action a stored gesture triggers. The constructor
 * inflates the layout, fills the action spinner from the activity's gesture names, and restores
 * the code and argument parsed from the gesture's name. showDialog shows the dialog and rebinds
 * both buttons, so OK runs saveGesture. saveGesture encodes the chosen action and argument into a
 * new name and asks the activity to rename the gesture. The selection listener works on the same
 * appSpinner, infoEdit, appsLoaded and appEntries fields.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.AlertDialog;
import android.content.Context;
import android.gesture.Gesture;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.gartabex.freenote.R;

public final class GestureEditDialog {
	
	private final GestureBuilderActivity activity;
	private Gesture gesture;
	AlertDialog dialog;
	private Spinner actionSpinner;
	Spinner appSpinner;
	EditText infoEdit;
	/**
	 * Set once the app list has been filled, so that picking action 18 again does not rebuild it.
	 */
	boolean appsLoaded;
	/**
	 * Entries of the app spinner, indexed by its position; saveGesture takes the chosen one as the
	 * argument for action 18.
	 */
	String[] appEntries;

	/**
	 * ctx is cast to GestureBuilderActivity, so it must be that activity; name is the gesture's
	 * encoded library name.
	 */
	public GestureEditDialog(Context ctx,Gesture gesture, String name) {
		
		this.activity = (GestureBuilderActivity) ctx;
		this.gesture = gesture;
		
		View content = LayoutInflater.from(ctx).inflate(R.layout.gesture_edit, null);
	    dialog = new AlertDialog.Builder(ctx).setView(content)
	            .setTitle(R.string.edit)
	            .setNegativeButton(android.R.string.cancel,
	                    new GestureEditNegativeListener(this))
	            .setPositiveButton(android.R.string.ok,
	                    new GestureEditOkListener(this))
	            .setCancelable(false)
	            .create();
	    
	    actionSpinner = content.findViewById(R.id.actions);
	    appSpinner = content.findViewById(R.id.apps);
	    infoEdit = content.findViewById(R.id.info);

	    actionSpinner.setAdapter(new ListItemArrayAdapter(activity, R.layout.spinner_list_item,android.R.id.text1, activity.mapper.gestureNames));
	    
        int action = GestureLabels.parseGestureCode(name);
        
        // A name whose code parses to 0 opens with action 9 chosen.
        if (action == 0) action = 9;
        
        // Action codes start at 1 while spinner positions start at 0, so code N is position N - 1.
        // Selected before the listener is set, so the listener does not clear the saved argument
        // put in below; the listener is run once here to show the saved action's input.
        actionSpinner.setSelection(action - 1, false);
	    actionSpinner.setOnItemSelectedListener(new GestureActionSelectedListener(this));
	    actionSpinner.getOnItemSelectedListener().onItemSelected(actionSpinner, null, action - 1, 0);
    
        String txt = GestureLabels.parseGestureArg(name);
		if(txt != null) {
			// For action 18 the saved argument is handed to populateAppList while the app list is
			// rebuilt; for other actions it replaces the text the listener put in the field.
			if (action == 18) {
				infoEdit.setVisibility(View.GONE);
				appSpinner.setVisibility(View.VISIBLE);
				appsLoaded = true;
				appEntries = CreateGestureActivity.populateAppList(appSpinner.getContext(), appSpinner, txt);
			}else
				infoEdit.setText(txt);
		}
	}
	
	// The buttons are rebound so that an invalid entry keeps the dialog open
	final void bindButtons() { 
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new GestureEditSaveListener(this));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new GestureEditCancelListener(this));
	}
	
	public final void showDialog() {
		// From API 8 the buttons are rebound in the show listener, once the dialog's buttons
		// exist; older versions rebind them right after show().
		if(Build.VERSION.SDK_INT >= 8) {
			dialog.setOnShowListener(new GestureEditShowListener(this));
		}
		dialog.show();
		
		if(Build.VERSION.SDK_INT < 8) {
			this.bindButtons();
		}
	}
	
	/**
	 * Takes the action code as spinner position plus one. For 18 the argument is the chosen app
	 * entry, and an empty or out-of-range app selection leaves it null. Otherwise the argument is
	 * the trimmed text. A null result from encodeGesture keeps the dialog open with an error on
	 * the text field.
	 */
	public final void saveGesture() {
		
		String arg = null;
		int action = actionSpinner.getSelectedItemPosition() + 1;
				
		if (action == 18) {
			int pos = appSpinner.getSelectedItemPosition();
			if (appEntries != null && pos >= 0 && pos < appEntries.length)
				arg = GestureLabels.encodeGesture(action , appEntries[pos]);
		}else
             arg = GestureLabels.encodeGesture(action , infoEdit.getText().toString().trim());
		
		if(arg == null) {
			infoEdit.setError(activity.getString(R.string.invalid_format));
		}else {
			activity.renameGesture(gesture, arg);
			dialog.dismiss();
		}
	}
}
