/*
 * Pairs an element with an integer position, which ReorderAction records and rewrites after each
 * move.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.brush.model.Element;

public final class IndexedItem{
	public Element block;
	public int index;
	public IndexedItem(Element item,int index)
	{
		this.block=item;
		this.index=index;
	}
}
