/*
 * Builds the two dialogs of the import flow. The first lists target sections for a file, and
 * ImportTargetClickListener handles the selection. The second is a yes/no confirmation whose yes
 * button starts the archive import through ImportConfirmListener2.
 */
package com.selrara.fiinote.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.ItemListAdapter;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public final class ImportDialogs {
	public static void showMoveToDialog(final Context context, final String path) {
		final String[] books = NoteRegistry.listTargetSections(null, false, null);
		String[] labels = new String[books.length];
		for(int i=0;i<books.length;i++) {
			// Sections whose stripped name is "$$$$" are shown as a new-book entry instead of a
			// section name.
			if(NoteRegistry.stripSection(books[i]).equals("$$$$"))
				labels[i] = context.getString(R.string.new_book)+"...";
			else
				labels[i] = NoteRegistry.sectionName(context, books[i]);
		}
		final View customTitle = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
		final TextView tv=(TextView)customTitle.findViewById(R.id.title);
		// The title shows the file name in brackets, followed by the move-to text.
		tv.setText("["+CommonUtils.getFileNameFromPath(path)+"]"+context.getString(R.string.move_to));
		tv.setSelected(false);
		tv.setSelected(true);
		final AlertDialog dlg = new AlertDialog.Builder(context)
			.setCustomTitle(customTitle)
			.setAdapter(new ItemListAdapter(context, labels, books, true),
				new ImportTargetClickListener(books, context, path))
			.setCancelable(true).create();
		// The right button of the title layout is hidden in this dialog.
		customTitle.findViewById(R.id.right_btn).setVisibility(View.GONE);
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}

	public static void confirmImport(final Context context, final String path,
			final NotebookManager book, final String folder) {
		// In the message, %1 becomes the archive's file name and %2 becomes the path
		// fiinote/<section display name>/<folder description>.
		DialogUtils.showConfirmDialog(context, R.string.prompt, context.getString(R.string.import__to_).replace("%1", CommonUtils.getFileNameFromPath(path)).replace("%2", "fiinote/"+NoteRegistry.sectionDisplayName(context, book.getPrefix())+"/"+NoteRegistry.describeFolder(context, folder)),
				R.string.yes, new ImportConfirmListener2(context, path, book, folder));
	}
}
