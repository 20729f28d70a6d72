/*
 * Binds FileEntry rows into the file_dialog_row layout for the FileDialog list. Each row shows the
 * entry name, blue and underlined for directories and black for files. It also shows the size and
 * last-modified time, read from disk through the entry's path each time the row is drawn.
 */
package com.selrara.fiinote.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

final class FileAdapter extends ArrayAdapter<FileEntry> {

    final FileDialog dialog;
    private LayoutInflater inflater;

    
    public FileAdapter(FileDialog dialog, Context context,
            FileEntry[] fileEntries) {
        super(context, R.layout.file_dialog_row, fileEntries);
        this.dialog = dialog;
        inflater = (LayoutInflater)this.dialog.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Reuse the recycled row when the list offers one, and inflate a new row only when there
        // is none.
        if (convertView == null)
            view = inflater.inflate(R.layout.file_dialog_row, null);
        else
            view = convertView;

        final FileEntry item = getItem(position);
        TextView title = (TextView) view.findViewById(R.id.fdrowtext);
        title.getPaint().setUnderlineText(item.directory);
        title.setText(item.name);
        // ARGB colours: 0xFF0000FF is opaque blue for directories, and 0xFF000000 is opaque black
        // for files.
        title.setTextColor(item.directory?0xFF0000FF:0xFF000000);
        File f = CommonUtils.toFile(item.path);
        ((TextView) view.findViewById(R.id.fdrowsize)).setText(CommonUtils.formatFileSize(f.length()));
        // Use the app-wide date format when one is set. Otherwise fall back to month-day-year with
        // 24-hour hours and minutes.
        SimpleDateFormat df =  NotePreferences.dateTimeFormat
				== null ? new SimpleDateFormat("MM-dd-yyyy HH:mm")
				: NotePreferences.dateTimeFormat;
        ((TextView) view.findViewById(R.id.fdrowdate)).setText(df
				.format(new Date(f.lastModified())));
        return view;
    }

}
