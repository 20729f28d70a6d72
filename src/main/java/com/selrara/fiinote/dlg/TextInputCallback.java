/*
 * Receives the outcome of TxtCharsetDialog: the chosen charset name on OK, or a cancel notice.
 */
package com.selrara.fiinote.dlg;

public interface TextInputCallback {
    void onCharsetChosen(String charset);

    void onCancelled();
}
