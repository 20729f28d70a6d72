/*
 * Adapter that shows the emotion image files named by its strings, all from the emotion folder.
 * Each item's image gets its own click listener bound to its position, and that listener does the
 * insertion.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class EmotionAdapter extends ArrayAdapter<String> {
    final InsertMenuView menu;
    private LayoutInflater inflater;

    public EmotionAdapter(InsertMenuView menuView, Context context, String[] strings) {
        super(context, R.layout.emotion_item, strings);
        menu = menuView;
        // The inflater is taken from the note's system services once and reused for every new item
        // view.
        inflater = (LayoutInflater) menu.note.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final View getView(final int position, View view, ViewGroup parent) {
        // A recycled view is reused as is; only a missing one is inflated.
        if (view == null) {
            view = ViewInflater.inflate(inflater, R.layout.emotion_item);
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.emotion);
        // Item names are trimmed, so stray spaces around a name do not break the file path.
        String path = PathUtils.getEmotionPath() + getItem(position).trim();
        File file = new File(path);
        // A missing file, or one over 60 KB (61,440 bytes), shows no image. The click listener
        // applies the same limit, so such files are never inserted.
        if (!file.exists() || file.length() > 60 * 1024) {
            imageView.setImageDrawable(null);
        } else {
            // Any Throwable from loading the image, an Error included, is swallowed so one bad
            // file does not break the list.
            try {
                imageView.setImageURI(Uri.parse(path));
                CommonUtils.refreshDensity(imageView);
            } catch (Throwable th) {
            }
        }
        // A new listener is set on every bind because a recycled view may now stand for another
        // position.
        imageView.setOnClickListener(new EmotionItemClickListener(this, position));
        return view;
    }
}
