/*
 * Holds one record read from a binary stream: a title, width, height, a flag, four ids, a level,
 * an author and a list of rebate entries rendered into text. load reads the fixed fields in order
 * and then calls loadEntries, which reads extraCount, an entry count and that many Rebate entries,
 * appending one described line per entry. sameAs compares every loaded field together with text
 * and extraCount.
 */
package com.selrara.fanli;

import android.content.Context;

import com.selrara.fiinote.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.LinkedList;

public final class NoteRecord {
	public transient int flags;
	public transient int typeId;
	public transient int styleId;
	public transient int colorId;
	public transient int sizeId;
	public transient int extraCount;
	public transient StringBuilder text = new StringBuilder();
	public transient String author;
	private int width;
	private int height;
	private int level;
	private String title;
	private int flag;

	public final int getLevel() {
		return this.level;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void load(Context context, InputStream stream,
			byte[] buffer) throws IOException {
		// Field order here is the stream layout, and reading in any other order would misassign
		// every later value.
		this.title = CommonUtils.readShortString(stream);
		this.width = CommonUtils.readInt(stream, buffer);
		this.height = CommonUtils.readInt(stream, buffer);
		this.flag = CommonUtils.readInt(stream, buffer);
		this.typeId = CommonUtils.readInt(stream, buffer);
		this.styleId = CommonUtils.readInt(stream, buffer);
		this.colorId = CommonUtils.readInt(stream, buffer);
		this.sizeId = CommonUtils.readInt(stream, buffer);
		this.level = CommonUtils.readInt(stream, buffer);
		this.author = CommonUtils.readShortString(stream);
		// text is cleared first because loadEntries only appends to it.
		this.text.setLength(0);
		loadEntries(context, stream, buffer);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final boolean sameAs(NoteRecord other) {
		// Concatenating with "" lets null titles compare without an exception; the result is false
		// whenever other.author is null, even if this.author is null too.
		return (("" + this.title).equals("" + other.title))
				&& (this.width == other.width)
				&& (this.height == other.height)
				&& (this.flag == other.flag)
				&& (this.level == other.level)
				&& (this.text.toString().equals(other.text.toString()))
				&& (this.typeId == other.typeId)
				&& (this.styleId == other.styleId)
				&& (this.colorId == other.colorId)
				&& (this.sizeId == other.sizeId)
				&& (this.extraCount == other.extraCount)
				&& (other.author != null)
				&& (other.author.equals(this.author));
	}

	public final String getTitle() {
		return this.title;
	}

	public final void loadEntries(Context context,
			InputStream stream, byte[] buffer)
			throws IOException {
		this.extraCount = CommonUtils.readInt(stream,
				buffer);
		LinkedList entries = new LinkedList();
		// The count is one byte, so at most 255 entries are read, and -1 at end of stream reads
		// none.
		int count = stream.read();
		for (int index = 0; index < count; index++) {
			Rebate rebate = new Rebate();
			rebate.readFrom(stream, buffer);
			entries.add(rebate);
		}
		// When describing an entry throws, text keeps the lines appended before the failure.
		try {
			if (entries.size() > 0) {
				SimpleDateFormat format = new SimpleDateFormat(
						"M月d日HH:mm");
				Iterator iterator = entries.iterator();
				while (iterator.hasNext()) {
					Rebate entry = (Rebate) iterator.next();
					this.text.append(entry.describe(
							format, context));
					this.text.append('\n');
				}
			}
		} catch (Throwable ignored) {
			// the text summary is optional
		}
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getFlag() {
		return this.flag;
	}

	public final void clearFlag() {
		this.flag = 0;
	}

}
