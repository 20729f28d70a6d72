/*
 * Slide-away guide panel: show makes it visible at scrollX 0, saves the current BgView state and
 * applies a fixed light grey one. A drag scrolls it, never below 0; releasing after more than 60dp
 * leftward calls hide, otherwise it springs back to 0. hide animates scrollX past the right edge,
 * then restores the saved background, runs finishAction once and makes the panel invisible, either
 * in computeScroll or at once when there is no distance to move. The finishAction given to show is
 * the one a swipe-triggered hide runs.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selrara.fiinote.config.AppSettings;

public class ScrollGuideLayout extends ViewGroup
{
	public final Scroller scroller;
	/**
	 * Captured when the panel becomes visible, restored when it hides.
	 */
	public LayoutSpec bgStyle;
	protected final Activity activity;
	protected Runnable finishAction;
	
	public ScrollGuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity=(Activity)context;
		scroller=new Scroller(context);
		setDrawingCacheEnabled(false);
	}
	
	public final void hide(final Runnable finishAction)
	{
		int sx=this.getScrollX();
		// Moves 15dp past the view width: width 1000 at density 2 from scrollX 0 gives dx 1030.
		final int dx=(int) (this.getWidth()-sx+15*AppSettings.density);
		if(dx!=0)
		{
		this.finishAction=finishAction;
		this.hideOnFinish=true;
		this.scroller.startScroll(sx, 0, dx, 0,250);
		this.invalidate();
		}
		else
		{
			// Already at the hidden position, so the hide completes immediately.
			BgView.applyState(activity, this.bgStyle);
			if(finishAction!=null)
				finishAction.run();
			this.finishAction=null;
			hideOnFinish=false;
			setVisibility(INVISIBLE);
		}
	}
	public final void show(final Runnable finishAction)
	{
		if(this.getVisibility()!=View.VISIBLE)
		{
			// Captured only when becoming visible, so a repeated show does not save the grey state
			// over the real one.
			this.bgStyle=BgView.currentState.copy();
			setVisibility(VISIBLE);
		}
		
		LayoutSpec s=new LayoutSpec(0XFFD8D8D8, 0XFFD8D8D8, 0XFFD8D8D8,false);
		BgView.applyState(activity, s);
		
		this.finishAction=finishAction;
		this.hideOnFinish=false;
		// Cancels a running hide; hideOnFinish is already false, so computeScroll will not finish
		// it.
		this.scroller.abortAnimation();
		this.scrollTo(0,0);
	}
	
	private boolean hideOnFinish;
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width=0;
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {

			View v = this.getChildAt(i);
			int w = v.getMeasuredWidth();

			int h = v.getMeasuredHeight();

			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) v.getLayoutParams();
			v.layout(width+lp.height, 0, width + w+lp.height, h);
			width += w + lp.height;

		}
	}
	
	@Override
	protected void onMeasure(int wspec, int hspec) {
		super.onMeasure(wspec, hspec);
		int count = this.getChildCount();
		int height = MeasureSpec.getSize(hspec);
		int width=MeasureSpec.getSize(wspec);
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) v.getLayoutParams();

			int w = lp.width > 0 ? lp.width : width;

			v.measure(MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		}

	}
	
	@Override
	public void computeScroll()
	{
		super.computeScroll();
		if (scroller.computeScrollOffset())
		{
			this.scrollTo(scroller.getCurrX(),
					scroller.getCurrY());
	
			// Within 10dp of the end a hiding panel counts as hidden; a bounce back to 0 does not
			// hide it.
			if(hideOnFinish && Math.abs(scroller.getFinalX()-scroller.getCurrX())< 10 * AppSettings.density)
			{
				BgView.applyState(activity, this.bgStyle);
				if(finishAction!=null)
				{
					finishAction.run();
					finishAction=null;
				}
				this.setVisibility(INVISIBLE);
				hideOnFinish=false;
			}
			else
				this.postInvalidate();
		}
		else
		{
			// The scroll ended before the 10dp check fired, so the hide completes here.
			if(hideOnFinish)
			{
				BgView.applyState(activity, this.bgStyle);
				if(finishAction!=null)
				{
					finishAction.run();
					finishAction=null;
				}
				this.setVisibility(INVISIBLE);
				hideOnFinish=false;
			}
		}
	}
	private int lastX=Integer.MIN_VALUE,downX;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(scroller.isFinished())
		{
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		//手指按下的操作
		int newX=(int) x;
		if (scroller.isFinished()) {

			if (action == MotionEvent.ACTION_DOWN) {
				lastX=newX;
				downX=newX;
				
			} else if (lastX!=Integer.MIN_VALUE) {
				if (action == MotionEvent.ACTION_MOVE) {
					int ax=this.getScrollX();
					int dx=(int) (lastX - x);
					int sx=ax+dx;
					// Clamped so the panel cannot be dragged right past its resting position.
					if(sx<0)
						sx=0;
					this.scrollTo(sx, 0);
					lastX = newX;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					lastX=Integer.MIN_VALUE;
					// More than 60dp leftward (120 px at density 2) from the press hides the panel
					// with the finishAction given to show.
					if( (int)(x-downX)<-AppSettings.density*60)
						hide(finishAction);
					else
					{
						int sx = this.getScrollX();
						int dx=-sx;
						if(dx!=0)
						{
							// A spring back must not trigger the hide steps in computeScroll.
							this.hideOnFinish=false;
							scroller.startScroll(sx,0,dx,0);
							this.invalidate();
						}
					}
					this.invalidate();
				}
			}

		}
		}
		return true;
	}
	
	

}
