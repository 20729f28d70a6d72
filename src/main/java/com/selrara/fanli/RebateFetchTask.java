/*
 * Runs a Task's run method on a background thread and discards the result. Any Throwable from run
 * is swallowed and the result becomes null.
 */
package com.selrara.fanli;

import android.os.AsyncTask;

import com.selrara.fiinote.dlg.Task;

final class RebateFetchTask extends AsyncTask {
	final RebateCache owner;

	final Task callback;

	RebateFetchTask(RebateCache cache, Task task) {
		owner = cache;
		callback = task;
	}

	private RebateCache fetchResult() {
		RebateCache result = null;
		try {
			result = (RebateCache) callback.run();
		} catch (Throwable e) {
		}
		return result;
	}

	@Override
	protected final Object doInBackground(Object[] aobj) {
		return fetchResult();
	}

	/**
	 * Nothing is done with the result, so Task.onResult is never called on this path.
	 */
	@Override
	protected final void onPostExecute(Object obj) {
	}
}
