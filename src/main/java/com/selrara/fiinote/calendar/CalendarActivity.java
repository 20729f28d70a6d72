/*
 * Hosts the calendar screen. onCreate checks storage, sets the theme, the screen size and the
 * landscape flag, then rebuildView inflates the layout and loads a month through a
 * CalendarPageController. onResume re-checks storage on later resumes, saves the month store,
 * binds the alarm service and acts on the intent's data URI, either an alarm id or a new-alarm
 * request. onPause stops and saves the history timer, unbinds the service and closes the alarm
 * dialog. Methods that hand over to the editor or browser free bitmaps through refresh2 and then
 * finish. Back, key and context-menu events go to the layered panels first, then to the day
 * controller.
 */
package com.selrara.fiinote.calendar;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrara.fanli.SearchWindow;
import com.selrara.fiinote.alarm.AlarmController;
import com.selrara.fiinote.alarm.AlarmDialog;
import com.selrara.fiinote.brush.Brush;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.calendar.undo.CalendarUndoManager;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.commonviews.ScrollFrameLayout;
import com.selrara.fiinote.commonviews.TextScaleGuide;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NavigationHelper;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.restore.BackupManager;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.dlg.UrlDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.pagecache.TextPageCache;
import com.selrara.fiinote.util.AutoSaveTimer;
import com.selrara.fiinote.util.CalendarUtil;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.HistoryHost;
import com.gartabex.freenote.R;

import java.util.Calendar;

/**
 * The app's <b>Calendar view</b> activity, the sibling of {@link FiiNote} (editor) and
 * {@link com.selrara.fiinote.browser.BrowserActivity} (notebook list). It lets the
 * user page through months and days, open the page belonging to a chosen date,
 * and shows alarms launched from notifications.
 *
 * <p>The image cache and the recyclable bitmaps are released explicitly in {@link #refresh2()}.
 */
public class CalendarActivity extends Activity implements Refreshable,HistoryHost
{
	/** Whether the screen is wider than tall; compared against new configurations. */
	public static boolean landscape = false;

	/** Month/day page controller; set when a controller is built in {@link #rebuildView()}. */
	public CalendarPageController dayController;

	/**
	 * Pager that scrolls between panels and hosts the inline menus opened through showMenu, such
	 * as search and alarm setup.
	 */
	public CalendarPageView pageView;

	/**
	 * Looked up again by id on every rebuildView, because the content view is replaced each time.
	 */
	public FrameLayout container;

	/** Whether the current template uses the dark color mode. */
	public boolean themeDark;

	/**
	 * Created in onCreate; its current color is resolved once into accent.
	 */
	public BrushPrefs colorPalette;

	/** Scratch bitmap, released in {@link #refresh2()}. */
	public Bitmap bitmap ;

	public int accent;

	public boolean paused;

	public boolean resumed;

	/**
	 * At most one dialog is kept. showAlarm dismisses the previous one, and onPause dismisses it
	 * and drops the reference.
	 */
	private AlarmDialog alarmDialog ;

	/** Result of the storage check; 0 means storage is ready. */
	private int storageResult;

	/**
	 * True from onCreate until the first onResume, so that resume skips re-initializing storage
	 * and saving the month store, since onCreate has just done the former.
	 */
	private boolean firstLaunch;

	/**
	 * Registered only when storage was ready in onCreate; otherwise it stays null, and onDestroy
	 * checks for that.
	 */
	private BroadcastReceiver screenOffReceiver ;

	/**
	 * Fetched only when storage is ready; onResume uses it to show strict alarms over the lock
	 * screen.
	 */
	private KeyguardManager keyguard ;

	public int pageIndex = 0;

	/**
	 * Holds front and back bitmaps that refresh2 recycles.
	 */
	public final BitmapBuffers bitmapCache = new BitmapBuffers();

	public Brush theme = BrushRegistry.DEFAULT_INSTANCE.defaultTool;

	public final CalendarUndoManager dayAdapter = new CalendarUndoManager(
			 this) ;

	public final AlarmController alarmHelper = new AlarmController(this);

	public final TextPageCache imageCache = new TextPageCache() ;

