package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

/**
 * Runs when the category editor is dismissed and releases its color picker.
 */
final class EditDismissListener implements ViewFilter
{
	public final boolean filter(View view,boolean animated/*unused*/)
	{	editor.colorPicker.setActive(false);
		
		if (editor.host.categoryMask!=null)
		{	
			if (editor.colorPicker.isActive())
			{	editor.applyColor(editor.colorPicker.getValue());
			}
			editor.colorPicker.release();
			editor.colorPicker=null;
			editor.host.extraKey=null;
		}
		return true;
	}

	final CategoryContextMenu editor;

	EditDismissListener(CategoryContextMenu editor)
	{
		super();
		this.editor=editor;
	}
}
