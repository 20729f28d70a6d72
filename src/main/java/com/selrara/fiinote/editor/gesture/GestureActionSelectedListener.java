/*
 * Shows the input that the chosen action needs. Action 18 shows the app spinner and loads the app
 * list the first time. Actions up to 7 show a text field preset to "1", and actions 8 and 9 show
 * an empty one. Any other action hides the field and the keyboard.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.util.CommonUtils;

final class GestureActionSelectedListener implements AdapterView.OnItemSelectedListener {

	final GestureEditDialog editor;

	GestureActionSelectedListener(GestureEditDialog editor) {
		this.editor = editor;
	}

	public void onItemSelected(AdapterView<?> parent,View view, int position, long id){
		// Spinner positions start at 0 while action codes start at 1, so position 17 is action 18.
		int action = position + 1;
		if (action == 18) {
			editor.infoEdit.setVisibility(View.GONE);
			editor.appSpinner.setVisibility(View.VISIBLE);
			// The flag keeps later picks of action 18 from rebuilding the list; the dialog
			// constructor also sets it when it restores a saved app.
			if(!editor.appsLoaded) {
				editor.appsLoaded = true;
				editor.appEntries = CreateGestureActivity.populateAppList(editor.appSpinner.getContext(), editor.appSpinner, null);
			}
		}else {
			editor.appSpinner.setVisibility(View.GONE);
			if(action <= 7) {
				editor.infoEdit.setText("1");
				editor.infoEdit.setVisibility(View.VISIBLE);
			}else if(action == 8 || action == 9) {
				editor.infoEdit.setText("");
				editor.infoEdit.setVisibility(View.VISIBLE);
			}else {
				CommonUtils.hideKeyboard(editor.infoEdit);
				editor.infoEdit.setVisibility(View.GONE);
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

}
