/*
 * When its animation ends, this listener readies the title field for typing. Given an editor
 * state, it selects all text when a title override is set. It then focuses the field, asks for the
 * soft keyboard and restarts input. Without an editor state it does nothing.
 */
package com.selrara.fiinote.editor.topmenu;

import android.view.animation.Animation;

import com.selrara.fiinote.config.AppSettings;

final class ShowInputAnimationListener implements Animation.AnimationListener {
	final TitleBarController owner;

	ShowInputAnimationListener(TitleBarController owner) {
		this.owner = owner;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		if (AppSettings.editorState != null) {
			if (AppSettings.editorState.titleOverride != null && AppSettings.editorState.titleSet) {
				owner.titleText.selectAll();
			}
			owner.titleText.requestFocus();
			owner.editor.inputMethodManager.showSoftInput(owner.titleText, 0);
			try {
				owner.editor.inputMethodManager.restartInput(owner.titleText);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
