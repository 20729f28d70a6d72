/*
 * Builds and drives a slide-in category panel for several kinds of host activity. initViews wires
 * the mask, the sliding bar, the home pager and the inflated home content. rebuildList refills the
 * vertical list with three store sections plus optional tag and recent rows, and refreshes the
 * summary tips. setCategory moves the highlight to a key and may open it through openCategory,
 * which sends the key either to a fixed special view or to the notebook switch of whichever
 * activity hosts the panel. showBar and hideBar slide the bar by scrolling it horizontally, where
 * scrollX 0 is fully shown and scrollX equal to its width is fully off; the mask visibility and
 * the animating flag together decide isShowing. initViews must run before views are touched, and
 * showCategory calls it on first use.
 */
package com.selrara.fiinote.category;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrara.fanli.TklLinkParser;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.browser.HomePager;
import com.selrara.fiinote.browser.TitleBarView;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.alarm2.Item;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.RectangleTextView;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.gartabex.freenote.R;

import java.util.Date;

/**
 * Only the activity is set by the constructor; every view field stays null until initViews runs,
 * while the two helpers declared at the end exist from construction.
 */
public final class CategoryPanel{
	String extraKey;
	/**
	 * Key of the highlighted entry; it is null until setCategory first runs, and openCategory does
	 * nothing while it is null.
	 */
	public String currentKey;
	public boolean dirty;
	Activity activity;
	/**
	 * Title bar view, created only when the host is the home screen.
	 */
	View homeView;
	/**
	 * rootLayout holds the scrolled home content; pagerContainer holds mainScroll with the
	 * category list.
	 */
	LinearLayout rootLayout, pagerContainer;
	private FlowLayout tagsView;
	public long lastOpened, lastSynced;
	/**
	 * Holds sideScroll, which carries the tag title, tag cloud and the back row.
	 */
	LinearLayout sidePanel;
	private RadioButton signinRadio, calendarRadio;
	private TextView notebooksTip, calendarTip, allPagesTip, signinTip, helpTip;
	private LinearLayout tagContainer;
	private LinearLayout tagListLayout;
	private ScrollView sideScroll, mainScroll;
	public View categoryMask;
	public View categoryBar;
	private LinearLayout categoryList;
	private View helpButton;
	private View signinButton;
	private View allPagesButton;
	private View suishoumaiButton;
	private View calendarButton;
	private View notebooksButton;
	private TextView tagButton, recentButton;
	public TextView footerText;
	public TextView headerText;
	/**
	 * Set by rebuildList when any notes-store tag is marked, never on the home screen; it decides
	 * whether folder-only keys go to pager page 2 and whether sideScroll is reset.
	 */
	boolean hasTags;
	public HomePager pager;
	/**
	 * Smaller of the screen width and height, recorded by initViews.
	 */
	int minDimension;
	/**
	 * True while a hide animation runs, so isShowing reports false even though the mask is still
	 * visible.
	 */
	protected boolean animating;
	/**
	 * Always the inverse of the last setSuspended argument; when true, rebuildList and initViews
	 * skip attaching a new layout transition.
	 */
	public boolean transitionsSuppressed;
	public CategoryPanel(Activity activity) {
		this.activity = activity;
	}
    //返回y位置
    private int getTopOffset(View view, View scroll) {
        // Sums getTop up the parent chain, stopping below scroll, so the result is the view's top
        // inside the scroll content; e.g. top 10 inside a parent at top 40 whose parent is scroll
        // gives 10 + 40 = 50.
        int y = view.getTop();
        ViewParent parent = view.getParent();
        if (parent != null && parent != scroll)
            y += getTopOffset((View) parent, scroll);
        else
            y = view.getTop();
        return y;
    }
    // 打开当前条目
    private void openCategory(int pos)
    {
        // pos goes straight to switchNotebook; a value strictly between 0 and Integer.MAX_VALUE
        // instead means open the browser in FiiNote, CalendarActivity and HomeActivity.
        if(currentKey==null)
        {
            return;
        }
        boolean handled=false;
        String key=currentKey;
        // Keys whose section-stripped form begins with $$$$ count as handled with no action, so
        // they never reach the notebook switch below.
        if(NoteRegistry.stripSection(key).startsWith("$$$$"))
        {
            handled=true;
        }
        else
        {
            // Each special key below first hides the bar, then in BrowserActivity sets a page type
            // and resets navigation to one pushed entry, or elsewhere shows search results by a
            // code; the branches differ only in those values.
            if("##secret/".equals(key))
            {
                // An unregistered device gets a prompt instead of the view, yet the key still
                // counts as handled.
                if(AppSettings.isDeviceRegistered(activity))
                {
                    hideBar(true);
                    if(activity instanceof BrowserActivity)
                    {
                        ((BrowserActivity)activity).setPageType(5);
                        NavigationHelper.reset();
                        NavigationHelper.push(null, 5, 2);
                    }
                    else
                    {
                        SearchHelper.showSearchResults(activity, "n5", true);
                    }
                    handled=true;
                }
                else{
                    AttachmentHelper. checkAndPrompt(activity, true);
                    handled=true;
                }
            }
            else if("##fav/".equals(key))
            {
                hideBar(true);
                if(activity instanceof BrowserActivity)
                {
                    ((BrowserActivity)activity).setPageType(7);
                    NavigationHelper.reset();
                    NavigationHelper.push(null, 5, 2);
                }
                else
                {
                    SearchHelper.showSearchResults(activity, "n7", true);
                }
                handled=true;
            }
            else if("##todo/".equals(key))
            {
                hideBar(true);
                if(activity instanceof BrowserActivity)
                {
                    ((BrowserActivity)activity).setPageType(2);
                    NavigationHelper.reset();
                    NavigationHelper.push(null, 5, 2);
                }
                else
                {
                    SearchHelper.showSearchResults(activity, "n2", true);
                }
                handled=true;
            }
            else if("##bookmark/".equals(key))
            {
                hideBar(true);
                if(activity instanceof BrowserActivity)
                {
                    ((BrowserActivity)activity).setPageType(4);
                    NavigationHelper.reset();
                    NavigationHelper.push(null, 5, 2);
                }
                else
                {
                    SearchHelper.showSearchResults(activity, "n4", true);
                }
                handled=true;
            }
            else if("##calendar/".equals(key))
            {
                hideBar(true);
                // Hosts that are neither FiiNote nor BrowserActivity only get the bar hidden here.
                if(activity instanceof FiiNote)
                {
                    ((FiiNote)activity).openCalendar(-1,-1,-1,true);
                }
                else if(activity instanceof BrowserActivity)
                {
                    ((BrowserActivity)activity).openCalendar(-1,-1,-1,true);
                }
                handled=true;
            }
            else if("##calc/".equals(key))
            {
                hideBar(true);
                if(activity instanceof BrowserActivity)
                {
                    ((BrowserActivity)activity).setPageType(9);
                    NavigationHelper.reset();
                    NavigationHelper.push(null, 5, 2);
                }
                else
                {
                    SearchHelper.showSearchResults(activity, "n9", true);
                }
                handled=true;
            }
        }
        // Only ordinary keys reach this point; every host except BrowserActivity first stores the
        // key with openPageQuiet before navigating.
        if(!handled)
        {
            if(activity instanceof FiiNote)
            {
                AppSettings.openPageQuiet(currentKey);
                // E.g. pos -1, as selectCategory passes, switches the notebook in place; pos 5
                // hides the bar and opens the browser instead.
                if(pos>0&&pos<Integer.MAX_VALUE)
                {
                    hideBar(true);
                    ((FiiNote)activity).openBrowser(false,true);
                }
                else{
                    ((FiiNote)activity).switchNotebook(currentKey,pos);
                }
            }
            else if(activity instanceof BrowserActivity)
            {
                // BrowserActivity always switches with pos as given, whatever its range, and does
                // not hide the bar here.
                NavigationHelper.reset();
                NavigationHelper.push(null, 5, 2);
                ((BrowserActivity)activity).switchNotebook(currentKey, pos);
            }
            else if(activity instanceof CalendarActivity){
                // With pos out of range the calendar host only records the key and stays where it
                // is.
                AppSettings.openPageQuiet(currentKey);
                if(pos>0&&pos<Integer.MAX_VALUE)
                {
                    ((CalendarActivity)activity).openBrowser(true);
                }
            }
            else if(activity instanceof HomeActivity){
                AppSettings.openPageQuiet(currentKey);
                if(pos>0&&pos<Integer.MAX_VALUE)
                {
                    // The home screen replaces itself with BrowserActivity;
                    // overridePendingTransition is called after startActivity and finish so the
                    // slide animations apply to this switch.
                    UrlDialog.pasteClipboardUrl(activity);
                    hideBar(true);
                    NavigationHelper.reset();
                    NavigationHelper.push(null, 5, 2);
                    Intent intent=new Intent (activity,BrowserActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.right_to_left,R.anim.a_right_to_left);
                }
            }
        }
    }
    private void highlightItem(View view,boolean scroll){
        // Marks view as current according to its type and, when scroll is true, scrolls its
        // container so it is visible; a null view only resets the scrolls to the top.
        if(view==null)
        {	// 滚动到顶
            if(scroll)
            {
                mainScroll.scrollTo(0,  0);
                // sideScroll is only reset when the tag page exists.
                if(hasTags)
                {
                	sideScroll.scrollTo(0, 0);
                }
            }
        }
        else{
            View parent=null;
            if(view instanceof NoteItemView)
            {
                ((NoteItemView)view).setMenuVisible(true);
                // Whatever is stored in parent is cast to FolderRowView below and expanded, so the
                // enclosing folder of the highlighted row opens as well.
                parent=((NoteItemView)view).childRow;
            }
            else if(view instanceof CategoryHeaderView)
            {
                ((CategoryHeaderView)view).label.setTextColor(0xff00968c);
            }
            else if(view instanceof FolderRowView)
            {
                ((FolderRowView)view).labelView.setTextColor(0xff00968c);
                ((FolderRowView)view).setExpanded(true);
                parent=((FolderRowView)view).parentRow;
            }
            else if(view instanceof RectangleTextView )
            {
                view.setSelected(true);
            }

            if(parent!=null){
                ((FolderRowView)parent).setExpanded(true);
            }
            if(scroll)
            {
                // RectangleTextView items are laid out in sideScroll and every other row in
                // mainScroll, so the offset is measured up to the matching scroll view.
                int y = getTopOffset(view, view instanceof RectangleTextView?sideScroll:mainScroll);
                int bottom = y + view.getMeasuredHeight();
                ScrollView scrollView=(view instanceof RectangleTextView?sideScroll:mainScroll);
                int scrollOffset = scrollView.getScrollY();
                // Visible height is the screen height less two 38 dp bars and 32 dp; e.g. at
                // density 2 and height 1920 it is 1920 - 152 - 64 = 1704.
                int viewPortHeight = (int) (AppSettings.screenHeight - 38.0f * 2 * AppSettings.density - 4 * 8 * AppSettings.density);
                // If the row's bottom lies below the visible window, the scroll target puts it in
                // view with a 47 dp margin; e.g. y 1800, height 100, scrollY 0, window 1704 at
                // density 2 gives 1900 - 1704 + 94 = 290. A row above the current scroll is
                // scrolled up to y; otherwise nothing moves.
                if (scrollOffset + viewPortHeight < bottom)
                { // 滚到底部以下
                    final int delta = (int) (bottom - viewPortHeight + 47f * AppSettings.density);
                    // Posted rather than scrolled directly, so the scroll runs after the current
                    // UI work such as the rebuild just done.
                    scrollView.post(new ScrollToOffsetTask(this,scrollView, delta));
                }
                else if (scrollOffset > y)
                {
                	scrollView.post(new DelayedScrollRunnable(this,scrollView, y));

                }
            }
        }
    }
    /**
     * 根据指定key, 展示栏
     */
    public final void showCategory(String key, boolean showPager)
    {
        // Views are built lazily on the first show.
        if(categoryMask==null)
        {
            initViews();
        }
        // Turning suspension off removes the list's layout transition so the rebuild below does
        // not animate each row.
        setSuspended(false);
        rebuildList();
        categoryBar.scrollTo(0, 0);
        if (activity instanceof FiiNote)
        {
            ((FiiNote) activity).finishEditing(false);
        }
        // A null key falls back to the last category saved in settings; -1 keeps openCategory, if
        // reached, on the in-place switch path.
        setCategory(key == null ? AppSettings.lastCategory : key, showPager, false, -1);
        if (!isShowing())
        {
            categoryMask.setBackgroundColor(0);
            categoryBar.scrollTo(categoryBar.getWidth(), 0);
        }
    }

