/*
 * Handles a tap on a notebook's "All" row: it offers the prefixed "##all" key to
 * LinkStore.openLink first, and only when that returns false switches the owning panel to that
 * category.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotebookManager;

final class AllNotesClick implements View.OnClickListener {

  final CategoryView group;
  final NotebookManager notebook;

  AllNotesClick(CategoryView group, NotebookManager notebook) {
    this.group = group;
    this.notebook = notebook;
  }

  @Override
  public void onClick(View view) {
    if (!LinkStore.openLink(group.owner.activity, notebook.getPrefix() + "##all")) {
      group.owner.setCategory(notebook.getPrefix() + "##all", false, true, 120);
    }
  }
}
