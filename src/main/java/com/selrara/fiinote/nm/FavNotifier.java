/*
 * Manages the app's status-bar notifications: pinned notifications for single notes, for section
 * groups and the calendar, for the "latest" and "last viewed" pages, and the alarm notification.
 * Pinned items are kept in one SharedPreferences string that maps each key to a notification id
 * and a high-priority flag. registerFavorite hands out ids, removeFavorite frees them, and the
 * note and page paths register before posting. Every pinned notification shares one RemoteViews
 * layout whose buttons broadcast to FavNotifyReceiver with data URIs carrying the key or the id.
 * restoreFavorites reposts all recorded entries, choosing a builder by the form of each key.
 */
package com.selrara.fiinote.nm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * All members are static. Apart from the cached channel id, all state lives in the
 * "FAV_PREFS_NAME" preference file under a key of the same name, so each call re-reads and
 * re-parses the whole string before acting.
 */
public final class FavNotifier {

    /**
     * Channel id set on the first ensureChannel call and reused for the rest of the process.
     */
    private static String channelId = null;

    // --- 收藏记录(SharedPreferences) ---

    public static int registerFavorite(Context context, String fileName, boolean highPriority) {
        // Returns the notification id for fileName, adding a record with the next free code if
        // none exists. For an existing record the code is kept and only the priority flag is
        // updated, and the write is skipped when the flag already matches. Example: stored codes
        // 100 and 105 give a new entry the code 106.
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        HashMap<String, NotifyEntry> map = new HashMap<>();
        // parseFavorites fills map and returns one above the largest stored code.
        int nextCode = parseFavorites(map, saved);
        NotifyEntry existing = map.get(fileName);
        if (existing == null) {
            map.put(fileName, new NotifyEntry(nextCode, highPriority));
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("FAV_PREFS_NAME", serializeFavorites(map));
            CommonUtils.applyPrefs(editor);
            return nextCode;
        } else {
            // The stored flag always follows the latest caller, so a normal-priority refresh
            // demotes a high-priority entry.
            if (existing.enabled != highPriority) {
                existing.enabled = highPriority;
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("FAV_PREFS_NAME", serializeFavorites(map));
                CommonUtils.applyPrefs(editor);
            }
            return existing.code;
        }
    }

    /**
     * Reads flat "name*code*flag*" triples into out and returns one more than the largest code,
     * never less than 100. Example: "a*100*1*#w*103*0*" gives a→(100, true) and #w→(103, false)
     * and returns 104. A null string returns 100, and so does a string with no valid triples,
     * because maxCode starts at 99.
     */
    private static int parseFavorites(HashMap<String, NotifyEntry> out, String saved) {
        int nextCode = 100;
        if (saved != null) {
            String[] parts = CommonUtils.splitChar(saved, '*');
            int maxCode = 99;
            // The bound i < length - 2 guarantees i + 2 is in range, so an incomplete trailing
            // triple is ignored.
            for (int i = 0; i < parts.length - 2; i += 3) {
                // A code that is missing or unparsable reads as 0, and such triples are dropped.
                int code = CommonUtils.parseIntOr(parts[i + 1], 0);
                if (code != 0) {
                    // Only the text "1" counts as high priority. A name that repeats keeps its
                    // last triple.
                    out.put(parts[i], new NotifyEntry(code, "1".equals(parts[i + 2])));
                    if (code > maxCode) maxCode = code;
                }
            }
            nextCode = maxCode + 1;
        }
        return nextCode;
    }

    /**
     * Writes each entry as key*code*flag* with the flag as 1 or 0, the format parseFavorites
     * reads. An empty map returns null so callers can remove the preference instead of storing an
     * empty string. HashMap iteration means entry order in the string is not fixed.
     */
    private static String serializeFavorites(HashMap<String, NotifyEntry> map) {
        if (map.size() == 0) return null;
        StringBuilder sb = new StringBuilder(512);
        for (Map.Entry<String, NotifyEntry> entry : map.entrySet()) {
            sb.append(entry.getKey()).append('*').append(entry.getValue().code).append('*').append(entry.getValue().enabled ? 1 : 0).append('*');
        }
        return sb.toString();
    }

