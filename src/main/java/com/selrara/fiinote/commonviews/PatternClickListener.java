/*
 * Switches the recording overlay to pattern input. It restores the recording prompt and sets mode
 * 2, so the next drawn pattern becomes the first of two.
 */
package com.selrara.fiinote.commonviews;

import android.view.View;

import com.gartabex.freenote.R;

final class PatternClickListener implements View.OnClickListener {
    final LockController controller;

    PatternClickListener(LockController controller) {
        this.controller = controller;
    }

    @Override
    public final void onClick(View v) {
        controller.tipsView.setText(R.string.lockpattern_recording_intro_header);
        controller.patternView.setInputMode(0);
        controller.mode = 2;
    }
}
