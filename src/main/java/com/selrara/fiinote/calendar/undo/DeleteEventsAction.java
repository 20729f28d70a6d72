package com.selrara.fiinote.calendar.undo;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.util.UndoNode;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Undo node of kind 4 that takes the last count elements off the board document and can put them
 * back.
 */
public final class DeleteEventsAction extends UndoNode
{
	/**
	 * Number of elements taken off at the head; grows while quick successive deletes are merged
	 * into this node.
	 */
	public int count=1;
	
	@Override
	protected final void apply(Context context)
	{
		// Nothing was taken off, or a previous call already put them back.
		if (removedEvents==null) return;
		
		
		CalendarActivity activity=(CalendarActivity) context;
		
		try
		{	count=removedEvents.size();
			Iterator<Element> it=removedEvents.iterator();
			while (it.hasNext())
			{	activity.dayController.board.document.addElement(it.next());
			}

			// Clears the document's current selection and forces the bitmap cache to regenerate
			// before redrawing.
			activity.dayController.board.document.setCurrent((NoteDocument) null);

			activity.bitmapCache.generation=0;
			activity.dayController.surface.view.invalidate();
			
			// Dropping the list makes a second apply a no-op until tryApply fills it again.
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
			// If the document holds fewer elements than count, nothing is removed and apply will
			// do nothing.
			if (count==0 || activity.dayController.board.document.elementCount<count) // too few elements left to take back
			{	removedEvents=null;
			}
			else // takes up to count elements off, starting at the head
			{	removedEvents=new LinkedList<Element>();
			
				Element element=(Element) activity.dayController.board.document.head; 
				for (int i=0;element!=null && i<count;++i)
				{	Element nextElement=(Element) element.prev;
			
					activity.dayController.board.document.removeElement(element);
					// addFirst keeps the list in head-to-tail order, so apply re-adds the oldest
					// one first.
					removedEvents.addFirst(element);
					
					element=nextElement;
				}
				
				activity.dayController.board.document.setCurrent((NoteDocument) null);
	
				activity.bitmapCache.generation=0;
				activity.dayController.surface.view.invalidate();
			}
			
			// Always reports success, even when nothing was removed or an exception was swallowed.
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
