/*
 * Holds the user's shortcut lines, stored in shortcuts.txt in the notes folder, and turns a line
 * into text for insertion or preview. loadShortcuts creates or reuses the single instance and
 * drops it when loading fails. A null lines array stands for the defaults in AppSettings.defTerms,
 * which getLines returns instead. Each edit builds a new line list and normalizes it with
 * joinLines. If the result equals the defaults, ignoring case, it stores null. The edit then hands
 * the result to saveText, which writes the file under the sync-state lock and the store's lock.
 * toStyledText and toPreviewText expand one $TIME:pattern$ or $TAG:name$ marker.
 */
package com.selrara.fiinote.config;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.MarkerSpan;
import com.gartabex.freenote.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public final class ShortcutStore extends FileBackedSettings
{
	private static ShortcutStore instance;
	/**
	 * Null means no custom shortcuts; read through getLines.
	 */
	private String[] lines;
	/**
	 * Read from resources after a successful load and written as the first line of the file.
	 */
	public String utf8Header;

	public static FiiSpannableStringBuilder toStyledText(String text, boolean asTag)
	{
		// Anything after the last "##" is a comment, unless the "##" ends the text
		int index = text.lastIndexOf("##");
		// For example, "hi ##note" becomes "hi " and is no longer treated as a tag, while "abc##"
		// keeps its "##" because it sits at the very end.
		if (index != -1 && index != text.length() - 2)
		{
			text = text.substring(0, index);
			asTag = false;
		}

		// Only the first $TIME: is expanded, and when one is present a $TAG: marker stays plain
		// text.
		index = text.indexOf("$TIME:");
		FiiSpannableStringBuilder builder;
		if (index != -1)
		{
			try
			{
				// 36 is '$', which closes the date pattern
				int end = text.indexOf(36, index + 6);
				// A missing closing '$' (end is -1) or an empty pattern skips expansion and
				// returns the text unchanged; an invalid pattern makes SimpleDateFormat throw, and
				// the catch gives the same plain result.
				if (end > index + 6)
				{
					String suffix;
					if (end < text.length() - 1)
					{
						suffix = text.substring(end + 1);
					}
					else
					{
						// A marker that closes the text gets a trailing space instead.
						suffix = " ";
					}

					// For example, "Now $TIME:HH:mm$ ok" has index 4 and end 15, giving "Now "
					// plus the formatted time plus " ok"; the scale span then covers only the
					// formatted time.
					text = text.substring(0, index) + (new SimpleDateFormat(text.substring(index + 6, end)).format(new Date())) + suffix;
					builder = new FiiSpannableStringBuilder(text);
					SpanUtils.applyScale(builder, index, builder.length() - suffix.length(), 70, 0.0F);
					return builder;
				}
			}
			catch (Exception e)
			{
			}
			builder = new FiiSpannableStringBuilder(text);
			return builder;
		}
		else
		{
			int tagStart = text.indexOf("$TAG:");
			if (tagStart != -1)
			{
				try {
					// 36 is '$', which closes the tag name
					int tagEnd = text.indexOf(36, tagStart + 5);
					if (tagEnd > tagStart + 5)
					{
						String suffix;
						if (tagEnd < text.length() - 1)
						{
							suffix = text.substring(tagEnd + 1);
						}
						else
						{
							suffix = "";
						}

						// For example, "see $TAG:work$" has tagStart 4 and tagEnd 13, giving "see
						// #work" followed by U+FFFC and, since the suffix is empty, a space.
						builder = new FiiSpannableStringBuilder(tagStart == 0 ? "" : text.substring(0, tagStart));
						text = text.substring(tagStart + 5, tagEnd);
						builder.append('#').append(text);
						// U+FFFC is the object replacement character; it carries the MarkerSpan
						// and is left out of the scale span.
						builder.append('\ufffc');
						builder.setSpan(new MarkerSpan(6, 0, null), builder.length() - 1, builder.length(), 33);
						// The style span covers the tag and its marker character and is keyed by
						// "0_" and the trimmed tag name.
						SpanUtils.applyStyle(builder, tagStart, builder.length(), 1, "0_" + text.trim());
						SpanUtils.applyScale(builder, tagStart, builder.length() - 1, 70, 0.0F);
						if (suffix.length() == 0)
						{
							builder.append(' ');
							return builder;
						}
						else
						{
							builder.append(suffix);
							return builder;
						}
					}
				}
				catch (Exception e)
				{
				}
				// Reached when the closing '$' is missing, the name is empty or span setup throws.
				builder = new FiiSpannableStringBuilder(text);
			}
			else if (asTag)
			{
				// With no marker, asTag turns the whole text into a tag, built as in the $TAG:
				// case.
				builder = new FiiSpannableStringBuilder("#" + text);
				builder.append('\ufffc');
				builder.setSpan(new MarkerSpan(6, 0, null), builder.length() - 1, builder.length(), 33);
				SpanUtils.applyStyle(builder, 0, builder.length(), 1, "0_" + text.trim());
				SpanUtils.applyScale(builder, 0, builder.length() - 1, 70, 0.0F);
				builder.append(' ');
			}
			else
			{
				builder = new FiiSpannableStringBuilder(text);
			}

			return builder;
		}
	}

	public static ShortcutStore getInstance()
	{
		return instance;
	}

	/**
	 * Drops empty lines and lines starting with "##" and joins the rest with '\n'; for example,
	 * {"", "##c", " a ", "b"} gives "a\nb". Returns null for a null or empty array and "" when no
	 * line is kept. Entries scanned up to the first kept one are trimmed in place in the given
	 * array.
	 */
	public static String joinLines(String[] items)
	{
		if (items != null && items.length != 0)
		{
			StringBuilder builder = new StringBuilder();
			int i;
			for (i = 0; i < items.length; ++i)
			{
				items[i] = items[i].trim();
				if (items[i].length() > 0 && !items[i].startsWith("##"))
				{
					builder.append(items[i]);
					++i;
					break;
				}
			}

			while (i < items.length)
			{
				if (items[i].length() > 0 && !items[i].startsWith("##"))
				{
					builder.append('\n').append(items[i]);
				}

				++i;
			}

			return builder.toString();
		}
		else
		{
			return null;
		}
	}

	/**
	 * On failure the singleton is cleared, so getInstance returns null until a later load
	 * succeeds.
	 */
	public static boolean loadShortcuts(Context context)
	{
		if (instance == null)
		{
			instance = new ShortcutStore();
		}

		ShortcutStore store = instance;
		Object lock = store.lock;
		synchronized (lock)
		{
			if (!store.load(context, new File(PathUtils.getNotesPath() + "shortcuts.txt")))
			{
				instance = null;
				return false;
			}
			else
			{
				instance.utf8Header = context.getString(R.string.utf8_head);
				return true;
			}
		}
	}

	/**
	 * Uses the same marker parsing as toStyledText, but adds only scale spans, with 1.0F in place
	 * of 0.0F, and no tag style or marker character.
	 */
	public static FiiSpannableStringBuilder toPreviewText(String text)
	{
		// Anything after the last "##" is a comment, unless the "##" ends the text
		int index = text.lastIndexOf("##");
		if (index != -1 && index != text.length() - 2)
		{
			text = text.substring(0, index);
		}

		index = text.indexOf("$TIME:");
		if (index != -1)
		{
			try
			{
				// 36 is '$', which closes the date pattern
				int end = text.indexOf(36, index + 6);
				if (end > index + 6)
				{
					String suffix;
					if (end < text.length() - 1)
					{
						suffix = text.substring(end + 1);
					}
					else
					{
						suffix = " ";
					}

					text = text.substring(0, index) + (new SimpleDateFormat(text.substring(index + 6, end)).format(new Date())) + suffix;
					FiiSpannableStringBuilder builder = new FiiSpannableStringBuilder(text);
					SpanUtils.applyScale(builder, index, builder.length() - suffix.length(), 70, 1.0F);
					return builder;
				}
			}
			catch (Exception e)
			{
			}

			return new FiiSpannableStringBuilder(text);
		}

		index = text.indexOf("$TAG:");
		if (index != -1)
		{
			try
			{
				// 36 is '$', which closes the tag name
				int tagEnd = text.indexOf(36, index + 5);
				if (tagEnd > index + 5)
				{
					String suffix;
					if (tagEnd < text.length() - 1)
					{
						suffix = text.substring(tagEnd + 1);
					}
					else
					{
						suffix = "";
					}

					FiiSpannableStringBuilder builder = new FiiSpannableStringBuilder(index == 0 ? "" : text.substring(0, index));
					text = text.substring(index + 5, tagEnd);
					builder.append('#').append(text);
					SpanUtils.applyScale(builder, index, builder.length(), 70, 1.0F);
					if (suffix.length() == 0)
					{
						builder.append(' ');
						return builder;
					}
					else
					{
						builder.append(suffix);
						return builder;
					}
				}
			}
			catch (Exception e)
			{
			}

			return new FiiSpannableStringBuilder(text);
		}
		else
		{
			return new FiiSpannableStringBuilder(text);
		}
	}

	public static void release()
	{
		instance = null;
	}

	/**
	 * Locks the sync state before the store, the same order SymbolStore.saveSymbols uses. Null or
	 * empty text stores null, so the defaults apply. On success the sync state's lastPullTime is
	 * stamped and saved; a missing sync state or a failed write shows an error toast.
	 */
	private void saveText(Context context, String text)
	{
		SyncState syncState = SyncState.getInstance();
		if (syncState != null)
		{
			synchronized (syncState.lock)
			{
				synchronized (this.lock)
				{
					if (text != null && text.length() != 0)
					{
						this.lines = text.split("\\n+");
					}
					else
					{
						this.lines = null;
					}

					if (this.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "shortcuts.txt", "shortcuts"))
					{
						syncState.lastPullTime = System.currentTimeMillis();
						syncState.save(true);
						return;
					}
				}
			}
		}

		Toast.makeText(context, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
	}

	public final void removeChecked(Context context, SparseBooleanArray checked)
	{
		ArrayList<String> list = new ArrayList<>();
		String[] current = this.getLines();
		int count = current.length;

		int i;
		for (i = 0; i < count; ++i)
		{
			list.add(current[i]);
		}

		// Removing from the end keeps the remaining indices aligned with the checked positions.
		// Those positions refer to getLines, and so to the defaults when nothing custom is stored.
		for (i = list.size() - 1; i >= 0; --i)
		{
			if (checked.get(i))
			{
				list.remove(i);
			}
		}

		String joined = joinLines(list.toArray(new String[0]));
		String defaults = joinLines(AppSettings.defTerms);
		// Content equal to the defaults is stored as "no custom shortcuts"
		if (joined != null && defaults.equalsIgnoreCase(joined))
		{
			joined = null;
		}

		this.saveText(context, joined);
	}

	public final void moveChecked(Context context, SparseBooleanArray checked, int target)
	{
		ArrayList<String> list = new ArrayList<>();
		String[] current = this.getLines();
		int count = current.length;
		int i;

		for (i = 0; i < count; ++i)
		{
			list.add(current[i]);
		}

		count = list.size();
		LinkedList<String> moved = new LinkedList<>();

		// Walking backward with addFirst keeps the moved lines in their original order; for
		// example, [a,b,c,d] with 1 and 3 checked and target 0 gives [b,d,a,c].
		for (i = count - 1; i >= 0; --i)
		{
			if (checked.get(i))
			{
				moved.addFirst(list.get(i));
				list.remove(i);
			}
		}

		// target indexes the shortened list and must lie in 0..size, or addAll throws
		// IndexOutOfBoundsException.
		list.addAll(target, moved);

		String joined = joinLines(list.toArray(new String[0]));
		if (joined != null && joinLines(AppSettings.defTerms).equalsIgnoreCase(joined))
		{
			joined = null;
		}

		this.saveText(context, joined);
	}

	public final void setContent(Context context, String text)
	{
		if (text != null)
		{
			// Splitting on runs of newlines and joining drops blank and "##" lines before the text
			// is compared with the defaults.
			text = joinLines(text.trim().split("\\n+"));
			String defaults = joinLines(AppSettings.defTerms);
			if (text != null && defaults.equalsIgnoreCase(text))
			{
				text = null;
			}
		}

		this.saveText(context, text);
	}

	@Override
	protected final void decode(Context context, byte[] data) throws UnsupportedEncodingException
	{
		String text = new String(data, "UTF-8").trim();
		String[] parts;
		if (text.length() > 0)
		{
			parts = text.split("\\n+");
		}
		else
		{
			parts = null;
		}

		// Joining and then splitting again drops blank and "##" lines; text that keeps no line
		// leaves lines null, so the defaults apply.
		String[] result = null;
		if (parts != null)
		{
			String joined = joinLines(parts);
			if (joined != null && joined.length() != 0)
			{
				result = joined.split("\\n+");
			}
		}

		this.lines = result;
	}

	/**
	 * Unlike saveText, this writes without touching the sync state and shows no toast; the boolean
	 * reports whether the write succeeded.
	 */
	public final boolean updateText(String text)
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
				this.lines = null;
			}

			return this.saveFile(PathUtils.getNotesPath(), PathUtils.getNotesPath() + "shortcuts.txt", "shortcuts");
		}
	}

	@Override
	protected final void resetDefaults(Context context)
	{
		this.lines = null;
	}

	public final void prependLine(Context context, String line)
	{
		String[] current = this.getLines();
		// The new line goes first, ahead of the current or default lines.
		String[] extended = new String[current.length + 1];
		System.arraycopy(current, 0, extended, 1, current.length);
		extended[0] = line;
		String joined = joinLines(extended);
		if (joined != null && joinLines(AppSettings.defTerms).equalsIgnoreCase(joined))
		{
			joined = null;
		}

		this.saveText(context, joined);
	}

	@Override
	protected final byte[] encode()
	{
		// Null lines give null text and so null data.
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

	public final String[] getLines()
	{
		// Returns AppSettings.defTerms itself when nothing custom is stored.
		String[] result = this.lines;
		if (result == null)
		{
			result = AppSettings.defTerms;
		}

		return result;
	}

	public final String getText()
	{
		Object lock = this.lock;
		synchronized (lock)
		{
			String text;
			if (this.lines == null)
			{
				text = null;
			}
			else
			{
				// The written file starts with the utf8_head string line, a ## comment that decode
				// drops through joinLines.
				text = this.utf8Header + "\n" + joinLines(this.lines);
			}

			return text;
		}
	}
	public final String[] getItems()
	{
		return getLines();
	}
}
