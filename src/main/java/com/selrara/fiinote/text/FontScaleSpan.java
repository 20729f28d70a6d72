/*
 * Scales a span's text size by a stored factor and stores that factor as a whole percent in the
 * packed style format. read restores the factor and, unless the span was built for measuring, a
 * cached multiplier taken from the version argument. Both paint hooks compute the same size from a
 * 22-unit base, density, the factor and that multiplier, and fall back to the editor's width-based
 * scale when no multiplier is cached.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class FontScaleSpan extends MetricAffectingSpan implements
		UpdateAppearance, SerializableStyle {

	public float scale;

	private transient float cachedScale;

	private transient boolean measuring;

	public FontScaleSpan(float scale) {
		this.scale = scale;
	}

	/**
	 * Percent form: 150 becomes a factor of 1.5.
	 */
	public FontScaleSpan(int scale) {
		this.scale = scale / 100f;
	}

	protected FontScaleSpan(boolean measuring) {
		this.measuring = measuring;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final int read(String workingDir, String image, int version,
			boolean fiipack, PackedReader reader, LoadRequest taskId,
			int[] extra) throws IOException {
		this.scale = reader.readOffsetChar() / 100f;

		// The measuring constructor leaves cachedScale at 0, so such spans always take the
		// multiplier from the editor state.
		if(!measuring)
			cachedScale = version / 100f;

		return 1;
	}

	public final void setCachedScale(float cachedScale) {
		this.cachedScale = cachedScale;
	}

	@Override
	public final void write(PackedWriter w) throws IOException {
		w.writeShort(getPercent());
	}

	@Override
	public final SerializableStyle copy() {
		return new FontScaleSpan(scale);
	}

	@Override
	public final int getCode() {
		return 115;
	}

	public final int getPercent() {
		// Rounds to the nearest percent: a factor of 1.234 gives (int)(123.4 + 0.5) = 123.
		return  (int)((scale * 100) + 0.5f);
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		// Nothing is set when there is neither a cached multiplier nor editor state. With density
		// 2, factor 1.5 and a cached 1 the size is 22 * 2 * 1.5 = 66 px. The width passed leaves
		// out a 14 dp margin on each side.
		if(cachedScale != 0 || AppSettings.editorState!=null) {
			paint.setTextSize(22 * AppSettings.density * scale
					* (cachedScale == 0 ? AppSettings.editorState.getScaleForWidth((int) (AppSettings.screenSize - 14 * AppSettings.density * 2)) : cachedScale));
		}
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		// Repeats updateDrawState so that measured and drawn sizes match.
		if(cachedScale != 0 || AppSettings.editorState!=null) {
			paint.setTextSize(22 * AppSettings.density * scale
					* (cachedScale == 0 ? AppSettings.editorState.getScaleForWidth((int) (AppSettings.screenSize - 14 * AppSettings.density * 2)) : cachedScale));
		}
	}
}
