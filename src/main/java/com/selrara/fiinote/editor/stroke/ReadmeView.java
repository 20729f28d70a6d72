/*
 * A clickable View that draws a readme text over a filled rectangle and scrolls it by itself one
 * page at a time. On the first draw with a nonzero width, onDraw builds a StaticLayout from
 * readmeText. Each later draw either pauses, tracked in scrollTime, or advances scrollOffset
 * toward scrollTarget. Redraws are scheduled through postInvalidateDelayed. restart shows the view
 * and starts the cycle again from the top.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.gartabex.freenote.R;

public final class ReadmeView extends View {
	private TextPaint textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private float lineSpacing,pageHeight;
	private RectF textBounds=new RectF();
	private int lineCount;
	private StaticLayout layout;
	/**
	 * scrollTime is 0 to begin a pause, a future time while pausing, and -1 to jump back to the
	 * top. pauseDuration is the pause per page in milliseconds.
	 */
	private long scrollTime,pauseDuration=1500;
	private float scrollOffset,scrollTarget;
	public ReadmeView(Context context) {
		super(context);
		textPaint.setTextSize(15*AppSettings.density);
		// One text line's height including the 1.2 spacing multiplier, used to step pages in whole
		// lines.
		lineSpacing=textPaint.getFontMetricsInt(null)*1.2f;
		this.setClickable(true);
		this.setOnClickListener(new SignupClickListener(this, context));
	}
	
	
	final String readmeText(){
		// Signed-in users, who have a sync token, get the DialogUtils text. Others get the readme1
		// string with its host placeholder replaced by the configured default host.
		return SyncState.getInstance()!=null&&SyncState.getInstance().token!=null?DialogUtils.readmeText(getContext()):
			getContext().getString(R.string.readme1).replace("www.notes.example", AppSettings.defaultHost);
	}
	public final void restart(){
		this.setVisibility(View.VISIBLE);
		scrollOffset=scrollTarget=0;
		scrollTime=0;
		invalidate();
	}
	@Override
	protected final void onDraw( Canvas canvas ) {
		if(this.getVisibility()==View.INVISIBLE)
			return;
		final int width=this.getWidth();
		if(width==0)
			return;
		final float margin=8*AppSettings.density;
		if(layout==null){
			layout=new StaticLayout(readmeText(), 
					textPaint, (int) (width-2*margin), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0, false);
			// lineCount holds the layout's total height in pixels, not a count of lines.
			lineCount=layout.getHeight();
			// Rounds the visible height down to whole lines: with 300 px inside the margins and 24
			// px lines, 12 lines fit, giving 288.
			pageHeight=(int) ((getHeight()-2*margin)/lineSpacing)*lineSpacing;
		}
		textPaint.setColor(Paints.colorFg);
		Paints.fillPaint.setColor(this.isPressed()?0xff33b5e5:(Paints.colorFg==Color.BLACK?0xfff0f0f0:0xff333333));
		textBounds.set(AppSettings.density,AppSettings.density,width-AppSettings.density,getHeight()-AppSettings.density);
		canvas.drawRect(textBounds, Paints.fillPaint);
		
		// pause on each page, then scroll one page further; start over after the last one
		if(scrollOffset>=scrollTarget){
			long now=System.currentTimeMillis();
			if(scrollTime==-1){
				scrollOffset=0;
				scrollTime=now+pauseDuration;
				postInvalidateDelayed(pauseDuration);
			}else if(scrollTime==0){
				scrollTime=now+pauseDuration;
				postInvalidateDelayed(pauseDuration);
			}else if(scrollTime<=now){
				scrollTime=0;
				scrollTarget=scrollOffset+pageHeight;
				// Past the last page, -1 and target 0 make the next frame reset the offset to 0
				// and pause there.
				if(scrollTarget>lineCount-lineSpacing){
					scrollTime=-1;
					scrollTarget=0;
				}	
				postInvalidateDelayed(30);
			}
		}else{
			scrollOffset+=AppSettings.density*4;
			// Clamped at 4 density pixels per 30 ms frame so the scroll stops exactly on the page
			// boundary.
			if(scrollOffset>scrollTarget)scrollOffset=scrollTarget;
			postInvalidateDelayed(30);
		}
		
		canvas.clipRect(margin,margin,width-margin,getHeight()-margin);
		// Shifting up by scrollOffset inside the clip shows the current page between the margins.
		canvas.translate(margin,margin-this.scrollOffset);
		layout.draw(canvas);
	}

	@Override
	public final void setPressed( boolean pressed ) {
		super.setPressed(pressed);
		invalidate();
	}
}
