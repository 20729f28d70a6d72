/*
 * Declares the scale, scroll and redraw operations a zoomable, scrollable view exposes, including
 * its Scroller and a check on whether a point can be scrolled to.
 */
package com.selrara.fiinote.editor.core;

import android.widget.Scroller;

public interface ScrollableView {
	void setScale(float scale);
	void scaleAt(float scale, int cx, int cy);
	void setFlag(boolean b);
	boolean canScrollTo(int cx, int cy);
	void scrollTo2(int cx, int cy);
	void onLoadFinished();
	float getScale();
	Scroller getScroller();
	void stopScroll();
	void invalidate();
}
