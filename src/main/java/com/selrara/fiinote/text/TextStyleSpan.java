/*
 * Character style that changes the text paint according to styleType. Style 1 draws outlined text
 * without underline or strike-through, style 3 draws a blurred outline, style 2 changes nothing,
 * and any other value fills and strokes with a shadow. Plain mode turns off styles 1 and 3 but not
 * the fallback shadow style. Only styleType is serialized.
 */
package com.selrara.fiinote.text;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public class TextStyleSpan extends CharacterStyle implements UpdateAppearance,SerializableStyle {
	public int styleType;

	protected TextStyleSpan(){}
	
	public TextStyleSpan(int type) {
		this.styleType = type;
	}
	
	@Override
	public final int getTypeId(){
		return 34;
	}
	
	@Override
	public final int read(String name, String rpath, int version, boolean old, PackedReader r, LoadRequest lr, int [] funcId) throws IOException{
		styleType = r.readOffsetChar();
		return 1;
	}
	
	@Override
	public final void write(PackedWriter w) throws IOException{
		w.writeShort(styleType);
	}
	
	@Override
	public final SerializableStyle copy(){
		return new TextStyleSpan(styleType);
	}
	
	@Override
	public final int getCode(){
		return 108;
	}
	
	@Override
	public void updateDrawState(TextPaint p){
		if(styleType == 1){
			if(!AppSettings.plainMode){
				p.setUnderlineText(false);
				p.setStrikeThruText(false);
				p.setStyle(Paint.Style.STROKE);
				// The stroke width is one density unit, so the outline keeps the same physical
				// thickness on every screen.
				p.setStrokeWidth(AppSettings.density);
			}
		}else if(styleType==2){
			if(!AppSettings.plainMode){
			}
		}else if(styleType==3){
			if(!AppSettings.plainMode){
				p.setStyle(Paint.Style.STROKE);
				p.setMaskFilter(Paints.blurMask);
			}
		}else{
			p.setStyle(Paint.Style.FILL_AND_STROKE);
			// Shadow radius is 1.5 density units, offset one unit right and one unit down.
			p.setShadowLayer(AppSettings.density*1.5f,1*AppSettings.density,1*AppSettings.density,0xaa808080);
		}
	}
}
