/*
 * Handler that updates the menu scroll view from messages: message 1 refreshes the undo and redo
 * buttons, and message 2 refreshes the toolbar with whether the current note is dirty. Messages
 * that arrive once the editor is finishing are dropped.
 */
package com.selrara.fiinote.editor.topmenu;

import android.os.Handler;
import android.os.Message;

import com.selrara.fiinote.config.AppSettings;

final class MenuMessageHandler extends Handler {

    MenuMessageHandler(MenuScrollView scrollview) {
        // The no-argument Handler constructor binds to the looper of the thread that creates it,
        // so messages are handled on that thread.
        super();
        scrollView = scrollview;
    }

    @Override
    public final void handleMessage(Message msg) {
        boolean flag = false;
        if (scrollView.editor.isFinishing())
            return;
        if (msg.what == 1)
            scrollView.updateUndoRedo();
        else if (msg.what == 2) {
            MenuScrollView menuscrollview = scrollView;
            if (AppSettings.currentNote != null && AppSettings.currentNote.isDirty()) {
                // The flag stays false when there is no current note.
                flag = true;
            }
            menuscrollview.editor.menuScroll.refreshToolbar(flag);
        }
    }

    final MenuScrollView scrollView;
}
