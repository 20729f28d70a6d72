/*
 * Ungroups a GroupElement in the editor layer as one undoable step. apply removes the group and
 * inserts its children at consecutive indices from startIndex, and tryApply removes those children
 * and puts the group back at startIndex. Both run between setWordWrap(true) and
 * setWordWrap(false), mark the layer dirty, refresh the selection count and menu when a
 * drawHandler exists, and schedule a history save.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class BatchApplyAction extends EditAction {
	private GroupElement group;
	private int startIndex;
	public BatchApplyAction(GroupElement element,int startIndex) {
		super(9, 4);
		this.group=element;
		this.startIndex=startIndex;
	}
	// replaces the group by its children, inserted one after another from startIndex
	@Override
	protected final void apply(Context context) {
		if(group==null)
			return;
		final EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try{
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			AppSettings.editorState.layer.remove(group);
			// z advances once per child, so with startIndex 3 and three children they land at 3, 4
			// and 5, in the group's order.
			int z=startIndex;
			for(Element ele:group.children){
				// Each child takes the group's selected flag, so a selected group stays selected
				// as its parts.
				ele.selected= group.selected;
				if(!AppSettings.editorState.layer.insertAt(z++, ele)){
					// A failed insert nulls group, so any later apply or tryApply returns at once.
					group=null;
					break;
				}
			}
			AppSettings.editorState.layer.markDirty(AppSettings.editorState);
			if( host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
			host.getHistory().scheduleSave();
		}catch(Exception e){}
		finally{
			host.setWordWrap(false);
		}
	}

	// removes the children again and puts the group back at startIndex
	@Override
	protected final boolean tryApply(Context context,UndoNode target) {
		if(group==null)
			return true;
		
		final EditorHost host = (EditorHost)context;
		host.setWordWrap(true);
		try{
			// Only for type 4: if the draw handler is still dragging after the cursor moves to 4,
			// false is returned with nothing changed.
			if(host.getCursorPosition()!=4&&this.type==4){
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4, false);
				if(host.getEditor().drawHandler.isDragging())
					return false;
			}
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			for(Element ele:group.children)
				AppSettings.editorState.layer.remove(ele);
			if(!AppSettings.editorState.layer.insertAt(startIndex, group))
				group=null;
			AppSettings.editorState.layer.markDirty(AppSettings.editorState);
			if( host.getEditor().drawHandler!=null)
			{
				host.getEditor().drawHandler.recountSelection();
				host.getEditor().drawHandler.refreshSelectionMenu();
			}
			host.getHistory().scheduleSave();
		}catch(Exception e){}
		finally{
			host.setWordWrap(false);
		}
		// True is returned even when an exception was swallowed above.
		return true;
		
	}

}
