/*
 * Handles a long press on a notebook's "All" row: unless LinkStore.openLink takes the prefixed
 * "##all" key, it selects that category, records the key in the panel's extraKey and opens the
 * context menu on categoryMask.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;

final class AllNotesLongClick implements View.OnLongClickListener {

  final CategoryView group;
  final NotebookManager notebook;

  AllNotesLongClick(CategoryView group, NotebookManager notebook) {
    this.group = group;
    this.notebook = notebook;
  }

  @Override
  public boolean onLongClick(View view) {
    if (!LinkStore.openLink(group.owner.activity, notebook.getPrefix() + "##all")) {
      group.owner.setCategory(notebook.getPrefix() + "##all", false, true, Integer.MAX_VALUE);
      group.owner.extraKey = notebook.getPrefix() + "##all";
      group.owner.activity.openContextMenu(group.owner.categoryMask);
    }
    // Returning true consumes the long press even when openLink handled it, so no ordinary click
    // follows it.
    return true;
  }

}
