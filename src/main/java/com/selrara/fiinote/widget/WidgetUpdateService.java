/*
 * Draws the app's home-screen note widgets as RemoteViews. A start request carries a "widget_ids"
 * int array. onStart records the sync state under the lock and posts the intent to a handler on
 * the service's own HandlerThread. handleUpdate processes such an intent: it drops ids no longer
 * bound to any widget component, picks a note for each widget, skips repeats and hands the widget
 * manager either the full layout (appwidget_c44) or the basic one. Both builders share
 * fillWidgetContent, which sets the background and renders page text into a preview bitmap,
 * returning the dark flag that the full layout uses for text and icon colors.
 */
package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.widget.RemoteViews;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.data.AppSettings;
import com.selrara.fiinote.data.NoteDatabase;
import com.selrara.fiinote.data.NoteManager;
import com.selrara.fiinote.data.PageInfo;
import com.selrara.fiinote.data.ServiceHelper;
import com.selrara.fiinote.data.StoragePaths;
import com.selrara.fiinote.data.note.NoteFile;
import com.selrara.fiinote.util.IoUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.HashMap;

public class WidgetUpdateService extends Service 
{
	/**
	 * Guards syncState, which onStart writes and handleUpdate reads while choosing a note.
	 */
	private final Object lock = new Object();
	public final ServiceHelper helper = new ServiceHelper(this);

	private volatile Looper looper;
	private volatile UpdateHandler handler;

	/**
	 * Snapshot of NoteManager.getSyncState taken at each start request; any nonzero value makes
	 * handleUpdate draw every widget with no note.
	 */
	private int syncState;

	private boolean redeliverIntent;
	/**
	 * Per widget id, the note last drawn and when, used by handleUpdate to drop repeats inside two
	 * seconds; entries are never removed here.
	 */
	private HashMap<Integer, UpdateRecord> lastUpdates=new HashMap<Integer, UpdateRecord>();
	
    private static Bitmap createSolidBitmap(int color)
    {
    	// A single pixel of the color is enough, since the result is only handed to an ImageView
    	// as a background fill.
    	final Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    	bmp.eraseColor(color);
    	
		return bmp;
    }
    
    private static Bitmap renderTextBitmap(SpannableStringBuilder sb,int type,float density,int w,int h)
    {
		// Scale from layout pixels to bitmap pixels; for example, if widths[type] were 400,
		// density 1.0 and w 800, s is 0.5 and text is drawn at half size.
		float s=(float)WidgetConfigure.widths[type]*density/w;
		int ww=WidgetConfigure.widths[type];
		
		Bitmap ret=null;
		
		try
		{
			// Keeps the widget's aspect ratio at the fixed bitmap width: with ww 400, w 800 and h
			// 600, hh is 300.
			int hh=WidgetConfigure.widths[type]*h/w;
			ret = Bitmap.createBitmap(ww,hh,Bitmap.Config.ARGB_8888);
		}
		catch(Throwable e)
		{
			// Allocation failures (too little memory, or a zero or negative size, which
			// createBitmap rejects) yield null; callers check for null before using the bitmap.
			return ret;
		}
		
		final Canvas c=new Canvas(ret);

		TextPaint p = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		
		// Base size of 22 scaled by the display density and then by s, so the text shrinks
		// together with the bitmap.
		p.setTextSize(s*(22.f*AppSettings.density));
		p.setColor(Color.BLACK);
		p.linkColor=AppSettings.getInstance(null).linkColor;
		
		Layout sl=MyStaticLayout.newStaticLayout(sb, p, w, Layout.Alignment.ALIGN_NORMAL, 1.f,0,true,false);
		
		sl.draw(c);
		
		return ret;
    }
    
