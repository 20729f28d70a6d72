/*
 * Orders rebate items higher weight first, where weight is category, doubled for type 2, and a
 * type-3 item's category is scaled against the other item's weight. Ties put subTypes 3, 10 and 11
 * first, then longer spans, then larger textStart.
 */
package com.selrara.fanli;

import java.util.Comparator;

final class PriorityComparator implements Comparator
{
	@Override
	public final int compare(Object obj, Object obj1)
	{
		int v;
		RebateItem item0 = (RebateItem) obj;
		RebateItem item1 = (RebateItem) obj1;
		// items of type 2 count their category twice
		if (item0.type != item1.type && item0.category != 0 && item1.category != 0)
		{
			if (item1.type != 3 && item0.type != 3)
			{
				v = (item1.type != 2 ? item1.category : item1.category + item1.category)
						- (item0.type != 2 ? item0.category : item0.category + item0.category);
			}
			else if (item1.type == 3)
			{
				// Example: item0 type 1 category 5, item1 type 3 category 40: 40-60 is negative,
				// 40-30 is positive so it is clamped, giving 0; category 100 gives 40, putting
				// item1 first.
				int x = item1.category - (item0.type != 2 ? item0.category : item0.category + item0.category) * 12;
				if (x < 0)
				{
					x = item1.category - (item0.type != 2 ? item0.category : item0.category + item0.category) * 6;
					if (x > 0)
					{
						x = 0;
					}
				}
				v = x;
			}
			else
			{
				int y = item0.category - (item1.type != 2 ? item1.category : item1.category + item1.category) * 12;
				if (y < 0)
				{
					y = item0.category - (item1.type != 2 ? item1.category : item1.category + item1.category) * 6;
					if (y > 0)
					{
						y = 0;
					}
				}
				v = -y;
			}
		}
		else
		{
			v = item1.category - item0.category;
		}

		if (v == 0)
		{
			// leftAd describes item1 and rightAd item0; whichever alone has subType 3, 10 or 11
			// sorts first.
			boolean leftAd = (item1.subType == 3 || item1.subType == 10 || item1.subType == 11);
			boolean rightAd = (item0.subType == 3 || item0.subType == 10 || item0.subType == 11);
			if (!leftAd || rightAd)
			{
				if (leftAd || !rightAd)
				{
					int spanDiff = item1.textEnd - item1.textStart - item0.textEnd + item0.textStart;
					// Only spans of exactly the same length count as equal and fall back to
					// textStart, which keeps the ordering transitive.
					if (spanDiff == 0)
					{
						v = item1.textStart - item0.textStart;
						if (v == 0)
						{
							v = spanDiff;
						}
					}
					else
					{
						v = spanDiff;
					}
				}
				else
				{
					v = -1;
				}
			}
			else
			{
				v = 1;
			}
		}
		return v;
	}
}
