/*
 * Binds a click listener to each item of the edit settings group by index. What an index means
 * depends on the owner's editEnabled flag, read at bind time, and on whether the display mode item
 * exists. It must therefore stay in step with the label lists built in
 * SettingsPanel2.addEditSettings.
 */
package com.selrara.fiinote.leftmenu;

import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.MenuItemFormatter;

final class EditMenuItemBinder extends MenuItemFormatter {
	final SettingsPanel2 owner;
	/**
	 * Holds the scale percent from TextScaleGuide.computeScalePercent, not a pixel width.
	 */
	final int screenWidth;
	EditMenuItemBinder(SettingsPanel2 owner, int screenWidth) {
		this.owner = owner;
		this.screenWidth = screenWidth;
	}
	
	@Override
	public final void bindView(RectangleTextView v, int index, ViewGroup.LayoutParams params) 
	{
		boolean isEnlarged = screenWidth > 100;
		// position of the display mode item, which only exists when enlarged
		int displayModeIndex = 1;
		if(owner.editEnabled)
		{
			if(index==0)
			{
				v.setBackgroundPaintColor(0xFF33B3E2); 
				v.setOnClickListener(new HandwriteClickListener(this));
				return;
			} else if(index==1)
			{
				v.setBackgroundPaintColor(0xFF33B3E2); 
				v.setOnClickListener(new PaintClickListener(this));
				return;
			} else if(index==2)
			{
				v.setBackgroundPaintColor(0xFF33B3E2); 
				v.setOnClickListener(new StylusClickListener(this));
				return;
			} else if(index==3)
			{
				v.setBackgroundPaintColor(0xFF33B3E2); 
				v.setOnClickListener(new VoiceMemoClickListener(this));
				return;
			} else if(index==4)
			{
				v.setBackgroundPaintColor(0xFF33B3E2); 
				v.setOnClickListener(new CameraQualityClickListener(this));
				return;
			} 
			// With editing on, the five tools take 0 to 4, so display mode sits at 5 and Advanced
			// at 6; at a scale of 100 or less, Advanced is at 5.
			displayModeIndex = 5;
		}
		else
		{
			if(index==0)
			{
				v.setOnClickListener(new EnableEditingClickListener(this));
				return;
			} 
		}

		if(isEnlarged && index==displayModeIndex)
			v.setOnClickListener(new DisplayModeClickListener(this));
		else 
			v.setOnClickListener(new AdvancedClickListener(this));
	}
}
