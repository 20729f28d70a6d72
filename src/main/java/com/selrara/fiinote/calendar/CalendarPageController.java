/*
 * Drives the calendar page: it binds the header, grid, task list and paint toolbar views into a
 * CalendarPageViews holder, then keeps them in step with the selected date, the theme and the view
 * mode. The host activity calls loadMonth with a table of previous, current and next month; the
 * controller loads that month's note store, sets the grid and header, and builds the day's
 * hour-and-alarm list through buildDayItems, which setDay and reloadItems rebuild later. The view
 * mode lives in activity.pageIndex: 0 is the normal header, and 1 and 2 are the paint header.
 * Small listener classes hold a back reference to this controller for menu taps, animation end,
 * dialog clicks and the delayed undo/redo refresh.
 */
package com.selrara.fiinote.calendar;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.commonviews.SimpleTextView;
import com.selrara.fiinote.commonviews.UnderlineTextView;
import com.selrara.fiinote.dlg.TemplateSpinnerDialog;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.CalendarNote;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.leftmenu.RecentPagesPanel;
import com.selrara.fiinote.nm.FavNotifier;
import com.gartabex.freenote.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public final class CalendarPageController {

    /**
     * Note store for the loaded month, replaced on every loadMonth and keyed by year and 1-based
     * month.
     */
    public CalendarNote monthStore;
    public CalendarPageViews views;
    final CalendarActivity activity;

    /**
     * List position the task list scrolls to; it is set only as a side effect of buildDayItems.
     */
    private int selectedPosition;
    /**
     * Neighbouring-month table from loadMonth: key 0 is the previous month, 1 the current one and
     * 2 the next, each a list of year, 1-based month and day. It stays null until loadMonth first
     * runs, so getPrevMonth and getNextMonth need that call first.
     */
    private HashMap<Integer, ArrayList<Integer>> dateMap;
    private CalendarListAdapter taskAdapter;
    /**
     * RefreshHandler relies on the no-argument Handler constructor, so it posts to the looper of
     * the thread that runs this constructor.
     */
    private final Handler handler;

    public CalendarPageController(Context context, CalendarPageView rootView) {
        handler = new RefreshHandler(this);
        activity = (CalendarActivity) context;
        views = new CalendarPageViews();

        // Single touch listener shared across header buttons
        CalendarTouchListener sharedListener = new CalendarTouchListener(this);

        views.headTextView = (SimpleTextView) rootView.findViewById(R.id.head_txt_view);
        views.headTextView.setItalic();

        // Calendar grid
        views.calendarView = (CalendarView) rootView.findViewById(R.id.calendarView);
        // The grid is registered for the context menu that the add button opens with
        // openContextMenu; turning long clicks off stops a long press on the grid from opening it
        // as well.
        activity.registerForContextMenu(views.calendarView);
        views.calendarView.setLongClickable(false);

        // Header: date text + menu pencil button
        views.paintButton = (ImageView) rootView.findViewById(R.id.calendar_paint);
        views.paintButton.setOnTouchListener(sharedListener);
        views.monthTextView = (CalendarTextView) rootView.findViewById(R.id.menu_month);
        views.monthTextView.setOnTouchListener(sharedListener);

        // Menu + date picker + task list
        views.menuOtherButton = (ImageView) rootView.findViewById(R.id.menuOther);
        views.menuOtherButton.setOnTouchListener(sharedListener);
        views.rightPanel = (LinearLayout) rootView.findViewById(R.id.right_panel);
        views.menuView = new MenuView(activity);
        views.taskList = (TaskListView) rootView.findViewById(R.id.todo_item_list);

        // Header shown in normal mode
        views.calendarHead = (LinearLayout) rootView.findViewById(R.id.calendar_head);

        // Header shown in paint modes: AddBtn, pencil, toolbox, undo/redo
        views.anotherLandHead = (LinearLayout) rootView.findViewById(R.id.another_land_head);
        views.addAnotherButton = (AddBtn) views.anotherLandHead.findViewById(R.id.calendar_iv_add_another);
        views.addButton = (ImageView) rootView.findViewById(R.id.calendar_iv_add);
        views.addAnotherButton.setOnTouchListener(sharedListener);
        views.addButton.setOnTouchListener(sharedListener);
        views.brushButton = (UnderlineTextView) rootView.findViewById(R.id.calendar_brush);
        views.brushButton.setStrokeWidth(AppSettings.density * 3);
        views.brushButton.setOnTouchListener(sharedListener);
        views.eraserButton = (TextView) rootView.findViewById(R.id.calendar_eraser);
        views.eraserButton.setOnTouchListener(sharedListener);
        views.zoomButton = (TextView) rootView.findViewById(R.id.calendar_zoom);
        views.zoomButton.setOnTouchListener(sharedListener);
        views.undoButton = (ImageView) rootView.findViewById(R.id.menuUndo);
        views.undoButton.setOnTouchListener(sharedListener);
        views.redoButton = (ImageView) rootView.findViewById(R.id.menuRedo);
        views.redoButton.setOnTouchListener(sharedListener);

        // Page background root
        views.pageStyleRoot = (BgView) rootView.findViewById(R.id.calendar_page_style_root);

        views.headView = (RelativeLayout) rootView.findViewById(R.id.calendar_head_view);

        // applyTheme runs here before any list adapter exists, which is why it null-checks
        // taskAdapter.
        applyTheme();

        // A saved mode 1 opens as 2. pageIndex is forced to -2 so setViewMode sees a change for
        // every start mode and applies the full header setup. Example: saved 1 becomes 2, and with
        // a previous value of -2 setViewMode takes the header-swap branch, not the zoom-toggle
        // branch.
        int startMode = activity.pageIndex;
        if (startMode == 1) startMode = 2;
        activity.pageIndex = -2;
        activity.bitmapCache.pageIndex = 0;
        setViewMode(startMode);
    }

    // Handles taps on the page's header and toolbar buttons
    static void handleClick(CalendarPageController controller, View view) {
        if (view == controller.views.paintButton) {
            // setViewMode also selects the pen when it moves from mode 0 into a paint header. From
            // mode 1 it takes the zoom-toggle branch, which does not, so this call covers that
            // case.
            controller.enterPaintMode();
            controller.setViewMode(2);
        } else if (view == controller.views.monthTextView) {
            controller.activity.sidePanel.showCategoryAndOpen("##calendar/", true, true);
        } else if (view == controller.views.addAnotherButton) {
            controller.setViewMode(0);
        } else if (view == controller.views.addButton) {
            controller.activity.openContextMenu(controller.views.calendarView);
        } else if (view == controller.views.brushButton) {
            // A tap on the brush while the eraser is active switches back to the pen; otherwise it
            // opens the colour picker with the accent colour and alpha 255.
            if (controller.activity.theme == BrushRegistry.DEFAULT_INSTANCE.eraserTool) {
                controller.resetEraserMode();
            } else {
                controller.activity.pageView.showColorPicker(0, controller.activity.accent, 255);
            }
        } else if (view == controller.views.eraserButton) {
            // The active tool's label is drawn in the half-transparent grey 0x87808080, and the
            // brush is underlined only while it is active. Choosing the eraser therefore dims the
            // eraser, restores the brush label to plain black or white and removes its underline.
            controller.activity.theme = BrushRegistry.DEFAULT_INSTANCE.eraserTool;
            controller.views.eraserButton.setTextColor(0x87808080);
            controller.views.brushButton.setTextColor(Paints.colorFg != 0xff000000 ? 0xffffffff : 0xff000000);
            controller.views.brushButton.setUnderlineColor(0);
        } else if (view == controller.views.zoomButton) {
            // Zoom flips between the two paint modes, 1 and 2.
            if (controller.activity.pageIndex == 1) {
                controller.setViewMode(2);
            } else {
                controller.setViewMode(1);
            }
        } else if (view == controller.views.undoButton) {
            controller.activity.dayAdapter.undo();
        } else if (view == controller.views.redoButton) {
            controller.activity.dayAdapter.redo();
        } else {
            controller.showOverflowMenu(view);
        }
    }

    /**
     * Adds each ancestor's getLeft up the chain until the parent is not a View, giving the x
     * offset within the topmost view; scroll offsets are not counted. Example: a panel at left 300
     * inside a view at left 20 inside a root at 0 gives 320.
     */
    private static int getAbsoluteLeft(View v) {
        int left = v.getLeft();
        while (true) {
            ViewParent parent = v.getParent();
            if (parent == null || !(parent instanceof View)) break;
            v = (View) parent;
            left += v.getLeft();
        }
        return left;
    }

    final void refreshMenuIcons() {
        // Undo is enabled while dayAdapter.hasCurrent() holds and redo while canMove() holds; the
        // null check skips the update when either button is missing.
        if (this.views.undoButton != null && this.views.redoButton != null) {
            CommonUtils.setEnabledWithAlpha(this.views.undoButton, this.activity.dayAdapter.hasCurrent());
            CommonUtils.setEnabledWithAlpha(this.views.redoButton, this.activity.dayAdapter.canMove());
        }
    }

    final void enterPaintMode() {
        // Selects the pen tool and sets its width from the bold width; for example, a bold width
        // of 8.5 gives 5.
        activity.theme = BrushRegistry.THIRD_INSTANCE.defaultTool;
        BrushRegistry.THIRD_INSTANCE.defaultTool.setWidth(AppSettings.getInstance(null).boldWidth / 1.7f);
    }

    /**
     * Builds the list for the selected day: 24 hour slots, with each hour that has alarms replaced
     * by those alarms, and any notes and archived notes for the date placed in front. It sets
     * selectedPosition as a side effect, so callers read that field only after this returns.
     */
    private ListEntry[] buildDayItems() {
        NoteEntry[] notes = NoteRegistry.getNotesStore().findByDate(views.year, views.month, views.day);
        NoteEntry[] archives = NoteRegistry.getArchiveStore().findByDate(views.year, views.month, views.day);
        selectedPosition = 0;

        Alarm[] alarms = AlarmStore.getInstance().getAlarmsOnDate(views.year, views.month, views.day);

        // Find current hour if today
        int highlightHour = -1;
        // hasEntries is true only when the shown date is today, so the current hour is highlighted
        // only on today's list.
        if (views.hasEntries(views.day)) {
            highlightHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        }

        // Count hours that have alarms
        int alarmHoursBitmap = 0;
        int alarmHourCount = 0;
        for (int i = 0; i < alarms.length; i++) {
            int hour = alarms[i].totalMinutes();
            if (hour < 24) {
                int bit = 1 << hour;
                if ((alarmHoursBitmap & bit) != bit) {
                    alarmHoursBitmap |= bit;
                    alarmHourCount++;
                }
            }
        }

        // Build hour slots + alarm items
        ListEntry[] items = new ListEntry[24 - alarmHourCount + alarms.length];
        int alarmIdx = 0;
        int itemIdx = 0;

        for (int h = 0; h < 24; h++) {
            // On today's list the selection is the first entry of the current hour, whether that
            // is an hour slot or the hour's first alarm.
            if (highlightHour != -1 && highlightHour == h) {
                selectedPosition = itemIdx;
            }
            int bit = 1 << h;
            if ((alarmHoursBitmap & bit) != bit) {
                items[itemIdx++] = new ListEntry(h);
            } else {
                // Alarms are consumed in array order, so each one lands in its hour only if the
                // array is ordered by totalMinutes. Any alarm not consumed here is appended by the
                // trailing loop.
                while (alarmIdx < alarms.length && alarms[alarmIdx].totalMinutes() == h) {
                    // When the day is not today, the selection falls on the first alarm placed; an
                    // alarm at hour 0 sits at position 0, which leaves the value unchanged.
                    if (highlightHour == -1 && selectedPosition == 0) {
                        selectedPosition = itemIdx;
                    }
                    items[itemIdx++] = new ListEntry(alarms[alarmIdx++]);
                }
            }
        }
        // Remaining alarms not placed in an hour slot
        while (alarmIdx < alarms.length) {
            if (highlightHour == -1 && selectedPosition == 0) {
                selectedPosition = itemIdx;
            }
            items[itemIdx++] = new ListEntry(alarms[alarmIdx++]);
        }

        // Put notes and archives in front when there are any
        if (notes.length + archives.length != 0) {
            ListEntry[] merged = new ListEntry[archives.length + notes.length + items.length];
            int mi = 0;
            for (int i = 0; i < notes.length; i++) {
                merged[mi++] = new ListEntry(notes[i], true);
            }
            for (int i = 0; i < archives.length; i++) {
                merged[mi++] = new ListEntry(archives[i], true);
            }
            if (items.length > 0) {
                System.arraycopy(items, 0, merged, mi, items.length);
            }
            items = merged;
            selectedPosition = 0;
        }

        return items;
    }


    /**
     * Cancels any running slide-in first, then detaches the menu from whichever parent holds it:
     * rightPanel, pageStyleRoot, or the activity container during the landscape animation.
     */
    final void removeMenuView() {
        MenuView menu = views.menuView;
        Animation a = menu.getAnimation();
        if (a != null) a.cancel();
        ViewParent parent = menu.getParent();
        if (parent != null && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(menu);
        }
    }

    /**
     * views.month is 0-based here, as Calendar.set expects. The header uses entryColor only when
     * the date is today.
     */
    public final void refreshDate() {
        views.calendarView.invalidate();
        views.taskList.invalidateViews();
        Calendar cal = Calendar.getInstance();
        cal.set(views.year, views.month, views.day);
        views.monthTextView.setText(DateFormat.format(NotePreferences.datePattern, cal.getTime()).toString());
        views.monthTextView.setTextColor(views.hasEntries(views.day) ? AppSettings.getInstance(null).entryColor : Paints.colorFg);
    }

    /**
     * Changes only the day within the loaded month and rebuilds the list for it; the grid is not
     * invalidated here.
     */
    public final void setDay(int day) {
        views.day = day;
        Calendar cal = Calendar.getInstance();
        cal.set(views.year, views.month, views.day);
        views.monthTextView.setText(DateFormat.format(NotePreferences.datePattern, cal.getTime()).toString());
        views.monthTextView.setTextColor(views.hasEntries(views.day) ? AppSettings.getInstance(null).entryColor : Paints.colorFg);
        // Same adapter rebuild as in loadMonth and reloadItems: the list font comes from the
        // current template's fontName, and the list scrolls to the position buildDayItems chose.
        taskAdapter = new CalendarListAdapter(activity, buildDayItems(),
                AppSettings.getTypeface(TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null).fontName));
        views.taskList.setAdapter(taskAdapter);
        views.taskList.setSelection(selectedPosition);
    }

    /**
     * Acts only for the overflow button; any other view passed in is ignored.
     */
    protected final void showOverflowMenu(View anchor) {
        if (anchor == views.menuOtherButton) {
            int popupWidth = (int) (200f * AppSettings.density);

            // Slot 0 stays null so the labels sit at positions 1 to 8, which CalendarMenuListener
            // maps back by subtracting one.
            String[] items = new String[9];
            items[1] = activity.getString(R.string.synchronize);
            items[2] = activity.getString(R.string.today);
            items[3] = activity.getString(R.string.set_date);
            items[4] = activity.getString(R.string.template) + "...";
            items[5] = activity.getString(R.string.all_tasks);
            items[6] = activity.getString(R.string.all_pages);
            // The label offers unlock/disable when LinkStore holds a link for the calendar key,
            // and offers choosing a lock pattern otherwise.
            items[7] = activity.getString(
                    LinkStore.instance.getLink("##calendar/", "") != null
                            ? R.string.unlock_disable_lock_pattern_summary
                            : R.string.lockpattern_settings_choose_lock_pattern);
            items[8] = activity.getString(R.string.preference);

            CalendarMenuListener callback = new CalendarMenuListener(this, anchor);
            ListPopup popup = new ListPopup(activity, null, -1, popupWidth);
            popup.callback = callback;
            popup.listView.setAdapter(new PopupMenuAdapter(activity, items, -1, 0, popup, false)
                    .setIcons(R.drawable.search_w, R.drawable.shortcut,
                            FavNotifier.isFavorite(activity, "##calendar/")
                                    ? R.drawable.fav_remove_w
                                    : R.drawable.fav_w));
            // The x offset lines up the popup's right edge with the anchor's, and the y offset of
            // minus the anchor height puts the popup's top at the anchor's top. Example: at
            // density 2 the popup is 400 px wide, so a 48 px anchor gives an x offset of -352.
            popup.popupWindow.showAsDropDown(anchor, anchor.getWidth() - popupWidth, -anchor.getHeight());
        }
    }

    /**
     * Expects the table to have keys 0, 1 and 2 with 1-based months; key 1 is the month to show.
     * With jumpToToday the day becomes today's day only when that month is the current one, for
     * example when Calendar reports month index 2 and the table gives 3.
     */
    protected final void loadMonth(HashMap<Integer, ArrayList<Integer>> dates, boolean jumpToToday) {
        this.dateMap = dates;
        ArrayList<Integer> monthInfo = dateMap.get(1);
        int year = monthInfo.get(0);
        int month = monthInfo.get(1);
        int day = monthInfo.get(2);
        Calendar cal = Calendar.getInstance();
        if (jumpToToday) {
            // cal.get(1) and cal.get(2) read Calendar.YEAR and Calendar.MONTH.
            int todayYear = cal.get(1);
            int todayMonth = cal.get(2);
            if (todayYear == year && todayMonth == month - 1) {
                day = cal.get(Calendar.DAY_OF_MONTH);
            }
        }
        cal.set(year, month - 1, day);
        // Resets the navigator, points activity.dayController at this controller and clears
        // dayAdapter, whose state drives the undo and redo buttons.
        activity.bitmapCache.pageIndex = 0;
        activity.navigator.reset();
        activity.navigator.hide();
        activity.navigator.refresh(true, true);
        activity.dayController = this;
        activity.dayAdapter.clear();
        // The store key is the year, a dash and the unpadded 1-based month. A failed load shows a
        // toast, and the page still loads.
        monthStore = new CalendarNote(year + "-" + month);
        if (!monthStore.load(activity)) {
            Toast.makeText(activity, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
        }
        views.year = year;
        // The views hold the 0-based month. calendarView.setMonth and menuView.setMonth take the
        // 1-based value, while loadDayData takes the 0-based one.
        views.month = month - 1;
        views.day = day;
        views.headTextView.setPlainText(activity.getString(R.string.paint));
        views.calendarView.setMonth(year, month, day);
        views.calendarView.loadDayData(year, month - 1);
        views.monthTextView.setText(DateFormat.format(NotePreferences.datePattern, cal.getTime()).toString());
        views.monthTextView.setTextColor(views.hasEntries(views.day)
                ? AppSettings.getInstance(null).entryColor : Paints.colorFg);
        views.menuView.setYear(year);
        views.menuView.setMonth(month);
        taskAdapter = new CalendarListAdapter(activity, buildDayItems(),
                AppSettings.getTypeface(TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null).fontName));
        views.taskList.setAdapter(taskAdapter);
        views.taskList.setSelection(selectedPosition);
    }

    /**
     * Does nothing when the menu is already attached. Without animation, the menu goes straight
     * into rightPanel in landscape or into pageStyleRoot otherwise.
     */
    final void showMenuView(boolean animate) {
        final MenuView menu = views.menuView;
        if (menu.getParent() != null) return;
        if (!animate) {
            if (CalendarActivity.landscape) {
                views.rightPanel.addView(menu);
            } else {
                views.pageStyleRoot.addView(menu);
            }
            return;
        }
        AnimationSet anim = new AnimationSet(true);
        // The menu starts 100 dp wide and scales horizontally to full width over 800 ms; for
        // example, at density 2 an 800 px target gives a start scale of 0.25. The widths are read
        // from layout, so the target view must already be measured.
        float origW = 100.0f * AppSettings.density;

        float targetW = CalendarActivity.landscape
                ? views.rightPanel.getWidth()
                : views.pageStyleRoot.getWidth();
        ScaleAnimation scale = new ScaleAnimation(origW / targetW, 1.0f, 1.0f, 1.0f);
        scale.setInterpolator(new AccelerateDecelerateInterpolator());
        scale.setDuration(800L);
        anim.addAnimation(scale);

        TranslateAnimation translate;
        // In landscape the menu moves down inside activity.container, from near the top to the
        // bottom, ending near rightPanel's absolute left. In portrait it slides from the upper
        // right to its resting place in pageStyleRoot.
        if (CalendarActivity.landscape) {
            int absLeft = getAbsoluteLeft(views.rightPanel);
            translate = new TranslateAnimation(
                    absLeft - 105.0f * AppSettings.density,
                    absLeft - 5.0f * AppSettings.density,
                    62.0f * AppSettings.density,
                    views.pageStyleRoot.getHeight() - 40.0f * AppSettings.density
            );
        } else {
            translate = new TranslateAnimation(
                    views.pageStyleRoot.getWidth() - 105.0f * AppSettings.density,
                    0.0f,
                    62.0f * AppSettings.density - views.pageStyleRoot.getHeight() + 40.0f * AppSettings.density,
                    0.0f
            );
        }
        translate.setInterpolator(new AccelerateDecelerateInterpolator());
        translate.setDuration(400L);
        // setZAdjustment(1) is Animation.ZORDER_TOP, so the menu is drawn above other content
        // while it moves.
        translate.setZAdjustment(1);
        anim.addAnimation(translate);
        anim.setZAdjustment(1);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        menu.setAnimation(anim);
        // In landscape the menu is parked in activity.container with an explicit size: the panel
        // width less 10 dp, and 40 dp high. MenuAnimationListener moves it into rightPanel when
        // the animation ends.
        if (CalendarActivity.landscape) {
            anim.setAnimationListener(new MenuAnimationListener(this, menu));
            menu.setLayoutParams(new FrameLayout.LayoutParams(
                    (int) (views.rightPanel.getWidth() - 10.0f * AppSettings.density),
                    (int) (40.0f * AppSettings.density)));
            activity.container.addView(menu);
        } else {
            views.pageStyleRoot.addView(menu);
        }
    }

    /**
     * Reloads the grid for the stored date; setMonth takes the 1-based month, hence the +1. It
     * then refreshes the header and rebuilds the list.
     */
    public final void reloadItems() {
        views.calendarView.setMonth(views.year, views.month + 1, views.day);
        views.calendarView.reloadMonth();
        refreshDate();
        taskAdapter = new CalendarListAdapter(activity, buildDayItems(),
                AppSettings.getTypeface(TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null).fontName));
        views.taskList.setAdapter(taskAdapter);
        views.taskList.setSelection(selectedPosition);
    }

    public final void setViewMode(int mode) {
        // A call with the current mode does nothing.
        if (activity.pageIndex != mode) {
            int savedMode = activity.pageIndex;
            activity.pageIndex = mode;
            if (mode == 0) {
                activity.navigator.reset();
                activity.navigator.hide();
                activity.navigator.refresh(false, true);
            }
            // Flipping between paint modes 1 and 2 keeps the paint header. It only changes the
            // zoom label (zoom out in mode 1, zoom in in mode 2) and slides the grid in.
            if ((savedMode == 2 && mode == 1) || (mode == 2 && savedMode == 1)) {
                views.headTextView.setVisibility(View.VISIBLE);
                if (mode == 1) {
                    views.zoomButton.setText(R.string.zoom_out_s);
                } else {
                    views.zoomButton.setText(R.string.zoom_in_s);
                }
                views.calendarView.startSlideIn();
            } else {
                // Any other change slides the grid in only when mode 1 is entered or left, then
                // swaps headers. A paint header also gets the pen tool, the active-brush styling
                // and a fresh undo/redo state.
                if (savedMode == 1 || mode == 1) {
                    views.calendarView.startSlideIn();
                }
                views.calendarView.invalidate();
                if (mode == 0) {
                    views.headTextView.setVisibility(View.INVISIBLE);
                    views.calendarHead.setVisibility(View.VISIBLE);
                    views.anotherLandHead.setVisibility(View.INVISIBLE);
                } else {
                    views.headTextView.setVisibility(View.VISIBLE);
                    views.calendarHead.setVisibility(View.INVISIBLE);
                    views.anotherLandHead.setVisibility(View.VISIBLE);
                    enterPaintMode();
                    views.eraserButton.setTextColor(
                            Paints.colorFg != 0xff000000 ? 0xffffffff : 0xff000000);
                    views.brushButton.setTextColor(0x87808080);
                    views.brushButton.setUnderlineColor(activity.accent);
                    if (mode == 1) {
                        views.zoomButton.setText(R.string.zoom_out_s);
                    } else {
                        views.zoomButton.setText(R.string.zoom_in_s);
                    }
                    refreshMenuIcons();
                }
            }
        }
    }

    /**
     * Returns a fresh Calendar at the selected date, with a 0-based month and the current time of
     * day, since set(year, month, day) leaves the time fields as they were.
     */
    public final Calendar getSelectedDate() {
        Calendar cal = Calendar.getInstance();
        cal.set(views.year, views.month, views.day);
        return cal;
    }

    public final void goToToday() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // When changeDate returns false, only the grid's day selection moves to today; the date
        // menu is closed in both cases.
        if (!activity.changeDate(year, month, day)) {
            views.calendarView.selectDay(day);
        }
        removeMenuView();
    }

    public final void showRecentMenu() {
        // If the recent-pages menu is already the page view's state, openQuick is called and the
        // page redrawn; otherwise the menu layout is shown and a RecentPagesPanel is built for it.
        if (activity.pageView.getState() == R.layout.nest_menu_recent_layout) {
            activity.pageView.openQuick();
            activity.pageView.invalidate();
        } else {
            activity.pageView.showMenu(R.layout.nest_menu_recent_layout, true, true, null, false);
            new RecentPagesPanel(activity, false);
        }
    }

    public final void showSearchDialog() {
        // Opens the template dialog for the calendar page; a click in it reapplies the theme
        // through RefreshClickListener.
        TemplateSpinnerDialog dialog = new TemplateSpinnerDialog(activity, "##calendar/", new RefreshClickListener(this));
        dialog.show();
    }

    /**
     * Returns to the pen with the same styling a paint header gets in setViewMode: the eraser
     * label at full contrast, and the brush label dimmed and underlined in the accent colour.
     */
    public final void resetEraserMode() {
        enterPaintMode();
        views.eraserButton.setTextColor(Paints.colorFg != 0xff000000 ? 0xffffffff : 0xff000000);
        views.brushButton.setTextColor(0x87808080);
        views.brushButton.setUnderlineColor(activity.accent);
    }

    /**
     * Reads key 2 of the loadMonth table as year, 1-based month and day.
     */
    public final int[] getNextMonth() {
        int[] result = new int[3];
        ArrayList<Integer> info = dateMap.get(2);
        result[0] = info.get(0);
        result[1] = info.get(1);
        result[2] = info.get(2);
        return result;
    }

    /**
     * The paint a neighbouring month is drawn with while a swipe brings it in: the page's
     * foreground colour, dimmed.
     */
    public final Paint getNextPaint() {
        // The half alpha 0x80 is reapplied to the current foreground on each call, so theme
        // changes are picked up; both neighbour getters return this same Paint object.
        neighbourPaint.setColor(CommonUtils.withAlpha(0x80, Paints.colorFg));
        return neighbourPaint;
    }

    public final Paint getPreviousPaint() {
        return getNextPaint();
    }

    /**
     * Although it is declared after the methods that use it, a field initializer runs before the
     * constructor body, so the Paint exists for every call.
     */
    private final Paint neighbourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Same as getNextMonth, but reads key 0, the previous month.
     */
    public final int[] getPrevMonth() {
        int[] result = new int[3];
        ArrayList<Integer> info = dateMap.get(0);
        result[0] = info.get(0);
        result[1] = info.get(1);
        result[2] = info.get(2);
        return result;
    }

    /**
     * Debounces: each call drops any pending message 1 and posts a new one 500 ms later, so
     * several calls within that window end in a single refreshMenuIcons.
     */
    public final void scheduleRefresh() {
        handler.removeMessages(1);
        handler.sendMessageDelayed(handler.obtainMessage(1), 500L);
    }

    /**
     * Leaves either paint mode for mode 0 and returns true; when already in mode 0 it returns
     * false and changes nothing.
     */
    public final boolean exitSpecialMode() {
        if (activity.pageIndex == 1 || activity.pageIndex == 2) {
            setViewMode(0);
            return true;
        }
        return false;
    }

    public final void applyTheme() {
        // The theme is the template found through NotePreferences.ntpServer; lineMode 1 marks it
        // as dark.
        NoteMeta theme = TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null);

        activity.themeDark = theme.lineMode == 1;
        // Night mode is applied to Paints before any Paints colour is read below, so the text
        // colours follow the new theme.
        Paints.applyNightMode(activity.themeDark);
        views.pageStyleRoot.setBackground(theme.bgColor, theme.author, theme.textSize, theme.lineMode == 1);

        AppSettings.primaryColor = NotePreferences.getInstance().primaryColor;

        Typeface font = AppSettings.getTypeface(theme.fontName);
        views.headTextView.setTypeface(font);
        views.monthTextView.setTypeface(font);
        views.brushButton.setTypeface(font);
        views.eraserButton.setTypeface(font);
        views.zoomButton.setTypeface(font);
        views.calendarView.setTypeface(font);

        // Visible rows are redrawn only when updateTypeface reports true.
        if (taskAdapter != null && taskAdapter.updateTypeface(font)) {
            views.taskList.invalidateViews();
        }

        BrowserActivity.darkTheme = CommonUtils.isDarkColor(AppSettings.primaryColor);

        int accent = AppSettings.primaryColor;

        views.addAnotherButton.setPaintColor(accent);

        views.headTextView.setTextColor(Paints.colorDim);
        views.monthTextView.setTextColor(views.hasEntries(views.day) ? AppSettings.getInstance(null).entryColor : Paints.colorFg);
        // Each tool label is black when Paints.colorFg is black and white for any other
        // foreground; this also clears the dimmed active-tool colour set by the tool buttons.
        views.brushButton.setTextColor(Paints.colorFg == 0xff000000 ? 0xff000000 : 0xffffffff);
        views.eraserButton.setTextColor(Paints.colorFg == 0xff000000 ? 0xff000000 : 0xffffffff);
        views.zoomButton.setTextColor(Paints.colorFg != 0xff000000 ? 0xffffffff : 0xff000000);

        views.addAnotherButton.setState(3);

        // Dark templates get the _b icon set and light templates the _w set.
        if (activity.themeDark) {
            views.paintButton.setImageResource(R.drawable.create_b);
            views.menuOtherButton.setImageResource(R.drawable.menu_b);
            views.addButton.setImageResource(R.drawable.addbtn_add_b);
            views.undoButton.setImageResource(R.drawable.undo_b);
            views.redoButton.setImageResource(R.drawable.redo_b);
        } else {
            views.paintButton.setImageResource(R.drawable.create_w);
            views.menuOtherButton.setImageResource(R.drawable.menu_w);
            views.addButton.setImageResource(R.drawable.addbtn_add_w);
            views.undoButton.setImageResource(R.drawable.undo_w);
            views.redoButton.setImageResource(R.drawable.redo_w);
        }

        CommonUtils.refreshDensity(views.paintButton);
        CommonUtils.refreshDensity(views.menuOtherButton);
        CommonUtils.refreshDensity(views.undoButton);
        CommonUtils.refreshDensity(views.redoButton);
        CommonUtils.refreshDensity(views.addButton);
    }

}
