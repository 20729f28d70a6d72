/*
 * An abstract EditText that replaces the framework's own touch, scroll and direction handling with
 * its own model. onTouchEvent and performLongClick swallow events, and callers feed them in
 * through click, superOnTouchEvent and cancelTouchEvent, which keep touchInProgress in step.
 * Scrolling goes through move, overScrollBy, fling and flingBack, which clamp to the ranges the
 * subclass reports and drive the shared EditorScroller in coordinates multiplied by zoom. Wrapped
 * framework calls set inSuperCall so getRootView returns this view. When setText or onMeasure
 * throw, a MyStaticLayout is placed in DynamicLayout's static field and the call is retried.
 */
package com.selrara.fiinote.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.stroke.EditorScroller;

import java.lang.reflect.Field;

abstract public class FiiEditText extends EditText {
    /**
     * Animation source for fling and animated scrolls, working in scroll offsets multiplied by
     * zoom. When null, move scrolls at once and overScrollBy skips its clamping; fling and
     * flingBack need it set.
     */
    public EditorScroller mScroller = null;
    /**
     * Factor that converts scroll offsets into scroller coordinates; at 1.0 both spaces match.
     */
    public float zoom = 1.0F;
    /**
     * Drives getLayoutDirection, getResolvedLayoutDirection and the text direction; change it
     * through setRTL so the cached direction is cleared.
     */
    public boolean rtl;
    /**
     * Input state held while enableInput(false) is in effect; enableInput(true) restores it and
     * clears it.
     */
    private KeyListener savedKeyListener;
    /**
     * Last value passed to superSetCursorVisible, read by testCursorVisible, because the
     * setCursorVisible override ignores its argument.
     */
    private boolean cursorVisible;
    private int savedInputType;
    /**
     * Static, so every instance shares these; each constructor writes them again.
     */
    private static int rtlLayoutDirection;
    private static int defaultLayoutDirection;
    /**
     * These hold the same values as View's TEXT_DIRECTION constants of the same names and are
     * returned by getTextDirection.
     */
    public static final int TEXT_DIRECTION_FIRST_STRONG = 1;
    public static final int TEXT_DIRECTION_LTR = 3;
    public static final int TEXT_DIRECTION_RTL = 4;
    /**
     * Time of the last immediate scroll in move; an animated move that comes within 250 ms of it
     * jumps instead of animating.
     */
    protected long lastScrollTime;
    /**
     * True while a wrapped superclass call runs; getRootView returns this view during that time.
     */
    private boolean inSuperCall;
    public boolean isAttached;
    /**
     * When true, the no-argument invalidate does nothing; calls made in that time are dropped, not
     * deferred.
     */
    private boolean invalidateBlocked;
    /**
     * Still false while TextView's constructor runs, so bringPointIntoView falls back to the
     * framework until this class's constructor sets it.
     */
    private boolean initialized=false;
    /**
     * Set by ACTION_DOWN in superOnTouchEvent and cleared by UP, CANCEL, cancelTouchEvent or a
     * second failed dispatch; without it, other actions are not forwarded.
     */
    protected boolean touchInProgress=false;

