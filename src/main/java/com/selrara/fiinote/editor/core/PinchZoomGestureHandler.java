/*
 * Turns pinch and drag gestures from a GestureTracker into zoom and scroll on a ScrollableView.
 * onTouch passes each MotionEvent to the tracker, which then calls onGestureStart, onGestureTimed
 * on each tick and onGestureCancel at the end. pinchStartSpan is both the active flag and the zoom
 * reference: -1 means idle, 1 at start, then the latest span once zooming begins. A gesture either
 * zooms or gathers focus samples on AppSettings.touchTracker for a fling, never both. At the end
 * the scale is clamped to 1..25 and snapped back to the starting zoom when close to it.
 */
package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.view.MotionEvent;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.GestureCallback;
import com.selrara.fiinote.editor.stroke.GestureTracker;

public final class PinchZoomGestureHandler implements GestureCallback
{
	
	private boolean inertia;
	
	private final ScrollableView view;

	/**
	 * -1 means no gesture; otherwise the span each new span is divided by to get the zoom ratio.
	 */
	private float pinchStartSpan=-1.0f,initialZoom;

	private GestureTracker detector;
	
	private int lastX,lastY;
	
	/**
	 * moved locks out zooming once the focus has travelled more than 20 dp in one tick; zoomed
	 * stops fling sampling and fling for the rest of the gesture.
	 */
	private boolean moved,zoomed=false,dragging=false;
	
	public PinchZoomGestureHandler(Context context,ScrollableView viewer)
	{
		// Integer.MIN_VALUE means no previous focus, so the first tick skips the movement test.
		lastX=lastY=Integer.MIN_VALUE;
		moved=false;
		view=viewer;
		detector = new GestureTracker(context, this);
	}
	
	@Override
	public final void onGestureCancel()
	{
		// onGestureCancel returns at once when no gesture is active.
		if (pinchStartSpan==-1.0f)
			return;
		
		lastY=lastX=Integer.MIN_VALUE;
		inertia=true;

		view.setFlag(false);
		
		float span=detector.getSpan();
		
		if (!moved && span>0)
		{
			// The scale only changes when the span is more than 20% away from the reference.
			// Reference 100 and span 130 gives ratio 1.3, which is damped to 1.3/1.05 ≈ 1.238.
			if (pinchStartSpan<0 || span<pinchStartSpan*0.9f || span>pinchStartSpan*1.1f)
				if (span<pinchStartSpan*0.8f || span>pinchStartSpan*1.2f)
			{
			float scale=span/pinchStartSpan;
				if (scale>1.1)
					scale=(float) (scale/1.05);
				else if (scale<0.9)
					scale=(float) (scale/0.95);
					
				view.setScale(scale*view.getScale());
			}
		}
		
		// The final scale is kept within 1..25.
		if (view.getScale()<=1)
			view.setScale(1);
		else if (view.getScale()>25.0F)
			view.setScale(25.0F);
		else
		{
			// Within 10% of the zoom at gesture start, the scale snaps back to it: start 2.0 and
			// now 2.1 gives 1.05, so the scale returns to 2.0.
			span=view.getScale()/initialZoom;
			if (span<1.1 && span>0.9)
				view.setScale(initialZoom);
		}
	
		moved = false;
		
		view.invalidate();
		
		pinchStartSpan=-1;
		
		// A fling only follows a gesture that never zoomed, and only when either velocity exceeds
		// minFlingVelocity; a zoom instead stops any scroll.
		if (!zoomed)
		{
			AppSettings.touchTracker.updateVelocity(AppSettings.maxFlingVelocity);
			
			int dx=AppSettings.touchTracker.getVelocityX(),dy=AppSettings.touchTracker.getVelocityY();
			
			if (Math.abs(dx)>AppSettings.minFlingVelocity || Math.abs(dy)>AppSettings.minFlingVelocity)
				view.scrollTo2(-dx, -dy);
		}
		else
		{
			zoomed=false;
			view.stopScroll();
		}	
	}
	
