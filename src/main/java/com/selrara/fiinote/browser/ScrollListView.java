/*
 * List view that splits touch gestures between normal list handling and horizontal swipes on the
 * browser's scroll frame. The shared velocity tracker in AppSettings is created on demand, fed
 * every event, and recycled when a gesture ends. Mostly horizontal drags to the right slide the
 * category bar in over a dimming mask; leftward drags move the frame and, past a threshold, open a
 * page. Vertical or short motions reach the parent DragSortListView unchanged.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.selrara.fiinote.commonviews.DragSortListView;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.CommonUtils;

public class ScrollListView extends DragSortListView {

	/**
	 * MIN_VALUE means no swipe is followed; after a release resets it, events up to the next down
	 * are consumed.
	 */
	private int lastRawX = Integer.MIN_VALUE;
	private int downX;
	private int downY;
	/**
	 * Stays true until the drag is judged horizontal; while true, events pass through to the list.
	 */
	private boolean mayDrag;
	private boolean verticalScroll;
	private boolean tracking;
	private int pointerId;
	/**
	 * Set once a rightward swipe has started showing the category bar during this gesture.
	 */
	private boolean swipeOpen;
	private final BrowserActivity browser;

	public ScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.browser=(BrowserActivity)context;
	}

	/**
	 * After this call the rest of the gesture goes straight to the list without swipe handling.
	 */
	public final void cancelTracking(){
		this.tracking=false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if(AppSettings.velocityTracker==null){
			AppSettings.velocityTracker=VelocityTracker.obtain();
		}
		// the velocity tracker is fed coordinates without the frame's horizontal scroll
		ev.offsetLocation(-this.browser.scrollFrame.getScrollX(), 0);
		AppSettings.velocityTracker.addMovement(ev);
		// Restoring the offset hands the list the event with its original coordinates.
		ev.offsetLocation(this.browser.scrollFrame.getScrollX(), 0);
		try{
			int x=(int) ev.getRawX();
			int y=(int) ev.getRawY();
			if(action==MotionEvent.ACTION_DOWN)
			{
				// Each new touch resets the frame's menu state, records the start point and clears
				// all gesture flags.
				this.browser.scrollFrame.showMenu(0, false, false, null, false);
				this.lastRawX=x;
				this.downX=x;
				this.downY=y;
				this.mayDrag=true;
				this.verticalScroll=false;
				this.tracking=true;
				this.swipeOpen=false;
				this.pointerId=MotionEventCompat.getPointerId(ev, 0);
				return super.dispatchTouchEvent(ev);
			}
			if(this.tracking==false){
				return super.dispatchTouchEvent(ev);
			}
			
			if(this.lastRawX!=Integer.MIN_VALUE)
			{
				if(action  ==  MotionEvent.ACTION_MOVE)
				{
					// A drag turns horizontal once x passes touch slop and is at least twice y; dx
					// 40 with dy 20 qualifies, dy 21 does not.
					if(!this.verticalScroll && mayDrag && Math.abs(x-this.downX)>AppSettings.touchSlop){
						if(Math.abs(x-this.downX)*0.5f>=Math.abs(y-this.downY))
							this.mayDrag=false;
					}
					
					if(!mayDrag)
					{
						// Rightward from the down point, the category bar slides in by the drag
						// distance.
						if(x-downX>0)
						{
							this.browser.scrollFrame.stopScroll();
							if(!this.swipeOpen)
							{
								this.swipeOpen=true;
								this.browser.categoryManager.showCategory(this.browser.notebookPath,true);
								this.browser.categoryManager.categoryMask.setVisibility(View.VISIBLE);
							}
							int dx=x-downX;
							// Clamped so the bar never scrolls past fully open.
							if(dx>this.browser.categoryManager.categoryBar.getWidth())
								dx=this.browser.categoryManager.categoryBar.getWidth();
							this.browser.categoryManager.categoryBar.scrollTo(this.browser.categoryManager.categoryBar.getWidth()-dx, 0);
							// Mask alpha grows linearly up to 144 at full bar width; a drag of
							// half the width gives 72.
							int alpha=(int)(((float)dx/(float)this.browser.categoryManager.categoryBar.getWidth())*144.0f);
							this.browser.categoryManager.categoryMask.setBackgroundColor(CommonUtils.withAlpha(alpha, 0xff000000));
						}
						else{
							// Leftward, the frame follows the finger by the movement since the
							// previous event.
							int dx=lastRawX-x;
							this.browser.scrollFrame.scrollBy(dx, 0);
							this.lastRawX=x;
						}
						// The list gets a cancel so it drops any press or drag it had started.
						ev.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(ev);
					}
					else{
						// Vertical scrolling locks in once y passes slop and exceeds half of x, so
						// later horizontal motion cannot start a swipe.
						if(!this.verticalScroll && Math.abs(y-this.downY)>AppSettings.touchSlop
								&& Math.abs(x-this.downX)*0.5f<Math.abs(y-this.downY)){
							this.verticalScroll=true;
						}
						return super.dispatchTouchEvent(ev);
					}
				}
				else if(action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP)
				{
					this.lastRawX=Integer.MIN_VALUE;
					// A gesture never judged horizontal ends in the list as a normal up or cancel.
					if(this.mayDrag)
						return super.dispatchTouchEvent(ev);
					
					// Releasing more than 60 dp left of the start animates the frame and posts
					// ScrollBackRunnable to open a page 100 ms later.
					if(x-this.downX < -60*AppSettings.density)
					{
						this.browser.scrollFrame.animateScrollTo(this.browser.scrollFrame.getScrollX(), 
								(int)(this.browser.scrollFrame.getWidth()-this.browser.scrollFrame.getScrollX()+this.browser.scrollFrame.getOpenedScrollX()+AppSettings.density*5*2), 250);
						this.browser.scrollFrame.postDelayed(new ScrollBackRunnable(this.browser), 100);
						this.lastRawX=Integer.MIN_VALUE;
						return true;
					}
					if(x>downX && this.swipeOpen)
					{
						VelocityTracker tracker=AppSettings.velocityTracker;
						tracker.computeCurrentVelocity(1000, AppSettings.maxVelocity);
						int xVelocity=(int) VelocityTrackerCompat.getXVelocity(tracker, pointerId);
						// The bar opens past half its width, or past 25 scaled units while moving
						// right faster than 400 per second; with density2 of 2, a 60 px drag at
						// 900 px/s opens it.
						if(x-downX>this.browser.categoryManager.categoryBar.getWidth()/2
								|| x-downX>(int)(25*AppSettings.density2) && xVelocity>(int)(400*AppSettings.density2)){
							this.swipeOpen=false;
							
							this.browser.categoryManager.categoryMask.setVisibility(View.INVISIBLE);
							this.browser.categoryManager.showBar(true);
							this.lastRawX=Integer.MIN_VALUE;
							return true;
						}
					}
					// A swipe that revealed the bar but fell short closes it again.
					if(this.swipeOpen)
					{
						this.swipeOpen=false;
						this.browser.categoryManager.hideBar(true);
					}
					// Any other release scrolls the frame from where it is back to its opened
					// position.
					int sx=this.browser.scrollFrame.getScrollX();
					int dis=this.browser.scrollFrame.getOpenedScrollX()-sx;
					this.browser.scrollFrame.startScrollBy(sx, dis);
					
				}
				else if(this.mayDrag)
				{
					return super.dispatchTouchEvent(ev);
				}
				
				return true;
			}
			else{
				return true;
			}
		}		
		finally{
			// The tracker is static and shared, so it is recycled and nulled at every gesture end,
			// including the early returns above.
			if(action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP)
			{
				if(AppSettings.velocityTracker !=null){
					AppSettings.velocityTracker.recycle();
					AppSettings.velocityTracker=null;
				}
			}
		}
	}
}
