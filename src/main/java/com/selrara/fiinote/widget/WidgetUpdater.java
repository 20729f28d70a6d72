/*
 * Builds the RemoteViews of the note widgets and pushes them through AppWidgetManager.
 * updateWidgets is the entry point: it sets up storage, settings and the LinkStore, drops stale
 * ids, and resolves one NoteEntry for each widget. It then picks buildC44Views for the
 * appwidget_c44 layout, or buildWidgetViews for every other layout. Both builders size the views
 * from WidgetSettings and call drawPageContent, which paints the background and the content bitmap
 * and returns the flag for the light or dark title style. isLockedPage checks the LinkStore so
 * that locked pages show no content.
 */
package com.selrara.fiinote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.PageRenderer;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.HashMap;

/**
 * Builds and pushes the RemoteViews of the note widgets.
 */
public final class WidgetUpdater {

    /**
     * A 1x1 bitmap is enough to carry one solid color through RemoteViews while keeping the parcel
     * small.
     */
    private static Bitmap createColorBitmap(int color) {
        Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Draws plain text onto a bitmap as wide as widths[idx], whose height keeps the width:height
     * ratio of the view. Returns null if the bitmap cannot be allocated, and callers must check
     * for that.
     */
    private static Bitmap renderTextBitmap(SpannableStringBuilder text,int idx,float alpha, int width, int height) {
        Bitmap bm = null;
        // The text scale is the bitmap width over the view width, times alpha. For example,
        // widths[idx]=400, width=200 and alpha=1.0 give 2.0, so the text size becomes 44*density.
        float txt_adjust = WidgetConfigure.widths[idx] * alpha / width;
        // Height is computed as widths[idx]*height before dividing by width. For example,
        // 400*300/200 = 600. Catching Throwable also turns an OutOfMemoryError into a null result.
        try {
           bm = Bitmap.createBitmap(WidgetConfigure.widths[idx], WidgetConfigure.widths[idx] * height / width, Bitmap.Config.ARGB_8888);
        }catch(Throwable t) {
            return null;
        }
        Canvas canvas = new Canvas(bm);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(txt_adjust * (22.0f * AppSettings.density));
        paint.setColor(Color.BLACK);
        // updateWidgets calls AppSettings.getInstance(context) before any builder runs, which is
        // why the null argument is passed here.
        paint.linkColor = AppSettings.getInstance(null).linkColor;
        // The layout wraps at the view width, not at the bitmap width, so the text covers only the
        // left part of a wider bitmap unless it is scaled.
        Layout defaultTextLayout = MyStaticLayout.newStaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true, false);
        defaultTextLayout.draw(canvas);
        return bm;
    }

