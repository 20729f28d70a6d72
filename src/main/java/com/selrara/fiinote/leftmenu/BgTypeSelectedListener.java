/*
 * Reacts to the stretch/tile spinner by re-applying the page's current background image with the
 * chosen type, then scrolls the panel to match.
 */
package com.selrara.fiinote.leftmenu;

import android.view.View;
import android.widget.AdapterView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

final class BgTypeSelectedListener implements AdapterView.OnItemSelectedListener
{
	final BackgroundMenu panel;
	
	final FiiNote note;
	
	BgTypeSelectedListener(BackgroundMenu a,FiiNote n) 
	{
		this.panel = a;
		this.note = n;
	}
	
	@Override
	public final void onItemSelected(AdapterView<?> parent, View v,int position, long id) 
	{
		FiiNote main=BgTypeSelectedListener.this.note;
		
		// 3: 平铺, 4: 拉伸
		int type = position==1?3:4;
		String imgPath = AppSettings.currentPage.getBackgroundPath();
		// Only a non-null path not starting with "/" is re-applied, keeping its orientation.
		if (imgPath != null && !imgPath.startsWith("/")) {
			int orientation = AppSettings.currentPage.getOrientation();
			NoteDocument.applyFont(main, imgPath, orientation, type);
		}
		
		// Choosing tile scrolls the panel down to the bottom of the fill view, while stretch
		// scrolls it back to the top.
		if(position==1) {
			this.panel.scroller.smoothScrollTo(0,this.note.findViewById(R.id.fill).getBottom());
		}else{
			this.panel.scroller.smoothScrollTo(0, 0);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> arg0) 
	{
		
	}
}
