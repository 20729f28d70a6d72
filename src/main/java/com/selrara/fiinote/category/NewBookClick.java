/*
 * A tap on the new-book row opens a NewBookDialog over the panel's activity, with the panel as
 * owner and the notes store's default parent.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.NewBookDialog;

final class NewBookClick implements View.OnClickListener {

  final CategoryView group;

  NewBookClick(CategoryView group) {
    this.group = group;
  }

  @Override
  public void onClick(View view) {
    new NewBookDialog(group.owner.activity, group.owner, NoteRegistry.getNotesStore(), NoteRegistry.getNotesStore().getDefaultParent()).show();
  }

}
