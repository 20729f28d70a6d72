/*
 * Builds and shows the dialog that splits note text into a list. It fills the edit field with the
 * given text and shows the prompt with its first ';' drawn as the line-break icon. It seeds the
 * two checkboxes from settings and wires the title button to insert that icon. OK goes to
 * ConfirmListSaveListener, which reads the field and both checkboxes. Cancel only hides the
 * keyboard.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.category.DrawableSpan;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

public final class ListModeDialog {

	public static void showListModeDialog(final FiiNote note, CharSequence originalText) {
		final View view = ViewInflater.inflate(note, R.layout.dlg_listmode);
		String promptText = note.getString(R.string.prompt_separate_list);
		// the ';' in the prompt is shown as the line-break icon
		int start = promptText.indexOf(';');
		// Only the first ';' is replaced. For example, "Tap ; to split" becomes "Tap ", then the
		// icon, then " to split". A prompt without ';' is shown as plain text.
		CharSequence contentText;
		if (start == -1) {
			contentText = promptText;
		} else {
			// When ';' is the first char, the prefix is empty.
			contentText = new SpannableStringBuilder(start == 0 ? "" : promptText.substring(0, start));
			SpannableStringBuilder sp = new SpannableStringBuilder("\uFFFC");
			sp.setSpan(new DrawableSpan(note.getResources().getDrawable(R.drawable.huanhang_b), 0, -2), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			((SpannableStringBuilder) contentText).append(sp);
			((SpannableStringBuilder) contentText).append(promptText.substring(start + 1));
		}
		((TextView) view.findViewById(R.id.content)).setText(contentText);
		final EditText et = (EditText) view.findViewById(R.id.editValue);

		View titleView = ViewInflater.inflate(note, R.layout.dlg_move_to_title);
		final TextView cat_title = ((TextView) titleView.findViewById(R.id.title));
		cat_title.setText(R.string.list);

		// The original text is placed unchanged, with the cursor at its start.
		et.setText(originalText);
		et.setSelection(0);

		final CheckedTextView list_default = (CheckedTextView) view.findViewById(R.id.todo_default);
		final CheckedTextView list_sort = (CheckedTextView) view.findViewById(R.id.todo_sort);

		// The sort label is joined from three strings, with the %s in the "by" string replaced by
		// the to-do word.
		list_sort.setText(note.getString(R.string.sort_) + " " + note.getString(R.string.by_).replace("%s", note.getString(R.string.todo)));

		// Both checkboxes start from stored settings, which ConfirmListSaveListener writes back on
		// OK.
		list_default.setChecked(AppSettings.getInstance(note).listTodo);
		list_sort.setChecked(AppSettings.getInstance(note).listSortTodo);

		list_default.setOnClickListener(new DefaultToggleListener(list_default));
		list_sort.setOnClickListener(new SortToggleListener(list_sort));

		Button right_btn = ((Button) titleView.findViewById(R.id.right_btn));
		right_btn.setVisibility(View.VISIBLE);
		SpannableStringBuilder sp = new SpannableStringBuilder("\uFFFC");
		sp.setSpan(new DrawableSpan(note.getResources().getDrawable(R.drawable.huanhang_b), 0, -2), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		right_btn.setText(sp);
		right_btn.setOnClickListener(new InsertLineBreakListener(et, note));

		// The dialog cannot be cancelled by back or an outside touch, and its cancel listener does
		// nothing.
		final AlertDialog dialog = new AlertDialog.Builder(note).setView(view).setCancelable(false)
				.setCustomTitle(titleView).setNegativeButton(android.R.string.cancel, new ListCancelListener(et))
				.setPositiveButton(android.R.string.ok, new ConfirmListSaveListener(et, list_default, list_sort, note)).setOnCancelListener(new NoOpCancelListener())
				.create();
		// The soft keyboard is forced visible so typing can start at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.show();

	}
}
