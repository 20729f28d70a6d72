/*
 * Strikethrough span with no serialized payload: read consumes nothing and reports 0, and write
 * emits nothing. Drawing adds a strike line and may turn the text gray.
 */
package com.selrara.fiinote.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.StrikethroughSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

public class FiiStrikethroughSpan extends StrikethroughSpan implements SerializableStyle {

    @Override
    public final int getTypeId() {
        return 34;
    }

    @Override
    public final int read(String alias, String fileId, int size, boolean filter, PackedReader in, LoadRequest dialog, int[] strokesCounts) {
        return 0;
    }

    @Override
    public final void write(PackedWriter out) {

    }

    @Override
    public final SerializableStyle copy() {
        return new FiiStrikethroughSpan();
    }

    @Override
    public final int getCode() {
        return 5;
    }

    /**
     * The strike is skipped for STROKE-style paint, and text whose color is black or equals the
     * app background color is drawn in mid gray instead.
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        if (tp.getStyle() != Paint.Style.STROKE)
            tp.setStrikeThruText(true);
        if (tp.getColor() == Color.BLACK || tp.getColor() == AppSettings.getInstance((Context) null).backgroundColor)
            tp.setColor(0xFF808080);
    }
}
