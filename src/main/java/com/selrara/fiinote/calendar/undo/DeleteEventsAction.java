/*
 * Undo node for deleted calendar events that keeps only a count. tryApply removes that many
 * elements from the tail of the month store's notes into removedEvents, and apply appends them
 * back. Both then mark the notes dirty, reset the bitmap cache page index and invalidate the
 * calendar view, and both swallow any exception.
 */
package com.selrara.fiinote.calendar.undo;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.util.UndoNode;

import java.util.Iterator;
import java.util.LinkedList;

public final class DeleteEventsAction extends UndoNode
{
	public int count=1;
	
	@Override
	protected final void apply(Context context)
	{
		if (removedEvents==null) return;
		
		
		CalendarActivity activity=(CalendarActivity) context;
		
		try
		{	count=removedEvents.size();
			Iterator<Element> it=removedEvents.iterator();
			while (it.hasNext())
			{	activity.dayController.monthStore.notes.add(it.next());
			}

			activity.dayController.monthStore.notes.markDirty((NoteDocument) null);

			activity.bitmapCache.pageIndex=0;
			activity.dayController.views.calendarView.invalidate();
			
			removedEvents=null;
		}
		catch (Exception ex)
		{}
	}

	@Override
	protected final boolean tryApply(Context context,UndoNode prePushed)
	{
		CalendarActivity activity=(CalendarActivity) context;
		
		try
		{	
			// In this case removedEvents stays null, so the next apply returns at once.
			if (count==0 || activity.dayController.monthStore.notes.size<count) // too few elements left to take back
			{	removedEvents=null;
			}
			else // takes up to count elements off, starting at the tail (the newest)
			{	removedEvents=new LinkedList<Element>();
			
				Element element=(Element) activity.dayController.monthStore.notes.tail; 
				for (int i=0;element!=null && i<count;++i)
				{	Element nextElement=(Element) element.prev;
			
					activity.dayController.monthStore.notes.remove(element);
					// addFirst while walking backward keeps list order: from A..E with count 3, E,
					// D and C are removed and stored as C, D, E, and apply appends them in that
					// order.
					removedEvents.addFirst(element);
					
					element=nextElement;
				}
				
				activity.dayController.monthStore.notes.markDirty((NoteDocument) null);
	
				activity.bitmapCache.pageIndex=0;
				activity.dayController.views.calendarView.invalidate();
			}
			
			return true;
		}
		catch (Exception ex)
		{}
		
		return true;
	}
	

	public DeleteEventsAction()
	{
		super(4);
	}

	
	private LinkedList<Element> removedEvents; // elements taken off by tryApply, put back by apply
}
