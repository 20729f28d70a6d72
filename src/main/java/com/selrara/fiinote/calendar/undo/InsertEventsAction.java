/*
 * Undo node for inserted calendar events that holds each block with its list index, newest entry
 * first. apply removes every block from the month store's notes, and tryApply reinserts each at
 * its index. Both then mark the notes dirty, reset the bitmap cache page index and invalidate the
 * calendar view, swallowing exceptions.
 */
package com.selrara.fiinote.calendar.undo;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.action.IndexedItem;
import com.selrara.fiinote.util.UndoNode;

import java.util.LinkedList;

public final class InsertEventsAction extends UndoNode
{
	@Override
	protected final void apply(Context context)
	{
		if (entries.size()==0) return;
		
		CalendarActivity activity=(CalendarActivity) context;
		
		try
		{	for (IndexedItem entry:entries)
			{	activity.dayController.monthStore.notes.remove(entry.block);
			}
			
			activity.dayController.monthStore.notes.markDirty((NoteDocument) null);

			activity.bitmapCache.pageIndex=0;
			activity.dayController.views.calendarView.invalidate();
		}
		catch (Exception ex)
		{}
	}
	
	public final void addEntry(Element block,int index)
	{	entries.addFirst(new IndexedItem(block,index));
	}
	
	@Override
	protected final boolean tryApply(Context context,UndoNode prePushed)
	{	
		// An empty entry list, as left after a failed insert, makes both methods return at once.
		if (entries.size()==0) return true;
		
		CalendarActivity activity=(CalendarActivity) context;
		
		try
		{	for (IndexedItem entry:entries)
			{	if (!activity.dayController.monthStore.notes.insertAt(entry.index,entry.block))
				{	entries.clear();
					return true;
				}
			}
			
			activity.dayController.monthStore.notes.markDirty((NoteDocument) null);

			activity.bitmapCache.pageIndex=0;
			activity.dayController.views.calendarView.invalidate();
		}
		catch (Exception ex)
		{}
		
		return true;
	}
	
	

	public InsertEventsAction(Element e,int i)
	{
		super(5);
		entries.addFirst(new IndexedItem(e,i));
	}

	private LinkedList<IndexedItem> entries=new LinkedList<IndexedItem>(); // inserted elements with their positions
}
