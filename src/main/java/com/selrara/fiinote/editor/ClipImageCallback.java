/*
 * Copies or cuts an image element to the clipboard as a background task. run() has the helper
 * render the element to a file off the UI thread and returns its path. onResult() then puts that
 * file on the system clipboard, saves the internal clip note and shows whether the save worked.
 */
package com.selrara.fiinote.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.HashSet;

final class ClipImageCallback implements Task {
    final ClipboardHelper host;
    final HashSet paths;
    final String name;
    final ElementLayer item;
    final int mode;
    final boolean copy;

    ClipImageCallback(ClipboardHelper clipboardHelper, HashSet paths, String name, ElementLayer item, int mode, boolean copy) {
        this.host = clipboardHelper;
        this.paths = paths;
        this.name = name;
        this.item = item;
        this.mode = mode;
        this.copy = copy;
    }

    @Override
    public final Object run() {
        // A null path is allowed: onResult then skips the system clipboard but still saves the
        // internal clip.
        return this.host.prepareClipImage(this.paths, this.name, this.item, this.mode);
    }

    @Override
    public final void onResult(Object obj) {
        String str = (String) obj;
        if (str != null) {
            File file = CommonUtils.toFile(str);
            Uri fileUri = CommonUtils.getFileUri((Context) this.host.host, file);
            // The URI is stored in settings whichever clip item type is chosen below.
            AppSettings.setClipUrl(fileUri.toString());
            // ClipData and the clipboard call need API level 11, so on older systems only the
            // internal clip file is written.
            if (Build.VERSION.SDK_INT >= 11) {
                // The useContentUri setting chooses the item type: a URI item from the file URI,
                // or a text item holding the absolute path.
                ClipData clipData = new ClipData("fiinote", new String[]{"image/jpeg"}, AppSettings.getInstance((Context) this.host.host).useContentUri ? new ClipData.Item(fileUri) : new ClipData.Item(file.getAbsolutePath()));
                this.host.setClip((ClipboardManager) this.host.getClipboardManager(), clipData);
                // Records, in milliseconds, when this copy reached the system clipboard.
                ClipboardHelper.lastCopyTime = System.currentTimeMillis();
            }
        }
        // Runs even when no image path came back. The clip goes to clip/clip.ncl under the temp
        // path, and the copy flag picks the copied or cut message.
        if (this.host.saveClip(PathUtils.getTempPath() + "clip/", PathUtils.getTempPath() + "clip/clip.ncl", "clip")) {
            this.host.host.showMessage(this.copy ? R.string.copied : R.string.cutted, 1);
        } else {
            Toast.makeText((Context) this.host.host, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
        // createNoMedia is called on the temp file whatever the outcome.
        CommonUtils.createNoMedia(PathUtils.getTempFile());
    }
}
