/*
 * Keeps favourite rebate items in an ordered map keyed by RebateList.makeKey of type and id,
 * mirrors each addition or removal into RebateCache.instance, and rewrites fav.dat in the notes
 * directory after each addition and each removal of a stored item. decode and encode translate the
 * map to and from bytes: a 0 byte, an unsigned-short count, then each item. populateList fills a
 * search window from memory when cache and map agree, and otherwise runs a task behind a progress
 * dialog.
 */
package com.selrara.fanli;

import android.content.Context;

import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.OfflineCheckTask;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.config.FileBackedSettings;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class FavoriteStore extends FileBackedSettings
{
	public static final FavoriteStore INSTANCE = new FavoriteStore();

	/**
	 * Answers from RebateCache.instance rather than the favorites map; populateList checks whether
	 * the two agree.
	 */
	public static int count()
	{
		return RebateCache.instance.entryCount();
	}

	public static boolean isFavorite(RebateItem item)
	{
		return RebateCache.instance.containsEntry(item.type, item.id);
	}

	/**
	 * Insertion order is kept, so encode writes favourites in the order added; re-adding a key
	 * replaces the item in place.
	 */
	public LinkedHashMap<Long, RebateItem> favorites = new LinkedHashMap<>();

	final synchronized void saveFavorites()
	{
		this.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "fav.dat", "readfav");
	}

	synchronized void addFavorite(RebateItem item)
	{
		// The cache is updated first, then the map, and the whole file is rewritten on every add.
		RebateCache.instance.addEntry(item.type, item.id);
		favorites.put(RebateList.makeKey(item.type, item.id), item);
		saveFavorites();
	}

	final synchronized void removeFavorite(RebateItem item)
	{
		RebateCache.instance.removeEntry(item.type, item.id);
		// The file is only rewritten when the map actually held the item; the cache entry is
		// removed either way.
		if (favorites.remove(RebateList.makeKey(item.type, item.id)) != null)
		{
			saveFavorites();
		}
	}

	public final synchronized void populateList(Context context, SearchWindow host)
	{
		if (RebateCache.instance.keysMatch(favorites))
		{
			host.items.addAll(favorites.values());
			host.refresh();
		}
		else
		{
			// Cache and map disagree here, so FavListTask runs behind a progress dialog with a
			// cancel button.
			TaskProgressDialog dialog = new TaskProgressDialog<>(context, R.string.prompt_processing, -1, null);
			OfflineCheckTask task = new OfflineCheckTask(null, false);
			DialogUtils.setCancelButton(context, dialog, new ConfirmClickListenerC(this, task, dialog));
			dialog.setTask(new FavListTask(this, task, context, host));
			dialog.show();
		}
	}

	@Override
	protected final synchronized void decode(Context context, byte data[]) throws IOException
	{
		// The map is cleared before parsing and the new map is assigned only at the end, so if
		// reading throws part way the store is left empty.
		resetDefaults(context);
		byte buffer[] = new byte[8];
		ByteArrayInputStream in = new ByteArrayInputStream(data);
		if (in.read() != 0)
		{
			throw new IOException();
		}

		LinkedHashMap<Long, RebateItem> items = new LinkedHashMap<Long, RebateItem>();
		// Items with a duplicate key collapse to the last one read, kept in the first one's
		// position.
		int size = CommonUtils.readUnsignedShort(in, buffer);
		for (int i = 0; i < size; i++)
		{
			RebateItem item = RebateItem.fromStream(in, buffer);
			items.put(RebateList.makeKey(item.type, item.id), item);
		}

		this.favorites = items;
	}

	public final void addWithDialog(RebateItem item, Context context)
	{
		TaskProgressDialog dialog = new TaskProgressDialog<>(context, R.string.prompt_processing, -1, null);
		OfflineCheckTask task = new OfflineCheckTask(null, false);
		DialogUtils.setCancelButton(context, dialog, new ConfirmClickListenerB(this, task, dialog));
		dialog.setTask(new FavRemoveTask(this, item, task, context));
		dialog.show();
	}

	public final synchronized boolean restoreFavorites(Context context)
	{
		// A failed load clears the favourites and returns false.
		if (!this.load(context, new File(PathUtils.getNotesPath() + "fav.dat")))
		{
			resetDefaults(context);
			return false;
		}
		else
		{
			return true;
		}
	}

	@Override
	protected final synchronized void resetDefaults(Context context)
	{
		favorites.clear();
	}

	@Override
	protected final synchronized byte[] encode()
	{
		ByteArrayOutputStream out;
		(out = new ByteArrayOutputStream(1024)).write(0);
		byte buffer[] = new byte[8];
		try
		{
			CommonUtils.writeUnsignedShort(out, favorites.size(), buffer);
			Iterator<RebateItem> iter = favorites.values().iterator();
			while (iter.hasNext())
			{
				RebateItem item =  iter.next();
				item.write(out, buffer);
			}

		}
		catch (Exception ex)
		{
		}
		return out.toByteArray();
	}
}