    public final void showCategoryAndOpen(String key, boolean showPager, boolean open)
    {
        // The open argument here becomes showBar's animation flag, not setCategory's open flag.
        showCategory(key, showPager);
        showBar(open);
    }

    public final void showCategoryAt(String key, boolean showPager, boolean open, int position)
    {
        // Unlike showCategory this never calls initViews, so the views must already exist;
        // suspension is turned back on at the end so later list changes animate.
        if (showPager)
        {
            mainScroll.scrollTo(0, 0);
            if (hasTags)
            {
                sideScroll.scrollTo(0, 0);
            }
        }
        setSuspended(false);
        rebuildList();
        setCategory(key, showPager, open, position);
        setSuspended(true);
    }

    /**
     * 显示菜单
     */
    public final void showBar(boolean animation)
    {
       
        if (activity instanceof FiiNote)
        {
            ((FiiNote) activity).prepareCategoryBar();
        }
        // Suspension on attaches a layout transition to the list and turns on row animation in the
        // builder.
        setSuspended(true);
        if (animation)
        {
        	// Returning early leaves the mask as it is, though setSuspended has already run.
        	if (isShowing())
			{
				return;
			}
            // A bar already at scrollX 0 needs no slide; only the mask is made visible below.
            if (categoryBar.getScrollX() > 0)
            {
                // The value handed to the animation is min(scrollX, width / 5), e.g. 100 for a
                // 500-pixel bar fully off; the animation length itself is fixed at 280 ms.
                final int duration = Math.min(categoryBar.getScrollX(), categoryBar.getWidth() / 5);
                categoryMask.setBackgroundColor(0x90000000);
                Animation a = new HideSlideAnimation(this,
                        duration);
                a.setDuration(280);
                a.setInterpolator(new DecelerateInterpolator());
                categoryBar.startAnimation(a);
            }
        }
        else
        {
            categoryBar.scrollTo(0, 0);
            categoryMask.setBackgroundColor(0x90000000);
        }
        // Cleared so isShowing becomes true once the mask is visible, even if a hide animation had
        // been running.
        animating = false;
        categoryMask.setVisibility(View.VISIBLE);
        AppSettings.setHelpNotebook(false);
    }