	public FiiEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
        // From here on, bringPointIntoView uses the custom scrolling below.
        initialized =true;
		setScroller(new EditorScroller(context));
		setLinksClickable(false);
		setDrawingCacheEnabled(false);
        setLongClickable(true);
        setOnLongClickListener(new LongClickHandler(this));
        // A null factory from the subclass keeps TextView's default Editable factory.
        Editable.Factory f = createEditableFactory();
        if (f != null) setEditableFactory(f);
        // Both branches store the same LTR value and differ only in the value reported while rtl
        // is set.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            defaultLayoutDirection = View.LAYOUT_DIRECTION_LTR;
            rtlLayoutDirection = 0x40000000;
        }else {
            defaultLayoutDirection =  View.LAYOUT_DIRECTION_LTR;
            rtlLayoutDirection = View.LAYOUT_DIRECTION_RTL;
        }
		setImeOptions(EditorInfo.IME_ACTION_DONE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            setOnHoverListener(null);
	}
				     
	/**
	 * Left empty, so this view adds no items to a context menu.
	 */
	@Override
	protected void onCreateContextMenu(ContextMenu menu) {
	}

    /**
     * Subclass returns an amount taken off the view's bottom in bringPointIntoView; it receives
     * half the line height.
     */
    protected abstract float getVerticalOffset(int lineHeight);
    protected Editable.Factory createEditableFactory() {
        return null;
    }

    /**
     * Subclasses return false to stop bringPointIntoView from scrolling at all.
     */
    protected boolean isScrollAllowed(){
        return true;
    }

   /**
    * Computes a new scroll position that keeps the caret a margin inside the visible area, then
    * moves there through move, which clamps it again to the valid range. It returns true only when
    * the position changed.
    */
   @Override
   public boolean bringPointIntoView(int offset) {
        if(!initialized)
            return super.bringPointIntoView(offset);
        if (!isScrollAllowed())
            return false;
        try{
            Layout layout = getLayout();
            if (layout == null) return false;
            int line = layout.getLineForOffset(offset);
            int x = (int)layout.getPrimaryHorizontal(offset);
            int top = layout.getLineTop(line);
            int bottom = top + getLineHeight();
            int left = (int)Math.floor(layout.getLineLeft(line));
            int right = (int)Math.ceil(layout.getLineRight(line));
            int ht = getVerticalScrollRange();

            // align becomes the paragraph direction (1 or -1) for normal alignment, its negation
            // for opposite alignment, and 0 for centered text.
            Layout.Alignment a = layout.getParagraphAlignment(line);
            if (a == null) a = Layout.Alignment.ALIGN_NORMAL;
            int align;
            switch (a) {
                case ALIGN_NORMAL:
                    align = layout.getParagraphDirection(line);
                    break;
                case ALIGN_OPPOSITE:
                    align = -layout.getParagraphDirection(line);
                    break;
                default:
                    align = 0;
                    break;
            }
            // The margin is half the line height, capped at a quarter of the visible size on each
            // axis; with a 40 px line and 60 px of visible height, distHor is 20 and distVer is
            // 15.
            int distHor = (bottom - top) / 2;
            int viewRight = getRight();
            int viewLeft = getLeft();
            // The subclass offset shrinks the usable bottom edge before the visible height is
            // computed.
            int viewBottom = (int) (getBottom() - getVerticalOffset(distHor));
            int viewTop = getTop();
            int horizontal = viewRight - viewLeft - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int vertical = viewBottom - viewTop - getExtendedPaddingTop() - getExtendedPaddingBottom();
            int distVer = distHor;
            if (distVer > vertical/4)
                distVer = vertical/4;
            if (distHor > horizontal/4)
                distHor = horizontal/4;
            int oldHScrollX = getScrollX();
            int oldHScrollY = getScrollY();

            // The checks run in order and a later one wins: keep the top margin, keep the bottom
            // margin, don't pass the end, don't go above 0. With ht=500 and vertical=600, vStart
            // goes to -100 and then to 0.
            int vStart = oldHScrollY;
            if (top - vStart < distVer)
                vStart = top - distVer;
            if (bottom - vStart > vertical - distVer && vertical - distVer > 0)
                vStart = bottom - (vertical - distVer);
            if (ht - vStart < vertical)
                vStart = ht - vertical;
            if (0 - vStart > 0)
                vStart = 0;

            int hStart = oldHScrollX;
            // For aligned text, first keep the caret x a margin away from both edges.
            if (align != 0) {
                if (x - hStart < distHor)
                    hStart = x - distHor;
                if (x - hStart > horizontal - distHor)
                    hStart = x - (horizontal - distHor);
            }
            // Then snap to the line's edges; when both checks apply, the second one in each branch
            // decides.
            if (align < 0) {
                if (left - hStart > 0)
                    hStart = left;
                if (right - hStart < horizontal)
                    hStart = right - horizontal;
            } else if (align > 0) {
                if (right - hStart < horizontal)
                    hStart = right - horizontal;
                if (left - hStart > 0)
                    hStart = left;
            } else {
                // centered paragraph
                if (right - left <= horizontal) {
                    hStart = left - (horizontal - (right - left)) / 2;
                } else if (x > right - distHor) {
                    hStart = right - horizontal;
                } else if (x < left + distHor) {
                    hStart = left;
                } else if (left > hStart) {
                    hStart = left;
                } else if (right < hStart + horizontal) {
                    hStart = right - horizontal;
                } else {
                    if (x - hStart < distHor)
                        hStart = x - distHor;
                    if (x - hStart > horizontal - distHor)
                        hStart = x - (horizontal - distHor);
                }
            }
            // A running fling is stopped first so it does not override the new position.
            if (hStart != oldHScrollX || vStart != oldHScrollY) {
                if (mScroller != null) mScroller.forceFinish();
                move(hStart, vStart, false);
                return true;
            }
        }catch (Exception e) {
           e.printStackTrace();
        }
		return false;  
	} 

    /**
     * Reads the static field; returns true only if it already holds a MyStaticLayout. A null value
     * or a failed read gives false.
     */
    private static boolean isStaticLayoutHooked(Field f){
            f.setAccessible(true);
            Object ret = null;
            try {
                ret = f.get(null);
                if (ret == null)
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ret instanceof MyStaticLayout;

    }

    /**
     * With no animation running, it scrolls through the superclass directly. During an animation,
     * a clamped axis reports its edge position and its maximum range, both zoomed and floored at
     * 0, to the scroller so the scroller can react to the edge.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mScroller == null || mScroller.isFinished()) {
            super.scrollTo(scrollX,scrollY);
        }else {
            scrollTo(scrollX, scrollY);
            if (clampedX && !mScroller.isHorizontalFinished()) {
                    mScroller.notifyHorizontalEdgeReached((int) (scrollX *zoom), Math.max((int) ((getHorizontalScrollRange()-computeHorizontalScrollExtent() ) * zoom),0));
            }
            if (clampedY && !mScroller.isVerticalFinished()) {
                    mScroller.notifyVerticalEdgeReached((int) (scrollY *zoom), Math.max((int) ((getVerticalScrollRange() - computeVerticalScrollExtent()) *zoom),0));
            }
        }
        invalidate();
    }

    /**
     * Generic motion events are not handled by this view.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return false;
    }

    /**
     * Hover changes are ignored.
     */
    @Override
    public void onHoverChanged(boolean hovered) {
    }

    /**
     * Ignores its argument, so framework code cannot toggle the cursor; only superSetCursorVisible
     * changes it.
     */
    @Override
    public void setCursorVisible(boolean visible) {
    }

	/**
	 * Runs the framework call with inSuperCall set and swallows any exception it throws.
	 */
	public void setEnabled(boolean visible) {
        try{
            inSuperCall = true;
            super.setEnabled(visible);
        }catch (Exception ignored) {
        }
        inSuperCall = false;
	}
	
	public void setGravity(int gravity) {
        try{
            inSuperCall = true;
            super.setGravity(gravity);
        }catch (Exception ignored) {
        }
        inSuperCall = false;
	}
	
	/**
	 * cursorVisible is stored before the super call, so testCursorVisible reflects the request
	 * even if the call throws.
	 */
	public void superSetCursorVisible(boolean visible) {
        try{
            inSuperCall = true;
            cursorVisible = visible;
            super.setCursorVisible(visible);
        }catch (Exception ignored) {
        }
        inSuperCall = false;
	}

	public void superOnDraw(Canvas canvas) {
        try{
            inSuperCall = true;
			super.onDraw(canvas);
        }catch (Exception ignored) {
        }
        inSuperCall = false;
	}

    /**
     * Consumes every event without framework handling; callers forward events through
     * superOnTouchEvent instead.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * Consumes long clicks so the framework's long-click behaviour never runs here.
     */
    @Override
	public boolean performLongClick() {
		return true;
	}
	
	/**
	 * During wrapped superclass calls, framework code that looks up the root view gets this view.
	 */
	public View getRootView() {
		if (inSuperCall) return this;
		else return super.getRootView();
	}
	
	/**
	 * Redraws only the given rectangle through the framework's four-argument invalidate.
	 */
	public void superInvalidate(int left, int top, int right, int bottom) {
		super.invalidate(left,top,right,bottom);
	}

    /**
     * Subclasses report content size in the same units as getScrollX and getScrollY; every scroll
     * limit here is range minus visible extent.
     */
    public abstract int getHorizontalScrollRange();
    public abstract int getVerticalScrollRange();

    /**
     * Treats x and y as view coordinates, so padding and scroll are removed.
     */
    public int getOffset(final Layout layout, final int x, final int y, final boolean expandVirt) {
        return getOffset(layout, x, y, expandVirt, true);
    }

    // When expandVirt is set, newlines and spaces are added to the text so that the point maps to a real position.
    private int offsetForPoint(Layout layout, int x, int y, boolean expandVirt,boolean fromView) {
        // A missing layout maps every point to offset 0.
        if (layout == null) return 0;
        int oldHScrollX = getScrollX();
        int oldHScrollY = getScrollY();
        // Turns view coordinates into layout coordinates by removing padding and adding the
        // current scroll.
        if (fromView) {
            x -= getTotalPaddingLeft();
            y -= getTotalPaddingTop();
            x += oldHScrollX;
            y += oldHScrollY;
        }
        // x is raised to at least 1.
        if (x <= 0) x = 1;
        Editable txt = getText();
        int line = layout.getLineForVertical(y);
        int result;
        if (expandVirt)
            try {
            int bottom = getLineHeight();
            float virtualCharWidth = StaticLayout.getDesiredWidth(" ", getPaint());
            // A point below the last line appends newlines and spaces to the end of the text and
            // returns the new length. With 40 px lines, a last-line top of 200 and y=290,
            // (290-200-1)/40 gives 2 newlines. The space count is x, or the distance from the
            // right edge when rtl, divided by a space's width and capped at 100.
            if (line == layout.getLineCount() - 1 && layout.getLineTop(line) + bottom < y) {
                int virtualNewLineCount = (y - layout.getLineTop(line) - 1) / bottom;
                int virtualSpaceCount = (int) ((rtl ? (computeHorizontalScrollExtent() - x) : x) / virtualCharWidth);
                if (virtualSpaceCount > 100) virtualSpaceCount = 100;
                StringBuilder sb = new StringBuilder(virtualNewLineCount + virtualSpaceCount);
                for (int i = 0; i < virtualNewLineCount; ++i) sb.append('\n');
                for (int i = 0; i < virtualSpaceCount; ++i) sb.append(' ');
                return getText().append(sb).length();
            }
            result = layout.getOffsetForHorizontal(line, x);
            // A point over a real character other than a line break needs no padding.
            if (result < txt.length() && (txt.charAt(result) != '\n')) {
                return result;
            }
            int virtualSpaceCount = 0;
            // Only for normally aligned paragraphs, and only when the gap past the line's end
            // exceeds one line height, spaces fill the gap and are inserted at result. For LTR
            // text ending at 100 with 40 px lines, a space width of 10 and x=180, 8 spaces go in
            // and result grows by 8.
            if (layout.getParagraphAlignment(line) == Layout.Alignment.ALIGN_NORMAL) {
                if (layout.getParagraphDirection(line) == -1) {
                    float lineRight = layout.getParagraphRight(line) - layout.getLineWidth(line);
                    if (x < lineRight - bottom) {
                        virtualSpaceCount = (int) ((lineRight - x) / virtualCharWidth);
                    }
                } else {
                    float lineLeft = layout.getParagraphLeft(line);
                    float lineRight = layout.getLineWidth(line) + lineLeft;
                    if (x > lineRight + bottom) {
                        virtualSpaceCount = (int) ((x - lineRight) / virtualCharWidth);
                    }
                }
            }
            if (virtualSpaceCount > 0) {
                if (virtualSpaceCount > 100) virtualSpaceCount = 100;
                StringBuilder sb = new StringBuilder(virtualSpaceCount);
                for (int i = 0; i < virtualSpaceCount; i++) sb.append(' ');
                txt.insert(result, sb);
                result += virtualSpaceCount;
            }
        }finally {
              // This also runs after the early returns. Editing the text can move the scroll
              // position, so the old position is put back and any scroller animation is stopped.
              if (oldHScrollX != getScrollX() || oldHScrollY != getScrollY()) {
                scrollTo(oldHScrollX,oldHScrollY);
            }
            if (mScroller != null)
                mScroller.forceFinish();
        }
        else{
            // Without expansion this is a plain lookup and the text is never modified.
            result = layout.getOffsetForHorizontal(line,x);
        }
        return result;
    }

    /**
     * If the lookup throws, it retries at x=0 without expansion, and returns 0 if that fails as
     * well.
     */
    public int getOffset(Layout layout, int x, int y, boolean expandVirt,boolean fromView) {
        int result;
        try{
            result = offsetForPoint(layout,x,y,expandVirt,fromView);
        }catch (Exception e){
            try{
                result = offsetForPoint(layout,0,y,false,fromView);
            }catch (Exception e2){
                result = 0;
            }
        }
        return result;
    }

    /**
     * Returns an offset only when the point lies over the actual text of a line. It returns -1 for
     * a null layout, empty text, negative x, a point below the last line, a point outside the
     * line's horizontal extent, or any exception.
     */
    public int getAccurateOffset(Layout layout, int x, int y, boolean fromView) {
        if (layout != null && layout.getText().length() != 0) {
            if (fromView) {
                x -= getTotalPaddingLeft();
                y -= getTotalPaddingTop();
                x += getScrollX();
                y += getScrollY();
            }
            if (x >= 0) {
                int line = layout.getLineForVertical(y);
                int bottom = getLineHeight();
                if (line == layout.getLineCount() - 1 && layout.getLineTop(line) + bottom < y) {
                    return -1;
                }

                int paraDirection = layout.getParagraphDirection(line);
                Layout.Alignment align = layout.getParagraphAlignment(line);
                try {
                    // lineStart and lineEnd bound the drawn text for each alignment and direction.
                    float lineStart = 0;
                    float lineEnd;
                    if (align == Layout.Alignment.ALIGN_NORMAL) {
                        if (paraDirection == -1) {
                            lineStart = layout.getParagraphRight(line) - layout.getLineWidth(line);
                            lineEnd = layout.getWidth();
                        } else {
                            lineEnd = layout.getParagraphLeft(line) + layout.getLineWidth(line);
                        }
                    } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                        if (paraDirection == -1) {
                            lineEnd = layout.getLineWidth(line);
                        } else {
                            lineStart = layout.getWidth() - layout.getLineWidth(line);
                            lineEnd = layout.getWidth();
                        }
                    } else {
                        int left = layout.getParagraphLeft(line);
                        int right = layout.getParagraphRight(line);
                        // For centred text, the width is rounded down to an even value: with
                        // left=0, right=300 and width 101, the bounds are 100 to 200.
                        int lineWidth = ((int) layout.getLineWidth(line)) & ~1;
                        lineStart = ((right - left - lineWidth)) / 2 + left;
                        lineEnd = right - ((right - left - lineWidth)) / 2;
                    }

                    if (x >= lineStart && x <= lineEnd)
                        return layout.getOffsetForHorizontal(line, x);
                } catch (Exception e) {

                }
            }
        }
        return -1;
    }

    /**
     * Writes the centre of the selection into point[0] and point[1] in layout coordinates. It
     * returns false when there is no layout or the selection is empty, and a reversed selection is
     * ordered first.
     */
    public boolean getLayoutSelectionCenter(float[] point) {
        Layout layout = getLayout();
        if (layout == null) return false;
        int sSelStart = getSelectionStart();
        int sSelEnd = getSelectionEnd();

        if (sSelStart == sSelEnd) return false;
        int start;
        int end;
        if (sSelEnd < sSelStart) {
            start = sSelEnd;
            end = sSelStart;
        } else {
            start = sSelStart;
            end = sSelEnd;
        }
        int sStart = layout.getLineForOffset(start);
        int sEnd = layout.getLineForOffset(end);
        // y lies midway between the top of the first selected line and the bottom of the last.
        point[1] = (layout.getLineTop(sStart) + layout.getLineBottom(sEnd)) / 2f;
        try{
            // On a single line, x is the midpoint of the two ends; across several lines, or if the
            // lookup throws, x is half the layout width.
            if (sStart == sEnd) {
                float pp1 = layout.getPrimaryHorizontal(start);
                float pp2 = layout.getSecondaryHorizontal(end);
                point[0] = (pp1 + pp2) / 2f;
            }else {
                point[0] = layout.getWidth()/2f;
            }
        }catch (Exception e) {
            point[0] = layout.getWidth()/2f;
        }
        return true;
    }

	/**
	 * Disabling saves the key listener and input type only while a listener is set, so a second
	 * disable does not overwrite the saved state. Enabling restores them only if something was
	 * saved, and skips an input type of 0.
	 */
	public void enableInput(boolean enabled) {
		if (enabled) {
            superSetCursorVisible(true);
            if (savedKeyListener != null) {
                setKeyListener(savedKeyListener);
                if (savedInputType != 0)
                    setInputType(savedInputType);
                savedKeyListener = null;
                savedInputType = 0;
            }
        } else {
            superSetCursorVisible(false);
            if (getKeyListener() != null) {
                savedKeyListener = getKeyListener();
                savedInputType = getInputType();
            }
            setKeyListener(null);
		}
	}

	/**
	 * Builds a DOWN event at the given event's down time and position and sends it through
	 * superOnTouchEvent. If that is handled, the caller's event is changed to ACTION_UP and sent
	 * as well. The synthetic event is recycled after use.
	 */
	public void click(MotionEvent event) {
        MotionEvent downEvent = MotionEvent.obtain(event.getDownTime(), event.getDownTime(), MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
        boolean handled = superOnTouchEvent(downEvent);
        downEvent.recycle();
        if (handled) {
            event.setAction(MotionEvent.ACTION_UP);
            superOnTouchEvent(event);
        }
	}
	
	/**
	 * Returns -1 without a layout. y is kept at or below the top padding edge, and hx is kept
	 * between 0 and getWidth() minus right padding minus 1 before the scroll is added.
	 */
	public int getOffset(float x, float y) {
        if( getLayout() == null)
            return -1;
        y = y - getTotalPaddingTop();
        y = Math.max(0, y);
        y = y + getScrollY();
        int line = getLayout().getLineForVertical((int)y);
        int hx = Math.max(0, (int) x - getTotalPaddingLeft());
        hx = Math.min(getWidth() - getTotalPaddingRight() - 1, hx);
        hx += getScrollX();
        return getLayout().getOffsetForHorizontal(line, hx);
	}

	/**
	 * Positions and limits are in zoomed units, and overscroll allows a third of the visible
	 * extent. Velocity toward an edge the view is already past is zeroed so the fling does not
	 * push further out. It needs mScroller to be set.
	 */
	public void fling(int velocityX, int velocityY) {
	    int halfHorizontalSpace = computeHorizontalScrollExtent();
	    int halfVerticalSpace = computeVerticalScrollExtent();
        int startX = (int)(getScrollX() * zoom);
        int startY = (int)(getScrollY() * zoom);
        int maxX = (int) Math.max(0, (getHorizontalScrollRange()- halfHorizontalSpace) * zoom) ;
        int maxY = Math.max(0, (int)((getVerticalScrollRange() - halfVerticalSpace) * zoom));
        if ((velocityX > 0 && startX > maxX) || (velocityX < 0 && startX < 0))
            velocityX = 0;
        if ((velocityY > 0 && startY > maxY) || (velocityY < 0 && startY < 0))
            velocityY = 0;
        mScroller.startFling(startX, startY, velocityX, velocityY, maxX,maxY,halfHorizontalSpace / 3,halfVerticalSpace / 3);
	}

    /**
     * Both overloads ignore their argument and answer from rtl alone.
     */
    public int getResolvedLayoutDirection() {
        return rtl ? rtlLayoutDirection : defaultLayoutDirection;
    }

    public int getResolvedLayoutDirection(Drawable crossFadeDrawable) {
        return rtl ? rtlLayoutDirection : defaultLayoutDirection;
    }

    /**
     * With the auto-direction setting on, direction follows the first strong character; otherwise
     * it follows rtl.
     */
    public int getResolvedTextDirection() {
        if (AppSettings.getInstance(null).autoTextDirection)return TEXT_DIRECTION_FIRST_STRONG;
        return rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR;
    }

    @Override
    public int getLayoutDirection() {
        return rtl ? rtlLayoutDirection : defaultLayoutDirection;
    }

    @Override
    public void invalidate() {
        if (!invalidateBlocked)  super.invalidate();
    }

    public void enableInvalidate(boolean enabled){
        invalidateBlocked = !enabled;
    }

    /**
     * Records that the view has been attached to a window.
     */
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttached = true;
    }


    /**
     * Acts only when the value changes. From ICE_CREAM_SANDWICH on, it clears TextView's private
     * mTextDir through reflection so the direction is resolved again from the overrides here, then
     * requests layout. If the field cannot be reached, the failure is logged and layout is still
     * requested.
     */
    public void setRTL(boolean r) {
        if (rtl != r) {
            rtl = r;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                try {
                    // clear the cached text direction so it gets resolved again
                    Field f1 = TextView.class.getDeclaredField("mTextDir");
                    f1.setAccessible(true);
                    f1.set(this,null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                requestLayout();
            }
        }
    }

    public int getTextDirection() {
        if (AppSettings.getInstance(null).autoTextDirection)return TEXT_DIRECTION_FIRST_STRONG;
        return rtl ? TEXT_DIRECTION_RTL : TEXT_DIRECTION_LTR;
    }

    /**
     * Asks the scroller to bring a position outside 0 to range-minus-extent back within bounds, in
     * zoomed units. It needs mScroller to be set.
     */
    public boolean flingBack() {
        return mScroller.springBack((int)(getScrollX()*zoom), (int)(getScrollY()*zoom), Math.max((int) ((getHorizontalScrollRange() - computeHorizontalScrollExtent()) * zoom), 0), Math.max((int) ((getVerticalScrollRange() - computeVerticalScrollExtent()) * zoom), 0));
    }

    /**
     * A start of -1 means there is no selection at all.
     */
    public boolean hasSelection() {
        int start = getSelectionStart();
        int end = getSelectionEnd();
        return start >= 0 && start != end;
    }

    /**
     * Draws with inSuperCall set; an exception from framework drawing ends the call without
     * propagating.
     */
    protected void onDraw(Canvas canvas) {
		try{
            inSuperCall = true;
            super.onDraw(canvas);
        }catch (Exception e) {
        }
        inSuperCall = false;
    }

    /**
     * If measuring throws, it installs MyStaticLayout and measures once more.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        try{
            inSuperCall = true;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (Exception e) {
            hookStaticLayout();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        inSuperCall = false;
    }

    // Puts a MyStaticLayout into DynamicLayout's shared sStaticLayout field.
    private static boolean hookStaticLayout(){
        boolean ret = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            try {
                Class DynamicLayoutClass = Class.forName("android.text.DynamicLayout");
                Field sStaticLayoutField = DynamicLayoutClass.getDeclaredField("sStaticLayout");
                if(!isStaticLayoutHooked(sStaticLayoutField)) {
                    Class.forName("android.text.StaticLayout");
                    // The text, paint and width passed here exist only to construct the instance.
                    Object sStaticLayout = new MyStaticLayout("test", new TextPaint(), 100, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
                    sStaticLayoutField.set(null, sStaticLayout);
                    Log.d("FreeNote", "hooked");
                    ret = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * On failure the call is retried only if the hook was newly installed. Before the retry,
     * TYPE_TEXT_FLAG_NO_SUGGESTIONS is added to a non-zero input type that lacks it. Otherwise the
     * exception is swallowed and the text is left as it was. The finally block clears inSuperCall
     * on every path.
     */
    public void setText(CharSequence text, BufferType type) {
        try{
            inSuperCall = true;
            super.setText(text,type);
        }catch (Exception e){
            if(!hookStaticLayout())
                return;
            int inputType = getInputType();
            if(inputType !=0 && InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS!=(inputType&InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)){
                setInputType(inputType|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            super.setText(text,type);
        }finally {
            inSuperCall = false;
        }
    }

    /**
     * Returns false when there is no layout yet or the framework call throws.
     */
    @Override
    public boolean moveCursorToVisibleOffset() {
        if (getLayout() == null) return false;
        boolean ret = false;
        try{
            ret = super.moveCursorToVisibleOffset();
        }
        catch (Exception e){

        }
        return ret;
    }

    /**
     * Only acts while a touch is in progress. It cancels any pending long press and sends
     * ACTION_CANCEL to the framework, either on the caller's event, whose action is overwritten,
     * or on a new event at (0,0) that is recycled afterwards.
     */
    public void cancelTouchEvent(MotionEvent event) {
        if(touchInProgress) {
            cancelLongPress();
            boolean tmpEv = event == null;
            if (tmpEv) {
                long now = SystemClock.uptimeMillis();
                event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.f, 0.f, 0);
            } else
                event.setAction(MotionEvent.ACTION_CANCEL);
            try {
               super.onTouchEvent(event);
            }catch (Exception e){
            }
            if(tmpEv)
                event.recycle();
            touchInProgress = false;
        }
    }

    public boolean superOnTouchEvent(MotionEvent event) {
        boolean ret = true;
        // x is pushed to at least 1 px right of where the layout starts on screen; with 16 px
        // padding and scrollX 0, any x below 17 becomes 17.
        float layoutStart = getTotalPaddingLeft() - getScrollX();
        if (event.getX() - layoutStart < 1)
            event.setLocation(layoutStart + 1, event.getY());
        // Moves and other actions that arrive without a preceding DOWN are dropped and reported as
        // handled.
        int action = event.getAction();
        if(action==MotionEvent.ACTION_DOWN)
            touchInProgress = true;
        else if(action==MotionEvent.ACTION_CANCEL || action==MotionEvent.ACTION_UP)
            touchInProgress = false;
        else if(!touchInProgress) return ret;
        try{
            ret = super.onTouchEvent(event);
        }
        catch (Exception e) {
            int inputType = getInputType();
            if(inputType !=0 && InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS!=(inputType&InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)){
                setInputType(inputType|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }
            try{
                ret = super.onTouchEvent(event);
            }
            catch (Exception e1) {
                touchInProgress = false;
            }
        }
        return ret;
    }

    /**
     * Uses range minus visible extent, floored at 0, as the limit, allows half the extent as
     * overscroll on each axis, and treats the call as a touch.
     */
    public boolean overScrollBy(int deltaX, int deltaY) {
        int scrollXR = computeHorizontalScrollExtent();
        int scrollYR = computeVerticalScrollExtent();
        return overScrollBy(deltaX, deltaY, getScrollX(), getScrollY(), Math.max(getHorizontalScrollRange() - scrollXR, 0), Math.max(getVerticalScrollRange() - scrollYR, 0), scrollXR/2, scrollYR/2, true);
    }

    /**
     * Returns true only when both axes were clamped; the final position is applied in
     * onOverScrolled.
     */
    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        int newScrollX = scrollX + deltaX;
        int newScrollY = scrollY + deltaY;
        if (isTouchEvent) {
            // dampen touch scrolling past the content bounds
            if (newScrollX > scrollRangeX && deltaX > 0)
                newScrollX = Math.max((int) (deltaX / 2.5f) + scrollX, scrollRangeX);
            else if (newScrollX < 0 && deltaX < 0)
                newScrollX = Math.min((int) (deltaX / 2.5f) + scrollX, 0);
            if (newScrollY > scrollRangeY && deltaY > 0)
                newScrollY = Math.max((int) (deltaY / 2.5f) + scrollY, scrollRangeY);
            else if (newScrollY < 0 && deltaY < 0)
                newScrollY = Math.min((int) (deltaY / 2.5f) + scrollY, 0);
        }

        boolean clampedX = false;
        boolean clampedY = false;
        // Clamping runs only when a scroller exists. Horizontal scroll never goes below 0, while
        // vertical scroll may reach -maxOverScrollY.
        if (mScroller != null) {
            final int scrollXMax = maxOverScrollX + scrollRangeX;
            final int scrollYMin = -maxOverScrollY;
            final int scrollYMax = maxOverScrollY + scrollRangeY;
            if (newScrollX > scrollXMax) {
                // A non-touch scroll that already started outside the limit may move back toward
                // it but not further out.
                if (!isTouchEvent && scrollX > scrollXMax)
                    newScrollX = Math.min(newScrollX, scrollX);
                else newScrollX = scrollXMax;
                clampedX = true;
            } else if (newScrollX < 0) {
                if (!isTouchEvent && scrollX < 0)
                    newScrollX = Math.max(newScrollX, scrollX);
                else newScrollX = 0;
                clampedX = true;
            }
            if (newScrollY > scrollYMax) {
                if (!isTouchEvent && scrollY > scrollYMax)
                    newScrollY = Math.min(newScrollY, scrollY);
                else newScrollY = scrollYMax;
                clampedY = true;
            } else if (newScrollY < scrollYMin) {
                if (!isTouchEvent && scrollY < scrollYMin)
                    newScrollY = Math.max(newScrollY, scrollY);
                else newScrollY = scrollYMin;
                clampedY = true;
            }
        }

        onOverScrolled(newScrollX, newScrollY, clampedX, clampedY);
        return clampedX && clampedY;
    }

    /**
     * Clamps the target to 0 through range minus extent. When the content is smaller than the
     * view, the later check against 0 wins, so the target becomes 0.
     */
    public void move(int x, int y, boolean animation) {
        int outerHeight = getVerticalScrollRange() - computeVerticalScrollExtent();
        if (y > outerHeight) y = outerHeight;
        if (y < 0 ) y = 0;
        int outerWidth = getHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (x > outerWidth) x = outerWidth;
        if (x < 0 ) x = 0;

        if (!animation || mScroller == null) {
            scrollTo(x, y);
            return;
        }

        int oldx = getScrollX();
        int oldy = getScrollY();
        int dx = x - oldx;
        int dy = y - oldy;
        if (dx == 0 && dy == 0)
            return;
        // After more than 250 ms since the last immediate scroll, it animates in zoomed units.
        // Otherwise it stops the scroller, jumps at once and records the time.
        if (AnimationUtils.currentAnimationTimeMillis() - lastScrollTime > 250L) {
            mScroller.startScroll((int) (oldx * zoom), (int) (oldy * zoom), (int)(dx*zoom), (int)(dy*zoom));
            invalidate();
        } else {
            if (!mScroller.isFinished()) {
                mScroller.forceFinish();
            }
            scrollBy(dx, dy);
            this.lastScrollTime = AnimationUtils.currentAnimationTimeMillis();
        }
	}

    /**
     * Replaces the scroller without stopping the old one.
     */
    public void setScroller(EditorScroller mScroller) {
        this.mScroller = mScroller;
    }

    public boolean testCursorVisible() {
        return cursorVisible;
    }

    /**
     * If the framework cannot compute the focused rectangle, the view's drawing rectangle is
     * returned instead.
     */
    @Override
    public void getFocusedRect(Rect rect) {
        try{
            super.getFocusedRect(rect);
        }catch (Exception e){
            super.getDrawingRect(rect);
        }
    }
}
