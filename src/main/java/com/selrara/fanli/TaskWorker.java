/*
 * Runs rebate searches on one background thread: submit and advance queue a JobState in pendingJob
 * and start or wake the thread, and run takes it under the lock, pages through up to three
 * sources, merges new items, orders them with a comparator chosen by mode, groups similar items as
 * children and reports to host.onSearchResult under the job's serial. A newer pendingJob or stop
 * makes CancelProbe tell running fetches to give up. lastJob shares progress with the running job,
 * so advance resumes paging where the last round stopped.
 */
package com.selrara.fanli;

import android.content.Context;

import com.selrara.fiinote.net.SyncCheck;
import com.selrara.fiinote.storage.notes.SyncState;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

public final class TaskWorker implements Runnable
{
	/**
	 * tryAttach and insertSorted compare against these instances with ==, so callers must pass
	 * these exact objects.
	 */
	public static Comparator<RebateItem> ascendingOrder = new AscendingSpanComparator();
	public static Comparator<RebateItem> descendingOrder = new DescendingSpanComparator();
	public static Comparator<RebateItem> priorityOrder = new PriorityComparator();

	private Context context;

	private SearchWindow host;
	boolean stopRequested;
	private JobState lastJob;
	protected boolean busy;
	/**
	 * run sets this to null when it takes the job, so a non-null value during a fetch means a
	 * newer request or clearPending.
	 */
	JobState pendingJob;
	private static int nextId = 0;

	private Thread thread;

	public TaskWorker(Context context, SearchWindow host)
	{
		this.context = context;
		this.host = host;
	}

	/**
	 * Among parent's children that would sort no earlier than prev and no later than next, picks
	 * the one with the largest textStart beyond the parent's own and removes it. Example: parent
	 * start 10, fitting children at 5, 20 and 15 give the child at 20; if none starts after 10,
	 * null is returned.
	 */
	private static RebateItem pickAndDetachChild(RebateItem parent, RebateItem prev, RebateItem next,
			Comparator<RebateItem> orderCmp)
	{
		int bestSpan = parent.textStart;
		RebateItem bestChild = parent;
		for (Iterator<RebateItem> i = parent.children.iterator(); i.hasNext();)
		{
			RebateItem child = i.next();
			if (prev != null && (orderCmp.compare(prev, child) > 0) || next != null
					&& (orderCmp.compare(child, next) > 0) || child.textStart <= bestSpan)
			{
				continue;
			}
			bestChild = child;
			bestSpan = child.textStart;
		}

		if (bestChild == parent || !parent.children.remove(bestChild))
		{
			return null;
		}

		return bestChild;
	}

	private void mergeResults(RebateList result, JobState job, int batchSize)
	{
		for (Map.Entry<Long, RebateItem> entry : result.itemsById.entrySet())
		{
			long combinedId = entry.getKey();
			RebateItem item = entry.getValue();
			if (item.type == 3)
			{
				// For type 3 items, a dirty flag on either the stored or the incoming copy is set
				// on both.
				RebateItem existing = job.itemsByKey.get(combinedId);
				if (existing != null)
				{
					if (existing.isDirty)
					{
						item.isDirty = true;
					}
					else if (item.isDirty)
					{
						existing.isDirty = true;
					}
				}
			}

			// Only keys new to this progress are queued and stored, so pages that repeat an item
			// add it once.
			if (job.progress.seenKeys.add(combinedId))
			{
				job.progress.pending.add(item);
				job.itemsByKey.put(combinedId, item);
			}
		}

		// Mode 2 sends up to batchSize items from the front of pending as a partial result;
		// batchSize 0 still sends one, since the count is checked after adding. Example: 5 of 12
		// pending leaves 7.
		if (job.params.mode == 2)
		{
			LinkedList<RebateItem> batch = new LinkedList<RebateItem>();
			Iterator<RebateItem> iterator = job.progress.pending.iterator();
			int processed = 0;
			while (iterator.hasNext())
			{
				RebateItem item = iterator.next();
				iterator.remove();
				processed++;
				batch.add(item);
				if (processed < batchSize)
				{
					continue;
				}
				break;
			}

			host.onSearchResult(job.serial, batch, true, true);
			job.progress.needsSort = false;
			return;
		}
		else
		{
			// Other modes send one preview per job, once more than two items are pending: copies
			// of the first and third pending items.
			if (job.progress.needsSort)
			{
				if (job.progress.pending.size() > 2)
				{
					LinkedList<RebateItem> first3 = new LinkedList<RebateItem>();
					first3.add((job.progress.pending.getFirst()).copy());
					first3.add((job.progress.pending.get(2)).copy());
					host.onSearchResult(job.serial, first3, true, false);
					job.progress.needsSort = false;
				}
			}
			return;
		}
	}

