/*
 * Orders files newest first by last-modified time; comparing the longs instead of subtracting them
 * avoids int overflow.
 */
package com.selrara.fiinote.config;

import java.io.File;
import java.util.Comparator;

final class FileDateComparator implements Comparator {
	@Override
	public final int compare(Object arg0, Object arg1) {
		long t0=((File)arg0).lastModified();
		long t1=((File)arg1).lastModified();
		return t0>t1?-1:(t0==t1?0:1);
	}
}
