package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fanli.FanliPanel;
import com.selrara.fanli.SearchWindow;
import com.selrara.fiinote.alarm.AlarmController;
import com.selrara.fiinote.alarm.AlarmDialog;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.BitmapCache;
import com.selrara.fiinote.caret.CaretDrawer;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.FloatingMenuController;
import com.selrara.fiinote.commonviews.LockController;
import com.selrara.fiinote.commonviews.TextScaleGuide;
import com.selrara.fiinote.commonviews.TipPopup;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.EditorFlags;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ReadPosStore;
import com.selrara.fiinote.dispatch.PageLoader;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.core.AddMenu;
import com.selrara.fiinote.editor.core.PicView;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.FptBar;
import com.selrara.fiinote.editor.core.LineSelectionController;
import com.selrara.fiinote.editor.core.ListModePopup;
import com.selrara.fiinote.editor.core.PageSwipeHandler;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.TouchZoomListener;
import com.selrara.fiinote.editor.core.write.HandwritingPad;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.gesture.GestureLabels;
import com.selrara.fiinote.editor.gesture.GestureRecognizer;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.MessageBar;
import com.selrara.fiinote.editor.topmenu.SecondaryToolbar;
import com.selrara.fiinote.editor.topmenu.SelectionToolbar;
import com.selrara.fiinote.editor.topmenu.TitleBarController;
import com.selrara.fiinote.editor.topmenu.TopMenuController;
import com.selrara.fiinote.editor.topmenu.ZoomInfoView;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.AlarmPanel;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.leftmenu.LinkDialog;
import com.selrara.fiinote.leftmenu.SearchPanel;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.pagecache.SearchHelper;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.NoteTextHandler;
import com.selrara.fiinote.util.AutoSaveTimer;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The note editor, the program's main screen. It holds the editor view and the panels, bars and
 * helpers around it; the many names its callers use for one part are set to the same object in
 * onCreate.
 */
