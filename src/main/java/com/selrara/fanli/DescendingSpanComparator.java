/*
 * Orders rebate items by descending span length; equal spans, as in the ascending order, put the
 * larger textStart first.
 */
package com.selrara.fanli;

import java.util.Comparator;

final class DescendingSpanComparator implements Comparator
{
	@Override
	public final int compare(Object lhs, Object rhs)
	{
		RebateItem second = (RebateItem) lhs;
		RebateItem first = (RebateItem) rhs;
		int ret = first.textEnd - first.textStart - second.textEnd + second.textStart;
		if (ret == 0)
		{
			ret = first.textStart - second.textStart;
		}
		return ret;
	}
}
