/*
 * Keeps a persistent map from link keys to link values and saves it to lk.dat in the notes path
 * through FileBackedSettings. A key is a store prefix plus an inner name, a store prefix plus
 * "##all", or the bare "##calendar/" key. Lookups try the store-wide "##all" entry first, then a
 * "$$$$" section entry, then the exact name, so one link can cover a whole store or section. Each
 * mutating method saves only when the map changed, and openLink uses the lookup to start an unlock
 * on the activity's LockController.
 */
package com.selrara.fiinote.config;

import android.app.Activity;
import android.content.Context;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * 链接映射(保存于 lk.dat)。
 * key = 存储前缀(NoteRegistry.storeOf(p).getPrefix()) + 内部名(剥 section 后),或 ##calendar/。
 */
public final class LinkStore extends FileBackedSettings {
	/** 表示"无链接"的值 */
	public static String sentinelA;
	/** 表示"无链接"的值 */
	public static String sentinelB;
	/** 唯一实例 */
	public static final LinkStore INSTANCE = new LinkStore();
	/**
	 * A second name for the same instance, so both fields always refer to one map.
	 */
	public static final LinkStore instance = INSTANCE;
	/** 链接表 {存储前缀+内部名 或 存储前缀+##all 或 ##calendar/, 链接值} */
	private HashMap<String, String> links = new HashMap<String, String>();
	public LinkStore() {
	}
	/** 生成与原文等长的掩码文本 */
	public static FiiSpannableStringBuilder newBuilder(FiiSpannableStringBuilder content) {
		// Only the length of content is used, not its text.
		return new FiiSpannableStringBuilder(CommonUtils.maskString(content.length()));
	}
	/** 取各 Activity 的 LockController,无则 null */
	public static LockController getView(Activity activity) {
		// Each supported activity exposes its controller under a different field; any other
		// activity yields null, which makes openLink return false.
		if (activity instanceof FiiNote) return ((FiiNote) activity).lockController;
		if (activity instanceof BrowserActivity) return ((BrowserActivity) activity).sliderHelper;
		if (activity instanceof CalendarActivity) return ((CalendarActivity) activity).overlay;
		if (activity instanceof HomeActivity) return ((HomeActivity) activity).menuController;
		return null;
	}
	/** 若 p 有链接且能取到 LockController → 开始解锁并返回 true */
	public static boolean openLink(Activity activity, String p) {
		String store, name;
		// The calendar uses its own key with an empty name and bypasses NoteRegistry.
		if ("##calendar/".equals(p)) {
			store = "##calendar/";
			name = "";
		} else {
			store = NoteRegistry.storeOf(p).getPrefix();
			name = NoteRegistry.stripSection(p);
		}
		// Both a real link and a controller are required; otherwise nothing starts and the caller
		// gets false.
		if (INSTANCE.hasLink(store, name)) {
			LockController si = getView(activity);
			if (si != null) {
				si.startUnlock(store, name);
				return true;
			}
		}
		return false;
	}
	/**
	 * 返回实际存有链接的键,没有则 null
	 * @param store 存储前缀
	 * @param name 片段名(不带存储名)
	 */
	private String resolveKey(String store, String name) {
		// Follows getLink's lookup order but returns the key that matched, so unlink removes
		// exactly the entry in effect. Example: store "s/" and name "a" in section "x" try
		// "s/##all", then "s/$$$$x", then "s/a".
		if ("##calendar/".equals(store)) {
			if (links.get(store) != null) return store;
			return null;
		} else {
			if (links.get(store + "##all") != null) return store + "##all";
			else if (name.startsWith("$$$$")) return links.get(store + name) != null ? store + name : null;
			else {
				String sec = NoteRegistry.sectionNameOf(name);
				if (sec != null && links.get(store + "$$$$" + sec) != null) return store + "$$$$" + sec;
				else return links.get(store + name) != null ? store + name : null;
			}
		}
	}
	/**
	 * 是否有链接
	 * @param store 存储名
	 * @param name 片段名(不带存储名)
	 */
	private boolean hasLink(String store, String name) {
		String key = getLink(store, name);
		// A null value or either sentinel value counts as no link.
		return key != null && !key.equals(sentinelA) && !key.equals(sentinelB);
	}
	/** 设置或取消键值对,有变化时保存; salt 为 null 即清除;返回旧值 */
	private String putLink(String key, String salt) {
		String old = links.get(key);
		// Clearing an absent key and putting an equal value both return early, so the file is
		// written only on a real change.
		if (salt == null) {
			if (old == null) return old;
			links.remove(key);
		} else if (!salt.equals(old)) links.put(key, salt);
		else return old; //和原来的一样不需要操作
		saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "lk.dat", "readlk");
		return old;
	}
	/**
	 * 取链接值
	 * @param store 存储名
	 * @param name 片段名(不带存储名)
	 */
	public final String getLink(String store, String name) {
		String ret;
		// A store-wide "##all" value wins over everything; a section value is tried only when the
		// name is not itself a "$$$$" key.
		if ("##calendar/".equals(store)) ret = links.get(store);
		else {
			ret = links.get(store + "##all");
			if (ret == null) {
				if (name.startsWith("$$$$")) ret = links.get(store + name);
				else {
					String sec = NoteRegistry.sectionNameOf(name);
					if (sec != null) {
						ret = links.get(store + "$$$$" + sec);
						if (ret != null) return ret;
					}
					ret = links.get(store + name);
				}
			}
		}
		return ret;
	}
	/**
	 * 片段改名时迁移其链接及其下属链接
	 * @param store 存储名
	 * @param name2 旧片段名(含“$$$$”前缀,但不含存储名)
	 * @param name3 新片段名(含“$$$$”前缀,但不含存储名)
	 */
	public final void moveLink(String store, String name2, String name3) {
		boolean chg = false;
		// Matching keys are collected first and moved afterwards, because changing the map while
		// iterating its keySet would throw ConcurrentModificationException.
		LinkedList<String> names = new LinkedList<String>();
		String secName = null, p2 = null;
		// Only a section rename ("$$$$" prefix) moves child keys; a plain rename moves just its
		// own key below.
		if (name2.startsWith("$$$$")) {
			secName = name2.substring(4);
			p2 = name3.substring(4);
			for (String p : links.keySet()) {
				// A key qualifies when baseSectionOf returns store and its section name equals the
				// old section name.
				if (store == NoteRegistry.baseSectionOf(p)) {
					String sec = NoteRegistry.sectionNameOf(NoteRegistry.stripSection(p));
					if (sec != null && sec.equals(secName)) names.add(p);
				}
			}
		}
		String salt;
		for (String p : names) {
			salt = links.remove(p); // 先删除。再添加
			if (salt != null) {
				// The new key is built from the new section name and the remainder of the stripped
				// old key.
				p = "##" + p2 + (NoteRegistry.stripSection(p).substring(2 + secName.length()));
				links.put(store + p, salt);
				chg = true;
			}
		}
		// The renamed key itself moves whether or not it is a section, and one save covers all
		// moves.
		String key2 = links.remove(store + name2);
		if (key2 != null) {
			links.put(store + name3, key2);
			chg = true;
		}
		if (chg) saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "lk.dat", "readlk");
	}
	/**
	 * 从 lk.dat 读取链接;失败时清空并返回 false
	 */
	public final boolean restore(Context context) {
		boolean ok = load(context, new File(PathUtils.getNotesPath() + "lk.dat"));
		// Clearing on failure leaves no partially decoded entries behind.
		if (!ok) resetDefaults(context);
		return ok;
	}
	/** hasLink 的 NoteEntry 版 */
	public final boolean hasLinkFor(NoteEntry alarm) {
		return hasLink(NoteRegistry.storeOf(alarm.folder).getPrefix(), NoteRegistry.stripSection(alarm.folder));
	}
	/** 清空链接表 */
	@Override
	protected final void resetDefaults(Context context) {
		links.clear();
	}
	/**
	 * 删除片段的链接及其下属链接
	 * @param store 存储名
	 * @param name 片段名(不带存储名)
	 */
	public final void removeLink(String store, String name) {
		boolean chg = false;
		// Removing a section also removes each key inside it; Iterator.remove lets the map shrink
		// during iteration.
		if (name.startsWith("$$$$")) {
			String secName = name.substring(4), sec;
			Iterator<String> it = links.keySet().iterator();
			while (it.hasNext()) {
				String p = it.next();
				if (store == NoteRegistry.baseSectionOf(p)) {
					sec = NoteRegistry.sectionNameOf(NoteRegistry.stripSection(p));
					if (sec != null && sec.equals(secName)) {
						chg = true;
						it.remove();
					}
				}
			}
		}
		// links.remove always runs first, so the exact key is removed even when child keys already
		// changed the map; one save covers both.
		if (links.remove(store + name) != null || chg) saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "lk.dat", "readlk");
	}
	/**
	 * 尚无链接时添加链接
	 * @param store 存储名
	 * @param name 片段名(不带存储名)
	 * @param salt 链接值
	 */
	public final void addLink(String store, String name, String salt) {
		// Nothing is added if any covering key (store-wide, section or exact) already resolves, so
		// an existing link is left in place.
		if (resolveKey(store, name) == null)
		putLink(store + name, salt);
	}
	/** 取消实际生效的那条链接 */
	public final void unlink(String store, String name) {
		String key = resolveKey(store, name);
		// Only the effective key is cleared; narrower keys under it stay and may take effect
		// afterwards.
		if (key != null) putLink(key, null);
	}
	@Override
	protected final byte[] encode() {
		ByteArrayOutputStream byteA = new ByteArrayOutputStream(1024);
		// Layout: version byte 0, an int32 entry count, then each key followed by its value.
		byteA.write(0); // version
		byte[] localBuf = new byte[8];
		// Write errors are swallowed, so the returned bytes may hold only part of the map.
		try {
			CommonUtils.writeInt32(byteA, links.size(), localBuf);
			for (Map.Entry<String, String> ent : links.entrySet()) {
				CommonUtils.writeByteString(byteA, ent.getKey());
				CommonUtils.writeByteString(byteA, ent.getValue());
			}
		} catch (Exception ex) {
			// 忽略
		}
		return byteA.toByteArray();
	}
	@Override
	protected final void decode(Context context, byte[] buf) throws IOException {
		// The map is cleared first, so decoded entries replace the current map instead of merging
		// with it.
		links.clear();
		byte[] localBuf = new byte[8];
		ByteArrayInputStream byteA = new ByteArrayInputStream(buf);
		int version = byteA.read();
		if (version != 0) throw new IOException();
		// 读取链接表
		int count = CommonUtils.readInt(byteA, localBuf);
		if (count != 0) {
			String key, salt;
			for (int i = 0; i < count; i++) {
				// Reads each pair in the order encode writes them, key first and then value.
				key = CommonUtils.readShortString(byteA);
				salt = CommonUtils.readShortString(byteA);
				links.put(key, salt);
			}
		}
	}
}
