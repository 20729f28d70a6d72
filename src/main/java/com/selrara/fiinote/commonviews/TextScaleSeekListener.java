/*
 * Follows the text-scale slider as it moves, storing the chosen percent on the guide and showing
 * it on the label, the button and the guide text. Nothing is saved here, since
 * TextSizeClickListener stores guide.textScale only when OK is pressed.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

/**
 * Each slider step picks a text scale: the label, the size button and the guide text follow it.
 */
final class TextScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
	final TextScaleGuide guide;
	final TextView scaleText;
	final Context context;

	TextScaleSeekListener(TextScaleGuide guide, TextView scaleText, Context context) {
		this.guide = guide;
		this.scaleText = scaleText;
		this.context = context;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// progress has to be a valid index into textScaleLabels.
		guide.textScale = TextScaleGuide.percentAt(progress);
		scaleText.setText(TextScaleGuide.textScaleLabels[progress]);
		((Button) guide.sizeButton).setText(progress == 0 ? context.getString(R.string.text_size)
				: TextScaleGuide.textScaleLabels[progress]);
		// setTextSize takes sp, so dividing by spDensity gives 16 dp times the scale: with
		// density2 2, spDensity 2 and a scale of 150, that is 24 sp, or 48 px.
		guide.guideText.setTextSize(16.0f * AppSettings.density2 * guide.textScale / 100 / AppSettings.spDensity);
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
