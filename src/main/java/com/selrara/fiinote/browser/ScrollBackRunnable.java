/*
 * When run, asks the browser activity to open a page using its path field, which the constructor
 * sets to null.
 */
package com.selrara.fiinote.browser;

final class ScrollBackRunnable implements Runnable {
	final BrowserActivity activity;
	final String path;
	ScrollBackRunnable(BrowserActivity activity){
		this.activity=activity;
		this.path=null;
	}
	
	public final void run() {
		this.activity.openPage(this.path);
	}
}
