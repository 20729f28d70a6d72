/*
 * Broadcast receiver shared by every widget size; the size classes subclass it without changes.
 * Deleting a widget drops its stored keys through WidgetConfigure.removeSettings. Button taps
 * arrive as update broadcasts with a fiinote_widget URI: they pin a page, switch to last-viewed
 * mode, or step to the previous or next page, and then redraw only that widget. Anything else goes
 * to the standard AppWidgetProvider dispatch.
 */
package com.selrara.fiinote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.util.CommonUtils;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int i : appWidgetIds) {
            WidgetConfigure.removeSettings(context, i);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PathUtils.initDirs(context);
        String action = intent.getAction();
        // A delete broadcast carrying one id is handled here and returns without calling super.
        if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
            final int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                this.onDeleted(context, new int[]{appWidgetId});
                return;
            }
        }
        // 小部件上的按钮操作
        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)
                && "fiinote_widget".equals(intent.getScheme())
                && NoteRegistry.initStorage(context, false) == 0) {
            Uri uri = intent.getData();
            if (uri != null) {
                try {
                    AppSettings.getInstance(context);

                    // The URI host is a note id, looked up in the current folder's store. The path
                    // is split at '_': the first piece, minus its first character, is the widget
                    // id, and the second piece is the operation code.
                    String id = uri.getHost();
                    String[] array = CommonUtils.splitChar(uri.getPath(), '_');
                    int operation = Integer.parseInt(array[1]);
                    NoteEntry entry = NoteRegistry.findNote(id, NoteRegistry.storeOf(AppSettings.curFolder));
                    String folder = NoteRegistry.sectionOfNote(entry);
                    NoteRegistry.stripSection(folder);

                    NotebookManager manager = NoteRegistry.storeOf(entry.folder);
                    String newPage = entry.fileName;

                    int bookmarkId = Integer.parseInt(array[0].substring(1));
                    if (operation == 5) {// 固定显示当前页
                        WidgetConfigure.saveNote(context, bookmarkId, newPage);
                    } else if (operation == 6) {// 显示最后查看的页
                        WidgetConfigure.saveNote(context, bookmarkId, "");
                        newPage = null;
                    } else if (operation == 7) {// 上一页
                        // At the first or last page there is nothing to step to, so the method
                        // returns without redrawing or calling super.
                        NoteEntry entry2 = manager.findPrevPage(entry.fileName, false, 1);
                        if (entry2 != null) {
                            newPage = entry2.fileName;
                            AppSettings.setCurPage(newPage);
                        } else {
                            return;
                        }
                    } else if (operation == 8) {// 下一页
                        NoteEntry entry2 = manager.findPage(entry.fileName, false, 1);
                        if (entry2 != null) {
                            newPage = entry2.fileName;
                            AppSettings.setCurPage(newPage);
                        } else {
                            return;
                        }
                    }
                    // Any other operation code just redraws with the note's own page.
                    WidgetUpdater.updateWidgets(context, new int[]{bookmarkId}, false, newPage);
                    return;
                } catch (Exception ex) {
                }
            }
        }
        // Reached for other actions, when initStorage fails, or when parsing or lookup throws, so
        // the broadcast falls back to normal provider handling.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        if (appWidgetIds != null) {
            // Passes true where the configure screen and the button handler pass false, and null
            // as the page.
            WidgetUpdater.updateWidgets(context, appWidgetIds, true, null);
        }
    }
}
