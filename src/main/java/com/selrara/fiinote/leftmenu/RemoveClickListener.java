/*
 * Removes the link span the panel was opened on: it closes the panel, prepares the editor, asks
 * its menu handler to remove that span and collapses the toolbar.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.View;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;

final class RemoveClickListener implements View.OnClickListener
{

    final SearchPanel panel;
    final Activity activity;
    final NoteLinkSpan textItem;

    RemoveClickListener(SearchPanel panel, Activity activity, NoteLinkSpan textItem){
        this.panel = panel;
        this.activity = activity;
        this.textItem = textItem;
    }

    @Override
    public final void onClick(View view) {
        // For any host other than FiiNote the click does nothing, and the panel stays open.
        if(activity instanceof FiiNote){
            panel.userEdited = true;
            panel.dismissPanel();
            ((FiiNote)activity).prepareForSearch();
            ((FiiNote)activity).editor.menuHandler.removeLink(textItem);

            ((FiiNote)activity).toolbar.setExpanded(false);
        }
    }
}
