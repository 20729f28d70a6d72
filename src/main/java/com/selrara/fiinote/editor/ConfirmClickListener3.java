/*
 * Dialog button handler that saves the note and then runs a video capture task built with the
 * chosen button index.
 */
package com.selrara.fiinote.editor;

import android.content.DialogInterface;

import com.selrara.fiinote.util.CommonUtils;

final class ConfirmClickListener3 implements DialogInterface.OnClickListener {
    final AttachmentHelper dialog;
    
    ConfirmClickListener3(AttachmentHelper attachmentHelper) {
        this.dialog = attachmentHelper;
    }
    
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CommonUtils.saveAndRun(this.dialog.host, new VideoCaptureTask(this, which), true);
        // The dialog is dismissed once the save-and-run call returns.
        dialogInterface.dismiss();
    }
}