	/**
	 * Bubble sort used for priorityOrder; it stops after a pass with no swaps, equal items keep
	 * their order, and an empty list passes straight through.
	 */
	private static void sortList(LinkedList<RebateItem> items, Comparator<RebateItem> orderCmp)
	{
		RebateItem array[] = items.toArray(new RebateItem[0]);
		int len = array.length;

		boolean sorted = false;
		while (!sorted)
		{
			len--;
			sorted = true;
			for (int j = 0; j < len; j++)
			{
				if (orderCmp.compare(array[j], array[j + 1]) > 0)
				{
					RebateItem tmp = array[j];
					array[j] = array[j + 1];
					array[j + 1] = tmp;
					sorted = false;
				}
			}

		}

		items.clear();
		Collections.addAll(items, array);
	}

	/**
	 * Scans from the end for an item similar to item and adds item to its children. Under
	 * priorityOrder the whole list is scanned; otherwise the scan stops at the first entry whose
	 * isBetterMatch is false. True only when attached.
	 */
	private static boolean tryAttach(LinkedList<RebateItem> list, RebateItem item, Comparator<RebateItem> orderCmp)
	{
		for (ListIterator<RebateItem> iter = list.listIterator(list.size()); iter.hasPrevious();)
		{
			RebateItem prev = iter.previous();
			if (prev.isSimilarTo(item))
			{
				prev.children.add(item);
				return true;
			}
			else if (orderCmp == priorityOrder || prev.isBetterMatch(item, orderCmp == ascendingOrder))
			{
				continue;
			}
			return false;
		}

		return false;
	}

	/**
	 * Attaches item to a similar entry like tryAttach, without the priorityOrder exception;
	 * otherwise, from where the backward scan stopped, inserts it before the first entry ordering
	 * after it, or at the end. True only for an attach.
	 */
	private static boolean insertSorted(LinkedList<RebateItem> list, RebateItem item, Comparator<RebateItem> orderCmp)
	{
		ListIterator<RebateItem> iter = list.listIterator(list.size());
		while (iter.hasPrevious())
		{
			RebateItem entry = iter.previous();
			if (entry.isSimilarTo(item))
			{
				entry.children.add(item);
				return true;
			}
			if (!entry.isBetterMatch(item, orderCmp == ascendingOrder))
			{
				break;
			}
		}

		boolean inserted = false;
		while (iter.hasNext())
		{
			RebateItem entry = iter.next();
			if (orderCmp.compare(entry, item) > 0)
			{
				if (iter.hasPrevious())
				{
					iter.previous();
					iter.add(item);
					inserted = true;
				}
				else
				{
					list.addFirst(item);
					inserted = true;
				}
				break;
			}
		}

		if (!inserted)
		{
			list.add(item);
		}

		return false;
	}

	/**
	 * Walks back over entries that order after item and inserts it just after the last one that
	 * does not, so equal items keep arrival order; if every entry orders after it, item goes
	 * first.
	 */
	private static void insertOrdered(LinkedList<RebateItem> list, RebateItem item, Comparator<RebateItem> orderCmp)
	{
		ListIterator<RebateItem> iter = list.listIterator(list.size());
		while (iter.hasPrevious())
		{
			RebateItem entry = iter.previous();
			if (orderCmp.compare(entry, item) > 0)
			{
				continue;
			}
			if (iter.hasNext())
			{
				iter.next();
				iter.add(item);
			}
			else
			{
				list.add(item);
			}
			return;
		}

		list.addFirst(item);
	}

	public final synchronized int submit(String query, QueryParams params)
	{
		// Returns -1 when neither source is chosen, or when there is no query and no nonzero shop
		// id.
		if ((!params.hasFirst && !params.hasSecond) || query == null && (!params.hasShopId || params.shopId == 0))
		{
			return -1;
		}

		params = params.copy();

		JobState newJob = new JobState(query, params);
		newJob.serial = nextId++;

		// Same query, or both null with the same shop id, reuses the found-items map so earlier
		// results are merged again; progress always starts fresh.
		if (lastJob != null
				&& (query != null && query.equals(lastJob.query) || query == null && lastJob.query == null && params.shopId == lastJob.params.shopId)
		)
		{
			newJob.itemsByKey = lastJob.itemsByKey;
		}

		lastJob = newJob.copy();
		pendingJob = newJob;
		busy = true;

		if (thread == null)
		{
			stopRequested = false;
			thread = new Thread(this);
			thread.start();
		}
		else
		{
			notify();
		}

		return newJob.serial;
	}

