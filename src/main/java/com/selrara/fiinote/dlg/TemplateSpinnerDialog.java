/*
 * Lets the user pick, from a spinner, the template tied to a title, out of all templates including
 * built-ins. The current template is looked up first so the spinner opens on it. That starting
 * index is passed to SpinnerConfirmListener, which stores a choice only when it differs.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class TemplateSpinnerDialog {
	private final AlertDialog.Builder builder;

	public TemplateSpinnerDialog(Activity activity, String title,
			View.OnClickListener listener) {
		// For "##calendar/" the current template is found by the name in
		// NotePreferences.ntpServer. Other titles ask the store NoteRegistry picks for them.
		NoteMeta selected = "##calendar/".equals(title) ? TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null)
				: NoteRegistry.storeOf(title).getTemplate(NoteRegistry.stripSection(title));

		View dialogView = ViewInflater.inflate(activity, R.layout.dlg_template2);

		NoteMeta[] list = TemplateManager.getInstance().getAllWithBuiltins();
		CharSequence[] chars = new CharSequence[list.length];
		int selectedIndex = 0;

		for (int i = 0; i < chars.length; i++) {
			// Entries are compared by identity, so the current template is found only if it is the
			// same object as the list entry. With no match, the spinner starts at position 0.
			if (selected == list[i])
				selectedIndex = i;

			chars[i] = list[i].describe(activity);
		}

		ListItemArrayAdapter<CharSequence> adp = new ListItemArrayAdapter<CharSequence>(
				activity, R.layout.spinner_list_item, android.R.id.text1, chars);

		Spinner choice = (Spinner) dialogView.findViewById(R.id.template_l);

		choice.setAdapter(adp);
		choice.setSelection(selectedIndex);

		builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.template_name)
				.setView(dialogView)
				.setCancelable(true)
				.setPositiveButton(
						android.R.string.ok,
						new SpinnerConfirmListener(this, choice, selectedIndex, title, activity, list, listener))
				.setNegativeButton(android.R.string.cancel,
						new SpinnerCancelListener(this));

	}

	/**
	 * Each call has the builder create and show a new dialog.
	 */
	public void show(){		
		builder.show();
	}
}
