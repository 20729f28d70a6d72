/*
 * Draws one row of a note list for a ListEntry, which can be a hint line, a note, an alarm-like
 * folder entry, or a text span found by key. onTypefaceChanged binds the entry: it builds the
 * row's spannable text from a page-cache preview or a display name, adds marker spans, records
 * alarm state and updates the typeface, then invalidates. onDraw reads that state to draw a
 * category bar, an optional alarm icon, a dashed underline, a small grey right-aligned label and
 * the clipped text. The two paints are static and shared by every row, so onDraw sets color,
 * alignment and size before each use.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.pagecache.PageEntry;
import com.selrara.fiinote.pagecache.PageSpanEntry;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

public class PageListItemView extends View implements TypefaceListener
{
	private final Context context;
	
	public PageListItemView(Context context,AttributeSet attrs) 
	{
        super(context, attrs);
        setDrawingCacheEnabled(false);
        
        this.context=context;
        
        // The dashed stroke paint is built once, by the first row constructed, and reused by all
        // later rows.
        if(strokePaint==null)
        {
	        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        strokePaint.setColor(0x87808080);
	        strokePaint.setStyle(Paint.Style.STROKE);
	        strokePaint.setStrokeWidth(1f*AppSettings.density);
	        strokePaint.setPathEffect(new DashPathEffect(new float[]{1f*AppSettings.density,1f*AppSettings.density}, 0));
        }
        
        textPaint.linkColor=AppSettings.getInstance(null).linkColor;
        
        textPaint.setTextSize(18f*AppSettings.density);
        textAscent=textPaint.getFontMetrics().ascent;
    }
	
	/**
	 * Must run before the row shows content, because onDraw returns early while item is null.
	 */
	@Override
	public final void onTypefaceChanged(ListEntry item, Typeface typeface) {
		
		this.item=item;
		this.indented=false;
		text=null;
		fromCache=false;
		
		if(item.note!=null)
       	{
			if(item.note.isSystem)
			{
				String fname = item.note.displayName(true);
				text=new FiiSpannableStringBuilder(fname);
			}
			else if(item.note.readOnly){
				String fname = NoteRegistry.describeFolder(context, NoteRegistry.stripSection(item.note.folder));
				text=new FiiSpannableStringBuilder(CommonUtils.getFileNameFromPath(fname));
				text.setSpan(new ItalicSpan(), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			else
			{
				PageEntry pe = null;
				String fname=item.note.displayName(false);
				if(fname!=null&&item.note.locked)
				{
					text=new FiiSpannableStringBuilder(fname);
				}
				else
				{
					if(context instanceof BrowserActivity)
						pe = (((BrowserActivity) context).cache).getPage(item.note);
					else if(context instanceof CalendarActivity)
						pe= (((CalendarActivity) context).imageCache).getPage(item.note);
	
					if (pe != null&&pe.preview!=null) {
						text = new FiiSpannableStringBuilder(pe.preview);
						fromCache=pe.hasText;
					}
	
					if (text == null) 
					{
						fname=item.note.displayName(true);
						text = new FiiSpannableStringBuilder(fname);
					}
				}
			}
			// Only non-empty text is passed to LinkStore.newBuilder, and the builder it returns
			// replaces the current text.
			if(text.length()>0&&LinkStore.INSTANCE.hasLinkFor(item.note))
    		{
            	text=LinkStore.newBuilder(text);
    		}
			// Cached entries get a leading object-replacement character that carries a MarkerSpan.
			if(item.cached)
			{
				text.insert(0, "\ufffc");
				text.setSpan(new MarkerSpan(12, 0, null), 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
			// Only one trailing marker is added, and the value is chosen in this order: system
			// first, then tags, then rich.
			if(item.note.rich||item.note.hasTags||item.note.isSystem)
			{
				text.append('\ufffc');
				text.setSpan(new MarkerSpan(item.note.isSystem?15:item.note.hasTags?11:5, 0, null), text.length()-1, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			
       	}
		else if(item.folder!=null)
		{
			text=new FiiSpannableStringBuilder(item.folder.displayTitle(context));		
			Calendar c=Calendar.getInstance();
			int year=c.get(Calendar.YEAR);
			int month=c.get(Calendar.MONTH);
			int day=c.get(Calendar.DATE);
			int hour=c.get(Calendar.HOUR_OF_DAY);
			int minute=c.get(Calendar.MINUTE);
			// alarmDone is taken from the clock at bind time, not at draw time, so the icon onDraw
			// chooses reflects when the row was bound.
			this.alarmDone=item.folder.isBefore(year, month, day, hour, minute);
		}
		else if(item.key!=null)
		{
			// For key entries the cached span preview is used as it is, not copied into a new
			// builder.
			PageSpanEntry pe = null;
			
			if(context instanceof BrowserActivity)
				pe = (((BrowserActivity) context).cache).getSpan(item.summary,item.key,item.startPos,item.endPos,item.scrollPos);
			else if(context instanceof CalendarActivity)
				pe= ((((CalendarActivity) context).imageCache).getSpan(item.summary,item.key,item.startPos,item.endPos,item.scrollPos));

			if (pe != null) {
				text = pe.preview;
				fromCache=pe.hasText;
			}
			
			// If neither cache has a preview and no entry matches the key, text stays null and
			// onDraw draws no text for this row.
			if(text==null)
			{
				NoteEntry le=NoteRegistry.storeOf(item.summary).findEntry(item.key);
				if(le!=null)
					text=new FiiSpannableStringBuilder(le.displayName(true));
			}			
		}
		
		if(text!=null)
			text.setLineHeight(FiiEditableFactory.lineHeight);

		// Metrics are recomputed only when a different typeface arrives, which avoids refetching
		// font metrics on every bind.
		if (this.typeface != typeface) {
			this.typeface = typeface;
			textPaint.setTypeface(typeface);
			textPaint.setTextSize(18f*AppSettings.density);
			textAscent=textPaint.getFontMetrics().ascent;
		}

		invalidate();
	}
	
	private float textAscent;
	private ListEntry item;
	private boolean alarmDone;
	private boolean indented;
	private FiiSpannableStringBuilder text;
	private boolean fromCache;
	
	private Typeface typeface;
	
    private static Paint strokePaint;
    private static TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    
	@Override
	protected void onDraw(Canvas canvas) 
	{
		if(item==null)
			return;
		
		// Hint rows draw only faint 28dp text and skip the line, label and icon; an empty hint is
		// replaced by the section path.
		if(item.hint!=null)
		{
			textPaint.setColor(Paints.colorFg==0xFF000000?0x20000000:0x28ffffff);
			textPaint.setTextAlign(Paint.Align.LEFT);
			textPaint.setTextSize(28f*AppSettings.density);
			Paint.FontMetrics fm=textPaint.getFontMetrics();
			String p=(item.hint.length()==0?NoteRegistry.sectionPath(getContext(),item.summary):item.hint);
			// Subtracting descent and ascent and halving centres the glyph band on y = 17dp,
			// because ascent is negative.
			canvas.drawText(p, 2f*AppSettings.density, (-fm.descent-fm.ascent)/2+17f*AppSettings.density, textPaint);
			return;
		}
		
		String a=null;
		float l=2f*AppSettings.density;
		if(item.note!=null)
		{
			if(NoteRegistry.baseSectionOf(item.summary)!="##notes/"&&context instanceof BrowserActivity&&((BrowserActivity) context).pageType==5)
			{
				a = NoteRegistry.sectionPath(getContext(), item.summary) + " " + item.note.order;
			}
			else
			{
				String ss=NoteRegistry.stripSection(item.summary);
				// Inside the browser, only the order number is shown when pageType is not -1, when
				// the entry belongs to the open notebook, or when it is unfiled; in other cases
				// the folder name is put in front of it.
				if(context instanceof BrowserActivity&&(((BrowserActivity) context).pageType!=-1||item.summary.equals(((BrowserActivity) context).notebookPath)||ss.equals("##unfiled"))) {
					a = item.note.order + "";
				}
				else {
					a = CommonUtils.getFileNameFromPath(NoteRegistry.describeFolder(getContext(), ss)) + " " + item.note.order;
				}
			}
			
			// category is 1-based into penColors, and 0 means no bar; the bar is a 2dp by 27dp
			// strip at the left edge.
			if(item.note.category!=0)
			{
				Paints.solidFillPaint.setColor(AppSettings.penColors[item.note.category-1]);
				canvas.drawRect(0, 0, (int)(2*AppSettings.density), (int)(27*AppSettings.density), Paints.solidFillPaint);
			}
			
			if(indented)
			 l+=25*AppSettings.density;
			else
			 l+=2*AppSettings.density;
		}
		else 
		{
			if (item.summary != null)
				a = NoteRegistry.sectionPath(getContext(), item.summary);
			else 
			{
				String pref = "";
				int hour;
				int minute;
				if(item.folder!=null&&item.folder.hour!=-1)
				{
					hour=item.folder.hour;
					minute=item.folder.minute;
					
					// Snooze minutes are added to the alarm time. Example: 23:50 with snooze 15
					// gives totalMinutes 65, hour (23+1)%24 = 0, minute 5, prefix "(-15m) ".
					if(item.folder.snooze!=0)
					{
						int totalMinutes=minute+item.folder.snooze;
						pref = "(-" + item.folder.snooze + "m) ";
						hour=(hour+totalMinutes/60)%24;
						minute=totalMinutes%60;
					}
				}
				else
				{
					hour=item.type;
					minute=0;
				}

				if (NotePreferences.getInstance()!=null&&NotePreferences.getInstance().use12Hour) 
				{
					// 0 maps to 12 and 13–23 map to 1–11, while am/pm is still chosen from the
					// 24-hour value. Example: hour 13, minute 0 gives "01:00 pm", and hour 0 gives
					// "12:00 am".
					int t = hour;
					if (t == 0)
						t = 12;
					else if (t > 12)
						t -= 12;
					String st = (t >= 10 ? "" + t : "0" + t);
					st += (minute >= 10 ? (":" + minute) : (":0" + minute));

					if (hour < 12)
						st += " am";
					else
						st += " pm";
					a = pref + st;
				} 
				else 
				{
					String st = (hour >= 10 ? "" + hour : "0" + hour);
					st += (minute >= 10 ? (":" + minute) : (":0" + minute));
					a = pref + st;
				}
			}

			if (item.folder!=null&&AppSettings.renderOverride==null) 
			{
				// The icon takes 16dp, and l then moves 25dp so the line and text start after it.
				Drawable img = context.getResources().getDrawable(alarmDone ? R.drawable.alarm_done : R.drawable.alarm_todo);
				img.setBounds((int) l, (int) (11 * AppSettings.density), (int) (l + 16 * AppSettings.density),(int) (27 * AppSettings.density));
				img.draw(canvas);
				l += 25 * AppSettings.density;							
			}
			else
			{
				l += 2*AppSettings.density;
			}
		}
		
		// The dashed underline runs from the current left offset l to 2dp before the right edge,
		// at y = 27dp.
		canvas.drawLine(l, 27*AppSettings.density, getWidth()-2*AppSettings.density, 27*AppSettings.density, strokePaint);

		// When renderOverride is set, only the bar, icon space and underline are drawn, with no
		// label or text.
		if(AppSettings.renderOverride==null)
		{
			float ax;
			
			if (a == null)
				ax = getWidth() - 2*AppSettings.density;
			else
			{
				textPaint.setColor(0xFF808080);
				textPaint.setTextAlign(Paint.Align.RIGHT);
				textPaint.setTextSize(11f*AppSettings.density);
				canvas.drawText(a, getWidth() - 2*AppSettings.density, 25*AppSettings.density, textPaint);
				// ax is the right limit for the main text: the label's left edge minus a 5dp gap.
				ax = getWidth() - 7 * AppSettings.density - textPaint.measureText(a);
			}

			// Text is skipped when fewer than 30dp remain between the left offset and the label.
			if ((ax - l) > (30 * AppSettings.density)) {
				if (text != null) 
				{
					canvas.clipRect(l, 0, ax, getHeight());
					textPaint.setColor(Paints.colorFg);
					textPaint.setTextAlign(Paint.Align.LEFT);
					textPaint.setTextSize(16f*AppSettings.density);
					StaticLayout layout = MyStaticLayout.newStaticLayout(text, textPaint, (int) (ax - l),Layout.Alignment.ALIGN_NORMAL, 1.0f, 1000f*AppSettings.density, false,fromCache);
					// Moving the canvas by the stored ascent, which is negative, brings the first
					// baseline near the label's 25dp baseline.
					canvas.translate(l, 25 * AppSettings.density+textAscent);
					layout.draw(canvas);
				}
			}
		}
	}
}
