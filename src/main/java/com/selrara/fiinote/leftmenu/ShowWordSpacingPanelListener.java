/*
 * Replaces the word-spacing summary text with its adjustment controls. The summary is hidden, and
 * both the word-spacing panel, looked up in the note activity's layout, and the write speed panel
 * are shown.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

/**
 * 写字设置-显示修改字间距控制按钮
 */
final class ShowWordSpacingPanelListener implements View.OnClickListener {

	final HandwriteSettingsPanel parent;
	final FiiNote note;

	ShowWordSpacingPanelListener(HandwriteSettingsPanel parent, FiiNote note) {
		this.parent = parent;
		this.note = note;
	}

	@Override
	public final void onClick(View v) {
		this.parent.wordSpacingText.setVisibility(View.GONE);
		
		this.note.findViewById(R.id.set_wordspacing_panel).setVisibility(View.VISIBLE);

		this.parent.writeSpeedPanel.setVisibility(View.VISIBLE);
	}
}