    public final boolean isShowing()
    {
        // The mask existing, no hide animation running and the mask visible must all hold.
        return categoryMask != null && !animating
                && categoryMask.getVisibility() == View.VISIBLE;
    }

    public final void rebuildList()
    {
        // LayoutTransition exists from API level 11, so older systems skip every transition call.
        if (Build.VERSION.SDK_INT >= 11)
        {
            categoryList.setLayoutTransition(null);
        }
        // Rows are passed back through rowBuilder's recycle before removal; the obtain calls below
        // draw from the same builder.
        for (int i = 0, count = categoryList.getChildCount(); i < count; i++)
        {
            View v = categoryList.getChildAt(i);
            if (v instanceof VisitableItem)
            {
                ((VisitableItem)v).recycle(rowBuilder);
            }
        }
        categoryList.removeAllViews();

        // Three fixed sections follow in order, notes, archive and trashbox, each adding a header
        // row then its group; the last two int arguments are 1,1, 1,2 and 1,3.
        FolderRowView view = rowBuilder.obtainHeader(this,null, activity.getString(R.string.pub_db), 0,
                "##notes/");
        // The notes-store tags are kept in items for the marked-tag scan further down.
        Item[] items = NoteRegistry.getNotesStore().getTags();
        CategoryView childrenView = rowBuilder
                .obtainGroup(this,view, NoteRegistry.getNotesStore(),
                        NoteRegistry.colorOfSection("##notes/"), items, 1,1);
        categoryList.addView(view);
        categoryList.addView(childrenView);
        // The notes section opens when no key has been saved as expanded or when its own key is
        // saved; archive and trashbox open only when saved.
        view.setExpanded(rowBuilder.expandedKeys.isEmpty()||rowBuilder.expandedKeys.contains("##notes/"));


        view = rowBuilder.obtainHeader(this,null, activity.getString(R.string.archive_db), 0,
                "##archive/");
        childrenView = rowBuilder.obtainGroup(this,view, NoteRegistry.getArchiveStore(),
                NoteRegistry.colorOfSection("##archive/"), NoteRegistry.getArchiveStore()
                        .getTags(), 1,2);
        categoryList.addView(view);
        categoryList.addView(childrenView);
        view.setExpanded(rowBuilder.expandedKeys.contains("##archive/"));


        view = rowBuilder.obtainHeader(this,null, activity.getString(R.string.trashbox_db), 0,
                "##trashbox/");
        childrenView = rowBuilder.obtainGroup(this,view, NoteRegistry.getTrashStore(),
                NoteRegistry.colorOfSection("##trashbox/"), NoteRegistry.getTrashStore()
                        .getTags(), 1,3);
        categoryList.addView(view);
        categoryList.addView(childrenView);
        view.setExpanded(rowBuilder.expandedKeys.contains("##trashbox/"));


        //展开用户选择的折叠的文件夹
        AppSettings settings = AppSettings.getInstance((Context) null);
        // The folder the user last expanded is reopened, when rowBuilder still has a row for it.
        if (settings.lastExpandFolder != null)
        {
            View folderView = rowBuilder.findView(AppSettings.getInstance((Context) null).lastExpandFolder);
            if (folderView != null && folderView instanceof FolderRowView)
            {
                ((FolderRowView)folderView).setExpanded(true);
            }
            
        }

        //显示标签
        hasTags = false;
        // Only notes-store tags are scanned; at the first marked one the tag row is added and the
        // whole array, marked or not, fills tagsView.
        if(!(activity instanceof HomeActivity))
        {
            for (final Item item : items) {
                if(item.isMarked())
                {
                    categoryList.addView(tagButton);
                    hasTags = true;
                    tagsView.removeAllItems();
                    tagsView.addItems(items);
                    break;
                }
            }
        }
        // The recent row is always last and, like the tag row, never appears on the home screen.
        if(!(activity instanceof HomeActivity))
        {
            categoryList.addView(recentButton);
        }


        // The page index is read before the adapter is replaced; it is restored only on the home
        // screen, when tags exist, or when it was page 0 or 1, otherwise setCurrentItem is not
        // called.
        int currentItem = pager.getCurrentItem();
        pager.setAdapter(new CategoryPagerAdapter(this));
        if(activity instanceof HomeActivity||hasTags||currentItem<2)
        {
            pager.setCurrentItem(currentItem,false);
        }


        // A fresh transition is attached only while not suppressed, matching the state
        // setSuspended left.
        if (Build.VERSION.SDK_INT >= 11 && !transitionsSuppressed)
        {
            categoryList.setLayoutTransition(new LayoutTransition());
        }


        notebooksTip.setText(NoteRegistry.describeNotes(activity));
        AlarmStore.getInstance().refreshCounts();
        // The calendar tip is today's long date, then the alarm prompt with %1 replaced by the
        // inactive count and %2 by the active count, after the counts are refreshed.
        calendarTip.setText(DateFormat.getLongDateFormat(activity).format(new Date())+"\n"+
                activity.getString(R.string.prompt_alarm_total).replace("%1", AlarmStore.getInstance().inactiveCount+"")
                .replace("%2", AlarmStore.getInstance().activeCount+""));
        // The page count adds the ##all counts of the notes and archive stores; the date shown is
        // the later of the two stores' last-modified times.
        allPagesTip.setText(activity.getString(R.string._pages).replace("%s",
                ""+(NoteRegistry.getNotesStore().getBookCount("##all")+NoteRegistry.getArchiveStore().getBookCount("##all")))+"\n"+
                activity.getString(R.string.prompt_pager_modified).replace("%2",
                ""+	NotePreferences.formatDate(new Date(Math.max(NoteRegistry.getNotesStore().lastModified("##all"),
                        NoteRegistry.getArchiveStore().lastModified("##all"))))));
        String fullName;
        int accountType;
        int max_size;
        int s;
        String privateCloud;
        int ps;

        final SyncState state=SyncState.getInstance();
        // All account fields are copied under the sync state's lock as one snapshot, and the text
        // is built after the lock is released.
        synchronized (state.lock) {
            fullName = state.token;
            accountType = state.majorVersion;
            max_size = state.getMaxSize();
            s = state.pageCount;
            privateCloud = state.customHost;
            ps = state.usedCount;
        }
        // A null token means no account, so the row offers sign-in and its listener is replaced to
        // match.
        if(fullName==null)
        {
            signinRadio.setText(R.string.signin);
            signinTip.setText(R.string.signin_tips);
            signinButton.setOnClickListener(new ClearTempClickListener(this));
        }
        else
        {
            signinRadio.setText(R.string.signout);
        	SpannableStringBuilder sb=new SpannableStringBuilder(fullName);
			// The first line reads like "name - L2", built from the token and the account level.
			sb.append(" - ").append("L").append(String.valueOf(accountType)).append('\n');
			if(privateCloud!=null)
			{
				sb.append(activity.getString(R.string.private_cloud));
			}
			else
			{
				// A private host wins; otherwise a positive level adds the premium label, a level
				// of 0 or less on an unregistered device adds the free label, and on a registered
				// device adds nothing.
				if(accountType>0)
				{
					sb.append(activity.getString(R.string.premium_account));	
				}
				else if(!AppSettings.isDeviceRegistered(activity)){
					sb.append(activity.getString(R.string.free_account));
				}
			}
	        // The last line is the space usage built from used count, maximum size and page count.
	        sb.append('\n').append(UrlDialog.buildSpaceUsage(activity, ps,max_size,s));
            signinTip.setText(sb);
            signinButton.setOnClickListener(new OpenDialogClickListener(this));
        }
    }

