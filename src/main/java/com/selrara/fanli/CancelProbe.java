/*
 * Tells a running fetch to give up once its worker is stopped or another job is queued.
 */
package com.selrara.fanli;

import com.selrara.fiinote.net.SyncCheck;

final class CancelProbe implements SyncCheck
{

	final TaskWorker worker;

	CancelProbe(TaskWorker worker)
	{
		this.worker = worker;
	}

	@Override
	public final boolean isBlocked()
	{
		return worker.stopRequested || worker.pendingJob != null;
	}
}
