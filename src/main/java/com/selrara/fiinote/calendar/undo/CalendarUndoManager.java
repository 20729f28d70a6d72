/*
 * Records calendar event inserts and deletes as undo nodes on the inherited stack. Each add method
 * does one of two things. If the current node has the same kind and the last recorded edit was
 * under 500 ms ago, it folds the edit into that node. Otherwise it pushes a new node and calls
 * onStateChanged.
 */
package com.selrara.fiinote.calendar.undo;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.util.UndoManager;

public final class CalendarUndoManager extends UndoManager
{
	public CalendarUndoManager(CalendarActivity c) {super(c);}

	/**
	 * Runs only when a new node is pushed, so merged edits skip the refresh.
	 */
	@Override
	protected final void onStateChanged(boolean tryApply)
	{
		((CalendarActivity)context).dayController.scheduleRefresh();
	}

	public final void addInsertAction(Element block,int index)
	{	if (current==null)
		{	current=new InsertEventsAction(block,index);
			stack.clearAfterCurrent();
			stack.push(current);
			onStateChanged(true);
		}
		else
		{	stack.clearAfter(current.next);
			// InsertEventsAction passes kind 5 to its base. For example, inserts at 0 and 300 ms
			// merge, while one at 900 ms starts a new node.
			if (current.kind==5 && System.currentTimeMillis()-lastActionTime<500) // quick successive inserts share one action
			{	((InsertEventsAction)current).addEntry(block,index);
				lastActionTime=System.currentTimeMillis();
			}
			else
			{	lastActionTime=System.currentTimeMillis();
				
				current=new InsertEventsAction(block,index);
				stack.push(current);
				onStateChanged(true);
			}
		}
	}	
	
	public final void addDeleteAction()
	{	if (current==null)
		{	current=new DeleteEventsAction();
			stack.clearAfterCurrent();
			stack.push(current);
			onStateChanged(true);
		}
		else
		{	stack.clearAfter(current.next);
			// DeleteEventsAction passes kind 4 to its base, and merging only raises its count.
			if (current.kind==4 && System.currentTimeMillis()-lastActionTime<500) // quick successive deletes share one action
			{	((DeleteEventsAction)current).count++;
				lastActionTime=System.currentTimeMillis();
			}
			else
			{	lastActionTime=System.currentTimeMillis();
				
				current=new DeleteEventsAction();
				stack.push(current);
				onStateChanged(true);
			}
		}
	}

	private long lastActionTime;

}
