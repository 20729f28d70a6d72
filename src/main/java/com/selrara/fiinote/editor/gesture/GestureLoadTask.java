/*
 * Loads the gesture library in the background and fills the list adapter. onPreExecute disables
 * the add and reload buttons and empties the adapter. loadGestures reloads the library, renders a
 * thumbnail for each gesture, stores it in the adapter and publishes the entry. onProgressUpdate
 * adds each published entry and keeps the list sorted. onPostExecute either reports unmounted
 * storage in the empty view or re-enables the buttons.
 */
package com.selrara.fiinote.editor.gesture;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Iterator;

final class GestureLoadTask extends AsyncTask {
	
	final GestureBuilderActivity activity;
	
	
	GestureLoadTask(GestureBuilderActivity activity) {
		this.activity = activity;
	}
	
	
	// Returns 0 when loaded, 1 when cancelled, 2 when external storage is not mounted
	private Integer loadGestures() {
		if (isCancelled()) return Integer.valueOf(1);
		
		String state = Environment.getExternalStorageState();
		
		if("mounted".equals(state)) {
			
			GestureLibrary library = AppSettings.reloadGestureLibrary();
			
			for (String key : library.getGestureEntries()){
				// Cancellation is checked once per name, so a cancel still finishes the gestures
				// under the current name.
				if (isCancelled()) break;
				
				Iterator<Gesture> iterator = library.getGestures(key).iterator();
				
				while (iterator.hasNext()){
					Gesture gesture = iterator.next();
					// A gesture whose thumbnail or entry fails is skipped, and the rest still
					// load.
					try{
						Bitmap bitmap = gesture.toBitmap(activity.thumbSize, activity.thumbSize, activity.gap, Color.YELLOW);
						GestureEntry entry = new GestureEntry();
						entry.gesture = gesture;
						entry.gestureName = key;
						// The thumbnail is stored before the entry is published, so getView finds
						// it when the entry appears.
						activity.adapter.putThumbnail(Long.valueOf(entry.gesture.getID()), bitmap);
						publishProgress(new GestureEntry[] { entry });
					}catch (Exception e){
						
					}
				}
			}
			
			return Integer.valueOf(0);
		}
		
		return Integer.valueOf(2);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadGestures();
	}



	@Override
	protected void onPostExecute(Object result) {
		Integer status = (Integer)result;
		super.onPostExecute(status);
		// Status 2 hides the list and names the gestures folder under the third-party path; any
		// other status re-enables both buttons and refreshes the empty view.
		if (status.intValue() == 2){
			activity.getListView().setVisibility(View.GONE);
			activity.emptyView.setVisibility(View.VISIBLE);
			activity.emptyView.setText(activity.getString(R.string.prompt_sd_fail, new File(PathUtils.getThirdPartyPath(), "gestures").getAbsolutePath()));
		}else{
			activity.findViewById(R.id.addButton).setEnabled(true);
			activity.findViewById(R.id.reloadButton).setEnabled(true);
			activity.updateEmptyView();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.findViewById(R.id.addButton).setEnabled(false);
		activity.findViewById(R.id.reloadButton).setEnabled(false);
		// Change notification is off, so single adds don't redraw the list; onProgressUpdate
		// notifies once after sorting.
		activity.adapter.setNotifyOnChange(false);
		activity.adapter.clear();
	}

	@Override
	protected void onProgressUpdate(Object[] progress) {
		GestureEntry[] entries = (GestureEntry[])progress;
		super.onProgressUpdate(entries);
		GestureListAdapter adapter = activity.adapter;
		adapter.setNotifyOnChange(false);
		for (GestureEntry entry : entries) {
			adapter.add(entry);
		}
		// Sorting after each published batch keeps the list in name order while it grows.
		adapter.sort(activity.comparator);
		adapter.notifyDataSetChanged();
	}
	
	GestureLoadTask(GestureBuilderActivity activity, byte ignored){
		this(activity);
	}
}
