/*
 * Click handler that calls previous on the given AudioPlayer, whichever view was tapped.
 */
package com.selrara.fiinote.editor;

import android.view.View;

final class PanelClickListener implements View.OnClickListener {
        final AudioPlayer panel;
        PanelClickListener(AudioPlayer panel) {
            this.panel = panel;
        }
        @Override
        public final void onClick(View v)
        {
            panel.previous();
        }
    }
