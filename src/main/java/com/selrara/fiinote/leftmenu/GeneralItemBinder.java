/*
 * Binds listeners for the general settings group by index, in step with the label lists set in the
 * SettingsPanel2 constructor.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.MenuItemFormatter;

final class GeneralItemBinder extends MenuItemFormatter {
	final SettingsPanel2 owner;
	final Activity activity;
	final boolean withShopHelper;
	GeneralItemBinder(SettingsPanel2 owner, Activity activity, boolean withShopHelper) {
		this.owner = owner;
		this.activity = activity;
		this.withShopHelper = withShopHelper;
	}
	
	@Override
	public final void bindView(RectangleTextView v, int index, ViewGroup.LayoutParams params) {
		if(index == 0)
		{
			v.setOnClickListener(new UsageItemClickListener(this));
		}
		else if(withShopHelper)
		{
			// With the shop helper, the labels are general, shop helper and page settings, so page
			// settings moves from index 1 to 2; indexes outside these get no listener.
			if(index == 1)
			{
				v.setOnClickListener(new ShopHelperClickListener(this));
			}
			else if(index == 2)
			{
				v.setOnClickListener(new OwnerClickListener(this));
			}
		}
		else if(index == 1)
		{
			v.setOnClickListener(new OwnerClickListener(this));
		}
	}
}
