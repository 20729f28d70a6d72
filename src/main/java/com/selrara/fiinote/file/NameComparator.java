/*
 * Orders FileEntry rows by name using the app's locale-aware comparison, without separating
 * directories from files.
 */
package com.selrara.fiinote.file;

import com.selrara.fiinote.util.CommonUtils;

import java.util.Comparator;

final class NameComparator implements Comparator{
	final FileDialog dialog;
	NameComparator(FileDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public final int compare(Object obj1, Object obj2) {
		
		FileEntry f1 = (FileEntry)obj1;
		FileEntry f2 = (FileEntry)obj2;
		return CommonUtils.compareLocalized(f1.name, f2.name);
	}

}
