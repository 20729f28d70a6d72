/*
 * On long press, switches the activity to text input mode, focuses the editor and asks the input
 * method manager to show the soft keyboard for it.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;

final class KeyboardShowAction implements LongPressCallback
{
    final HandwritingPad owner;

    KeyboardShowAction(final HandwritingPad owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onLongPress()
    {
        this.owner.fiiNote.setTextInputMode(true);
        this.owner.fiiNote.editor.requestFocus();
        this.owner.fiiNote.inputMethodManager.showSoftInput(this.owner.fiiNote.editor, 0);
    }
}
