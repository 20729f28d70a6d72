package com.gartabex.freenote.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;

/**
 * The pages of the grid: the saved picture of each note when there is one, with its title under
 * it. A tap opens the note in the editor.
 */
final class PageAdapter extends BaseAdapter {
	private final Context context;
	private final PageBrowser browser;
	private final Note[] notes;
	/** The page the arrows stand on: a grid in touch mode keeps no selected position of its own. */
	private int position;

	PageAdapter(Context context, PageBrowser browser, Note[] notes) {
		this.context = context;
		this.browser = browser;
		this.notes = notes;
		// the open note's page, where PageBrowser sets the grid's selection
		for (int i = 0; i < notes.length; i++) if (notes[i].id == Settings2.prefs.currentNoteId) position = i;
	}

	/** Moves the selection of the grid by step and shows its place in the navigation text. */
	static void move(PageBrowser browser, int step) {
		GridView grid = (GridView) browser.findViewById(R.id.gridView);
		PageAdapter adapter = (PageAdapter) grid.getAdapter();
		int count = grid.getCount();
		if (count == 0) return;
		int pos = adapter.position = Math.max(0, Math.min(count - 1, adapter.position + step));
		grid.setSelection(pos);
		((TextView) browser.findViewById(R.id.navview)).setText("<  " + (pos + 1) + "  /  " + count + "  >");
	}

	@Override
	public int getCount() {
		return notes.length;
	}

	@Override
	public Object getItem(int position) {
		return notes[position];
	}

	@Override
	public long getItemId(int position) {
		return notes[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Note note = notes[position];
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		view.setMinHeight((int) (80 * Settings2.density));
		view.setText(note.numberPrefix() + note.displayText());
		Bitmap preview = BitmapLoader.loadBitmap(new File(Settings2.dataDir + note.id + "01"));
		BitmapDrawable picture = preview == null ? null : new BitmapDrawable(context.getResources(), preview);
		int width = ((GridView) parent).getColumnWidth();
		if (picture != null) picture.setBounds(0, 0, width, preview.getHeight() * width / preview.getWidth());
		view.setCompoundDrawables(null, picture, null, null);
		view.setOnClickListener(v -> {
			Settings2.setPickedId(note.id);
			PageBrowser.markFinishing(browser);
			browser.finish();
		});
		return view;
	}
}
