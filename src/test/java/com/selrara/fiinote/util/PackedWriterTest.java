/*
 * Writes an int, a long, a short string, an empty string and a negative int with PackedWriter,
 * then reads them back with PackedReader in the same order and checks the count of characters
 * consumed.
 */
package com.selrara.fiinote.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.io.StringWriter;

@RunWith(RobolectricTestRunner.class)
public class PackedWriterTest {

	@Test
	public void packedValuesReadBackInOrder() throws Exception {
		StringWriter out = new StringWriter();
		PackedWriter w = new PackedWriter(out);
		// The mask 0x3fffffff keeps the written value nonnegative and below 2^30.
		w.writeInt(123456789 & 0x3fffffff);
		w.writeLong(1700000123456L);
		w.writeShortString("note");
		w.writeString("");
		w.writeInt(-5);
		w.close();

		PackedReader r = new PackedReader(new StringReader(out.toString()));
		assertEquals(123456789 & 0x3fffffff, r.readInt());
		assertEquals(1700000123456L, r.readLong());
		assertEquals("note", r.readShortString());
		// An empty string reads back as null.
		assertNull(r.readString());
		// negative values are stored as 0
		assertEquals(0, r.readInt());
		// The terms follow the write order: 2 characters for the int, 4 for the long, 5 for
		// "note", 2 for the empty string and 2 for the negative int.
		assertEquals(2 + 4 + 5 + 2 + 2, r.position);
	}
}
