/*
 * Switches the gesture screen between the info text field and the app list as the action changes,
 * and sets the field's default text.
 */
package com.selrara.fiinote.editor.gesture;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.util.CommonUtils;

final class ActionSelectionListener implements AdapterView.OnItemSelectedListener {
  final CreateGestureActivity activity;

  ActionSelectionListener(CreateGestureActivity activity) {
    super();
    this.activity = activity;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    // Spinner positions are 0-based and actions 1-based, so position 8 is action 9.
    int action = position + 1;
    // action 18 launches an app, so the app list replaces the text field
    if (action == 18) {
      activity.infoEdit.setVisibility(View.GONE);
      activity.appSpinner.setVisibility(View.VISIBLE);
      // The app list loads once, on the first choice of action 18, and its encoded names are kept
      // for addGesture.
      if (!activity.appListLoaded) {
        activity.appListLoaded = true;
        activity.appNames =
            CreateGestureActivity.populateAppList(activity.appSpinner.getContext(),
                activity.appSpinner, null);
      }
    } else {
      activity.appSpinner.setVisibility(View.GONE);
      // Actions 1 to 7 get "1", actions 8 and 9 an empty field, and every other action hides the
      // keyboard and the field; the text is overwritten on each selection.
      if (action <= 7) {
        activity.infoEdit.setText("1");
        activity.infoEdit.setVisibility(View.VISIBLE);
      } else if (action == 8
          || action == 9) {
        activity.infoEdit.setText("");
        activity.infoEdit.setVisibility(View.VISIBLE);
      } else {
        CommonUtils.hideKeyboard(activity.infoEdit);
        activity.infoEdit.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }
}
