/*
 * Recolors twenty-two views of the write menu layout to black when apply is given that layout id,
 * and nothing otherwise. Six of them are RadioButtons, which get the color through the
 * setTextColor they inherit from TextView. The rest are plain TextViews.
 */
package com.selrara.fiinote.theme;

import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gartabex.freenote.R;

/**
 * Black text for the write menu layout.
 */
public final class WriteMenuTheme implements ThemeApplier {

    /**
     * No other id changes anything, so callers can pass every layout through this applier.
     */
    @Override
    public final void apply(View view, int layoutResId) {
        // Views are recolored in source order. If a lookup fails partway, the views above it are
        // already black and those below keep their old color. The RadioButton casts also require
        // those ids to hold RadioButtons, not just any TextView.
        if (layoutResId == R.layout.nest_menu_write_layout) {
            ((TextView) view.findViewById(R.id.id8158)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.language_ideographic)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.language_english)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.prompt_write_english)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_write_speed)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8163)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.wfontsize_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_wordspacing_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8164)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_recog_words_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8162)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.write_std)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.write_h_2cells)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.write_v_2cells)).setTextColor(Color.BLACK);
            ((RadioButton) view.findViewById(R.id.write_baseline)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_guideline_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_real_pen_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_word_midline_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.set_full_screen_txt)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.id8069)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.text_direction)).setTextColor(Color.BLACK);
            ((TextView) view.findViewById(R.id.select_language)).setTextColor(Color.BLACK);
        }
    }
}
