/*
 * Builds and shows the "Move to" single-choice dialog. It chooses the default target, which is the
 * configured notes target or else the current book, and falls back to Unfiled when that key isn't
 * a real folder. It lists the recent targets, skipping the one equal to the default, and records
 * that skipped index. MoveChoiceListener uses the index and the fixed item layout to map a pick to
 * an action, and MoveConfirmListener handles OK.
 */
package com.selrara.fiinote.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.ArrayList;

/**
 * Shows the "Move to" dialog.
 *
 * <p>The list holds the current book, the default target (or Unfiled),
 * the recent targets and entries for the public and archive stores.</p>
 */
final class MoveNoteClickListener implements DialogInterface.OnClickListener {
    final Context context;
    final String path;
    final String notePath;
    final boolean keepOpen;

    MoveNoteClickListener(Context context, String path, String notePath, boolean keepOpen) {
        this.context = context;
        this.path = path;
        this.notePath = notePath;
        this.keepOpen = keepOpen;
    }

    @Override
    public final void onClick(DialogInterface dialog_1st, int which) {
        // --- Header (always index 0) ---
        final String notebookLabel = NoteRegistry.sectionPath(context, path);
        // The header's first line is the current book; the second line, the new-book label, is
        // shrunk to 60% size from the offset on.
        String sectionName = notebookLabel + "\n";
        String noteId;
        int offset = sectionName.length();
        sectionName = sectionName + context.getString(R.string.new_book);
        final SpannableStringBuilder spann = new SpannableStringBuilder(
                sectionName);
        spann.setSpan(new RelativeSizeSpan(0.6f), offset, sectionName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // --- Build folder list ---
        final String storePrefix;
        final String sectionKey;

        final ArrayList items = new ArrayList();
        items.add(spann);

        final String defaultPath = AppSettings.defaultTarget;
        // A default target inside the notes section is used as is; otherwise the current book
        // under the notes prefix is used.
        if (NoteRegistry.isNotesSection(defaultPath)) {
            storePrefix = defaultPath;
            sectionKey = NoteRegistry.stripSection(defaultPath);
        } else {
            sectionKey = AppSettings.getInstance(null).getCurrentBook();
            storePrefix = "##notes/" + sectionKey;
        }

        String targetPath = storePrefix;

        final NotebookManager targetStore = NoteRegistry.storeOf(targetPath);
        noteId = targetPath;
        // The all key, a tag key, or a folder the target store lacks falls back to the Unfiled
        // folder.
        if ("##all".equals(sectionKey)
                || NoteRegistry.isTagKey(sectionKey)
                || !targetStore.hasTag(sectionKey)) {
            noteId = "##notes/" + "##unfiled";
        }
        String sectionLabel = NoteRegistry.sectionPath(context, noteId);
        items.add(sectionLabel);

        final String[] recentPaths = AppSettings.getInstance(null).recentMoveTo;
        // Recent entries equal to the default target are left out of the list and their index is
        // recorded; with several equal entries, the last index wins.
        int currentIdx = -1;
        if (recentPaths != null && recentPaths.length > 0) {
            for (int i = 0; i < recentPaths.length; i++) {
                if (noteId.equals(recentPaths[i]))
                    currentIdx = i;
                else
                    items.add(NoteRegistry.sectionPath(context, recentPaths[i]));
            }
        }
        // These two entries must stay last, because MoveChoiceListener finds them at size - 2 and
        // size - 1.
        items.add(context.getString(R.string.pub_db) + "/...");
        items.add(context.getString(R.string.archive_db) + "/...");

        // --- Show dialog ---
        CommonUtils
                .createDialogBuilder(context)
                .setTitle(R.string.move_to)
                .setSingleChoiceItems((CharSequence[]) items.toArray(new CharSequence[0]), 0,
                        new MoveChoiceListener(this, noteId, items, recentPaths, currentIdx))
                .setPositiveButton(android.R.string.ok, new MoveConfirmListener(this))
                .setCancelable(true)
                .show();
    }
}
