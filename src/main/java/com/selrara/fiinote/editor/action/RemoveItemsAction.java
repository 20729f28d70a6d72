/*
 * Removes the last count elements of the current page in tryApply and appends the same objects
 * back in apply. The removed elements are kept in removed between the two calls. apply does
 * nothing while removed is null, and tryApply rebuilds removed from whatever is at the tail, so
 * the calls must alternate. Both calls mark the page dirty, then refresh the selection count, the
 * selection menu and the canvas.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.EditorTouchHandler;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class RemoveItemsAction extends EditAction{
    /**
     * Number of tail elements tryApply takes; apply resets it to how many elements it actually
     * restored.
     */
    public int count;
    private LinkedList<Element> removed;
    
    public RemoveItemsAction(int type, int count) {
            super(4,type);
            this.count = count;
    }

    @Override
    protected boolean tryApply(Context context,UndoNode last) {
    	final EditorHost activity=(EditorHost)context;
    	activity.setWordWrap(true);
    	try{
			if(activity.getCursorPosition()!=4&&this.type==4){
				activity.getEditor().drawHandler.setActive(false);
				activity.moveCursor(4, false);
				//Stop if the selector still has pending work
				if(activity.getEditor().drawHandler.isDragging())return false;
			}
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				activity.moveCursor(this.type, false);
	        // A zero count, or a page shorter than count, removes nothing and nulls removed, so
	        // the next apply is a no-op; for example, page size 2 with count 3.
	        if(count == 0 || AppSettings.current.page.size < count){
	                removed = null;
	                return true;
	        }
	        removed = new LinkedList<Element>();
			// Walks backward from the tail. With page A,B,C,D and count 2 it takes D and then C,
			// and addFirst leaves removed as [C,D] in page order.
			for (Element item = (Element) AppSettings.current.page.tail, next; item != null&&removed.size()<count; item = next) {
				// The neighbour is read before persistShape unlinks the item, so the walk
				// continues from a link captured while it was still in the page.
				next=(Element) item.prev;
	            // persistShape unlinks each element from the page before it is collected into removed.
	            EditorTouchHandler.persistShape(item);
	        	removed.addFirst(item);
			}
	        
	        AppSettings.current.page.markDirty(AppSettings.current);
			
			if(activity.getEditor().drawHandler!=null){
				activity.getEditor().drawHandler.recountSelection();
				activity.getEditor().drawHandler.refreshSelectionMenu();
			}
			
			activity.getEditor().renderer.refreshCanvas();
		}catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
		return true;
	}
    @Override
    protected void apply(Context context) {
        if(removed != null){
	    	final EditorHost activity=(EditorHost)context;
	    	activity.setWordWrap(true);
	    	try{
	        	if(this.type!=0&&this.type!=-1&&this.type!=6)
	        		activity.moveCursor(this.type, false);
	        	count=removed.size();
	        	
	            boolean refresh=true;
				for (Element x : removed) {
					AppSettings.current.page.addLast(x);
					// onImageRestored is called for each restored image until one call returns
					// true; images after that are still appended but not passed to it.
					if (refresh && activity instanceof FiiNote && x instanceof ImageElement)
						refresh = !((FiiNote) activity).onImageRestored((ImageElement)x);
				}
	            
	            AppSettings.current.page.markDirty(AppSettings.current);
				
				if(activity.getEditor().drawHandler!=null){
					activity.getEditor().drawHandler.recountSelection();
					activity.getEditor().drawHandler.refreshSelectionMenu();
				}
				
				activity.getEditor().renderer.refreshCanvas();
	            
	            // Clearing removed makes a repeated apply do nothing until tryApply runs again.
	            removed = null;
	    	}catch(Exception e){}
	    	finally{
				activity.setWordWrap(false);
			}
        }
    }
}
