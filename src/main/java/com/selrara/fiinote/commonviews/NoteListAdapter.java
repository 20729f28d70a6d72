/*
 * Adapts a list of ListEntry objects into single-line text rows for notes. The text of each row
 * depends on the note's kind: a system name, an italic folder name for read-only notes, a locked
 * note's title, or a page preview from the host activity's cache. That text then gets a colored
 * date badge at the front, a leading marker for cached entries, and a trailing marker for starred,
 * tagged or system notes. The adapter keeps the caller's list rather than a copy, so clear also
 * empties the caller's list.
 */
package com.selrara.fiinote.commonviews;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.pagecache.PageEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.theme.ThemeUtil;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;

import java.util.ArrayList;

public final class NoteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<ListEntry> items;
	private final Activity activity;
	
	public NoteListAdapter(Context context, ArrayList<ListEntry> entries) {
		super();
		this.items = entries;
		// The context may be a theme wrapper. Its base has to be an Activity, because getView uses
		// that activity's page cache.
		activity = (Activity) CommonUtils.getBaseContextIfThemed(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ListEntry getItemAt(int pos) {
		// Only the upper bound is checked, so a negative position still reaches items.get.
		if (pos < items.size()) {
			return items.get(pos);
		} else {
			return null;
		}
	}

	public void clear() {
		items.clear();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int pos) {
		return getItemAt(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The id is just the position, so it changes whenever items shift.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View v = convertView;
		// With an empty list, convertView is returned untouched and no text is bound.
		if (!items.isEmpty()) {
			if (v == null) {
				v = ViewInflater.inflate(inflater, android.R.layout.simple_list_item_1);
			}
            
			ListEntry e = getItemAt(pos);
			TextView tv = (TextView) v.findViewById(android.R.id.text1);
			tv.setTextColor(ThemeUtil.getTextColor());
			
			FiiSpannableStringBuilder buf = null;
			if (e.note != null) {
				// Checks go in this order: system notes, then read-only notes, then all others.
				if (e.note.isSystem) {
					String rawString = e.note.displayName(true);
					buf = new FiiSpannableStringBuilder(rawString);
				} else if (e.note.readOnly) { 
					// Read-only notes show only the last path part of their folder's description,
					// with an italic span over all of it.
					buf = new FiiSpannableStringBuilder(
							CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(activity, NoteRegistry.stripSection(e.note.folder))));
					buf.setSpan(new ItalicSpan(), 0, buf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					String t = e.note.displayName(false);
					// A locked note with a non-null name shows that name. Every other note shows
					// its cached preview, falling back to displayName(true).
					if (t == null || !e.note.locked) {
						PageEntry tof = null;
						// Each supported activity type keeps its own cache. Any other host gives
						// no preview, so the name fallback is used.
						if (activity instanceof BrowserActivity) {
							tof = ((BrowserActivity)activity).cache.getPage(e.note);
						} else if (activity instanceof FiiNote) {
							tof = ((FiiNote)activity).cache.getPage(e.note);
						} else if (activity instanceof CalendarActivity) {
							tof = ((CalendarActivity)activity).imageCache.getPage(e.note);
						}
						
						if (tof != null && tof.preview != null) {
							buf = new FiiSpannableStringBuilder(tof.preview);
						} else {
							buf = null;
						}
						
						if (buf == null) {
							String rawString = e.note.displayName(true);
							buf = new FiiSpannableStringBuilder(rawString);
						}
					} else {
						buf = new FiiSpannableStringBuilder(t);
					}
				}
			}

			// The text size, 14 dp, is set on the paint at every bind, so recycled rows cannot
			// keep a stale size.
			tv.getPaint().setTextSize(AppSettings.density * 14);
			if (buf != null) {
				// buf is non-null only when the entry has a note, so the uses of e.note below are
				// reached only with a note present.
				if (buf.length() > 0 && LinkStore.INSTANCE.hasLinkFor(e.note)) {
					buf = LinkStore.newBuilder(buf);
				}
				// The trailing space stays outside the badge spans, which end at length - 1, so it
				// acts as an unstyled gap before the text.
				String dateLabel = CommonUtils.formatDayMonthFromMillis(
						NotePreferences.getInstance().localeIndex, e.note.date) + " ";
				buf.insert(0, dateLabel);
				// The background, white text and 0.8 size spans all cover the same badge range.
				buf.setSpan(new BackgroundColorSpan(0xff33b3e2), 0, dateLabel.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				buf.setSpan(new ForegroundColorSpan(0xffffffff), 0, dateLabel.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				buf.setSpan(new RelativeSizeSpan(0.8f), 0, dateLabel.length() - 1,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// The object replacement character holds the MarkerSpan, which draws in place of
				// the character.
				if (e.cached) {
					buf.insert(0, "\ufffc");
					buf.setSpan(
							new MarkerSpan(12, 0, null),
							0, 1,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				if (e.note.starred
						|| e.note.hasTags
						|| e.note.isSystem) {
					buf.append('\ufffc');
					// Marker code priority: system (15), then tags (11), then starred (5). The
					// paint's font metrics are passed so the marker can size itself to the text.
					buf.setSpan(new MarkerSpan(e.note.isSystem ? 15
							: (e.note.hasTags ? 11
									: 5), 0xffffffff,
							tv.getPaint().getFontMetricsInt()), buf.length() - 1,
							buf.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// Rows use the shared editor line height, so list text spacing matches the editor.
				buf.setLineHeight(FiiEditableFactory.lineHeight);
			}
			
			tv.setPadding(0, (int)(5 * AppSettings.density), 0, (int)(5 * AppSettings.density));
			tv.setText(buf);
		}
		return v;
	}

}
