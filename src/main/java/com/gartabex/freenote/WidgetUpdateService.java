/*
 * Renders the app's home-screen note widgets as RemoteViews, doing the drawing on a background
 * HandlerThread that onStart feeds with at most one queued message while pending is set.
 * updateWidgets loads settings and the note store when needed and rebuilds a sorted list of every
 * placed widget across the WidgetProvider.APPWIDGET providers in the shared static widgetStates.
 * It then picks a note per widget: one named note, one note per widget in multi-widget mode, or
 * the current note for all. updateWidget skips widgets whose recorded note id and modify time
 * already match, and otherwise dispatches by layout to buildNoteViews, which draws the full note
 * with controls, or to buildPreviewViews, which draws a text preview bitmap. Both paint text into
 * bitmaps with StaticLayout and choose light or dark text from the background's brightness.
 */
package com.gartabex.freenote;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.Layout.Alignment;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import com.gartabex.freenote.util.BitmapLoader;
import com.gartabex.freenote.control.DayView;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteContent;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.io.File;
import java.util.Arrays;

public class WidgetUpdateService extends Service{


    /**
     * One entry per placed widget, sorted, holding its widget id, the index of its provider
     * layout, and the note id and modify time last drawn into it; index i here is the same i that
     * updateWidget and the multi-widget note array use. Setting it to null makes every widget
     * redraw on the next pass.
     */
    public static WidgetState[] widgetStates;

