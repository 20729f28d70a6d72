/*
 * Background task for the cache-clearing dialog: run records the file cache size, cleans temporary
 * files and clears the cache, and onResult hides the clear button and toasts the size.
 */
package com.selrara.fanli;

import android.view.View;
import android.widget.Toast;

import com.common.cache.FileCache;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.Task;
import com.gartabex.freenote.R;

final class ClearCacheTask implements Task {
    final ClearCacheListener owner;

    ClearCacheTask(ClearCacheListener cc) {
        owner = cc;
    }

    @Override
    public final Object run() {
        // Read before clearing so the result reports the amount that was removed.
        long s = FileCache.instance.size;
        NoteRegistry.cleanTempFiles();
        FileCache.instance.clear();
        NoteRegistry.getTotalPageCount();
        return s;
    }

    @Override
    public final void onResult(Object ret) {
        Long s = (Long) ret;
        owner.owner.clearTempButton.setVisibility(View.GONE);
        // Divided by 1048576, rounded down, then raised to at least 1: 3,500,000 gives 3, while
        // 500,000 gives 0 and is shown as 1.
        int m = (int) (s / 1048576L);
        if (m <= 0) {
            m = 1;
        }
        Toast.makeText(owner.owner.activity, owner.owner.activity.getString(R.string.fanli_cleartemp_tip).replace("%s", String.valueOf(m)), Toast.LENGTH_LONG).show();
    }
}
