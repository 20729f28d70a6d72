/*
 * Lists saved gestures with thumbnails. GestureLoadTask fills the adapter in the background, a
 * click or long press opens a context menu to edit or delete an entry, and addGesture starts
 * CreateGestureActivity with request code 1, reloading the list on RESULT_OK. Edits and deletes
 * change the shared gesture library, then rebuildGestureList saves it, reloads it and refills the
 * adapter from the reloaded library.
 */
package com.selrara.fiinote.editor.gesture;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.gesture.Gesture;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Comparator;

public class GestureBuilderActivity extends ListActivity {
  public GestureLabels mapper;
  GestureListAdapter adapter;
  /**
   * Thumbnail gap and edge length in pixels, from 8 dp and 64 dp; at density 2 they are 16 and
   * 128.
   */
  int gap;
  int thumbSize;
  TextView emptyView;
  /**
   * Orders entries after each rebuild.
   */
  final Comparator<GestureEntry> comparator = new GestureEntryComparator(this);

  private GestureLoadTask loadTask;

  /**
   * An unfinished earlier load is cancelled so only the newest task fills the list.
   */
  private void loadGestures() {
    if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
    }
    loadTask = new GestureLoadTask(this);
    CommonUtils.executeTask(loadTask, new Void[0]);
  }

  /**
   * Only sets the empty text; it never clears it when entries exist.
   */
  final void updateEmptyView() {
    if (adapter.getCount() == 0) {
      emptyView.setText(R.string.no_data);
    }
  }

  private void rebuildGestureList() {
    // Under sync state, the save and the conflictCount time stamp happen together under its lock.
    SyncState s = SyncState.getInstance();
    if (s != null) {
      synchronized (s.lock) {
        AppSettings.getGestureLibrary().save();
        s.conflictCount = System.currentTimeMillis();
        s.save(true);
      }
    } else {
      AppSettings.getGestureLibrary().save();
    }
    AppSettings.reloadGestureLibrary();

    // Change notifications stay off during the refill; callers call notifyDataSetChanged
    // afterwards.
    adapter.setNotifyOnChange(false);
    adapter.clearAndRecycle();
    for (String name : AppSettings.getGestureLibrary().getGestureEntries()) {
      for (Gesture g : AppSettings.getGestureLibrary().getGestures(name)) {
        // A gesture whose thumbnail fails is skipped without stopping the rest.
        try {
          Bitmap bitmap = g.toBitmap(thumbSize, thumbSize, gap, 0xFFFFFF00);
          GestureEntry e = new GestureEntry();
          e.gesture = g;
          e.gestureName = name;
          adapter.putThumbnail(e.gesture.getID(), bitmap);
          adapter.add(e);
        } catch (Exception e) {
        }
      }
    }
    adapter.sort(comparator);
  }

  /**
   * Finds the entry by gesture ID, moves it from its old name to newName in the library and
   * rebuilds; an empty or null name changes nothing, and the adapter is notified even when no
   * entry matches.
   */
  public final void renameGesture(Gesture g, String newName) {
    if (!TextUtils.isEmpty(newName)) {
      GestureListAdapter a = adapter;
      for (int i = 0, c = a.getCount(); i < c; i++) {
        GestureEntry entry = a.getItem(i);
        if (entry.gesture.getID() == g.getID()) {
          AppSettings.getGestureLibrary().removeGesture(entry.gestureName, entry.gesture);
          entry.gestureName = newName;
          AppSettings.getGestureLibrary().addGesture(entry.gestureName, entry.gesture);
          rebuildGestureList();
          break;
        }
      }
      a.notifyDataSetChanged();
    }
  }

  public void addGesture(View v) {
    Intent i = new Intent(this, CreateGestureActivity.class);
    startActivityForResult(i, 1);
  }

  public void exit(View v) {
    finish();
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case 1:
          loadGestures();
          break;
      }
    }
  }

  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    // The row view's tag holds its GestureEntry; item IDs 1 and 2 match the edit and delete items
    // added in onCreateContextMenu.
    GestureEntry entry = (GestureEntry) (info.targetView.getTag());
    GestureListAdapter a;
    switch (item.getItemId()) {
      case 1:
        new GestureEditDialog(this, entry.gesture, entry.gestureName).showDialog();
        return true;
      case 2:
        // Deleting goes through the same save-and-reload rebuild, then refreshes the empty text.
        AppSettings.getGestureLibrary().removeGesture(entry.gestureName, entry.gesture);
        a = adapter;
        rebuildGestureList();
        a.notifyDataSetChanged();
        updateEmptyView();
        Toast.makeText(this, R.string.deleted, Toast.LENGTH_SHORT).show();
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    PathUtils.initDirs(this);
    setContentView(R.layout.gestures_list);
    mapper = new GestureLabels(this);
    adapter = new GestureListAdapter(this, this);
    setListAdapter(adapter);
    emptyView = (TextView) findViewById(android.R.id.empty);
    loadGestures();
    registerForContextMenu(getListView());

    final float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, getResources().getDisplayMetrics());
    gap = (int) (8.0F * density);
    thumbSize = (int) (density * 64.0F);
  }

  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The header title requires each row view to be a TextView.
    menu.setHeaderTitle(((TextView) (info.targetView)).getText());
    menu.add(0, 1, 0, R.string.edit);
    menu.add(0, 2, 0, R.string.delete);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases thumbnails and stops any load still running.
    adapter.clearAndRecycle();
    if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    // A short click opens the same menu as a long press.
    l.showContextMenuForChild(v);
  }

  public void reloadGesture(View v) {
    loadGestures();
  }
}
