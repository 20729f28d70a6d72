/*
 * Growable string array whose count may be less than the array length. It is read and written as a
 * 2-byte count followed by short-length-prefixed strings through CommonUtils. add keeps entries
 * unique ignoring case, and toArray returns the backing array itself when it is exactly full.
 */
package com.selrara.fiinote.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringList {
	public String[] items;
	public int count;

	public StringList() {
	}

	public final void readFrom(InputStream s, byte[] buf) throws IOException {
		// A read returning fewer than two bytes throws, even when more data would follow.
		if (2 != s.read(buf, 0, 2))
			throw new IOException();
		int n = CommonUtils.getShort(buf, 0);
		// A zero count leaves the old items array in place.
		if (n == 0) {
			count = 0;
			return;
		}
		String[] arr = new String[n];
		// null entries are dropped and their slot is reused
		for (int i = 0; i < n;) {
			arr[i] = CommonUtils.readStringWithShortLength(s, buf);
			if (arr[i] == null)
				n--;
			else
				i++;
		}
		// Example: a count of 3 with a null second string gives [a, c, null] and count 2.
		items = arr;
		count = n;
	}

	public final void writeTo(OutputStream s, byte[] buf) throws IOException {
		int l = count;
		// Only the low 16 bits of count are written.
		CommonUtils.putShort(buf, 0, (short) l);
		s.write(buf, 0, 2);
		if (l != 0) {
			for (int i = 0; i < l; i++)
				CommonUtils.writeShortString(s, items[i], buf);
		}
	}

	public final boolean contains(String s) {
		if (count != 0) {
			// Entries are compared ignoring case; a null s matches none.
			for (int i = 0; i < count; i++)
				if (items[i].equalsIgnoreCase(s))
					return true;
		}
		return false;
	}

	public StringList(String[] l) {
		if (l != null) {
			items = l;
			count = items.length;
		}
	}

	public final String[] toArray() {
		String[] arr;
		if (count == 0 || items == null)
			arr = null;
		else if (count == items.length)
			arr = items;
		else {
			arr = new String[count];
			if (count > 0) {
				for (int i = 0; i < count; i++)
					arr[i] = items[i];
			}
		}
		return arr;
	}

	public final boolean add(String s) {
		if (count == 0) {
			// An empty list replaces its array outright, with no duplicate check needed.
			items = new String[] { s };
			count = 1;
		} else {
			if (contains(s))
				return false;
			if (count == items.length) {
				// Grows by three slots: a full array of 3 becomes 6.
				String[] grown = new String[count + 3];
				System.arraycopy(items, 0, grown, 0, count);
				items = grown;
			}
			items[count] = s;
			count++;
		}
		return true;
	}
}
