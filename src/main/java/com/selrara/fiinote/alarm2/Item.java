/*
 * A sortable list item for a path, with an optional label, colour override, hidden flag and parent
 * id. read parses its stored record, and compareTo sets its display order.
 */
package com.selrara.fiinote.alarm2;

import android.content.Context;

import com.selrara.fiinote.category.CategoryNode;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.util.CommonUtils;

import java.io.InputStream;

public class Item implements Comparable {
	public String label;
	public int colorOverride;
	public boolean hidden;

	public transient int level;
	public transient long lastModified;
	public String path;
	public int parentId = -1;

	protected Item() {
	}

	public Item(String path, int level) {
		this.path = path;
		this.level = level;
	}

	public boolean isProtected() {
		return path != null && NoteRegistry.isTagKey(this.path);
	}

	public final boolean isMarked() {
		return path != null && NoteRegistry.isFolderOnlyKey(this.path);
	}

	public final int resolveColor(int fallback) {
		// An override wins; otherwise protected items get dark grey and others get the fallback.
		int c = this.isProtected() ? 0xFF353535 : fallback;
		return this.colorOverride != 0 ? this.colorOverride : c;
	}

	public static Item read(InputStream in, byte[] buf) throws Exception {
		int ver = in.read();
		// Versions 0 to 2 are accepted; versions below 2 have no parent or hidden bytes.
		if (ver > 2) {
			throw new Exception();
		}

		Item item = new Item();
		item.path = CommonUtils.readStringWithShortLength(in, buf);
		item.colorOverride = CommonUtils.readInt(in, buf);

		if (item.colorOverride != 0) {
			// A nonzero stored colour is forced to full alpha; 0 means no override.
			item.colorOverride = CommonUtils.withAlpha(255, item.colorOverride);
		}

		item.label = CommonUtils.readShortString(in);

		if (ver < 2) {
			item.parentId = -1;
			item.hidden = false;
		} else {
			// parentId is stored plus one, so byte 0 gives -1; a stored 4 gives 3, which is
			// remapped to parent 0 and not hidden.
			item.parentId = CommonUtils.readUnsignedByte(in) - 1;
			item.hidden = (CommonUtils.readUnsignedByte(in) & 1) == 1;
			if (item.parentId == 3) {
				item.parentId = 0;
				item.hidden = false;
			}
		}

		return item;
	}

	/**
	 * Order: items that are not CategoryNode come before CategoryNode ones, then unprotected
	 * before protected. For unprotected items with sortByTime set, the newest comes first and an
	 * unset time of 0 comes ahead of all. Ties fall back to localized path order; for example,
	 * times 300 and 500 return 1, so the item with 500 comes first.
	 */
	public int compareTo(Object o) {
		Item i2 = (Item) o;
		boolean a = this instanceof CategoryNode;
		boolean b = i2 instanceof CategoryNode;
		if (a && !b) {
			return 1;
		}
		if (!a && b) {
			return -1;
		}

		a = this.isProtected();
		b = i2.isProtected();
		if (a && !b) {
			return 1;
		}
		if (!a && b) {
			return -1;
		}

		if (!a && AppSettings.getInstance((Context) null).sortByTime) {
			if (this.lastModified != i2.lastModified) {
				return this.lastModified == 0 || (i2.lastModified != 0 && this.lastModified > i2.lastModified) ? -1 : 1;
			}
		}
		return CommonUtils.compareLocalized(this.path, i2.path);
	}
}
