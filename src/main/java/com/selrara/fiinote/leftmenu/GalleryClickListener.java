/*
 * Click handler for the gallery entry of the widget background picker that WidgetBackgroundConfig
 * sets up; it opens AttachmentHelper's option dialog over the WidgetConfigure screen.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.widget.WidgetConfigure;

final class GalleryClickListener implements View.OnClickListener {
    final WidgetBackgroundConfig owner;
    final WidgetConfigure configure;

    GalleryClickListener(WidgetBackgroundConfig owner, WidgetConfigure widgetConfigure) {
        this.owner = owner;
        this.configure = widgetConfigure;
    }

    @Override
    public final void onClick(View v) {
        AttachmentHelper.showOptionDialog(this.configure, 34, true, false);
    }
}
