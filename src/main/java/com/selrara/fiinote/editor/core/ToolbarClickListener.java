package com.selrara.fiinote.editor.core;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;

final class ToolbarClickListener implements View.OnClickListener {
    final EditorTouchHandler panel;
    final int row;
    final int col;

    ToolbarClickListener(EditorTouchHandler panel2, int row2, int col2) {
        this.panel = panel2;
        this.row = row2;
        this.col = col2;
    }

    @Override 
    public final void onClick(View v) {
        // Selects the tapped swatch, then redraws the drawing layer (at once only when the current
        // page is active) and resets the handler's touch state.
        this.panel.host.getColorPicker().select(this.row, this.col);
        this.panel.invalidateCanvas(AppSettings.currentPage != null && AppSettings.currentPage.isActive());
        this.panel.reset();
    }
}
