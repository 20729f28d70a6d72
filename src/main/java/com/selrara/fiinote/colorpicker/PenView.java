/*
 * Image button for a pen that can overlay a number drawn by MyImageView.drawNumber and a square
 * that marks selection. With an index and state 0, only the number is shown. With any other state,
 * the image is drawn at alpha 76 under the number. With index -1, the plain image is drawn at full
 * alpha.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.topmenu.MyImageView;

public class PenView extends ImageView {

	private int selectedIndex=-1;
	private int selectedState;

	public PenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	final public void setBrush(int index,int state){
		selectedIndex=index;
		selectedState=state;
		setAlpha(selectedIndex==-1||selectedState==0?255:76);
		invalidate();
	}

	@Override
	public void onDraw(Canvas g){

		if(selectedIndex==-1||selectedState!=0)
			super.onDraw(g);

		if(selectedIndex!=-1)
			MyImageView.drawNumber(g, selectedIndex,selectedState, getWidth()/2-AppSettings.density,getHeight()/2);

		if(isSelected())
			drawSelectionBox(g, getWidth()/2f, getHeight()/2f);
	}
	
	/**
	 * Draws a 20 dp square outline centred on x and y, recolouring the shared hairline paint.
	 */
	public static void drawSelectionBox(Canvas g,float x, float y){
		
		Paints.hairlinePaint.setColor(0xff666666);
		float size = 10 * AppSettings.density;
		g.drawRect(x - size, y - size, x + size, y + size, Paints.hairlinePaint);
	}


}
