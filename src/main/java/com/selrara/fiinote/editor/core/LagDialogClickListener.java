/*
 * Hides the top menu, then opens a cancelable lag dialog whose skip button does nothing and whose
 * group-all button merges the document's items.
 */
package com.selrara.fiinote.editor.core;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class LagDialogClickListener implements View.OnClickListener {
    final EditorTouchHandler panel;

    LagDialogClickListener(EditorTouchHandler panel2) {
        this.panel = panel2;
    }

    @Override 
    public final void onClick(View v) {
        this.panel.host.getTopMenu().hide();
        // The message is built with a plain "%d" string replacement rather than format. A document
        // size of 350 puts "350" in the text.
        new AlertDialog.Builder((Context) this.panel.host).setTitle((int) R.string.lag).setMessage(((Context) this.panel.host).getString(R.string.group_tips).replace("%d", AppSettings.currentPage.document.size+ "")).setCancelable(true).setPositiveButton((int) R.string.skip, new LagDialogSkipListener(this)).setNegativeButton((int) R.string.group_all, new LagDialogOkListener(this)).setOnCancelListener(new LagDialogCancelListener(this)).show();
    }
}
