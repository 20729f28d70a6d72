package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;
import java.util.ListIterator;

public final class ReorderAction extends EditAction {
	private boolean reverse;
	private LinkedList<IndexedItem> moves=new LinkedList<IndexedItem>();
	/**
	 * Records each selected element with its index across the whole layer, unselected elements
	 * included in the count.
	 */
	public ReorderAction(final int type,final ElementLayer selected,boolean reverse) {
		super(7,type);
		this.reverse=reverse; 
		int i=0;
		for(Element x=(Element)selected.head;x!=null;x=(Element)x.next,i++)
			if(x.selected)
				this.moves.addLast(new IndexedItem(x,i));
		 
	}
	
	@Override
	protected boolean tryApply(Context context,UndoNode last) {
		// With nothing recorded, or after the moves were dropped, both directions do nothing.
		if(moves.size()==0)return true;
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
			// reverse swaps which walk order is used for undo and which for redo.
			if(reverse)
				applyForward(activity);
			else
				applyBackward(activity);
	    }catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
		return true;
	}
	
	@Override
	protected void apply(Context context) {
		if(moves.size()==0)return;
		final EditorHost activity=(EditorHost)context;
    	activity.setWordWrap(true);
    	try{
    		if(this.type!=0&&this.type!=-1&&this.type!=6)
    			activity.moveCursor(this.type, false);
			if(reverse)
				applyBackward(activity);
			else
				applyForward(activity);
    	}catch(Exception e){}
    	finally{
			activity.setWordWrap(false);
		}
	}
	private void applyForward(final EditorHost activity){
		//Move each item to its recorded index, first to last
		for(IndexedItem x:moves){
			final int i=AppSettings.current.page.indexOf(x.block);
			// If an element is missing or cannot be placed, all recorded moves are dropped so
			// later calls do nothing, and elements already moved stay moved.
			if(i==-1){//Item is no longer in the list, drop the recorded moves
				moves.clear();
				return;
			}
			if(i==x.index)continue;
			AppSettings.current.page.remove(x.block);
			if(!AppSettings.current.page.insertAt(x.index, x.block)){//Insert failed, drop the recorded moves
				moves.clear();
				return;
			}
			// The index the element came from is stored, so the next pass moves it back there.
			x.index=i;
		}
		
		AppSettings.current.page.markDirty(AppSettings.current);
		activity.getEditor().renderer.refreshCanvas();
	}
	private void applyBackward(final EditorHost activity){
		//Move each item to its recorded index, last to first
		for(ListIterator<IndexedItem> iterator=moves.listIterator(moves.size());iterator.hasPrevious();){
			IndexedItem x=iterator.previous();
			final int i=AppSettings.current.page.indexOf(x.block);
			if(i==-1){//Item is no longer in the list, drop the recorded moves
				moves.clear();
				return;
			}
			if(i==x.index)continue;
			AppSettings.current.page.remove(x.block);
			if(!AppSettings.current.page.insertAt(x.index, x.block)){//Insert failed, drop the recorded moves
				moves.clear();
				return;
			}
			x.index=i;
		}
		
		AppSettings.current.page.markDirty(AppSettings.current);
		activity.getEditor().renderer.refreshCanvas();
	}
}