	public CategoryPanel sidePanel = new CategoryPanel(
			 this) ;

	public final SearchWindow menuBar = new SearchWindow(
			 this) ;

	public final TextScaleGuide drawer = new TextScaleGuide(
			 this) ;

	public final LockController overlay = new LockController(
			 this) ;

	/**
	 * Auto-save timer driven by the calendar swipe callbacks. getHistory returns it, and onPause
	 * cancels, stops and saves it.
	 */
	public final AutoSaveTimer navigator = new AutoSaveTimer(
			 new CalendarSwipeCallbacks(
					 this ));

	/**
	 * Rebuilds the content view for the current display size and loads the date passed
	 * in the intent, or today.
	 */
	private void rebuildView()
	{
		// The panels are detached from views of the previous layout, because the content view is
		// about to be replaced, for example after rotation.
		this. sidePanel .categoryMask = null ;
		this. sidePanel .rowBuilder = new com.selrara.fiinote.category.ItemVisitor(this. sidePanel) ;
		this. drawer .guideLayout = null ;
		this. menuBar .release() ;
		this. overlay .release() ;

		View root = ViewInflater.inflate(
				 this , R .layout.calendar_container_layout);
		// setLayerType exists only from API 11, so older devices keep the default layer.
		if (Build.VERSION.SDK_INT >= 11)
		{
			root.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this. setContentView(root);

		// In landscape, the left pane is sized to the screen height, which is the shorter side.
		// For example, on a 1920x1080 screen it becomes 1080 pixels wide.
		if (landscape) {
			View left = this. findViewById(R.id.calendar_left_view);
			if (left != null) {
				LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) left.getLayoutParams();
				lp2.width = AppSettings.screenHeight;
				left.setLayoutParams(lp2);
			}
		}
		this. container = (FrameLayout) this. findViewById(R .id.container);
		this. pageView = (CalendarPageView) this. findViewById(R .id.calendar_container);

		Intent intent = this. getIntent();
		int year = -1, month = 0, day = 0;
		if (intent != null) {
			year = intent.getIntExtra("YEAR", -1);
			month = intent.getIntExtra("MONTH", -1);
			day = intent.getIntExtra("DATE", -1);
		}
		// Today's date is used only when the intent carries no YEAR.
		if (year == -1) {
			Calendar cal = Calendar.getInstance();
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DAY_OF_MONTH);
		}

		CalendarPageController controller = new CalendarPageController(
				 this ,  this . pageView ) ;
		// The month is passed plus one, so a Calendar month of 2 (March) arrives as 3. The
		// intent's MONTH takes the same path, so it is read as 0-based too.
		controller .loadMonth(CalendarUtil.getMonthNeighbors(
				 year , month + 1, day ),  false ) ;

