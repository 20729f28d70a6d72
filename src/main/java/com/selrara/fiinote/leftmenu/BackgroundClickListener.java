/*
 * Click handler for one preset background: it stores its fixed file name in the owning
 * WidgetConfigure and redraws the preview.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

final class BackgroundClickListener implements View.OnClickListener {
    final WidgetBackgroundConfig owner;
    private String value;

    public BackgroundClickListener(WidgetBackgroundConfig owner, String value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        // Assigned before updatePreview so the preview uses the newly chosen name.
        this.owner.configure.bgFileName = this.value;
        this.owner.configure.updatePreview();
    }
}
