/*
 * Dialog click listener with an empty body, used by populateAppList for the app chooser dialog.
 */
package com.selrara.fiinote.editor.gesture;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {
  NoOpDialogListener() {
    super();
  }

  @Override
  public final void onClick(DialogInterface dialog, int item) {
  }
}
