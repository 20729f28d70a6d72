/*
 * Keeps the rebate settings and a set of marked item keys in one shared, file-backed object that
 * is saved as ssm.dat in the notes path. runOrFetch runs a caller's task at once when the cached
 * data matches the current sync token. It then has RebateLoader refresh the data from the server,
 * either silently through RebateFetchTask or behind a progress dialog. encode and decode share one
 * byte layout, while readLegacy parses the server reply's own layout. Every method except the
 * constructor and readLegacy is synchronized on the instance.
 */
package com.selrara.fanli;

import android.content.Context;

import com.selrara.fiinote.config.FileBackedSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.LinkedHashMap;

public final class RebateCache extends FileBackedSettings {
	public static RebateCache instance = new RebateCache();

	/**
	 * The sync token that the cached data belongs to; isCacheValid compares it with the token
	 * SyncState currently holds.
	 */
	String token;
	/**
	 * Time in ms of the last refresh attempt. RebateLoader sets it back to 0 on any failure, which
	 * forces the next runOrFetch to fetch again.
	 */
	long lastCheckTime;

	public int mode;
	public int threshold;

	/**
	 * Keys built by RebateList.makeKey from a type and an item id; addEntry and removeEntry write
	 * the file only when the set actually changes.
	 */
	public HashSet<Long> entries = new HashSet<>();
	public String goodsQueryUrl;
	public String goodsIntroUrl;
	public String promoInfoUrl;
	public String promoByUidUrl;
	/** The Taobao and PDD open APIs that the product search asks. */
	public String taobaoApiUrl;
	public String pddApiUrl;

	public int discountPercent;
	public String nickname;

	public String userId;
	public String contact;

	public long startTime;
	public long endTime;

	public int rateTier1;
	public int rateTier2;
	public int rateTier3;
	public int rateNew;

	public int level;

	public boolean enabled;
	public boolean notify;

	/**
	 * Status of the last fetch as set by RebateLoader: 0 on success, otherwise the parsed server
	 * status or a local code. encode never writes it.
	 */
	public transient int errorCode;

	/**
	 * These values are also what resetDefaults restores, because it copies from a fresh instance.
	 */
	public RebateCache() {
		goodsQueryUrl = "http://api.josapi.net/goodsquery?";
		goodsIntroUrl = "http://api.josapi.net/goodsintro?";
		promoInfoUrl = "http://api.josapi.net/promotiongoodsinfo?";
		promoByUidUrl = "http://api.josapi.net/prombyuid?";
		taobaoApiUrl = "https://gw.api.taobao.com/router/rest?";
		pddApiUrl = "http://gw-api.pinduoduo.com/api/router";
		mode = 0;
		threshold = 2000;
		discountPercent = 55;
		rateTier1 = 75;
		rateTier2 = 70;
		rateTier3 = 66;
		rateNew = 83;
		level = 0;
		enabled = true;
		notify = true;
	}

	/**
	 * The cache is valid only when a user id is known and this cache's token equals the current
	 * sync token. A token for which isExpired(2592000000L) (30 days in ms) is true counts as
	 * absent. With no usable token, the cache is valid only if it holds no token either.
	 */
	private synchronized boolean isCacheValid() {
		if (userId == null) return false;

		final SyncState ss = SyncState.getInstance();
		if (ss == null) return false;

		String afid = null;
		// The token and its expiry are read together under the sync state's lock.
		synchronized (ss.lock) {
			final String token = ss.token;
			if (token != null && !ss.isExpired(2592000000L)) {
				afid = token;
			}
		}

		if (afid == null)
			return this.token == null;
		return afid.equals(this.token);
	}

