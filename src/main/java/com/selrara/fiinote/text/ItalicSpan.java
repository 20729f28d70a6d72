/*
 * Character style that slants text and carries no serialized payload: read consumes nothing and
 * write writes nothing.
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

public final class ItalicSpan extends MetricAffectingSpan implements UpdateAppearance, SerializableStyle{

	@Override
	public final int getTypeId() {
		return 34;
	}

	@Override
	public final SerializableStyle copy() {
		return new ItalicSpan();
	}

	@Override
	public final int getCode() {
		return 109;
	}

	@Override
	public final int read(String path, String book, int file, boolean loadPreviewData, PackedReader buffer, LoadRequest request, int[] unlinkedOffsets) {
		return 0;
	}

	@Override
	public final void write(PackedWriter buffer) {}

	@Override
	public final void updateDrawState(TextPaint tp) {
		// Drawing and measuring apply the same change, so measured width matches what is painted.
		updateMeasureState(tp);
	}


	@Override
	public final void updateMeasureState(TextPaint p) {
        // When preferences are absent or disabled, adds the italic bit (2) to the current style
        // and fakes only what the resolved typeface lacks: bold through fake-bold text, italic
        // through a -0.25 skew. When enabled, only the skew is applied.
        if(NotePreferences.getInstance() == null || !NotePreferences.getInstance().enabled){
        	Typeface tf = p.getTypeface();
            int style = 2 | (tf == null ? 0 : tf.getStyle());
            Typeface typeface;
    		if (tf == null)
   			 typeface = Typeface.defaultFromStyle(style);
   		 else
   			 typeface = Typeface.create(tf, style);
            // need holds the requested style bits that the resolved typeface does not provide.
            int need = style & (~(typeface != null ? typeface.getStyle() : 0));
            if ((need & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }

            if ((need & Typeface.ITALIC) != 0) {
                p.setTextSkewX(-0.25f);
            }

            if (typeface != null) {
    	        p.setTypeface(typeface);
    	    }
        }else
        	p.setTextSkewX(-0.25f);
	}

}
