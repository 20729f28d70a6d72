/*
 * Entry point for inserting a GIF. If the local GIF folder is empty or missing, it starts a chain:
 * GifDownloadTask, then GifUnzipTask, whose success calls showGifPicker. Otherwise it goes
 * straight to showGifPicker. The picker shows the first six files of subfolder "0" in a
 * GifPickerView inside a dialog; when there are fewer than six, it wipes the GIF folder so the
 * next call downloads again.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Arrays;

public final class GifInsertDialogs {
    public static void showGifDialog(final Activity activity) {
        final File gifDir = new File(PathUtils.getGifPath());
        String[] lst = gifDir.list();
        // list() returns null when the folder does not exist, so both null and empty start a
        // download.
        if(lst == null || lst.length <= 0) {
            // no GIFs yet: download and unpack the pack first
            int maxValue = -1;
            TaskProgressDialog taskProgressDialog = new TaskProgressDialog<>(activity, R.string.prompt_processing, maxValue, null);
            OfflineCheckTask state = new OfflineCheckTask(activity, false);
            // The progress dialog's button sets the cancelled flag on the state that the download
            // task also holds.
            DialogInterface.OnClickListener cancelListener = new DownloadOkListener(state, taskProgressDialog);
            DialogUtils.setCancelButton(activity, taskProgressDialog, cancelListener);
            File tmp = PathUtils.getTempFile();
            tmp.mkdirs();
            // The temp folder is created and marked no-media before the zip is written into it.
            CommonUtils.createNoMedia(tmp);
            File f = new File(tmp, "gif0.zip");
            // Any earlier zip is deleted so the download writes a fresh file.
            f.delete();
            GifDownloadTask task = new GifDownloadTask(f, state, activity, gifDir);
            taskProgressDialog.setTask(task);
            taskProgressDialog.show();
        } else {
            showGifPicker(activity);
        }
    }

    static void showGifPicker(Context context) {
        File[] files = new File(PathUtils.getGifPath(), "0").listFiles();
        // At least six files are needed because the picker decodes exactly six cells; sorting by
        // name keeps the same six each time.
        if(files != null && files.length >= 6) {
            Arrays.sort(files, new FileNameComparator());
            GifPickerView view = new GifPickerView(context);
            view.setLayoutParams(new FrameLayout.LayoutParams((int)(300 * AppSettings.density2), (int)(420 * AppSettings.density2)));
            FrameLayout ll = new FrameLayout(context);
            ll.addView(view);
            View title = ViewInflater.inflate(context, R.layout.dlg_move_to_title);
            ((TextView)title.findViewById(R.id.title)).setText(context.getString(R.string.insert) + "(GIF)");
            title.findViewById(R.id.right_btn).setVisibility(View.GONE);
            AlertDialog dialog = CommonUtils.createDialogBuilder(context).setCustomTitle(title)
                    .setView(ll).setCancelable(true).setPositiveButton(R.string.more_, new GifImportListener(context))
                    .setNegativeButton(android.R.string.cancel, new NoOpClickListener())
                    .setOnCancelListener(new GifPickerCancelListener(view)).create();
            // The view gets the dialog after create(), so it can dismiss the dialog when a GIF is
            // picked.
            view.setFiles(dialog, files);
            dialog.show();
        } else {
            File gifDir = new File( PathUtils.getGifPath());
            // Too few files counts as a broken pack: deleting the folder makes the next
            // showGifDialog call download it again.
            CommonUtils.deleteFileTree(gifDir);
        }
    }
}
