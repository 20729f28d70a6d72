/*
 * Remembers a reading position per note name, tied to the note's modification time, and persists
 * the map in rp.dat under the temp path. A stored position is returned only while the modification
 * time still matches; a mismatched entry is dropped in memory. setPosition writes the file only
 * when something changed, and decoding keeps only names that NoteRegistry can still find.
 */
package com.selrara.fiinote.config;

import android.content.Context;

import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

// 阅读位置记忆,保存在 temp 目录的 rp.dat 中。
public final class ReadPosStore extends FileBackedSettings {
	/** 阅读位置表: 名称 → (修改时间, 位置) */
	private HashMap<String, ReadPosEntry> positions = new HashMap<String, ReadPosEntry>();
	private final FiiNote editor;
	public ReadPosStore(FiiNote editor) {
		this.editor = editor;
	}
	/** 取阅读位置;无记录或修改时间不符(此时移除该记录)时返回 Integer.MAX_VALUE */
	public final int getPosition(String name, long lastModified) {
		ReadPosEntry ent = positions.get(name);
		int index;
		if (ent == null) {
			// Integer.MAX_VALUE is returned both for an unknown name and for a stale one, so
			// callers cannot tell the two apart.
			index = Integer.MAX_VALUE;
		}
		else if (ent.modified != lastModified) {
			// This removal is not saved here; the file keeps the entry until the next save.
			positions.remove(name);
			index = Integer.MAX_VALUE;
		}
		else {
			index = ent.position;
		}
		return index;
	}
	@Override
	protected final void decode(Context context, byte[] buf) throws IOException {
		positions.clear();
		byte[] localBuf = new byte[8];
		ByteArrayInputStream byteA = new ByteArrayInputStream(buf);
		int version = byteA.read();
		if (version != 0) throw new IOException();
		// 读取阅读位置(只保留仍存在的笔记)
		int count = CommonUtils.readInt(byteA, localBuf);
		String id2;
		if (count != 0) {
			for (int n = 0; n < count; n++) {
				id2 = CommonUtils.readShortString(byteA);
				long modified = CommonUtils.readLong(byteA, localBuf);
				int position = CommonUtils.readInt(byteA, localBuf);
				// A null result from findNoteWithFallback drops the entry, but its bytes have
				// already been read, so the stream stays aligned for the next entry.
				if (NoteRegistry.findNoteWithFallback(id2, null, false) != null) positions.put(id2, new ReadPosEntry(modified, position));
			}
		}
	}
	/** 移除指定名称的阅读位置(不保存) */
	public final void removePosition(String name) {
		positions.remove(name);
	}
	/** 设置阅读位置,有变化时保存 */
	public final void setPosition(String name, long lastModified, int index) {
		ReadPosEntry ent = positions.get(name);
		boolean chg = false;
		if (ent == null) {
			ent = new ReadPosEntry(lastModified, index);
			positions.put(name, ent);
			chg = true;
		}
		else {
			// update decides whether anything changed, so an identical time and position cause no
			// write.
			chg = ent.update(lastModified, index);
		}
		if (chg) {
			saveFile(PathUtils.getTempPath(), PathUtils.getTempPath() + "rp.dat", "readpos");
			CommonUtils.createNoMedia(PathUtils.getTempFile());
		}
	}
	/** 从 rp.dat 读取;失败时清空位置表并返回 false */
	public final boolean restore(Context context) {
		boolean ok = load(context, new File(PathUtils.getTempPath() + "rp.dat"));
		if (!ok) resetDefaults(context);
		return ok;
	}
	/** 清空位置表 */
	@Override
	protected final void resetDefaults(Context context) {
		positions.clear();
	}
	/** 编码位置表 */
	@Override
	protected final byte[] encode() {
		ByteArrayOutputStream byteA = new ByteArrayOutputStream(1024);
		// Layout: version byte 0, an int32 count, then for each entry the name, a long
		// modification time and an int32 position, matching decode's read order.
		byteA.write(0); // version
		byte[] localBuf = new byte[8];
		// Write errors are swallowed, and whatever bytes were written are still returned.
		try {
			// 写入阅读位置
			CommonUtils.writeInt32(byteA, positions.size(), localBuf);
			String name;
			ReadPosEntry ent;
			for (Map.Entry<String, ReadPosEntry> p : positions.entrySet()) {
				name = p.getKey();
				CommonUtils.writeByteString(byteA, name);
				ent = p.getValue();
				CommonUtils.writeLong(byteA, ent.modified, localBuf);
				CommonUtils.writeInt32(byteA, ent.position, localBuf);
			}
		} catch (Exception ex) {
			// 忽略
		}
		return byteA.toByteArray();
	}
}
