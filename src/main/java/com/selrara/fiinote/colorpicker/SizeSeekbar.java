/*
 * Seek bar that draws a gray wedge behind its track, 7 dp tall at the left and the full 12 dp
 * arrow size at the right. The wedge sits centred in a 40 dp band below the top padding.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public class SizeSeekbar extends SeekBar {

	private float arrowSize;
	private Path path=new Path();
	
	public SizeSeekbar(Context context) {
		this(context,null);
	}

	public SizeSeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSize();
	}

	public SizeSeekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSize();
	}
	
	private void initSize(){
		arrowSize=12*AppSettings.density;
	}
	
	@Override
	protected void onDraw(Canvas g){
		// Centres the arrow in the 40 dp band; at density 2 that is (80 - 24) / 2 = 28 px below
		// the top padding.
		float uniform=(40*AppSettings.density-arrowSize)/2;
		float top=getPaddingTop()+uniform;
		
		path.rewind();
		path.moveTo(getPaddingLeft(), top+arrowSize);
		// The right end is inset by the left padding, so the wedge is placed symmetrically.
		path.lineTo(getWidth()-getPaddingLeft(),top+arrowSize);
		path.lineTo(getWidth()-getPaddingLeft(),top);
		path.lineTo(getPaddingLeft(), top+arrowSize-7*AppSettings.density);
		path.lineTo(getPaddingLeft(), top+arrowSize);
		Paints.dotPaint.setColor(0xff949494);
		g.drawPath(path, Paints.dotPaint);
		// The wedge is drawn first, so the track and thumb appear on top of it.
		super.onDraw(g);
	}

}
