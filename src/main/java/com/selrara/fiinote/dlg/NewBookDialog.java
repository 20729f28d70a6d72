/*
 * Builds the non-cancelable new-notebook AlertDialog, with a hinted name field, an autocompleting
 * folder field, a template spinner, a lock toggle and a compound-tags title button. Its views go
 * to CreateBookPositiveListener, which reads them only when OK is pressed. The AlertDialog is the
 * only state kept, and show and CreateTagsClickListener use it.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.layout.ListItemArrayAdapter;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class NewBookDialog {
	final AlertDialog dialog;
	
	public NewBookDialog(Activity activity, final CategoryPanel callback,  NotebookManager book, int color) {
		// The hint shows the generated name that an empty entry would get at top level.
		final String defaultName = book.newPageName(activity, null);
		View dlg = ViewInflater.inflate(activity,R.layout.dlg_newbook);
		final TextView nameView = (TextView) dlg.findViewById(R.id.name);
		nameView.setHint(defaultName);
		View locked = dlg.findViewById(R.id.set_locked);
		View lockedt = dlg.findViewById(R.id.set_locked_txt);
		ToggleSelectedClickListener ol =  new ToggleSelectedClickListener(this, locked);
		locked.setOnClickListener(ol);
		lockedt.setOnClickListener(ol);
		// When a link is stored for ##all under this prefix, the toggle is shown selected and
		// disabled. CreateBookPositiveListener then sees it as selected.
		if(LinkStore.INSTANCE.getLink(book.getPrefix(), "##all") != null) {
			locked.setSelected(true);
			CommonUtils.setEnabledWithAlpha(locked, false);
			CommonUtils.setEnabledWithAlpha(lockedt, false);
		}
		final TextView folder1 = ((TextView) dlg.findViewById(R.id.folder1));
		final AutoCompleteTextView folder2 = ((AutoCompleteTextView) dlg.findViewById(R.id.folder2));
		String[] cat = NoteRegistry.getNotesStore().getFolderNames();
		// Autocomplete is attached only when folder names exist, and a threshold of 1 starts
		// suggestions after the first typed character.
		if(cat != null && cat.length>0) {
			folder2.setAdapter(new ListItemArrayAdapter<String>(activity, R.layout.auto_list_item, cat));
			folder2.setThreshold(1);
		}
		String folder = NoteRegistry.sectionDisplayName(activity,book.getPrefix()) + "/" ;
		folder1.setText(folder);
		float padding = 10 * AppSettings.density;
		// The typed folder starts just after the fixed section label. The left padding is the
		// label's measured width plus 10 density-scaled pixels, so an 80px label at density 2
		// gives 100px.
		folder2.setPadding((int) (folder1.getPaint().measureText(folder) + padding),0, 0, 0);
		folder2.setText( null);
		nameView.requestFocus();
		
		NoteMeta defaultTemplate = book.getPageInfo("##unfiled"); 
		NoteMeta[] templates = TemplateManager.getInstance().getAllWithBuiltins();
		int index = 0;
		CharSequence[] strings = new CharSequence[templates.length];
		for(int i=0;i<strings.length;i++) {
			// The template that is the same object as the unfiled page's info is preselected. If
			// none matches, index stays 0.
			if(defaultTemplate == templates[i]) {
				index = i;
			}
			strings[i] = templates[i].describe(activity);
		}
		ListItemArrayAdapter<CharSequence> options = new ListItemArrayAdapter<CharSequence>(activity, R.layout.spinner_list_item,android.R.id.text1, strings);
		
		final Spinner spinner = ((Spinner) dlg.findViewById(R.id.template));
		spinner.setAdapter(options);
		spinner.setSelection(index);
		
		View title = ViewInflater.inflate(activity, R.layout.dlg_move_to_title);
		TextView newbook = (TextView)title.findViewById(R.id.title);
		newbook.setText(R.string.new_book);
		Button btn = (Button)title.findViewById(R.id.right_btn);
		btn.setText(R.string.compound_tags);
		btn.setOnClickListener(new CreateTagsClickListener(this, nameView,
				activity, callback, book));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Back presses and outside touches do not close the dialog. The given color is passed on
		// as the fallback for templates whose background is not used.
		builder .setCustomTitle(title)
				.setView(dlg)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, new CreateBookPositiveListener(this, nameView,
						folder2, templates, spinner, color, book,
						activity, callback, locked))
				.setNegativeButton(android.R.string.cancel, new ClearNameClickListener(this, nameView));
		dialog = builder.create();
		dialog.getWindow().setSoftInputMode(5);
	}
	public final void show() {
		dialog.show();
	}
}
