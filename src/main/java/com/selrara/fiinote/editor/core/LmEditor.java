/*
 * An EditText that uses the app's editable factory when one is available, and draws the same
 * contrasting framed background as LmBgView beneath its text.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.selrara.fiinote.android.EditableFactoryProvider;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class LmEditor extends EditText{

	public LmEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
		Editable.Factory f=EditableFactoryProvider.getInstance();
		if(f!=null)
			setEditableFactory(f);
	}
	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		// Translating by the scroll offset keeps the frame on the visible bounds instead of
		// scrolling with the text; super.onDraw runs after restore so the text draws on top.
		canvas.translate(getScrollX(), getScrollY()); 
		Paints.solidFillPaint.setColor(Paints.colorFg==Color.BLACK?Color.WHITE:Color.BLACK);
		canvas.drawRect(AppSettings.density*0.5f,AppSettings.density*0.5f,getWidth()-AppSettings.density*0.5f, getHeight()-AppSettings.density*0.5f, Paints.solidFillPaint);
		Paints.dotPaint.setColor(Paints.colorFg);
		canvas.drawRect(AppSettings.density*0.5f,AppSettings.density*0.5f,getWidth()-AppSettings.density*0.5f,getHeight()-AppSettings.density*0.5f, Paints.dotPaint);
		canvas.restore();
		super.onDraw(canvas);
	}
}
