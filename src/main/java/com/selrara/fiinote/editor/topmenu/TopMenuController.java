/*
 * Drives the editor's top toolbar: it finds the toolbar views, routes clicks on the add button,
 * title and menu icon, and builds the page popup. bindViews must run before any method that uses
 * the view fields, and it hooks a single MenuTouchListener onto the add button, title and menu
 * icon. showPageMenu reads the open page's store entry, revision count and date, then fills either
 * the six trash rows with TrashMenuCallback or the page rows with PageMenuCallback, whose index
 * walk must follow the same row order. showMenuState switches the bar between page mode 0 and the
 * editing modes.
 */
package com.selrara.fiinote.editor.topmenu;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.commonviews.AddBtn;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.ListPopupCallback;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.HistoryUtil;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PageGuard;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.dlg.PasswordDialog2;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.RecentPagesPanel;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fiinote.util.CalendarUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.Calendar;

public final class TopMenuController {
    public ZoomInfoView zoomInfo;
    public MenuScrollView menuGroup;
    public View toolbar;
    AddBtn addButton;
    public TitleTextView pageTitle;
    public ImageView menuOther;
    public RelativeLayout toolbarContainer;
    private TextView dragRemoveHint;
    /**
     * Shared by the add button, page title and menu icon through bindViews.
     */
    protected final MenuTouchListener touchListener;
    public final SelectionToolbar titlePanel;
    public final TitleBarController navigator;
    public final SecondaryToolbar pageButtons;
    final FiiNote editor;
    /**
     * Date of the open page, or today for an unsaved page, as set by showPageMenu. The month is
     * zero-based as in Calendar.MONTH, and the fields keep old values if no page is open.
     */
    public int year, month, day;

    public TopMenuController(FiiNote e) {
        editor = e;
        titlePanel = new SelectionToolbar(e);
        navigator = new TitleBarController(e);
        pageButtons = new SecondaryToolbar(e);
        touchListener = new MenuTouchListener(this);
    }

