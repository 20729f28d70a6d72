/*
 * Keeps a copy of the current page's style stack and exchanges it with the live stack. tryApply
 * and apply both run swapStack, so each call toggles the page between the two stacks. The
 * constructor captures the stack as it is at creation time.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class StackSnapshotAction extends EditAction {
	public ItemBox[] files;
	public StackSnapshotAction(int type) {
		super(19,type);
		// Only the first count slots are copied, and the ItemBox objects themselves are shared
		// rather than cloned.
		files=new ItemBox[AppSettings.current.page.style.count];
		if(AppSettings.current.page.style.count>0)
			System.arraycopy(AppSettings.current.page.style.items, 0, files, 0, AppSettings.current.page.style.count);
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
			swapStack(activity);
    	}catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
		return true;
	}
	@Override
	protected void apply(Context context) {
		final EditorHost activity=(EditorHost)context;
    	activity.setWordWrap(true);
    	try{
			swapStack(activity);
    	}catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
	}
	private void swapStack(final EditorHost activity){
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			activity.moveCursor(this.type, false);
		// Example: the snapshot holds 2 items and the live stack holds 3; after the swap the page
		// has the 2, and files holds the 3 for the next call.
		final ItemBox[] files=new ItemBox[AppSettings.current.page.style.count];
		if(AppSettings.current.page.style.count > 0)
			System.arraycopy(AppSettings.current.page.style.items, 0, files, 0, AppSettings.current.page.style.count);
		AppSettings.current.page.style.count = this.files.length;
		// Writing into items assumes that array has at least files.length slots.
		if (this.files.length > 0)
			System.arraycopy(this.files, 0, AppSettings.current.page.style.items, 0, AppSettings.current.page.style.count);
		this.files=files;
		
		AppSettings.current.page.markDirty(AppSettings.current);
		activity.getEditor().renderer.refreshCanvas();
	}
}
