/*
 * Holds one toolbar entry's id, icon, title and checked state, with a bounds rectangle created
 * empty for callers to fill.
 */
package com.selrara.fiinote.editor.core.write;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class ToolbarItem {
	public boolean checked;
	public String title;
	public Drawable icon;
	public int itemId;
	public Rect bounds;
	public ToolbarItem(int itemId,Drawable icon,String title,boolean checked) {
		this.bounds=new Rect();
		this.icon=icon;
		this.itemId=itemId;
		this.title =title;
		this.checked=checked;
	}
}
