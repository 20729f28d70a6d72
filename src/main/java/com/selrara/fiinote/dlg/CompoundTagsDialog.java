/*
 * Shows a dialog for entering a compound tag built from several existing tags. Candidate tags come
 * from two sources merged case-insensitively: '$TAG:name$' markers in the shortcut store's lines,
 * and the tag paths held by NotebookManager.tagMap. The merged list feeds an ArticleTypeViewGroup
 * tied to the name field. OK goes to TagsConfirmListener and Cancel goes to TagsCancelListener.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.HashMap;

public final class CompoundTagsDialog {
	private final AlertDialog dialog;
	private ArticleTypeViewGroup tagView;

	public CompoundTagsDialog(Activity activity, CategoryPanel panel, NotebookManager mgr) {
		View dlgv = ViewInflater.inflate(activity, R.layout.dlg_mtags);
		TextView tv = (TextView)dlgv.findViewById(R.id.name);
		tv.setHint (R.string.prompt_compound_tags);

		tagView = (ArticleTypeViewGroup)dlgv.findViewById(R.id.article_type_view);
		tagView.setLabelItems(tv, collectTags(mgr, ShortcutStore.getInstance().getLines()));

		View buttons = ViewInflater.inflate(activity, R.layout.dlg_move_to_title);
		((TextView)(buttons.findViewById(R.id.title))).setText(R.string.compound_tags);
		Button button = (Button)buttons.findViewById(R.id.right_btn);
		button.setVisibility(View.INVISIBLE);

		dialog = new AlertDialog.Builder(activity).setCustomTitle(buttons).setView(dlgv).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new TagsConfirmListener(this, tv, activity, mgr, panel))
				.setNegativeButton(android.R.string.cancel, new TagsCancelListener(this, tv)).create();
		// OR-ing these two state values gives 5, which equals SOFT_INPUT_STATE_ALWAYS_VISIBLE, so
		// the keyboard is requested when the window gains focus.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED|WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * Returns one tag per lowercase key, in HashMap iteration order, which is not sorted.
	 */
	private static String[] collectTags(NotebookManager mgr, String[] lines) {
		HashMap<String,String> map = new HashMap<String,String>();		
		for(int i = 0; i < lines.length; i++) {
			String line = lines[i];
			String tag = null;
			final String x = "$TAG:";
			// the tag is the text between "$TAG:" and the next '$'
			int j = line.indexOf(x);
			int end;
			// Example: in 'a $TAG:Work$ b' the text after the marker up to the next '$' is 'Work'.
			// '$TAG:$' yields no tag because end equals the start, and neither does a marker with
			// no closing '$', where indexOf gives -1.
			if( j != -1)
			if ((end = line.indexOf('$', j+x.length())) > j + x.length())
				tag = line.substring(j+x.length(), end);

			if(tag != null) {
				tag = tag.trim();
				if (tag.length() > 0)
				tag = CommonUtils.sanitizeName(tag);
				else
					tag = null;
			}
			
			// Keys are lowercased, so 'Work' and 'work' keep a single entry and the later value
			// wins; tagMap entries below overwrite marker tags the same way.
			if(tag != null)
			map.put(tag.toLowerCase(), tag);
		}
		
		// tagMap is read under NoteRegistry.lock.
		synchronized (NoteRegistry.lock) { 
			for(Item item : mgr.tagMap.values()) {
				String tag = item.path;
				// Skips paths starting with '##' or '$$'. '$$' is the prefix TagsConfirmListener
				// gives compound tags, so existing compound tags are not offered again.
				if (!tag.startsWith("##") &&
					!tag.startsWith("$$")) {
						tag = CommonUtils.sanitizeName(tag);
						map.put(tag.toLowerCase(), tag);
				}
			}
		}
		
		lines = map.values().toArray(new String[]{});
		return lines;
	}
	
	public final void show() { dialog.show(); }
}
