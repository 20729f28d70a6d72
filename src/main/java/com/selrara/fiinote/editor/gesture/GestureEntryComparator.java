/*
 * Orders gesture list entries by their library name in natural String order, so the list sorts by
 * the encoded name rather than by the text shown.
 */
package com.selrara.fiinote.editor.gesture;

import java.util.Comparator;

final class GestureEntryComparator implements Comparator {


	final GestureBuilderActivity activity;
	
	GestureEntryComparator(GestureBuilderActivity activity){
		this.activity = activity;
	}

	@Override
	public int compare(Object first, Object second) {
		GestureEntry firstEntry = (GestureEntry) first;
		GestureEntry secondEntry = (GestureEntry) second;
		return firstEntry.gestureName.compareTo(secondEntry.gestureName);
	}
}