    // --- 收藏通知(public API) ---

    public static void showFavorite(Context context, NoteEntry entry) {
        // Always posts at normal priority, which through registerFavorite also clears a stored
        // high-priority flag.
        refreshFavorite(context, entry, false);
    }

    /**
     * Posts or removes the notification for one note under notifyId. Nothing happens below API 11.
     * Otherwise the layout gets open, dismiss and pin actions, and title, time and icons depend on
     * highPriority and the notification theme setting.
     */
    private static void notifyFavorite(Context context, NoteEntry entry, int notifyId, boolean highPriority) {
        if (Build.VERSION.SDK_INT < 11) return;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 类别为 0 时移除收藏并取消通知
        if (entry.category == 0) {
            int code = removeFavorite(context, entry.fileName);
            // removeFavorite returns 0 when no record existed, so cancel runs only for a known id.
            if (code != 0) {
                nm.cancel(code);
            }
        } else {
            // The open action carries the note's file name in its data URI.
            Intent opennote = new Intent(context, FavNotifyReceiver.class);
            opennote.setAction("com.selrara.action.FavAction");
            opennote.setData(Uri.parse("fiinote_open://" + entry.fileName));
            // All broadcasts here use request code 4 with FLAG_CANCEL_CURRENT. PendingIntents are
            // matched on action and data but not extras, so the distinct fiinote_open, fiinote_del
            // and fiinote_fav URIs keep them apart, and reposting the same note replaces its
            // earlier ones.
            PendingIntent prePen = PendingIntent.getBroadcast(context, 4, opennote,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            // 删除动作
            Intent delnote = new Intent(context, FavNotifyReceiver.class);
            delnote.setAction("com.selrara.action.FavAction");
            delnote.setData(Uri.parse("fiinote_del://" + notifyId));
            // NAME gives the record key; ACT 2 marks dismissal.
            delnote.putExtra("NAME", entry.fileName);
            delnote.putExtra("ACT", 2);
            // 收藏动作
            Intent favnote = new Intent(context, FavNotifyReceiver.class);
            favnote.setAction("com.selrara.action.FavAction");
            favnote.setData(Uri.parse("fiinote_fav://" + notifyId));
            favnote.putExtra("NAME", entry.fileName);
            // ACT is 0 while the notification is high priority and 1 otherwise, so the pin button
            // carries the current state.
            favnote.putExtra("ACT", highPriority ? 0 : 1);
            RemoteViews favList = new RemoteViews(context.getPackageName(), R.layout.fav_notify);
            // API 26+ builders need a channel; ensureChannel creates it once.
            Notification.Builder pentifi = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, ensureChannel(context)) : new Notification.Builder(context);
            // High priority makes the notification ongoing, so it cannot be swiped away, and uses
            // the transp small icon. Normal priority uses fav_b and can be swiped, which fires the
            // delete intent. setDefaults(0) and setOnlyAlertOnce keep reposts silent.
            pentifi.setSmallIcon(highPriority ? R.drawable.transp : R.drawable.fav_b).setContent(favList)
                    .setDefaults(0)
                    .setAutoCancel(false).setOngoing(highPriority).setOnlyAlertOnce(true)
                    .setTicker(entry.style).setContentIntent(prePen)
                    .setDeleteIntent(
                            PendingIntent.getBroadcast(context, 4, delnote, PendingIntent.FLAG_CANCEL_CURRENT));
            // Tapping the body sends the same open broadcast as tapping the notification.
            favList.setOnClickPendingIntent(R.id.favBody, prePen);
            BitmapFactory.Options singlePx = new BitmapFactory.Options();
            singlePx.inMutable = true;
            AppSettings settings = AppSettings.getInstance(context);
            // lightNotify selects white text on black; otherwise black text on white.
            boolean light = settings.lightNotify;
            if (!light) {
                favList.setTextColor(R.id.favTitle, 0xFF000000);
                favList.setInt(R.id.favBg, "setBackgroundColor", 0xFFFFFFFF);
            } else {
                favList.setTextColor(R.id.favTitle, 0xFFFFFFFF);
                favList.setInt(R.id.favBg, "setBackgroundColor", 0xFF000000);
            }
            favList.setTextViewText(R.id.favTitle, entry.displayName(true));
            // The "%2" placeholder in the resource string is replaced by the note's formatted
            // effectiveTime.
            favList.setTextViewText(R.id.favTime, context.getString(R.string.prompt_pager_modified)
                    .replace("%2", NotePreferences.formatDate(new Date(entry.effectiveTime()))));
            // The pin button shows close_delete when high priority, else a pin icon matched to the
            // theme.
            favList.setImageViewResource(R.id.favPin,
                    highPriority ? R.drawable.close_delete : (light ? R.drawable.audio_pin : R.drawable.audio_pin_w));
            // Note notifications hide the add, mic and camera buttons that group notifications
            // use.
            favList.setViewVisibility(R.id.favAdd, View.GONE);
            favList.setViewVisibility(R.id.favMic, View.GONE);
            favList.setViewVisibility(R.id.favCam, View.GONE);
            favList.setOnClickPendingIntent(R.id.favPinFrame,
                    PendingIntent.getBroadcast(context, 4, favnote, PendingIntent.FLAG_CANCEL_CURRENT));
            // Posting under an existing id updates that notification in place. Below API 16 the
            // older getNotification call builds it.
            nm.notify(notifyId, Build.VERSION.SDK_INT >= 16 ? pentifi.build(): pentifi.getNotification());
        }
    }

