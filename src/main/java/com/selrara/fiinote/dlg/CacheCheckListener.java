/*
 * Toggles a checkbox in the unlink dialog, but sends an attempt to check it through a prompt
 * whenever SyncThread.needsSync(true) returns false. The prompt's three buttons lead to
 * SyncListener, DeleteClickListener2 and CacheCancelListener. The delete path checks the box after
 * a second confirmation, and the cancel path leaves it unchecked.
 */
package com.selrara.fiinote.dlg;

import android.app.Activity;
import android.view.View;
import android.widget.CheckedTextView;

import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class CacheCheckListener implements View.OnClickListener {
    final UnlinkDialog owner;
    final CheckedTextView checkBox;
    final Activity activity;

    CacheCheckListener(UnlinkDialog owner, CheckedTextView checkBox, Activity activity) {
        this.owner = owner;
        this.checkBox = checkBox;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Unchecking always goes through. Checking goes through directly only when needsSync(true)
        // returns true; an unchecked box with a false result opens the prompt below instead.
        if (checkBox.isChecked() || SyncThread.needsSync(true)) {
            checkBox.setChecked(!checkBox.isChecked());
        } else {
            CommonUtils.createDialogBuilder(activity)
                    .setTitle(R.string.prompt)
                    .setMessage(R.string.delcache_tip2)
                    .setCancelable(true)
                    .setPositiveButton(R.string.synchronize, new SyncListener(this))
                    .setNeutralButton(R.string.delete, new DeleteClickListener2(this))
                    .setNegativeButton(android.R.string.cancel, new CacheCancelListener(this))
                    .show();
        }
    }
}