    /**
     * Returns a one-pixel bitmap filled with the given ARGB color, used for the gold strip and for
     * plain backgrounds.
     */
    private static Bitmap solidBitmap(int color){
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Config.ARGB_4444);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * A color whose alpha byte is zero, such as 0x00ffffff, just fills the bitmap; any other alpha
     * tints the w12 drawable with MULTIPLY, so the drawable's shading stays and takes on the
     * color.
     */
    private static Bitmap backgroundBitmap(Context context, int color, int w, int h){
        Bitmap bitmap = Bitmap.createBitmap(w, h, Config.ARGB_4444);
        if ((color & 0xff000000) == 0){
            bitmap.eraseColor(color);
        }
        else{
            Canvas canvas = new Canvas(bitmap);
            Drawable d = context.getResources().getDrawable(R.drawable.w12);
            d.setBounds(0, 0, w, h);
        	d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        	d.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Builds the full widget for the b44 and c44 layouts: background, gold strip, category, title,
     * day thumbnail, position counter, picture and a bitmap of the note body, plus every click
     * target. A null note gives an empty widget, and width is the pixel width of the body bitmap.
     */
    private static RemoteViews buildNoteViews(Context context, Note note, int appWidgetId, int layout, int width){
        final RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		Intent intent0 = new Intent(context, FreeNote.class);
		intent0.setData(Uri.parse("freenote_open://0"));
		intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so they stay
		// distinct only because their intents differ by data URI or component; two intents that
		// compare equal would share one PendingIntent.
		PendingIntent pendingIntent0 = PendingIntent.getActivity(context, 0, intent0, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = null;
        if (note != null){
			Intent intent = new Intent(context, FreeNote.class);
			intent.setData(Uri.parse("freenote_open://" + note.id));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else{
			// Without a note the intent carries no data and only brings up the app.
			Intent intent = new Intent(context, FreeNote.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		int color = 0xffffffff;
		if (Settings2.prefs == null){
			color = 0xffffffff;
		}
		else{
			if (note != null && note.bgColor != 0){
				// Keeps the note's RGB and takes the alpha bits present in both colors; bgColor
				// 0xff336699 with widgetColor 0x80ffffff gives 0x80336699.
				color = note.bgColor & (0xffffff | Settings2.prefs.widgetColor);
			}
			else{
				color = Settings2.prefs.widgetColor;
			}
		}
		// Falls back to a fixed gold when preferences are not loaded.
		views.setImageViewBitmap(R.id.goldView, solidBitmap(Settings2.prefs == null ? 0xffb39d6e : Settings2.prefs.goldColor));
        boolean white = false;
        try{
            // isDefault ends true only when the background is a plain color fill, because only
            // then is the color known for the brightness test below.
            boolean isDefault = true;
			Resources resources = context.getResources();
			if (note != null && note.bgName != null){
				String bg = note.bgName;
				// A name starting with '/' picks a bundled background by its second character: '0'
				// is the plain color, '1' to '6' pick drawables, and any other character picks the
				// last one.
				if (bg.charAt(0) == '/'){
					isDefault = false;
					switch(bg.charAt(1)){
					case '0':
						views.setImageViewBitmap(R.id.bgView, solidBitmap(color));
						isDefault = true;
						break;
					case '1':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_pic);
						break;
					case '2':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
						break;
					case '3':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t1_r);
						break;
					case '4':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t2_r);
						break;
					case '5':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t3_r);
						break;
					case '6':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t4_r);
						break;
					default:
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t5_r);
						break;
					}
				}
				else if (note.bgInternal || !(new File(Settings2.dataDir + "bg/" + note.bgName)).exists()){
					views.setImageViewBitmap(R.id.bgView, solidBitmap(color));
					isDefault = true;
				}
				else{
					views.setImageViewUri(R.id.bgView, Uri.parse(Settings2.dataDir + "bg/" + note.bgName));
					isDefault = false;
				}
			}
			else if (Settings2.prefs != null && Settings2.prefs.defaultBgName != null){
				if (Settings2.prefs.defaultBgName.charAt(0) == '/'){
					isDefault = false;
					switch(Settings2.prefs.defaultBgName.charAt(1)){
					case '0':
						views.setImageViewBitmap(R.id.bgView, solidBitmap(color));
						isDefault = true;
						break;
					case '1':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_pic);
						break;
					case '2':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
						break;
					case '3':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t1_r);
						break;
					case '4':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t2_r);
						break;
					case '5':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t3_r);
						break;
					case '6':
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t4_r);
						break;
					default:
						views.setImageViewResource(R.id.bgView, R.drawable.bg_t5_r);
						break;
					}
				}
				else if (Settings2.prefs.defaultBgInternal || !(new File(Settings2.dataDir + "bg/" + Settings2.prefs.defaultBgName)).exists()){
		        	views.setImageViewBitmap(R.id.bgView, solidBitmap(color));
					isDefault = true;
				}
				else{
					views.setImageViewUri(R.id.bgView, Uri.parse(Settings2.dataDir + "bg/" + Settings2.prefs.defaultBgName));
					isDefault = false;
				}
			}
			else{
	        	views.setImageViewBitmap(R.id.bgView, solidBitmap(color));
				isDefault = true;
			}
			// a dark plain background gets light text
			if (isDefault){
				int c = color;
				int b = c & 0xff;
				int g = (c >> 8) & 0xff;
				int r = (c >> 16) & 0xff;
				// Compares the squared RGB distance from black with three times the squared
				// threshold, ignoring alpha; with threshold 128 the bound is 49152, so 0xff404040
				// gives 3*64*64 = 12288 and gets white text, while 0xffc0c0c0 gives 110592 and
				// keeps dark text.
				if (r * r + g * g + b * b >= 3 * Settings2.prefs.threshold * Settings2.prefs.threshold){
					white = false;
				}
				else{
					white = true;
				}
			}
			else{
				white = false;
			}
            // Missing preferences jump to the catch block, which shows the error prompt instead of
            // note content.
            if (Settings2.prefs == null)throw new Exception();
			views.setTextViewText(R.id.category, Settings2.categoryName(Settings2.prefs.category));
			if (note == null){
				views.setTextViewText(R.id.title, "");
				views.setTextViewText(R.id.navview, "");
			}
			else{
				// The day is drawn through a scratch bitmap of 120 by 60 dp into a 58 by 37 dp
				// thumbnail; at density 2 these are 240 by 120 and 116 by 74 pixels. The scratch
				// bitmap is recycled at once because only the thumbnail goes to the widget.
				int density = (int)(Settings2.density * 120);
				int density1 = (int)(Settings2.density * 60);
				Bitmap dayBitmap = Bitmap.createBitmap(density, density1, Config.ARGB_8888);
				Bitmap dayBitmapThumb = Bitmap.createBitmap((int)(Settings2.density * 58), (int)(Settings2.density * 37), Config.ARGB_8888);
				Canvas canvas1 = new Canvas(dayBitmapThumb);
				DayView.drawDay(canvas1, dayBitmap, note.dayOfMonth());
				dayBitmap.recycle();
				views.setImageViewBitmap(R.id.dayview, dayBitmapThumb);
				
				views.setTextViewText(R.id.title, note.displayText());		
				int index = NoteStore.noteCount();
				// Shows a one-based position, for example "<   3   /   10   >", with the total
				// taken from NoteStore.noteCount().
				views.setTextViewText(R.id.navview, "<   " + (note.index + 1) + "   /   " + index + "   >");
			}
			// The picture slot starts empty and is replaced only when the note's picture file,
			// named by its id plus "03" in dataDir, exists.
			views.setImageViewResource(R.id.picView, R.drawable.space);
			// Notes of kind 3 get neither a picture nor a body bitmap.
			if (note != null && note.kind != 3){				
				if ((new File(Settings2.dataDir + note.id + "03")).exists()){
		        	views.setImageViewUri(R.id.picView, Uri.parse(Settings2.dataDir + note.id + "03"));
				}
				NoteContent content = new NoteContent();
				content.note= note;
				NoteStore.fillContent(context, content);
				if (content.body != null){
					Bitmap bitmap;
					Canvas canvas;
					// The b44 body bitmap has a fixed height of 315 pixels; other layouts derive
					// it from width, so width 300 with lineHeightPercent 120 gives 360.
					if (layout == R.layout.appwidget_b44){
						bitmap = Bitmap.createBitmap(width, 315, Config.ARGB_4444);
						canvas = new Canvas(bitmap);
					}
					else{
						bitmap = Bitmap.createBitmap(width, width * Settings2.prefs.lineHeightPercent / 100, Config.ARGB_4444);
						canvas = new Canvas(bitmap);
					}
					
		
					TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
					textPaint.setTextSize(Settings2.prefs.textSize == 0 ? 25 : Settings2.prefs.textSize);
					Matrix matrix1 = new Matrix();
					// The canvas is scaled down by density and, when widgetSize is set, by
					// widgetSize over the text size, and the layout width is divided by the same
					// factor so wrapped text spans the bitmap; with density 2, text size 25 and
					// widgetSize 20 the scale is 0.4 and width 300 gives a layout width of 750.
					float scale = 1.0f / Settings2.density;
					if (Settings2.prefs.widgetSize > 0){
						float scale1 = Settings2.prefs.widgetSize / textPaint.getTextSize();
						scale *= scale1;
					}
					matrix1.setScale(scale, scale);
					canvas.setMatrix(matrix1);
					int w = (int)((width) / scale);
		            // On dark backgrounds the preferred text color is used unless it is black, in
		            // which case white is used; otherwise the paint keeps its default black.
		            if (white){
		            	if (Settings2.prefs.textColor != Color.BLACK){		
	    					textPaint.setColor(Settings2.prefs.textColor);
		            	}
		            	else{
							textPaint.setColor(0xffffffff);
		            	}
		            }
					textPaint.linkColor = 0xff0000ff;
					textPaint.setTypeface(Settings2.customTypeface);
		
					// Spacing multiplier 1 and extra 0 keep normal line spacing; text taller than
					// the bitmap falls outside the canvas and is not shown.
					StaticLayout staticLayout = new StaticLayout(content.body, textPaint, w, Alignment.ALIGN_NORMAL, 1, 0, true);
					staticLayout.draw(canvas);
			    	views.setImageViewBitmap(R.id.imgView, bitmap);
				}
				else{
					views.setImageViewResource(R.id.imgView, R.drawable.space);
				}
			}
			else{
	        	views.setImageViewResource(R.id.imgView, R.drawable.space);
			}
		}
        catch(Throwable e){
        	views.setImageViewResource(R.id.picView, R.drawable.space);
        	views.setImageViewResource(R.id.imgView, R.drawable.space);
			views.setTextViewText(R.id.category, context.getString(R.string.prompt));
			views.setTextViewText(R.id.title, context.getString(R.string.prompt_widget_error));
        }
		// Labels and buttons follow the same light-or-dark choice as the body text.
		if (white){
			views.setTextColor(R.id.title, 0xffffffff);	
			views.setTextColor(R.id.category, 0xffffffff);	
			views.setTextColor(R.id.navview, 0xffffffff);	
			views.setTextColor(R.id.control_left_button, 0xffffffff);	
			views.setTextColor(R.id.control_center_button, 0xffffffff);	
			views.setTextColor(R.id.control_right_button, 0xffffffff);	
		}
		else{			
			views.setTextColor(R.id.title, 0xff000000);	
			views.setTextColor(R.id.category, 0xff000000);	
			views.setTextColor(R.id.navview, 0xff000000);	
			views.setTextColor(R.id.control_left_button, 0xff000000);	
			views.setTextColor(R.id.control_center_button, 0xff000000);	
			views.setTextColor(R.id.control_right_button, 0xff000000);	
		}
		// Tapping the body opens the note, or the app when there is no note; the left button opens
		// the app with code 0 in the data URI.
		views.setOnClickPendingIntent(R.id.imgView, pendingIntent);
        views.setOnClickPendingIntent(R.id.control_left_button, pendingIntent0);
		// The center button and the day thumbnail open the app with fixed codes 1 and 11 in the
		// data URI.
		Intent intentq = new Intent(context, FreeNote.class);
		intentq.setData(Uri.parse("freenote_open://1"));
		intentq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent pendingIntent01 = PendingIntent.getActivity(context, 0, intentq, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.control_center_button, pendingIntent01);
		Intent dayIntent = new Intent(context, FreeNote.class);
		dayIntent.setData(Uri.parse("freenote_open://11"));
		dayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent pendingIntentDay = PendingIntent.getActivity(context, 0, dayIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.dayview, pendingIntentDay);
        if (note != null){
			final Intent intent3 = new Intent(context, FreeNote.class);
			intent3.setData(Uri.parse("freenote_open://4/" + note.id));
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 0, intent3, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.control_right_button, pendingIntent3);
			
	        final Intent intent5 = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
	        intent5.setData(Uri.parse("freenote_widget://" + note.id + "/" + appWidgetId + "_" + (note.done ? 6 : 5)));
	        intent5.setClassName("com.gartabex.freenote", layout == R.layout.appwidget_b44 ? "com.gartabex.freenote.WidgetProviderB44" : "com.gartabex.freenote.WidgetProviderC44");
	        PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, 0, intent5, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.deskBtn, pendingIntent5);
	        
	        final Intent intent6 = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
	        intent6.setData(Uri.parse("freenote_widget://" + note.id + "/" + appWidgetId + "_7"));
	        intent6.setClassName("com.gartabex.freenote", layout == R.layout.appwidget_b44 ? "com.gartabex.freenote.WidgetProviderB44" : "com.gartabex.freenote.WidgetProviderC44");
	        PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, 0, intent6, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.navLeft, pendingIntent6);
	        
	        final Intent intent7 = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
	        intent7.setData(Uri.parse("freenote_widget://" + note.id + "/" + appWidgetId + "_8"));
	        intent7.setClassName("com.gartabex.freenote", layout == R.layout.appwidget_b44 ? "com.gartabex.freenote.WidgetProviderB44" : "com.gartabex.freenote.WidgetProviderC44");
	        PendingIntent pendingIntent7 = PendingIntent.getBroadcast(context, 0, intent7, PendingIntent.FLAG_UPDATE_CURRENT);
	        views.setOnClickPendingIntent(R.id.navRight, pendingIntent7);
	        
			// Category and title taps open the app with codes 9 and 10 followed by the note id.
			Intent categoryIntent = new Intent(context, FreeNote.class);
			categoryIntent.setData(Uri.parse("freenote_open://9/" + note.id));
			categoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			PendingIntent pendingIntent01207 = PendingIntent.getActivity(context, 0, categoryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.category, pendingIntent01207);
			Intent titleIntent = new Intent(context, FreeNote.class);
			titleIntent.setData(Uri.parse("freenote_open://10/" + note.id));
			titleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			PendingIntent pendingIntent0127 = PendingIntent.getActivity(context, 0, titleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.title, pendingIntent0127);
        }
        return views;
    }

    /**
     * Redraws one widget unless its slot i in widgetStates shows the same content was already
     * drawn, then records what it drew in that slot.
     */
    private static void updateWidget(AppWidgetManager appWidgetManager, Context context, Note note,
    		int appWidgetId, int i, int layout, int width){
		// noteId 0 with time 1 marks a widget already drawn empty, so a repeated empty update is
		// skipped.
		if (note == null && widgetStates[i].time == 1){
			return;
		}
		// A note is skipped when both its id and its modifyTime match the recorded ones, so any
		// edit to the note forces a redraw.
		if (note != null && (widgetStates[i].noteId == note.id && widgetStates[i].time == note.modifyTime)){
			return;
		}
		
		// b44 and c44 get the full note view; 22, 33 and 44 get a square preview of width by
		// width; any other layout gets a strip 80 pixels high.
		if (layout == R.layout.appwidget_b44 || layout == R.layout.appwidget_c44)
			appWidgetManager.updateAppWidget(appWidgetId, buildNoteViews(context, note, appWidgetId, layout, width));
		else if (layout == R.layout.appwidget_22 || layout == R.layout.appwidget_33 || layout == R.layout.appwidget_44)
			appWidgetManager.updateAppWidget(appWidgetId, buildPreviewViews(context, note, layout, width, width));
		else
			appWidgetManager.updateAppWidget(appWidgetId, buildPreviewViews(context, note, layout, width, 80));
		// If updateAppWidget throws, the state stays unrecorded and the exception ends the whole
		// pass in updateWidgets.
		if (note == null){
			widgetStates[i].noteId = 0;
			widgetStates[i].time = 1;
		}
		else{
			widgetStates[i].noteId = note.id;
			widgetStates[i].time = note.modifyTime;
		}
	}

    /**
     * Draws a note preview into one bitmap of width by height pixels: tinted background, the
     * note's picture, then title and body as wrapped text. The text view is hidden while the
     * bitmap carries the text and is shown only for kind 3 notes or errors.
     */
    private static RemoteViews buildPreviewViews(Context context, Note note, int layoutId, int width, int height){
		final Intent intent = new Intent(context, FreeNote.class);
		if (note != null)
			intent.setData(Uri.parse("freenote_open://" + note.id));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);

        try{
            if (Settings2.prefs == null)throw new Exception();
			if (note != null && note.kind != 3){
				views.setInt(R.id.textView, "setVisibility", View.INVISIBLE);

				// A note without a title shows defaultTitle(), which then leads the text before
				// the body.
				String title = note.title == null ? note.defaultTitle() : note.displayText();
				int color = 0xffffffff;
				if (note.bgColor == 0){
					color = Settings2.prefs.widgetColor;
				}
				else{
					color = note.bgColor & (0xffffff | Settings2.prefs.widgetColor);
				}
				// Bitmaps narrower than 290 pixels use ARGB_8888; wider ones use ARGB_4444, which
				// takes half the bytes per pixel.
				Bitmap bitmap = Bitmap.createBitmap(width, height, width < 290 ? Config.ARGB_8888 : Config.ARGB_4444);

				Canvas canvas = new Canvas(bitmap);
				int width1 = width;
				int height1 = height;
				// A color with alpha zero fills directly; otherwise the tinted w12 drawable is
				// drawn and the text area is narrowed by 24 pixels.
				if ((color & 0xff000000) == 0){
					bitmap.eraseColor(color);
                    width1 = width;
				}
				else{
					Resources res = context.getResources();
					Drawable d = res.getDrawable(R.drawable.w12);
					d.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
					d.setBounds(0, 0, width, height);
					d.draw(canvas);
                    width1 = width - 24;
				}
				// Picture and text are clipped to a 5-pixel inset; for a 200 by 200 bitmap on an
				// opaque color width1 is 176 and the clip runs from (5,5) to (181,195).
				canvas.clipRect(5, 5, width1 + 5, height1 - 5);
				canvas.translate(5, 5);
				// The picture file, named by the note id plus "03", is drawn at the inset corner
				// after scaling by 1/density and recycled right after, since its pixels are
				// already copied into bitmap.
				Bitmap bg = BitmapLoader.loadBitmap(new java.io.File(Settings2.dataDir + note.id + "03"));
				float s = 1.0f / Settings2.density;
				canvas.scale(s, s);
				if (bg != null){
					canvas.drawBitmap(bg, 0, 0, null);
					bg.recycle();
				}
		        NoteContent content = new NoteContent();
		        content.note = note;
		        NoteStore.fillContent(context, content);

		        // Title and body join with one space, left out when the title is empty.
		        SpannableStringBuilder builder = new SpannableStringBuilder(title);
	            if (content.body != null){
	            	if (title.length() > 0)
	                	builder.append(' ');
	                builder.append(content.body);
	            }
	            if (builder.length() > 0){

					TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
					textPaint.setTextSize(Settings2.prefs.textSize == 0 ? 25 : Settings2.prefs.textSize);
					// The widgetSize factor is applied to both the canvas and s, so w = width1 / s
					// keeps the wrapped text as wide as the inset area.
					if (Settings2.prefs.widgetSize > 0){
				        float s1 = Settings2.prefs.widgetSize / textPaint.getTextSize();
				        canvas.scale(s1, s1);
				        s *= s1;
					}
					int w = (int)(width1 / s);
					// The brightness test uses the plain color even when a picture was drawn over
					// it.
					boolean white = false;
					int c = color;
					int b = c & 0xff;
					int g = (c >> 8) & 0xff;
					int r = (c >> 16) & 0xff;
					if (r * r + g * g + b * b >= 3 * Settings2.prefs.threshold * Settings2.prefs.threshold){
						white = false;
					}
					else{
						white = true;
					}
		            if (white){
		            	if (Settings2.prefs.textColor != Color.BLACK){		
	    					textPaint.setColor(Settings2.prefs.textColor);
		            	}
		            	else{
							textPaint.setColor(0xffffffff);
		            	}
		            }
					textPaint.linkColor = 0xff0000ff;
					textPaint.setTypeface(Settings2.customTypeface);
		
					StaticLayout staticLayout = new StaticLayout(builder, textPaint, w, Alignment.ALIGN_NORMAL, 1, 0, true);
					staticLayout.draw(canvas);

	            }
				if (bitmap != null){
		           	views.setImageViewBitmap(R.id.imgView, bitmap);
				}
				else{
		        	views.setImageViewBitmap(R.id.imgView, backgroundBitmap(context, Settings2.prefs.widgetColor, width, height));
				}
			}
			else{
	        	// Null notes and kind 3 notes get only the background; a kind 3 note shows its
	        	// display text in the text view instead of the bitmap.
	        	views.setImageViewBitmap(R.id.imgView, backgroundBitmap(context, Settings2.prefs.widgetColor, width, height));
				if (note == null){
					views.setInt(R.id.textView, "setVisibility", View.INVISIBLE);
				}
				else{
					views.setTextViewText(R.id.textView, note.displayText());	
					views.setInt(R.id.textView, "setVisibility", View.VISIBLE);
				}
			}
		}
        catch(Throwable e){
			// On failure the text view shows the error prompt over the untinted w12 drawable.
			views.setInt(R.id.textView, "setVisibility", View.VISIBLE);
			views.setTextViewText(R.id.textView, context.getString(R.string.prompt_widget_error));
        	views.setImageViewResource(R.id.imgView, R.drawable.w12);
        }
		// Taps on the image or the text open the note, or just the app when note is null, because
		// the intent's data was set only for a note.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.imgView, pendingIntent);
		views.setOnClickPendingIntent(R.id.textView, pendingIntent);
        return views;
    }

    /**
     * Runs one refresh pass for the request intent: the "widget_ids" and "widget_note" extras name
     * one widget and one note to show, and without them every widget is refreshed. Any throwable
     * ends the pass quietly.
     */
    public final void updateWidgets(Intent intent){
		try{
			final Context context = this.getApplicationContext();
			final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);      
	        int[] appWidgetIds = intent.getIntArrayExtra("widget_ids");
	        long noteId = intent.getLongExtra("widget_note", 0);
			// When preferences are not loaded the process is treated as fresh: settings are
			// loaded, the data directory is prepared with failures ignored, density is set to
			// pixels per dp, and widgetStates is cleared so every widget redraws.
			if (Settings2.prefs == null){
				Settings2.loadSettings(this);
				try{
					Settings2.prepareDataDir();
				}
				catch(Exception e){
				}
				widgetStates = null;
				Settings2.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, context.getResources().getDisplayMetrics());
			}
			// A reload of the note store likewise clears widgetStates, so all widgets redraw from
			// the reloaded notes.
			if (NoteStore.cache == null){
				try{
					NoteStore.reload();
				}
				catch(Exception e){
				}
				widgetStates = null;
			}
			if (Settings2.resources == null){
				BitmapLoader.setResources(context.getResources());
			}

	        // Collects the ids of every placed widget provider by provider and counts them; a
	        // provider that returns null is skipped.
	        int[][] appWidgetIds1 = new int[WidgetProvider.APPWIDGET.length][];
	        int total = 0;
	        for (int i_ = 0; i_ < WidgetProvider.APPWIDGET.length; i_++){
	        	appWidgetIds1[i_] = appWidgetManager.getAppWidgetIds(WidgetProvider.APPWIDGET[i_]);
	        	if (appWidgetIds1[i_] != null){
	        		total += appWidgetIds1[i_].length;
	        	}
	        }
	        if (total == 0){
	        	widgetStates = null;
	        }
	        else{
	        	// Each WidgetState pairs a widget id with its provider index; n runs across all
	        	// providers, so the array fills in provider order before sorting.
	        	WidgetState[] widgetStates1 = new WidgetState[total];
	        	int i_ = 0;
	        	int n = 0;
	        	for (; i_ < WidgetProvider.APPWIDGET.length; i_++){
	        		if (appWidgetIds1[i_] == null){
	        			continue;
	        		}
	        		for (int j_ = 0; j_ < appWidgetIds1[i_].length; j_++, n++){
	        			widgetStates1[n] = new WidgetState(appWidgetIds1[i_][j_], i_);
	        		}
	        	}
	        	// Sorting by WidgetState's natural order makes the list comparable across passes
	        	// whatever order the manager returns ids in.
	        	if (total > 1)Arrays.sort(widgetStates1);
	        	// The cached array, with its recorded notes and times, is kept when the new list
	        	// compares equal, so unchanged widgets can be skipped; any change in the set of
	        	// widgets replaces it and redraws them all.
	        	if (widgetStates == null || widgetStates.length != total || !Arrays.equals(widgetStates, widgetStates1)){
	        		widgetStates = widgetStates1;
	        	}
	        }
	        if (widgetStates == null)return;

			// With an explicit note only the first id in widget_ids is used; it is looked up in
			// widgetStates for its layout and state slot, and an id not in the list is ignored.
			if (noteId > 0 && appWidgetIds != null){
				for(int i = widgetStates.length - 1; i >= 0; --i){
					if (appWidgetIds[0] == widgetStates[i].widgetId){
						updateWidget(appWidgetManager, context, NoteStore.findNote(noteId),
								appWidgetIds[0], i, WidgetProvider.APPWIDGET_LAYOUT[widgetStates[i].layoutIndex], WidgetProvider.APPWIDGET_WIDTH[widgetStates[i].layoutIndex]);
						break;
					}
				}
			}
			else if (Settings2.prefs != null && Settings2.prefs.multiWidget){
				// In multi-widget mode widget i shows notes[i] from findNotes, asked for one note
				// per widget; widgets beyond the notes returned are drawn empty.
				Note[] notes = NoteStore.findNotes(widgetStates.length);
		        for (int i = widgetStates.length - 1; i >= 0; i--){
					updateWidget(appWidgetManager, context, notes != null && i < notes.length ? notes[i] : null,
							widgetStates[i].widgetId, i, WidgetProvider.APPWIDGET_LAYOUT[widgetStates[i].layoutIndex], WidgetProvider.APPWIDGET_WIDTH[widgetStates[i].layoutIndex]);
				}
			}
			else{
				// Otherwise every widget shows the current note, or the note at defaultNoteIndex
				// when the current id finds nothing.
				Note note = NoteStore.findNote(Settings2.prefs.currentNoteId);
				if (note == null && Settings2.prefs != null)
					note = NoteStore.byIndex(Settings2.prefs.defaultNoteIndex);
		        for (int i = widgetStates.length - 1; i >= 0; i--){
					updateWidget(appWidgetManager, context, note,
							widgetStates[i].widgetId, i, WidgetProvider.APPWIDGET_LAYOUT[widgetStates[i].layoutIndex], WidgetProvider.APPWIDGET_WIDTH[widgetStates[i].layoutIndex]);
				}
			}
			// If preferences are still missing, clearing widgetStates makes the next pass redraw
			// everything.
			if (Settings2.prefs == null)
				widgetStates = null;
		}
		catch(Throwable e){
		}
    }

    public WidgetUpdateService(){
    }

    @Override
    public void onCreate() {
        super.onCreate();
        pending = false;
		// A dedicated HandlerThread keeps bitmap drawing off the main thread; WidgetHandler
		// receives the queued messages on its looper.
		final HandlerThread thread = new HandlerThread("IntentService[" + "WidgetUpdateService" + "]");
		thread.start();

		workerLooper = thread.getLooper();
		workerHandler = new WidgetHandler(this, workerLooper);
    }
    
    /**
     * Binding is not offered; the service is only started.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Set in onCreate and read when queueing and stopping; volatile makes the assignments visible
     * to any other thread that reads them.
     */
    private volatile Looper workerLooper;
    private volatile WidgetHandler workerHandler;
    /**
     * Chooses the restart mode returned by onStartCommand.
     */
    private boolean redeliver;
    
	/**
	 * Quitting the looper ends the worker thread; messages still queued are dropped.
	 */
	@Override
	public void onDestroy() {
		workerLooper.quit();
	}
	
	/**
	 * Returns 3 (START_REDELIVER_INTENT) when redeliver is set and 2 (START_NOT_STICKY) otherwise.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		this.onStart(intent, startId);
		return (this.redeliver ? 3 : 2);
	}
    
    /**
     * Set when a message is queued; while it is true, further start requests are dropped, so a
     * burst of requests becomes one refresh.
     */
    boolean pending;
	@Override
	public void onStart(Intent intent, int startId) {
		if (!pending){
			pending = true;
			// Only the first request of a burst reaches the worker, carrying its start id in arg1
			// and its intent in obj; the intents of later requests are lost while pending stays
			// set.
			final Message msg = workerHandler.obtainMessage();
			msg.arg1 = startId;
			msg.obj = intent;
			workerHandler.sendMessage(msg);
		}
	}
}
