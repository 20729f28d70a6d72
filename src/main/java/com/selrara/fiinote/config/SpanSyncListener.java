/*
 * Whenever the visible page text and the note's full text are distinct objects, mirrors span
 * changes from the page into the full text, shifting positions by pageStart.
 */
package com.selrara.fiinote.config;

import android.text.Spannable;

import com.selrara.fiinote.android.SpanWatcherProxy;
import com.selrara.fiinote.text.SerializableStyle;

final class SpanSyncListener extends SpanWatcherProxy {
	final NoteDocument note;

	public SpanSyncListener(NoteDocument note) {
		super(null, null, 0);
		this.note=note;
	}

	@Override
	public void onSpanAdded(Spannable text, Object what, int start, int end) {
		if(note.visibleText!=note.text) {
			// NoCopySpan spans stay local to the page.
			if(!(what instanceof android.text.NoCopySpan)) {
				int flag=Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
				// A SerializableStyle supplies its own flags through getTypeId; other spans use
				// exclusive-exclusive.
				if(what instanceof SerializableStyle)
					flag=((SerializableStyle)what).getTypeId();

				// For example, a span at 5..9 on a page with pageStart 100 lands at 105..109.
				note.text.setSpan(what, start+note.pageStart, end+note.pageStart, flag);
			}
		}
	}

	@Override
	public void onSpanChanged(Spannable text, Object what, int ostart, int oend, int nstart,
			int nend) {
		if(note.visibleText!=note.text) {
			if(!(what instanceof android.text.NoCopySpan)) {
				int flag=Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
				if(what instanceof SerializableStyle)
					flag=((SerializableStyle)what).getTypeId();

				note.text.setSpan(what, nstart+note.pageStart, nend+note.pageStart, flag);
			}
		}
	}

	@Override
	public void onSpanRemoved(Spannable text, Object what, int start, int end) {
		if(note.visibleText!=note.text) {
			if(!(what instanceof android.text.NoCopySpan)) {
				// Removal needs no offset, because the same span object is removed from the full
				// text.
				note.text.removeSpan(what);
			}
		}
	}
}
