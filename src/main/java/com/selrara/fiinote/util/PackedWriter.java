/*
 * Encodes values as chars that each hold 15 bits plus one, in the form PackedReader decodes.
 * Strings are written as a length followed by their chars.
 */
package com.selrara.fiinote.util;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

public final class PackedWriter extends FilterWriter {

	public static int maxStringLength = 55000;
	public static int signature = 1802185000;

	public PackedWriter(Writer out) {
		super(out);
	}

	public final void writeInt(int n) throws IOException {
		// Negative values are written as 0, and only the low 30 bits survive. For example, 40000
		// becomes chars 2 and 7233.
		if (n < 0)
			n = 0;
		super.write(new char[] {(char) (((n >> 15) & 0x7fff) + 1), (char) ((n & 0x7fff) + 1)});
	}

	public final void writeLong(long n) throws IOException {
		if (n < 0)
			n = 0;
		super.write(new char[] {(char) (((n >> 45) & 0x7fff) + 1), (char) (((n >> 30) & 0x7fff) + 1),
				(char) (((n >> 15) & 0x7fff) + 1), (char) ((n & 0x7fff) + 1)});
	}

	public final void writeShort(int n) throws IOException {
		if (n < 0)
			n = 0;
		super.write((char) ((n & 0xffff) + 1));
	}

	public final void writeShortString(String str) throws IOException {
		if (str == null || str.length() == 0) {
			writeShort(0);
			return;
		}
		int len = str.length();
		// Short strings longer than maxStringLength (55000 unless reassigned) are cut to that many
		// chars, and the prefix records the cut length.
		if (len > maxStringLength) {
			len = maxStringLength;
			str = str.substring(0, len);
		}
		writeShort(len);
		super.write(str);
	}

	public final void writeString(String str) throws IOException {
		if (str == null || str.length() == 0) {
			writeInt(0);
			return;
		}
		writeInt(str.length());
		super.write(str);
	}
}
