/*
 * A WebView that can be frozen at a fixed measured size and that runs its own fling scrolling.
 * setCropSize records a width and height, which onMeasure then forces as EXACTLY specs.
 * onTouchEvent feeds every event to a VelocityTracker held in AppSettings and records the start
 * point on down. On up or cancel it starts a Scroller fling inside the scroll range, and
 * computeScroll steps the view toward the scroller's position each frame. The tracker is recycled
 * and cleared after each up or cancel.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;
import android.widget.Scroller;

import com.selrara.fiinote.config.AppSettings;

public class CropWebView extends WebView{

	/**
	 * Drives the fling; computeScroll reads its current position while an animation runs.
	 */
	private Scroller scroller;
	private boolean useScroller=true;
	/**
	 * Set by setCropSize; once true, onMeasure ignores the parent's measure specs.
	 */
	private boolean sizeFixed;
	private int fixedWidth;
	private int fixedHeight;
	// 开始点的坐标
	private int lastX;
	private int lastY;
	/**
	 * The pointer whose velocity is read when the gesture ends; it is taken from the first pointer
	 * on touch down.
	 */
	private int pointerId;

	public CropWebView(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	public CropWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}
	
	public final int getScrollRangeHeight(){
		return this.computeVerticalScrollRange();
	}
	
	public final void setCropSize(int width,int height){
		this.stopLoading();
		this.scrollTo(0, 0);
		this.setDrawingCacheEnabled(true);
		// A zero width means "fit the content": the horizontal scroll range clamped between 50 and
		// 4096 density-scaled pixels. For example, at density 2 a range of 10000 becomes min(8192,
		// 10000) = 8192.
		fixedWidth=(width==0 ? Math.max((int)(50*AppSettings.density) ,
				Math.min((int)(4096*AppSettings.density), this.computeHorizontalScrollRange()))
				: width);
		// A zero height is clamped the same way, between 40 and 8192 density units. At density 1.5
		// a content height of 30 becomes max(60, 30) = 60.
		fixedHeight=(height==0?Math.max((int)(40*AppSettings.density),
				Math.min((int)(8192*AppSettings.density),this.computeVerticalScrollRange())):height);
		this.sizeFixed=true;
		// Makes onMeasure run again so the fixed size takes effect.
		this.requestLayout();
	}

	@Override
	public void computeScroll() {
		if(!useScroller){
			super.computeScroll();
			return;
		}
		// While a fling runs, scrolls by the gap between the scroller's position and the current
		// scroll. It then posts an invalidate so this method runs again on the next frame.
		if (null != scroller && scroller.computeScrollOffset()) {
			int oldX = this.getScrollX();
			int oldY = this.getScrollY();
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			if (oldX != x || oldY != y) {
				this.scrollBy(x - oldX, y - oldY);
			}
			postInvalidate();
		}

	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if(this.sizeFixed){
			
			// EXACTLY specs make the view take the crop size whatever the parent offers.
			super.onMeasure(MeasureSpec.makeMeasureSpec(this.fixedWidth,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(this.fixedHeight,
					MeasureSpec.EXACTLY));
		}else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		// Raw screen coordinates keep the deltas independent of the view's own scroll offset.
		final int x = (int) evt.getRawX();
		final int y = (int) evt.getRawY();
		
		final int action = evt.getAction();

		// The tracker lives in AppSettings across events. It is obtained lazily on the first event
		// after the previous one was recycled.
		if (AppSettings.velocityTracker == null) {
			AppSettings.velocityTracker = VelocityTracker.obtain();
		}
		AppSettings.velocityTracker.addMovement(evt);
		
		try{

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// 记下开始点的坐标;
				this.lastX = x;
				lastY = y;
				this.pointerId=MotionEventCompat.getPointerId(evt, 0);
				// A new touch stops any running fling, so the finger takes over at once.
				scroller.abortAnimation();
				useScroller=true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Integer.MIN_VALUE in lastX means the gesture already ended at an up or cancel,
				// so later moves are ignored until the next down.
				if(this.lastX==Integer.MIN_VALUE){
					break;
				}
				// 根据侧滑距离计算出应该滚动的距离;
				final int cw = this.computeHorizontalScrollExtent();
				final int ch = this.computeVerticalScrollExtent();
				int deltaX = this.lastX - x;
				int deltaY = lastY - y;
				int oldX = this.getScrollX();
				int oldY = this.getScrollY();

				// 两个方向同时到达边缘时，清除速度记录
				final int maxX = Math.max(this.computeHorizontalScrollRange() - cw, 0);
				final int maxY = Math.max(this.computeVerticalScrollRange() - ch, 0);
				final int scrollX = cw / 2;
				final int scrollY = ch / 2;
				boolean top = false;
				boolean left = false;
				int newX = deltaX + oldX;
				int newY = deltaY + oldY;

				// The horizontal limits are 0 and half a view past maxX; the vertical limits are
				// half a view beyond each end. For example, with a view 600 high and maxY 1000,
				// newY must be at most -300 or at least 1300.
				if (scroller != null) {
					final int top2 = -scrollY;
					final int right = maxX + scrollX;
					final int bottom = maxY + scrollY;
					if (newX >= right) {
						left = true;
					} else if (newX <= 0) {
						left = true;
					}
					if (newY >= bottom)
						top = true;
					else if (newY <= top2)
						top = true;

				}
				// Velocity is cleared only when both axes are past their limits at once.
				left = left && top;

				if (left)
					AppSettings.velocityTracker.clear();

				lastY = y;
				this.lastX = x;
				useScroller=true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(this.lastX==Integer.MIN_VALUE){
					break;
				}
				// Marking the gesture ended first makes a repeated up or cancel do nothing.
				this.lastX = Integer.MIN_VALUE;
				// 处理滑行效果
				AppSettings.velocityTracker.computeCurrentVelocity(1000,
						AppSettings.maxFlingVelocity);
				final int initialVelocityY = (int)VelocityTrackerCompat.getYVelocity(AppSettings.velocityTracker,this.pointerId);
				final int initialVelocityX = (int)VelocityTrackerCompat.getXVelocity(AppSettings.velocityTracker,this.pointerId);
				if ((Math.abs(initialVelocityX) > AppSettings.minFlingVelocity)
						|| (Math.abs(initialVelocityY) > AppSettings.minFlingVelocity)) {
					
					// Negated because dragging the finger down must scroll toward smaller scroll
					// values.
					final int velX=-initialVelocityX;
					final int velY=-initialVelocityY;
					final int cw2 = this.computeHorizontalScrollExtent();
					final int ch2 = this.computeVerticalScrollExtent();
					int oldX2 = this.getScrollX();
					int oldY2 = this.getScrollY();
                    
					// 到达边缘，不再滚动
					final int maxX2 = Math.max(0, this.computeHorizontalScrollRange()
							- cw2);
					final int maxY2 = Math.max(0, this.computeVerticalScrollRange()
							- ch2);
					
					int vX=velX;
					int vY=velY;
					
					// A direction already at its limit is zeroed so the fling cannot push past it.
					// For example, at scrollX 0 a rightward drag gives vX below zero, which
					// becomes 0.
					if ((vX > 0 && oldX2 >= maxX2) || (vX < 0 && oldX2 <= 0))
						vX = 0;
					if ((vY > 0 && oldY2 >= maxY2) || (vY < 0 && oldY2 <= 0))
						vY = 0;
					
					if((vX!=0) ||(vY!=0)){
						// The fling is bounded to 0..max on each axis, and invalidate starts the
						// computeScroll loop.
						scroller.fling(oldX2, oldY2, vX, vY, 0, maxX2, 0, maxY2);
						invalidate();
					}
				}
				break;
			}

			// The event still reaches WebView so its own handling runs alongside the fling.
			return super.onTouchEvent(evt);
			
		}finally{
			// Running in finally recycles the tracker even if the code above throws. Setting the
			// field to null makes the next event obtain a fresh tracker.
			if ((action == MotionEvent.ACTION_CANCEL)
					|| (action == MotionEvent.ACTION_UP)) {
				if (AppSettings.velocityTracker != null) {
					AppSettings.velocityTracker.recycle();
					AppSettings.velocityTracker = null;
				}
			}
		}
	}
	
	
	@Override
    public boolean performLongClick() {
    	return false;
    }

}
