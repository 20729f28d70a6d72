/*
 * When run, jumps the home category pager to page index 1 with no scroll animation.
 */
package com.selrara.fiinote.browser;

final class HomePageSwitchRunnable implements Runnable
{
	final HomeActivity activity;
	
	HomePageSwitchRunnable(HomeActivity activity){
		this.activity=activity;
	}
	
	public final void run() {
		this.activity.categoryManager.pager.setCurrentItem(1, false);
	}            
}
