package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Rows of folder labels for a pick dialog. keys[i] is the folder of labels[i]; a section root
 * (one slash, at the end, e.g. "##notes/") is shown bold, and with markNew the "new" entry (a key
 * ending in "$$$$") is shown in italics.
 */
public final class ItemListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final String[] labels;
	private final String[] keys;
	private final boolean markNew;

	public ItemListAdapter(Context context, String[] labels, String[] keys, boolean markNew) {
		inflater = LayoutInflater.from(context);
		this.labels = labels;
		this.keys = keys;
		this.markNew = markNew;
	}

	@Override
	public int getCount() {
		return labels.length;
	}

	@Override
	public Object getItem(int position) {
		return labels[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView
				: inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		TextView tv = (TextView) v.findViewById(android.R.id.text1);
		tv.setText(labels[position]);
		String key = position < keys.length ? keys[position] : null;
		int style = Typeface.NORMAL;
		if (key != null && key.indexOf('/') == key.length() - 1)
			style = Typeface.BOLD;
		else if (markNew && key != null && key.endsWith("$$$$"))
			style = Typeface.ITALIC;
		tv.setTypeface(Typeface.DEFAULT, style);
		return v;
	}
}
