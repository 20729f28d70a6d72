/*
 * Previews and saves the input text size from a handwriting settings seek bar. Each move rewrites
 * the sample span's offset level and redraws the sample view. The end of a drag also stores the
 * value and updates the panel summary.
 */
package com.selrara.fiinote.leftmenu;

import android.widget.SeekBar;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.text.WriteSpan;

/**
 * 写字设置-设置正在输入文字大小
 */
final class SpanSizeSeekListener implements SeekBar.OnSeekBarChangeListener {
	final HandwriteSettingsPanel parent;
	final WriteSpan span;
	final FiiSpannableStringBuilder builder;
	final TextView view;

	SpanSizeSeekListener(HandwriteSettingsPanel panel, WriteSpan span, FiiSpannableStringBuilder builder, TextView view) {
		this.parent = panel;
		this.span = span;
		this.builder = builder;
		this.view = view;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		this.span.style.offsetLevel = HandwriteSettingsPanel.progressToWordSpacing(progress);
		// Applies the span again over range 0 to 1 so the builder picks up the changed style.
		this.builder.updateSpan(this.span, 0, 1);
		this.view.invalidate();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		// The final progress is converted once more so the stored setting matches the preview.
		AppSettings.setInputTextSize(HandwriteSettingsPanel.progressToWordSpacing(progress));
		this.span.style.offsetLevel = HandwriteSettingsPanel.progressToWordSpacing(progress);
		this.builder.updateSpan(this.span, 0, 1);
		this.view.invalidate();
		
		this.parent.updateSummary(this.view.getContext());
	}
}
