/*
 * Pen strip that sends the pressed child to the image listener when one is set, and otherwise to
 * the panel's selectPen.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PenViewContainer extends TouchContainer {

	public PenViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private ImageSelectListener listener2;

	@Override
	final protected void onItemPressed(ImageView v){
		if(listener2!=null){
			listener2.onImageSelected(v);
		}
		else{
			listener.selectPen(v);
		}
	}
	
	public final void setImageSelectListener(ImageSelectListener listener) {
		listener2=listener;
	}

}
