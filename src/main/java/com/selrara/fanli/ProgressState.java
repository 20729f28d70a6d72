/*
 * Paging state of a job across its three sources: a pending flag and continuation value per
 * source, keys already merged, items waiting for the next batch, and the span range already shown.
 */
package com.selrara.fanli;

import java.util.HashSet;
import java.util.LinkedList;

final class ProgressState
{

	HashSet<Long> seenKeys;
	LinkedList<RebateItem> pending;
	public boolean firstPending;
	public boolean secondPending;
	public boolean thirdPending;
	public String keyOne;
	int mode;
	public String keyTwo;
	int lastStart;
	int tailKey;
	public HashSet<String> excludedTags;
	public boolean needsSort;
	public int minSpan;
	public int maxSpan;

	public ProgressState()
	{
		seenKeys = new HashSet<Long>();
		pending = new LinkedList<RebateItem>();
		firstPending = true;
		secondPending = true;
		thirdPending = true;
		excludedTags = new HashSet<String>();
		needsSort = true;
		// Starting values that leave the first batch's span filter open: only negative spans fail
		// it when ascending, none when descending.
		minSpan = 0x7fffffff;
		maxSpan = 0;
	}

	public final boolean isIdle()
	{
		return !firstPending && !secondPending && (!thirdPending || !RebateCache.instance.enabled) && pending.size() == 0;
	}
}
