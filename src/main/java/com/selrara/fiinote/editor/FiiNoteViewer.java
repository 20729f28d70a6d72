/*
 * Shows a saved note read-only and lets the user import or restore it. onCreate sets up the
 * window, layout, listeners and editor. It then reads the SOURCE_FILE and DEST_FILE extras and
 * scans the temp "show/" directory for ".notz" notes, picks one and makes it the current note in
 * AppSettings. Finally it styles the editor from that note and loads its text or first page.
 * pendingFlags carries the outcome to later calls: 0 means loaded, 3 means nothing to show and 2
 * means an exception saved in error. onResume, onPause, canUndo and isMenuVisible all branch on
 * it.
 */
package com.selrara.fiinote.editor;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.BitmapCache;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.ListPopup;
import com.selrara.fiinote.commonviews.PopupMenuAdapter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.EditorFlags;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.io.File;

public class FiiNoteViewer extends FiiNoteBase {
	static {
		// On API 28 and later, this gives the process's WebView data directory its own suffix.
		// WebView throws if the suffix is set after it has started, and any exception is swallowed
		// here.
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				WebView.setDataDirectorySuffix(".editor.FiiNoteViewer");
			}
		} catch (Exception e) {
		}
	}

	private View menuButton;

	public Throwable error;

	public android.view.ViewGroup rootView;
	public BgView editBackground;

	public PreviewManager actionHelper;
	public CommandBar topMenu2;
	public AudioPlayer audioPlayer;

	/**
	 * The note loaded in onCreate. onResume sets it back as AppSettings' current note on every
	 * resume, because that field is shared static state.
	 */
	private NoteDocument savedNote;
	/**
	 * Counts the ".notz" files found during the directory scan in onCreate.
	 */
	public int notzCount;
	String sourceFile;
	String destFile;

	/**
	 * Changes mode, together with editMode, only when tag differs from the current mode, and
	 * always returns true. Mode 0 scrolls the editor to the end. Mode 6, when a note is active,
	 * stops audio, hides media and resets the key navigator, then returns without invalidating;
	 * onCreate invalidates afterwards.
	 */
	private boolean setViewState(int tag) {
		if (tag != mode) {
			{
				mode = editMode = tag;
				if (mode == 0) {
					editor.scrollToEnd();
				} else if (mode == 6) {
					if (AppSettings.activeNote != null) {
						audioPlayer.stop();
						actionHelper.hideMedia();
						editor.keyNavigator.reset();
					}
					return true;

				}
				editor.invalidate();
			}
		}
		return true;
	}

	final void showImportMenu() {
		ViewerRenameCallback handler = new ViewerRenameCallback(this);
		// Popup width is 200 dp in pixels: at density 2 that is 400.
		int w = (int) (200 * AppSettings.density), w2;
		w2 = w;

		// The single entry reads "restore" when a DEST_FILE extra was given, otherwise "import";
		// ViewerRenameCallback receives the choice.
		String cmds[] = { getString(destFile != null ? com.gartabex.freenote.R.string.restore : com.gartabex.freenote.R.string.import_into_fiinote) };
		ListPopup titleMenu = new ListPopup(this, null, -1, w2);
		titleMenu.callback = handler;
		titleMenu.listView.showIndicator();
		titleMenu.listView.setAdapter(new PopupMenuAdapter(this, cmds, -1, 0, titleMenu, true));
		titleMenu.popupWindow.showAtLocation(menuButton, Gravity.RIGHT | Gravity.TOP, 0, 0);

	}

	@Override
	public final boolean moveCursor(int where, boolean shift) {
		return false;
	}

	@Override
	public final boolean isMenuVisible() {
		// editor is checked first so that keyNavigator is never read through a null editor; a
		// nonzero pendingFlags also counts as a visible menu.
		return editor == null || pendingFlags != 0 || editor.keyNavigator.isVisible() || audioPlayer.isVisible();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The Menu key opens the import menu only once a note has loaded with no pending failure.
		if (!canUndo()) {
			return super.dispatchKeyEvent(event);
		}
		final int keyCode = event.getKeyCode();
		final int action = event.getAction();
		if (keyCode == KeyEvent.KEYCODE_MENU && action == KeyEvent.ACTION_DOWN) {
			showImportMenu();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean canUndo() {
		// In this viewer it just reports a successful load: no pending flag and an active note.
		return pendingFlags == 0 && AppSettings.activeNote != null;
	}

	@Override
	public void onBackPressed() {
		// Each press closes one layer, in order: the audio panel, then playback, the key
		// navigator, the media preview, and finally the default back action.
		if (audioPlayer.isVisible()) {
			audioPlayer.hide(true);
		} else if (audioPlayer.hasPlayer()) {
			audioPlayer.stop();
		} else if (editor.keyNavigator.isVisible()) {
			editor.keyNavigator.hide(true);
		} else if (actionHelper.isShowing()) {
			actionHelper.hideMedia();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);

		// Keeps the shared screen size current after rotation; the initial sizes stay as recorded
		// in onCreate.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// First get the screen width and height
		AppSettings.screenWidth = dm.widthPixels;
		AppSettings.screenHeight = dm.heightPixels;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		PathUtils.initDirs(this);
		{
			ThumbnailCache.releaseCache();
		}
		AppSettings.releaseGesture();
		{

			{
				AppSettings.getInstance(FiiNoteViewer.this);
				BgView.resetState();
			}

			this.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// Must run before setContentView below, or Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			DisplayMetrics dm = this.getResources().getDisplayMetrics();
			// First get the screen width and height
			AppSettings.screenWidth = AppSettings.initialWidth = dm.widthPixels;
			AppSettings.screenHeight = AppSettings.initialHeight = dm.heightPixels;
			isLandscape = AppSettings.initialWidth > AppSettings.initialHeight;
			Log.d("FreeNote", "FiiNote onCreate");
			brushPrefs = new BrushPrefs(this);
			BitmapCache.INSTANCE.setAssets(this.getAssets());
			// Needs brushPrefs, created just above, and the asset manager handed to BitmapCache.
			BrushRegistry.DEFAULT_INSTANCE.applyColors(this, brushPrefs);
			// Every step from here sits in the try; any Throwable sets pendingFlags to 2 and saves
			// it in error, and onResume then shows it.
			try {
				{
					sleepTimer.init();
				}

				boolean physicalKeyboardPresent = getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
				{
					{
						hardKeyboard = physicalKeyboardPresent;
					}
				}
				View layoutRoot = ViewInflater.inflate(FiiNoteViewer.this, R.layout.noteviewer_layout);
				// Draws the whole layout in a software layer on API 11 and later.
				if (Build.VERSION.SDK_INT >= 11) {
					layoutRoot.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				setContentView(layoutRoot);

				rootView = (ViewGroup) findViewById(R.id.app_root);

				editor = (Editor) findViewById(R.id.editor);

				View menuClose = findViewById(R.id.menuClose);
				menuClose.setOnClickListener(new ViewerCloseClickListener(this));

				menuButton = findViewById(R.id.menuBtn);
				menuButton.setOnClickListener(new ViewerActionClickListener(this));

				AppSettings.applyWindowInsets(rootView);

				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewerLayoutListener(this));
				{
					// A single CommandBar instance fills all three fields.
					topMenu2 = tipBar = softInput = new CommandBar(this);
					actionHelper = new PreviewManager(this);
					audioPlayer = new AudioPlayer(this);
				}
				{
					editBackground = (BgView) findViewById(R.id.editNoteLayout);
					// Default light background, used until a note's own settings are applied.
					editBackground.setBackground(0xFFF7F7F7, null, 4, false);
				}
				{
					editor.setLinkTextColor(AppSettings.getInstance((Context) null).linkColor);
				}
				{
					editor.getPaint().setTextSize(AppSettings.density * 22);
				}
				// Input is switched off because the note is only shown here.
				editor.enableInput(false);

				destFile = getIntent().getStringExtra("DEST_FILE");
				sourceFile = getIntent().getStringExtra("SOURCE_FILE");
				// Without SOURCE_FILE, flag 3 makes onResume finish the screen, and the early
				// return leaves the note part unset.
				if (sourceFile == null) {
					pendingFlags = 3;
					return;
				}

				{

					{
						String firstFile = null;
						File dir = new File(PathUtils.getTempPath() + "show/");

						// list() returns null if the directory is missing, and its order is not
						// guaranteed, so "first" means first as listed.
						String[] files = dir.list();
						if (files != null) {
							for (String file : files) {
								// The length check skips a bare ".notz" name; "abc.notz" yields
								// "abc". The first match is the default note, and every match is
								// counted.
								if (file.endsWith(".notz") && file.length() > 5) {
									if (firstFile == null) {
										firstFile = file.substring(0, file.length() - 5);
									}
									notzCount++;
								}
							}

							// Only the first ".main" name listed is considered, because of the
							// break. It replaces the default only when "name.notz" exists, so
							// "x.main" without "x.notz" keeps the default.
							for (String file : files) {
								if (file.endsWith(".main") && file.length() > 5) {
									String nfile = file.substring(0, file.length() - 5);
									// a .main marker picks the note to show if its .notz exists
									if (new File(dir, nfile + ".notz").exists()) {
										firstFile = nfile;
									}
									break;
								}
							}
						}

						if (firstFile != null) {
							NoteDocument note = new NoteDocument(null, firstFile, null, null);
							// The note becomes current before its file is checked; a missing file
							// sets flag 3 and returns.
							AppSettings.setCurrent(note);
							if (new File(note.getNoteFilePath()).exists()) {
								ThumbnailCache.currentKey = firstFile;
								note.setTemplate(TemplateManager.DEFAULT);
								savedNote = note;

								{
									LineBitmapCache.getSharedInstance().setZoom(this, AppSettings.activeNote.getProgress(fontLevel));
								}
							} else {
								pendingFlags = 3;
								return;
							}
						} else {
							pendingFlags = 3;
							return;
						}
					}
				}
				{

					if (AppSettings.activeNote != null) {
						// A fontColor of 0 keeps the default background; otherwise the note's own
						// fields are passed to the background.
						if (AppSettings.activeNote.fontColor == 0) {
							editBackground.setBackground(0xFFF7F7F7, null, 4, false);
						} else {
							editBackground.setBackground(AppSettings.activeNote.fontSize, AppSettings.activeNote.fontFamily, AppSettings.activeNote.fontColor, AppSettings.activeNote.isParagraphIndented());
						}

						// The same flag picks the "_b" icons when true and the "_w" icons when
						// false.
						boolean isOpaque = AppSettings.activeNote.isParagraphIndented();
						EditorFlags.applyFlag(isOpaque);
						TextView title = (TextView) findViewById(R.id.menuTitle);
						title.setTextColor(Paints.colorFg);
						title.setText(AppSettings.activeNote.getTitle());

						ImageView menu = (ImageView) findViewById(R.id.menuBtn);
						menu.setImageResource(isOpaque ? R.drawable.menu_b : R.drawable.menu_w);
						CommonUtils.refreshDensity(menu);

						ImageView closeIcon = (ImageView) findViewById(R.id.menuClose);
						closeIcon.setImageResource(isOpaque ? R.drawable.delete2_b : R.drawable.delete2_w);
						CommonUtils.refreshDensity(closeIcon);
					}

					editor.applyTextColor();
					editor.setRTL(AppSettings.activeNote.rtl);
					{
						applyTypeface(AppSettings.getTypeface(AppSettings.activeNote.getTypefaceName()));
					}
					editor.keyNavigator.rebuildNumbers();
					// Text size is font scale × 22 × density: scale 1 at density 2 gives 44 px.
					editor.getPaint().setTextSize(AppSettings.activeNote.getFontScale(fontLevel) * 22 * AppSettings.density);
					editor.renderer.reset();
					editor.zoom = 1.0f;
					editor.scrollTo(0, 0);
					// Stays true while the text is loaded and is set back to false right after.
					selectionMode = true;

					editor.setLineSpacing(0.0f, AppSettings.lineSpacings[AppSettings.activeNote.getBulletStyle()]);
					// Left padding is density × (14 + top margin × font scale), e.g. 2 × (14 + 2 ×
					// 1) = 32 px. Right padding is 14 dp; top and bottom are 0.
					editor.setPadding((int) (AppSettings.density * (14 + AppSettings.activeNote.getTopMargin() * AppSettings.activeNote.getFontScale(fontLevel))), (int) (AppSettings.density * 0), (int) (AppSettings.density * 14), 0);

					AppSettings.activeNote.sourcePath = null;
					// An encoded note has its content and document cleared, and only the "secret"
					// string is shown.
					if (AppSettings.activeNote.encoded) {
						AppSettings.activeNote.clearContent();
						{
							AppSettings.activeNote.document.clear();
						}
						{
							editor.setText(R.string.secret);
						}
					} else {
						try {
							AppSettings.activeNote.visibleText = AppSettings.activeNote.text;
							// With no first page, the whole text is shown, or an empty builder if
							// it is null, and the editor's copy becomes the note's text. Otherwise
							// the first page is shown and its spans are installed.
							FiiSpannableStringBuilder page = AppSettings.activeNote.getPage(0, 0, 0);
							if (page == null) {
								editor.setText(AppSettings.activeNote.text == null ? new FiiSpannableStringBuilder() : AppSettings.activeNote.text);
								AppSettings.activeNote.visibleText = AppSettings.activeNote.text = (FiiSpannableStringBuilder) editor.getText();
							} else {

								editor.setText(page);
								AppSettings.activeNote.visibleText = (FiiSpannableStringBuilder) editor.getText();
								AppSettings.activeNote.installSpans();
							}

						} catch (Exception e) {
							// A load error shows an alert, but setup carries on with the zoom and
							// mode steps.
							DialogUtils.showAlert(FiiNoteViewer.this, com.gartabex.freenote.R.string.prompt_error, CommonUtils.stackTraceToString(e));
						}

					}

					selectionMode = false;
					// Styled content gets the fit-to-screen zoom and mode 6; otherwise the view is
					// mode 0, scrolled to the end.
					if (AppSettings.activeNote.document.style.count > 0) {
						editor.zoom = editor.keyNavigator.computeFitZoom();
						setViewState(6);
					} else {
						setViewState(0);
						editor.selectionHandles.resetFade();
					}
					editor.invalidate();
				}

			} catch (Throwable err) {
				pendingFlags = 2;
				this.error = err;
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Only a screen that loaded has players and timers to pause; intentLocked also skips the
		// sleep-timer pause.
		if (pendingFlags == 0) {

			audioPlayer.hide(false);
			actionHelper.hideMedia();
			if (!intentLocked) {
				sleepTimer.pause();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		if (pendingFlags != 0) {
			// With flag 3 the screen refreshes and finishes, with flag 2 the saved error is shown,
			// and any other nonzero value goes to the permission dialog. In every case onResume
			// returns without touching the note.
			if (pendingFlags == 3) {
				this.refresh2();
				finish();
			} else if (pendingFlags == 2) {

				DialogUtils.showMessageDialog(this, getString(R.string.prompt_error), CommonUtils.stackTraceToString(error));
			} else {
				DialogUtils.showNoFilePermission(this, pendingFlags);
			}
			return;
		}

		ThumbnailCache.currentNote = this;

		// Makes this viewer's note current again.
		AppSettings.setCurrent(savedNote);

		if (!intentLocked) {

			if (AppSettings.activeNote != null) {
				int level = AppSettings.activeNote.getProgress(fontLevel);
				// Zoom is reset only when the shared cache's percent differs from the note's
				// level.
				if (LineBitmapCache.getSharedInstance().zoomPercent != level)
					LineBitmapCache.getSharedInstance().setZoom(this, level);
			}

			try {
				{
					sleepTimer.resume();
				}

				// The orientation is requested only when it differs, so an unchanged setting is
				// not re-applied.
				if (AppSettings.getInstance((Context) null).getEffectiveOrientation() - 1 != getRequestedOrientation()) {
					setRequestedOrientation(AppSettings.getInstance((Context) null).getEffectiveOrientation() - 1);
				}
				topMenu2.dismiss();
			} catch (Throwable err) {
				// A failure here sets flag 2 and shows the error at once.
				pendingFlags = 2;
				DialogUtils.showMessageDialog(this, getString(R.string.prompt_error), CommonUtils.stackTraceToString(err));

			}

		}

	}

}
