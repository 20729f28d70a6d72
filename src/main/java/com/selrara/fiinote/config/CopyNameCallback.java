/*
 * Builds a "##" target key from a typed name and starts the copy through NoteRegistry.
 */
package com.selrara.fiinote.config;

import com.selrara.fiinote.dlg.NameCallback;
import com.selrara.fiinote.util.CommonUtils;

final class CopyNameCallback implements NameCallback {

    final CopyChoiceListener outer;

    CopyNameCallback(CopyChoiceListener parent) {
        this.outer = parent;
    }

    @Override
    public final void onNameConfirmed(String prefix, String name) {
        // E.g. prefix "P" and name "x" give "P##" followed by the sanitized "x".
        String fullKey = prefix + "##" + CommonUtils.sanitizeName(name);
        NoteRegistry.startRenameTask(outer.context, outer.path, fullKey, outer.paths);
    }
}
