/*
 * Sets a 10 dp padding on id8101, a size of 13 for two texts and a 10 dp top margin on the
 * voicetyping check item, in a view built from R.layout.dlg_voice. Any other layout id is skipped.
 */
package com.selrara.fiinote.layout;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public final class VoiceDialogStyler implements LayoutAdjuster {

    @Override
    public void adjust(View view, int layoutResId) {
        if (layoutResId != R.layout.dlg_voice) return;
        final float density = AppSettings.density;
        final float spDensity = AppSettings.spDensity;
        ((LinearLayout) view.findViewById(R.id.id8101)).setPadding((int) (10 * density), (int) (10 * density), (int) (10 * density), (int) (10 * density));
        ((TextView) view.findViewById(R.id.id8074)).setTextSize(13 * density / spDensity);
        // The cast needs voicetyping's parent to be a LinearLayout. Its size stays WRAP_CONTENT,
        // so only the margin is scaled, to 20 px at density 2.
        CheckedTextView ctv = view.findViewById(R.id.voicetyping);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ctv.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.topMargin = (int) (10 * density);
        ctv.setLayoutParams(layoutParams);
        ctv.setTextSize(13 * density / spDensity);
    }
}
