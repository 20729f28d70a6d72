/*
 * Flips the canvas-refresh option: the image's selected state is toggled and saved. In input mode
 * 2, the write session's icons and write area are then redrawn to show it.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

/**
 * 写字设置-切换画布刷新按钮
 */
final class ToggleRefreshClickListener implements View.OnClickListener {
	final HandwriteSettingsPanel parent;
	final ImageView imageView;
	final FiiNote note;

	ToggleRefreshClickListener(HandwriteSettingsPanel parent, ImageView imageView, FiiNote note) {
		this.parent = parent;
		this.imageView = imageView;
		this.note = note;
	}
	

	@Override
	public final void onClick(View v) {
		this.imageView.setSelected(!this.imageView.isSelected());
		AppSettings.setCanvasRefresh(this.imageView.isSelected());
		
		// Outside input mode 2, only the setting changes.
		if (this.note instanceof FiiNote && this.note.inputMode == 2) {
			this.note.editor.writeSession.updateIconColors();
			this.note.editor.writeSession.writeArea.invalidate();
		}
	}
}