public class FiiNote extends FiiNoteBase {
	static {
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				WebView.setDataDirectorySuffix(".editor.FiiNote");
			}
		} catch (Exception e) {
		}
	}

	/** Actions an image viewer closes with, handed back through pendingAction. */
	public static final int MODE_ZOOM = 1;
	public static final int MODE_SPAN = 2;
	public static final int MODE_IMAGE = 3;
	public static final int MODE_ELEMENT = 4;

	/** Request codes of media picks and captures; the offset from the start is the insert slot. */
	public static final int PICK_REQUEST_START = 1001;
	public static final int PICK_REQUEST_END = 1100;
	public static final int CAPTURE_REQUEST_START = 1100;
	public static final int CAPTURE_REQUEST_END = 1200;

	/** Offset of element images in the image pager, after the span images. */
	public static int imageIndexBase = 0;

	// The scrolling frame that holds the page and opens the nested menus (R.id.scroll_page_view).
	public ScrollFrameLayout scrollView;

	// The floating command bar with its text and buttons.
	public CommandBar commandBar;
	public CharSequence closeLabel;

	// The top toolbar and its parts.
	public TopMenuController toolbar;
	public TitleBarController titleEditor;
	public SelectionToolbar selectionBar;
	public SecondaryToolbar sidebar;
	public MenuScrollView menuScroll;
	public AddMenu modeMenu;
	public ZoomInfoView zoomBar;
	public FloatingMenuController quickBar;

	// Side panels.
	public CategoryPanel sidePanel;
	public TextScaleGuide displayModeHelper;
	public SearchWindow menuBar;
	public LockController lockController;
	public AlarmController alarmHelper;
	public TipPopup tipPopup;

	// Handwriting pad and its bars.
	public HandwritingPad writePanel;

	// Media.
	public AudioPlayer audioPlayer;
	public VoiceRecorder audioRecorder;
	public PreviewManager videoPlayer;
	public BillingManager billingManager;

	// Helpers of the editor view itself.
	public FptBar floatPanel;
	public LineSelectionController selectionHelper;
	public TouchZoomListener touchZoom;
	public PageSwipeHandler touchState;
	public ListModePopup popupMenu;
	public CaretDrawer controller;

	// Undo, saving and timers.
	public NoteMessageHandler textHandler;

	// Loading and caches.
	public PageLoader pageLoader;
	public NotebookManager notebookManager;
	public ReadPosStore viewState = new ReadPosStore(this);
	public final com.selrara.fiinote.pagecache.TextPageCache cache = new com.selrara.fiinote.pagecache.TextPageCache();
	public BitmapCache renderCache;
	public BgView bgView;
	public final ArrayList<String> urlHistory = new ArrayList<String>();

	// View state.
	public int currentPage, pendingItem, subMode, toolMode, toolType, inputMode, viewMode, displayMode, searchMode, touchMode,
			lockMode, panelMode, systemUiMode, state, closeState, exitAction, cursorPosition, displayIndex, selectedIndex,
			pageIndex, pageStyle, zoomLevel, formatVersion;
	public int pendingAction, pendingMode, pendingIndex, pendingScrollX, pendingScrollY;
	public float pendingZoom;
	public int editorWidth, viewWidth, viewHeight, pageWidth, pageHeight, screenWidth, screenHeight, minSize, lineHeight;
	public float contentTop, editorBottom;
	public boolean busy, closing, paused, readOnly, landscape, paged, cursorOn, customZoom, zoomChanged, zoomLocked,
			swipeActive, showLoading, recordEdits = true, settingText, settingEmptyText, updatingText, isUpdating,
			hasClipboard, hasScreenshot, toolbarVisible = true, clockHighlighted;
	public Long alarmNoteId;
	public String clockNoteId, trashedNoteKey, pendingNote;
	public NoteLinkSpan contextSpan, pendingLink;
	public NoteTextHandler pressedSpan;
	public AttachmentSpan pendingAttachment;
	public View anchorView;
	public Editable pendingInput;
	public Throwable error;

	private NoteEntry currentEntry;
	/**
	 * The document this editor shows; it is the current one again when the editor comes back
	 * after a viewer made its own current.
	 */
	private NoteDocument shownDoc;
	private AlarmDialog alarmDialog;
	private boolean pendingOpen, reloadPending;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("FreeNote", "FiiNote onCreate");
		PathUtils.initDirs(this);
		ThumbnailCache.releaseCache();
		AppSettings.releaseGesture();
		AppSettings.getInstance(this);
		BgView.resetState();

		// A non-zero value means storage is unusable; onResume then shows why.
		pendingFlags = NoteRegistry.initStorage(this, false);
		if (pendingFlags != 0) {
			setContentView(new View(this));
			return;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppSettings.screenWidth = AppSettings.initialWidth = dm.widthPixels;
		AppSettings.screenHeight = AppSettings.initialHeight = dm.heightPixels;
		isLandscape = landscape = AppSettings.initialWidth > AppSettings.initialHeight;
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		hardKeyboard = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		brushPrefs = new BrushPrefs(this);
		BitmapCache.INSTANCE.setAssets(getAssets());
		gestureLabels = new GestureLabels(this);
		sleepTimer.init();
		try {
			View layoutRoot = ViewInflater.inflate(this, R.layout.note_layout);
			if (Build.VERSION.SDK_INT >= 11) {
				layoutRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			setContentView(layoutRoot);
			bindViews();
			createParts();
			layoutRoot.getViewTreeObserver().addOnGlobalLayoutListener(new RelayoutListener(this));
			sidePanel.initViews();
			pendingOpen = true;
		} catch (Throwable err) {
			pendingFlags = 2;
			error = err;
		}
	}

	private void bindViews() {
		editor = (Editor) findViewById(R.id.editor);
		AppSettings.activeView = editor;
		editView = noteView = editor;
		registerForContextMenu(editor);

		scrollView = (ScrollFrameLayout) findViewById(R.id.scroll_page_view);

		menuScroll = (MenuScrollView) findViewById(R.id.menu_group);
		zoomBar = (ZoomInfoView) findViewById(R.id.zoom_info);
		pasteMenu = (TextView) findViewById(R.id.text_select_hint);
		// The add menu lies over the page, hidden until the edit bar's button opens it.
		modeMenu = new AddMenu(this, null);
		modeMenu.setVisibility(View.INVISIBLE);
		((ViewGroup) findViewById(R.id.editorContainer)).addView(modeMenu,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		editor.cellEditor.textBox = (TextBox) findViewById(R.id.textbox);
		editor.picView = (PicView) findViewById(R.id.pic_view);
		registerForContextMenu(editor.picView);
		floatPanel = editor.keyNavigator;
		selectionHelper = editor.pageScroller;
		touchZoom = editor.panHandler;
		touchState = editor.layerHandler;
	}

	private void createParts() {
		topMenu = new MessageBar(this);
		gestureHandler = new GestureRecognizer(this);
		commandBar = new CommandBar(this);
		tipBar = softInput = commandBar;
		closeLabel = commandBar.cancelLabel;

		toolbar = new TopMenuController(this);
		toolbar.bindViews();
		titleEditor = toolbar.navigator;
		selectionBar = toolbar.titlePanel;
		sidebar = toolbar.pageButtons;
		quickBar = new FloatingMenuController(this);

		sidePanel = new CategoryPanel(this);
		displayModeHelper = new TextScaleGuide(this);
		menuBar = new SearchWindow(this);
		lockController = new LockController(this);
		alarmHelper = new AlarmController(this);
		tipPopup = new TipPopup(this);

		writePanel = editor.writeSession;
		writePanel.initViews();
		audioPlayer = new AudioPlayer(this);
		audioRecorder = new VoiceRecorder(this);
		audioRecorder.bindRecordService();
		videoPlayer = new PreviewManager(this);
		billingManager = new BillingManager(this);
		popupMenu = new ListModePopup(this);
		controller = new CaretDrawer(this);

		textHandler = new NoteMessageHandler(this);

		pageLoader = new PageLoader(this);
		notebookManager = NoteRegistry.getNotesStore();
		renderCache = BitmapCache.INSTANCE;
		bgView = (BgView) findViewById(R.id.editNoteLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingFlags != 0) {
			if (pendingFlags == 2) {
				DialogUtils.showMessageDialog(this, getString(R.string.prompt_error), CommonUtils.stackTraceToString(error));
			} else {
				DialogUtils.showNoFilePermission(this, pendingFlags);
			}
			return;
		}
		paused = false;
		ThumbnailCache.currentNote = this;
		SyncThread.setNote(this);
		if (shownDoc != null) {
			AppSettings.setCurrent(shownDoc);
		}
		if (intentLocked) {
			return;
		}
		sleepTimer.resume();
		alarmHelper.bindAlarmService();
		Intent intent = getIntent();
		if (pendingOpen && !intent.getBooleanExtra("RUN_SELF", false) && intent.getData() == null) {
			// Only the first start from the launcher hands over to the start screen.
			intent.putExtra("RUN_SELF", true);
			openFromIntent(intent);
			if (openStartScreen()) {
				pendingOpen = false;
				return;
			}
		}
		if (pendingOpen || getIntent().getData() != null) {
			pendingOpen = false;
			openFromIntent(getIntent());
			getIntent().setData(null);
		} else if (!AppSettings.curPageLoaded) {
			// the page was changed elsewhere, as the widget's delete does: the new current page shows
			openNote(AppSettings.curPage, false, true);
		} else if (reloadPending || (shownDoc != null && !shownDoc.isUpToDate())) {
			reloadPending = false;
			reloadNote();
		}
		// a locked notebook asks for its pattern before its page shows, as in the browser and the calendar
		if (currentEntry != null) {
			LinkStore.openLink(this, currentEntry.folder);
		}
		if (AppSettings.getInstance((Context) null).getEffectiveOrientation() - 1 != getRequestedOrientation()) {
			setRequestedOrientation(AppSettings.getInstance((Context) null).getEffectiveOrientation() - 1);
		}
		ready = true;
	}

	/** The saved immersive or full screen setting hides the system bars whenever the window gets the focus. */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && pendingFlags == 0 && (AppSettings.getInstance(this).immersive || AppSettings.getInstance(this).fullScreen)) {
			applySystemUi(systemUiMode);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
		closing = isFinishing();
		if (pendingFlags != 0) {
			return;
		}
		audioPlayer.hide(false);
		videoPlayer.hideMedia();
		if (!intentLocked) {
			save(false);
			sleepTimer.pause();
		}
		alarmHelper.unbindAlarmService();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!intentLocked) {
			pendingOpen = true;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 16 || requestCode == 17 || requestCode == 18) {
			// the alarm panel's ringtone, page and sound file pickers
			AlarmPanel.handleActivityResult(this, requestCode, resultCode, data);
			return;
		}
		if (requestCode == 65 || requestCode == 66 || requestCode == 67) {
			// the lock window's screen lock confirmations
			lockController.onCredentialResult(requestCode, resultCode == RESULT_OK);
			return;
		}
		// the side panel's notebooks export from their long-press menu, as in the browser
		if (sidePanel.sectionHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		editState.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Started from the launcher, the editor hands over to the start screen the settings name: 1
	 * all pages, 2 the calendar, 3 the notebooks, 4 the home screen; 0 stays in the editor.
	 */
	private boolean openStartScreen() {
		int home = AppSettings.getInstance((Context) null).homepage;
		if (home == 1) {
			openBrowser(true, false);
		} else if (home == 2) {
			openCalendar(-1, -1, -1, true);
		} else if (home == 3 || home == 4) {
			Intent intent = new Intent(this, HomeActivity.class);
			if (home == 3) {
				intent.putExtra("NOTEBOOK", true);
			}
			startActivity(intent);
			finish();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Opens what the intent names: a fiinote_open link in its data, else the page last shown, else
	 * a new page in the current notebook; a fiinote_browse notebook then goes to the browser and a
	 * fiinote_alarm shows its alarm, over its page when it has one.
	 */
	private void openFromIntent(Intent intent) {
		Uri data = intent.getData();
		String link = data != null && "fiinote_open".equals(data.getScheme()) ? data.getHost() : null;
		if (link != null && !isScreenLink(link) && openNote(link, false, true)) {
			return;
		}
		Alarm alarm = data != null && "fiinote_alarm".equals(data.getScheme()) ? AlarmStore.getInstance().getAlarmById(data.getHost()) : null;
		if (alarm != null && alarm.path != null) {
			openNote(alarm.path, false, true);
		}
		if (currentEntry == null) {
			String name = AppSettings.curPage;
			if (name == null || name.length() == 0 || !openNote(name, false, true)) {
				newNote();
			} else if (AppSettings.returnPosition >= 0) {
				SearchHelper.findText(this, AppSettings.returnPosition, 4, null, 0, false);
			} else if (AppSettings.returnQuery != null) {
				SearchHelper.findText(this, 0, AppSettings.returnPageType, AppSettings.returnQuery, 0, false);
			}
			AppSettings.returnPosition = -1;
			AppSettings.returnQuery = null;
		}
		if (link != null) {
			runLinkCommand(link, false);
		} else if (data != null && "fiinote_browse".equals(data.getScheme())) {
			startActivity(new Intent(this, BrowserActivity.class).setData(data));
			finish();
		} else if (data != null && "fiinote_alarm".equals(data.getScheme())) {
			showAlarm(data.getHost());
		}
	}

	/** Short numbers, such as "2" or "12+", name screens and actions rather than pages. */
	private static boolean isScreenLink(String link) {
		int n = link.endsWith("+") ? link.length() - 1 : link.length();
		if (n == 0 || n > 3) {
			return false;
		}
		for (int i = 0; i < n; i++) {
			if (!Character.isDigit(link.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	// ---- Opening, loading and saving pages ----

	/** Opens the page of the given file name; returns whether it was found and shown. */
	public final boolean openNote(String name, boolean addHistory, boolean quiet) {
		String[] ns = CommonUtils.splitChar(name, '+');
		NoteEntry entry = NoteRegistry.findNote(ns.length == 2 ? ns[0] : name, (NotebookManager) null);
		if (entry == null) {
			if (!quiet) {
				showMessage(R.string.prompt_error, 0);
			}
			return false;
		}
		boolean opened = openPage(entry, 0L, -1, null, -1, addHistory, !quiet);
		if (ns.length == 2) SearchHelper.findText(this, CommonUtils.parseIntOr(ns[1], 0), 4, null, 0, false);
		return opened;
	}

	public final boolean openNote(NoteEntry entry, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		return openPage(entry, offset, line, search, flag, addHistory, show);
	}

	public final boolean openEntry(NoteEntry entry, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		return openPage(entry, offset, line, search, flag, addHistory, show);
	}

	public final boolean openPage(String name, boolean addHistory, boolean quiet) {
		return openNote(name, addHistory, quiet);
	}

	public final boolean openPage(NoteEntry entry, int offset) {
		return openPage(entry, offset, -1, null, -1, false, true);
	}

	public final boolean openPreviousPage(NoteEntry entry, int offset) {
		return openPage(entry, offset, -1, null, -1, false, true);
	}

	/**
	 * Saves the shown page, then loads the entry's document into the editor and scrolls to the
	 * offset; search, when not null, is highlighted.
	 */
	public final boolean openPage(NoteEntry entry, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		if (entry == null) {
			return false;
		}
		if (AppSettings.editorState != null && entry != currentEntry) {
			save(false);
		}
		NoteDocument doc = NoteDocument.loadEntry(entry, 0, false);
		if (doc == null) {
			doc = new NoteDocument(entry.folder, entry.fileName, entry.title, null);
			doc.load(null, true);
			doc.textChanged = true;
		}
		// A locked page reopened after its password was given (PasswordDialog2) opens with it, once.
		if (AppSettings.pendingPath != null && doc.encoded) {
			try {
				doc.decryptContent(AppSettings.pendingPath);
				// the save encrypts the page again with it
				AppSettings.password = AppSettings.pendingPath;
			} catch (Exception e) {
			}
		}
		AppSettings.pendingPath = null;
		currentEntry = entry;
		AppSettings.currentEntry = entry;
		AppSettings.openPage(entry.fileName, true);
		AppSettings.curPageLoaded = true;
		showDocument(doc);
		if (offset > 0 && offset <= editor.length()) {
			editor.setSelection((int) offset);
		}
		if (search != null) {
			openSearchResult(entry.fileName, (int) offset, search, true);
		}
		return true;
	}

	/** Puts a loaded document in the editor as the current one. */
	final void showDocument(NoteDocument doc) {
		AppSettings.setCurrent(shownDoc = doc);
		doc.applyAnnotations(this);
		// The sliding previews show the pages beside this one, loaded afresh.
		NotebookManager store = NoteRegistry.storeOf(AppSettings.currentSection);
		AppSettings.nextEntry = store.findPage(doc.noteName, false, 1);
		AppSettings.prevEntry = store.findPrevPage(doc.noteName, false, 1);
		AppSettings.lastPageName = null;
		FiiSpannableStringBuilder text = doc.getPage(0, 0, 0);
		if (text == null) {
			text = doc.text != null ? doc.text : new FiiSpannableStringBuilder();
		}
		// A List page shows its items as commitPending stores them back: each separator a line, a line break in an item U+23CE.
		String separator = doc.isFullyLoaded() ? doc.getSeparator() : "\n";
		for (int j = 0; !separator.equals("\n") && j < text.length(); j++) {
			if (j + separator.length() <= text.length() && TextUtils.regionMatches(text, j, separator, 0, separator.length()))
				text.replace(j, j + separator.length(), "\n");
			else if (text.charAt(j) == '\n')
				text.replace(j, j + 1, "\u23ce");
		}
		// the handwriting is measured and drawn at the page's zoom
		setZoomPercent(doc.getZoomPercent(fontLevel));
		boolean changed = doc.textChanged;
		updatingText = true;
		editor.setText(text);
		updatingText = false;
		doc.textChanged = changed;
		doc.text = doc.visibleText = doc.pendingText = (FiiSpannableStringBuilder) editor.getText();
		doc.installSpans();
		// the page's paper and text colours, else its template's
		bgView.setBackground(doc.getFontSize(), doc.getFontFamily(), doc.getFontColor(), doc.isParagraphIndented());
		EditorFlags.applyFlag(doc.isParagraphIndented());
		editor.applyTextColor();
		// the page's own font and line spacing, as the viewer shows them
		applyTypeface(AppSettings.getTypeface(doc.getTypefaceName()));
		editor.setLineSpacing(0.0f, AppSettings.lineSpacings[doc.getBulletStyle()]);
		editor.zoom = 1.0f;
		editor.scrollTo(0, 0);
		refreshTitle();
		handler.sendEmptyMessage(9);
		// A page opened at the start shows in view mode.
		if (mode == -1) {
			moveCursor(0, true);
		}
		editor.invalidate();
	}

	public final boolean reloadPage(NoteEntry entry, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		currentEntry = null;
		return openPage(entry, offset, line, search, flag, addHistory, show);
	}

	public final boolean loadPage(NoteEntry entry, int offset, int line, String search, int flag, boolean addHistory, boolean show) {
		return reloadPage(entry, offset, line, search, flag, addHistory, show);
	}

	public final boolean loadNote(NoteEntry entry, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		return reloadPage(entry, offset, line, search, flag, addHistory, show);
	}

	public final boolean loadPage(String name, boolean quiet) {
		return name != null ? openNote(name, false, quiet) : reloadNote();
	}

	public final boolean reopen(String name, long offset, int line, String search, int flag, boolean addHistory, boolean show) {
		NoteEntry entry = name != null ? NoteRegistry.findNote(name, (NotebookManager) null) : null;
		return reloadPage(entry != null ? entry : currentEntry, offset, line, search, flag, addHistory, show);
	}

	public final boolean reloadNote() {
		return currentEntry != null && reloadPage(currentEntry, editor.getSelectionStart(), -1, null, -1, false, true);
	}

	public final void reload() {
		reloadNote();
	}

	public final void reloadText() {
		if (AppSettings.editorState != null) {
			showDocument(AppSettings.editorState);
		}
	}

	public final void reloadBook() {
		sidePanel.rebuildList();
	}

	public final void refreshNotebook() {
		sidePanel.rebuildList();
	}

	public final NoteEntry getCurrentPage() {
		return currentEntry;
	}

	public final NoteEntry getCurrentNote() {
		return currentEntry;
	}

	public final NoteEntry getCurrentId() {
		return currentEntry;
	}

	public final String getCurrentPath() {
		return currentEntry != null ? currentEntry.fileName : AppSettings.curPage;
	}

	/** Writes the shown page when it changed; returns whether it is saved. */
	public final boolean save(boolean alert) {
		flushText();
		NoteDocument doc = shownDoc;
		if (doc == null || readOnly) {
			return true;
		}
		boolean saved = doc.save(this, true, alert, true);
		// A save drops the lines of a changed text; the editor goes on with its text.
		doc.pendingText = doc.text;
		return saved;
	}

	public final void saveState() {
		save(false);
		if (currentEntry != null) {
			AppSettings.setCurPage(currentEntry.fileName);
		}
	}

	public final void flushText() {
		if (shownDoc != null && editor != null && !updatingText) {
			shownDoc.text = (FiiSpannableStringBuilder) editor.getText();
		}
	}

	public final void flushEdits() {
		flushText();
	}

	/** Drops text written but not yet put in the page and leaves the handwriting pad. */
	public final void cancelInput(int mode, boolean animate) {
		pendingInput = null;
		if (writePanel.isShowing()) {
			writePanel.hide();
		}
	}

	public final void commitPendingInput() {
		if (editor.writeSession.writeArea != null) {
			editor.writeSession.writeArea.commit();
		}
	}

	public final void setDirty(boolean value) {
		setModified(value);
		if (value) {
			changeTracker.scheduleSave();
		}
	}

	// ---- Pages and notes ----

	/** Creates an empty page in the current notebook and opens it. */
	public final boolean newNote() {
		String book = AppSettings.getInstance((Context) null).getCurrentBook();
		NotebookManager store = NoteRegistry.getNotesStore();
		NoteEntry entry = store.createPage(this, book, null, 0);
		return openPage(entry, 0L, -1, null, -1, false, true);
	}

	public final boolean newPage() {
		return newNote();
	}

	public final boolean createNewNote(boolean fromGesture) {
		return newNote();
	}

	public final boolean createNote(int type, boolean save, boolean quiet, boolean show) {
		if (save) {
			save(false);
		}
		return newNote();
	}

	/** Creates an empty page dated as the page shown, as the page menu's date row shows it, and opens it. */
	public final boolean newPageOnDate() {
		String book = AppSettings.getInstance((Context) null).getCurrentBook();
		NoteEntry entry = NoteRegistry.getNotesStore().newPage(this, book, AppSettings.editorState.getTimestamp());
		return openPage(entry, 0L, -1, null, -1, false, true);
	}

	/**
	 * Moves the shown page to the trash (a page in the trash goes for good) and opens the page after
	 * it, else the one before, else a new one; the prompt bar offers to undo.
	 */
	public final void deletePage(boolean quiet) {
		if (currentEntry == null || AppSettings.editorState == null) {
			return;
		}
		save(false);
		NotebookManager store = NoteRegistry.storeOf(currentEntry.folder);
		NoteEntry next = store.findPage(currentEntry.fileName, false, 1);
		if (next == null) {
			next = store.findPrevPage(currentEntry.fileName, false, 1);
		}
		trashedNoteKey = null;
		NoteRegistry.deleteCurrentNote(this, false);
		currentEntry = null;
		if (next != null) {
			openPage(next, 0L, -1, null, -1, false, true);
		} else {
			newNote();
		}
		if (trashedNoteKey != null && !quiet) {
			commandBar.showMessage(getString(R.string.deleted), getString(R.string.undo), new NoteOpenClickListener2(this, trashedNoteKey),
					null, null, null, true, false, true, 0, false, true);
		}
	}

	public final void deleteCurrent(boolean quiet) {
		deletePage(quiet);
	}

	public final void deletePermanently() {
		deletePage(true);
	}

	public final void deleteForever() {
		deletePage(true);
	}

	/** Asks first; the pages in the trash are then deleted for good. */
	public final void emptyTrash() {
		DialogUtils.showConfirmDialog(this, R.string.empty_trash, getString(R.string.prompt_empty_trash), R.string.yes, new DeleteConfirmListener(this));
	}

	/** Moves the trash page shown back to its notebook; the task then shows it there. */
	public final void restorePage() {
		if (currentEntry != null) {
			NoteRegistry.restorePages(this, null, NoteRegistry.getTrashStore(), currentEntry.folder, new String[] { currentEntry.fileName });
		}
	}

	public final void closePage(String name, boolean save, boolean openNext) {
		if (currentEntry != null && currentEntry.fileName.equals(name)) {
			if (save) {
				save(false);
			}
			currentEntry = null;
			if (openNext) {
				newNote();
			}
		}
	}

	public final void showNextPage(NoteEntry entry, int velocity) {
		if (entry != null) {
			openPage(entry, 0L, -1, null, -1, false, true);
		}
		// The page dragged aside by the swipe goes back in place.
		scrollView.snapClosed();
	}

	public final void showPrevPage(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void flipToNext(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void flipToPrevious(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void flingNext(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void flingPrev(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void goToNextPage(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void goToPrevPage(NoteEntry entry, int velocity) {
		showNextPage(entry, velocity);
	}

	public final void refreshPage(NoteEntry entry, boolean show) {
		reloadPage(entry != null ? entry : currentEntry, 0L, -1, null, -1, false, show);
	}

	public final void refreshPage(int offset, boolean show) {
		refreshPageInfo();
	}

	public final void refreshPageInfo() {
		refreshTitle();
	}

	public final void refreshTitle() {
		if (toolbar != null && toolbar.pageTitle != null) {
			toolbar.pageTitle.resetTitleWidth();
			toolbar.pageTitle.invalidate();
		}
	}

	public final void updateTitle() {
		refreshTitle();
	}

	/** Saves the page under the title typed for its link; an empty title gives it back its default one. */
	public final void publishNote(String title, boolean share, boolean quiet) {
		if (AppSettings.editorState != null) {
			AppSettings.editorState.setTitleOverride(title);
		}
		save(!quiet);
		refreshTitle();
	}

	public final void openSearchResult(String name, int position, String text, boolean forward) {
		if (currentEntry == null || !currentEntry.fileName.equals(name)) {
			openNote(name, false, true);
		}
		String s = editor.getText().toString();
		int from = forward ? Math.max(0, position) : Math.max(0, position - 1);
		int at = forward ? s.indexOf(text, from) : s.lastIndexOf(text, from);
		if (at >= 0) {
			editor.setSelection(at, at + text.length());
		}
	}

	public final void openNoteForSearch(String name, int flag, String text, boolean forward) {
		openSearchResult(name, forward ? 0 : Integer.MAX_VALUE, text, forward);
	}

	/**
	 * Runs a fiinote_open link: a number opens a screen or starts a job (0 a new page, 1 the browser,
	 * 2 the calendar, 31 the shop search, 12+/13+/14+ a new page in a notebook, then recording or the
	 * camera), a notebook cover's name lists that notebook (newTask: a new page in it), any other
	 * text is the page to open.
	 */
	public final void runLinkCommand(String command, boolean newTask) {
		NoteEntry cover = NoteRegistry.findNote(command, (NotebookManager) null);
		if (command.equals("1")) {
			openBrowser(false, false);
		} else if (command.equals("2")) {
			openCalendar(-1, -1, -1, false);
		} else if (command.equals("0")) {
			newNote();
		} else if (command.equals("20")) {
			LaunchPanel.showLaunchMenu(this, null);
		} else if (command.equals("27")) {
			editState.pickFromGallery(42, true, false);
		} else if (command.equals("28")) {
			editState.choose(48, "*.pdf;*.jpg");
		} else if (command.equals("3")) {
			LaunchPanel.showAudioRecorder(this);
		} else if (command.equals("4")) {
			LaunchPanel.showCamera(this);
		} else if (command.equals("5")) {
			LaunchPanel.showVideoRecorder(this);
		} else if (command.equals("9")) {
			AttachmentHelper.showPathDialog(this, 59, null, true, null, null);
		} else if (command.equals("10")) {
			AttachmentHelper.showPathDialog(this, 60, "*.mp3;*.mp4;*.m4v;*.mkv;*.3gpp;*.3gp;*.webm;*.ts", true, null, null);
		} else if (command.equals("29")) {
			AttachmentHelper.showPathDialog(this, 75, "*.htm;*.html;*.mht", true, null, null);
		} else if (command.equals("11")) {
			LaunchPanel.showAlarmDialog(this);
		} else if (command.equals("16")) {
			AttachmentHelper.showAttachMenu(this);
		} else if (command.equals("17")) {
			LaunchPanel.showSkinMenu(this, null);
		} else if (command.equals("19")) {
			LaunchPanel.showWriteMenu(this, null);
		} else if (command.equals("21") || command.equals("22")) {
			BillingManager.refreshActivity(this, command.equals("21"));
		} else if (command.equals("31")) {
			menuBar.open(false);
		} else if (command.equals("32")) {
			FanliPanel.open(this);
		} else if (command.startsWith("12+b") || command.startsWith("13+b") || command.startsWith("14+b")) {
			String key = command.substring(4).replace('+', ' ');
			openPage(NoteRegistry.storeOf(key).updatePage(this, NoteRegistry.stripSection(key), null, 0), 0);
			if (command.startsWith("13+")) {
				audioRecorder.startRecording();
			} else if (command.startsWith("14+")) {
				editState.takePhoto(4);
			}
		} else if (isScreenLink(command)) {
			// Other short numeric links name screens of other activities; the editor shows its
			// page.
			return;
		} else if (cover != null && cover.readOnly && newTask) {
			openPage(NoteRegistry.storeOf(cover.folder).updatePage(this, NoteRegistry.stripSection(cover.folder), null, 0), 0);
		} else if (cover != null && cover.readOnly) {
			AppSettings.openPageQuiet(cover.folder);
			openBrowser(false, false);
		} else if (!openNote(command, false, true)) {
			LinkStore.openLink(this, command);
		}
	}

	public final void openBrowser(boolean asRoot, boolean showCurrPage) {
		CommonUtils.saveAndRun(this, new OpenBrowserRunnable(this, asRoot, showCurrPage), true);
	}

	public final void openCalendar(int year, int month, int day, boolean asRoot) {
		CommonUtils.saveAndRun(this, new OpenCalendarRunnable(this, asRoot, year, month, day), true);
	}

	public final void openUrl(String url, boolean external, boolean quiet) {
		AttachmentHelper.openPath(this, url);
	}

	public final void switchNotebook(String key, int position) {
		AppSettings.openPageQuiet(key);
		NoteEntry last = NoteRegistry.getNotesStore().getLastPage(NoteRegistry.stripSection(key));
		if (last != null) {
			openPage(last, 0L, -1, null, -1, false, true);
		}
	}

	public final void showNotebooks() {
		sidePanel.showCategoryAndOpen(AppSettings.currentSection, true, true);
	}

	public final void showPageList(boolean animate, boolean search) {
		openBrowser(false, true);
	}

	public final void showRecentNotes() {
		toolbar.openRecentMenu();
	}

	public final void showRevisionHistory() {
		new com.selrara.fiinote.dlg.RevisionHistoryDialog(this).show();
	}

	public final void showSearch() {
		View menu = scrollView.showMenu(R.layout.search, true, true, scrollView.openCallback, false);
		new SearchPanel(this, menu, 0, null, 0, 0, null);
	}

	public final void prepareForSearch() {
		flushText();
	}

	public final void showAlarm(String alarmId) {
		if (alarmDialog != null) {
			alarmDialog.dismissDialog();
		}
		alarmDialog = new AlarmDialog(this, alarmId);
		alarmDialog.showDialog();
	}

	public final void onPageLoaded(NoteDocument doc, boolean current, int minute, String label, int priority, boolean enabled) {
		if (current && doc != null) {
			showDocument(doc);
		}
	}

	// ---- Modes ----

	/**
	 * Switches the editor mode (0 view, 2 text, 3 pen, 4 selection, 6 image); returns whether
	 * the mode changed.
	 */
	@Override
	public final boolean moveCursor(int targetMode, boolean force) {
		if (targetMode == mode && !force) {
			return false;
		}
		// A locked page asks for its password before it is edited.
		if (targetMode >= 2 && targetMode <= 4 && !toolbar.handleLockedState()) {
			return false;
		}
		if (mode == 2 && targetMode != 2) {
			setHighlight(true);
		}
		lastMode = subMode = mode;
		mode = editMode = toolMode = toolType = viewMode = inputMode = displayMode = searchMode = lockMode = state = cursorPosition = targetMode;
		if (targetMode == 4) {
			editor.drawHandler.restoreSelection(false);
		}
		if (targetMode == 6) {
			audioPlayer.stop();
			videoPlayer.hideMedia();
			editor.keyNavigator.reset();
		} else if (lastMode == 6) {
			editor.keyNavigator.exit();
		}
		if (targetMode == 2) {
			editor.enableInput(true);
			editor.requestFocus();
			inputMethodManager.showSoftInput(editor, 0);
		} else {
			editor.enableInput(false);
		}
		toolbar.showMenuState(mode != 0, AppSettings.currentDocument != null && AppSettings.currentDocument.isLocked());
		updateTools();
		editor.invalidate();
		return true;
	}

	public final boolean setMode(int targetMode, boolean force, boolean animate, boolean save, boolean quiet) {
		return moveCursor(targetMode, force);
	}

	public final boolean switchMode(int targetMode, boolean force) {
		return moveCursor(targetMode, force);
	}

	public final boolean switchMode(int targetMode, boolean force, boolean animate, boolean save) {
		return moveCursor(targetMode, force);
	}

	public final boolean switchToolMode(int targetMode, boolean force, boolean animate, boolean save) {
		return moveCursor(targetMode, force);
	}

	public final void setEditMode(int targetMode, boolean force) {
		moveCursor(targetMode, force);
	}

	public final void setCursorPosition(int targetMode, boolean force) {
		moveCursor(targetMode, force);
	}

	public final void setEditing(boolean editing) {
		moveCursor(editing ? 2 : 0, false);
	}

	public final void setTextInputMode(boolean text) {
		inputMode = text ? 2 : 0;
	}

	public final boolean isEditMode() {
		return mode == 2;
	}

	public final boolean isInWriteMode(boolean strict) {
		return editor.isWriteMode(strict);
	}

	public final boolean isReadOnly() {
		return readOnly;
	}

	public final boolean isEditLocked() {
		return locked || readOnly;
	}

	public final boolean isTouchBlocked() {
		return !active || locked;
	}

	public final boolean isPicking() {
		return menuScroll.isPickingColor();
	}

	public final boolean as() {
		return readOnly;
	}

	public final boolean hasPageBar() {
		return paged;
	}

	/** Leaves the current mode for view mode; returns whether there was one to leave. */
	public final boolean exitMode(boolean animate) {
		if (mode == 0 || mode == -1) {
			return false;
		}
		moveCursor(0, false);
		return true;
	}

	public final void exitSelectMode() {
		exitMode(false);
	}

	public final void exitToolMode() {
		exitMode(false);
	}

	public final void closeEditing(boolean save) {
		exitMode(false);
		if (save) {
			save(false);
		}
	}

	public final void finishEditing(boolean save) {
		closeEditing(save);
	}

	@Override
	public final void prepareEdit() {
		if (mode != 2) {
			moveCursor(2, false);
		}
	}

	public final void prepareEditing() {
		prepareEdit();
	}

	public final void prepareStrokeEdit() {
		flushEdits();
	}

	/** Readies the editor for text to be put in at the cursor. */
	public final void prepareInsert() {
		prepareEdit();
		commitPendingInput();
	}

	@Override
	public final void prepareInput() {
		prepareInsert();
	}

	public final void prepareExit() {
		save(false);
	}

	public final void prepareMenu(boolean show) {
		closeMenus(false);
	}

	public final void prepareCategoryBar() {
		sidePanel.initViews();
	}

	/** The side panel tells when its bar is hidden: the page under it is drawn again. */
	public final void setCategoryBarShown(boolean shown) {
		editor.invalidate();
	}

	public final void applyAction(int action, boolean force, boolean animate, boolean save) {
		moveCursor(action, force);
	}

	/** Re-applies the view settings: the window hides the system bars while immersive or full screen is set. */
	public final void applyViewMode(int value) {
		viewMode = value;
		AppSettings settings = AppSettings.getInstance(this);
		applyImmersiveMode(settings.immersive || settings.fullScreen);
		editor.invalidate();
	}

	public final void applySystemUi(int value) {
		systemUiMode = value;
		applyViewMode(viewMode);
	}

	public final void setFullScreen(boolean full) {
		applyImmersiveMode(full);
	}

	public final void applyCalendarSettings() {
		editor.invalidate();
	}

	/** Sets the page's text size in percent, as a pinch in text mode does; undo takes it back. */
	public final void setZoomLevel(int level) {
		measureText(level);
		editor.invalidate();
	}

	/** Shows the page at the text size in effect, in percent. */
	public final void setZoomPercent(int percent) {
		zoomLevel = percent;
		LineBitmapCache.getSharedInstance().setZoom(this, percent);
		editor.invalidate();
	}

	@Override
	public final void onZoomChanged() {
		zoomChanged = true;
		zoomBar.invalidate();
	}

	// ---- Menus and bars ----

	public final void closeMenus(boolean animate) {
		commandBar.dismiss();
		popupMenu.dismiss();
		if (scrollView.isMenuOpen()) {
			scrollView.closeMenu(animate);
		}
	}

	public final void closePopups(boolean animate) {
		closeMenus(animate);
	}

	public final void dismissPopups() {
		closeMenus(false);
	}

	public final void dismissPopup() {
		popupMenu.dismiss();
	}

	public final boolean isPopupShowing() {
		return popupMenu.isShowing();
	}

	public final void hideMenus() {
		closeMenus(false);
	}

	public final void showMenu() {
		toolbar.showPageMenu(toolbar.menuOther);
	}

	public final void showPowerMenu() {
		showMenu();
	}

	public final void refreshMenu() {
		menuScroll.updateUndoRedo();
	}

	public final void updateTools() {
		if (menuScroll != null) {
			menuScroll.updateUndoRedo();
		}
	}

	public final void refreshSelection() {
		if (editor.pageScroller.multiSelectMode) selectionBar.show();
		else selectionBar.hide();
		toolbar.toolbar.setVisibility(editor.pageScroller.multiSelectMode ? View.INVISIBLE : View.VISIBLE);
		editor.invalidate();
	}

	public final void refreshView() {
		editor.invalidate();
	}

	public final void refreshView(boolean relayout, boolean scroll) {
		if (relayout) {
			editor.requestLayout();
		}
		editor.invalidate();
	}

	public final void refreshEditor() {
		reloadText();
	}

	public final void refreshProStatus() {
		billingManager.hideView();
	}

	public final void refresh(int start, int count) {
		editor.invalidate();
	}

	public final void showSelectHint() {
		showMessage(R.string.select, 0);
	}

	public final void showGuide() {
		displayModeHelper.show();
	}

	public final void onTitleBarHidden() {
		toolbarVisible = false;
	}

	public final void onPageTap() {
		closeMenus(true);
	}

	public final void onWriteAreaTap() {
		closeMenus(true);
	}

	public final void showMessage(CharSequence text, int duration) {
		showToast(text, duration);
	}

	public final void cancelToast() {
		dismissToast();
	}

	public final void closeMagnifier() {
		editor.invalidate();
	}

	public final void hideMagnifier() {
		editor.invalidate();
	}

	public final boolean isBusy() {
		return busy || !active;
	}

	public final void setBusy(boolean value) {
		closeMenus(value);
	}

	/** Marks the page for reloading when the editor comes back to the front. */
	public final void setPending(boolean value) {
		reloadPending = value;
	}

	// ---- Text helpers ----

	public final void addText() {
		prepareInsert();
	}

	/** A tap on a checkbox that begins a line in text mode selects that line. */
	public final void onCheckboxClick(CheckboxSpan span, View view) {
		span.selectLine(view);
	}

	/** Ticks or clears a checkbox in the text and records it for undo. */
	public final void toggleCheckbox(CheckboxSpan span, FiiEditText text) {
		FiiSpannableStringBuilder editable = (FiiSpannableStringBuilder) text.getText();
		int start = editable.getSpanStart(span);
		if (start < 0) {
			return;
		}
		undoManager.recordChange(start, start + 1, editable);
		span.updateLine(this, editable, start);
		text.invalidate();
		setDirty(true);
	}

	public final void deleteSelected() {
		editor.drawHandler.deleteSelection();
	}

	/**
	 * An image put back by undo is redrawn; returns whether it was taken, so later images of the
	 * same undo step skip this.
	 */
	public final boolean onImageRestored(ImageElement image) {
		if (image == null) {
			return false;
		}
		editor.invalidate();
		return true;
	}

	/** Plays the page's first voice note as a tap on its link would; the player goes on to the next. */
	public final void playRecording() {
		Editable text = editor.getText();
		NoteLinkSpan first = null;
		int firstAt = text.length();
		for (com.selrara.fiinote.text.MarkerSpan marker : text.getSpans(0, text.length(), com.selrara.fiinote.text.MarkerSpan.class)) {
			int at = text.getSpanStart(marker);
			NoteLinkSpan[] links = text.getSpans(at, at, NoteLinkSpan.class);
			if (marker.type == 3 && links.length > 0 && at < firstAt) {
				first = links[links.length - 1];
				firstAt = at;
			}
		}
		if (first != null) {
			first.onClick(editor);
		}
	}

	public final int toValue(int keyValue) {
		return keyValue & 0xff;
	}

	public final void vibrate(int ms) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(ms);
		}
	}

	// ---- EditorHost ----

	@Override
	public final CommandBar getDialogs() {
		return commandBar;
	}

	@Override
	public final CommandBar menuManager() {
		return commandBar;
	}

	@Override
	public final TitleBarController getMenuController() {
		return titleEditor;
	}

	@Override
	public final MenuScrollView getStyleToolbar() {
		return menuScroll;
	}

	@Override
	public final MenuScrollView getToolbar() {
		return menuScroll;
	}

	@Override
	public final boolean isMenuVisible() {
		return editor == null || pendingFlags != 0 || scrollView.isMenuOpen() || commandBar.currentMode() != -1;
	}

	@Override
	public void onBackPressed() {
		if (pendingFlags != 0) {
			super.onBackPressed();
		} else if (scrollView.isMenuOpen()) {
			scrollView.closeMenu(true);
		} else if (audioPlayer.isVisible()) {
			audioPlayer.hide(true);
		} else if (audioPlayer.hasPlayer()) {
			audioPlayer.stop();
		} else if (videoPlayer.isShowing()) {
			videoPlayer.hideMedia();
		} else if (editor.picView.getVisibility() == View.VISIBLE) {
			editor.picView.dismissItem();
		} else if (exitMode(true)) {
			return;
		} else {
			save(false);
			super.onBackPressed();
		}
	}

	/** The side panel's notebooks open their menu (rename, delete...) over its mask, as in the browser. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v == sidePanel.categoryMask) {
			sidePanel.sectionHelper.buildMenu(menu);
		} else if (v == editor && contextSpan != null) {
			menu.add(0, 60, 0, R.string.select);
			menu.add(0, 61, 0, android.R.string.copy);
			menu.add(0, 62, 0, android.R.string.cut);
			menu.add(0, 63, 0, R.string.edit).setVisible(contextSpan.type >= 3);
			menu.add(0, 64, 0, R.string.open).setVisible(contextSpan.type == 4);
			menu.add(0, 65, 0, R.string.save).setVisible(contextSpan.type == 4);
		} else if (v == editor && pendingAttachment != null) {
			menu.add(0, 70, 0, R.string.select);
			menu.add(0, 71, 0, R.string.duplicate);
			menu.add(0, 72, 0, R.string.share_to);
			menu.add(0, 73, 0, R.string.save);
			menu.add(0, 74, 0, R.string.edit);
		}
		if (v == editor.picView) {
			editor.picView.buildContextMenu(menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (editor.picView.getVisibility() == View.VISIBLE && editor.picView.handleMenuItem(item.getItemId())) {
			return true;
		}
		int id = item.getItemId();
		FiiSpannableStringBuilder text = (FiiSpannableStringBuilder) editor.getText();
		if (id == 60) {
			contextSpan.refresh(this, text);
		} else if (id == 61 || id == 62) {
			contextSpan.applyAll(this, text, id == 62);
		} else if (id == 63) {
			new LinkDialog(this, scrollView.showPanel(R.layout.www, false, true, scrollView.anchor, false), contextSpan.text.toString(), null, contextSpan, true, 0, 0);
		} else if (id == 64) {
			contextSpan.applyParagraph(this, text, AppSettings.currentDoc);
		} else if (id == 65) {
			pendingLink = contextSpan;
			AttachmentHelper.showPathDialog(this, 70, null, false, NoteRegistry.getStoragePaths(), AppSettings.getInstance(this).lastExportDir);
		} else if (id == 70) {
			pendingAttachment.refresh(this, text);
		} else if (id == 71) {
			pendingAttachment.applyAll(this, text, true);
		} else if (id == 72) {
			pendingAttachment.applyParagraph(this, text, AppSettings.currentDoc);
		} else if (id == 73) {
			pendingAttachment.cutTo(this, AppSettings.currentDoc);
		} else if (id == 74) {
			editor.drawHandler.moveItemToSpan(pendingAttachment);
		} else {
			return sidePanel.sectionHelper.handleAction(item.getItemId()) || super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onContextMenuClosed(Menu menu) {
		editor.picView.clearContextMenu();
		super.onContextMenuClosed(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		AppSettings.screenWidth = screenWidth = dm.widthPixels;
		AppSettings.screenHeight = screenHeight = dm.heightPixels;
		landscape = isLandscape = screenWidth > screenHeight;
	}

	@Override
	protected void onDestroy() {
		if (audioRecorder != null) {
			audioRecorder.disconnectService();
		}
		super.onDestroy();
	}
}
