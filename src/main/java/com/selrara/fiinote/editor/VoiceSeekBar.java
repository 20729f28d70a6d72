/*
 * Draws a recording level meter inside a SeekBar. It draws a fixed track, then a slice of the
 * progress drawable clipped between two positions taken from the host FiiNote's audioRecorder db
 * and level values, and finally the stock seek bar on top.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public class VoiceSeekBar extends SeekBar{
	private FiiNote noteActivity;
	private Drawable trackDrawable;
	private Drawable progressDrawable;

	/**
	 * Maps 10..60 linearly to 0..100 and clamps values outside that range; for example, 35 gives
	 * (35-10)*100/50 = 50.
	 */
	public static int toPercent(int pos){
		return pos < 10? 0 : pos > 60 ? 100:(pos-10)*100/50;
	}

	/**
	 * Inverse of toPercent for 0..100; for example, 50 gives 10+25 = 35.
	 */
	public static int toPosition(int percent){
		return (percent)*50/100+10;
	}

	public VoiceSeekBar(Context context, AttributeSet atts) {
		super(context, atts);
		// The context must be the FiiNote activity, since onDraw reads its audioRecorder; any
		// other host fails this cast.
		this.noteActivity = (FiiNote)context;
		
		this.setDrawingCacheEnabled(false);
	    
	    this.trackDrawable = context.getResources().getDrawable(R.drawable.cao3);
	    this.progressDrawable = context.getResources().getDrawable(
	            R.drawable.sekuai1);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int per = toPercent(noteActivity.audioRecorder.db);
		int seca = toPercent(noteActivity.audioRecorder.level);
		

		this.trackDrawable.setBounds((int)(10*AppSettings.density2), (int)(12*AppSettings.density2), 
				(int)(10*AppSettings.density2+259*AppSettings.density2), (int)(12*AppSettings.density2+14*AppSettings.density2)); 

		trackDrawable.draw(canvas);
		

		// Both ends are in dp along a 239-wide span starting at 25. A per of 50 gives x1 =
		// 10+119+15 = 144, and a seca of 100 gives x2 = 264.
		int x1 = 10+per*239/100+15;
		int x2 =10+ (int)((float)239 * (seca/100.0f))+15;
		progressDrawable.setBounds((int)(25*AppSettings.density2), (int)(13*AppSettings.density2), (int)(10*AppSettings.density2-5*AppSettings.density2+259*AppSettings.density2), (int)(13*AppSettings.density2+12*AppSettings.density2));
		
		canvas.save();
		// The band is drawn only when level exceeds db; save and restore keep the clip from
		// affecting super.onDraw.
		if (x2 > x1) {
			canvas.clipRect((int)(x1*AppSettings.density2), (int)(13*AppSettings.density2),
					(int)(x2*AppSettings.density2), (int)(13*AppSettings.density2+12*AppSettings.density2));
			progressDrawable.draw(canvas);
		}
		canvas.restore();

		super.onDraw(canvas);
	}
}
