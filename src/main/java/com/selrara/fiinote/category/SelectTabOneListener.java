/*
 * Click listener that smoothly pages the panel's pager to item 1, which CategoryPagerAdapter fills
 * with pagerContainer.
 */
package com.selrara.fiinote.category;

import android.view.View;

final class SelectTabOneListener implements View.OnClickListener
{
		public final void onClick(View v)
		{
			panel.pager.setCurrentItem(1,true);
		}
	
		final CategoryPanel panel;

		SelectTabOneListener(CategoryPanel panel)
		{
			super();
			this.panel=panel;
		}

	}
