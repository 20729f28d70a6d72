/*
 * Runnable posted by ItemClickHandler in search mode to finish a tap. It clears the row's pressed
 * highlight and flips the row's entry in the adapter's checked array. It then redraws the list and
 * updates the count text.
 */
package com.selrara.fiinote.browser;

import android.view.View;

/** Toggles a row's checked state after a tap and clears its pressed state. */
final class PressResetTask implements Runnable {
    final int position;
    final ItemClickHandler owner;

    PressResetTask(ItemClickHandler itemClickHandler, int i) {
        this.owner = itemClickHandler;
        this.position = i;
    }

    @Override
    public final void run() {
        // The position is checked against the array's current length, because the list may have
        // changed during the delay. When it is out of range, only the redraw and the count update
        // run.
        if (this.position >= 0 && this.position < this.owner.activity.pageAdapter.checked.length) {
            View childAt = this.owner.activity.pageList.getChildAt(this.position - this.owner.activity.pageList.getFirstVisiblePosition());
            if (childAt != null) {
                childAt.setPressed(false);
            }
            boolean[] checked = this.owner.activity.pageAdapter.checked;
            checked[this.position] = !checked[this.position];
        }
        this.owner.activity.pageList.invalidateViews();
        this.owner.activity.updateCountText();
    }
}
