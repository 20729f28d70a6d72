/*
 * apply delegates to tryApply with a null node, so both steps run the same code. Each run passes
 * the stored mode to host.measureText and keeps the value it returns, then invalidates the editor.
 * A run that completes returns true.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class ModeAction extends EditAction
{
	private int mode;
	public ModeAction(int type,int mode)
	{
		super(16,type);
		this.mode=mode;
	}
	@Override
	protected final void apply(Context context)
	{
		tryApply(context,null);
	}
	@Override
	protected final boolean tryApply(Context context,UndoNode node)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
			// The cursor moves only when the host's position is not 2 and the type is not 0, -1 or
			// 6.
			if(host.getCursorPosition()!=2&&this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
		try
		{
			mode=host.measureText(mode);
			host.getEditor().invalidate();
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
