/*
 * Click handler that writes a fixed string into a given TextView. One class can serve any button
 * by being given a different target and text.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

final class SetTextClickListener implements View.OnClickListener {
    final InsertMenuView menu;
    final TextView textView;
    final String text;

    SetTextClickListener(InsertMenuView menuView, TextView targetView, String string) {
        menu = menuView;
        textView = targetView;
        text = string;
    }

    @Override
    public final void onClick(View view) {
        textView.setText(text);
    }
}
