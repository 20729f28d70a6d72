/*
 * Horizontal scroll container that lays its children side by side and slides an inflated menu
 * strip in from the left or right by changing scrollX. showMenu inflates a menu layout into an
 * EdgeLineLayout child, closeMenu and snapClosed scroll it away, and handleDrag plus the touch
 * overrides turn finger drags into scrolls. All animations share one Scroller, which computeScroll
 * steps frame by frame, running finishAction near or at the end. The int state holds the shown
 * menu's layout id, 0 for none and -1 while a close animation runs. Subclasses supply the
 * canScrollLeft/canScrollRight checks used when a drag is released.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selrara.fiinote.colorpicker.ColorPickerPanel;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.EdgeLineLayout;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.util.AutoSaveTimer;
import com.selrara.fiinote.util.HistoryHost;
import com.gartabex.freenote.R;

public abstract class ScrollFrameLayout extends ViewGroup {
	public View menuView;
	public final Scroller scroller;
	private int state;
	/**
	 * Reset on every showMenu that opens a menu, and forced true whenever the left-hand setting is
	 * on.
	 */
	private boolean menuOnRight=false;
	private final ScrollGestureListener touchHandler;
	/**
	 * Cleared on each ACTION_DOWN; if it is true after touchHandler has seen an event, the whole
	 * gesture is taken from the children.
	 */
	boolean touchConsumed;
	private boolean swallowNextMove;
	/**
	 * X of the last press; handleDrag measures the release distance from it.
	 */
	int downX;
	
	public final ViewFilter openCallback=new TagDispatchFilter(this);
	private final ViewFilter closeCallback = new ScrollCancelFilter(this);
	protected ColorPickerPanel colorPicker;
	protected final Activity activity;
	/**
	 * Run once by computeScroll when the current scroll nears or reaches its end; every scroll
	 * start clears it, so it must be set after the scroll is started.
	 */
	protected Runnable finishAction;
	
	private boolean menuOpen=false;

	public ScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		activity=(Activity)context;
		scroller=new Scroller(context);
		touchHandler=new ScrollGestureListener(this,activity);
		setDrawingCacheEnabled(false);
	}
	
	/**
	 * Drags the content horizontally and settles it when the finger is lifted.
	 */
	static void handleDrag(ScrollFrameLayout layout, float x, int action)
	{
		// Touches are ignored while an animation runs, so a drag never fights the Scroller.
		if (layout.scroller.isFinished())
		{
			if (action == MotionEvent.ACTION_DOWN)
			{
				// A new press first closes any menu, which removes menuView and jumps scrollX to
				// the 5dp rest position.
				layout.showMenu(0, false, false, null, false);
				layout.downX = layout.lastX = (int) x;
			}
			else if (layout.lastX != Integer.MIN_VALUE)
			{
				if (action == MotionEvent.ACTION_MOVE)
				{
					layout.scrollBy((int) (layout.lastX - x), 0);
					layout.lastX = (int) x;
				}
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				{
					// Integer.MIN_VALUE marks that no drag is in progress, so later moves are
					// ignored until the next press.
					layout.lastX = Integer.MIN_VALUE;
					// At density 2 the threshold is 120 px: a 150 px swipe right snaps back only
					// when canScrollLeft is false, and any swipe under 120 px either way always
					// snaps back.
					int dx = (int) (x - layout.downX);
					if (dx > 60 * AppSettings.density)
					{
						if (!layout.canScrollLeft())
							layout.snapToEdge();
					}
					else if (dx < -60 * AppSettings.density)
					{
						if (!layout.canScrollRight())
							layout.snapToEdge();
					}
					else
						layout.snapToEdge();
					layout.invalidate();
				}
			}
		}
	}
	
	protected abstract boolean canScrollRight();
	protected abstract boolean canScrollLeft();
	protected abstract boolean canSlideOpen();
	protected abstract void onContentOpened();
	protected abstract void onMenuClosed();
	
	/**
	 * True only for a press that lands outside an open menu strip, to the right of a left menu or
	 * to the left of a right one; such presses close the menu instead of reaching the content.
	 */
	private boolean isEdgeTouch(MotionEvent e)
	{
		return menuOnRight ? (isMenuOpen()&&e.getAction()==MotionEvent.ACTION_DOWN&&e.getX()<getWidth()-getMenuWidth()):
                (isMenuOpen()&&e.getAction()==MotionEvent.ACTION_DOWN&&e.getX()>getMenuWidth());
	}
	

	/**
	 * A layout id of 0 closes; any other id replaces the old menu with a fresh one. showmenu
	 * animates it open, needSlide places it open at once, and with neither it is attached but left
	 * closed. Returns the new menuView, or null after closing.
	 */
	public final View showMenu(int resId,boolean showmenu,boolean needSlide,ViewFilter callback,boolean menuOnRight)
	{
		state=resId;
		this.callback=callback;
		
		if(menuView!=null)
		{
			try
			{
			// A failed removal is ignored so the new menu can still be built.
			this.removeView(menuView);
			}
			catch(Exception ex)
			{}
			
		}
		if (resId == 0)//close menu
		{
			state=0;
			menuOpen=false;
			menuView=null;
			scrollTo((int)(5 * AppSettings.density + 0.5f), 0);
		} else
		{
			// Before a menu opens, the activity's autosave timer is stopped and asked to save
			// once.
			if(activity instanceof HistoryHost)
			{
				AutoSaveTimer timer=((HistoryHost)activity).getHistory();
				timer.cancel();
				timer.stop();
				timer.saveIfReady(false, true);
			}
			
			this.menuOnRight=menuOnRight||AppSettings.getInstance(null).leftHand;
			LayoutInflater inflater = LayoutInflater.from(BgView.currentState.hasLength() ? new ContextThemeWrapper(activity, R.style.White) : new ContextThemeWrapper(activity, R.style.Black));
			
			int c=BgView.currentState.length==0?0XFF181818:BgView.currentState.length;
			menuView = new EdgeLineLayout(activity,this.menuOnRight,c);
			
			// A height of 0 matters because onLayout uses a child's height param as a horizontal
			// gap before it; child order decides which side the menu lands on.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);			
			if(this.menuOnRight)
				this.addView(menuView,this.getChildCount()-1,lp);
			else
				this.addView(menuView,1,lp);
			// Inflated without attaching, so its own width param can be copied onto menuView; a
			// width of zero or less makes the menu as wide as this view.
			View child = inflater.inflate(resId, (EdgeLineLayout)menuView,false);
			
			if (BgView.currentState.hasLength() )
				ThemeUtil.applyTheme(child,resId);
			
			ViewInflater.adjustLayout(child, resId);
			
			lp = menuView.getLayoutParams();
			if (lp == null)
			{
				lp = new ViewGroup.LayoutParams(child.getLayoutParams().width, 0);
			} else
			{
				lp.width = child.getLayoutParams().width;
				lp.height = 0;
			}
			menuView.setLayoutParams(lp);
			
			((EdgeLineLayout)menuView).addView(child);
			
			if (showmenu)
			{
				// Starting from the closed position makes the animation cover the full menu width:
				// a 300 px left menu at density 2 moves from 310 to 10.
				snapClosed();
				if (this.menuOnRight)
					startScrollBy((int)(5 * AppSettings.density + 0.5f),getMenuWidth());
				else
				{
					int sx = getOpenedScrollX();
					startScrollBy(sx, -sx + (int)(5 * AppSettings.density + 0.5f));
				}
				menuOpen=true;
				
				if(activity instanceof FiiNoteBase)
				{
					((FiiNoteBase)activity).setHighlight(false);
				}
			} else
			{
				if (needSlide)
				{
					if (this.menuOnRight)
						scrollTo((int)(5 * AppSettings.density + 0.5f)+getMenuWidth(), 0);
					else
						scrollTo((int)(5 * AppSettings.density + 0.5f), 0);
					menuOpen=true;
					if(activity instanceof FiiNoteBase)
					{
						((FiiNoteBase)activity).setHighlight(false);
					}
				} else
				{
					snapClosed();
					menuOpen=false;
				}
			}
		}
		return menuView;
	}
	
	public final ColorPickerPanel showColorPicker(int style, int w, int off)
	{
		// closeCallback lets the picker veto or react to an unanimated close.
		showMenu(R.layout.color_picker_layout, true, true, closeCallback, false);
		colorPicker = new ColorPickerPanel(menuView, activity, style, w, off);
		return colorPicker;
	}
	
	public final void openQuick()
	{
		animateOpen(150);
	}
	
	public final void animateOpen(int duration)
	{
		int sx=this.getScrollX();
		if(menuOnRight)
			animateScrollTo(sx,(int) ( getMenuWidth() + 5 * AppSettings.density + 0.5f  - sx),duration);
		else
			animateScrollTo(sx,(int) ( -sx + 5 * AppSettings.density + 0.5f),duration);
		menuOpen=true;
		
		if(activity instanceof FiiNoteBase)
		{
			((FiiNoteBase)activity).setHighlight(false);
		}
	}
	
	public final void setFinishAction(Runnable finishAction)
	{
		this.finishAction=finishAction;
	}
	
	public final void stopScroll()
	{
		finishAction=null;
		scroller.abortAnimation();
	}
	
	/**
	 * The second argument is a distance, not a target, so callers pass target minus from.
	 */
	public final void animateScrollTo(int from, int to,int duration) {
		 finishAction=null;
		scroller.startScroll(from, 0, to, 0, duration);
		this.invalidate();
	}
	
	public final void snapClosed()
	{
		stopScroll();
		scrollTo(getOpenedScrollX(), 0);
	}
	
	/**
	 * Uses the Scroller's default duration.
	 */
	public final void startScrollBy(int from, int dx) {
		finishAction=null;
		scroller.startScroll(from, 0, dx, 0);
		this.invalidate();
	}

	/**
	 * Animates to the 5dp rest position whichever side the menu is on; returns false without
	 * moving when already within 1 px of it.
	 */
	public final boolean snapToEdge()
	{
		int sx=this.getScrollX();
		if(menuOnRight)
		{
			int dx=(int)(-sx + 5 * AppSettings.density + 0.5f);
			if(Math.abs(dx)>1)
			{
				this.startScrollBy(sx,dx);
				return true;
			}
			return false;
		}
		else
		{
			int dx=(int)(-sx + 5 * AppSettings.density + 0.5f);
			
			if(Math.abs(dx)>1)
			{
				this.startScrollBy(sx,dx);
				return true;
			}
			return false;
		}
		
	}
	
	@Override
	public void computeScroll()
	{
		super.computeScroll();
		if (this.scroller.computeScrollOffset())
		{
			this.scrollTo(scroller.getCurrX(),
					scroller.getCurrY());
			
			
			if(finishAction!=null)
			{
				if(Math.abs(scroller.getFinalX()-scroller.getCurrX())< 10 * AppSettings.density)
				{
					finishAction.run();
					finishAction=null;
				}
			}
			this.postInvalidate();
		}
		else//end of a scroll
		{
			// A close animation has finished, so no menu counts as shown any more.
			if(state==-1)//menu is going to be closed
			{
				state=0;
			}
			
			
			if(finishAction!=null)
			{
				finishAction.run();
				finishAction=null;
			}
		}
	}

	private ViewFilter callback;
	/**
	 * While open, the menu scrolls to its closed position and state becomes -1 until computeScroll
	 * sees the scroll end; menuView stays attached.
	 */
	public final void closeMenu(boolean withAnimation)
	{
		if (isMenuOpen())
		{
			if (callback != null)
			{
				try
				{
					// With animation the menu always closes after the callback runs; without it, a
					// false answer keeps the menu open. A callback exception is printed and the
					// close goes ahead.
					if (callback.filter(menuView, withAnimation) || withAnimation)
					{

					} else
					{// keep open
						return;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			int x=getScrollX();
			startScrollBy(x,getOpenedScrollX()-x);
			
			state=-1;
			menuOpen=false;
		}
		else
		{
			// Not open but left away from the closed position, for example after a drag: snap back
			// without animation.
			if(Math.abs(this.getScrollX()-getOpenedScrollX())>1)
			{
				state=-1;
				snapClosed();
			}
			else
				state=0;
		}
	}
	
	/**
	 * Rebuilds the last menu already in its open position; when state is 0 this closes instead.
	 */
	public final int reshow()
	{
		showMenu(state, false, true, callback,menuOnRight);
		return state;
	}
	
	public final int getState()
	{
		return state;
	}
	
	final public boolean isMenuOpen()
	{
		return menuView!=null&&menuOpen;
	}
	
	/**
	 * With p = 5dp rounded (10 px at density 2) and a 300 px menu: a left menu is open at p (10)
	 * and closed at p plus width (310); a right menu is closed at p and open at 310; with no menu
	 * the rest position is p.
	 */
	public final int getOpenedScrollX()
	{
		return menuView==null?(int) (5 * AppSettings.density + 0.5f):menuOnRight? (int) (5 * AppSettings.density + 0.5f):(int) (getMenuWidth() + 5 * AppSettings.density + 0.5f);
	}
	
	public final int getMenuWidth()
	{
		// Mirrors onMeasure: a width param of zero or less means full view width.
		return menuView==null?0:(menuView.getLayoutParams().width>0?menuView.getLayoutParams().width:this.getWidth());
	}
	
	/**
	 * The scrollX the layout rests at or is moving to: the open position of an open menu, else the
	 * closed one.
	 */
	public final int getTargetX()
	{
		if (!isMenuOpen())
			return getOpenedScrollX();
		int rest = (int) (5 * AppSettings.density + 0.5f);
		return menuOnRight ? rest + getMenuWidth() : rest;
	}
	
	private int scrollDirection;
	
	/** The sign of the last horizontal scroll step: 1 rightwards, -1 leftwards, 0 none yet. */
	public final int getScrollDirection()
	{
		return scrollDirection;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		// Equal positions leave the last direction unchanged.
		if (l != oldl)
			scrollDirection = l > oldl ? 1 : -1;
	}
	
	int lastX=Integer.MIN_VALUE;
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {// keep touches at the exact edges inside the view
		if(e.getAction()==MotionEvent.ACTION_DOWN)
		{
			float x=e.getX();
			
			if(x==0)
				e.setLocation(1, e.getY());
			else if(x==this.getWidth())
				e.setLocation(getWidth()-1, e.getY());
			
				
			touchConsumed=false;
		}
		// Presses outside an open menu are always intercepted so onTouchEvent can close it.
		if(!this.isEdgeTouch(e))
		{
			touchHandler.handleTouch(e);
			if(touchConsumed)
			{
				// onTouchEvent skips touchHandler for the first event it receives after this
				// interception.
				swallowNextMove=true;
				return true;
			}
			return super.onInterceptTouchEvent(e);
		}
		return true;
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While an animation runs, every event is consumed and dropped.
		if (scroller.isFinished())
		{

			if (this.isEdgeTouch(e))
			{
				// Closing without animation lets the menu's callback keep it open.
				this.closeMenu(false);
			} else
			{
				if(touchConsumed)
				{
					if(this.swallowNextMove)
						swallowNextMove=false;
					else
						touchHandler.handleTouch(e);
				}
				return super.onTouchEvent(e);
			}
		}

		return true;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children sit left to right in child order, each shifted right by its height param, so
		// scrollX selects which part is on screen.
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
		// Every child gets the full height, and its width param when positive, else the full
		// width.
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) v.getLayoutParams();

			int w = lp.width > 0 ? lp.width : width;

			v.measure(MeasureSpec.makeMeasureSpec(w,
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY));
		}

	}

}
