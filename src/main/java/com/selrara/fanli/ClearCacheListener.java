/*
 * On click, shows a progress dialog with the processing prompt, whose work is a ClearCacheTask
 * built around this listener so the task can reach the window.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.gartabex.freenote.R;

final class ClearCacheListener implements View.OnClickListener {
    final SearchWindow owner;

    ClearCacheListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        new TaskProgressDialog<>(owner.activity, R.string.prompt_processing, -1, new ClearCacheTask(this)).show();
    }
}
