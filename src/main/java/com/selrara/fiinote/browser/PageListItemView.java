/*
 * Draws one row of the page browser list straight onto a canvas: a note, a search hit, a folder
 * with its next date, a section header or a "more results" row. bind() turns the entry into
 * fields: text, subtitle, thumbnail path, date labels, the match flag and cached font metrics. It
 * also sets the row height and invalidates the view. onDraw() reads only those fields and the
 * shared Paints and AppSettings state, so it draws nothing until bind has set item. The static
 * formatDateLabel fills a template's "%2" placeholder with a relative time; bind uses it, and
 * other callers can too.
 */
package com.selrara.fiinote.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.pagecache.PageEntry;
import com.selrara.fiinote.pagecache.PageSpanEntry;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class PageListItemView extends View {

	/**
	 * bind measures these only when dateLabel is non-null; otherwise a recycled view keeps the
	 * values from an earlier bind, and onDraw uses them to place the date line.
	 */
	private float ascent, descent, dateWidth;
	/**
	 * One paint is shared by every drawing step, so each step sets its own size, colour, alignment
	 * and skew before drawing.
	 */
	private TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private FiiSpannableStringBuilder text;
	private ListEntry item;
	private Typeface typeface;
	/**
	 * Set from the cache entry's hasText and passed unchanged as the last argument of
	 * MyStaticLayout.newStaticLayout.
	 */
	private boolean matched;
	/**
	 * A null thumbPath means no thumbnail is drawn; subtitle replaces the modified label only for
	 * some page types in onDraw.
	 */
	private String subtitle, thumbPath;
	private int textColor;
	private String modifiedLabel, dateLabel;
	private boolean checkable, checked;
	/**
	 * The cast in the constructor means this view can only be inflated with a BrowserActivity
	 * context; any other context throws ClassCastException.
	 */
	final BrowserActivity browser;
	
	public PageListItemView(Context context, AttributeSet attr) {
		super(context, attr);
		this.setDrawingCacheEnabled(false);
		this.browser = (BrowserActivity) context;
		this.textPaint.linkColor = AppSettings.getInstance(null).linkColor;
	}
	/**
	 * Returns the month and day zero-padded to two digits: for 7 March, localeIndex 1 gives
	 * "07-03" and any other index gives "03-07". The index is 0 when there is no NotePreferences
	 * instance.
	 */
	private static String formatDay(long date) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		int d = c.get(Calendar.DAY_OF_MONTH);
		int m = c.get(Calendar.MONTH) + 1;
		String dd = d < 10 ? "0" + d : d + "";
		final int localeIndex = NotePreferences.getInstance()!=null?NotePreferences.getInstance().localeIndex:0;
		return localeIndex==1?(dd + "-" + (m < 10 ? "0" + m : m + "")):((m < 10 ? "0" + m : m + "") + "-" + dd);
	}
	
	/**
	 * Replaces "%2" in the template with a time and "today" for a date on the current calendar
	 * day, with "yesterday" for the day before, and otherwise with the date in the configured
	 * pattern. A zero date gives an empty string whatever the template.
	 */
	public static String formatDateLabel(Context context,String lastActivity,long date){
		if (date != 0) {
			String now = "";
			Calendar c1 = Calendar.getInstance();
			int y1=c1.get(Calendar.YEAR),m1=c1.get(Calendar.MONTH), d1=c1.get(Calendar.DAY_OF_MONTH);
			// The same Calendar is reused: today's year, month and day must be read before it is
			// moved to the given date, or both triples would match.
			c1.setTimeInMillis(date);
			
			int y2=c1.get(Calendar.YEAR),m2=c1.get(Calendar.MONTH), d2=c1.get(Calendar.DAY_OF_MONTH);
			if (y1==y2&&m1==m2&&d1==d2) {
				
				int h = c1.get(Calendar.HOUR_OF_DAY);
				int mm = c1.get(Calendar.MINUTE);
				if (NotePreferences.getInstance()!=null&&NotePreferences.getInstance().use12Hour) {
					// 12-hour form maps hour 0 to 12 and 13..23 down by 12, so 14:05 becomes
					// "02:05 PM" and 00:30 becomes "12:30 AM". AM or PM comes from the unmodified
					// HOUR_OF_DAY.
					if (h==0) {
						h = 12;
					} else if (h>12) {
						h -= 12;
					}
					String hh = h < 10 ? "0" + h : h + "";
					String mmm = mm < 10 ? ":0"+mm : ":"+mm;
					hh +=mmm;
					if (c1.get(Calendar.HOUR_OF_DAY)<12) {
						hh+=" AM";
					} else {
						hh+=" PM";
					}
					now = hh;
				} else {
					String hh = h < 10 ? "0" + h : h + "";
					String mmm = mm < 10 ? ":0" + mm : ":" + mm;
					hh += mmm;
					now = hh;
				}
				now = now +" "+context.getString(R.string.today);
			} else {
				
				// the day after the given date is today, so the date was yesterday
				c1.add(Calendar.DATE, 1);
				// Calendar.add rolls over month and year ends, so 31 December plus one day
				// compares as 1 January.
				int y10=c1.get(Calendar.YEAR),m10=c1.get(Calendar.MONTH), d10=c1.get(Calendar.DAY_OF_MONTH);
				if (y10==y1&&m10==m1&&d10==d1) {
					now = context.getString(R.string.yesterday);
				} else {
				
					// Falls back to the first built-in date format when no pattern has been
					// chosen.
					now = DateFormat.format(NotePreferences.datePattern==null
							?AppSettings.dateFormats[0]:NotePreferences.datePattern,date)+"";
				}
			}
			lastActivity = lastActivity.replace("%2", now);
		} else {
			lastActivity = "";
		}
		return lastActivity;
	}
	
	/**
	 * Resolves the entry into drawing fields on a recycled view, then sets the height of the view
	 * with id page inside convertView. Mode 2 and the note's locked and read-only flags decide
	 * whether the title, a cached preview or both are shown.
	 */
	public final void bind(View convertView, ListEntry entry, int pos, int mode, boolean checkable, Typeface typeface,
			int textColor,boolean checked) {
		
		this.item = entry;
		this.checkable = checkable;
		this.checked = checked;
		
		// Every derived field is cleared first so a recycled row never shows the previous entry's
		// text, thumbnail or labels.
		text = null;
		subtitle = null;
		thumbPath = null;
		matched = false;
		this.textColor = textColor;
		modifiedLabel = dateLabel = null;

		final PageListItemView pageView = (PageListItemView) convertView.findViewById(R.id.page);
		 
		final LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) pageView.getLayoutParams();

		// A note with an empty fileName is the "more results" row; onDraw draws it from item.level
		// alone, so nothing is resolved for it here.
		if (item.note == null || item.note.fileName != null && item.note.fileName.length() != 0) {
			if (item.note != null) {
								
				String path;
				// System notes show their full display name, plus a thumbnail only if the file is
				// on disk.
				if (item.note.isSystem) {
					path = item.note.displayName(true);
					text = new FiiSpannableStringBuilder(path);
					thumbPath = item.note.thumbnailPath();
					
					if (!new File(thumbPath).exists()) {
						thumbPath = null;
					}
				} else if (item.note.readOnly) {
					
					text = new FiiSpannableStringBuilder(CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(browser,NoteRegistry.stripSection(item.note.folder))));
					text.setSpan(new ItalicSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					thumbPath = null;
					
				} else {

					// The short display name may be null; it is kept as the subtitle unless a
					// branch below clears it.
					path = item.note.displayName(false);
					this.subtitle = path;
					
					// In mode 2 without a short name, the full name is put on its own line above
					// the cached preview. With a short name, only that name and the note's
					// thumbnail are shown.
					if (mode==2) {
						if (path == null) { 
							path = item.note.displayName(true);
							// The page cache can return no entry or an entry without a preview;
							// either way the text falls back to the full display name.
							PageEntry e = ((BrowserActivity)browser).cache.getPage(item.note);
							if (e!=null&&e.preview!=null){
								text = new FiiSpannableStringBuilder(e.preview);
								text.insert(0, path+"\n");
								matched = e.hasText;
							}
							if (e!=null) {
								thumbPath = e.thumbnailPath;	
							}
							if (text==null) {
								text = new FiiSpannableStringBuilder(path);
							}
						} else {
							text = new FiiSpannableStringBuilder(path);
							thumbPath = item.note.thumbnailPath();
							if (!new File(thumbPath).exists()) {
								thumbPath = null;
							}
						}
					} else {
						// Locked notes never show the cached preview, only a name and the
						// thumbnail file if it exists.
						if (item.note.locked) {
							text = new FiiSpannableStringBuilder(path != null ? path : item.note.displayName(true));	
							subtitle = null;
							thumbPath = item.note.thumbnailPath();
							if (!new File(thumbPath).exists()) {
								thumbPath = null;
							}
						} else {
							// Unlocked notes outside mode 2 show the cached preview instead of a
							// title, falling back to the full display name.
							subtitle = null;
							PageEntry e = ((BrowserActivity)browser).cache.getPage(item.note);
							if (e!=null&&e.preview!=null){
								text = new FiiSpannableStringBuilder(e.preview);
								matched = e.hasText;
							}
							if (e!=null) {
								thumbPath = e.thumbnailPath;
							}
							if (text==null) {
								path = item.note.displayName(true);
								text = new FiiSpannableStringBuilder(path);
							}
						}
					}
				}
				// When LinkStore has a link for the note, the thumbnail is dropped and the text is
				// rebuilt through LinkStore.newBuilder.
				if (text.length()>0&&LinkStore.INSTANCE.hasLinkFor(item.note)){
					thumbPath = null;
					text = LinkStore.newBuilder(text);
				}
				// object replacement characters carry the marker icons
				if (item.cached) {
					// Inserted at index 0, so the cached marker is always the first character,
					// ahead of the title.
					text.insert(0, "\ufffc");
					text.setSpan(new MarkerSpan(12,0,null), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				// A trailing marker uses code 15 for system notes and 11 for tagged ones.
				if (item.note.hasTags||item.note.isSystem) {
					text.append('\ufffc');
					text.setSpan(new MarkerSpan(item.note.isSystem?15:11,0,null), text.length()-1, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				final long lastActivity = item.note.lastActivity();
				modifiedLabel = formatDateLabel(browser,browser.getString(R.string.prompt_pager_modified),lastActivity);

				dateLabel = formatDay(item.note.date);
			} else if (item.key!=null){
				// A search hit takes its preview from the span cache, keyed by section, key, range
				// and scroll position, and its title and dates from the registry entry. If both
				// are missing, text stays null and onDraw draws no body text.
				PageSpanEntry e = browser.cache.getSpan(item.summary,item.key, item.startPos, item.endPos, 
						item.scrollPos);
				
				if (e!=null&&e.preview!=null) {

					text = new FiiSpannableStringBuilder(e.preview);
					matched = e.hasText;
				}
				if (e!=null) {
					thumbPath = e.thumbnailPath;
				}
				final NoteEntry note = NoteRegistry.storeOf(item.summary).getEntry(item.key);
				if (text==null&&note!=null) {
					text = new FiiSpannableStringBuilder(note.displayName(true));
				}
				if (note!=null) {
					final long lastActivity = note.lastActivity();
					subtitle = note.displayName(false);
					modifiedLabel = formatDateLabel(browser,browser.getString(R.string.prompt_pager_modified),lastActivity);

					dateLabel = formatDay(note.date);
				}
			}  else if (item.folder!=null){
				// A folder row shows its time and day as the date label, then the title and a
				// second line describing how long until the next date.
				dateLabel = item.folder.formatTimeWithDay(browser);
				String title = item.folder.displayTitle(browser);
				long diff = 0;
				Date date = item.folder.nextDate();
				if (date!=null){
					// diff is in milliseconds; with a missing or past next date it stays at or
					// below 0 and the age line is empty.
					diff = date.getTime()-System.currentTimeMillis();
				}
				String age = "";
				if (diff>0){
					age = item.folder.describePrompt(browser,diff);
				} 

				text = new FiiSpannableStringBuilder(title+"\n"+age);
			}
		}
		
		if (text!=null) {
			text.setLineHeight(FiiEditableFactory.lineHeight);
		}
		// The typeface is only set on the paint when it differs from the last bind.
		if (this.typeface != typeface) {
			this.typeface = typeface;
			textPaint.setTypeface(typeface);
		}
		// The metrics are taken at 13dp, the size of the date line in onDraw. dateWidth is the
		// width of "00-00" plus 6dp, a fixed column for the label beside it whatever the actual
		// digits.
		if (dateLabel!=null) {
			textPaint.setTextSize(13 * AppSettings.density);
			dateWidth = textPaint.measureText("00-00")+(6 * AppSettings.density);
			final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			ascent = fontMetrics.ascent;
			descent = fontMetrics.descent;
		}
		int height;
		// Rows are 30dp for the first row that has neither folder nor key, and for nested rows
		// with an empty key; all others are 88dp. For example, at density 2 the heights are 60 and
		// 176 pixels.
		if ((item.folder == null&&item.key==null&&pos == 0)||(item.level>0&&item.key!=null&&item.key.length()==0)) {
			height = (int) (30 * AppSettings.density);
		} else {
			height = (int) (88 * AppSettings.density);
		}
		// Layout params are set only when the height changes, so rebinding a row of the same kind
		// requests no new layout.
		if (pagerParams.height != height) {
			pagerParams.height = height;
			pageView.setLayoutParams(pagerParams);
		}

		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (item == null) {
			return;
		}
		// "More results" row: level 0 draws plain text, while a positive level draws a tinted icon
		// followed by that count.
		if (item.note!=null&&(item.note.fileName==null||item.note.fileName.length() == 0)) {
			int count = item.level;
			Paints.hairlinePaint.setColor(Paints.colorMid);
			canvas.drawLine(0, 1, getWidth(), 1, Paints.hairlinePaint);
			float x = 10 * AppSettings.density;
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(13 * AppSettings.density);
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			textPaint.setColor(textColor);
			float baseline = 6 * AppSettings.density - fontMetrics.ascent;
			if (count == 0) {
				canvas.drawText(browser.getString(R.string.more_results), x, baseline + 7 * AppSettings.density, textPaint);
			} else {
				// The drawable is copied and mutated so the colour filter does not tint other
				// users of the same resource.
				Drawable imgLink = getResources().getDrawable(R.drawable.fav_w).getConstantState().newDrawable().mutate();
				imgLink.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
				float len = 13 * AppSettings.density;
				imgLink.setBounds((int) x, (int) (14 * AppSettings.density), (int) (x+len), (int) (14 * AppSettings.density+len));
				imgLink.draw(canvas);
				canvas.drawText(count + "  " + browser.getString(R.string.more_results), x + (3 * AppSettings.density + len), baseline + 7
						* AppSettings.density, textPaint);
			}
		} else if (item.hint!=null) {
			// When colorFg is opaque black the band and lines use dark translucent tones;
			// otherwise they use light ones.
			Paints.fillPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x0d000000 : 0x15ffffff);
			canvas.drawRect(0, getHeight() - 28 * AppSettings.density, getWidth() - (0), getHeight(), Paints.fillPaint);
			textPaint.setColor(Paints.colorDim);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(13 * AppSettings.density);
			canvas.drawText(item.hint.length()==0?NoteRegistry.sectionPath(getContext(), item.summary):item.hint, 10 * AppSettings.density, getHeight() - 9
					* AppSettings.density, textPaint);
		
			Paints.hairlinePaint.setColor(Paints.colorFg == 0xFF000000 ? 0x16000000 : 0x16ffffff);
			canvas.drawLine(0, getHeight() - 28 * AppSettings.density, getWidth() - (0), getHeight()
					- 28 * AppSettings.density, Paints.hairlinePaint);

			Paints.dotPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x14000000 : 0x14ffffff);
			canvas.drawLine(0, getHeight() - 27.5f * AppSettings.density, getWidth() - (0), getHeight()
					- 27.5f * AppSettings.density, Paints.dotPaint);
			Paints.dotPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x0f000000 : 0x0fffffff);
			canvas.drawLine(0, getHeight() - 26.5f * AppSettings.density, getWidth() - (0), getHeight()
					- 26.5f * AppSettings.density, Paints.dotPaint);
		} else {
			// Nested rows get a faint background tint and three stacked lines along the top edge.
			if (item.level>0) {
				canvas.drawColor(Paints.colorFg == 0xFF000000 ? 0x09000000 : 0x0effffff);
				Paints.hairlinePaint.setColor(Paints.colorFg == 0xFF000000 ? 0x0f000000 : 0x0fffffff);
				canvas.drawLine(0, 0, getWidth() + (0), 0, Paints.hairlinePaint);	
				Paints.dotPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x0e000000 : 0x0effffff);
				canvas.drawLine(0, .5f * AppSettings.density, getWidth() + (0), .5f * AppSettings.density, Paints.dotPaint);
			
				Paints.dotPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x0a000000 : 0x0affffff);
				canvas.drawLine(0, 1.5f * AppSettings.density, getWidth() + (0), 1.5f * AppSettings.density, Paints.dotPaint);
			}
			
			Paints.hairlinePaint.setColor(Paints.colorMid);
			canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, Paints.hairlinePaint);

			// maxr is the right edge of the text area; a drawn thumbnail moves it to the
			// thumbnail's left edge minus 8dp.
			float maxr = getWidth() - 22 * AppSettings.density;
			if (thumbPath != null) {
				File thumbFile = new File(thumbPath);
				if (thumbFile.exists()) {
					// Loading from the bitmap cache and drawing the bitmap both happen while
					// holding the cache instance's monitor.
					synchronized(BitmapCache.INSTANCE){
						// Note thumbnails are cached under "thumb" plus file name, "+" and folder;
						// other thumbnails under "thumb" plus the absolute path.
						CachedBitmap bmp = BitmapCache.INSTANCE.loadCached(
								thumbFile.getAbsolutePath(),
								Integer.MAX_VALUE,
								(int) (120 * AppSettings.density), null,
								item.note != null ? "thumb" + item.note.fileName + "+"
										+ item.note.folder : "thumb" + thumbFile.getAbsolutePath());
						if (bmp != null) {
							int mh = (int) (80 * AppSettings.density);
							int h = bmp.bitmap.getHeight();
							// Thumbnails shorter than 80dp are drawn at natural size, centred
							// vertically and at most 120dp wide. At density 2, a 200x100 bitmap
							// clips to 200x100 ending at maxr.
							if (h < mh) {
								int w = Math.min((int) (120 * AppSettings.density),
										bmp.bitmap.getWidth());
								float maxl = maxr - w;
								int y = getHeight() / 2;
								canvas.save();
								canvas.clipRect(maxl, y - h / 2, maxr, y
										+ h / 2);
								
								canvas.translate(maxl, y - h / 2);
								maxr = maxl - (8 * AppSettings.density);
		
							} else {
								// tall thumbnails are scaled down to 80dp high
								float s = (80 * AppSettings.density) / h;
								int w = Math.min(
										(int) (120 * AppSettings.density),
										(int) (bmp.bitmap.getWidth() * s));
								
								h = (int) (80 * AppSettings.density);
								float maxl = maxr - w;
								int y = getHeight() / 2;
								canvas.save();
								canvas.clipRect(maxl, y - h / 2, maxr, y
										+ h / 2);
								canvas.translate(maxl, y - h / 2);
								
								canvas.scale(s, s);
								maxr = maxl - (8 * AppSettings.density);
							}
							
							// Any failure while drawing the bitmap is caught, so restore still
							// runs and the text is drawn.
							try{
								canvas.drawBitmap(bmp.bitmap, Paints.matrix, Paints.blurPaint);
								
							}catch(Throwable e){
							}
							
							canvas.restore();
						}
					}

				} else {
					// When the thumbnail file is absent, a refresh task is queued for notes whose
					// own file still exists.
					if(browser instanceof BrowserActivity&&item.note!=null&&!item.note.isFileMissing()) {
						ThumbnailCache.getInstance().enqueue(new PageRefreshTask(this,item.note));
					}
						
				}
			}
	
			float minl = 10 * AppSettings.density;
			// Folder rows draw the date label at the top, then the title and age text below it.
			// That text is clipped above the bottom margin of 20dp for large text and 5dp
			// otherwise.
			if (item.folder!=null){
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setTextSize(13 * AppSettings.density);
				textPaint.setColor(textColor);
				canvas.drawText(dateLabel, minl, (6 * AppSettings.density - ascent), textPaint);
				float top = (6 * AppSettings.density - ascent)+descent;
				
				canvas.clipRect(
					minl,
					0,
					maxr,
					getHeight()
						- (AppSettings.getInstance(null).largeText ? 20
								* AppSettings.density
								: 5 * AppSettings.density));
				textPaint.setColor(Paints.colorFg);
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setTextSize((AppSettings.getInstance(null).largeText ? 22
						* AppSettings.density
						: 16 * AppSettings.density));
				try{
				StaticLayout l = MyStaticLayout.newStaticLayout(text,
						textPaint, (int) (maxr - minl),
						Layout.Alignment.ALIGN_NORMAL, 1.35f, 0f, false,matched);
				
				canvas.translate(minl, top + 7 * AppSettings.density);
				
				l.draw(canvas);
				}catch(Exception e){
				}
			} else {
				String maxText;
				// maxText is the faint right-aligned caption near the bottom. For notes it starts
				// as the order number, prefixed with the section path when pageType is 5 and the
				// secPath reference test fails.
				if (item.note!=null){
					String secPath = NoteRegistry.baseSectionOf(item.summary);
					if (secPath=="##notes/"||browser.pageType!=5) {
						maxText = ""+item.note.order;
					} else {
						maxText = NoteRegistry.sectionPath(getContext(),item.summary)+" "+item.note.order;
					}
					secPath = NoteRegistry.stripSection(item.summary);
					
					// In pageType -1, notes from another notebook get their folder's name
					// prefixed, except for unfiled notes.
					if (browser.pageType==-1&&!item.summary.equals(browser.notebookPath)) {
						if (!secPath.equals("##unfiled")) {
							maxText = CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(getContext(),secPath))+" "+ maxText;
						}
					}
					// Checkable leaf rows draw a 16dp checkbox at the left edge and shift the rest
					// of the row 25dp right.
					if (checkable) {
						if(item.isLeaf()){
							Drawable imgCheck = browser.getResources().getDrawable(checked?R.drawable.checkbox_on:R.drawable.checkbox_off);
							int y = getHeight()/2;
							imgCheck.setBounds((int)(4*AppSettings.density), (int)(y-8*AppSettings.density), (int)(20*AppSettings.density), (int)(y+8*AppSettings.density));
							imgCheck.draw(canvas);
							minl+=25*AppSettings.density;
						}
					}
				} else {
					if (item.summary!=null) {
						maxText = NoteRegistry.sectionPath(getContext(),item.summary);
					} else {
						maxText = null;
					}
				}
			
				if (maxText != null) {
					textPaint.setColor(Paints.colorFg == 0xFF000000 ? 0x40000000 : 0x60ffffff);
					textPaint.setTextAlign(Paint.Align.RIGHT);
					textPaint.setTextSize(13 * AppSettings.density);
					canvas.drawText(maxText, maxr, getHeight() - 9
							* AppSettings.density, textPaint);
				}
				float starWidth = 0;
				// category is 1-based: 0 draws no star, and n tints the star with penColors[n-1].
				// starWidth pushes the date line right by the star and a 3dp gap.
				if (item.note!=null&&item.note.category!=0){
					final Drawable mutate = getResources().getDrawable(R.drawable.fav_fill).getConstantState().newDrawable().mutate();
					mutate.setColorFilter(AppSettings.penColors[item.note.category-1], PorterDuff.Mode.SRC_ATOP);
					float sz = 13*AppSettings.density;
					mutate.setBounds((int)minl,(int)(7 * AppSettings.density),(int)(minl+sz),(int)(7 * AppSettings.density+sz));
					mutate.draw(canvas);
					starWidth = 3*AppSettings.density+sz;
				}
				// dateLabel and modifiedLabel are set together in bind, so the date is drawn first
				// and the second label follows at dateWidth.
				if (modifiedLabel!=null) {
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.setTextSize(13 * AppSettings.density);
					textPaint.setColor(textColor);
					canvas.drawText(dateLabel, minl+starWidth, (6 * AppSettings.density - ascent), textPaint);
					// -1 is excluded explicitly because, as all bits set, it would pass both bit
					// tests. Types with bit 1 or 2 set, and type 4, show the italic subtitle
					// instead of the modified label.
					if (subtitle!=null&&browser.pageType!=-1&&((browser.pageType&2)==2||(browser.pageType&1)==1||browser.pageType==4)){
						textPaint.setColor(Paints.colorFg);
						textPaint.setTextSkewX(-.25f);
						canvas.drawText(subtitle, minl+starWidth+dateWidth, (6 * AppSettings.density - ascent), textPaint);
						textPaint.setTextSkewX(0);	
					} else {
						textPaint.setColor(Paints.colorFg==0xFF000000?0x50000000:0x60ffffff);
						textPaint.setTextSkewX(-.25f);
						canvas.drawText(modifiedLabel, minl+starWidth+dateWidth, (6 * AppSettings.density - ascent), textPaint);
						textPaint.setTextSkewX(0);	
					}
				}
				// The body text starts below the date line, or at the top edge when there is no
				// date line.
				float top = (6 * AppSettings.density - ascent)+descent;
				if (modifiedLabel==null) {
					top = 0;
				}
				if (text!=null){
				// The clip keeps the laid-out text out of the thumbnail, the caption column and
				// the bottom margin. It is never restored, since this is the last drawing step.
				canvas.clipRect(
						minl,
						top,
						maxr,
						getHeight()
							- (AppSettings.getInstance(null).largeText ? 20
									* AppSettings.density
									: 5 * AppSettings.density));
				textPaint.setColor(Paints.colorFg);
				textPaint.setTextAlign(Paint.Align.LEFT);
				textPaint.setTextSize((AppSettings.getInstance(null).largeText ? 22
						* AppSettings.density
						: 16 * AppSettings.density));
				try{
				StaticLayout l = MyStaticLayout.newStaticLayout(text,
						textPaint, (int) (maxr - minl),
						Layout.Alignment.ALIGN_NORMAL, 1.35f, 0f, false,matched);
				canvas.translate(minl, top + 7 * AppSettings.density);
				l.draw(canvas);
				}catch(Exception e){
				}
				}
			}  
		}
	}

}
