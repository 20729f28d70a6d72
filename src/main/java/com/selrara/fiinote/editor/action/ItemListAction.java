/*
 * Records every element of a layer when it is created. On tryApply it appends them all, in that
 * order, to the end of the current page, marks the page dirty, redraws, and refreshes the
 * selection count and menu. apply neither adds nor removes elements; it only moves the cursor and
 * asks the renderer to commit shapes.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class ItemListAction extends EditAction {
	private LinkedList<Element> items=new LinkedList<Element>();
		 
	public ItemListAction(final int type, final ElementLayer selected) {
	 
		super(10,type); 
		// Walks from head through next over all elements, whatever their selected flag, and keeps
		// references to the same objects in their layer order.
		for(Element x=(Element)selected.head;x!=null;x=(Element)x.next)
			this.items.addLast(x);
	 
	}
	
	@Override
	protected boolean tryApply(Context context,UndoNode last) {
		if(items.size()==0)return true;
		final EditorHost activity=(EditorHost)context;
    	activity.setWordWrap(true);
    	try{
			// When the action was recorded with type 4 and the cursor is elsewhere, the draw
			// handler is deactivated and the cursor moved to 4 first; returning false there leaves
			// the page untouched.
			if(activity.getCursorPosition()!=4&&this.type==4){
				activity.getEditor().drawHandler.setActive(false);
				activity.moveCursor(4, false);
				//Stop if the selector still has pending work
				if(activity.getEditor().drawHandler.isDragging())return false;
			}
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				activity.moveCursor(this.type, false);
			for(Element x:items)
				AppSettings.current.page.addLast(x);
			AppSettings.current.page.markDirty(AppSettings.current);
			activity.getEditor().renderer.refreshCanvas();
			if (activity.getEditor().drawHandler!=null){
				activity.getEditor().drawHandler.recountSelection();
				activity.getEditor().drawHandler.refreshSelectionMenu();
			}
	    }catch(Exception e){}
		finally{
			// Runs on the early return and after a caught exception too, so the setWordWrap(true)
			// above is always undone.
			activity.setWordWrap(false);
		}
		return true;
	}
	@Override
	protected void apply(Context context) {
		if(items.size()==0)return;
		final EditorHost activity=(EditorHost)context;
    	activity.setWordWrap(true);
    	try{
    		if(this.type!=0&&this.type!=-1&&this.type!=6)
    			activity.moveCursor(this.type, false);
    		activity.getEditor().renderer.commitShapes();
    	}catch(Exception e){}
    	finally{
			activity.setWordWrap(false);
		}
	}
}
