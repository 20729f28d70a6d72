package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;

//CombinedAction pairs a rowAction with a textAction as a single Action for undo/redo
public final class CombinedAction extends EditAction {
	private ReplaceTextAction rowAction;
	private SpannableEditAction textAction;
	public CombinedAction(final int type,final SpannableEditAction textAction, final ReplaceTextAction rowAction) {
		super(21,type);
		this.textAction=textAction;
		this.rowAction=rowAction; 
	}
	@Override
	protected boolean tryApply(Context context,UndoNode last) {
		//Reverse the apply order, rowAction will be applied after textAction
		textAction.tryApply(context,last);
		rowAction.tryApply(context,last);
		return true;
	}
	
	@Override
	protected void apply(Context context) {
		//Apply rowAction first, textAction then
		rowAction.apply(context);
		textAction.apply(context);
	}
}
