/*
 * Builds the side menu's launch strip from a private file of saved entries and runs the actions
 * those entries stand for. loadLaunchItems and saveLaunchItems read and write that file in one
 * binary layout. The constructor fills the strip from it, LaunchSettingsPanel loads it too, and
 * LaunchAppTask rewrites it. The static show helpers branch on whether the host is FiiNote,
 * BrowserActivity or CalendarActivity. Each either swaps in a nest menu layout and builds the
 * matching panel on it, or closes the menu and opens a numbered page.
 */
package com.selrara.fiinote.leftmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.commonviews.ViewFilter;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public final class LaunchPanel
{
    /**
     * A single shared filter. When its filter method runs, it shows nest_menu_layout in the host
     * activity and constructs a new LaunchPanel, so submenus given this filter can bring the
     * launch strip back.
     */
    public static final ViewFilter DEFAULT_HANDLER = new LaunchPanelOpener();
    /**
     * Entries in file order, kept so LaunchAppTask can remove a failed app and save the remaining
     * list through saveLaunchItems.
     */
    ArrayList<LaunchItem> items;
    Activity activity;

    /**
     * Expects the host activity to already show a layout holding ql_scroll, ql_scroll_root and
     * ql_extension; LaunchPanelOpener arranges this by showing nest_menu_layout first. Without
     * those views findViewById yields null and the constructor throws.
     */
    public LaunchPanel(Activity c)
    {
        activity = c;
        QuickLScrollView scrollView = (QuickLScrollView)c.findViewById(R.id.ql_scroll);
        // Uses the font of the current page, or null when no page is open.
        scrollView.applyTypeface(AppSettings.currentPage != null ? AppSettings.getTypeface(AppSettings.currentPage.getFont()) : null);
        LinearLayout linearLayout = (LinearLayout)c.findViewById(R.id.ql_scroll_root);
        // Cleared first, so building the panel again replaces the strip instead of adding a second
        // row of buttons.
        linearLayout.removeAllViews();

        items = loadLaunchItems(c);

        for (LaunchItem item : items)
        {
            FrameLayout frameLayout = new FrameLayout(activity);
            frameLayout.setClickable(true);
            frameLayout.setBackgroundResource(R.drawable.btn_background);
            frameLayout.setOnClickListener(new LaunchItemClickListener(this, item));
            // Only the skin entry (type 9) in the browser is shown disabled; every other entry
            // stays enabled.
            CommonUtils.setEnabledWithAlpha(frameLayout, !( (activity instanceof BrowserActivity) && (item.type == 9) ));

            ImageView imageView = new ImageView(activity);
            frameLayout.addView(imageView);
            imageView.setImageDrawable(item.icon);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Sizes are in dp scaled by AppSettings.density; at density 2.0 the frame is 160 by
            // 140 pixels and the icon 72 by 72.
            frameLayout.setLayoutParams(new LinearLayout.LayoutParams((int)(80*AppSettings.density), (int)(70*AppSettings.density)));
            FrameLayout.LayoutParams liLayoutParams = new FrameLayout.LayoutParams((int)(36*AppSettings.density), (int)(36*AppSettings.density), Gravity.CENTER);
            imageView.setLayoutParams(liLayoutParams);

            linearLayout.addView(frameLayout);
        }
        // The extension button opens LaunchSettingsPanel, the editor for this strip.
        c.findViewById(R.id.ql_extension).setOnClickListener(new ExtensionClickListener(this, c));
    }

    /**
     * Returns the saved entries, or an empty list when the file is missing. Any read error stops
     * the loop but keeps the entries built so far, since the outer catch swallows it. An entry is
     * kept only if it has an icon. Type 0 takes its app's icon from the package manager and other
     * codes use getIconForType. So an uninstalled app or a code such as 1 is left out of the
     * result, while the file itself stays unchanged.
     */
    public static ArrayList<LaunchItem> loadLaunchItems(Activity context)
    {
        ArrayList<LaunchItem> items = new ArrayList<LaunchItem>();
        FileInputStream fin = null;
        try
        {
            fin = context.openFileInput("LaunchViewConfig");
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);

            byte[] sb = new byte[4];
            ByteArrayInputStream bArrayStream;
            int count;
            bArrayStream = new ByteArrayInputStream(buffer);

            // Item count, then per item its type, package name and class name
            count = CommonUtils.readShort(bArrayStream, sb);
            for (int i = 0; i < count; i++)
            {
                LaunchItem ali = new LaunchItem((byte) 0);
                ali.type = CommonUtils.readInt(bArrayStream, sb);
                ali.packageName = CommonUtils.readStringWithShortLength(bArrayStream, sb);
                ali.className = CommonUtils.readStringWithShortLength(bArrayStream, sb);
                try
                {
                    // A failed icon lookup is ignored here and leaves icon null, which the check
                    // below turns into skipping the entry.
                    ali.icon = (ali.type != 0) ? getIconForType(context, ali.type) : context.getPackageManager().getApplicationIcon(ali.packageName);
                }
                catch (Exception e)
                {
                }
                if (ali.icon != null)
                {
                    items.add(ali);
                }
            }
        }
        catch (Exception e1)
        {
        }
        finally
        {
            if (fin != null)
            {
                try
                {
                    fin.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return items;
    }

    public static void init()
    {
    }

    /**
     * Encodes the list in the layout loadLaunchItems reads: a short count, then for each entry an
     * int type and two strings, each prefixed with a short length. Errors are swallowed, so a
     * caller cannot tell whether the file was written.
     */
    public static void saveLaunchItems(Activity context, ArrayList<LaunchItem> items)
    {
        ByteArrayOutputStream bArrayStream = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        byte[] sb = new byte[4];
        try
        {
            CommonUtils.writeShort(bArrayStream, (short)items.size(), sb);
            for (LaunchItem ali : items)
            {
                CommonUtils.writeInt32(bArrayStream, ali.type, sb);
                CommonUtils.writeShortString(bArrayStream, ali.packageName, sb);
                CommonUtils.writeShortString(bArrayStream, ali.className, sb);
            }
            // The file is opened only after every entry has been encoded in memory, so an encoding
            // error leaves the old file in place.
            fos = context.openFileOutput("LaunchViewConfig", Context.MODE_PRIVATE);
            fos.write(bArrayStream.toByteArray());
            fos.flush();
            // Flushing and syncing the descriptor pushes the bytes to storage before the stream is
            // closed.
            fos.getFD().sync();
        }
        catch (Exception e)
        {
        }
        finally
        {
            if (fos != null)
            {
                try
                {
                    fos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Maps a type code to its built-in drawable: 0 is the add-app icon and 2 through 15 each have
     * their own, for example 7 gives find. Any other code, 1 included, yields null, which makes
     * loadLaunchItems drop the entry.
     */
    public static Drawable getIconForType(Activity launchView, int type)
    {
        return (type == 2) ? launchView.getResources().getDrawable(R.drawable.camera) : ((type == 3) ? launchView.getResources().getDrawable(R.drawable.clapboard)
            : (type == 4) ? launchView.getResources().getDrawable(R.drawable.microphone) : (type == 5) ? launchView.getResources().getDrawable(R.drawable.setting)
                : (type == 6) ? launchView.getResources().getDrawable(R.drawable.alarm) : (type == 7) ? launchView.getResources().getDrawable(R.drawable.find)
                    : (type == 8) ? launchView.getResources().getDrawable(R.drawable.tongbu) : (type == 9) ? launchView.getResources().getDrawable(R.drawable.skin)
                        : (type == 10) ? launchView.getResources().getDrawable(R.drawable.template) : (type == 11) ? launchView.getResources().getDrawable(R.drawable.charu)
                            : (type == 12) ? launchView.getResources().getDrawable(R.drawable.nest_share) : (type == 13) ? launchView.getResources().getDrawable(R.drawable.nest_trash)
                                : (type == 14) ? launchView.getResources().getDrawable(R.drawable.emotion) : (type == 15) ? launchView.getResources().getDrawable(R.drawable.qrcode_p)
                                    : (type == 0) ? launchView.getResources().getDrawable(R.drawable.add_app) : null);
    }

    /**
     * In the browser the menu is closed and page "3" opened; in the editor the layout is closed
     * and its audio recorder started. Any other activity, including CalendarActivity, is left
     * unchanged.
     */
    public static void showAudioRecorder(Activity context)
    {
        if (context instanceof BrowserActivity)
        {
            ((BrowserActivity)context).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)context).openPage("3");
        }
        else if (context instanceof FiiNote)
        {
            ((FiiNote)context).scrollView.showLayout(0, false, false, null, false);
            ((FiiNote)context).audioRecorder.start();
        }
    }

    /**
     * Same split as showAudioRecorder: page "4" in the browser, a picture through
     * editState.takePicture(4) in the editor, and nothing elsewhere.
     */
    public static void showCamera(Activity context)
    {
        if (context instanceof BrowserActivity)
        {
            ((BrowserActivity)context).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)context).openPage("4");
        }
        else if (context instanceof FiiNote)
        {
            ((FiiNote)context).scrollView.showLayout(0, false, false, null, false);
            ((FiiNote)context).editState.takePicture(4);
        }
    }

    /**
     * Same split again: page "5" in the browser, editState.recordVideo in the editor, and nothing
     * elsewhere.
     */
    public static void showVideoRecorder(Activity context)
    {
        if (context instanceof BrowserActivity)
        {
            ((BrowserActivity)context).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)context).openPage("5");
        }
        else if (context instanceof FiiNote)
        {
            ((FiiNote)context).scrollView.showLayout(0, false, false, null, false);
            ((FiiNote)context).editState.recordVideo();
        }
    }

    /**
     * Only the editor builds the skin panel in place and passes viewFilter on. The browser and
     * calendar close their menu and open page "17", so viewFilter is not used for them.
     */
    public static void showSkinMenu(Activity activity, ViewFilter viewFilter)
    {
        if (activity instanceof FiiNote)
        {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_skin_layout, false, true, viewFilter, false);
            new PropertiesPanel((FiiNote)activity);
        }
        else if (activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)activity).openPage("17");
        }
        else if (activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showMenu(0, false, false, null, false);
            ((CalendarActivity)activity).openNoteByUri("17");
        }
    }

    /**
     * In the editor, shows the template layout with viewFilter and builds a TemplatePanel. In the
     * browser and calendar, closes the menu and opens page "20".
     */
    public static void showLaunchMenu(Activity activity, ViewFilter viewFilter)
    {
        if (activity instanceof FiiNote)
        {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_template_layout, false, true, viewFilter, false);
            new TemplatePanel((FiiNote)activity);
        }
        else if (activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)activity).openPage("20");
        }
        else if (activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showMenu(0, false, false, null, false);
            ((CalendarActivity)activity).openNoteByUri("20");
        }
    }

    /**
     * In the editor, shows the handwriting layout and builds a HandwriteSettingsPanel; the browser
     * and calendar open page "19" instead.
     */
    public static void showWriteMenu(Activity activity, ViewFilter viewFilter)
    {
        if (activity instanceof FiiNote)
        {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_write_layout, false, true, viewFilter, false);
            new HandwriteSettingsPanel((FiiNote)activity);
        }
        else if (activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollFrame.showMenu(0, false, false, null, false);
            ((BrowserActivity)activity).openPage("19");
        }
        else if (activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showMenu(0, false, false, null, false);
            ((CalendarActivity)activity).openNoteByUri("19");
        }
    }

    /**
     * Unlike the other menus, all three activities show the paint layout with viewFilter and build
     * a ToolbarSettingsPanel on it.
     */
    public static void showPaintMenu(Activity activity, ViewFilter viewFilter)
    {
        if (activity instanceof FiiNote)
        {
            ((FiiNote)activity).scrollView.showLayout(R.layout.nest_menu_paint_layout, false, true, viewFilter, false);
            new ToolbarSettingsPanel(activity);
        }
        else if (activity instanceof BrowserActivity)
        {
            ((BrowserActivity)activity).scrollFrame.showMenu(R.layout.nest_menu_paint_layout, false, true, viewFilter, false);
            new ToolbarSettingsPanel(activity);
        }
        else if (activity instanceof CalendarActivity)
        {
            ((CalendarActivity)activity).pageView.showMenu(R.layout.nest_menu_paint_layout, false, true, viewFilter, false);
            new ToolbarSettingsPanel(activity);
        }
    }

    /**
     * Shows alarm_set in the browser or the editor, each with its container's own return filter
     * rather than DEFAULT_HANDLER. Any other activity returns before an Alarm is made. The chosen
     * Alarm, the shown view and the oldAlarm flag are then handed to AlarmPanel.
     */
    public static void showAlarmDialog(Activity activity)
    {
        View view;
        if (activity instanceof BrowserActivity)
        {
            view = ((BrowserActivity)activity).scrollFrame.showMenu(R.layout.alarm_set, false, true, ((BrowserActivity)activity).scrollFrame.openCallback, false);
        }
        else if (activity instanceof FiiNote)
        {
            view = ((FiiNote)activity).scrollView.showLayout(R.layout.alarm_set, false, true, ((FiiNote)activity).scrollView.returnFilter, false);
        }
        else
        {
            return;
        }
        Alarm al;
        boolean oldAlarm;
        // In the editor an existing alarm of the current note is reused
        if ((activity instanceof FiiNote) && AppSettings.currentPage != null && NoteRegistry.isNotesSection(AppSettings.currentPage.category))
        {
            // The store is keyed by note name, the same value written into path for a new alarm
            // below.
            al = AlarmStore.getInstance().findById(AppSettings.currentPage.noteName);
            if (al == null)
            {
                oldAlarm = false;
                // A fresh alarm starts at the current time, with ring mode, volume, weekly and
                // strict defaults from AppSettings.
                al = new Alarm(Calendar.getInstance(), false, AppSettings.getInstance(activity).ringMode, AppSettings.getInstance(activity).volumeEnabled,
                        AppSettings.getInstance(activity).weekly, AppSettings.getInstance(activity).strict);
                al.path = AppSettings.currentPage.noteName;
            }
            else
            {
                // oldAlarm is true when the stored alarm no longer matches the current time
                // according to matchesCalendar.
                oldAlarm = !al.matchesCalendar(Calendar.getInstance());
            }
        }
        else
        {
            // In the browser, or in the editor outside the notes section, a new default alarm is
            // created with no note path.
            al = new Alarm(Calendar.getInstance(), false, AppSettings.getInstance(activity).ringMode, AppSettings.getInstance(activity).volumeEnabled,
                    AppSettings.getInstance(activity).weekly, AppSettings.getInstance(activity).strict);
            oldAlarm = false;
        }
        new AlarmPanel(activity, view, al, oldAlarm);
    }
}