	public final synchronized boolean advance()
	{
		// Returns true only when the last job has nothing left to fetch or batch; otherwise a copy
		// sharing its progress is queued to fetch the next page, and false is returned.
		if (busy || lastJob == null)
		{
			return false;
		}

		if (!lastJob.progress.isIdle())
		{
			busy = true;
			pendingJob = lastJob.copy();
			notify();
			return false;
		}
		else
		{
			return true;
		}
	}

	public final synchronized void clearPending()
	{
		// A job with no query and no params makes run wait without searching, and being non-null
		// it also cancels any fetch in progress.
		pendingJob = new JobState(null, null);
	}

	public final synchronized void stop()
	{
		if (thread != null)
		{
			// Clearing thread lets a later submit start a new one; interrupt wakes run if it is
			// waiting.
			stopRequested = true;
			try
			{
				thread.interrupt();
				thread = null;
			}
			catch (Throwable ex)
			{
			}
		}
	}

	@Override
	public final void run()
	{
		byte tmpBuf[] = new byte[92160];
		do
		{
			if (stopRequested)
			{
				break;
			}

			SyncState syncState = SyncState.getInstance();
			JobState job;
			synchronized (this)
			{
				job = pendingJob;
				// Nothing to run, or no SyncState yet: wait for notify or interrupt, then loop
				// back so the stop flag is rechecked.
				if (job == null || job.query == null && job.params == null || syncState == null)
				{
					try
					{
						wait();
					}
					catch (InterruptedException ex)
					{
					}
					continue;
				}
				pendingJob = null;
			}

			LinkedList<RebateItem> sortedList = new LinkedList<RebateItem>();
			SyncCheck cancelProbe = new CancelProbe(this);
			if (!job.progress.needsSort)
			{
				host.onSearchResult(job.serial, new LinkedList<RebateItem>(), true, true);
			}

			Comparator<RebateItem> orderCmp;
			if (job.params.mode == 2)
			{
				orderCmp = priorityOrder;
			}
			else if (job.params.mode == 1)
			{
				orderCmp = descendingOrder;
			}
			else
			{
				orderCmp = ascendingOrder;
			}


			// Span range of the entries placed this call; saved into progress at the end to filter
			// the next page.
			int tmpMinSpan = Integer.MAX_VALUE;
			int tmpMaxSpan = 0;
			// Running total of items placed as entries of their own rather than attached; fetching
			// repeats until it reaches 20 or pending is empty.
			int attachedCount = 0;
			for (;;)
			{
				int pendingSources = 0;
				if (job.params.hasFirst && job.progress.firstPending)
				{
					pendingSources++;
				}

				if (RebateCache.instance.enabled && job.params.hasFirst && job.params.mode == 2 &&
						job.progress.thirdPending)
				{
					pendingSources++;
				}

				if (job.params.hasSecond && job.progress.secondPending)
				{
					pendingSources++;
				}

				// a cancelled fetch skips the remaining fetches and the batch step
				fetch:
				{
					if (job.params.hasFirst && job.progress.firstPending)
					{
						// Page size is 40 in mode 2 when the second source also runs, else 90;
						// result.count becomes the continuation for the next call, and a null
						// result ends this source.
						RebateList result = TaobaoClient.searchProducts(job.query, job.params.minValue, job.params.maxValue,
								job.params.mode, job.params.limitEnabled ? 10 : 0, job.params.reverse,
								RebateCache.instance.contact, RebateCache.instance.startTime,
								RebateCache.instance.endTime, job.progress.lastStart,
								job.params.mode == 2 && job.params.hasSecond ? 40 : 90, tmpBuf, cancelProbe);
						if (result != null)
						{
							job.progress.firstPending = result.isLoaded;
							job.progress.lastStart = result.count;
							mergeResults(result, job, job.params.hasSecond ? 5 : 6);
						}
						else
						{
							job.progress.firstPending = false;
						}
						if (cancelProbe.isBlocked())
						{
							break fetch;
						}
					}

					if (job.params.hasSecond && job.progress.secondPending)
					{
						String tagFilter;
						// Builds a comma-separated tag list, e.g. tags 3 and 5 give "3,5" once the
						// trailing comma is cut.
						if (!job.params.skipTags && (job.params.wantTag3 || job.params.wantTag4 || job.params.wantTag5))
						{
							String tagValue = "";
							if (job.params.wantTag3)
							{
								tagValue += "3,";
							}
							if (job.params.wantTag4)
							{
								tagValue += "4,";
							}
							if (job.params.wantTag5)
							{
								tagValue += "5,";
							}
							tagFilter = tagValue.substring(0, tagValue.length() - 1);
						}
						else
						{
							tagFilter = null;
						}

						RebateList result =
								PddApi.searchGoods(job.query, job.params.minValue, job.params.maxValue, job.params.mode,
										syncState.token, job.progress.keyOne, job.params.includeBrand, tagFilter,
										job.params.reverse, job.progress.mode,
										job.params.mode == 2 && job.params.hasFirst ? 40 : 90, tmpBuf, cancelProbe);
						if (result != null)
						{
							job.progress.secondPending = result.isLoaded;
							job.progress.mode = result.count;

							job.progress.keyOne = result.name;
							job.progress.keyTwo = result.source;
							mergeResults(result, job, job.params.hasFirst ? 3 : 0);
						}
						else
						{
							job.progress.secondPending = false;
						}

						if (cancelProbe.isBlocked())
						{
							break fetch;
						}
					}

					if (RebateCache.instance.enabled && job.params.hasFirst && job.params.mode == 2
							&& job.progress.thirdPending)
					{
						RebateList result =
								ProductFetcher.loadProducts(job.query, job.progress.excludedTags,
										job.params.minValue, job.params.maxValue, 0, job.params.minValue,
										job.params.maxValue, job.params.mode,
										job.params.extraEnabled ? 11 : 0, job.params.reverse,
										job.progress.tailKey, tmpBuf, cancelProbe);
						if (result != null)
						{
							job.progress.thirdPending = result.isLoaded;
							job.progress.tailKey = result.count;
							mergeResults(result, job, 0);
						}
						else
						{
							job.progress.thirdPending = false;
						}

						if (cancelProbe.isBlocked())
						{
							break fetch;
						}
					}

					if (job.progress.pending.size() != 0)
					{
						int taken = 0;
						int attached = 0;
						if (orderCmp == priorityOrder)
						{
							sortList(job.progress.pending, priorityOrder);
						}
						else
						{
							Collections.sort(job.progress.pending, orderCmp);
						}

						// how many pending items go into this batch
						int limit = pendingSources == 0 ? job.progress.pending.size()
								: job.params.mode == 2
										? Math.min(45 - (job.params.hasSecond ? job.params.hasFirst ? 8 : 0 : 6),
												job.progress.pending.size())
										: Math.min(30, Math.max(1, job.progress.pending.size() / 3));
						// limit examples: mode 2 with both sources takes min(37, pending), first
						// source only 39, second only 45; other modes take a third of pending,
						// between 1 and 30, so 10 pending gives 3.
						Iterator<RebateItem> pendingIter = job.progress.pending.iterator();
						while (pendingIter.hasNext())
						{
							RebateItem item = pendingIter.next();
							pendingIter.remove();
							// Modes 0 and 1 drop items on the wrong side of the span range already
							// shown: shorter than the last maxSpan when ascending, longer than the
							// last minSpan when descending.
							if (job.params.mode != 2 && (job.params.mode == 0
									? item.textEnd - item.textStart < job.progress.maxSpan
									: item.textEnd - item.textStart > job.progress.minSpan))
							{
								continue;
							}

							if (tryAttach(sortedList, item, orderCmp))
							{
								attached++;
							}
							else
							{
								insertOrdered(sortedList, item, orderCmp);
								if (job.params.mode != 2)
								{
									if (item.textEnd - item.textStart > tmpMaxSpan)
									{
										tmpMaxSpan = item.textEnd - item.textStart;
									}
									if (item.textEnd - item.textStart < tmpMinSpan)
									{
										tmpMinSpan = item.textEnd - item.textStart;
									}
								}
							}

							if (++taken != limit)
							{
								continue;
							}

							// Once limit is reached, remaining pending items are only attached to
							// existing entries; the rest stay pending for the next page.
							while (pendingIter.hasNext())
							{
								if (tryAttach(sortedList, pendingIter.next(), orderCmp))
								{
									pendingIter.remove();
									taken++;
									attached++;
								}
							}
							break;
						}

						// Fewer than 20 own entries so far starts another fetch round, keeping
						// sortedList and the span range.
						attachedCount = taken - attached + attachedCount;
						if (attachedCount < 20)
						{
							continue;
						}
					}
				}

				if (RebateCache.instance.enabled && job.params.mode != 2)
				{
					// Modes 0 and 1 load from the third source between the larger of minValue and
					// the last maxSpan and either maxValue, while fewer than 20 entries were
					// placed, or this round's maxSpan; results only go into itemsByKey for the
					// merge below.
					int tailStart = Math.max(job.params.minValue, job.progress.maxSpan);
					int tailEnd = attachedCount < 20 ? job.params.maxValue : tmpMaxSpan;
					RebateList result =
							ProductFetcher.loadProducts(job.query, job.progress.excludedTags,
									job.params.minValue, job.params.maxValue, job.progress.maxSpan,
									tailStart, tailEnd, job.params.mode,
									job.params.extraEnabled ? 11 : 0, job.params.reverse,
									0, tmpBuf, cancelProbe);
					if (result != null)
					{
						for (Map.Entry<Long, RebateItem> entry : result.itemsById.entrySet())
						{
							long key = entry.getKey();
							RebateItem item = entry.getValue();
							job.itemsByKey.put(key, item);
						}

					}

					if (pendingSources == 0)
					{
						job.progress.thirdPending = false;
					}
					else
					{
						job.progress.thirdPending = true;
					}

					if (cancelProbe.isBlocked())
					{
						break;
					}
				}

				// Stored items not yet seen in this progress, from earlier jobs or the load above,
				// join the list if matchesFilter passes: in mode 2 only by attaching to a similar
				// entry, in mode 0 when no longer than this round's longest span, in mode 1 when
				// no shorter than its shortest; their old children are dropped.
				Iterator<Map.Entry<Long, RebateItem>> iteratorIter = job.itemsByKey.entrySet()
						.iterator();
				while (iteratorIter.hasNext())
				{
					Map.Entry<Long, RebateItem> entry = iteratorIter.next();
					RebateItem item = entry.getValue();
					Long key = entry.getKey();
					if (!job.progress.seenKeys.contains(key))
					{
						if (job.params.mode == 2)
						{
							if (item.matchesFilter(job.params) && tryAttach(sortedList, item, orderCmp))
							{
								job.progress.seenKeys.add(key);
								item.children.clear();
							}
						}
						else if (((job.params.mode == 0 && item.textEnd - item.textStart <= tmpMaxSpan) ||
								(job.params.mode == 1 && item.textEnd - item.textStart >= tmpMinSpan)) &&
								item.matchesFilter(job.params))
						{
							job.progress.seenKeys.add(key);
							item.children.clear();
							insertSorted(sortedList, item, orderCmp);
						}
					}
				}

				// Grouping pass: a head with children may give its place to the child
				// pickAndDetachChild picks, which takes over the head's other children with the
				// old head first; the group then moves to a blank RebateItem inserted right after
				// the head. entry remembers the previous head, not the blank.
				ListIterator<RebateItem> iter = sortedList.listIterator();
				RebateItem entry = null;
				while (iter.hasNext())
				{
					RebateItem current = iter.next();
					if (current.children.size() > 0)
					{
						RebateItem next = null;
						if (iter.hasNext())
						{
							next = sortedList.get(iter.nextIndex());
						}

						RebateItem target = pickAndDetachChild(current, entry, next, orderCmp);
						if (target != null)
						{
							LinkedList<RebateItem> tmp = current.children;
							current.children = target.children;
							target.children = tmp;

							target.children.addFirst(current);
							iter.remove();
							iter.add(target);
							current = target;
						}

						RebateItem placeholder = new RebateItem();
						LinkedList<RebateItem> tmp = current.children;
						current.children = placeholder.children;
						placeholder.children = tmp;
						iter.add(placeholder);
					}

					entry = current;
				}

				job.progress.minSpan = tmpMinSpan;
				job.progress.maxSpan = tmpMaxSpan;

				if (!cancelProbe.isBlocked())
				{
					job.progress.needsSort = false;
					host.onSearchResult(job.serial, sortedList, false, job.params.mode == 2);
				}

				break;
			}
		}
		while (true);
	}
}
