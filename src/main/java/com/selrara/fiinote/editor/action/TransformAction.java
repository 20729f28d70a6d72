/*
 * Transforms the draw handler's selection by a scale, a skew and a translation about a pivot, with
 * type fixed at 4. apply passes all six values to inkHandler.applyTransform. tryApply first
 * translates the selection by the negated translation, then applies the reciprocal scale and the
 * negated skew with no translation about the same pivot. When the values are the identity or
 * nothing is selected, they are reset to the identity, so every later run does nothing.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class TransformAction extends EditAction
{
	float pivotX,pivotY;
	float scaleX,skewY,transX,transY;
	public TransformAction(float scaleX,float skewY,float transX,float transY,float pivotX,float pivotY)
	{
		super(13,4);
		this.pivotX=pivotX;
		this.pivotY=pivotY;
		this.scaleX=scaleX;
		this.skewY=skewY;
		this.transX=transX;
		this.transY=transY;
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
			// Checked at run time: scale 1 with zero skew and translation, or an empty selection,
			// turns the action into a no-op.
			if((scaleX!=1||skewY!=0||transX!=0||transY!=0)&& host.getEditor().drawHandler.getSelectionCount()!=0)
			{
				host.getEditor().inkHandler.applyTransform(scaleX, skewY, transX, transY,pivotX,pivotY);
				host.getEditor().renderer.refreshCanvas();
			}
			else
			{
				scaleX=1;
				skewY=transY=transX=0;
			}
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
			
			if((scaleX!=1||skewY!=0||transX!=0||transY!=0)&& host.getEditor().drawHandler.getSelectionCount()!=0)
			{
				// The translation is undone separately because the applyTransform call below
				// passes zero translation.
				if(transX!=0||transY!=0)
					host.getEditor().drawHandler.translateSelected(-transX,-transY);
				// Reciprocal scale about the same pivot, for example 2 becoming 0.5, together with
				// the negated skew.
				host.getEditor().inkHandler.applyTransform(1/scaleX, -skewY, 0, 0,pivotX,pivotY);
				host.getEditor().renderer.refreshCanvas();
			}
			else
			{
				scaleX=1;
				skewY=transY=transX=0;
			}
		}
		catch(Exception e){}
		finally
		{
			host.setWordWrap(false);
		}
		return true;
	}
}
