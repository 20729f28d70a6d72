/*
 * Opens a popup of page-size choices anchored to the dialog's title button; taps on its items go
 * to PageSizeItemClickListener, which reads this listener's owner, context and exporter.
 */
package com.selrara.fiinote.export;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selrara.fiinote.editor.topmenu.ActionPopupMenu;
import com.selrara.fiinote.layout.ViewInflater;
import com.gartabex.freenote.R;

final class PageSizeClickListener implements View.OnClickListener
{
	final PreviewDialog owner;
	final Context context;
	final ExportHost exporter;
	final Button button;
	
	PageSizeClickListener(PreviewDialog owner, Context context, ExportHost exporter, Button button){
		this.owner = owner;
		this.context = context;
		this.exporter = exporter;
		this.button = button;
	}

	@Override
	public void onClick(View v){
		// The popup layout is inflated again on each click, so each tap on the button builds a
		// fresh menu.
		ViewGroup view = (ViewGroup) ViewInflater.inflate(context, R.layout.preview_pagesize_popup);
    	
	        // The order of the ids matters, because an id's position in this array is the index
	        // PageSizeItemClickListener stores with setJpgMode.
	        final ActionPopupMenu menu = new ActionPopupMenu(context, 
	        		view, 
	        		201,
	        		0,
	    			new PageSizeItemClickListener(
	    					this,
	    					new int[]{ 
							R.id.fav_1, R.id.fav_2, R.id.fav_3
							}
					));
	        menu.showAnchoredTo(button);
	}
}
