/*
 * Click handler for the properties summary text: it hides the summary and shows the full
 * set_properties section in its place, swapping the read-only overview for the editable controls.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.TextView;

import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class PropertiesLinkListener implements View.OnClickListener {
    final PropertiesPanel panel;
    final TextView summaryView;
    final FiiNote editor;

    PropertiesLinkListener(PropertiesPanel propertiesPanel, TextView summaryView, FiiNote editor) {
        this.panel = propertiesPanel;
        this.summaryView = summaryView;
        this.editor = editor;
    }

    @Override
    public final void onClick(View v) {
        summaryView.setVisibility(View.GONE);
        editor.findViewById(R.id.set_properties).setVisibility(View.VISIBLE);
    }
}
