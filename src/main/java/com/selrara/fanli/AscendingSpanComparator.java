/*
 * Orders rebate items by ascending span length, textEnd minus textStart; of two equal spans the
 * one with the larger textStart sorts first.
 */
package com.selrara.fanli;

import java.util.Comparator;

final class AscendingSpanComparator implements Comparator
{

	@Override
	public final int compare(Object obj, Object obj1)
	{
		RebateItem ordered = (RebateItem) obj;
		RebateItem existing = (RebateItem) obj1;
		int ret = ordered.textEnd - ordered.textStart - existing.textEnd + existing.textStart;
		if (ret == 0)
		{
			ret = existing.textStart - ordered.textStart;
		}
		return ret;
	}
}
