/*
 * Exchanges the label, flipped state and bounds between a live ItemBox and a copy taken at
 * construction. tryApply and apply both call swap, so each call toggles the box between its two
 * states. Other fields of the box are left as they are.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;
import android.graphics.RectF;

import com.selrara.fiinote.brush.model.ItemBox;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public final class SwapFileAction extends EditAction {
	public ItemBox file;
	public ItemBox backup;
	public SwapFileAction(int type, ItemBox f) {
		super(20, type);
		this.file=f;
		// The copy holds the box's values from creation; after the first swap it holds the values
		// the box had just before that swap.
		this.backup=f.copy();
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
			swap(activity);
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
			swap(activity);
		}catch(Exception e){}
		finally{
			activity.setWordWrap(false);
		}
	}
	private void swap(final EditorHost activity){
		if(this.type!=0&&this.type!=-1&&this.type!=6)
			activity.moveCursor(this.type, false);
		// With no file, both references are cleared, and the page is neither marked dirty nor
		// redrawn.
		if (file==null) {
			file = null;
			backup = null;
		} else {
			String label=backup.label;
			backup.label=file.label; 
			file.label=label;
			
			boolean flip=backup.flipped;
			backup.flipped=file.flipped;
			file.flipped=flip;
			
			// The RectF objects are exchanged by reference, not copied.
			RectF b=backup.bounds;
			backup.bounds=file.bounds;
			file.bounds=b;
			
			AppSettings.current.page.markDirty(AppSettings.current);
			activity.getEditor().renderer.refreshCanvas();
		}
	}
}
