/*
 * Handles selections in the home-page spinner of SettingsPanel3. Position 6 changes no setting: it
 * shows a help dialog whose confirmation is handled by HelpDialogListener. Every other position is
 * passed to AppSettings.setHomepage, and the listener acts further only when that call returns
 * true: positions 3 and 4 restart into HomeActivity, and position 5 opens the current activity's
 * menu bar.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class MenuItemSelectListener implements AdapterView.OnItemSelectedListener {
    final Activity activity;
    final SettingsPanel3 menu;

    MenuItemSelectListener(SettingsPanel3 menu, Activity activity) {
        this.menu = menu;
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CommonUtils.hideKeyboard(parent);
        if (position == 6) {
            // Puts the spinner back on the stored home page so entry 6 does not remain shown as
            // the selection.
            this.menu.homePageSpinner.setSelection(AppSettings.getInstance((Context) null).homepage);
            DialogUtils.showConfirmDialog(this.activity, R.string.fl_ssm_help4, this.activity.getString(R.string.fl_ssm_help3), android.R.string.ok, new HelpDialogListener(this));
        } else if (AppSettings.setHomepage(position)) {
            // The activity is refreshed and the navigation state reset before HomeActivity
            // replaces it. Position 3 adds the NOTEBOOK extra; position 4 starts HomeActivity
            // without it.
            if (position == 3 || position == 4) {
                if (this.activity instanceof Refreshable) {
                    ((Refreshable) this.activity).refresh2();
                }
                NavigationHelper.reset();
                Intent intent = new Intent(this.activity, HomeActivity.class);
                if (position == 3) {
                    intent.putExtra("NOTEBOOK", true);
                }
                this.activity.startActivity(intent);
                this.activity.finish();
                // Called after finish so the left-to-right animations replace the default
                // transition.
                this.activity.overridePendingTransition(R.anim.a_left_to_right, R.anim.left_to_right);
            } else if (position == 5) {
                // Activities other than these three only get the setting saved.
                if (this.activity instanceof FiiNote) {
                    ((FiiNote) this.activity).menuBar.open(true);
                } else if (this.activity instanceof BrowserActivity) {
                    ((BrowserActivity) this.activity).popupHelper.open(true);
                } else if (this.activity instanceof CalendarActivity) {
                    ((CalendarActivity) this.activity).menuBar.open(true);
                }
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
