/*
 * Keeps the FPT speed label in step with the seek bar and saves the chosen position to AppSettings
 * when the user lets go. Progress indexes the label array, so the seek bar's maximum must stay
 * below the array's length.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

final class SpeedSeekListener implements SeekBar.OnSeekBarChangeListener {
    final FptDialog dialog;
    final Context context;
    final String[] speedLabels;
    SpeedSeekListener(FptDialog fpt, Context ctx, String[] labels) {
        dialog = fpt;
        context = ctx;
        speedLabels = labels;
    }
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the label live; programmatic changes such as the initial
        // setProgress are left to the dialog.
        if (fromUser)
            dialog.speedText.setText(context.getString(R.string.prompt_fpt_speed).replace("%s", speedLabels[progress]));
    }
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int p = seekBar.getProgress();
        dialog.speedText.setText(context.getString(R.string.prompt_fpt_speed).replace("%s", speedLabels[p]));
        // The setting is saved only on release, so dragging does not write it on every step.
        AppSettings.setFptTimeout(p);
    }
}
