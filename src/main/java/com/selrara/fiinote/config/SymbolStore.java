/*
 * Holds the user's symbol characters, stored in symbols.txt in the notes folder, in one instance
 * that load creates or reuses and clears when loading fails. A null symbols array stands for
 * AppSettings.symbolChars, which getSymbols returns instead. saveSymbols stores null when the
 * trimmed text is empty or exactly equals the defaults. It then writes under the sync-state lock
 * and the store's lock and stamps baseRevision. setText writes without the default check or the
 * sync-state update.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.widget.Toast;

import com.selrara.fiinote.storage.notes.SyncState;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.UnsupportedEncodingException;

public final class SymbolStore extends FileBackedSettings
{
	private static SymbolStore instance;
	private char[] symbols;

	public static SymbolStore getInstance()
	{
		return instance;
	}

	public static boolean load(Context context)
	{
		if (instance == null)
		{
			instance = new SymbolStore();
		}

		if (!instance.load(context, new File(PathUtils.getNotesPath() + "symbols.txt")))
		{
			instance = null;
			return false;
		}
		else
		{
			return true;
		}
	}

	public static void release()
	{
		instance = null;
	}

	/**
	 * The comparison with the defaults is case-sensitive, unlike in the shortcut store.
	 */
	public final void saveSymbols(Context context, String text)
	{
		if (text != null)
		{
			text = text.trim();
			if (text.length() == 0)
			{
				text = null;
			}
			else if ((new String(AppSettings.symbolChars)).equals(text))
			{
				text = null;
			}
		}

		SyncState syncState = SyncState.getInstance();
		if (syncState != null)
		{
			synchronized (syncState.lock)
			{
				synchronized (this.lock)
				{
					if (text != null && text.length() != 0)
					{
						this.symbols = text.toCharArray();
					}
					else
					{
						this.symbols = null;
					}

					if (this.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "symbols.txt", "symbols"))
					{
						// A missing sync state or a failed write falls through to the error toast.
						syncState.baseRevision = System.currentTimeMillis();
						syncState.save(true);
						return;
					}
				}
			}
		}

		Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}

	@Override
	protected final void decode(Context context, byte[] data) throws UnsupportedEncodingException
	{
		// The whole trimmed text becomes the symbol set, newlines inside it included.
		String text = (new String(data, "UTF-8")).trim();
		if (text.length() == 0)
		{
			this.symbols = null;
		}
		else
		{
			this.symbols = text.toCharArray();
		}
	}

	public final boolean setText(String text)
	{
		Object lock = this.lock;
		synchronized (lock)
		{
			if (text != null && text.length() != 0)
			{
				try
				{
					this.decode(null, text.getBytes("UTF-8"));
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				this.symbols = null;
			}

			return this.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "symbols.txt", "symbols");
		}
	}

	@Override
	protected final void resetDefaults(Context context)
	{
		this.symbols = null;
	}

	@Override
	protected final byte[] encode()
	{
		byte[] data = null;
		String text = this.getText();
		if (text != null)
		{
			try
			{
				data = text.getBytes("UTF-8");
			}
			catch (Exception e)
			{
			}
		}

		return data;
	}

	public final char[] getSymbols()
	{
		// Returns AppSettings.symbolChars itself when nothing custom is stored.
		char[] result = this.symbols;
		if (result == null)
		{
			result = AppSettings.symbolChars;
		}

		return result;
	}

	public final String getText()
	{
		char[] current = this.symbols;
		return current == null ? null : new String(current);
	}
}