		// The side panel builds its views only after the new content view is set.
		this. sidePanel .initViews();

	}

	/** Translate the pager one panel to the right, then run the follow-up task after a delay. */
	public final void scrollToNext() {
		ScrollFrameLayout container = pageView;
		int startX = container.getScrollX();
		int panelW = container.getWidth();
		// The target is the panel width minus the current scroll plus 25 density-scaled pixels.
		// For example, scroll 0, width 1080 and density 2 give 1130.
		container.animateScrollTo(startX, (int) (panelW - startX + AppSettings.density * 25.0F), 250);
		// The follow-up task runs 180 ms after the scroll starts.
		container.postDelayed(new BackTask(
				 this ), 180L);
	}

	/**
	 * Open the given page in {@link FiiNote}: record this activity's intent in the
	 * navigation history, then relaunch the editor with RUN_SELF.
	 */
	public final void openNoteFile(String path) {
		UrlDialog.pasteClipboardUrl(this);
		Intent intent = this. getIntent();
		if (intent != null) {
			NavigationHelper.push(intent.cloneFilter(), 3, 1);
		}
		// Bitmaps are released before the editor starts, because this activity finishes right
		// after.
		this. refresh2();
		// The page to open is handed over through AppSettings; the editor intent carries only
		// RUN_SELF.
		AppSettings.setCurPage(path);
		Intent notepageIntent = new Intent(this, FiiNote.class);
		notepageIntent.putExtra("RUN_SELF", true);
		this. startActivity(notepageIntent);
		this. finish();
	}

	/**
	 * Open the notebook browser.
	 *
	 * @param asRoot whether the navigation history is reset before the browser is opened.
	 */
	public final void openBrowser(boolean asRoot) {
		UrlDialog.pasteClipboardUrl(this);
		// For a root browser, the history is cleared and a single entry with a null intent is
		// pushed, instead of this screen's intent.
		if (asRoot) {
			NavigationHelper.reset();
			NavigationHelper.push(null, 5, 2);
		} else {
			Intent intent = this. getIntent();
			if (intent != null) {
				NavigationHelper.push(intent.cloneFilter(), 3, 2);
			}
		}
		this. refresh2();
		Intent browserIntent = new Intent(this, BrowserActivity.class);
		this. startActivity(browserIntent);
		this. finish();
	}

	/**
	 * Jump to {@code year/month/day} after a short delay if that month is not the one shown.
	 *
	 * @return whether a change of month was initiated.
	 */
	public final boolean changeDate(int year, int month, int day) {
		int currentYear = dayController.views.year;
		int currentMonth = dayController.views.month;
		boolean moved;
		// When that month is already shown, nothing is scheduled and false is returned, even if
		// the day differs.
		if (currentYear == year && currentMonth == month) {
			moved = false;
		} else {
			// The task also receives the month now shown, so it knows where the change starts
			// from.
			pageView.postDelayed(new DateChangeTask(this, year, month, day, currentYear, currentMonth),
					180L);
			moved = true;
		}
		return moved;
	}

	/** Translate the pager one panel to the left, then run the follow-up task after a delay. */
	public final void scrollToPrevious() {
		ScrollFrameLayout container = pageView;
		int startX = container.getScrollX();
		int panelW = container.getWidth();
		// This mirrors scrollToNext with a 15-pixel margin. For example, scroll 0, width 1080 and
		// density 2 give -1110.
		int delta = (int) (-panelW - startX - AppSettings.density * 15.0F);
		container.animateScrollTo(startX, delta, 250);
		container.postDelayed(new ForwardTask(
				 this ), 180L);
	}

	/**
	 * Open a note by link. Like {@link #openNoteFile}, but the link is passed to
	 * {@link FiiNote} as a {@code fiinote_open://} data URI.
	 *
	 * @param link the note link to open.
	 */
	public final void openNoteByUri(String link) {
		UrlDialog.pasteClipboardUrl(this);
		Intent intent = this. getIntent();
		if (intent != null) {
			NavigationHelper.push(intent.cloneFilter(), 3, 1);
		}
		this. refresh2();
		Intent notepageIntent = new Intent(this, FiiNote.class);
		notepageIntent.putExtra("RUN_SELF", true);
		notepageIntent.setData(Uri.parse("fiinote_open://" + link));
		this. startActivity(notepageIntent);
		this. finish();
		// Only the links 3, 21 and 22 slide in from the right; every other link switches with no
		// animation.
		if (link.equals("3") || link.equals("21") || link.equals("22")) {
			this. overridePendingTransition(R.anim.right_to_left, R.anim.a_right_to_left);
		} else {
			this. overridePendingTransition(0, 0);
		}
	}

	/** Load the page the controller reports from {@code getNextMonth()}. */
	public final void goToPreviousDay() {
		// Takes the year, month and day triple from getNextMonth and reloads with neighbors,
		// passing true; goToNextDay does the same with getPrevMonth.
		int[] prevMonth = dayController.getNextMonth();
		dayController.loadMonth(
				CalendarUtil.getMonthNeighbors(prevMonth[0], prevMonth[1], prevMonth[2]), true);
	}

	/** Show the alarm dialog for the given alarm, replacing any open one. */
	public final void showAlarm(String dateStr) {
		// Any open dialog is closed first, so a new alarm never stacks on an old one.
		if (alarmDialog != null) {
			alarmDialog.dismissDialog();
		}
		alarmDialog = new AlarmDialog(this, dateStr);
		alarmDialog.showDialog();
	}

	/** Load the page the controller reports from {@code getPrevMonth()}. */
	public final void goToNextDay() {
		int[] nextMonth = dayController.getPrevMonth();
		dayController.loadMonth(
				CalendarUtil.getMonthNeighbors(nextMonth[0], nextMonth[1], nextMonth[2]), true);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// Search and menu keys are intercepted only while no menu bar, drawer or overlay is
		// showing; otherwise every key goes to the framework.
		if (!menuBar.isShowing() && !drawer.isShowing() && !overlay.isVisible()) {
			int keyCode = event.getKeyCode();
			// Only ACTION_DOWN is consumed; the matching ACTION_UP falls through to super.
			if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
				sidePanel.hideBar(true);
				View searchView = pageView.showMenu(R.layout.search, true, true, pageView.openCallback, false);
				new SearchPanel(this, searchView, 0, null, 0, 0, null);
			} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
				pageView.closeMenu(true);
				sidePanel.hideBar(true);
				dayController.setViewMode(0);
				dayController.showOverflowMenu(dayController.views.menuOtherButton);
			} else {
				handled = super.dispatchKeyEvent(event);
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/** Open the inline search panel inflated from {@code search.xml}. */
	public final void openSearch()
	{
		View searchView = pageView.showMenu(R.
				layout.search, true, true, pageView.openCallback, false);
        new SearchPanel(this, searchView, 0, null, 0, 0, null);
	}

    @Override
    public final AutoSaveTimer getHistory() {
        return this.navigator;
    }

	@Override
	public final void refresh2() {
		// Each bitmap is set to null after recycling, so a later call, such as the one in
		// onDestroy after leaving, skips it.
		imageCache.disable();
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		BitmapBuffers v = bitmapCache;
		if (v.frontBitmap != null) {
			v.frontBitmap.recycle();
			v.frontBitmap = null;
		}
		if (v.backBitmap != null) {
			v.backBitmap.recycle();
			v.backBitmap = null;
		}
	}

	/** Routes results from the side panel, the alarm panel and the backup/restore file pickers. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The side panel gets the first chance to handle any result; it returns when it consumes
		// one.
		if (sidePanel.sectionHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		} else if (requestCode == 17 || requestCode == 16
				|| requestCode == 18) {
			AlarmPanel.handleActivityResult(this, requestCode, resultCode, data);
			return;
		} else if ((20 == requestCode || 22 == requestCode
				|| 21 == requestCode)) {
			// -1 is Activity.RESULT_OK; a cancelled pick or a missing path does nothing.
			if (resultCode == -1 && data != null) {
				String path = data.getStringExtra("RESULT_PATH");
				if (path != null) {
					AppSettings.setExportDir(path);
					// The request code selects the backup kind: 20 gives 1, 21 gives 2 and 22
					// gives 3.
					BackupManager.backupData(this, path, requestCode - 20 + 1);
				}
			}
		} else if (19 == requestCode) {
			if (resultCode == -1 && data != null) {
				String path = data.getStringExtra("RESULT_PATH");
				if (path != null) {
					BackupManager.restoreFromFile(this, path);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
        // Back closes the topmost layer first, in fixed order: overlay, drawer, inline menu, menu
        // bar, side panel.
        if (this.overlay.isVisible()) {
			this.overlay.onBack();
			return;
        } else if (this.drawer.isShowing()) {
			this.drawer.hideImmediately();
			return;
        } else if (this.pageView.isMenuOpen()) {
			this.pageView.closeMenu(false);
			return;
        } else if (this.menuBar.onBackPressed()) {
			return;
        } else if (this.sidePanel.isShowing()) {
			this.sidePanel.hideBar(true);
			return;
        }

        // Only when no layer is open does back leave a special day-controller mode, and only after
        // that does it follow the navigation history.
        if (this.dayController.exitSpecialMode()) {
			return;
        }
		NavigationHelper.navigateBack(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("FreeNote", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		// The layout is rebuilt only when the orientation differs from the stored flag; other
		// configuration changes are ignored here.
		if (landscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			DisplayMetrics dm = this. getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			AppSettings.windowWidth = AppSettings.screenWidth = width;
			AppSettings.windowHeight = AppSettings.screenHeight = dm.heightPixels;

			// The flag is recomputed from the pixel sizes rather than taken from the reported
			// orientation.
			landscape = AppSettings.screenWidth > AppSettings.screenHeight;
			// Reopen the side panel after the rebuild if it was showing
			boolean wasShowing = this. sidePanel .isShowing() ;
			this. rebuildView();
			if (wasShowing) {
				this. sidePanel .showCategoryAndOpen("##calendar/", true, false);
			}
			// The calendar link is reopened after the rebuild.
			LinkStore.openLink(this, "##calendar/");
		}
	}

	/** Handle context-menu selections; unknown ids fall through to the superclass. */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (sidePanel.sectionHelper.handleAction(item.getItemId())) {
			return true;
		} else switch (item.getItemId()) {
			// Ids 25 and 26 match the items added in onCreateContextMenu.
			case 25:
				dayController.views.calendarView.openAlarmDialog(true);
				break;
			case 26:
				dayController.views.calendarView.createNote();
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PathUtils.initDirs(this);
        Log.d("FreeNote", "CalendarActivity onCreate");
		firstLaunch = true;
		// A non-zero result leaves a blank view and skips every step below. dayController, the
		// receiver and the keyguard stay unset, and onResume then takes its error branches.
		storageResult = NoteRegistry.initStorage(this, false);
		if (storageResult != 0) {
			this. setContentView(new View(this));
		} else {
			keyguard = (KeyguardManager) this. getSystemService(Context.KEYGUARD_SERVICE);
			// Skip the transition unless started as a new task
			if ((this. getIntent().getFlags() & 0x10000000) != 0x10000000) {
				this. overridePendingTransition(0, 0);
			}
			// The scratch bitmap is 200 density-scaled pixels square, for example 400x400 at
			// density 2.
			this. bitmap = Bitmap.createBitmap(
					(int) (AppSettings.density * 200.0F), (int) (AppSettings.density * 200.0F),
					Bitmap.Config.ARGB_8888);
			LineBitmapCache.getSharedInstance().setZoom(this, 100);
			this. colorPalette = new BrushPrefs(
					 this );
			BgView.resetState();
			this. getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
							| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// requestWindowFeature must run before setContentView, which is called inside
			// rebuildView below.
			this. requestWindowFeature(
					Window.FEATURE_NO_TITLE);
			// The dark theme is chosen when the matching template's lineMode is 1.
			this. themeDark = TemplateManager.getInstance().findTemplate(NotePreferences.getInstance().ntpServer, null).lineMode == 1;
			Paints.applyNightMode(this. themeDark);
			this. accent = Paints.resolveColor(this. colorPalette .getCurrentColor());
			DisplayMetrics dm = this. getResources().getDisplayMetrics();
			AppSettings.windowWidth = AppSettings.screenWidth = dm.widthPixels;
			AppSettings.windowHeight = AppSettings.screenHeight = dm.heightPixels;
			// The landscape flag must be set before rebuildView, which reads it to size the left
			// pane.
			landscape = AppSettings.screenWidth > AppSettings.screenHeight;
			this. rebuildView();
			this. screenOffReceiver = new ScreenOffReceiver(
					 this );
			this. registerReceiver(this. screenOffReceiver, new IntentFilter(
					Intent.ACTION_SCREEN_OFF));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inherited items are cleared, and the menu is built either from the side panel's category
		// mask or from the two date actions.
		menu.clear();
		if (v == sidePanel.categoryMask) {
			sidePanel.sectionHelper.buildMenu(menu);
		} else {
			// The header shows the selected date in the user's date pattern.
			menu.setHeaderTitle(DateFormat.format(NotePreferences.datePattern, dayController.getSelectedDate().getTime()).toString());
			menu.add(0, 25, 0, R.string.new_task);
			menu.add(0, 26, 0, R.string.new_page);
		}
	}

	/** Unregister the screen-off receiver (if registered) and release the caches. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (screenOffReceiver != null) {
			this. unregisterReceiver(screenOffReceiver);
			screenOffReceiver = null;
		}
		this. refresh2();
        Log.d("FreeNote", "CalendarActivity onDestroy");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent is stored so that the next onResume reads its data URI.
		this.setIntent(intent);
	}

	@Override
	public void onPause() {
		super.onPause();
		navigator.cancel();
		navigator.stop();
		navigator.saveIfReady(true, false);
		// Pairs with bindAlarmService in onResume.
		alarmHelper.unbindAlarmService();
		if (alarmDialog != null) {
			alarmDialog.dismissDialog();
			alarmDialog = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		CommonUtils.checkPermissionResults(this, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Storage must have been ready in onCreate. On resumes after the first, initStorage runs
        // again, and its result replaces storageResult.
        if (this.storageResult == 0
                && (this.firstLaunch || (this.storageResult = NoteRegistry.initStorage(this, false)) == 0)) {
            // Not on the first resume: later resumes save the month store and show a long toast if
            // the save fails.
            if(dayController.monthStore != null && !firstLaunch) {
				if(!dayController.monthStore.save(this)) {
					android.widget.Toast.makeText(this, R.string.prompt_save_err, android.widget.Toast.LENGTH_LONG).show();
				}
			}
			firstLaunch = false;
			this.alarmHelper.bindAlarmService();
			LinkStore.openLink(this, "##calendar/");
            Uri intentData = this.getIntent().getData();
            if (intentData == null) {
                // An intent without data just detaches the alarm store; alarm intents skip this
                // call.
                AlarmStore.detachFromActivity(this);
            } else if ("fiinote_alarm".equals(intentData.getScheme())
                    || "fiinote_snooze_alarm".equals(intentData.getScheme())) {
                // For alarm schemes, the URI host is the alarm id.
                String alarmId = intentData.getHost();
                Alarm alarm = AlarmStore.getInstance().getAlarmById(alarmId);
                // Show the alarm over the lock screen when it asks for it
                if (alarm != null && alarm.strict) {
                    Log.d("FreeNote", "auto unlock reason: alarm auto unlock");
                    // The window flags are added only while the keyguard restricts input, choosing
                    // flags by whether it is secure or merely locked.
                    if (this.keyguard.inKeyguardRestrictedInputMode()) {
                        if (Build.VERSION.SDK_INT >= 16) {
							if (this.keyguard.isKeyguardSecure()) {
								getWindow().addFlags(524288);
							} else if(this.keyguard.isKeyguardLocked()) {
								getWindow().addFlags(4194304);
							}
						} else {
							// Below API 16 both flags are added at once: 4718592 is 524288 plus
							// 4194304.
							getWindow().addFlags(4718592);
						}
                    }
                }
                // The navigation history is cleared before the alarm is shown.
                NavigationHelper.reset();
                this.showAlarm(alarmId);
            } else {
                String host = intentData.getHost();
                try {
                    // Host "1" opens the panel for a new alarm
                    if ("1".equals(host)) {
                        View alarmMenu = pageView.showMenu(R.layout.alarm_set, true, true,
                                pageView.openCallback, false);
                        // The new alarm starts at the current time, with ring, volume, weekly and
                        // strict defaults from AppSettings.
                        Alarm new_alarm = new Alarm(Calendar.getInstance(), false,
                                AppSettings.getInstance(this).ringMode, AppSettings.getInstance(this).volumeEnabled,
                                AppSettings.getInstance(this).weekly, AppSettings.getInstance(this).strict);
                        new AlarmPanel(this, alarmMenu, new_alarm, false);
                    }
                } catch (Exception ignored) {
                }
                AlarmStore.detachFromActivity(this);
            }
        } else if (this.storageResult >= 0 && this.storageResult != 6) {
            DialogUtils.showNoFilePermission(this, this.storageResult);
        } else {
            // The editor starts with RUN_SELF, and bitmaps are freed before this activity
            // finishes.
            Intent intent = new Intent(this, FiiNote.class);
            intent.putExtra("RUN_SELF", true);
            this.startActivity(intent);
            this.refresh2();
            this.finish();
        }
	}

}