    /**
     * Builds the full widget: a content image, a title line with an edit label, a page counter,
     * and a control bar with add, sort and delete buttons, plus pin and navigation buttons. Every
     * activity PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT. They stay separate
     * only because their component or data URI differs, since extras are not part of PendingIntent
     * matching.
     */
    private static RemoteViews buildC44Views(Context context, LinkStore linkStore,
                                              NoteEntry pageInfo, int appWidgetId, WidgetSettings s) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), WidgetConfigure.layoutIds[s.pageIndex]);

        Intent clickIntent = new Intent(context, FiiNote.class);
        clickIntent.putExtra("RUN_SELF", true);
        clickIntent.setData(Uri.parse("fiinote_open://0"));
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0 /* no requestCode */, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the content opens the page itself when one is known; otherwise it opens the app
        // with no data.
        PendingIntent pendingIntent2;
        if (pageInfo != null) {
            Intent intent = new Intent(context, FiiNote.class);
            intent.putExtra("RUN_SELF", true);
            intent.setData(Uri.parse("fiinote_open://" + pageInfo.fileName));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            pendingIntent2 = PendingIntent.getActivity(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            Intent intent = new Intent(context, FiiNote.class);
            intent.putExtra("RUN_SELF", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            pendingIntent2 = PendingIntent.getActivity(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Margins are subtracted in dp. For example, with density 2, width 300, height 400 and
        // heightExtras 40, w = 300-20 = 280 and h = 400-(40+10)*2 = 300.
        int w = (int) (s.width - 10 * AppSettings.density);
        int h = (int) (s.height - (WidgetConfigure.heightExtras[s.pageIndex] + 10) * AppSettings.density);

        float alpha = s.alpha;

        // Setting both min and max fixes the content frame at the full width and at h plus the
        // 10dp margin, e.g. 320.
        updateViews.setInt(R.id.layoutView, "setMinWidth", s.width);
        updateViews.setInt(R.id.layoutView, "setMaxWidth", s.width);
        updateViews.setInt(R.id.layoutView, "setMinHeight", h + (int) (10 * AppSettings.density));
        updateViews.setInt(R.id.layoutView, "setMaxHeight", h + (int) (10 * AppSettings.density));

        // The background frame takes the whole widget size, including the title and control areas
        // that heightExtras accounts for.
        updateViews.setInt(R.id.bgLayoutView, "setMinWidth", s.width);
        updateViews.setInt(R.id.bgLayoutView, "setMaxWidth", s.width);
        updateViews.setInt(R.id.bgLayoutView, "setMinHeight", s.height);
        updateViews.setInt(R.id.bgLayoutView, "setMaxHeight", s.height);

        updateViews.setOnClickPendingIntent(R.id.imgView, pendingIntent2);

        boolean default_style = false;

        // A border can be hidden only on a non-transparent widget; transparent mode ignores
        // hideBorder.
        boolean hide_border = !s.transparent && s.hideBorder;

        try {
            // With no page, the text is cleared and the placeholder background is shown; the
            // buttons that need a page are left unset further down.
            if (pageInfo == null) {
                updateViews.setTextViewText(R.id.title, "");
                updateViews.setTextViewText(R.id.navview, "");
                updateViews.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
                updateViews.setImageViewResource(R.id.imgView, R.color.transparent);
            } else {
                // The title argument is null with unit 10, so drawPageContent never puts the page
                // name into the content. Here the name goes into the title view instead.
                default_style = drawPageContent(context, linkStore, updateViews, pageInfo, null, s, w, h, 10, alpha, s.pageIndex);

                // This early return leaves the widget with only the content tap action: no colors,
                // control buttons, pin or navigation intents are set on this path.
                if(hide_border) {
                    updateViews.setViewVisibility(R.id.title, View.GONE);
                    updateViews.setViewVisibility(R.id.deskBtn, View.GONE);
                    updateViews.setViewVisibility(R.id.control_bar, View.GONE);
                    return updateViews;
                }

                // The title reads section path, "/", then the page name (or the lock label for a
                // locked folder), two spaces, then the edit label. The last characters of the
                // string are exactly the label, so the span range below is length minus label
                // length up to length.
                String override_title = context.getString(R.string.edit);
                String title = NoteRegistry.sectionPath(context, NoteRegistry.sectionOfNote(pageInfo)) + "/"
                        + ((isLockedPage(linkStore, pageInfo.folder)) ? context.getString(R.string.unlock_set_unlock_mode_pattern)
                                : pageInfo.displayName(true))
                        + "  " + override_title;

                SpannableStringBuilder spannableTitle = new SpannableStringBuilder(title);
                // Underline and color the trailing edit label
                spannableTitle.setSpan(new UnderlineSpan(), spannableTitle.length() - override_title.length(), spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableTitle.setSpan(new ForegroundColorSpan(0xFF28A1CF), spannableTitle.length() - override_title.length(), spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                updateViews.setTextViewText(R.id.title, spannableTitle);

                // The counter shows "order   /   total", where total is the book count of the
                // page's section. The count is invalidated both before and after the read.
                String section = NoteRegistry.sectionOfNote(pageInfo);
                NotebookManager store =
                        NoteRegistry.storeOf(pageInfo.folder);
                store.invalidateCount();
                int pageNum = store.getBookCount(section);
                updateViews.setTextViewText(R.id.navview, pageInfo.order+"   /   "+pageNum);
                store.invalidateCount();
            }
        } catch (Throwable e) {
            // Any failure while drawing shows the paper background and the run-app-once text.
            // Execution then goes on, so the buttons below are still set.
            Log.d("FreeNote", CommonUtils.stackTraceToString(e));
            updateViews.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
            updateViews.setTextViewText(R.id.title, context.getString(R.string.run_app_once));
        }
        
    	// Restores the three views that the hide_border path sets to GONE.
    	updateViews.setViewVisibility(R.id.title, View.VISIBLE);
    	updateViews.setViewVisibility(R.id.deskBtn, View.VISIBLE);
    	updateViews.setViewVisibility(R.id.control_bar, View.VISIBLE);
        
    	// drawPageContent decides the style. When it returns true, the text turns light gray and
    	// the _b icon set is used; when it returns false, the text is dark gray and the _w icons
    	// are used.
    	if(default_style) {
    		updateViews.setTextColor(R.id.title,Color.LTGRAY);
    		updateViews.setTextColor(R.id.navview,Color.LTGRAY);
    		updateViews.setImageViewResource(R.id.control_left_button, R.drawable.addbtn_add_b);
    		updateViews.setImageViewResource(R.id.control_center_button, R.drawable.sort_b);
    		updateViews.setImageViewResource(R.id.control_right_button, R.drawable.del_b);
    	}else {
    		updateViews.setTextColor(R.id.title,0xFF333333);
    		updateViews.setTextColor(R.id.navview,0xFF333333);
    		updateViews.setImageViewResource(R.id.control_left_button, R.drawable.addbtn_add_w);
    		updateViews.setImageViewResource(R.id.control_center_button, R.drawable.sort_w);
    		updateViews.setImageViewResource(R.id.control_right_button, R.drawable.del_w);
    	}
        
        updateViews.setOnClickPendingIntent(R.id.control_left_button, pendingIntent);
        Intent intent = new Intent(context, FiiNote.class);
        intent.putExtra("RUN_SELF", true);
        intent.setData(Uri.parse("fiinote_open://1"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        updateViews.setOnClickPendingIntent(R.id.control_center_button, PendingIntent.getActivity(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        
        // Delete, pin, navigation and the title's configure action all need a page, so a widget
        // with no page has none of them.
        if (pageInfo != null) {
	        intent = new Intent(context, DelPage.class);
	        intent.setData(Uri.parse("fiinote_widget://" + pageInfo.fileName+"/"+appWidgetId));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	        updateViews.setOnClickPendingIntent(R.id.control_right_button, PendingIntent.getActivity(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT));

	        // The widget counts as pinned when its stored pagePath equals this page's file name.
	        // That state picks both the icon and the command sent: "6" when pinned, "5" otherwise.
	        updateViews.setImageViewResource(R.id.deskBtn, s.pagePath!=null&&s.pagePath.equals(pageInfo.fileName) ? R.drawable.pin_in:R.drawable.pin);
			// All three broadcasts share request code 5; their data URIs differ in the command
			// suffix, so each keeps its own PendingIntent.
			updateViews.setOnClickPendingIntent(R.id.deskBtn, PendingIntent.getBroadcast(context, 5, buildActionIntent(context, pageInfo, appWidgetId,s.pagePath!=null&&s.pagePath.equals(pageInfo.fileName)?"6":"5"), PendingIntent.FLAG_UPDATE_CURRENT));
			updateViews.setOnClickPendingIntent(R.id.navLeft, PendingIntent.getBroadcast(context, 5, buildActionIntent(context, pageInfo, appWidgetId,"7"), PendingIntent.FLAG_UPDATE_CURRENT));
			updateViews.setOnClickPendingIntent(R.id.navRight, PendingIntent.getBroadcast(context, 5, buildActionIntent(context, pageInfo, appWidgetId,"8"), PendingIntent.FLAG_UPDATE_CURRENT));

			intent = new Intent(context, WidgetConfigure.class);
			intent.setData(Uri.parse("fiinote_widget://" + appWidgetId));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			updateViews.setOnClickPendingIntent(R.id.title, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return updateViews;
    }

    // Update broadcast to WidgetProviderC44 carrying the page, widget id and command
    private static Intent buildActionIntent(Context context, NoteEntry page, int widgetId, String command) {
        String packageName = context.getPackageName();
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setData(Uri.parse("fiinote_widget://" + page.fileName+"/"+widgetId+"_"+command));
        intent.setClassName(packageName, "com.selrara.fiinote.widget.WidgetProviderC44");
        return intent;
    }

    private static RemoteViews buildWidgetViews(Context context, LinkStore linkStore,
                                                NoteEntry pageInfo, WidgetSettings s) {
        RemoteViews updateViews = new RemoteViews(context.getPackageName(), WidgetConfigure.layoutIds[s.pageIndex]);

        Intent intent = new Intent(context, FiiNote.class);
        intent.putExtra("RUN_SELF", true);
        if(pageInfo!=null) {
        	intent.setData(Uri.parse("fiinote_open://" + pageInfo.fileName));
        }else{
        	intent.setData(Uri.parse("fiinote_open://0"));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        int w = (int) (s.width - 10 * AppSettings.density);
        int h = (int) (s.height - (WidgetConfigure.heightExtras[s.pageIndex] + 10) * AppSettings.density);

        float alpha = s.alpha;

        updateViews.setInt(R.id.layoutView, "setMinWidth", s.width);
        updateViews.setInt(R.id.layoutView, "setMaxWidth", s.width);
        updateViews.setInt(R.id.layoutView, "setMinHeight", h + (int) (10 * AppSettings.density));
        updateViews.setInt(R.id.layoutView, "setMaxHeight", h + (int) (10 * AppSettings.density));

        try {
            if (pageInfo == null) {
                updateViews.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
                updateViews.setImageViewResource(R.id.imgView, R.color.transparent);
            }else{
                drawPageContent(context, linkStore, updateViews, pageInfo, pageInfo.displayName(false), s, w, h, 0, alpha, s.pageIndex);
            }
        } catch (Throwable e) {
            // On failure, the run-app-once message is drawn as a bitmap because this layout has no
            // title text. If that bitmap cannot be allocated, only the background changes.
            updateViews.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
            Bitmap bm = renderTextBitmap(new SpannableStringBuilder(context.getString(R.string.run_app_once)), s.pageIndex, alpha, w, h);
            if (bm != null) {
                updateViews.setImageViewBitmap(R.id.imgView, bm);
            }
        }

        updateViews.setOnClickPendingIntent(R.id.imgView, PendingIntent.getActivity(context, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        return updateViews;
    }

    /**
     * Update all active widget instances by provided widget ids
     */
    public static void updateWidgets(Context context, int[] appWidgetIds, boolean force_update, String pagePath) {
        // The map lives for one call only, so the 2-second skip below catches only repeats of the
        // same id within the same array.
        HashMap<Integer, UpdateRecord> cachedRecords = new HashMap<Integer, UpdateRecord>();
        // The order matters: directories, then settings, then storage. A non-zero err makes every
        // widget in this call render with no page.
        PathUtils.initDirs(context);
        AppSettings.getInstance(context);
        int err = NoteRegistry.initStorage(context, false);

        LinkStore lnk = LinkStore.INSTANCE;
        // The links are restored before any isLockedPage check reads them.
        lnk.restore(context);

        // Any Throwable thrown after this point ends the loop, and widgets not yet reached get no
        // update.
        try {
            // Update widgets in AppWidgetManager
            AppWidgetManager wm = AppWidgetManager.getInstance(context);

            if ((appWidgetIds != null)) {
                // Drop ids that no provider of this app still holds
                if (appWidgetIds.length > 1 && !force_update) {
                    // Holds one array of live ids for each provider component. A null entry is
                    // skipped during the search.
                    int[][] installedAppWidgetIds = new int[WidgetConfigure.componentNames.length][];

                    for(int i = 0;i<WidgetConfigure.componentNames.length;i++)
                        installedAppWidgetIds[i] = wm.getAppWidgetIds(WidgetConfigure.componentNames[i]);

                    for (int i = 0; i < appWidgetIds.length; ++i) {
                        boolean found = false;
                        // The labeled break leaves both loops at the first provider that still
                        // holds the id.
                        out: for(int j = 0;j<WidgetConfigure.componentNames.length;j++) {
                            if(installedAppWidgetIds[j]==null)
                                continue;
	                        for (int k = 0; k < installedAppWidgetIds[j].length; ++k) {
	                            if (installedAppWidgetIds[j][k] == appWidgetIds[i]) {
	                                found = true;
	                                break out;
	                            }
	                        }
                        }
                        if (found == false) {
                            WidgetConfigure.removeSettings(context, appWidgetIds[i]);
                            // Writing -1 into the caller's array marks the id as skipped; the
                            // settings of that id are removed first.
                            appWidgetIds[i] = -1;
                        }
                    }
                }

                // The ids are walked from last to first, so widgets are pushed in reverse array
                // order.
                for (int wIdx = appWidgetIds.length - 1; wIdx >= 0; --wIdx) {
                    if (appWidgetIds[wIdx] != -1) {

                        // Get page info
                        LinkStore linkStore = LinkStore.INSTANCE;
                        int appWidgetId = appWidgetIds[wIdx];
                        // pageIndex indexes layoutIds, widths and heightExtras, so -1 means skip
                        // and any other value must be a valid index.
                        WidgetSettings s = WidgetConfigure.loadSettings(context, appWidgetId);

                        if(s.pageIndex==-1)
                        	continue;
                        
                        NoteEntry pageInfo = null;
                        // The page is resolved in this order: a storage error gives none; a caller
                        // path comes next; then the "-1" marker; then the widget's own path or the
                        // global current page. Each path that looks a page up falls back to the
                        // last page of the current folder when the lookup fails.
                        if (err != 0) {
                            pageInfo = null;
                        } else if (pagePath != null) {
                            // Page given by the caller
                            pageInfo = NoteRegistry.findNote(pagePath, null);
                            if (pageInfo == null) {
                                // Fall back to the last page of the current folder
                                pageInfo = NoteRegistry.storeOf(AppSettings.getInstance(context).getCurrentFolder())
                                        .getLastPage(NoteRegistry.stripSection(AppSettings.getInstance(context).getCurrentFolder()));
                            }
                        } else if ("-1".equals(s.pagePath)) {
                            // "-1" shows the last page of the current folder
                            pageInfo = NoteRegistry.storeOf(AppSettings.getInstance(context).getCurrentFolder())
                                    .getLastPage(NoteRegistry.stripSection(AppSettings.getInstance(context).getCurrentFolder()));
                        } else {
                            // Widget's own configured page, or —
                            // if s.pagePath is empty/null — the global current page.
                            String target = (s.pagePath != null && s.pagePath.length() > 0)
                                    ? s.pagePath
                                    : AppSettings.getInstance(context).curPage;
                            pageInfo = NoteRegistry.findNote(target, null);
                            if (pageInfo == null) {
                                pageInfo = NoteRegistry.storeOf(AppSettings.getInstance(context).getCurrentFolder())
                                        .getLastPage(NoteRegistry.stripSection(AppSettings.getInstance(context).getCurrentFolder()));
                            }
                        }

                        Log.d("FreeNote", "widget update....");

                        // The same page on the same widget within 2000 ms is skipped. For example,
                        // a record at t=1000 and a call at t=2500 give 1500 < 2000, so the widget
                        // is not redrawn. A null page is never recorded, so it is never skipped.
                        if (pageInfo != null) {
                        	UpdateRecord rec = cachedRecords.get(appWidgetId);

                        	long ctm = System.currentTimeMillis();
                        	if (rec!=null&&rec.pageId.equals(pageInfo.fileName) && (ctm - rec.lastUpdate) < 2000L) {
                        		Log.d("FreeNote", "ignore more updates");
                        		continue;
                        	}
                        	if(rec==null) {
                        		rec = new UpdateRecord();
                        		cachedRecords.put(appWidgetId, rec);
                        	}
                        	rec.pageId = pageInfo.fileName;
                        	rec.lastUpdate = ctm;
                        }
                        
                        RemoteViews views;
                        // Only the appwidget_c44 layout gets the full control bar; every other
                        // layout gets the image-only views.
                        if (WidgetConfigure.layoutIds[s.pageIndex] == R.layout.appwidget_c44) {
                            views = buildC44Views(context, linkStore, pageInfo, appWidgetId, s);
                        } else {
                            views = buildWidgetViews(context, linkStore, pageInfo, s);
                        }

                        // The views are pushed even when the page is null, so such a widget shows
                        // its placeholder.
                        wm.updateAppWidget(appWidgetId, views);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    // Paints the note's background into bgView and its content into
    // imgView. Background id '/N' maps to one of the bundled drawables;
    // any other id is a file name under the background path.
    // Returns the flag that selects the light title and control colors.
    private static boolean drawPageContent(
            Context tc,
            LinkStore linkStore,
            RemoteViews rv,
            NoteEntry tmp,
            String title,
            com.selrara.fiinote.widget.WidgetSettings s,
            int w, int h, int unit, float alpha, int position) {

        // The four values come from one of three sources. Transparent mode reads them from the
        // document getters, hideBorder forces zeros and null, and any other widget uses its own
        // settings pageId, hideTitle, title and columns.
        int bgcolor;
        boolean hide_title;
        String bgid;
        int intend;
        NoteDocument docpage = NoteDocument.loadNote(tmp, -1, false);

        // Reaching the document getters below requires a loaded document. A missing document in
        // transparent mode shows the placeholder, while other modes read only the widget settings.
        if(docpage==null&&s.transparent) {
            rv.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
        }else{
            if (s.transparent) {
                bgcolor = docpage.getFontSize();
                hide_title = docpage.isParagraphIndented();
                bgid = docpage.getFontFamily();
                intend = docpage.getFontColor();
            } else if(s.hideBorder){
                bgcolor = 0;
                hide_title = false;
                bgid = null;
                intend = 0;
            } else{
                bgcolor = s.pageId;
                hide_title = s.hideTitle;
                bgid = s.title;
                intend = s.columns;
            }
            if (bgid != null) {
                // An id starting with '/' needs a second character. A one-character id (or an
                // empty one at charAt(0)) throws, and the builders' catch then shows the fallback
                // view.
                if (bgid.charAt(0) == '/') {
                    char c = bgid.charAt(1);
                    // With hide_title set, the color replaces the bundled drawable. A zero alpha
                    // byte means transparent, so 0x00FFFFFF clears the view and 0xFFFFFFFF paints
                    // it white. A character with no matching case leaves bgView as the layout has
                    // it.
                    if (hide_title) {
                        if ((bgcolor & 0xFF000000) == 0) {
                            rv.setImageViewResource(R.id.bgView, R.color.transparent);
                        }else {
                            rv.setImageViewBitmap(R.id.bgView, createColorBitmap(bgcolor));
                        }
                    }else if (c == '1') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_pic);
                    }else if (c == '2') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_paper);
                    }else if (c == '3') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_t1_r);
                    }else if (c == '4') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_t2_r);
                    }else if (c == '5') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_t3_r);
                    }else if (c == '6') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_t4_r);
                    }else if (c == '7') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_blue);
                    }
                    else if (c == '8') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.wbg_yellow);
                    }
                    else if (c == '9') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.wbg_blue);
                    }else if (c == 'a') {
                        rv.setImageViewResource(R.id.bgView, R.drawable.bg_green);
                    }
                } else if (((intend == 4||!s.transparent)) && new File(PathUtils.getBackgroundPath() + bgid).exists()) {
                    // When the storage status is zero, the image is copied once into the temp
                    // directory, marked no-media, and reused from there on later updates. A failed
                    // copy is ignored, and the temp path is still set.
                    if (PathUtils.getStorageStatus()!=0) {
                        rv.setImageViewUri(R.id.bgView, Uri.parse(PathUtils.getBackgroundPath() + bgid));
                    } else {
                        File bgfile = new File(PathUtils.getTempFile(), bgid);
                        if (!bgfile.exists()) {
                            PathUtils.getTempFile().mkdirs();
                            CommonUtils.createNoMedia(PathUtils.getTempFile());
                            try {
                                CommonUtils.copyFile(new File(PathUtils.getBackgroundPath() + bgid), bgfile, true);
                            } catch (Exception e) {
                            }
                        }
                        rv.setImageViewUri(R.id.bgView, Uri.parse(bgfile.getAbsolutePath()));
                    }
                }else if((bgcolor & 0xFF000000) == 0){
                    rv.setImageViewResource(R.id.bgView, R.color.transparent);
                }else {
                    rv.setImageViewBitmap(R.id.bgView, createColorBitmap(bgcolor));
                }
            }else if((bgcolor & 0xFF000000)==0) {
                rv.setImageViewResource(R.id.bgView, R.color.transparent);
            }else{
                rv.setImageViewBitmap(R.id.bgView, createColorBitmap(bgcolor));
            }
        }
        // No content image is drawn for a missing, encoded or locked page. The style flag then
        // comes from hideTitle, or is false in transparent mode.
        if (docpage == null || docpage.encoded || isLockedPage(linkStore, tmp.folder)) {
            rv.setImageViewResource(R.id.imgView, R.color.transparent);
            return s.transparent ? false: s.hideTitle;
        } else {
            FiiSpannableStringBuilder body = docpage.text;
            //trim the large size text for widget display
            if (body!=null&&body.length() > 10000) {
                body = (FiiSpannableStringBuilder) body.subSequence(0, 10000);
            }
            // The title is prepended only when the document has titleSet and a non-empty title was
            // passed. With no body text, the title alone becomes the body.
            if (docpage.titleSet) {
                if (title != null && title.length()>0) {
                    if(body==null) {
                        body = new FiiSpannableStringBuilder(title);
                    }else {
                        body.insert(0, title + "\n");
                    }
                }
            }
            // The same scaling as renderTextBitmap applies. For example, widths 480, w 240, h 300
            // and alpha 1.0 give txt_adjust 2.0 and a 480x600 bitmap.
            float txt_adjust = WidgetConfigure.widths[position] * alpha / w;
            Bitmap bm = PageRenderer.createPreviewBitmap(tc, docpage, body, WidgetConfigure.widths[position], WidgetConfigure.widths[position] * h / w,
                    unit, txt_adjust, s.transparent ? docpage.isParagraphIndented():s.hideTitle);
            if (bm != null) {
                rv.setImageViewBitmap(R.id.imgView, bm);
            } else {
                rv.setImageViewResource(R.id.imgView, R.color.transparent);
            }
            // The returned flag is the same value passed as the last argument above, so the title
            // style matches how the preview was drawn.
            return s.transparent ? docpage.isParagraphIndented():s.hideTitle;
        }
    }

    // locked check for arbitrary folder (calendar uses sentinel)
    private static boolean isLockedPage(LinkStore linkStore, String folder) {
        // The "##calendar/" folder is checked with its own prefix and an empty key. Any other
        // folder uses its store's prefix and the folder without its section, and it counts as
        // locked when a link exists for that pair.
        String prefix, key;
        if ("##calendar/".equals(folder)) {
            prefix = "##calendar/";
            key = "";
        } else {
            prefix = NoteRegistry.storeOf(folder).getPrefix();
            key = NoteRegistry.stripSection(folder);
        }
        return linkStore.getLink(prefix, key) != null;
    }
}
