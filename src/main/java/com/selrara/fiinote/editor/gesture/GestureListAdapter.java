/*
 * Feeds the gesture list. Each row is a TextView showing the description of the entry's name with
 * a thumbnail on its left. Thumbnails sit in a synchronized map keyed by gesture ID. The load task
 * fills that map from its background thread through putThumbnail, and getView reads it on the UI
 * thread.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartabex.freenote.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

final class GestureListAdapter extends ArrayAdapter<GestureEntry> {
	
	final GestureBuilderActivity activity;
	
	private final Map<Long, BitmapDrawable> thumbnails = Collections.synchronizedMap(new HashMap<Long, BitmapDrawable>());
	private final LayoutInflater inflater;

	public GestureListAdapter( GestureBuilderActivity activity,Context context) {
		super(context, 0);
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Empties the entries, then recycles every cached thumbnail bitmap before clearing the map.
	 */
	final void clearAndRecycle(){
		super.clear();
		
		for (BitmapDrawable drawable : this.thumbnails.values()) 
			drawable.getBitmap().recycle();
		
		this.thumbnails.clear();
	}
	
	final void putThumbnail(Long id, Bitmap bitmap) {
		thumbnails.put(id,new BitmapDrawable(bitmap));
	}
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing row is inflated.
		if (convertView == null)
			convertView = this.inflater.inflate(R.layout.gestures_item,parent, false);
		
		//noinspection ConstantConditions
		GestureEntry entry = (GestureEntry) getItem(position);
		TextView textView = (TextView) convertView;
		textView.setTag(entry);
		textView.setText(activity.mapper.describe(entry.gestureName));
		// An entry with no stored thumbnail gets null from the map and so shows no left drawable.
		textView.setCompoundDrawablesWithIntrinsicBounds(thumbnails.get(entry.gesture.getID()), null,null, null);
		
		return convertView;
	}
}