    public final void setSuspended(boolean suspend)
    {
        // true attaches a layout transition and turns on row animation; false removes the
        // transition, turns animation off and marks transitions suppressed.
        transitionsSuppressed = !suspend;
        // categoryList is null before initViews, but rowBuilder exists from construction and is
        // updated either way.
        if(categoryList!=null)
        {
        	if (Build.VERSION.SDK_INT >= 11)
        	{
                categoryList.setLayoutTransition(suspend ? new LayoutTransition() : null);
        	}
        }
        rowBuilder.setAnimated(suspend);
    }

    /**
     * 选择指定的条目
     */
    public final void setCategory(String key,boolean showPager,
                            boolean open,int maxOffset){
        // The previous entry is un-highlighted by its row type before the new key is applied, and
        // the calendar radio is reset every time.
        if (currentKey != null)
        {
            String lastKey = this.currentKey;
            calendarRadio.setTextColor(0xff000000);
            View currentView = rowBuilder.findView(lastKey);
            if (currentView != null)
            {
                if (currentView instanceof NoteItemView)
                {
                    ((NoteItemView) currentView).setMenuVisible(false);
                }
                else if (currentView instanceof CategoryHeaderView)
                {
                    ((CategoryHeaderView) currentView).label.setTextColor(0xff000000);
                }
                else if (currentView instanceof FolderRowView)
                {
                    ((FolderRowView) currentView).labelView.setTextColor(0xff000000);
                }
                else if (currentView instanceof RectangleTextView)
                {
                    currentView.setSelected(false);
                }
            }
        }
        // The calendar key highlights only the radio and, when showPager is set, moves the pager
        // to page 0.
        if("##calendar/".equals(key)){
            currentKey = key;
            calendarRadio.setTextColor( "##calendar/".equals(key) ? 0xff00968c : 0xff000000);
            if(open)
            {
                openCategory(maxOffset);
            }
            if(showPager)
            {
                pager.setCurrentItem(0, false);
            }
        }
        else if("##bookmark/".equals(key))
        {
            this.currentKey = key;
            if (open)
            {
                openCategory(maxOffset);
            }
        }
        else if(NoteRegistry.isFolderOnlyKey(NoteRegistry.stripSection(key)) && hasTags)
        {
            this.currentKey = key;
            if (currentKey != null)
            {
                 highlightItem(rowBuilder.findView(key), showPager);
            }
            if (open)
            {
                openCategory(maxOffset);
            }
            if (showPager)
            {
                pager.setCurrentItem(2, false);
            }
        }
        else
        {
            currentKey = key;
            if (currentKey != null)
            {
                highlightItem(rowBuilder.findView(key), showPager);
            }
            if (open)
            {
                openCategory(maxOffset);
            }
            if (showPager)
            {
                pager.setCurrentItem(1, false);
            }
        }
    }


