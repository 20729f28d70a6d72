/*
 * Callbacks for a touch action code, and scroll coordinates with a back flag.
 */
package com.selrara.fiinote.commonviews;

public interface ScrollListener{
	public boolean onTouch(int action);
	public void onScroll(int x,int y,boolean back);
}
