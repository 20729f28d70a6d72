/*
 * Counts the files a backup will zip on the task thread, then in onResult opens a progress dialog
 * sized to that count and hands it an ExportTask built from this object.
 */
package com.selrara.fiinote.config;

import android.app.Activity;

import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

final class ZipTask implements Task {
    /**
     * Total of files to write, used as the second dialog's maximum.
     */
    private int progress;
    final HashMap dirFiles;
    final File[] files;
    final String zipPath;
    final int titleRes;
    final Activity activity;

    ZipTask(File[] files, HashMap dirFiles, Activity activity, String zipPath, int titleRes){
        this.files = files;
        this.dirFiles = dirFiles;
        this.activity = activity;
        this.zipPath = zipPath;
        this.titleRes = titleRes;
    }

    @Override
    public final Object run(){
        int i = 0;
        File[] fileArr = files;
        int i2 = fileArr.length;
        while (i < i2) {
            progress += ZipArchive.countFiles(fileArr[i]);
            i++;
        }
        if (dirFiles != null) {
            Iterator it = dirFiles.values().iterator();
            while (it.hasNext()) {
                progress += ((HashSet) it.next()).size();
            }
        }
        return Boolean.valueOf(true);
    }

    @Override
    public final void onResult(Object result){
        TaskProgressDialog<Boolean> pd = new TaskProgressDialog<>(activity, R.string.prompt_processing, progress, null);
        pd.setTask(
            new ExportTask(this, pd));
        pd.show();
    }
}
