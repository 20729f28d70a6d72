package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;

import java.util.LinkedList;
import java.util.ListIterator;

//Groups several actions into one
public final class CompositeAction extends EditAction {
	private LinkedList<EditAction> actions=new LinkedList<EditAction>();
	public CompositeAction(EditAction firstAction) {
		// The group takes its cursor type from its first action.
		super(24,firstAction.type);
		this.add(firstAction); 
	}
	public void add(EditAction action){
		actions.add(action);
	}
	@Override
	protected boolean tryApply(Context context, UndoNode last) {
		//Reverse the apply order  
		for(ListIterator<EditAction> x=actions.listIterator(actions.size());x.hasPrevious();)
			if(!x.previous().tryApply(context, last))
				return false;
		return true;
	}
	
	@Override
	protected void apply(Context context) {
		//Apply all actions in the order they were added
		for(EditAction x:actions)
			x.apply(context);
	}
}
