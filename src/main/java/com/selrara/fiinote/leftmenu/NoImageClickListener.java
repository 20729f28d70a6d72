/*
 * Click handler for the no-image choice in the widget background picker. It unchecks the image
 * radio, checks the color radio and closes the sub view it was given.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.widget.WidgetConfigure;

final class NoImageClickListener implements View.OnClickListener {
    final WidgetBackgroundConfig owner;
    final View placeholderView;
    final WidgetConfigure configure;

    NoImageClickListener(WidgetBackgroundConfig owner, WidgetConfigure widgetConfigure, View view) {
        this.owner = owner;
        this.configure = widgetConfigure;
        this.placeholderView = view;
    }

    @Override
    public final void onClick(View v) {
        this.configure.bgImageRadio.setChecked(false);
        this.configure.bgColorRadio.setChecked(true);
        this.configure.closeSubView(this.placeholderView);
    }
}
