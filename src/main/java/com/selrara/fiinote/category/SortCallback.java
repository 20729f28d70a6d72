/*
 * Applies a pick from a sort popup: index 1 turns sortBookByModified on and index 0 turns it off.
 * The panel's list is rebuilt only when the pick differs from the stored setting.
 */
package com.selrara.fiinote.category;

import android.content.Context;

import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.config.AppSettings;

final class SortCallback implements ListPopupCallback {

  final FolderRowView owner;
  final CharSequence[] options;

  SortCallback(FolderRowView owner, CharSequence[] options) {
    this.owner = owner;
    this.options = options;
  }

  @Override
  public boolean onItemClicked(int index) {
    // An out-of-range index changes nothing but still reports the click as handled.
    if (index >= options.length) {
      return true;
    }

    int currentIndex = AppSettings.getInstance((Context) null).sortBookByModified ? 1 : 0;
    if (index != currentIndex) {
      AppSettings.setSortBookByModified(index == 1);
      // The rebuild runs with the panel unsuspended, and the panel is left suspended afterwards
      // whatever its earlier state was.
      owner.owner.setSuspended(false);
      owner.owner.rebuildList();
      owner.owner.setSuspended(true);
    }

    return true;
  }

  @Override
  public void onDismissed() {
  }
}
