/*
 * Turns a plain tap on a NoteItemView into a call to that view's longClickListener; it does
 * nothing while none is set.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class ClickForwarder implements View.OnClickListener {
  final NoteItemView view;

  ClickForwarder(NoteItemView view) {
    this.view = view;
  }

  @Override
  public void onClick(View v) {
    if (view.longClickListener == null) {
      return;
    }
    view.longClickListener.onLongClick(view);
  }

}
