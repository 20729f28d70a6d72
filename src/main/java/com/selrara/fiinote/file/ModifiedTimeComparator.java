/*
 * Orders Files newest first by lastModified. It returns the sign of the long difference, because
 * casting that difference to int could overflow.
 */
package com.selrara.fiinote.file;

import java.io.File;
import java.util.Comparator;

final class ModifiedTimeComparator implements Comparator{
	final FileDialog dialog;
	ModifiedTimeComparator(FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public final int compare(Object obj1, Object obj2) {
		File f1 = (File)obj1;
		File f2 = (File)obj2;
		long diff = f2.lastModified()-f1.lastModified();
		return diff > 0 ? 1 : (diff < 0 ? -1 : 0);
	}
}