	public final boolean onTouch(MotionEvent event)
	{	
		if (AppSettings.currentNote!=null)
		{
			int action = event.getAction(); 
			// A new touch stops a running scroller animation.
			if (action==MotionEvent.ACTION_DOWN && !view.getScroller().isFinished())
					view.getScroller().abortAnimation();
			
			if (dragging && (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL))
			{
				dragging=false;
				moved=false;
			}
			
			detector.onTouchEvent(event);
			
			// Every event is consumed while a gesture is active, and after it ends until the next
			// UP or CANCEL clears inertia.
			if (pinchStartSpan>0)
			{
				dragging=false;
				return true;
			}
			else if (inertia)
			{
				if (action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP)
					inertia=false;
				return true;
			}
			
			return dragging;
		}
		
		return false;
	}

	@Override
	public final boolean onGestureTimed(GestureTracker tracker, long polling)
	{
		if (pinchStartSpan<0)
			return false;
		
		float span=detector.getSpan();
		
		int x=(int) detector.getFocusX(),y=(int) detector.getFocusY();
		
		// Zooming starts once the span leaves ±20% of the reference and, once zoomed, continues on
		// every tick.
		if (!moved && span>0 && (zoomed  || (span<pinchStartSpan*0.8f || span>pinchStartSpan*1.2f)))
		{
			float beforeScale,scale=view.getScale(),sc;
			
			if (!zoomed)
				zoomed=true;
			
			beforeScale=scale*(span/pinchStartSpan);
			
			view.setScale(beforeScale);
			
			if (view.getScale()<=1)
			{
				view.setScale(1);
				// After clamping, scale becomes the ratio actually applied, so scaleAt pivots by
				// the real change: from 24 with ratio 1.1 the clamp to 25 gives 25/24.
				scale=view.getScale()/scale;
			}
			else if (view.getScale()>25.0F)
			{
				view.setScale(25.0F);
				scale=view.getScale()/scale;
			}
			else
				scale=span/pinchStartSpan;
			
			view.scaleAt(scale, x, y);

			view.invalidate();

			// The reference moves to the current span, so each tick applies only the change since
			// the last one.
			pinchStartSpan=span;
			lastX=x;
			lastY=y;
		}
		else
		{
			if (!zoomed)
			{	
				float sc=view.getScale();
				
				AppSettings.touchTracker.addSample(x,y,polling);
				
				if (lastX>Integer.MIN_VALUE)
				{
					// lastX and lastY are updated every tick, so this compares movement between
					// ticks against 20 dp.
					if (!moved && (!(span<pinchStartSpan*0.8f) && !(span>pinchStartSpan*1.2f)))
						if (Math.abs(lastY-y)>AppSettings.density*20 || Math.abs(lastX-x)>AppSettings.density*20)
							moved = true;
				
					// The focus delta is divided by the scale before canScrollTo; a true result
					// resets the fling samples.
					if (view.canScrollTo((int)((lastX-x)/sc), (int)((lastY-y)/sc)))
						AppSettings.touchTracker.reset();
				}
			}
			
			lastX=x;
			lastY=y;
		}

		return false;
	}

	@Override
	public final boolean onGestureStart(GestureTracker tracker, MotionEvent event)
	{
		initialZoom=view.getScale();
		
		view.setFlag(true);
		
		AppSettings.touchTracker.reset();
		AppSettings.touchTracker.addSample(detector.getFocusX(),detector.getFocusY(),event.getEventTime());
		
		zoomed=false;

		lastX=(int) detector.getFocusX();
		lastY=(int) detector.getFocusY();
		
		// Marks the gesture active, so the first comparison in onGestureTimed is against a span of
		// 1.
		pinchStartSpan=1.0f;
		moved = false;
		
		view.onLoadFinished();
		
		return true;
	}

}
