/*
 * A named list of rebate items keyed by makeKey. load reads an unsigned-short count followed by
 * that many records.
 */
package com.selrara.fanli;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import com.selrara.fiinote.util.CommonUtils;

public final class RebateList 
{
	public String name;
	public String source;
	public int version;
	public int count;
	public boolean isLoaded;
	public LinkedHashMap<Long, RebateItem> itemsById;
	public transient int loadCount;
	
	public final void load(final InputStream is, final byte[] tempBuffer) throws IOException {
		// Each load starts a fresh map and discards earlier items. A repeated key overwrites the
		// value but keeps its first position.
		itemsById = new LinkedHashMap<Long, RebateItem>();
		
		int count = CommonUtils.readUnsignedShort(is, tempBuffer);
		for (int i = 0; i < count; ++i) {
			final RebateItem item = RebateItem.fromStream(is, tempBuffer);
			this.itemsById.put(makeKey(item.type, item.id), item);
		}
	}

	public static long makeKey(final int type, final long id) {
		// Keys are distinct for types 0..5; for example, id 7 with type 2 gives 44.
		return id * 6 + type;
	}
}
