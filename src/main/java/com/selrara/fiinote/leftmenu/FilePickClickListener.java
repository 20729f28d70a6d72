/*
 * Click handler that opens AttachmentHelper's path dialog over the WidgetConfigure screen, so a
 * background image file can be picked.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.widget.WidgetConfigure;

final class FilePickClickListener implements View.OnClickListener {
    final WidgetBackgroundConfig owner;
    final WidgetConfigure configure;

    FilePickClickListener(WidgetBackgroundConfig owner, WidgetConfigure widgetConfigure) {
        this.owner = owner;
        this.configure = widgetConfigure;
    }

    @Override
    public final void onClick(View v) {
        // The filter lists the accepted image extensions as semicolon-separated wildcard patterns.
        AttachmentHelper.showPathDialog(this.configure, 36, "*.jpg;*.png;*.gif;*.bmp", true, null, null);
    }
}
