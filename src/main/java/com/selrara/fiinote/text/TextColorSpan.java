/*
 * Sets the text color of a range and stores it through the 24-bit helpers of the packed style
 * format. Drawing replaces the paint color, with one exception for black.
 */
package com.selrara.fiinote.text;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class TextColorSpan extends CharacterStyle implements UpdateAppearance, SerializableStyle {

    public int color;

    protected TextColorSpan() {
    }
    
    /**
     * The color is used exactly as given, alpha included, when applied to the paint.
     */
    public TextColorSpan(int c) {
        this.color = c;
    }

    @Override
    public final int getTypeId() {
        return 34;
    }

    @Override
    public final int read(String workingDir, String image, int version, boolean fiipack,
            PackedReader reader, LoadRequest taskId, int[] extra) throws IOException {
        this.color = CommonUtils.readColor(reader);
        // Three units, the same count the other styles add when they read a color.
        return 3;
    }

    @Override
    public final void write(PackedWriter w) throws IOException {
        CommonUtils.writeInt24(w, color);
    }

    @Override
    public final SerializableStyle copy() {
        return new TextColorSpan(color);
    }

    @Override
    public final int getCode() {
        return 2;
    }

	/**
	 * Any non-black color always replaces the paint color. Black on a grey paint leaves the grey
	 * in place, so black changes nothing unless the paint is already black.
	 */
	@Override
	public final void updateDrawState(TextPaint paint) {
		// black is only applied when the paint is already black
        if(color != 0xFF000000 || paint.getColor() == 0xFF000000)
		    paint.setColor(color);
    }
}
