/*
 * Spinner listener for the template panel. Picking the trailing extra entry opens the template
 * market, and any other entry only refreshes the panel's buttons.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.TemplateMarket;

final class TemplateSelectedListener implements AdapterView.OnItemSelectedListener {
    final TemplatePanel panel;
    final FiiNote note;

    TemplateSelectedListener(TemplatePanel templatePanel, FiiNote fiiNote) {
        panel = templatePanel;
        note = fiiNote;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // This index exists only on API 19 and up, where populateTemplates adds the 'more' entry.
        if (position == panel.templates.length) {
            TemplateMarket.openMarket(note);
        } else {
            panel.updateButtons();
        }
    }

    /**
     * Nothing needs updating when the selection is cleared.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
