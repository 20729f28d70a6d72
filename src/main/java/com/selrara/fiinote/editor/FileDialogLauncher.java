/*
 * Opens the app's file dialog for a result under the caller's request code, passing only the
 * options that are set as intent extras. Storage permission is required first, and without it
 * nothing launches.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.selrara.fiinote.file.FileDialog;
import com.selrara.fiinote.util.CommonUtils;

final class FileDialogLauncher implements Runnable {
        final Activity activity;
        final boolean needFile;
        final String excludeFolders;
        final String startPath;
        final String extension;
        final String search, objectName;
        final int requestCode;
        FileDialogLauncher(Activity activity, boolean needFile, String excludeFolders, String startPath, String extension, String search, String objectName, int requestCode) {
            this.activity = activity;
            this.needFile = needFile;
            this.excludeFolders = excludeFolders;
            this.startPath = startPath;
            this.extension = extension;
            this.search = search;
            this.objectName = objectName;
            this.requestCode = requestCode;
        }

        @Override
        public final void run()
        {
            if (!CommonUtils.requestStoragePermission(activity)) return;
            Intent i1 = new Intent(activity, FileDialog.class);
            i1.putExtra("NEED_FILE", needFile);
            // Null options are left out of the intent rather than sent as null extras, so the
            // dialog sees them as absent.
            if (excludeFolders!=null) i1.putExtra("EXCLUDE_FOLDERS", excludeFolders);
            // Without a start path it falls back to the external storage root, but only when
            // storage is available; otherwise START_PATH is not set at all.
            if (startPath!=null) i1.putExtra("START_PATH", startPath);
            else if (CommonUtils.isStorageAvailable()) i1.putExtra("START_PATH", Environment.getExternalStorageDirectory().getAbsolutePath());
            if (extension!=null) i1.putExtra("EXTENSION", extension);
            if (search!=null) i1.putExtra("SEARCH", search);
            if (objectName!=null) i1.putExtra("OBJECT", objectName);
            try{
                // Launch failures are swallowed, so the caller gets no result and no message.
                activity.startActivityForResult(i1, requestCode);
            }catch (Exception ignore) {
            }
        }
    }