	final synchronized void persist() {
		saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath()
				+ "ssm.dat", "readssm");
	}

	public final synchronized int entryCount() {
		return entries.size();
	}

	/**
	 * Scales a value by a percentage rate and truncates with integer division. Values below 3 come
	 * back unchanged. Below level 3 the rateNew rate applies: with the defaults, 1000 becomes 830.
	 * At or above the threshold the discountPercent rate applies: 2500 becomes 1375. Otherwise the
	 * tier rate for the level applies, capped at threshold*discountPercent/100. For example, at
	 * level 4, 1000 becomes 750, and 1900 would be 1425 but is capped at 1100. The cap equals the
	 * result for a value exactly at the threshold (2000*55/100 = 1100), so results do not jump
	 * there.
	 */
	public final synchronized int applyRate(int percent) {
		if (percent < 3) return percent;
		if (level < 3) {
			return percent * rateNew / 100;
		}
		if (percent >= threshold) {
			return percent * discountPercent / 100;
		}
		int nRatePercent = level < 6
				? percent * rateTier1 / 100
				: level < 12
				? percent * rateTier2 / 100
				: percent * rateTier3 / 100;
		int nThreshold = threshold * discountPercent / 100;
		if (nRatePercent > nThreshold) nRatePercent = nThreshold;
		return nRatePercent;
	}

	public final synchronized void addEntry(int type, long itemId) {
		long key = RebateList.makeKey(type, itemId);
		// The file is written only when the key is new, so a duplicate add costs no write.
		if (entries.add(key)) persist();
	}

	/**
	 * A valid cache runs the task now and refreshes silently, at most once per 24 hours. An
	 * invalid cache always refetches behind a progress dialog that appears after 500 ms. In that
	 * case the task is handed to the loader as its success callback instead of running here.
	 */
	public final synchronized void runOrFetch(Context context, Runnable task) {
		boolean ran = false;
		if (isCacheValid()) {
			task.run();
			ran = true;
		}
		long now = System.currentTimeMillis();
		// a valid cache is refreshed at most once a day
		if (ran && now - lastCheckTime < 86400000L) return;

		// The check time is stamped before the fetch starts; a failed fetch resets it to 0 so the
		// next call retries.
		lastCheckTime = now;
		OfflineCheckTask checkTask = new OfflineCheckTask(null, false);
		RebateLoader loader = new RebateLoader(this, checkTask, context, task);

		if (ran) {
			// The task has already run, and RebateFetchTask discards the loader's result. This
			// path therefore only updates this instance and shows no toast.
			new RebateFetchTask(this, loader).execute();
		} else {
			TaskProgressDialog dlg = new TaskProgressDialog<>(context, R.string.prompt_processing, -1, null);
			DialogUtils.setCancelButton(context, dlg, new CancelClickListener(this, checkTask, dlg));
			dlg.setTask(loader);
			dlg.showDelayed(500L);
		}
	}

	@Override
	protected final synchronized void decode(Context fiicontext, byte[] data) throws IOException {
		resetDefaults(fiicontext);
		byte[] buffer = new byte[8];
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		if (bais.read() != 0) throw new IOException();

		token = CommonUtils.readShortString(bais);
		lastCheckTime = CommonUtils.readLong(bais, buffer);
		mode = bais.read();
		goodsQueryUrl = CommonUtils.readShortString(bais);
		goodsIntroUrl = CommonUtils.readShortString(bais);
		promoInfoUrl = CommonUtils.readShortString(bais);
		promoByUidUrl = CommonUtils.readShortString(bais);

		int entryCount = CommonUtils.readUnsignedShort(bais, buffer);
		for (int i = 0; i < entryCount; i++)
			entries.add(CommonUtils.readLong(bais, buffer));

		threshold = CommonUtils.readUnsignedShort(bais, buffer);
		discountPercent = bais.read();
		nickname = CommonUtils.readShortString(bais);
		userId = CommonUtils.readShortString(bais);
		contact = CommonUtils.readIpAddress(bais);
		startTime = CommonUtils.readLong(bais, buffer);
		endTime = CommonUtils.readLong(bais, buffer);
		// Single-byte fields round-trip only for values 0 to 255, since a byte stream write keeps
		// just the low 8 bits.
		rateTier1 = bais.read();
		rateTier2 = bais.read();
		rateTier3 = bais.read();
		rateNew = bais.read();
		level = bais.read();
		// Bit 0 of the flags byte holds enabled and bit 1 holds notify, matching encode.
		int flags = bais.read();
		enabled = (flags & 1) == 1;
		notify = (flags & 2) == 2;
	}

	/**
	 * entries is assigned by reference, so afterwards both instances hold the same set object.
	 * lastCheckTime, errorCode and the two open-API URL fields are not copied.
	 */
	public final synchronized void copyFrom(RebateCache other) {
		token = other.token;
		entries = other.entries;
		userId = other.userId;
		contact = other.contact;
		startTime = other.startTime;
		endTime = other.endTime;
		goodsQueryUrl = other.goodsQueryUrl;
		goodsIntroUrl = other.goodsIntroUrl;
		promoInfoUrl = other.promoInfoUrl;
		promoByUidUrl = other.promoByUidUrl;
		nickname = other.nickname;
		mode = other.mode;
		threshold = other.threshold;
		discountPercent = other.discountPercent;
		rateTier1 = other.rateTier1;
		rateTier2 = other.rateTier2;
		rateTier3 = other.rateTier3;
		rateNew = other.rateNew;
		level = other.level;
		enabled = other.enabled;
		notify = other.notify;
	}

	/**
	 * Parses the server reply. One byte is ignored; if the next byte is 1, the mode and four
	 * endpoint URLs follow. The key list and level are present only when a token was sent; without
	 * one, level becomes 0 and the key set stays cleared. Unlike decode, this layout has no token
	 * or check time, and level comes before the threshold.
	 */
	public final void readLegacy(InputStream stream, String expectedToken, byte[] buffer) throws IOException {
		stream.read();
		if (stream.read() == 1) {
			mode = stream.read();
			goodsQueryUrl = CommonUtils.readShortString(stream);
			goodsIntroUrl = CommonUtils.readShortString(stream);
			promoInfoUrl = CommonUtils.readShortString(stream);
			promoByUidUrl = CommonUtils.readShortString(stream);
		}
		entries.clear();
		if (expectedToken != null) {
			int entryCount = CommonUtils.readUnsignedShort(stream, buffer);
			for (int i = 0; i < entryCount; i++)
				entries.add(CommonUtils.readLong(stream, buffer));
			level = stream.read();
		} else {
			level = 0;
		}
		threshold = CommonUtils.readUnsignedShort(stream, buffer);
		discountPercent = stream.read();
		nickname = CommonUtils.readShortString(stream);
		userId = CommonUtils.readShortString(stream);
		contact = CommonUtils.readIpAddress(stream);
		startTime = CommonUtils.readLong(stream, buffer);
		endTime = CommonUtils.readLong(stream, buffer);
		rateTier1 = stream.read();
		rateTier2 = stream.read();
		rateTier3 = stream.read();
		rateNew = stream.read();
		int flags = stream.read();
		enabled = (flags & 1) == 1;
		notify = (flags & 2) == 2;
	}

	public final synchronized void syncWith(LinkedHashMap<Long, RebateItem> orders) {
		// The key set is replaced only when it differs from the orders' keys, so an unchanged
		// order list causes no file write.
		if (!keysMatch(orders)) {
			entries.clear();
			entries.addAll(orders.keySet());
			persist();
		}
	}

	/**
	 * When loading fails, this instance falls back to defaults and the method returns false.
	 */
	public final synchronized boolean loadFromFile(Context fiicontext) {
		File file = new File(PathUtils.getNotesPath() + "ssm.dat");
		boolean ok = load(fiicontext, file);
		if (!ok) {
			resetDefaults(fiicontext);
			return false;
		}
		return true;
	}

	public final synchronized void removeEntry(int type, long itemId) {
		long key = RebateList.makeKey(type, itemId);
		if (entries.remove(key)) persist();
	}

	@Override
	protected final synchronized void resetDefaults(Context fiicontext) {
		// lastCheckTime is cleared here because copyFrom does not copy it.
		copyFrom(new RebateCache());
		lastCheckTime = 0;
	}

	/**
	 * Equal sizes plus every entry being found in orders proves the two key sets are equal, since
	 * neither a HashSet nor map keys hold duplicates.
	 */
	public final synchronized boolean keysMatch(LinkedHashMap<Long, RebateItem> orders) {
		if (orders.size() != entries.size()) return false;
		for (Long key : entries)
			if (!orders.containsKey(key)) return false;
		return true;
	}

	public final synchronized boolean containsEntry(int type, long itemId) {
		return entries.contains(RebateList.makeKey(type, itemId));
	}

	@Override
	protected final synchronized byte[] encode() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		baos.write(0);
		byte[] buffer = new byte[8];
		try {
			CommonUtils.writeByteString(baos, token);
			CommonUtils.writeLong(baos, lastCheckTime, buffer);
			baos.write(mode);
			CommonUtils.writeByteString(baos, goodsQueryUrl);
			CommonUtils.writeByteString(baos, goodsIntroUrl);
			CommonUtils.writeByteString(baos, promoInfoUrl);
			CommonUtils.writeByteString(baos, promoByUidUrl);
			// The key count is written as an unsigned short, so more than 65535 keys would not
			// round-trip.
			CommonUtils.writeUnsignedShort(baos, entries.size(), buffer);
			for (Long key : entries)
				CommonUtils.writeLong(baos, key, buffer);
			CommonUtils.writeUnsignedShort(baos, threshold, buffer);
			baos.write(discountPercent);
			CommonUtils.writeByteString(baos, nickname);
			CommonUtils.writeByteString(baos, userId);
			CommonUtils.writeIpAddress(baos, contact);
			CommonUtils.writeLong(baos, startTime, buffer);
			CommonUtils.writeLong(baos, endTime, buffer);
			baos.write(rateTier1);
			baos.write(rateTier2);
			baos.write(rateTier3);
			baos.write(rateNew);
			// level is clamped to 255 to fit its single byte. The clamp also changes the field
			// itself.
			if (level > 255) level = 255;
			baos.write(level);
			int flags = 0;
			if (enabled) flags |= 1;
			if (notify) flags |= 2;
			baos.write(flags);
		} catch (Exception e) {
			// ignore
		}
		return baos.toByteArray();
	}
}
