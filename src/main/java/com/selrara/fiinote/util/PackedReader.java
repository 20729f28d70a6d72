/*
 * Decodes the char stream that PackedWriter produces. Each char carries 15 data bits stored plus
 * one, so ints take two chars and longs four, and strings carry a length prefix. position counts
 * the chars consumed by the typed readers and skip; plain read calls do not update it.
 */
package com.selrara.fiinote.util;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class PackedReader extends FilterReader {
	
	public int position = 0;

	public PackedReader(Reader in) {
		super(in);
	}

	public final long readLong() throws IOException {
		char[] buff = new char[4];
		if (4 != read(buff))
			throw new IOException();
		position += 4;
		return (long) (buff[0] - 1) << 45 | ((buff[1] - 1) & 0x7fffL) << 30 | ((buff[2] - 1) & 0x7fffL) << 15 | (buff[3] - 1) & 0x7fffL;
	}

	public final int readInt() throws IOException {
		char[] buff = new char[2];
		if (2 != read(buff))
			throw new IOException();
		position += 2;
		// Reverses writeInt: chars 2 and 7233 give (1 << 15) | 7232 = 40000.
		return (buff[0] - 1) << 15 | (buff[1] - 1) & 0x7fff;
	}
	
	public final int readOffsetChar() throws IOException {
		int c = read();
		if (-1 == c)
			throw new IOException();
		++position;
		return c - 1;
	}

	public final String readShortString() throws IOException {
		int len = readOffsetChar();
		// A zero length, which writeShortString emits for null or empty strings, reads back as
		// null.
		if (len <= 0)
			return null;
		char[] buff = new char[len];
		if (buff.length != read(buff))
			throw new IOException();
		position += buff.length;
		return new String(buff);
	}

	public final String readString() throws IOException {
		int len = readInt();
		if (len <= 0)
			return null;
		char[] buff = new char[len];
		if (buff.length != read(buff))
			throw new IOException();
		position += buff.length;
		return new String(buff);
	}

	/** Reads until count chars are in or the data ends: a stream may hand over less at a time. */
	@Override
	public final int read(char[] buffer, int offset, int count) throws IOException {
		int n = super.read(buffer, offset, count);
		// Stops when a call returns 0 or -1. A short total then makes the typed readers throw
		// IOException.
		for (int r; n > 0 && n < count && (r = super.read(buffer, offset + n, count - n)) > 0;)
			n += r;
		return n;
	}

	@Override
	public final long skip(long byteCount) throws IOException {
		long ret = super.skip(byteCount);
		position += ret;
		return ret;
	}

}
