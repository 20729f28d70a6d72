/*
 * On long press, inserts a single newline character into the editor through its menuHandler's
 * insertText.
 */
package com.selrara.fiinote.editor.core.write;

import com.selrara.fiinote.commonviews.LongPressCallback;

final class NewlineAction implements LongPressCallback
{
    final HandwritingPad owner;

    NewlineAction(final HandwritingPad owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onLongPress()
    {
        this.owner.editor.menuHandler.insertText("\n", false, true);
    }
}
