/*
 * Copies or cuts styled text as a background task. run() stores the text and its related paths as
 * clip content off the UI thread. onResult() then writes the clip note file and reports either
 * success or a save error.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.HashSet;

final class ClipTextCallback implements Task {
    final ClipboardHelper host;
    final HashSet paths;
    final String name;
    final FiiSpannableStringBuilder text;
    final boolean copy;

    ClipTextCallback(ClipboardHelper clipboardHelper, HashSet paths, String name, FiiSpannableStringBuilder text, boolean copy) {
        this.host = clipboardHelper;
        this.paths = paths;
        this.name = name;
        this.text = text;
        this.copy = copy;
    }

    @Override
    public final Object run() {
        this.host.storeClip(this.paths, this.name, this.text);
        // The result is always true and onResult ignores it; success is judged by saveClip's
        // return value instead.
        return Boolean.valueOf(true);
    }

    @Override
    public final void onResult(Object obj) {
        // Uses the same temp clip folder and clip.ncl file as the image clip callback.
        if (this.host.saveClip(PathUtils.getTempPath() + "clip/", PathUtils.getTempPath() + "clip/clip.ncl", "clip")) {
            this.host.host.showMessage(this.copy ? R.string.copied : R.string.cutted, 1);
        } else {
            Toast.makeText((Context) this.host.host, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
        CommonUtils.createNoMedia(PathUtils.getTempFile());
    }
}
