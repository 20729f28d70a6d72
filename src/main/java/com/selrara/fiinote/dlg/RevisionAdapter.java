/*
 * List adapter for the revision history dialog. It holds a list of history files with a parallel
 * checked array for multi-selection. The constructor copies the given files and sizes checked to
 * match. Delete handlers that remove files must rebuild checked at the new size, because
 * getCheckedFiles and getView index both arrays by position. selectionMode switches each row
 * between a numbered entry and a checkbox.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selrara.fiinote.config.NotePreferences;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

final class RevisionAdapter extends BaseAdapter {
    final RevisionHistoryDialog owner;

    ArrayList<File> files = new ArrayList<File>();
    boolean[] checked;
    boolean selectionMode;

    private LayoutInflater inflater;

    public RevisionAdapter(RevisionHistoryDialog owner, Context context, File[] files) {
        this.owner = owner;
        for (File f : files) {
            this.files.add(f);
        }
        checked = new boolean[files.length];
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final int getCheckedCount() {
        int c = 0;
        for (boolean b : checked) {
            if (b)
                c++;
        }
        return c;
    }

    /**
     * Returns null for positions past the end instead of throwing.
     */
    public final File getItemFile(int position) {
        return position >= files.size() ? null : files.get(position);
    }

    /**
     * Collects checked entries in list order. For example, checked {true, false, true} over files
     * a, b, c gives [a, c].
     */
    public final File[] getCheckedFiles() {
        File[] items = new File[getCheckedCount()];
        int k = 0;
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                items[k++] = files.get(i);
            }
        }
        return items;
    }

    @Override
    public final int getCount() {
        return files.size();
    }

    @Override
    public final Object getItem(int position) {
        return getItemFile(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        // With no entries, the recycled view is returned unchanged, which may be null.
        if (checked.length == 0)
            return convertView;

        final View localView;
        if (convertView == null) {
            localView = inflater.inflate(R.layout.dlg_restore_item, null);
        } else {
            localView = convertView;
        }

        TextView restoreInfo = (TextView) localView.findViewById(R.id.restore_info);
        final CheckBox checkBox = (CheckBox) localView.findViewById(R.id.checkbox);
        checkBox.setChecked(checked[position]);
        checkBox.setVisibility(selectionMode ? View.VISIBLE : View.INVISIBLE);
        TextView restoreId = (TextView) localView.findViewById(R.id.restore_id);
        // Rows are numbered from the bottom. With 4 files, position 0 shows 4 and position 3 shows
        // 1.
        restoreId.setText(checked.length - position + "");
        restoreId.setVisibility(selectionMode ? View.INVISIBLE : View.VISIBLE);
        // The size is shown in kilobytes through the owner's number format, which allows at most
        // one fraction digit; for example, 1536 bytes shows 1.5.
        restoreInfo.setText(owner.activity.getString(R.string.prompt_pager_modified).replace("%2", NotePreferences.formatDate(new Date(files.get(position).lastModified()))) + "\n" + owner.activity.getString(R.string._kb).replace("%s", owner.numberFormat.format(files.get(position).length() / 1024f)));
        // A new click listener is bound on every call, so a recycled view acts on its current
        // position and checkbox.
        localView.setOnClickListener(new RevisionItemClickListener(this, position, checkBox));

        return localView;
    }
}