    private RemoteViews buildFullWidget(Context context,NoteFile note,int widgetId,WidgetSettings config)
    {
    	// The layout resource is chosen by config.pageIndex, so the same index later decides the
    	// height allowance in heightExtras.
    	RemoteViews views = new RemoteViews(context.getPackageName(), WidgetConfigure.layoutIds[config.pageIndex]);
    	
    	Intent intent = new Intent(context, FiiNote.class);
    	intent.putExtra("RUN_SELF", true);
    	intent.setData(Uri.parse("fiinote_open://0"));
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    	// Every PendingIntent here uses request code 0, so they are kept apart only by their data
    	// URI and action; with FLAG_UPDATE_CURRENT, two intents that match on these would share
    	// one PendingIntent and its latest extras.
    	final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	final PendingIntent pendingEditIntent;

    	if(note!=null)
    	{
	    	intent = new Intent(context, FiiNote.class);
	    	intent.putExtra("RUN_SELF", true);
	    	intent.setData(Uri.parse("fiinote_open://"+note.id));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	    	pendingEditIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    }
    	else
    	{
	    	intent = new Intent(context, FiiNote.class);
	    	intent.putExtra("RUN_SELF", true);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

	    	// Without a note the edit tap carries no data, which still distinguishes it from the
	    	// plain open intent above, whose URI ends in 0.
	    	pendingEditIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);    		
    	}
    	
    	boolean white=false;
    	
    	// Content area is the widget size minus a 10 dp margin; with width 300 and density 2.0, w
    	// is 280. The height also loses the layout-specific extra from heightExtras.
    	final int w=(int)(config.width-10.f*AppSettings.density);
    	final int h=(int)(config.height-(WidgetConfigure.heightExtras[config.pageIndex]+10)*AppSettings.density);
    	
		views.setInt(R.id.layoutView,"setMinWidth", config.width);
		views.setInt(R.id.layoutView,"setMaxWidth", config.width);
		
		// The outer layout is fixed to the content height plus the same 10 dp margin that was
		// taken off, while bgLayoutView below takes the full configured height.
		views.setInt(R.id.layoutView,"setMinHeight", (int)(10.f*AppSettings.density)+h);
		views.setInt(R.id.layoutView,"setMaxHeight", (int)(10.f*AppSettings.density)+h);	

		views.setInt(R.id.bgLayoutView,"setMinWidth", config.width);
		views.setInt(R.id.bgLayoutView,"setMaxWidth", config.width);
		
		views.setInt(R.id.bgLayoutView,"setMinHeight",config.height);
		views.setInt(R.id.bgLayoutView,"setMaxHeight",config.height);
		
