/*
 * Counts in the background how many pages in the current store carry each pending marker span's
 * text. Then, on the UI thread, it passes a fresh BoldSpan covering the whole visible text to
 * updateSpan.
 */
package com.selrara.fiinote.config;

import android.os.AsyncTask;

import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.MarkerSpan;

import java.util.Iterator;

final class ApplySpansTask extends AsyncTask {
	final NoteDocument note;

	ApplySpansTask(NoteDocument note) {
		this.note=note;
	}

	private Boolean applySpans() {
		// Returns false, and so skips the UI step, when there is no store key, no pending edit or
		// no visible text.
		if(AppSettings.storeKey==null || note.pendingEdits.isEmpty() || note.visibleText==null)
			return false;

		try {
			NotebookManager store=NoteRegistry.storeOf(AppSettings.storeKey);

			synchronized(note.pendingEdits) {
				for(Iterator<MarkerSpan> iter=note.pendingEdits.iterator(); iter.hasNext();) {
					// On cancel, spans already visited keep their new counts.
					if(isCancelled())
						return false;

					MarkerSpan span=iter.next();
					span.count=store.countPagesWithTag(span.text, null);
				}
			}

			return true;
		} catch(Throwable e) {}

		return false;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return applySpans();
	}

	@Override
	protected final void onPostExecute(Object result) {
		if(!isCancelled() && (Boolean)result && note.visibleText!=null) {
			BoldSpan dummy=new BoldSpan();

			try {
				note.visibleText.updateSpan(dummy, 0, note.visibleText.length());
			} catch(Exception e) {}
		}
	}
}
