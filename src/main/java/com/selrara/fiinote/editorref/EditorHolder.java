package com.selrara.fiinote.editorref;

import com.selrara.fiinote.editor.FiiNote;

/** Holds a reference to the editor activity. */
public final class EditorHolder {
    /**
     * Set once at construction and never read in this class.
     */
    private FiiNote note;

    public EditorHolder(FiiNote fiiNote) {
        this.note = fiiNote;
    }
}
