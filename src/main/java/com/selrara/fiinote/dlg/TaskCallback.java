/*
 * Lets a Context be told when a dialog-driven task starts and ends.
 */
package com.selrara.fiinote.dlg;

public interface TaskCallback {
    void onTaskStart();
    void onTaskEnd();
}
