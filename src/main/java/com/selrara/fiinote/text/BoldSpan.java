/*
 * Bold style span with no payload: read consumes nothing and write emits nothing, so only its code
 * 110 appears in serialized text, matching the reader's case 110. Drawing and measuring share one
 * path that adds bold to the paint.
 */
package com.selrara.fiinote.text;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

public final class BoldSpan extends MetricAffectingSpan implements UpdateAppearance, SerializableStyle{

	public BoldSpan() {

	}

	@Override
	public final int read(String path, String path2, int version, boolean group, PackedReader pr,
			LoadRequest cancellable, int[] dim) {
		return 0;
	}

	@Override
	public final void write(PackedWriter pw) {

	}

	@Override
	public final SerializableStyle copy() {
		return new BoldSpan();
	}

	@Override
	public final int getCode() {
		return 110;
	}

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final void updateDrawState(TextPaint tp) {
		updateMeasureState(tp);
	}

	@Override
	public final void updateMeasureState(TextPaint tp) {			
		// Without preferences, or with them disabled, bold is merged into the current typeface
		// style; otherwise only fake bold is set.
		if(NotePreferences.getInstance() == null || !NotePreferences.getInstance().enabled){		
			Typeface oldTypeface = tp.getTypeface();
			int oldStyle = oldTypeface != null ? oldTypeface.getStyle() : 0;
			int need = oldStyle | Typeface.BOLD;
			Typeface typeface;

			if (oldTypeface == null) {
				typeface = Typeface.defaultFromStyle(need);
			} else {
				typeface = Typeface.create(oldTypeface, need);
			}

			int newStyle = (typeface != null ? typeface.getStyle() : 0);
			// fake holds the requested style bits that the created typeface lacks, and those are
			// simulated. E.g. an old ITALIC style gives need BOLD|ITALIC; if the typeface comes
			// back BOLD only, the italic is faked with a -0.25 skew.
			int fake = need & ~newStyle;

			if ((fake & Typeface.BOLD) != 0) {
				tp.setFakeBoldText(true);
			}

			if ((fake & Typeface.ITALIC) != 0) {
				tp.setTextSkewX(-0.25f);
			}

			if (typeface != null)
				tp.setTypeface(typeface);
		}else{
			tp.setFakeBoldText(true);
		}


	}

}
