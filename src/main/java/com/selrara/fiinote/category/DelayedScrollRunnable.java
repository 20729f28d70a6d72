/*
 * Runnable that scrolls the given ScrollView to x 0 and the stored vertical offset when it runs.
 */
package com.selrara.fiinote.category;

import android.widget.ScrollView;

final class DelayedScrollRunnable implements Runnable
{	@Override
	public final void run()
	{	scrollView.scrollTo(0,offset);
	}

	DelayedScrollRunnable(CategoryPanel panel,ScrollView scrollView,int offset)
	{
		super();
		this.panel=panel;
		this.scrollView=scrollView;
		this.offset=offset;
	}

	final CategoryPanel panel;
	final ScrollView scrollView;
	final int offset;

}
