/*
 * Task whose run step copies the content behind an intent into the given file, and whose onResult
 * step opens the image chooser for that file.
 */
package com.selrara.fiinote.editor;

import android.content.Intent;

import com.selrara.fiinote.util.CommonUtils;

import java.io.File;

final class FileAttachTask implements com.selrara.fiinote.dlg.Task {
        final AttachmentHelper host;
        final File file;
        final Intent intent;
        FileAttachTask(AttachmentHelper host, File file, Intent intent) {
            this.host = host;
            this.file = file;
            this.intent = intent;
        }
        @Override
        public final Object run()
        {
            return CommonUtils.copyContentUri(host.host, file, intent);
        }
        @Override
        public final void onResult(Object result)
        {
            // A null or false result leaves the editor untouched and no error is reported.
            if (result!=null&&(Boolean)result)
            {
                host.host.editor.drawHandler.showImageChooserFor(file, true, 0, -1, true, null);
            }
        }
    }