		try
		{
			if(note!=null)
			{
				// The returned dark flag decides the text and button colors after this block; a
				// radius argument of 10 is passed here, while buildBasicWidget passes 0.
				white=fillWidgetContent(this,views,note,null,config,w,h,10,config.alpha,config.pageIndex);

				String end=getString(R.string.edit);
				
				// Title reads folder/name followed by two spaces and the edit label; when
				// isNoteAvailable finds a locker, a fixed string replaces the note title.
				String title=NoteManager.getFolderTitle(this,NoteManager.getFolderKey(note))+"/"+(isNoteAvailable(note.masterId)?getString(R.string.unlock_set_unlock_mode_pattern):note.getTitle(true))+"  "+end;
				
		    	SpannableStringBuilder s = new SpannableStringBuilder(title);

				// Both spans cover only the trailing edit label: with a label of length 4, they
				// run from length-4 to length.
				s.setSpan(new UnderlineSpan(),s.length()-(end.length()),s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				
				s.setSpan(new ForegroundColorSpan(0xFF28A1CF),s.length()-(end.length()),s.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				views.setTextViewText(R.id.title,s);
				
				final String locker=NoteManager.getFolderKey(note);
				NoteDatabase db=NoteManager.getDatabase(note.masterId);
				
				db.refresh();
				
				// The navigation text shows the note's entry order over the page count for the
				// note's folder key, e.g. "3   /   12".
				int c=db.countPages(locker);
				
				views.setTextViewText(R.id.navview, note.entry.order+"   /   "+c);
				
				db.refresh();
			}
			else
			{
				views.setTextViewText(R.id.title,"");
				views.setTextViewText(R.id.navview,"");
				
				views.setImageViewResource(R.id.bgView,R.drawable.wbg_blue);
				views.setImageViewResource(R.id.imgView,R.color.transparent);
			}
		}
		catch(Throwable t)
		{
			// Any failure while reading the note falls back to the paper background and a prompt
			// to run the app once, so the widget still gets a complete RemoteViews.
			Log.d("FreeNote",IoUtils.stackTraceToString(t));
			
			views.setImageViewResource(R.id.bgView,R.drawable.bg_paper);
			views.setTextViewText(R.id.title,context.getString(R.string.run_app_once));
		}
		
    	//controlls
		if(white)
		{
			views.setTextColor(R.id.title, Color.WHITE);
			views.setTextColor(R.id.navview, Color.WHITE);
			
			views.setImageViewResource(R.id.control_left_button, R.drawable.addbtn_add_b);
	    	views.setImageViewResource(R.id.control_center_button,R.drawable.sort_b);
	    	views.setImageViewResource(R.id.control_right_button,R.drawable.del_b);
		}
		else
		{
			views.setTextColor(R.id.title, Color.BLACK);
			views.setTextColor(R.id.navview, Color.BLACK);
			
			views.setImageViewResource(R.id.control_left_button, R.drawable.addbtn_add_w);
	    	views.setImageViewResource(R.id.control_center_button, R.drawable.sort_w);
	    	views.setImageViewResource(R.id.control_right_button, R.drawable.del_w);
		}
		
		// Tapping the page image opens the note through pendingEditIntent; the left button opens
		// the app with the URI ending in 0 and the center button with the URI ending in 1.
		views.setOnClickPendingIntent(R.id.imgView, pendingEditIntent);
		
		views.setOnClickPendingIntent(R.id.control_left_button, pendingIntent);
		
		intent = new Intent(context, FiiNote.class);
    	intent.putExtra("RUN_SELF", true);
    	intent.setData(Uri.parse("fiinote_open://1"));
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    	PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_center_button, pending);

		// Delete, pin, navigation and settings taps need a note id and widget id in their URIs, so
		// they are wired only when a note is shown.
		if(note!=null)
		{
			intent = new Intent(context,DelPage.class);
	    	intent.setData(Uri.parse("fiinote_widget://"+note.id+"/"+widgetId));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			
	    	pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.control_right_button, pending);
			
			// Action 6 is sent when this widget's pagePath already names the note, 5 otherwise;
			// the pin icon below follows the same test.
			int action = (config.pagePath!=null&&config.pagePath.equals(note.id))?0x6:0x5;
			
			views.setImageViewResource(R.id.deskBtn,(config.pagePath!=null&&config.pagePath.equals(note.id))?R.drawable.pin_in:R.drawable.pin);
			
			intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			intent.setData(Uri.parse("fiinote_widget://"+note.id+"/"+widgetId+"_"+action));
			intent.setClassName("com.gartabex.freenote", "com.selrara.fiinote.widget.WidgetProviderC44");
			
			pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.deskBtn, pending);
			
			intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			// Fixed actions 7 and 8 are sent for the left and right navigation taps.
			intent.setData(Uri.parse("fiinote_widget://"+note.id+"/"+widgetId+"_7"));
			intent.setClassName("com.gartabex.freenote", "com.selrara.fiinote.widget.WidgetProviderC44");
			
			pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.navLeft, pending);
			
			intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);	
			intent.setData(Uri.parse("fiinote_widget://"+note.id+"/"+widgetId+"_8"));
			intent.setClassName("com.gartabex.freenote", "com.selrara.fiinote.widget.WidgetProviderC44");
			
			pending = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.navRight, pending);
			
			intent = new Intent(context,WidgetConfigure.class);
	    	intent.setData(Uri.parse("fiinote_widget://"+widgetId));
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			
	    	pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	views.setOnClickPendingIntent(R.id.title, pending);
		}
		
		return views;
    }
    
    
    private RemoteViews buildBasicWidget(Context context,NoteFile note,WidgetSettings config)
    {
    	// Lighter layout with only the page image and one tap target; it has no title, navigation
    	// or control buttons.
    	RemoteViews views = new RemoteViews(context.getPackageName(), WidgetConfigure.layoutIds[config.pageIndex]);

    	Intent intent = new Intent(context, FiiNote.class);
    	intent.putExtra("RUN_SELF", true);
    	
    	// The tap opens the shown note, or the app with the URI ending in 0 when there is no note.
    	if(note!=null)
    		intent.setData(Uri.parse("fiinote_open://"+note.id));
    	else
    		intent.setData(Uri.parse("fiinote_open://0"));
    	
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

    	final int w=(int)(config.width-10.f*AppSettings.density);
    	final int h=(int)(config.height-(WidgetConfigure.heightExtras[config.pageIndex]+10)*AppSettings.density);
    	
		views.setInt(R.id.layoutView,"setMinWidth", config.width);
		views.setInt(R.id.layoutView,"setMaxWidth", config.width);
		
		views.setInt(R.id.layoutView,"setMinHeight", (int)(10.f*AppSettings.density)+h);
		views.setInt(R.id.layoutView,"setMaxHeight", (int)(10.f*AppSettings.density)+h);	

		try
		{
			if(note==null)
			{
				views.setImageViewResource(R.id.bgView,R.drawable.wbg_blue);
				views.setImageViewResource(R.id.imgView,R.color.transparent);
			}
			else
				fillWidgetContent(this,views,note,note.getTitle(false),config,w,h,0,config.alpha,config.pageIndex);
		}
		catch(Throwable t)
		{
			// On failure the message is drawn into a bitmap instead of a text view, since this
			// layout is filled through its image views.
			views.setImageViewResource(R.id.bgView,R.drawable.bg_paper);
			
	    	SpannableStringBuilder s = new SpannableStringBuilder(context.getString(R.string.run_app_once));

			// config.alpha is passed in as the density argument, so it scales the text size.
			Bitmap bmp=renderTextBitmap(s,config.pageIndex,config.alpha,w,h);	
			
			if(bmp!=null)
				views.setImageViewBitmap(R.id.imgView,bmp);
		}

		final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.imgView, pendingIntent);
		
		return views;
    }
    
    private boolean fillWidgetContent(Context context,RemoteViews views,NoteFile note,String def,WidgetSettings config,int w,int h,int r,float density,int type)
    {
    	// The page is loaded fresh on each call, so changes made below to its text do not carry
    	// over to later updates.
    	PageInfo page=PageInfo.load(note,-1,false);
    	
    	// With transparent set, the look comes from the page itself; without it, the widget
    	// settings supply it, so a missing page only matters in transparent mode, where it falls
    	// back to the blue drawable.
    	if(page!=null||!config.transparent)
    	{
        	int bgc;
        	boolean isw;
        	String bg;
        	int bgt;
        	
        	if(config.transparent)
        	{
        		bgc=page.getBgColor();
        		isw=page.isDark();
        		bg=page.getBg();
        		bgt=page.getBgType();
        	}
        	else
        	{
        		// Without transparent, the settings fields pageId, hideTitle, title and columns
        		// supply the background color, dark flag, background name and background type.
        		bgc=config.pageId;
        		isw=config.hideTitle;
        		bg=config.title;
        		bgt=config.columns;
        	}
        	
    		if(bg!=null)
    		{
    			// A leading '/' marks a built-in background whose second character picks a
    			// drawable; any other string is a file name under the background path.
    			char ch=bg.charAt(0);
    			
    			if(ch=='/')
    			{
    				ch=bg.charAt(1);
    				
		    		// A dark page ignores the built-in drawable and uses its solid color instead.
		    		if(isw)
		    		{
		    			// Zero alpha bits mean no background: 0x00FFFFFF becomes transparent,
		    			// while 0xFF336699 becomes a one-pixel bitmap of that color.
		    			if((bgc&0xFF000000)==0)
		    				views.setImageViewResource(R.id.bgView,R.color.transparent);
		    			else
		    				views.setImageViewBitmap(R.id.bgView, createSolidBitmap(bgc));
		    		}
		    		else
		    		{
			    		if(ch=='1')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_pic);
			    		}
			    		else if(ch=='2')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_paper);
			    		}
			    		else if(ch=='3')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_t1_r);
			    		}
			    		else if(ch=='4')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_t2_r);
			    		}
			    		else if(ch=='5')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_t3_r);
			    		}
			    		else if(ch=='6')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_t4_r);
			    		}
			    		else if(ch=='7')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.bg_blue);
			    		}
			    		else if(ch=='8')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.wbg_yellow);
			    		}
			    		else if(ch=='9')
			    		{
			    			views.setImageViewResource(R.id.bgView,R.drawable.wbg_blue);
			    		}
		    		}
    			}
    			else
    			{
    				File file=null;
    				
    				// The file is used only for type 4 in transparent mode, or always when the
    				// settings supply the name; a missing file falls back to the solid color
    				// below.
    				if(bgt==4||!config.transparent)
    				{
    		        	file=new File(StoragePaths.getBackgroundPath()+bg);
    		        	
    		        	if(!file.exists())
    		        		file=null;
    				}
    				
    	        	if(file!=null)
    	        	{
    		        	// The image is copied into the widget background folder once and reused
    		        	// afterwards; a failed copy is ignored, so the URI may then point to a
    		        	// missing file.
    		        	File tmp=new File(StoragePaths.getWidgetBgDir(),bg);
    		        	
    		        	if(!tmp.exists())
    		        	{
    		        		StoragePaths.getWidgetBgDir().mkdirs();
    		        		
    		        		try
    		        		{
    		        			IoUtils.copyFile(file, tmp,true);	
    		        		}
    		        		catch(Exception e){}
    		        	}
    		        	
    		        	views.setImageViewUri(R.id.bgView,Uri.parse(tmp.getAbsolutePath()));
    	        	}
    	        	else
    	        	{
		    			if((bgc&0xFF000000)==0)
		    				views.setImageViewResource(R.id.bgView,R.color.transparent);
		    			else
		    				views.setImageViewBitmap(R.id.bgView, createSolidBitmap(bgc));		
    	        	}
    			}
    		}
    		else
    		{
    			if((bgc&0xFF000000)==0)
    				views.setImageViewResource(R.id.bgView,R.color.transparent);
    			else
    				views.setImageViewBitmap(R.id.bgView, createSolidBitmap(bgc));		
    		}
    	}
    	else
    	{
    		views.setImageViewResource(R.id.bgView,R.drawable.wbg_blue);
    	}
    	
    	// Text is drawn only for a visible page for which isNoteAvailable finds no locker;
    	// otherwise the image is cleared and only the background stays.
    	if(page!=null&&page.hidden==false&&!isNoteAvailable(note.masterId))
    	{
    		FiiSpannableStringBuilder sb = page.text;

	    	// Long texts are cut down: 1200 characters become the first 500, while 900 stay whole.
	    	if(sb!=null&&sb.length()>1000)
	    		sb=(FiiSpannableStringBuilder)sb.subSequence(0, 500);
			
			if(page.showTitle&&def!=null&&def.length()>0)
				if(sb==null)
					sb=new FiiSpannableStringBuilder(def);
				else
					sb.insert(0,def+"\n");
	    	
			// Same scale as in renderTextBitmap: the preview is rendered at widths[type] pixels
			// wide and widths[type]*h/w high, so it keeps the w:h shape of the content area.
			float s=(float)WidgetConfigure.widths[type]*density/w;

			Bitmap bmp=PageRenderer.createPreviewBitmap(context, NoteDocument.loadEntry(note.entry, -1, false), sb, WidgetConfigure.widths[type], WidgetConfigure.widths[type]*h/w, r, s,config.transparent?page.isDark():config.hideTitle);

			if(bmp!=null)
				views.setImageViewBitmap(R.id.imgView,bmp);
			else
				views.setImageViewResource(R.id.imgView,R.color.transparent);

			// The dark flag comes from the page in transparent mode and from hideTitle otherwise.
			return config.transparent?page.isDark():config.hideTitle;
	    }
    	
    	views.setImageViewResource(R.id.imgView,R.color.transparent);
    	
    	// With no text drawn, transparent mode reports not dark, while the settings mode still
    	// reports hideTitle.
    	return config.transparent?false:config.hideTitle;
    }
    
    /**
     * Returns true when helper.findLocker finds a locker for the master's locker id and key;
     * callers then show a fixed string and no page text.
     */
    private boolean isNoteAvailable(String masterId)
    {
    	String password;
    	String locker;

    	// The calendar master is not looked up in a database; its fixed id serves as the locker
    	// id, with an empty password.
    	if("##calendar/".equals(masterId))
    	{
    		locker="##calendar/";
    		password="";
    	}
    	else
    	{
    		locker=NoteManager.getDatabase(masterId).getLockerId();
    		
    		password=NoteManager.getKey(masterId);	
    	}
    	
    	return helper.findLocker(locker, password)!=null;
    }

	/**
	 * Sends every widget id that has stored settings ("widget_ID_...") to the service; ids whose
	 * widget is gone lose their settings there.
	 */
	public static void updateAll(Context context)
	{
		java.util.TreeSet<Integer> ids=new java.util.TreeSet<Integer>();
		for(String key:WidgetConfigure.getStoredWidgetIds(context))
			ids.add(Integer.valueOf(key.substring(7,key.indexOf('_',7))));
		// With no stored widgets the service is not started at all.
		if(ids.isEmpty())
			return;
		int[] array=new int[ids.size()];
		int i=0;
		for(int id:ids)
			array[i++]=id;
		context.startService(new Intent(context,WidgetUpdateService.class).putExtra("widget_ids",array));
	}
    

	public final void handleUpdate(Intent intent)
	{
		try 
		{
			final Context context = this.getApplicationContext();
			
			final AppWidgetManager widgetMgr = AppWidgetManager.getInstance(context);
			final int[] appWidgetIds = intent.getIntArrayExtra("widget_ids");
			
			if (appWidgetIds != null)
			{
				// The check against live widgets runs only for a batch of more than one id, and
				// only when the sender has not set "no_check".
				if(appWidgetIds.length>1&&!intent.getBooleanExtra("no_check", false))
				{
					//delete not exists widget!
					
					int[][]all=new int[WidgetConfigure.componentNames.length][];
					
					// Live ids are collected once for every provider component, then each
					// requested id is searched in all of them.
					for(int i=0;i<WidgetConfigure.componentNames.length;i++)
						all[i]=widgetMgr.getAppWidgetIds(WidgetConfigure.componentNames[i]);
						
					for(int i=0;i<appWidgetIds.length;i++)
					{
						boolean re=false;
						
						for(int k=0;k<WidgetConfigure.componentNames.length&&!re;k++)
						{
							if(all[k]!=null)
							{
								for(int l=0;l<all[k].length;l++)
									if(all[k][l]==appWidgetIds[i])
									{
										re=true;
										break;
									}
							}
						}
						
						if(!re)
						{
							// A requested id bound to no component loses its stored settings and
							// is marked -1, so the drawing loop skips it.
							WidgetConfigure.removeSettings(context,appWidgetIds[i]);
							appWidgetIds[i]=-1;
						}
					}
				}
				
				// A "widget_note" extra names the note to show and overrides each widget's own
				// pagePath.
				final String unlock=intent.getStringExtra("widget_note");	
				
				// A cfg.pageIndex of -1 means the widget has no stored config.
				for (int i=appWidgetIds.length-1;i>=0;i--) 
				{
					if(appWidgetIds[i]==-1)
						continue;
					
					final int appWidgetId = appWidgetIds[i];
					
					final WidgetSettings cfg=WidgetConfigure.loadSettings(context,appWidgetId);
					
					if(cfg.pageIndex==-1)
						continue;
					
					NoteFile note=null;
					
					// Note choice: any sync state other than zero gives no note; otherwise
					// "widget_note", then pagePath (the last opened note when empty, the current
					// master's note when "-1"), with the current master's note as the fallback
					// when a lookup fails.
					synchronized(lock)
					{
						if(syncState!=0)
						{
							note=null;
						}
						else if(unlock!=null)
						{
							note=NoteManager.findNote(unlock, null);
							
							if(note==null)
							{
								note=NoteManager.getDatabase(AppSettings.currentMasterId).getNote(NoteManager.getKey(AppSettings.currentMasterId));
							}
						}
						else if(!"-1".equals(cfg.pagePath))
						{
							String g=cfg.pagePath;
							
							if(g==null||g.length()<=0)
								g=AppSettings.getInstance(this).lastNoteId;
							
							note=NoteManager.findNote(g, null);
							
							if(note==null)
							{
								note=NoteManager.getDatabase(AppSettings.currentMasterId).getNote(NoteManager.getKey(AppSettings.currentMasterId));
							}
						}
						else
						{
							note=NoteManager.getDatabase(AppSettings.currentMasterId).getNote(NoteManager.getKey(AppSettings.currentMasterId));
						}
					}
					
					Log.d("FreeNote", "widget update....");
					
					if(note!=null)
					{
						// Skipping applies only to a drawn note; a null note always redraws. The
						// record changes only when the widget is redrawn: updates at 1000, 2500
						// and 3200 ms for one note draw at 1000, skip at 2500 (1500 ms) and draw
						// at 3200 (2200 ms).
						UpdateRecord r=lastUpdates.get(appWidgetId);
											
						long n=System.currentTimeMillis();
						
						// skip repeated updates of the same note within two seconds
						if(r!=null&&r.pageId.equals(note.id)&& n-r.lastUpdate<2000)
						{
							Log.d("FreeNote", "ignore more updates");	
							
							continue;
						}
						
						if(r==null)
						{
							r=new UpdateRecord();
							lastUpdates.put(appWidgetId, r);
						}
						
						r.pageId=note.id;
						r.lastUpdate=n;
					}
					
					// The layout chosen by the widget's pageIndex decides the builder:
					// appwidget_c44 gets the full widget with controls, any other layout the basic
					// one.
					if(WidgetConfigure.layoutIds[cfg.pageIndex]==R.layout.appwidget_c44)
					{
						widgetMgr.updateAppWidget(appWidgetId, buildFullWidget(context,note,appWidgetId,cfg));
					}
					else
					{
						widgetMgr.updateAppWidget(appWidgetId, buildBasicWidget(context,note,cfg));
					}
				}
			}
		} 
		catch (Throwable t) 
		{
		
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) 
	{
		// Returning null makes the service start-only; it cannot be bound.
		return null;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Storage paths and settings are set up before any update is queued, since the builders
		// read AppSettings and StoragePaths.
		StoragePaths.init(this);
		AppSettings.getInstance(this);

		HandlerThread thread = new HandlerThread("IntentService[WidgetUpdateService]");
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		thread.start();

		looper = thread.getLooper();
		handler = new UpdateHandler(this,looper);    	
	}
	
	@Override
	public void onDestroy()
	{
		// Quitting the looper ends the background thread; messages still queued are dropped.
		looper.quit();
	}

	@Override
	public void onStart(Intent intent, int startId) 
	{	
		// A null intent is ignored.
		if(intent!=null)
		{
			synchronized(lock)
			{
				// The sync state is read at start time, before the intent is queued, so a queued
				// update uses whatever state the most recent start request saw.
				syncState=NoteManager.getSyncState(this,false);
			}
				
			Message msg = handler.obtainMessage();
			// The start id and intent travel in the message to UpdateHandler.
			msg.arg1 = startId;
			msg.obj = intent;
			
			handler.sendMessage(msg);
		}		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		onStart(intent, startId);
		
		// START_NOT_STICKY lets the system forget this service if it is killed, rather than
		// restarting it without an intent.
		return redeliverIntent ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}
}
