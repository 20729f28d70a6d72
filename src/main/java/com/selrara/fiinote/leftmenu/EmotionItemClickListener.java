package com.selrara.fiinote.leftmenu;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.ImageAttachment;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

/**
 * Inserts the chosen emotion image into the note as an image attachment.
 */
final class EmotionItemClickListener implements View.OnClickListener {
    final EmotionAdapter adapter;
    final int position;

    EmotionItemClickListener(EmotionAdapter emotionAdapter, int i) {
        adapter = emotionAdapter;
        position = i;
    }

    @Override
    public final void onClick(View view) {
        File file = new File(PathUtils.getEmotionPath() + adapter.getItem(position).trim());
        // The checks repeat the adapter's 60 KB limit and also reject empty or unreadable files,
        // because the file may have changed since it was shown.
        if (!file.exists() || file.length() == 0 || file.length() > 60 * 1024 || !file.canRead()) {
            return;
        }
        // The image is copied into the attachment folder under a hashed name with its extension
        // kept. A null result means the copy failed, and then nothing is inserted.
        file = CommonUtils.moveToHashedName(file, AppSettings.currentNote.getAttachmentPath(), CommonUtils.getFileExtension(file.getName()), false);
        if (file != null) {
            adapter.menu.note.prepareInsert();
            adapter.menu.note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new ImageAttachment(file.getAbsolutePath())), false, true);
            adapter.menu.note.scrollView.refresh(true);
        }
    }
}
