/*
 * Takes one item off the current page's style stack in tryApply and puts it back in apply, keeping
 * the removed ItemBox in file between the two calls. The item taken is the top one when its label
 * is null, otherwise the one just below it. Both steps mark the page dirty and redraw the canvas.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class StackRestoreAction extends EditAction {
	private ItemBox file; 
	public StackRestoreAction(int type) {
		super(18,type);
	}
	
	@Override
	protected boolean tryApply(Context context, UndoNode last) {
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
			// An empty stack records nothing, so the following apply is a no-op.
			if(AppSettings.current.page.style.count==0){
				file=null;
				return true;
			}			
			// Example: count 3 with items[2].label non-null gives i = 1; with items[2].label null
			// it gives i = 2.
			final int i=AppSettings.current.page.style.items[AppSettings.current.page.style.count-1].label==null?AppSettings.current.page.style.count-1:AppSettings.current.page.style.count-2;
			file=AppSettings.current.page.style.items[i];
			AppSettings.current.page.style.removeAt(i);
			AppSettings.current.page.markDirty(AppSettings.current);
			activity.getEditor().renderer.refreshCanvas();
	    }catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
		return true;
	}

	@Override
	protected void apply(Context context) {
		if (file!=null){
			final EditorHost activity=(EditorHost)context;
	    	activity.setWordWrap(true);
	    	try{
	    		if(this.type!=0&&this.type!=-1&&this.type!=6)
	    			activity.moveCursor(this.type, false);
				// The second argument to addItem is true when the stack is empty or its top item
				// has a null label.
				AppSettings.current.page.style.addItem(file, AppSettings.current.page.style.count==0||AppSettings.current.page.style.items[AppSettings.current.page.style.count-1].label==null);
				AppSettings.current.page.markDirty(AppSettings.current);
				activity.getEditor().renderer.refreshCanvas();
				// Clearing file keeps a repeated apply from adding the same item twice.
				file=null;
	    	}catch(Exception e){}
	    	finally{
				activity.setWordWrap(false);
			}
		}
	}

}
