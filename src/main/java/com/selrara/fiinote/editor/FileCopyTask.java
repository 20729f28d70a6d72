/*
 * Task that copies one file to another in run and reports the outcome with a toast in onResult.
 */
package com.selrara.fiinote.editor;

import android.widget.Toast;

import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

final class FileCopyTask implements com.selrara.fiinote.dlg.Task {
        final AttachmentHelper host;
        final File sourceFile;
        final File destFile;
        FileCopyTask(AttachmentHelper host, File sourceFile, File destFile) {
            this.host = host;
            this.sourceFile = sourceFile;
            this.destFile = destFile;
        }
        /**
         * Any exception from the copy becomes false, so onResult always sees a Boolean instead of
         * an error.
         */
        private Boolean copyFile()
        {
            try
            {
                CommonUtils.copyFile(sourceFile, destFile, true);
                return true;
            }
            catch (Exception e)
            {
                return false;
            }
        }
        @Override
        public final Object run()
        {
            return copyFile();
        }
        @Override
        public final void onResult(Object result)
        {
            // Only a non-null true shows the saved message; a null or false result shows the
            // failure message.
            if (result!=null&&(Boolean)result) Toast.makeText(host.host, R.string.saved, Toast.LENGTH_LONG).show();
            else Toast.makeText(host.host, R.string.failed, Toast.LENGTH_LONG).show();
        }
    }
