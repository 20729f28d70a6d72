/*
 * Applies one batch of search results to a SearchWindow's list and redraws it. A batch whose
 * request id differs from the window's pendingRequestId is dropped. Items held back from the
 * previous batch are shown first. Then up to 20 minus that count are moved out of the new batch,
 * and what is left becomes the window's new held-back list.
 */
package com.selrara.fanli;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

final class RecordListRefresher implements Runnable {
    final int requestId;
    final boolean append;
    final SearchWindow owner;
    final boolean ignoreState;
    final LinkedList pending;

    RecordListRefresher(SearchWindow ownerWindow, int id, boolean appendMode, boolean ignoreFlag, LinkedList results) {
        this.owner = ownerWindow;
        this.requestId = id;
        this.append = appendMode;
        this.ignoreState = ignoreFlag;
        this.pending = results;
    }

    @Override
    public final void run() {
        int changed = 0;
        if (this.owner.pendingRequestId == this.requestId) {
            if (!this.append) {
                this.owner.searchTask.busy = false;
            }
            if (!this.ignoreState) {
                // A fresh (non-append) batch replaces the results already shown.
                if (this.owner.resultsReady && !this.append) {
                    this.owner.items.clear();
                    changed = 1;
                }
                this.owner.resultsReady = this.append;
            }
            int pendingSize = this.owner.pendingItems.size();
            if (pendingSize > 0) {
                this.owner.items.addAll(this.owner.pendingItems);
                changed = 1;
            }
            if (this.pending.size() == 0) {
                if (!this.append) {
                    this.owner.loadingBar.setVisibility(View.GONE);
                }
            } else {
                // Example: with 5 held-back items and 30 new ones, 15 move now and 15 wait for the
                // next run; with 20 or more held back, none move.
                int remaining = 20 - pendingSize;
                if (remaining > 0) {
                    // Items are removed from the batch as they move, so pending ends up holding
                    // only the rest; owner.items must be an ArrayList at runtime for the cast
                    // below.
                    Iterator iterator = this.pending.iterator();
                    while (iterator.hasNext()) {
                        ((ArrayList) this.owner.items).add(iterator.next());
                        iterator.remove();
                        if (--remaining == 0) {
                            break;
                        }
                    }
                    changed = 1;
                }
            }
            this.owner.pendingItems = this.pending;
            if (changed != 0) {
                this.owner.resultAdapter.notifyDataSetChanged();
            }
        }
    }
}
