/*
 * Holds one box: a rectangle, an optional label, a flip flag and a transient handle state; copy
 * gives a new rectangle and leaves state at 0.
 */
package com.selrara.fiinote.brush.model;

import android.graphics.RectF;

public final class ItemBox  {
	public String label;
	public boolean flipped;
	public transient int state; // 1 top-right handle, 2 bottom-right handle, 0 none
	public RectF bounds;
	
	
	public ItemBox() {
		bounds=new RectF();
	}
	
	

	public ItemBox copy() {
		ItemBox b=new ItemBox();
		b.label=label;
		b.flipped=flipped;
		b.bounds=new RectF(bounds);
		return b;
	}
	
	@Override
	public Object clone() {
		return copy();
	}



	

}