    /**
     * Registers first, because the id and stored priority come from the record, then posts under
     * that id.
     */
    public static void refreshFavorite(Context context, NoteEntry entry, boolean highPriority) {
        int id = registerFavorite(context, entry.fileName, highPriority);
        notifyFavorite(context, entry, id, highPriority);
    }

    /**
     * Removes the record and cancels the notification if one was recorded. Below API 11 the record
     * is left as is.
     */
    public static void cancelFavorite(Context context, String fileName) {
        if (Build.VERSION.SDK_INT >= 11) {
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int code = removeFavorite(context, fileName);
            if (code != 0) {
                mNM.cancel(code);
            }
        }
    }

    // --- 分组/日历收藏通知 ---

    public static void showFavoriteNotification(Context context, String section, int id, boolean highPriority) {
        // Posts under the caller's id without touching the record. A null result, which happens
        // below API 11, posts nothing.
        Notification entification = createFavoriteNotification(context, section, id, highPriority);
        if (entification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, entification);
        }
    }

    // --- 恢复收藏通知 ---

    public static void restoreFavorites(Context context, boolean checkGroups) {
        // Reposts every recorded notification with its stored id and priority. With checkGroups
        // set, nothing is restored unless NoteRegistry.initStorage(context, false) returns 0. Any
        // exception ends the loop silently, so later entries stay unposted.
        HashMap<String, NotifyEntry> map = null;
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
                String ucFav = pref.getString("FAV_PREFS_NAME", null);
                if (ucFav != null) {
                    map = new HashMap<>();
                    parseFavorites(map, ucFav);
                }
                if (map != null && (!checkGroups || NoteRegistry.initStorage(context, false) == 0)) {
                    for (Map.Entry<String, NotifyEntry> entry : map.entrySet()) {
                        String fav = entry.getKey();
                        // Keys starting with '#' are section or calendar entries.
                        if (fav.charAt(0) == '#') {
                            showFavoriteNotification(context, fav, entry.getValue().code, entry.getValue().enabled);
                        } else {
                            // "最新文本"/"当前文本"置顶通知需要重建
                            if (fav.equals("LATEST_PAGE") || fav.equals("LAST_VIEWED_PAGE")) {
                                buildPinnedNotification(context, fav, entry.getValue().code, entry.getValue().enabled);
                                continue;
                            }
                            // Any other key is a note file name. A note that is not found, or has
                            // category 0, is skipped and its record kept.
                            NoteEntry dest = NoteRegistry.findNote(fav, (NotebookManager) null);
                            if (dest != null) {
                                if (dest.category != 0) notifyFavorite(context, dest, entry.getValue().code, entry.getValue().enabled);
                            }
                            continue;
                        }

                    }
                }
            } catch (Throwable ignored) {}
        }
    }

    // --- 闹钟通知 ---

    public static Notification createAlarmNotification(Context context, String alarmId, String pageName, boolean showLights) {
        // Builds, without posting, an alarm notification. It opens CalendarActivity when only an
        // alarm id is given and FiiNote otherwise, and a non-null alarmId is sent as fiinote_alarm
        // data. Lights are added only when showLights is set.
        context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent alarmIntent = new Intent(context, alarmId != null && pageName == null ? CalendarActivity.class : FiiNote.class);
        if (alarmId != null) {
            alarmIntent.setData(Uri.parse("fiinote_alarm://" + alarmId));
        }
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // RUN_SELF is set here as on the other activity intents built in this class.
        alarmIntent.putExtra("RUN_SELF", true);
        // Request code 1 with FLAG_UPDATE_CURRENT updates the extras of a matching earlier
        // PendingIntent instead of creating a new one.
        Notification entification = CommonUtils.buildNotification(context, null, System.currentTimeMillis(),
                context.getString(R.string.alarm_notify), "",
                PendingIntent.getActivity(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The notification cannot be cleared by the user, stays ongoing and repeats its alert
        // until cancelled; auto-cancel is then removed so a tap does not dismiss it.
        entification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_INSISTENT | Notification.FLAG_ONGOING_EVENT);
        entification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        if (showLights) {
            entification.defaults |= Notification.DEFAULT_LIGHTS;
            entification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        return entification;
    }

    /**
     * Posts the alarm at the fixed id 1 with a content intent wrapping the caller's prePen.
     * Lights, sound and vibration follow the three flags. Ids from registerFavorite start at 100,
     * so id 1 does not clash with them.
     */
    public static void showAlarm(Context context, boolean showNotification, boolean playSound, boolean vibrate, Intent prePen) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling before notify makes this a new notification rather than an update of the old
        // one.
        mNM.cancel(1);
        Notification entification = CommonUtils.buildNotification(context, null, System.currentTimeMillis(),
                context.getString(R.string.alarm_notify), "",
                PendingIntent.getActivity(context, 0, prePen, PendingIntent.FLAG_UPDATE_CURRENT));
        entification.flags |= (Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT);
        entification.flags &= ~Notification.FLAG_AUTO_CANCEL;
        if (showNotification) {
            entification.defaults |= Notification.DEFAULT_LIGHTS;
            entification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }
        if (playSound) {
            entification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            entification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // The insistent flag is set only when neither sound nor vibration is requested.
        if (!playSound && !vibrate) {
            entification.flags |= Notification.FLAG_INSISTENT;
        }
        mNM.notify(1, entification);
    }

    /**
     * Removes id 1, the id showAlarm posts under.
     */
    public static void cancelAlarm(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    // --- 文本置顶通知(LATEST_PAGE/LAST_VIEWED_PAGE) ---

    public static void showPinnedPage(Context context, String pid) {
        // Pages are always pinned at high priority, registering first to get their id.
        int notifyId = registerFavorite(context, pid, true);
        buildPinnedNotification(context, pid, notifyId, true);
    }

    /**
     * Resolves the page key to a note on every call. LATEST_PAGE takes the last page of "##all".
     * LAST_VIEWED_PAGE takes the note named by curPage and falls back to that same last page. Any
     * other pid, or no note found, removes the record and cancels its notification.
     */
    private static void buildPinnedNotification(Context context, String pid, int notifyId, boolean highPriority) {
        if (Build.VERSION.SDK_INT < 11) return;
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NoteEntry dest = null;
        if (pid.equals("LATEST_PAGE")) {
            dest = NoteRegistry.getNotesStore().getLastPage("##all");
        } else if (pid.equals("LAST_VIEWED_PAGE")) {
            AppSettings appSettings = AppSettings.getInstance((Context) null);
            dest = NoteRegistry.findNote(appSettings.curPage, (NotebookManager) null);
            if (dest == null) {
                dest = NoteRegistry.getNotesStore().getLastPage("##all");
            }
        }
        if (dest == null) {
            // 目标文本不存在时取消通知
            int code = removeFavorite(context, pid);
            if (code != 0) {
                mNM.cancel(code);
            }
            return;
        }
        // The open action targets the resolved note. NAME in the dismiss and pin actions carries
        // pid, so those act on the page record rather than the note.
        Intent opennote = new Intent(context, FavNotifyReceiver.class);
        opennote.setAction("com.selrara.action.FavAction");
        opennote.setData(Uri.parse("fiinote_open://" + dest.fileName));
        PendingIntent prePen = PendingIntent.getBroadcast(context, 4, opennote,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // 删除动作
        Intent delnote = new Intent(context, FavNotifyReceiver.class);
        delnote.setAction("com.selrara.action.FavAction");
        delnote.setData(Uri.parse("fiinote_del://" + notifyId));
        delnote.putExtra("NAME", pid);
        delnote.putExtra("ACT", 2);
        // 收藏动作
        Intent favnote = new Intent(context, FavNotifyReceiver.class);
        favnote.setAction("com.selrara.action.FavAction");
        favnote.setData(Uri.parse("fiinote_fav://" + notifyId));
        favnote.putExtra("NAME", pid);
        favnote.putExtra("ACT", highPriority ? 0 : 1);
        // From here the layout is built as in notifyFavorite, with dest supplying ticker, title
        // and time.
        RemoteViews favList = new RemoteViews(context.getPackageName(), R.layout.fav_notify);
        Notification.Builder pentifi = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, ensureChannel(context)) : new Notification.Builder(context);
        pentifi.setSmallIcon(highPriority ? R.drawable.transp : R.drawable.fav_b).setContent(favList)
                .setDefaults(0)
                .setAutoCancel(false).setOngoing(highPriority).setOnlyAlertOnce(true)
                .setTicker(dest.style).setContentIntent(prePen)
                .setDeleteIntent(
                        PendingIntent.getBroadcast(context, 4, delnote, PendingIntent.FLAG_CANCEL_CURRENT));
        favList.setOnClickPendingIntent(R.id.favBody, prePen);
        BitmapFactory.Options singlePx = new BitmapFactory.Options();
        singlePx.inMutable = true;
        AppSettings settings = AppSettings.getInstance(context);
        boolean light = settings.lightNotify;
        if (!light) {
            favList.setTextColor(R.id.favTitle, 0xFF000000);
            favList.setInt(R.id.favBg, "setBackgroundColor", 0xFFFFFFFF);
        } else {
            favList.setTextColor(R.id.favTitle, 0xFFFFFFFF);
            favList.setInt(R.id.favBg, "setBackgroundColor", 0xFF000000);
        }
        favList.setTextViewText(R.id.favTitle, dest.displayName(true));
        favList.setTextViewText(R.id.favTime, context.getString(R.string.prompt_pager_modified)
                .replace("%2", NotePreferences.formatDate(new Date(dest.effectiveTime()))));
        favList.setImageViewResource(R.id.favPin,
                highPriority ? R.drawable.close_delete : (light ? R.drawable.audio_pin : R.drawable.audio_pin_w));
        favList.setViewVisibility(R.id.favAdd, View.GONE);
        favList.setViewVisibility(R.id.favMic, View.GONE);
        favList.setViewVisibility(R.id.favCam, View.GONE);
        favList.setOnClickPendingIntent(R.id.favPinFrame,
                PendingIntent.getBroadcast(context, 4, favnote, PendingIntent.FLAG_CANCEL_CURRENT));
        mNM.notify(notifyId, Build.VERSION.SDK_INT >= 16 ? pentifi.build(): pentifi.getNotification());
    }

    // --- 移除收藏 ---

    public static int removeFavorite(Context context, String fileName) {
        // Deletes fileName's record and returns its code. Returns 0 when the preference is absent
        // or has no such key. When the last entry goes, the preference key itself is removed.
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        if (saved == null) return 0;
        HashMap<String, NotifyEntry> map = new HashMap<>();
        parseFavorites(map, saved);
        NotifyEntry oldItem = map.remove(fileName);
        if (oldItem == null) return 0;
        String newSaved = serializeFavorites(map);
        SharedPreferences.Editor editor = pref.edit();
        if (newSaved == null) {
            editor.remove("FAV_PREFS_NAME");
        } else {
            editor.putString("FAV_PREFS_NAME", newSaved);
        }
        CommonUtils.applyPrefs(editor);
        return oldItem.code;
    }

    // --- 分组/日历收藏通知实现 ---

    private static Notification createFavoriteNotification(Context context, String section, int notificationId, boolean highPriority) {
        // Builds, without posting, the notification for a section key or the calendar key
        // "##calendar/", returning null below API 11. The calendar shows alarm counts, and its add
        // button opens FiiNote directly. A section shows its path and last change and adds mic and
        // camera buttons. Tapping the body always launches FiiNote with pageUri.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) return null;
        // 构造通知内容
        String cTitle;
        String encoded = null;
        CharSequence cText;
        Uri pageUri, noteUri;
        PendingIntent addNote;
        if (section.equals("##calendar/")) {
            int primaryColor = NotePreferences.getInstance().primaryColor;
            pageUri = Uri.parse("fiinote_open://2");
            noteUri = Uri.parse("fiinote_open://11");
            cTitle = context.getString(R.string.calendar);
            // Counts are refreshed before inactiveCount and activeCount are read, so the text
            // shows current values.
            AlarmStore.getInstance().refreshCounts();
            cText = AlarmPanel.buildTotalText(context, AlarmStore.getInstance().inactiveCount,
                    AlarmStore.getInstance().activeCount);
            Intent newnote = new Intent(context, FiiNote.class);
            newnote.putExtra("RUN_SELF", true);
            newnote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            newnote.setData(noteUri);
            addNote = PendingIntent.getActivity(context, 0, newnote, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            // Sections resolve their store and bare id through NoteRegistry; the title is the
            // section path plus "/".
            NotebookManager mgr = NoteRegistry.storeOf(section);
            String pid = NoteRegistry.stripSection(section);
            mgr.getTagCount(pid);
            cTitle = NoteRegistry.sectionPath(context, section) + "/";
            long millis = mgr.getLastModified(pid);
            // A last-modified time of 0 shows "-" instead of a date.
            cText = millis == 0 ? "-" : context.getString(R.string.prompt_pager_modified).replace("%2", NotePreferences.formatDate(new Date(millis)));
            // Example: section "##work" becomes "b##work" and then "b%23%23work", so '#' stays in
            // the URI instead of starting a fragment. If encoding throws, encoded keeps the raw
            // "b" + section.
            encoded = "b" + section;
            try {
                encoded = URLEncoder.encode(encoded, "UTF-8");
            } catch (Exception ignore) {}
            pageUri = Uri.parse("fiinote_browse://" + encoded);
            noteUri = Uri.parse("fiinote_open://12+" + encoded);
            // The section add button goes through the receiver as a broadcast, unlike the
            // calendar's direct activity launch.
            Intent newnote = new Intent(context, FavNotifyReceiver.class);
            newnote.setAction("com.selrara.action.FavAction");
            newnote.setData(noteUri);
            addNote = PendingIntent.getBroadcast(context, 4, newnote, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        // 点击通知主体打开 FiiNote
        Intent opennote = new Intent(context, FiiNote.class);
        opennote.putExtra("RUN_SELF", true);
        opennote.setData(pageUri);
        opennote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Request code 0 is shared, but each section's distinct pageUri keeps its body
        // PendingIntent separate.
        PendingIntent prePen = PendingIntent.getActivity(context, 0, opennote, PendingIntent.FLAG_UPDATE_CURRENT);
        // 删除与收藏动作
        Intent delnote = new Intent(context, FavNotifyReceiver.class);
        delnote.setAction("com.selrara.action.FavAction");
        delnote.setData(Uri.parse("fiinote_del://" + notificationId));
        delnote.putExtra("NAME", section);
        delnote.putExtra("ACT", 2);
        Intent favnote = new Intent(context, FavNotifyReceiver.class);
        favnote.setAction("com.selrara.action.FavAction");
        favnote.setData(Uri.parse("fiinote_fav://" + notificationId));
        favnote.putExtra("NAME", section);
        favnote.putExtra("ACT", highPriority ? 0 : 1);
        RemoteViews favList = new RemoteViews(context.getPackageName(), R.layout.fav_notify);
        Notification.Builder pentifi = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, ensureChannel(context)) : new Notification.Builder(context);
        pentifi.setSmallIcon(highPriority ? R.drawable.transp : R.drawable.fav_b).setContent(favList)
                .setDefaults(0)
                .setAutoCancel(false).setOngoing(highPriority).setOnlyAlertOnce(true)
                .setTicker(cTitle).setContentIntent(prePen)
                .setDeleteIntent(
                        PendingIntent.getBroadcast(context, 4, delnote, PendingIntent.FLAG_CANCEL_CURRENT));
        favList.setOnClickPendingIntent(R.id.favBody, prePen);
        BitmapFactory.Options singlePx = new BitmapFactory.Options();
        singlePx.inMutable = true;
        AppSettings settings = AppSettings.getInstance(context);
        boolean light = settings.lightNotify;
        if (!light) {
            favList.setTextColor(R.id.favTitle, 0xFF000000);
            favList.setInt(R.id.favBg, "setBackgroundColor", 0xFFFFFFFF);
        } else {
            favList.setTextColor(R.id.favTitle, 0xFFFFFFFF);
            favList.setInt(R.id.favBg, "setBackgroundColor", 0xFF000000);
        }
        favList.setTextViewText(R.id.favTitle, cTitle);
        favList.setTextViewText(R.id.favTime, cText);
        favList.setImageViewResource(R.id.favPin,
                highPriority ? R.drawable.close_delete : (light ? R.drawable.audio_pin : R.drawable.audio_pin_w));
        // The add button is shown for both kinds, with an icon matched to the theme.
        favList.setImageViewResource(R.id.favAdd, light ? R.drawable.add_b : R.drawable.add_w);
        favList.setOnClickPendingIntent(R.id.favAdd, addNote);
        // Mic goes through the receiver as a broadcast, camera launches FiiNote directly, and both
        // carry the encoded section. The calendar hides them.
        if (!section.equals("##calendar/")) {
            favList.setImageViewResource(R.id.favMic, light ? R.drawable.mic_b : R.drawable.mic_w);
            Intent startQRec = new Intent(context, FavNotifyReceiver.class);
            startQRec.setAction("com.selrara.action.FavAction");
            startQRec.setData(Uri.parse("fiinote_open://13+" + encoded));
            PendingIntent quickRec = PendingIntent.getBroadcast(context, 4, startQRec, PendingIntent.FLAG_CANCEL_CURRENT);
            favList.setOnClickPendingIntent(R.id.favMic, quickRec);
            favList.setImageViewResource(R.id.favCam, light ? R.drawable.cam2_b : R.drawable.cam2_w);
            Intent startQCam = new Intent(context, FiiNote.class);
            startQCam.putExtra("RUN_SELF", true);
            startQCam.setData(Uri.parse("fiinote_open://14+" + encoded));
            startQCam.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            quickRec = PendingIntent.getActivity(context, 0, startQCam, PendingIntent.FLAG_UPDATE_CURRENT);
            favList.setOnClickPendingIntent(R.id.favCam, quickRec);
        } else {
            favList.setViewVisibility(R.id.favMic, View.GONE);
            favList.setViewVisibility(R.id.favCam, View.GONE);
        }
        favList.setOnClickPendingIntent(R.id.favPinFrame,
                PendingIntent.getBroadcast(context, 4, favnote, PendingIntent.FLAG_CANCEL_CURRENT));
        return Build.VERSION.SDK_INT >= 16 ? pentifi.build(): pentifi.getNotification();
    }

    // --- 清理/查询 ---

    public static void clearFavorites(Context context) {
        // Cancels and forgets every entry whose key starts with "##" and keeps note and page
        // entries. The rest is written back, or the preference is removed when nothing is left.
        // Does nothing below API 11 or without a stored record.
        if (Build.VERSION.SDK_INT < 11) return;
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        if (saved == null) return;
        HashMap<String, NotifyEntry> map = new HashMap<>();
        parseFavorites(map, saved);
        Iterator<Map.Entry<String, NotifyEntry>> iter = map.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, NotifyEntry> entry = iter.next();
            if (entry.getKey().startsWith("##")) {
                if (entry.getValue().code != 0) mNM.cancel(entry.getValue().code);
                iter.remove();
            }
        }
        String newSaved = serializeFavorites(map);
        SharedPreferences.Editor editor = pref.edit();
        if (newSaved == null) {
            editor.remove("FAV_PREFS_NAME");
        } else {
            editor.putString("FAV_PREFS_NAME", newSaved);
        }
        CommonUtils.applyPrefs(editor);
    }

    /**
     * Returns true as soon as any recorded key starts with "##".
     */
    public static boolean hasGroupFavorites(Context context) {
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        if (saved == null) return false;
        HashMap<String, NotifyEntry> map = new HashMap<>();
        parseFavorites(map, saved);
        for (String key : map.keySet()) {
            if (key.startsWith("##")) return true;
        }
        return false;
    }

    /**
     * Reports presence only, whatever the stored priority.
     */
    public static boolean isFavorite(Context context, String fileName) {
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        if (saved == null) return false;
        HashMap<String, NotifyEntry> map = new HashMap<>();
        parseFavorites(map, saved);
        return map.get(fileName) != null;
    }

    /**
     * Bit 1 marks a LATEST_PAGE record and bit 2 a LAST_VIEWED_PAGE record. Both give 3; none or
     * no preference gives 0.
     */
    public static int getSpecialFlags(Context context) {
        int flags = 0;
        SharedPreferences pref = context.getSharedPreferences("FAV_PREFS_NAME", Context.MODE_MULTI_PROCESS);
        String saved = pref.getString("FAV_PREFS_NAME", null);
        if (saved != null) {
            HashMap<String, NotifyEntry> map = new HashMap<>();
            parseFavorites(map, saved);
            if (map.get("LATEST_PAGE") != null) {
                flags = 1;
            }
            if (map.get("LAST_VIEWED_PAGE") != null) {
                flags |= 2;
            }
        }
        return flags;
    }

    /**
     * Caches the fixed id "my_channel_01" on the first call. On API 26+ that call also creates a
     * default-importance channel named after the app. Because channelId is set first, creation
     * runs at most once per process; below API 26 only the id is returned.
     */
    public static String ensureChannel(Context context) {
        if (channelId == null) {
            String id = "my_channel_01";
            channelId = id;
            if (Build.VERSION.SDK_INT >= 26) {
                CharSequence name = context.getString(R.string.app_name);
                NotificationChannel mChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription("");
                NotificationManager mNotificationManager = context.getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        return channelId;
    }
}
