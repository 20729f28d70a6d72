/*
 * Click handler for the order action on the selected item. It reads the sync token under the state
 * lock; a missing or expired token counts as logged out. It then branches on item type: types 1
 * and 3 either open directly or build a RebateInfo, and other types use the title and shop name.
 * Logged-in users go through TklLinkParser.lookupTkl, and logged-out users get a RebateDialog.
 */
package com.selrara.fanli;

import android.view.View;

import com.selrara.fiinote.storage.notes.SyncState;

final class OrderActionListener implements View.OnClickListener {
    final SearchWindow owner;

    OrderActionListener(SearchWindow sw) {
        owner = sw;
    }

    @Override
    public final void onClick(View v) {
        // No action is taken when no item is selected.
        if (owner.selectedItem != null) {
            SyncState state = SyncState.getInstance();
            String token;
            if (state != null) {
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
            if (owner.selectedItem.type == 1) {
                // An active type 1 item opens directly with its product title. An inactive one
                // gets a RebateInfo whose time holds the item id and whose url holds the title.
                if (owner.selectedItem.isActive) {
                    RebateDialog.openTaobao(owner.activity, owner.selectedItem.productTitle, true);
                } else {
                    RebateInfo info = new RebateInfo();
                    info.type = owner.selectedItem.type;
                    info.amount = owner.selectedItem.textStart;
                    info.time = owner.selectedItem.id;
                    info.url = owner.selectedItem.productTitle;
                    // The id joins a fixed prefix with RebateCache's start time.
                    info.id = "mm_00000000_0000000000_" + RebateCache.instance.startTime;
                    if (token != null) {
                        TklLinkParser.lookupTkl(owner.activity, owner.selectedItem.productTitle, null, info, info.amount, info.tag, false);
                    } else {
                        // When logged out, the title goes into loginToken for the dialog.
                        info.loginToken = owner.selectedItem.productTitle;
                        new RebateDialog(owner.activity, info).show();
                    }
                }
            } else if (owner.selectedItem.type == 3) {
                // Type 3 opens directly when a title exists. Otherwise the info carries the source
                // tag, and a logged-out dialog gets the id as text in loginToken.
                if (owner.selectedItem.productTitle != null) {
                    RebateDialog.openPinduoduo(owner.activity, owner.selectedItem.productTitle, true);
                } else {
                    RebateInfo info = new RebateInfo();
                    info.type = owner.selectedItem.type;
                    info.amount = owner.selectedItem.textStart;
                    info.time = owner.selectedItem.id;
                    info.tag = owner.selectedItem.sourceTag;
                    if (token != null) {
                        TklLinkParser.lookupTkl(owner.activity, null, null, info, info.amount, info.tag, false);
                    } else {
                        info.loginToken = "" + owner.selectedItem.id;
                        new RebateDialog(owner.activity, info).show();
                    }
                }
            } else if (token != null) {
                TklLinkParser.lookupTkl(owner.activity, owner.selectedItem.productTitle, null, null, owner.selectedItem.textStart, owner.selectedItem.shopName, false);
            } else {
                RebateInfo info = new RebateInfo();
                info.type = owner.selectedItem.type;
                info.loginToken = owner.selectedItem.productTitle;
                info.amount = owner.selectedItem.textStart;
                info.tag = owner.selectedItem.shopName;
                new RebateDialog(owner.activity, info).show();
            }
        }
    }
}
