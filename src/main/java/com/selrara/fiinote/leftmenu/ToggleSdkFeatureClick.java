/*
 * Toggles right-to-left text: flips the rtl icon, applies its state to the note and refreshes the
 * template line.
 */
package com.selrara.fiinote.leftmenu;

import android.os.Build;
import android.view.View;

import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class ToggleSdkFeatureClick implements View.OnClickListener {
	final PropertiesPanel menu;
	final FiiNote note;

	ToggleSdkFeatureClick(PropertiesPanel menu, FiiNote note) {
		this.menu = menu;
		this.note = note;
	}

	@Override
	public final void onClick(View view) {
		// API level 14 is Android 4.0. On older devices the icon is left unchanged and a toast
		// shows the prompt with "%d" replaced by "4.0".
		if (Build.VERSION.SDK_INT < 14) {
			String prompt = this.note.getString(R.string.prompt_need_android);
			this.note.showToast((CharSequence) prompt.replace("%d", "4.0"), 1);
		} else {
			this.menu.rtlIcon.setSelected(!this.menu.rtlIcon.isSelected());
			NoteDocument.applyRtl(this.note, this.menu.rtlIcon.isSelected());
			this.menu.refreshTemplate();
		}

	}
}
