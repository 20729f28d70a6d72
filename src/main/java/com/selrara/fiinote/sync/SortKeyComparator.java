package com.selrara.fiinote.sync;

import com.selrara.fiinote.storage.notes.NoteSnapshot;

import java.util.Comparator;

/**
 * Comparator that sorts NoteSnapshots by their id (sort key) in ascending order.
 */
final class SortKeyComparator implements Comparator 
{
	@Override
	public final int compare(Object arg0, Object arg1) 
	{
		NoteSnapshot n1 = (NoteSnapshot)arg0;
		NoteSnapshot n2 = (NoteSnapshot)arg1;
		// Compare the long ids directly so that ids lying more than about 2^31 apart still
		// order correctly.
		return (n1.id < n2.id) ? -1 : ((n1.id == n2.id) ? 0 : 1);
	}
}
