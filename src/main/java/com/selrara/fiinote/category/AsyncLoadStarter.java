/*
 * Runnable that starts a new TempSizeTask, given this starter, each time it runs.
 */
package com.selrara.fiinote.category;

final class AsyncLoadStarter implements Runnable
{
	public final void run()
	{
		new TempSizeTask(this).execute();
	}
	
	final CategoryPanel panel;

	AsyncLoadStarter(CategoryPanel panel)
	{
		super();
		this.panel=panel;
	}

}