    public final void selectCategory(String key, boolean showPager, boolean open)
    {
        // -1 keeps openCategory on the in-place switch path.
        showCategoryAt(key, showPager, open, -1);
    }

    public final boolean hideBar(boolean animation)
    {
        // Returns false on the home screen or when the bar is not showing, true once a hide has
        // started or finished.
        if (activity instanceof HomeActivity)
        {
            return false;
        }
        else
        {
            if (!isShowing())
            {
                return false;
            }
            // Suspension off removes the list transition while the bar goes away.
            setSuspended(false);
            if (activity instanceof FiiNote)
            {
                ((FiiNote) activity).popupMenu.dismiss();
                ((FiiNote) activity).setCategoryBarShown(false);
            }
            animating = false;
            if (animation)
            {
                // animating stays true from here until the animation listener handles the end, so
                // isShowing reports false meanwhile.
                animating = true;
                if (categoryBar.getScrollX() < categoryBar.getWidth())
                {
                    // endOffset is max(scrollX, width / 2) and shadowWidth is 144 scaled by the
                    // visible fraction; e.g. width 600, scrollX 0 gives 300 and 144 with 220 ms,
                    // while scrollX 500 gives 500 and 24 with 100 ms because 500 exceeds 450.
                    int endOffset = Math.max(categoryBar.getScrollX(), categoryBar.getWidth() / 2);
                    int shadowWidth = (int) (4 * 36.0f
                            * ((float) (categoryBar.getWidth() - categoryBar.getScrollX()) / categoryBar.getWidth()));
                    Animation a = new BackgroundFadeScrollAnimation(this,
                            endOffset, shadowWidth);
                    a.setInterpolator(new DecelerateInterpolator());
                    a.setDuration(endOffset > categoryBar.getWidth() * 3 / 4 ? 100L : 220L);
                    a.setAnimationListener(new HideAnimationListener(this));
                    categoryBar.startAnimation(a);
                }
                else
                {
                    // A bar already fully off only needs the mask hidden.
                    categoryMask.setVisibility(View.INVISIBLE);
                    animating = false;
                }
            }
            else
            {
                categoryMask.setVisibility(View.INVISIBLE);
                animating = false;
            }
            return true;
        }
    }

