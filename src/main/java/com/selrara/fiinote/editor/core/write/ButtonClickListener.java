/*
 * Hides the owning handwriting pad whenever the view this listener is attached to is clicked.
 */
package com.selrara.fiinote.editor.core.write;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener
{
    final HandwritingPad owner;

    ButtonClickListener(final HandwritingPad owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View v)
    {
        this.owner.hide();
    }
}
