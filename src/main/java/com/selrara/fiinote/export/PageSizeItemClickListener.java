/*
 * Handles a tap on a page-size item by storing the item's position as the JPG mode and
 * re-rendering the preview.
 */
package com.selrara.fiinote.export;

import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

final class PageSizeItemClickListener implements View.OnClickListener {
	final PageSizeClickListener owner;
	final int[] pageSizeIds;
	
	PageSizeItemClickListener(
			PageSizeClickListener owner,
			int[] pageSizeIds)
	{
		this.owner = owner;
		this.pageSizeIds = pageSizeIds;
	}
	
	@Override
	public void onClick(View v){
		// The position comes from the id array, so tapping fav_2 gives 1; a view with any other id
		// gives -1 and is ignored.
		int index = CommonUtils.indexOfInt(
		pageSizeIds, v.getId());
		if(index == -1) return;
		
		// With the size zeroed, the next render passes width and height 0 to startExport, until
		// PreviewTask2 stores the returned size.
		owner.owner.pageWidth = owner.owner.pageHeight = 0;
		AppSettings.setJpgMode(index);
		
		if(!owner.owner.processing){
			owner.owner.processing = true;
			
			new TaskProgressDialog<Object>(
				owner.context, 
				R.string.prompt_processing, 
				-1, 
				new PreviewTask2(
					owner.owner, 
					owner.exporter, 
					owner.context
			)).show();
		}
	}
}
