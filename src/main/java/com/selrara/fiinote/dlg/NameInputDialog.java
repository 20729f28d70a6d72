/*
 * Asks for a folder or book name inside a chosen section. The title's right button shows the
 * section and opens FolderPopupListener, whose menu updates selectedFolder and the hint.
 * NameConfirmListener reads selectedFolder when OK is pressed and reports through NameCallback.
 * NameCancelListener closes the dialog without calling it.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NameInputDialog {
	protected AlertDialog dialog;
	/**
	 * Current section key, starting as the fd argument. FolderPopupListener preselects notes only
	 * when this is the notes literal itself.
	 */
	public String selectedFolder;
	
	public NameInputDialog(final Context context, String fd, final NameCallback obj, final boolean new_folder, final String initialName) {
		selectedFolder = fd;

		View layout = ViewInflater.inflate(context, R.layout.text);
		TextView tView = (TextView)layout.findViewById(R.id.content);
		tView.setVisibility(View.GONE);

		EditText etext = (EditText)layout.findViewById(R.id.editValue);
		etext.setLines(1);
		etext.setSingleLine();
		etext.setGravity(Gravity.CENTER_VERTICAL);

		// The hint is the default a blank entry will produce. New folders get a fresh default,
		// renames with an initial name get a default derived from the sanitized name, and
		// otherwise the hint is empty.
		if(new_folder)
			etext.setHint(NoteRegistry.storeOf(selectedFolder).defaultName(context));
		else if(initialName != null)
			etext.setHint(NoteRegistry.storeOf(selectedFolder).defaultName(
					context, CommonUtils.sanitizeName(initialName)));
		else
			etext.setHint("");
		
		View buttons = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		((TextView)(buttons.findViewById(R.id.title))).setText(new_folder ? R.string.new_folder : R.string.new_book);
		Button button = (Button)buttons.findViewById(R.id.right_btn);
		
		button.setText(NoteRegistry.sectionDisplayName(context, selectedFolder)+" /");
		buttons.findViewById(R.id.right_btn).setOnClickListener(new FolderPopupListener(this, context, button,
				new_folder, etext, initialName));
		
		dialog = new AlertDialog.Builder(context).setView(layout).setCancelable(false).setCustomTitle(buttons)
		.setNegativeButton(android.R.string.cancel, new NameCancelListener(this, etext))
		.setPositiveButton(android.R.string.ok, new NameConfirmListener(this, etext, new_folder, context, initialName, obj)).create();
	
		// OR-ing these state values gives 5, which equals SOFT_INPUT_STATE_ALWAYS_VISIBLE, so the
		// keyboard comes up with the dialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
	
	public final void show() { dialog.show(); }
}
