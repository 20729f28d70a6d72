/*
 * Applies a separate transform to each element through its own setTransform, passing the editor's
 * transform. apply sets each target's scale, skew and translation about its pivot. tryApply
 * translates each target back by the negated translation, then sets the reciprocal scale and
 * negated skew with zero translation. Identity entries are skipped, and afterwards the shapes are
 * marked dirty and redrawn. Unlike TransformAction, this performs no selection count check.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

import java.util.LinkedList;

public final class TransformGroupAction extends EditAction
{
	/**
	 * Public, so entries beyond the one the constructor adds can be appended.
	 */
	public LinkedList<NodeTransform> transforms=new LinkedList<NodeTransform>();
	public TransformGroupAction(NodeTransform transform)
	{
		super(23,4);
		transforms.add(transform);
	}
	@Override
	protected final void apply(Context context)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		try
		{
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			for(NodeTransform tx:transforms)
			{
				// An identity entry is skipped; the assignments store the same identity values.
				if((tx.scaleX==1&&tx.skewY==0&&tx.transX==0&&tx.transY==0))
				{
					tx.scaleX=1;tx.skewY=tx.transX=tx.transY=0;
					continue;
				}
				tx.target.setTransform(tx.scaleX, tx.skewY, tx.transX, tx.transY, tx.pivotX, tx.pivotY,host.getEditor().transform);
			}
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			host.getEditor().renderer.refreshCanvas();
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
	}

	@Override
	protected final boolean tryApply(Context context,UndoNode node)
	{
		EditorHost host=(EditorHost)context;
		host.setWordWrap(true);
		
		try
		{
			if(host.getCursorPosition()!=4&&this.type==4)
			{
				host.getEditor().drawHandler.setActive(false);
				host.moveCursor(4,false);
				if(!host.getEditor().drawHandler.hasSelection())
				{
					return false;
				}
			}
			
			if(this.type!=0&&this.type!=-1&&this.type!=6)
				host.moveCursor(this.type, false);
			
			for(NodeTransform tx:transforms)
			{
				if((tx.scaleX==1&&tx.skewY==0&&tx.transX==0&&tx.transY==0))
				{
					tx.scaleX=1;tx.transX=tx.transY=tx.skewY=0;
					continue;
				}
				// Translation is undone separately because the setTransform call below passes zero
				// translation.
				if(tx.transX!=0||tx.transY!=0)
					tx.target.translate(-tx.transX, -tx.transY);
				// For example, scaleX 1.25 becomes 0.8 about the same pivot, and the skew is
				// negated.
				tx.target.setTransform(1/tx.scaleX, -tx.skewY, 0, 0,tx.pivotX,tx.pivotY,host.getEditor().transform);
			}
			
			AppSettings.currentNote.shapes.markDirty(AppSettings.currentNote);
			host.getEditor().renderer.refreshCanvas();
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
