/*
 * Click listener that smoothly pages the panel's pager to item 2, which is sidePanel or homeView
 * in CategoryPagerAdapter.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class SelectTabTwoListener implements View.OnClickListener
{
		public final void onClick(View v)
		{
			panel.pager.setCurrentItem(2,true);
		}
	
		final CategoryPanel panel;

		SelectTabTwoListener(CategoryPanel panel)
		{
			super();
			this.panel=panel;
		}

	}