    public final void initViews()
    {
        minDimension = Math.min(AppSettings.screenWidth, AppSettings.screenHeight);
        // Views are looked up and built only once per panel; later calls just refresh
        // minDimension.
        if (categoryMask == null)
        {
            categoryMask = activity.findViewById(R.id.category_bar_mask);
            categoryBar = activity.findViewById(R.id.category_bar);
            // Save on the home screen, where the panel is the page, the bar rests slid off the page
            // until it is shown; its width is known once laid out.
            if (!(activity instanceof HomeActivity))
            {
                categoryBar.post(new Runnable() {
                    public void run() {
                        if (!isShowing())
                            categoryBar.scrollTo(categoryBar.getWidth(), 0);
                    }
                });
            }
            categoryMask.setOnClickListener(new ExpandClickListener(this));
            pager=(HomePager)activity.findViewById(R.id.home_pager);
            // The mask is registered for a context menu while its long click is turned off.
            activity.registerForContextMenu(categoryMask);
            categoryMask.setLongClickable(false);
            // The home content is inflated into scroll2, which sits in rootLayout.
            final View root = ViewInflater.inflate(activity, R.layout.homecontent);
            ScrollView scroll2=new ScrollView(activity);
            scroll2.addView(root);
            this.hasTags = false;
            mainScroll=new ScrollView(activity);
            // The home screen pads both containers 10/37/10/32 dp; other hosts pad rootLayout on
            // the right and bottom and pagerContainer on the left and bottom.
            if(activity instanceof HomeActivity)
            {
            	rootLayout=new LinearLayout(activity);
            	
            	rootLayout.setPadding((int) (10f*AppSettings.density), (int) (37f*AppSettings.density), (int) (10f*AppSettings.density), (int) (32f*AppSettings.density));
            	
            	rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

            	
            	pagerContainer=new LinearLayout(activity);
            	pagerContainer.setPadding((int) (10f*AppSettings.density), (int) (37f*AppSettings.density), (int) (10f*AppSettings.density), (int) (32f*AppSettings.density));
            	pagerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            else
            {
            	rootLayout=new LinearLayout(activity);
            	rootLayout.setPadding((int) (0f*AppSettings.density), (int) (0f*AppSettings.density), (int) (10f*AppSettings.density), (int) (32f*AppSettings.density));
            	rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            	
            	pagerContainer=new LinearLayout(activity);
            	pagerContainer.setPadding((int) (10f*AppSettings.density), (int) (0f*AppSettings.density), (int) (0f*AppSettings.density), (int) (32f*AppSettings.density));
            	pagerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            if(activity instanceof HomeActivity){
                // On the home screen each container splits 62 to 38 between its scroll view and an
                // empty non-clickable spacer.
                rootLayout.setWeightSum(100);
                scroll2.setLayoutParams(new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 62));
                View v=new View(activity);
                v.setClickable(false);
                v.setLayoutParams(new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 38));
                rootLayout.addView(scroll2);
                rootLayout.addView(v);
                homeView=new TitleBarView(activity);
                homeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pagerContainer.setWeightSum(100);
                mainScroll.setLayoutParams(new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 62));
                v=new View(activity);
                v.setClickable(false);
                v.setLayoutParams(new LayoutParams(0,
                        LayoutParams.MATCH_PARENT, 38));
                pagerContainer.addView(mainScroll);
                pagerContainer.addView(v);
            }
            else{
                scroll2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                rootLayout.addView(scroll2);

                mainScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                pagerContainer.addView(mainScroll);
            }
            // The category list is the single child of mainScroll, which rebuildList refills.
            categoryList = new LinearLayout(activity);
            categoryList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            categoryList.setOrientation(LinearLayout.VERTICAL);
            mainScroll.addView(categoryList);

            if (Build.VERSION.SDK_INT >= 11 && !transitionsSuppressed)
            {
                categoryList.setLayoutTransition(new LayoutTransition());
            }

            pager.setOnPageChangeListener(new PageChangeListener(this));
            notebooksButton=rootLayout.findViewById(R.id.notebooks);                                   //笔记文件夹
            
            calendarButton=rootLayout.findViewById(R.id.calendar);                     //日历
            suishoumaiButton=rootLayout.findViewById(R.id.suishoumai);
            // The suishoumai row is visible only when TklLinkParser.canCheckLinks allows it.
            suishoumaiButton.setVisibility(TklLinkParser.canCheckLinks(activity) ? View.VISIBLE : View.GONE);

            allPagesButton=(this.allPagesButton=rootLayout.findViewById(R.id.all_pages));   //所有笔记
            signinButton=rootLayout.findViewById(R.id.signin);
            helpButton=rootLayout.findViewById(R.id.help);
            this.calendarRadio=(RadioButton)rootLayout.findViewById(R.id.calendarbtn);   //日历

            notebooksTip=(TextView) rootLayout.findViewById(R.id.notebooks_tip);
            calendarTip=(TextView) rootLayout.findViewById(R.id.calendar_tip);
            allPagesTip=(TextView) rootLayout.findViewById(R.id.all_pages_tip);
            signinTip=(TextView) rootLayout.findViewById(R.id.signin_tip);
            helpTip=(TextView) rootLayout.findViewById(R.id.help_tip);
            signinRadio=(RadioButton)rootLayout.findViewById(R.id.signin_radio);
           
            notebooksButton.setOnClickListener(new SelectTabOneListener(this));
            calendarButton.setOnClickListener(new CalendarClickListener(this));
            suishoumaiButton.setOnClickListener(new OpenHomeClickListener(this));
            allPagesButton.setOnClickListener(new NotesAllClickListener(this));

            //帮助按钮
            final String host2 = "https://"+AppSettings.defaultHost+"/#/help";
            helpButton.setOnClickListener(new LinkGotoClickListener(this,host2));

            // A negative skew slants the tip text.
            notebooksTip.getPaint().setTextSkewX(-0.25f);

            signinTip.getPaint().setTextSkewX(-0.25f);
            allPagesTip.getPaint().setTextSkewX(-0.25f);
            calendarTip.getPaint().setTextSkewX(-0.25f);
            helpTip.getPaint().setTextSkewX(-0.25f);
            LinearLayout.LayoutParams params;


            // tagButton and recentButton are built once here and re-added by every rebuildList;
            // their height is 4 × 9.5 = 38 dp.
            tagButton=new TextView(activity);
            params=new LayoutParams(LayoutParams.MATCH_PARENT,(int)(4*9.5f*AppSettings.density));
            params.leftMargin=params.rightMargin=(int) (0f*AppSettings.density);
            tagButton.setLayoutParams(params);
            tagButton.getPaint().setTextSize(11*AppSettings.density);
            tagButton.setTextColor(0xff999999);
            tagButton.setText(activity.getString(R.string.tag)+" >>");
            tagButton.setGravity(Gravity.CENTER_VERTICAL);
            tagButton.setBackgroundResource(R.drawable.home_background);
            tagButton.setOnClickListener(new SelectTabTwoListener(this));

            recentButton=new TextView(activity);
            params=new LayoutParams(LayoutParams.MATCH_PARENT,( int)(4*9.5f*AppSettings.density));
            params.leftMargin=params.rightMargin=(int) (0f*AppSettings.density);
            recentButton.setLayoutParams(params);
            recentButton.getPaint().setTextSize(11*AppSettings.density);
            recentButton.setTextColor(0xff999999);
            recentButton.setText(activity.getString(R.string.recent_pages)+" >>");
            recentButton.setGravity(Gravity.CENTER_VERTICAL);
            recentButton.setBackgroundResource(R.drawable.home_background);
            recentButton.setOnClickListener(new NotesAllClickListener(this));
            // 以下：标签页面
            TextView tagTitleView=new TextView(activity);
            params=new LayoutParams(LayoutParams.MATCH_PARENT,(int)(22f*AppSettings.density));
            params.leftMargin=params.rightMargin=(int) (0f*AppSettings.density);
            tagTitleView.setLayoutParams(params);
            tagTitleView.getPaint().setTextSize(11*AppSettings.density);
            tagTitleView.setTextColor(0xff999999);
            tagTitleView.setText(R.string.tag);

            params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

            
            tagListLayout =new LinearLayout(activity);                           //标记的列表栏的容器
            tagListLayout.setOrientation(LinearLayout.VERTICAL);
            tagListLayout.setLayoutParams(params);

            tagContainer=new LinearLayout(activity);
            tagContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
            tagContainer.setOrientation(LinearLayout.VERTICAL);

            params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            params.leftMargin=params.rightMargin=(int) (0f*AppSettings.density);
            tagsView=new FlowLayout(activity,this);                                //标签容器
            tagsView.setLayoutParams(params);

            sideScroll=new ScrollView(activity);
            sideScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            sidePanel=new LinearLayout(activity);
            sidePanel.setPadding((int) (10f*AppSettings.density), (int) (0f*AppSettings.density), (int) (10f*AppSettings.density), (int) (32f*AppSettings.density));
            sidePanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            sidePanel.addView(sideScroll);
            sideScroll.addView(tagContainer);
            tagContainer.addView(tagListLayout);
            tagListLayout.addView(tagTitleView);
            tagListLayout.addView(tagsView);

            TextView header=new TextView(activity);
            params=new LayoutParams(LayoutParams.MATCH_PARENT,(int)(4*9.5f*AppSettings.density));
            params.leftMargin=params.rightMargin=(int) (0f*AppSettings.density);
            header.setLayoutParams(params);
            header.getPaint().setTextSize(11*AppSettings.density);
            header.setTextColor(0xff28a1cf);
            header.setText("<< "+activity.getString(R.string.notebooks));
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setBackgroundResource(R.drawable.home_background);

            // The back row uses the same listener as the notebooks button.
            header.setOnClickListener(new SelectTabOneListener(this));
            tagListLayout.addView(header);
        }
    }
    /**
     * Both helpers are built during construction, before the constructor body assigns activity,
     * and are shared by every rebuild.
     */
    public CategoryContextMenu sectionHelper=new CategoryContextMenu(this);
    public ItemVisitor rowBuilder=new ItemVisitor(this);
}
