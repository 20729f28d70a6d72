/*
 * Holds one live element, a second element built for it by create, and the group containing it, if
 * any, for MultiItemAction.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.GroupElement;

final class ItemEntry{
	public GroupElement group;
	public Element item;
	public Element itemCopy;
	public ItemEntry(Element item, Element itemCopy,GroupElement group) {
		super();
		this.item = item;
		this.itemCopy = itemCopy;
		this.group=group;
	}
}
