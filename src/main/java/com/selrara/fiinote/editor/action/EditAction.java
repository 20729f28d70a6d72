package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;

//Base class for editor actions
public abstract class EditAction extends UndoNode{
	//Cursor position to move to when the action runs
	public final int type;
	
	/**
	 * The action code is passed straight to UndoNode, and type is the cursor position that every
	 * subclass moves to before it acts.
	 */
	public EditAction(int action,int type){
		super(action);
		this.type=type;
	}
	
	//Reverts this action; returns false if it had to stop before reverting
	@Override
	protected abstract boolean tryApply(Context context,UndoNode last);
	
	//Applies this action again
	@Override
	protected abstract void apply(Context context);
	
	
}
