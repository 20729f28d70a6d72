/*
 * Handles touches on the Editor by sending each touch to one of three paths: the editor's layer
 * handler, vertical drag-scrolling with fling, or cursor and selection placement. Fields carry the
 * state of one gesture from ACTION_DOWN through ACTION_UP. The switch decides scrolling and
 * flinging first. A second pass, which runs only when the widget is focused, then places or
 * extends the selection. It uses the handled and longPressed values the switch left behind.
 */
package com.selrara.fiinote.android;

import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MetaKeyKeyListener;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;

public final class EditorMovementMethod extends ArrowKeyMovementMethod 
{
    /**
     * Marks the anchor offset of a selection drag. It is set on DOWN while selecting and removed
     * on UP.
     */
    private static final Object selectionTag = new Object();
    /**
     * Integer.MIN_VALUE means no press is being tracked, and each threshold test checks for it
     * first.
     */
    private int downX;
	private int downY;
	private boolean moved;
	private boolean scrolling;
	/**
	 * Set when the layer handler received DOWN, so the rest of that gesture is offered to it.
	 */
	private boolean handledByEditor;
	/**
	 * When set, UP does not move the cursor to the touch point. Scrolls, flings, long presses and
	 * handler-consumed events set it.
	 */
	private boolean longPressed;
	private static EditorMovementMethod instance;
	public EditorMovementMethod()
	{
		super();
		downX=Integer.MIN_VALUE;
		downY=Integer.MIN_VALUE;
	}
	/**
	 * Lazily creates one shared instance, so every widget that uses getInstance shares these
	 * fields.
	 */
	public static MovementMethod getInstance() 
	{
		if(instance==null)
	        instance = new EditorMovementMethod();
	    return instance;
	}
	private static boolean isSelecting(Spannable buffer) 
	{
		// the selecting meta flag is 65536 before API 14 and 2048 from API 14 on
        return ((MetaKeyKeyListener.getMetaState(buffer, KeyEvent.META_SHIFT_ON) == 1) || (MetaKeyKeyListener.getMetaState(buffer, Build.VERSION.SDK_INT<14?65536:2048) != 0));
    }
	@Override
	public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) 
	{
		final int action = event.getAction();
		boolean handled=false;
		final Editor editor=(Editor)widget;
		switch (event.getAction()) 
		{            
			case MotionEvent.ACTION_DOWN:
			{
				if(editor.layerHandler!=null&&(!editor.hookStaticLayout())&&!editor.isWriteMode(true))
				{
					handledByEditor=true;
					editor.layerHandler.handleTouchEvent(event);
				}
				else
					handledByEditor=false;
				scrolling=false;
				moved=false;
				this.downX=(int)event.getX();
				this.downY=(int)event.getY();
				// Resets the tracker so the fling velocity comes only from this gesture's samples.
				AppSettings.scrollTracker.reset();
				AppSettings.scrollTracker.addSample(event.getX(),event.getY(),event.getEventTime());
				handled=true;
			}
			break;
			case MotionEvent.ACTION_CANCEL: 
			{
				if(handledByEditor&&editor.layerHandler!=null)
					editor.layerHandler.handleTouchEvent(event);
				handledByEditor=false;
				downX=Integer.MIN_VALUE;
				downY=Integer.MIN_VALUE;
				editor.isAnimating = false;
			}
			break;
			case MotionEvent.ACTION_UP:
			{
				// While the magnifier is showing, UP only closes it; longPressed stops the tap
				// from moving the cursor.
				if(!editor.isAnimating&&!this.handledByEditor&&editor.host instanceof FiiNote&&editor.magnifier.isShowing())
				{
					editor.isAnimating=false;
					widget.cancelLongPress();
					longPressed=true;
					((FiiNote)editor.host).closeMagnifier();
					editor.invalidate();
					downY=Integer.MIN_VALUE;
					downX=Integer.MIN_VALUE;
				}
				else if(this.handledByEditor&&editor.layerHandler!=null&&editor.layerHandler.handleTouchEvent(event))
				{
					downX=Integer.MIN_VALUE;
					downY=Integer.MIN_VALUE;
					editor.isAnimating=false;
					widget.cancelLongPress();
					longPressed=true;
				}
				else
				{
					if(moved&&editor.isWriteMode(true))
					{
						widget.cancelLongPress();
						longPressed=true;
					}
					// When the drag scrolled the view, a fast enough release flings. Otherwise the
					// view settles back and the cursor is kept on screen.
					if(!isSelecting(buffer))
					{
						if(editor.isAnimating)
						{
							 AppSettings.scrollTracker.updateVelocity(AppSettings.maxFlingVelocity);
							int vY=AppSettings.scrollTracker.getVelocityY();
							if (Math.abs(vY) > AppSettings.minFlingVelocity)
							{
								longPressed=true;
								widget.cancelLongPress();
								// The velocity is negated to match the scroll direction, which
								// MOVE also takes as downY minus y.
								editor.fling(0, -vY);
								editor.selectionHandles.handleFling(vY,0);
							}
							else 
							{
								editor.flingBack();
								editor.moveCursorToVisibleOffset();
							}
							editor.isAnimating = false;
						}
						editor.invalidate();
						downX=Integer.MIN_VALUE;
						downY=Integer.MIN_VALUE;
					}
				}
				handledByEditor=false;
				handled=true;
			}
			break;
			case MotionEvent.ACTION_MOVE: 
			{
				if(this.handledByEditor&&editor.layerHandler!=null&&editor.layerHandler.handleTouchEvent(event))
				{
					downX=Integer.MIN_VALUE;
					downY=Integer.MIN_VALUE;
					editor.isAnimating=false;
					widget.cancelLongPress();
					longPressed=true;
					handled=true;
					break;
				}
				final float x=event.getX();
			    final float y=event.getY();
			    AppSettings.scrollTracker.addSample(x,y,event.getEventTime());
			    // The vertical threshold is 10 dp, so at density 2 the finger must travel more
			    // than 20 px. Once passed, scrolling stays on for the rest of the gesture.
			    if(!this.scrolling&&!(this.downY>Integer.MIN_VALUE&&Math.abs(y - this.downY)>10*AppSettings.density))
			    {
			    	if(!moved&&downX>Integer.MIN_VALUE&&Math.abs(x-downX)>10*AppSettings.density)
			    		moved=true;
			    	// Returning false here also stops the focused pass from extending the
			    	// selection.
			    	handled=false;
			    	break;
			    }
				scrolling=true;
				final int lastScrollY=editor.getScrollY();
				// A finger that moves up 30 px scrolls the content by +30. A true result resets
				// the tracker so no stale velocity is left for UP.
				if(editor.overScrollBy(0,(int)(this.downY - y)))
					AppSettings.scrollTracker.reset();
				editor.selectionHandles.handleFling(0,y-downY);
				// Rebasing downY makes the next MOVE scroll only by the new distance.
				this.downY=(int)y;
				// isAnimating is set only when the scroll position really changed, and UP reads it
				// to decide on a fling.
				if(lastScrollY!=editor.getScrollY())
					editor.isAnimating=true;
				widget.cancelLongPress();
				longPressed=true;
				handled=true;
			}
			break;
		}
		if (widget.isFocused()&&!widget.didTouchFocusSelect()) 
		{
			if (action == MotionEvent.ACTION_DOWN) 
			{
				this.longPressed=false;
				if(isSelecting(buffer))
				{
					int off=((Editor)widget).getOffset(event.getX(), event.getY());
					buffer.setSpan(selectionTag, off, off, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					widget.getParent().requestDisallowInterceptTouchEvent(true);
				}
			} 
			else if (action == MotionEvent.ACTION_MOVE)
			{
				if (isSelecting(buffer)&&handled) 
				{
					longPressed=true;
					widget.cancelLongPress();
					Selection.extendSelection(buffer, ((Editor)widget).getOffset(event.getX(), event.getY()));
					handled=true;
				}
			} 
			else if (action == MotionEvent.ACTION_UP)
			{
				// The offset is taken before the branch because both the selection-extend path and
				// the tap path need it.
				int off=((Editor)widget).getOffset(event.getX(), event.getY());
				if(isSelecting(buffer))
				{
					buffer.removeSpan(selectionTag);
					Selection.extendSelection(buffer, off);
				}
				else if(!longPressed)
				{
					try
					{
						// A tap sets the cursor here; any exception is swallowed and the selection
						// stays as it was.
						Selection.setSelection(buffer, off);
					}
					catch(Exception e)
					{}
				}
				// Clears one-shot meta states, such as the selecting flag, once the gesture ends.
				MetaKeyKeyListener.adjustMetaAfterKeypress(buffer);
				handled=true;
			}
		}
		return handled;
	}
}
