package com.selrara.fiinote.category;

import android.support.v4.view.PagerAdapter;
import android.view.View;

import com.selrara.fiinote.browser.HomeActivity;

/**
 * Pager adapter with pages rootLayout, pagerContainer and a third page shown only when it exists.
 */
final class CategoryPagerAdapter extends PagerAdapter
{
	// position of a page view, -2 when it is no longer shown
	@Override
	public int getItemPosition(Object object)
	{
		if (object==panel.rootLayout) return 0;
		else if (object==panel.pagerContainer) return 1;
		else if (object!=panel.homeView && object!=panel.sidePanel) return POSITION_NONE;
		else return 2;
	}
	
	// number of pages
	@Override
	public int getCount()
	{	if (panel.activity instanceof HomeActivity || panel.hasTags) return 3;
		else return 2;
	}

	@Override
	public boolean isViewFromObject(View views,Object object)
	{
		return object==views;
	}
	
	// adds the page view for a position to the pager
	@Override
	public Object instantiateItem(View container, int position)
	{
		View view;
		
		switch (position)
		{	case 1:view=panel.pagerContainer;break;
			// Must match the choice in destroyItem so the same view is added and removed.
			case 2:view=panel.hasTags ? panel.sidePanel : panel.homeView;break;
			default:view=panel.rootLayout;break;
		}
		
		// Errors from adding a view, such as one already added, are ignored.
		try
		{	panel.pager.addView(view);
		}
		catch (Exception e)
		{	
		}
		return view;
	}

	// removes the page view for a position from the pager
	@Override
	public void destroyItem(View container, int position, Object object)
	{
		View view;
		
		switch (position)
		{	case 1:view=panel.pagerContainer;break;
			case 2:view=panel.hasTags ? panel.sidePanel : panel.homeView;break;
			default:view=panel.rootLayout;break;
		}
		
		try
		{	panel.pager.removeView(view);
		}
		catch (Exception e)
		{	
		}
	}
	
	final CategoryPanel panel;

	CategoryPagerAdapter(CategoryPanel panel)
	{
		super();
		this.panel=panel;
	}

}
