/*
 * Dismiss filter that always saves the color picker. While the host's category mask exists, it
 * also applies the color if it changed, refreshes the hue view, and clears both the picker and the
 * host's extraKey. It always returns true.
 */
package com.selrara.fiinote.category;

import android.view.View;

import com.selrara.fiinote.commonviews.ViewFilter;

final class EditDismissListener implements ViewFilter
{
	public final boolean filter(View view,boolean animated/*unused*/)
	{	editor.colorPicker.save(false);
		
		if (editor.host.categoryMask!=null)
		{	
			if (editor.colorPicker.isChanged())
			{	editor.applyColor(editor.colorPicker.getColor());
			}
			editor.colorPicker.refreshHueView();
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
