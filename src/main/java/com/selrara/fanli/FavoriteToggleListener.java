/*
 * Click handler for the favorite button of the selected item. It first reads the sync token under
 * the sync state's lock and treats a missing or expired token as not logged in. A logged-in user
 * then takes one of three paths, chosen by favOnlyMode and by whether the item is already a
 * favorite. Each path goes through FavoriteStore.INSTANCE and then updates the window.
 */
package com.selrara.fanli;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Iterator;

final class FavoriteToggleListener implements View.OnClickListener {
    final SearchWindow owner;

    FavoriteToggleListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // Nothing happens when no item is selected.
        if (owner.selectedItem != null) {
            SyncState state = SyncState.getInstance();
            String token;
            if (state != null) {
                // The token and its expiry are read together while holding the state's lock.
                synchronized (state.lock) {
                    token = state.token;
                    // 2592000000 ms = 30 days
                    if (token == null || state.isExpired(2592000000L)) {
                        token = null;
                    }
                }
            } else {
                token = null;
            }
            // Without a usable token, only a login prompt is shown.
            if (token == null) {
                Toast.makeText(owner.activity, R.string.fanli_need_login, Toast.LENGTH_LONG).show();
            } else if (!owner.favOnlyMode) {
                FavoriteStore.INSTANCE.addWithDialog(owner.selectedItem, owner.activity);
                Toast.makeText(owner.activity, R.string.fanli_removed_fav, Toast.LENGTH_LONG).show();
                Iterator<RebateItem> it = owner.items.iterator();
                while (it.hasNext()) {
                    RebateItem ri = it.next();
                    // An entry must match on both id and type; break stops after the first match.
                    if (ri.id == owner.selectedItem.id && ri.type == owner.selectedItem.type) {
                        it.remove();
                        break;
                    }
                }
                owner.refresh();
            } else if (FavoriteStore.isFavorite(owner.selectedItem)) {
                FavoriteStore.INSTANCE.addWithDialog(owner.selectedItem, owner.activity);
                owner.removeFavButton.setText(R.string.fanli_removed_fav);
                owner.removeFavButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                FavoriteStore store = FavoriteStore.INSTANCE;
                RebateItem item = owner.selectedItem;
                Activity activity = owner.activity;
                // The dialog starts with no task. The cancel button is wired first, the add task
                // is attached next, and show comes last.
                TaskProgressDialog dialog = new TaskProgressDialog<>(activity, R.string.prompt_processing, -1, null);
                OfflineCheckTask checkTask = new OfflineCheckTask(null, false);
                // Whether the named app package is missing is passed on to the add task.
                boolean notInstalled = !CommonUtils.isAppInstalled(activity, "com.xunmeng.pinduoduo");
                DialogUtils.setCancelButton(activity, dialog, new ConfirmClickListener(store, checkTask, dialog));
                dialog.setTask(new FavAddTask(store, item, notInstalled, checkTask, activity));
                dialog.show();
                owner.removeFavButton.setText(R.string.fanli_added_fav);
                owner.removeFavButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        }
    }
}
