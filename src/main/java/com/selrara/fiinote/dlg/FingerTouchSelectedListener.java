/*
 * Keeps the stylus dialog's controls consistent when the finger-touch spinner changes. Position 0
 * means fingers draw with the pen. In that case it clears the hand icon, moves the palm spinner
 * off "forever" back to the stored auto-palm choice, and if that leaves palm rejection off, it
 * forces the gesture option on and disables it. Any other position forces the palm spinner to
 * "forever", re-enables the gesture option unchecked and shows the hand icon.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class FingerTouchSelectedListener implements AdapterView.OnItemSelectedListener {
    final StylusSettingsDialog owner;
    final TextView subtitleView;
    final Spinner palmSpinner;
    final Context context;
    final CheckedTextView gestureView;

    FingerTouchSelectedListener(StylusSettingsDialog owner, TextView subtitleView, Spinner palmSpinner, Context context, CheckedTextView gestureView) {
        this.owner = owner;
        this.subtitleView = subtitleView;
        this.palmSpinner = palmSpinner;
        this.context = context;
        this.gestureView = gestureView;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            subtitleView.setCompoundDrawables(null, null, null, null);
            // Position 5 is "forever". The stored autoPalm minutes 0, 5, 15 and 30 map to
            // positions 0 to 3, and any other value maps to 4; for example, autoPalm 15 selects
            // position 2.
            if (palmSpinner.getSelectedItemPosition() == 5) {
                palmSpinner.setSelection(AppSettings.getInstance(context).autoPalm == 0 ? 0 :
                        (AppSettings.getInstance(context).autoPalm == 5 ? 1 :
                                (AppSettings.getInstance(context).autoPalm == 15 ? 2 :
                                        (AppSettings.getInstance(context).autoPalm == 30 ? 3 : 4))));
            }
            if (palmSpinner.getSelectedItemPosition() == 0) {
                gestureView.setChecked(true);
                CommonUtils.setEnabledWithAlpha(gestureView, false);
            }
        } else {
            if (palmSpinner.getSelectedItemPosition() != 5) {
                palmSpinner.setSelection(5);
            }
            gestureView.setChecked(false);
            CommonUtils.setEnabledWithAlpha(gestureView, true);
            // A new drawable is built from the constant state so this label does not share mutable
            // drawable state with other users of the resource.
            subtitleView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.hand_b).getConstantState().newDrawable(), null, null, null);
        }
    }
}
