package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.brush.model.Element;

/**
 * Pairs an element with the list index it held when it was recorded.
 */
public final class IndexedItem{
	public Element item;
	public int index;
	public IndexedItem(Element item,int index)
	{
		this.item=item;
		this.index=index;
	}
}
