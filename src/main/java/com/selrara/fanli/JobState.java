/*
 * One search job: query, params, a serial, and the progress and found-items map it may share with
 * other jobs.
 */
package com.selrara.fanli;

import java.util.HashMap;

final class JobState
{
	int serial;
	ProgressState progress;
	HashMap<Long, RebateItem> itemsByKey;
	String query;
	QueryParams params;

	public JobState(String query, QueryParams params)
	{
		progress = new ProgressState();
		itemsByKey = new HashMap<Long, RebateItem>();

		this.query = query;
		this.params = params;
	}

	/**
	 * Shares progress and itemsByKey rather than duplicating them, so a copy continues the same
	 * paging.
	 */
	public final JobState copy()
	{
		JobState job = new JobState(query, params);
		job.progress = progress;
		job.itemsByKey = itemsByKey;
		job.serial = serial;
		return job;
	}

	@Override
	public final Object clone()
	{
		return copy();
	}
}
