/*
 * Handles a long press on a notebook row: unless LinkStore.openLink takes the row's prefixed key,
 * the panel switches to that category, stores the key in extraKey and opens the context menu on
 * categoryMask.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.Item;

final class NotebookLongClick implements View.OnLongClickListener {

  final CategoryView group;
  final NotebookManager notebook;
  final Item item;

  NotebookLongClick(CategoryView group, NotebookManager notebook, Item item) {
    this.group = group;
    this.notebook = notebook;
    this.item = item;
  }

  @Override
  public boolean onLongClick(View view) {
    if (!LinkStore.openLink(group.owner.activity, notebook.getPrefix() + item.path)) {
      group.owner.setCategory(notebook.getPrefix() + item.path, false, true, Integer.MAX_VALUE);
      group.owner.extraKey = notebook.getPrefix() + item.path;
      group.owner.activity.openContextMenu(group.owner.categoryMask);
    }
    // The long press is always consumed, so no ordinary click follows it.
    return true;
  }

}
