/*
 * Handles home-screen widget broadcasts for notes. Regular updates start WidgetUpdateService, and
 * update intents with the freenote_widget scheme carry a note key, widget id and action code in
 * their data URI. Actions 5 and 6 mark the note done or not done, and 7 and 8 step to the previous
 * or next note matching Settings2.prefs.category. The clicked widget id and chosen note id are
 * then passed to the service. The three arrays are parallel per widget size, and the subclasses
 * reuse all of this logic.
 */
package com.gartabex.freenote;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

public class WidgetProvider extends AppWidgetProvider {

    public static final String URI_SCHEME = "freenote_widget";

    /**
     * Entry i here matches APPWIDGET_WIDTH[i] and APPWIDGET_LAYOUT[i], so all three seven-entry
     * arrays must keep the same order.
     */
    public static final ComponentName[] APPWIDGET = {
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProvider"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProviderBig"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProviderB44"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProviderC44"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProvider22"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProvider33"),
            new ComponentName("com.gartabex.freenote", "com.gartabex.freenote.WidgetProvider44"),
    };

    public static final int[] APPWIDGET_WIDTH = {
            145,
            290,
            290,
            290,
            145,
            225,
            290,
    };

    public static final int[] APPWIDGET_LAYOUT = {
            R.layout.appwidget,
            R.layout.appwidget_big,
            R.layout.appwidget_b44,
            R.layout.appwidget_c44,
            R.layout.appwidget_22,
            R.layout.appwidget_33,
            R.layout.appwidget_44,
    };

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Clears the static widget state cache in WidgetUpdateService after any deletion.
        WidgetUpdateService.widgetStates = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the standard broadcasts; the block below adds the custom URI
        // form.
        super.onReceive(context, intent);

        if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
            if (URI_SCHEME.equals(intent.getScheme())) {
                // If parsing fails before the widget id is read, it stays -1 and the service
                // starts without extras.
                long note_id = 0;
                int appWidgetId = -1;
                // data uri: freenote_widget://<noteKey>/<widgetId>_<action>
                Uri uri = intent.getData();
                if (uri != null) {
                    try {
                        long key = Long.parseLong(uri.getHost());
                        String[] path = uri.getPath().split("_");
                        int action = Integer.parseInt(path[1]);
                        // Any exception from a bad number, a short path or a null note is
                        // swallowed, keeping whatever values were set so far.
                        Note note = NoteStore.findNote(key);
                        note_id = note.id;
                        appWidgetId = Integer.parseInt(path[0].substring(1));
                        if (action == 5) {
                            // Returns without starting the service when the note is already done;
                            // action 6 does the same for a note that is not done.
                            if (note.done) return;
                            note.done = true;
                            // Saves and flushes the change before the service is started below.
                            NoteStore.save(note);
                            NoteStore.flush(context);
                        } else if (action == 6) {
                            if (!note.done) return;
                            note.done = false;
                            NoteStore.save(note);
                            NoteStore.flush(context);
                        } else if (action == 7) {
                            // step back to the previous note that passes the current filter
                            Note note0 = note;
                            boolean matched;
                            do {
                                // Returns without a refresh if the list head is reached with no
                                // matching note.
                                if (note0.prev == null) return;
                                note0 = note0.prev;
                                matched = note0.matchesCategory(Settings2.prefs.category);
                            } while (!matched);
                            // The found note gets an index one below the current note's, even if
                            // non-matching notes were skipped, so index 4 becomes 3.
                            note0.index = note.index - 1;
                            note_id = note0.id;
                        } else if (action == 8) {
                            // step forward to the next note that passes the current filter
                            Note note0 = note;
                            boolean matched;
                            do {
                                if (note0.next == null) return;
                                note0 = note0.next;
                                matched = note0.matchesCategory(Settings2.prefs.category);
                            } while (!matched);
                            // Likewise, index 4 becomes 5 for the next matching note.
                            note0.index = note.index + 1;
                            note_id = note0.id;
                        }
                    } catch (Exception ignored) {
                    }
                }
                Intent service = new Intent(context, WidgetUpdateService.class);
                if (appWidgetId != -1) {
                    // Limits the service to the clicked widget and tells it which note to show.
                    service.putExtra("widget_ids", new int[]{appWidgetId});
                    service.putExtra("widget_note", note_id);
                }
                context.startService(service);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Starts the service without passing appWidgetIds.
        context.startService(new Intent(context, WidgetUpdateService.class));
    }
}