    /**
     * Appends the count to the label and makes only the count part script-shifted and 0.65 size.
     * Example: label "History" with 3 gives "History3", and only "3" is styled.
     */
    private static final SpannableStringBuilder buildCountSpan(String label, int count) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(label + count);
        ssb.setSpan(new ScriptShiftSpan(1), label.length(), ssb.length(), 33);
        ssb.setSpan(new RelativeSizeSpan(0.65f), label.length(), ssb.length(), 33);
        return ssb;
    }

    /**
     * The text is the single object-replacement character, so the CountBadgeSpan laid over it
     * draws the whole preference row at the given width.
     */
    private FiiSpannableStringBuilder buildPreferenceSpan(int badgeWidth) {
        FiiSpannableStringBuilder ssb = new FiiSpannableStringBuilder((char) 65532 + "");
        ssb.setSpan(new CountBadgeSpan(editor.getString(R.string.preference), badgeWidth), 0, 1, 33);
        return ssb;
    }

    // Handles clicks on the add button and the page title of both toolbars.
    static void onMenuClick(TopMenuController controller, View view) {
        // The editor field is typed FiiNote, so this branch runs whenever it is set.
        if (controller.editor instanceof FiiNote) {
            if (view == controller.addButton || view == controller.pageButtons.addBtn) {
                // In page mode 0 with no section, or a special section, the add button lists pages
                // instead of adding text.
                if (controller.editor.mode == 0 && (AppSettings.currentSection == null
                        || NoteRegistry.isSpecialSection(AppSettings.currentSection))) {
                    controller.editor.showPageList(true, false);
                    return;
                }
                // Text is added only if exitMode does not handle the click and PageGuard does not
                // block it.
                if (!controller.editor.exitMode(false) && !PageGuard.isBlocked(controller.editor, true)) {
                    CommonUtils.saveAndRun(controller.editor, new TopMenuCallbackRunnable(controller), true);
                }
                return;
            }
            if (view == controller.pageTitle || view == controller.pageButtons.titleText) {
                // In modes 2, 3 and 4 a title click only leaves the mode.
                if (controller.editor.mode != 2 && controller.editor.mode != 3 && controller.editor.mode != 4) {
                    // Part 0 of the title opens the page list, and any other part opens the title
                    // navigator.
                    if (((TitleTextView) view).getTouchedPart() == 0) {
                        controller.editor.showPageList(true, false);
                        return;
                    }
                    if (AppSettings.editorState != null) {
                        controller.navigator.show();
                    }
                    return;
                }
                controller.editor.exitMode(false);
                return;
            }
        } else if (view == controller.addButton || view == controller.pageButtons.addBtn) {
            controller.editor.exitMode(false);
            return;
        }
        // Any other view, such as the menu icon, opens the page menu, which needs an open page.
        if (AppSettings.editorState != null) {
            controller.showPageMenu(view);
        }
    }

    // Shows the popup for choosing the favorite color of the current page.
    static void showFavoriteMenu(TopMenuController controller, View anchor) {
        if ((controller.editor.mode != -1) && (AppSettings.editorState != null)) {
            // The entry's category holds the favorite code: 0 means none, and code k means pen
            // color k-1.
            NoteEntry fe = NoteRegistry.storeOf(AppSettings.editorState.category).getPage(AppSettings.editorState.noteName);
            if (fe != null) {
                int favIx = fe.category;
                ViewGroup vg = (ViewGroup) ViewInflater.inflate(controller.editor, R.layout.fav_popup_menu_layout);
                int cnt = 0;
                int[] ids = new int[]{R.id.fav_1, R.id.fav_2, R.id.fav_3, R.id.fav_4, R.id.fav_5, R.id.fav_6};
                // A page that already has a favorite gets the remove icon in the first slot.
                if (favIx != 0) {
                    Drawable dr = controller.editor.getResources().getDrawable(R.drawable.fav_remove_w).getConstantState().newDrawable();
                    if (dr instanceof BitmapDrawable) ((BitmapDrawable) dr).setTargetDensity((int) (160f * AppSettings.density));
                    ((ImageView) vg.findViewById(ids[cnt++])).setImageDrawable(dr);
                }
                for (int li = 0; li < AppSettings.penColors.length; li++) {
                    // The page's current color and pen color 6 are never offered. Each color slot
                    // gets its own mutated drawable so that its tint stays on that copy only.
                    if ((li == favIx - 1) || (li == 6)) continue;
                    Drawable dr = controller.editor.getResources().getDrawable(R.drawable.fav_b).getConstantState().newDrawable().mutate();
                    dr.setColorFilter(AppSettings.penColors[li], PorterDuff.Mode.SRC_ATOP);
                    if (dr instanceof BitmapDrawable) ((BitmapDrawable) dr).setTargetDensity((int) (160f * AppSettings.density));
                    ((ImageView) vg.findViewById(ids[cnt++])).setImageDrawable(dr);
                }
                // The listener gets the current code so it can map slot positions back to codes
                // that skip the current color.
                FavColorClickListener listener = new FavColorClickListener(controller, ids, favIx);
                new ActionPopupMenu(controller.editor, vg, 60, 0, listener).showAnchoredTo(anchor);
            }
        }
    }

    /**
     * Reads AppSettings.editorState without a null check, so callers must have a page open. The
     * page is saved only when the mark was set, and the page info refreshes either way.
     */
    void clearPendingChange() {
        synchronized (NoteRegistry.lock) {
            NotebookManager ns = NoteRegistry.storeOf(AppSettings.editorState.category);
            NoteEntry fe = ns.getPage(AppSettings.editorState.noteName);
            if (fe != null && fe.isHidden) {
                fe.isHidden = false;
                ns.saveAll(editor);
            }
        }
        editor.refreshPageInfo();
    }

    public final void reloadPageList() {
        // The browser's dark flag follows how dark the theme color is.
        BrowserActivity.darkTheme = CommonUtils.isDarkColor(AppSettings.themeColor);
        addButton.setPaintColor(AppSettings.themeColor);
        pageButtons.setColor(AppSettings.themeColor);
    }

    public final void setTypeface(Typeface tf) {
        pageTitle.setTypeface(tf);
        zoomInfo.setTypeface(tf);
        titlePanel.setTypeface(tf);
        pageButtons.setTypeface(tf);
    }

    public final void showPageMenu(View ref) {
        // Editing is closed before any popup check.
        editor.closeEditing(true);

        // Only the two menu icons open the page menu. A second tap while a popup is showing closes
        // it, like a toggle.
        if (!((ref != menuOther) && (ref != pageButtons.menuIcon)))
            if (editor.isPopupShowing()) editor.dismissPopup();
            else {
                // Hint state 2 is moved to 1, and the menu button's background is reset on a later
                // UI pass.
                if (AppSettings.getInstance((Context) null).pageMenuHint == 2) {
                    AppSettings.setHelpSet(1);
                    menuOther.post(new SetBackgroundRunnable(this));
                }

                boolean isModified = false, hasCrop = false, hasRecord = false;
                int historyCount = 0;
                if (AppSettings.editorState != null) {
                    NotebookManager store = NoteRegistry.storeOf(AppSettings.editorState.category);
                    NoteEntry fe = store.getPage(AppSettings.editorState.noteName);
                    isModified = (fe != null && fe.isHidden);
                    historyCount = HistoryUtil.listHistories(AppSettings.editorState.noteName).length;
                    // A pending-change mark with no saved revisions is cleared in the store. The
                    // local isModified flag stays true, so the label and the callback still see
                    // it.
                    if ((historyCount == 0) && isModified) clearPendingChange();
                    hasCrop = AppSettings.editorState.document.background != null;
                    hasRecord = AppSettings.editorState.hasAudio();
                    // The date row shows the page's time; a page not saved yet shows today.
                    Calendar calendar = Calendar.getInstance();
                    if (AppSettings.editorState.getTimestamp() > 0) calendar.setTimeInMillis(AppSettings.editorState.getTimestamp());
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                CharSequence[] names;
                ListPopupCallback func;
                int ix = -1;
                int textSize;
                // Trash rows start at index 0 and follow TrashMenuCallback's switch order:
                // restore, delete, history, empty trash, all pages, preference.
                if (NoteRegistry.isTrashSection(AppSettings.currentSection)) {
                    func = new TrashMenuCallback(this, ref);
                    int cur = 0;
                    textSize = (int) (195f * AppSettings.density);
                    names = new CharSequence[6];
                    names[cur++] = editor.getString(R.string.restore);
                    names[cur++] = SpanUtils.colored(editor.getString(R.string.delete), -65536);
                    // The history label is red with " !" for a pending change, shows a raised
                    // count when revisions exist, and is plain when there are none.
                    names[cur++] = (historyCount > 0) ? (isModified ? SpanUtils.colored(editor.getString(R.string.revision_history) + " !", -65536) : buildCountSpan(editor.getString(R.string.revision_history), historyCount)) : editor.getString(R.string.revision_history);
                    names[cur++] = editor.getString(R.string.empty_trash);
                    names[cur++] = editor.getString(R.string.all_pages);
                    names[cur++] = (AppSettings.getInstance((Context) null).pageMenuHint == 1) ? ((CharSequence) (buildPreferenceSpan(textSize))) : ((CharSequence) (editor.getString(R.string.preference)));
                } else {
                    func = new PageMenuCallback(this, hasRecord, isModified, hasCrop, ref);
                    // row 0 is left empty
                    int cur = 1;
                    textSize = (int) (205f * AppSettings.density);
                    AppSettings.getInstance((Context) null);
                    // Nine base rows, counting the empty row 0, plus one each for crop, template
                    // (KITKAT or later) and play.
                    names = new CharSequence[9 + (hasCrop ? 1 : 0) + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? 1 : 0) + (hasRecord ? 1 : 0)];
                    if (hasRecord) {
                        names[cur++] = SpanUtils.colored(editor.getString(R.string.play), -65536);
                    }
                    names[cur++] = editor.getString(R.string.synchronize);
                    names[cur++] = editor.getString(R.string.new_page);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        names[cur++] = "<" + editor.getString(R.string.template) + ">";
                    }
                    names[cur++] = SpanUtils.colored(editor.getString(R.string.delete), -65536);
                    AppSettings.getInstance((Context) null);
                    names[cur++] = (historyCount > 0) ? (isModified ? SpanUtils.colored(editor.getString(R.string.revision_history) + " !", -65536) : buildCountSpan(editor.getString(R.string.revision_history), historyCount)) : editor.getString(R.string.revision_history);
                    if (hasCrop) {
                        names[cur++] = editor.getString(R.string.crop);
                    }
                    names[cur++] = editor.getString(R.string.share_to) + "...";
                    names[cur++] = editor.getString(R.string.insert) + "...";
                    // ix is the date row; the adapter gets it with the create icon.
                    ix = cur;

                    // Day and month are zero-padded to two digits, and month < 9 tests the
                    // one-based month below 10. Example: March 5 has month 2 and day 5, giving
                    // "03-05", or "05-03" when localeIndex is 1.
                    String datePrefix = day < 10 ? "0" : "";
                    String strDay = datePrefix + day;
                    datePrefix = month < 9 ? "0" : "";
                    String strMonth = datePrefix + (month + 1);
                    boolean isToday = CalendarUtil.isToday(year, month, day);

                    SpannableStringBuilder ssb;
                    // The day part is colored with todayColor when the page date is today, and
                    // with dateColor otherwise.
                    if ((NotePreferences.getInstance() != null) && (NotePreferences.getInstance().localeIndex == 1)) {
                        ssb = new SpannableStringBuilder(strDay + "-" + strMonth);
                        ssb.setSpan(new ForegroundColorSpan(isToday ? AppSettings.getInstance((Context) null).todayColor : AppSettings.getInstance((Context) null).dateColor), 0, strDay.length(), 33);
                    } else {
                        ssb = new SpannableStringBuilder(strMonth + "-" + strDay);
                        ssb.setSpan(new ForegroundColorSpan(isToday ? AppSettings.getInstance((Context) null).todayColor : AppSettings.getInstance((Context) null).dateColor), ssb.length() - strDay.length(), ssb.length(), 33);
                    }
                    names[cur++] = ssb;

                    names[cur++] = (AppSettings.getInstance((Context) null).pageMenuHint == 1) ? ((CharSequence) (buildPreferenceSpan(textSize))) : ((CharSequence) (editor.getString(R.string.preference)));
                }
                ListPopup lp = new ListPopup(editor, null, -1, textSize);
                lp.callback = func;
                PopupMenuAdapter adp = new PopupMenuAdapter(editor, names, ix, R.drawable.create_w, lp, true, '\0');
                if (!NoteRegistry.isTrashSection(AppSettings.currentSection)) {
                    // Page rows get lock or unlock, shortcut and favorite icons, which
                    // PageMenuCallback reads as indexes past the last row. Trash rows get the list
                    // indicator instead.
                    adp.setIcons((AppSettings.editorState != null && AppSettings.editorState.encoded) ? R.drawable.lock_w : R.drawable.unlock_w, R.drawable.shortcut, R.drawable.fav_w);
                } else lp.listView.showIndicator();
                lp.listView.setAdapter(adp);
                // The popup opens at the top right, placed relative to the view that opened it.
                lp.popupWindow.showAtLocation(ref, Gravity.RIGHT | Gravity.TOP, 0, 0);
            }
    }

    public final void setMenuVisible(boolean anim) {
        menuGroup.refreshToolbar(anim);
    }

    public final void showMenuState(boolean initial, boolean anim) {
        // Modes -1 and 6 leave the bar unchanged.
        if (editor.mode == -1 || editor.mode == 6) return;
        // Page mode 0 hides the tool row, refreshes title and theme colors, and sets the add
        // button to state 5.
        if (editor.mode == 0) {
            menuGroup.clearButtonRefs();
            menuGroup.requestLayout();
            pageTitle.setVisibility(View.VISIBLE);
            menuOther.setVisibility(View.VISIBLE);
            navigator.setEditing(anim);
            editor.refreshPageInfo();
            pageButtons.setDarkIcons(anim);
            titlePanel.setDarkTheme(anim);
            reloadPageList();
            zoomInfo.setTextStyle(Paints.colorDim);
            menuGroup.setVisibility(View.GONE);
            addButton.setState(5);
        } else {
            menuGroup.requestLayout();
            // Modes 3 and 4 use the bottom layout, and the other editing modes use the top one.
            if (editor.mode == 4 || editor.mode == 3)
                setBottomModeLayout();
            else setTopModeLayout();
            menuOther.setVisibility(View.VISIBLE);
            zoomInfo.setTextStyle(Paints.colorDim);
            if (initial) {
                menuGroup.scrollTo(0, 0);
                // On the first show, the page's audio flag is passed in place of anim.
                setMenuVisible((AppSettings.editorState != null && AppSettings.editorState.hasAudio()));
                menuGroup.setVisibility(View.VISIBLE);
                // When the tool row has a free slot, the scrollbar is turned on and the row pages
                // to the right.
                if (menuGroup.hasFreeSlot()) {
                    menuGroup.setHorizontalScrollBarEnabled(true);
                    menuGroup.pageScroll(View.FOCUS_RIGHT);
                }
            } else {
                menuGroup.setVisibility(View.VISIBLE);
                menuGroup.scrollTo(0, 0);
                setMenuVisible(anim);
            }
        }
    }

    public final void setTopModeLayout() {
        // The add button moves to state 3, animating only when it comes from state 4.
        addButton.setStateAnimated(3, (addButton.state == 4), true);
    }

    public final void setDragging(boolean show, boolean insert) {
        dragRemoveHint.setVisibility(show ? View.VISIBLE : View.GONE);
        // The hint is blue while showing for an insert and pale yellow otherwise.
        dragRemoveHint.setBackgroundColor(show ? (insert ? 0xff0000ff : 0xffffe57f) : 0xffffe57f);
    }

    /** Shows the toolbar row, or folds it away, keeping its room, while another bar, such as search, takes its place. */
    public final void setExpanded(boolean expanded) {
        toolbarContainer.setVisibility(expanded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * A new page background (its colour, image and fill, as the note keeps them in its font fields)
     * shows at once behind the page and in the title; the tool menu takes the page's dark or light
     * icons.
     */
    public final void updateFont(int size, String family, int color, boolean isDark) {
        editor.bgView.setBackground(size, family, color, isDark);
        pageTitle.refreshFontMetrics();
        pageTitle.invalidate();
        menuGroup.refreshToolbar(isDark);
    }

    public final void setBottomModeLayout() {
        // The add button moves to state 4, animating only when it comes from state 3.
        addButton.setStateAnimated(4, (addButton.state == 3), false);
    }

    public final void bindViews() {
        zoomInfo = (ZoomInfoView) editor.findViewById(R.id.zoom_info);
        menuGroup = (MenuScrollView) editor.findViewById(R.id.menu_group);
        toolbar = editor.findViewById(R.id.toolbar);
        addButton = (AddBtn) editor.findViewById(R.id.menuAddText);
        pageTitle = (TitleTextView) editor.findViewById(R.id.pagetitle);
        // The title's font metrics are refreshed as soon as the view is bound.
        pageTitle.refreshFontMetrics();
        menuOther = (ImageView) editor.findViewById(R.id.menuOther);
        toolbarContainer = (RelativeLayout) editor.findViewById(R.id.toolbar_container);
        addButton.setOnTouchListener(touchListener);
        pageTitle.setOnTouchListener(touchListener);
        menuOther.setOnTouchListener(touchListener);
        dragRemoveHint = (TextView) editor.findViewById(R.id.drag_remove_hint);
    }

    public final void openRecentMenu() {
        // The recent-pages panel is created after its nested layout is opened in the editor's
        // scroll view.
        editor.scrollView.open(R.layout.nest_menu_recent_layout, true, true, null, false);
        new RecentPagesPanel(editor, true);
    }

    /**
     * Returns true for an open page that is plain or has a sourcePath. An encoded page without a
     * sourcePath opens PasswordDialog2 and returns false, and no page also returns false.
     */
    public final boolean handleLockedState() {
        if (AppSettings.editorState != null) {
            if (AppSettings.editorState.encoded && AppSettings.editorState.sourcePath == null) {
                new PasswordDialog2(editor, null, null, false).show();
                return false;
            }
            return true;
        }
        return false;
    }
}
