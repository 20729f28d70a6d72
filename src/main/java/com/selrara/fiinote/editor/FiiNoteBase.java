/*
 * Abstract base activity for the note editor. It owns the shared editor state and the helper
 * objects built in the constructor, and serves them to other code through the Refreshable,
 * TaskCallback, HistoryHost and EditorHost interfaces. Most interface methods are thin accessors
 * onto a few fields, so several differently named getters and setters share one field; for
 * example, setMargin, getTextLength and getBarY all use displayHeight. Mode changes go through the
 * abstract moveCursor. Mode 2 gates the keyboard and edit-text paths, and mode 4 gates the drawing
 * path. Messages reuse a single Toast instance.
 */
package com.selrara.fiinote.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.colorpicker.ColorPickerPopup;
import com.selrara.fiinote.commonviews.Refreshable;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.TaskCallback;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.editor.gesture.GestureLabels;
import com.selrara.fiinote.editor.gesture.GestureRecognizer;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.MessageBar;
import com.selrara.fiinote.editor.topmenu.TitleBarController;
import com.selrara.fiinote.util.AutoSaveTimer;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.HistoryHost;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

public abstract class FiiNoteBase extends Activity implements Refreshable, TaskCallback, HistoryHost, EditorHost {
	/**
	 * These delays are static and not final, so a change from any code affects every instance.
	 */
	public static int SHORT_DELAY_MS = 1000;
	public static int LONG_DELAY_MS = 6000;
	public static int SAVE_DELAY_MS = 6000;
	public static int IDLE_DELAY_MS = 11000;

	/**
	 * Subclasses assign this, not this class. applyTypeface, applyFontSize and cutOrCopy
	 * dereference it without a null check, while refresh2, onDestroy and getTextSize check for
	 * null.
	 */
	public Editor editor;
	public Editor editView, noteView;
	public CommandBar tipBar, softInput;
	/**
	 * setTextStyle shows and hides this, so a subclass must assign it before that runs.
	 */
	protected TextView pasteMenu;
	/**
	 * One reused Toast, which is null until the first message and again after dismissToast.
	 */
	private Toast toast;
	public MessageBar topMenu;
	public GestureRecognizer gestureHandler;
	public BrushPrefs brushPrefs;
	public GestureLabels gestureLabels;
	public Handler handler;
	public InputMethodManager inputMethodManager;

	/**
	 * setLineHeight writes displayWidth and getScrollY reads it. setMargin writes displayHeight,
	 * and getTextLength, getBarY and the paste-menu placement in setTextStyle read it.
	 */
	public int displayWidth, displayHeight;
	/**
	 * onConfigurationChanged refreshes hardKeyboard and isSelectionActive returns it. isNightMode
	 * returns multiSelect.
	 */
	public boolean hardKeyboard, multiSelect;

	public boolean active = true;
	/**
	 * These back isLocked, isFullscreen and isPendingUpdate. setReadOnly writes fullscreen and
	 * setLoading writes pendingUpdate.
	 */
	public boolean locked, fullscreen, pendingUpdate;
	public boolean hidingKeyboard;

	/**
	 * Starts at -1, so no check against 2 or 4 matches until a subclass sets a mode. Until then
	 * getEditText returns null and enterEditMode forces a switch. getCursorPosition, getEditMode,
	 * getMode and getToolMode all return this field.
	 */
	public int mode = -1;
	public int editMode = -1, lastMode;
	public boolean exiting;
	/**
	 * hideKeyboard sets this to 16 and getFontSize returns it.
	 */
	public int pendingFlags;

	public boolean ready;
	/**
	 * True between onTaskStart and onTaskEnd. While it is true, onNewIntent keeps the current
	 * intent.
	 */
	public boolean intentLocked;
	public boolean unusedFlagD;
	/**
	 * setWordWrap writes this and isLandscape reads it. When it is true, measureText skips
	 * recording the old font level in the undo manager.
	 */
	public boolean selectionMode;
	public boolean dirty;
	public boolean waitingForInput;

	public long lastTouchTime;

	public final ClipboardHelper clipboardHelper;
	public final EditRecorder undoManager, changeRecorder;
	public final AttachmentHelper editState;
	public final ScreenWakeLock sleepTimer;
	public final AutoSaveTimer changeTracker;
	public final ColorPickerPopup colorPickerHelper;

	/**
	 * setDocumentOffset and setWordSpacing write toolbarHeight, and getSelectionStart and
	 * getViewWidth read it. setTabWidth writes fontLevel, and applyFontSize and several int
	 * getters read it.
	 */
	public int toolbarHeight;
	public int fontLevel;
	public boolean isLandscape;
	public boolean hardwareAccelerated;
	/**
	 * getLineCount and getNextMode return defaultMode, and getScrollX returns defaultIndex.
	 */
	public int unusedP = 0, defaultMode = 3, defaultIndex = 0;

	/**
	 * Every helper receives this activity before onCreate has run. The final helper fields are
	 * assigned only here.
	 */
	public FiiNoteBase() {
		colorPickerHelper = new ColorPickerPopup(this);
		sleepTimer = new ScreenWakeLock(this);

		editState = new AttachmentHelper(this);
		// One recorder serves as both undoManager and changeRecorder, and getSelectionManager,
		// getUndoManager and getEditRecorder all return that same object.
		undoManager = changeRecorder = new EditRecorder(this);
		clipboardHelper = new ClipboardHelper(this);
		handler = new NoteMessageHandler2(this);
		changeTracker = new AutoSaveTimer(new NoteEditorCallback(this));
	}

	@Override
	public final BrushPrefs getColorPicker() {
		return brushPrefs;
	}

	@Override
	public final Editor getEditor() {
		return editor;
	}

	@Override
	public final boolean isLocked() {
		return locked;
	}

	@Override
	public final boolean isFullscreen() {
		return fullscreen;
	}

	@Override
	public final boolean isPendingUpdate() {
		return pendingUpdate;
	}

	@Override
	public final boolean isExiting() {
		return exiting;
	}

	@Override
	public final AttachmentHelper getEditState() {
		return editState;
	}

	/**
	 * This final entry point defers to the overridable applyTypeface, so subclasses can change the
	 * behaviour without changing callers.
	 */
	public final void setTypeface(Typeface typeface) {
		applyTypeface(typeface);
	}

	public void applyTypeface(Typeface typeface) {
		// While the editor state has a positive lockLevel, the requested typeface is ignored and
		// monospace is used. A null editorState falls through to the requested typeface.
		if (AppSettings.editorState != null && AppSettings.editorState.lockLevel > 0) {
			this.editor.setTypeface(Typeface.MONOSPACE);
		} else {
			this.editor.setTypeface(typeface);
		}

	}

	@Override
	public void clearSelection() {
	}

	/**
	 * Dropping the reference makes the next message build a fresh Toast through makeText.
	 */
	public final void dismissToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	public final void enterEditMode() {
		// Does nothing when already in mode 2. Otherwise it clears waitingForInput first and then
		// calls moveCursor with force true.
		if (mode != 2) {
			waitingForInput = false;
			moveCursor(2, true);
		}
	}

	@Override
	public final void setSelection(int toastTextRes, int duration) {
		// Reusing the one Toast replaces the text and duration of a message still on screen
		// instead of queueing a second toast.
		if (toast == null) {
			toast = Toast.makeText(this, toastTextRes, duration);
		} else {
			toast.setText(toastTextRes);
			toast.setDuration(duration);
		}

		toast.show();
	}

	public final void showToast(int textRes, int duration) {
		setSelection(textRes, duration);
	}

	/**
	 * Same as the resource version but for literal text. It routes through showToast, which
	 * applies the same reuse rule.
	 */
	public final void setSelection(CharSequence msg, int duration) {
		showToast(msg, duration);
	}

	/**
	 * The second argument goes to Toast unchanged as its duration value.
	 */
	public final void showToast(CharSequence msg, int seconds) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, seconds);
		} else {
			toast.setText(msg);
			toast.setDuration(seconds);
		}

		toast.show();
	}

	@Override
	public final void setTextStyle(boolean show, int offsetY, boolean hideMenu) {
		if (show) {
			// The menu and animation run only when it is not
			// already shown.
			if (this.pasteMenu.getVisibility() != View.VISIBLE) {
				if (this.clipboardHelper.checkClipState(false) != 0) {
					// The paste entry is offered only when checkClipState(false) returns nonzero.
					// Its y offset is displayHeight minus offsetY minus 90 density-scaled units,
					// floored at 0. With displayHeight 1920, offsetY 400 and density 2 it is 1920
					// - 400 - 180 = 1340, and any offsetY above 1740 gives 0.
					this.topMenu.showDefault(this.getString(android.R.string.paste), new NoteActionClickListener(this),
							(int) Math.max(0.0F, this.displayHeight - offsetY - 90.0F * AppSettings.density));
				}

				this.pasteMenu.setVisibility(View.VISIBLE);
				// Scales both axes from 0 to 1 with pivot values 0.5 and 0.5 over 250 ms.
				Animation animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, 1, 0.5F, 1, 0.5F);
				animation.setDuration(250L);
				this.pasteMenu.startAnimation(animation);
			}
		} else if (pasteMenu.getVisibility() == View.VISIBLE) {
			// Hiding does nothing when the menu is already hidden. The top menu is hidden as well
			// only when hideMenu is true.
			if (hideMenu) {
				topMenu.hide();
			}

			pasteMenu.setVisibility(View.GONE);
		}

	}

	@Override
	public final boolean isLandscape() {
		return selectionMode;
	}

	@Override
	public void refresh2() {
		// Releases the shared caches and resources in turn. The editor check lets this run before
		// a subclass has assigned an editor.
		ThumbnailCache.releaseCache();
		DrawTool.COLOR_PICKER.clearState();
		AppSettings.releaseResources();
		if (editor != null) {
			editor.releaseBitmaps();
		}

		BitmapCache.INSTANCE.recycleExcept(null, 0, null);
	}

	@Override
	public final void onTaskEnd() {
		intentLocked = false;
		active = true;
	}

	@Override
	public final void onTaskStart() {
		// Paired with onTaskEnd: while a task runs, active is false and onNewIntent stops
		// replacing the intent.
		intentLocked = true;
		active = false;
	}

	@Override
	public final void setDocumentOffset(int offset) {
		this.toolbarHeight = offset;
	}

	@Override
	public final void setLineHeight(int lineHeight) {
		this.displayWidth = lineHeight;
	}

	public final void applyImmersiveMode(boolean full) {
		// Any exception inside is caught and ignored, so callers never see a failure from this
		// method.
		try {
			// From API 19, the state lives in the decor view's system UI flags, and bit 4 is the
			// test for whether full mode is already on. The flags are rewritten only when the
			// requested state differs.
			if (Build.VERSION.SDK_INT >= 19) {
				View decorView = this.getWindow().getDecorView();
				if (full) {
					if ((decorView.getSystemUiVisibility() & 4) != 4) {
						// Adds sticky immersive plus bits 4 and 2 on top of the existing flags,
						// leaving all other bits as they were.
						decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | 4 | 2);
					}
				} else if ((decorView.getSystemUiVisibility() & 4) == 4) {
					decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY & ~4 & ~2);
				}
			} else {
				// Before API 19, the window's FLAG_FULLSCREEN is the state test. From API 14 the
				// navigation-hiding flag is set or cleared along with it.
				int flags = this.getWindow().getAttributes().flags;
				if (full) {
					if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
						this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						if (Build.VERSION.SDK_INT >= 14) {
							View decorView = this.getWindow().getDecorView();
							if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
								decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
							}
						}
					}
				} else if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					// setFlags(0, mask) clears only FLAG_FULLSCREEN and leaves the other window
					// flags alone.
					this.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					if (Build.VERSION.SDK_INT >= 14) {
						View decorView = this.getWindow().getDecorView();
						if ((decorView.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
							decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
						}
					}
				}
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Subclasses report whether their menu is showing.
	 */
	public abstract boolean isMenuVisible();

	/**
	 * Subclasses implement the actual mode switch. setMode passes force through unchanged, and
	 * enterEditMode always passes true.
	 */
	@Override
	public abstract boolean moveCursor(int targetMode, boolean force);

	@Override
	public final void setTabWidth(int tabWidth) {
		fontLevel = tabWidth;
	}

	@Override
	public final void setWordWrap(boolean wordWrap) {
		selectionMode = wordWrap;
	}

	@Override
	public final void setMargin(int margin) {
		displayHeight = margin;
	}

	@Override
	public final void setReadOnly(boolean readOnly) {
		fullscreen = readOnly;
	}

	@Override
	public final int measureText(int positionOfChar) {
		// The stored level at index 0 is read before it is replaced, for both the undo record and
		// the return value. editorState must be non-null here, unlike in setModified.
		int previousLevel = AppSettings.editorState.getFontLevel(0);
		// With selectionMode true, the change is applied without an undo record.
		if (!selectionMode) {
			undoManager.recordLineBreak(previousLevel);
		}
		AppSettings.editorState.setFontLevel(positionOfChar);
		// The new size comes from getFontLevel(fontLevel), not directly from positionOfChar. An
		// autosave is scheduled afterwards.
		applyFontSize(AppSettings.editorState.getFontLevel(fontLevel));
		changeTracker.scheduleSave();
		return previousLevel;
	}

	public final void applyFontSize(int level) {
		// The level argument is used only for the line bitmap zoom. The text size below comes from
		// the fontLevel field.
		LineBitmapCache.getSharedInstance().setZoom(this, level);
		// setTextSize(float) takes sp, so dividing by spDensity and multiplying by density cancels
		// the system font scale. For example, scale 1.0, density 2 and spDensity 2.4 give 18.33
		// sp, which renders at 44 px, the same as 22 times density.
		this.editor.setTextSize(AppSettings.editorState.getFontScale(fontLevel) * 22.0F * AppSettings.density / AppSettings.spDensity);
		if (this.editor.cellEditor != null) {
			this.editor.cellEditor.textBox.getPaint()
					.setTextSize(AppSettings.editorState.getFontScale(fontLevel) * 22.0F * AppSettings.density / AppSettings.spDensity);
		}

		// Left padding grows with the text offset times the font scale. For example, textOffset
		// 10, scale 1.5 and density 2 give (14 + 15) * 2 = 58 px. Right padding is a fixed 14 *
		// density, and top and bottom are 0.
		this.editor.setPadding(
				(int) ((14.0F + (float) this.editor.getTextOffset() * AppSettings.editorState.getFontScale(fontLevel)) * AppSettings.density), (int) (0.0F * AppSettings.density),
				(int) (14.0F * AppSettings.density), 0);
		this.editor.cursorLayer.setMode(0);
	}

	@Override
	public final void setLineNumbers(boolean lineNumbers) {
		hidingKeyboard = lineNumbers;
	}

	@Override
	public final void setHighlight(boolean highlight) {
		// The keyboard is hidden in mode 2 whatever highlight is. A failure is printed and does
		// not stop the write-session check below.
		if (mode == 2) {
			try {
				inputMethodManager.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The write session is hidden only when highlight is true, the mode is 2, and the session
		// exists and is showing.
		if (highlight && mode == 2 && editor.writeSession != null &&
				editor.writeSession.isShowing()) {
			editor.writeSession.hide();
		}

	}

	@Override
	public final void setAutoIndent(boolean value) {
		// Mode 2 routes the flag to the editor's menu handler and mode 4 to the draw handler's
		// exportSelection. Other modes ignore it.
		if (mode == 2) {
			if (!editor.menuHandler.setActive(value)) {
			}
		} else if (mode == 4) {
			editor.drawHandler.exportSelection(value);
		}
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public final int getCursorPosition() {
		return mode;
	}

	@Override
	public final int getLineCount() {
		return defaultMode;
	}

	@Override
	public final int getScrollX() {
		return defaultIndex;
	}

	@Override
	public final int getScrollY() {
		return displayWidth;
	}

	@Override
	public final int getTextLength() {
		return displayHeight;
	}

	@Override
	public final FiiEditText getEditText() {
		// Non-null only in mode 2, so callers must handle null in every other mode.
		return mode == 2 ? editor : null;
	}

	@Override
	public final int getSelectionStart() {
		return toolbarHeight;
	}

	@Override
	public final int getSelectionEnd() {
		return fontLevel;
	}

	@Override
	public final AutoSaveTimer getHistory() {
		return changeTracker;
	}

	/**
	 * Returns hidingKeyboard, the field setLineNumbers writes. It is non-final, so subclasses may
	 * override it.
	 */
	@Override
	public boolean isSaved() {
		return hidingKeyboard;
	}

	@Override
	public final void refresh() {
		exiting = true;
	}

	@Override
	public final ClipboardHelper getState() {
		return clipboardHelper;
	}

	@Override
	public final MessageBar getTopMenu() {
		return topMenu;
	}

	@Override
	public final GestureRecognizer getGestureHandler() {
		return gestureHandler;
	}

	@Override
	public final EditRecorder getSelectionManager() {
		return undoManager;
	}

	@Override
	public final ColorPickerPopup getColorPickerPanel() {
		return colorPickerHelper;
	}

	@Override
	public final EditRecorder getUndoManager() {
		return undoManager;
	}

	@Override
	public final EditRecorder getEditRecorder() {
		return undoManager;
	}

	@Override
	public final int getFontSize() {
		return pendingFlags;
	}

	@Override
	public final void hideKeyboard() {
		pendingFlags = 16;
	}

	@Override
	public final void showKeyboard() {
		enterEditMode();
	}

	@Override
	public final boolean isSelectionActive() {
		return hardKeyboard;
	}

	@Override
	public final boolean isNightMode() {
		return multiSelect;
	}

	@Override
	public final AutoSaveTimer getPreferences() {
		return changeTracker;
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Starts false and is recomputed on each configuration change delivered here. Any keyboard
		// value other than 1 sets it.
		hardKeyboard = config.keyboard != 1;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("FreeNote", "FiiNote onDestroy");
		// The autosave timer is cancelled so nothing scheduled fires after destruction. Editor
		// bitmaps are then freed if an editor was set.
		changeTracker.cancel();
		if (editor != null) {
			editor.releaseBitmaps();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Intents that arrive while a task holds intentLocked are dropped rather than queued, and
		// getIntent keeps returning the earlier one.
		if (!intentLocked) {
			setIntent(intent);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		// requestCode and permissions are not used; only grantResults reach the helper.
		CommonUtils.checkPermissionResults(this, grantResults);
	}

	public final boolean promptDeleteAll() {
		boolean shown = false;
		// Prompts only when the document has content. The return value tells the caller whether
		// the prompt appeared.
		if (AppSettings.editorState.document.size > 0) {
			this.topMenu
					.showAtBottom(this.getString(R.string.prompt_delete_all), new SaveClickListener(this), 5000, false);
			shown = true;
		}

		return shown;
	}

	@Override
	public final Editor getEditView() {
		return editor;
	}

	@Override
	public final Editor getEditorView() {
		return editor;
	}

	@Override
	public void prepareEdit() {
	}

	@Override
	public final boolean isDirty() {
		return dirty;
	}

	@Override
	public final void setModified(boolean modified) {
		// The page's own flag: the note is saved on the next autosave. dirty stays the flag that
		// holds edits back while the note is being changed elsewhere.
		if (AppSettings.editorState != null) {
			AppSettings.editorState.dirty = modified;
		}
	}

	@Override
	public final boolean isPreview() {
		return unusedFlagD;
	}

	@Override
	public final boolean handlesKeys() {
		return canUndo();
	}

	@Override
	public final void setLoading(boolean loading) {
		pendingUpdate = loading;
	}

	@Override
	public final ClipboardHelper getClipboard() {
		return clipboardHelper;
	}

	@Override
	public final MessageBar getTipView() {
		return topMenu;
	}

	@Override
	public final MessageBar pendingContent() {
		return topMenu;
	}

	@Override
	public final GestureRecognizer getGestureRecognizer() {
		return gestureHandler;
	}

	@Override
	public final ScreenWakeLock getIdleTimer() {
		return sleepTimer;
	}

	@Override
	public final ScreenWakeLock getTouchTracker() {
		return sleepTimer;
	}

	@Override
	public final AutoSaveTimer getChangeNotifier() {
		return changeTracker;
	}

	@Override
	public final AutoSaveTimer getNoteState() {
		return changeTracker;
	}

	@Override
	public final int getEditMode() {
		return mode;
	}

	@Override
	public final int getMode() {
		return mode;
	}

	@Override
	public final int getToolMode() {
		return mode;
	}

	@Override
	public final int getLastMode() {
		return lastMode;
	}

	@Override
	public final int getNextMode() {
		return defaultMode;
	}

	@Override
	public final int getEditorWidth() {
		return fontLevel;
	}

	@Override
	public final int getPageStyle() {
		return fontLevel;
	}

	@Override
	public final int getScreenDensity() {
		return fontLevel;
	}

	@Override
	public final int getBarY() {
		return displayHeight;
	}

	@Override
	public final int getViewWidth() {
		return toolbarHeight;
	}

	@Override
	public final void setWordSpacing(int width) {
		setDocumentOffset(width);
	}

	@Override
	public final int getTextSize() {
		// Returns 0 before an editor is set, and otherwise the editor's text size truncated to
		// int.
		return editor == null ? 0 : (int) editor.getTextSize();
	}

	@Override
	public final boolean setMode(int targetMode, boolean force) {
		return moveCursor(targetMode, force);
	}

	@Override
	public final void showMessage(int textRes, int duration) {
		setSelection(textRes, duration);
	}

	public final void showMessage(String text, int duration) {
		showToast(text, duration);
	}

	/** Puts the selected text on the clipboard; a cut (copy false) then takes it out. */
	@Override
	public final void cutOrCopy(boolean copy) {
		// Selection ends may come in either order. A backward selection 12..5 becomes start 5, end
		// 12.
		int start = Math.min(editor.getSelectionStart(), editor.getSelectionEnd());
		int end = Math.max(editor.getSelectionStart(), editor.getSelectionEnd());
		// A negative start or an empty range means nothing is selected, so nothing reaches the
		// clipboard.
		if (start < 0 || start == end) {
			return;
		}
		// The attachments directory is passed only when a current note exists, and null otherwise.
		String dir = AppSettings.currentNote != null ? AppSettings.currentNote.getAttachmentsDir() : null;
		clipboardHelper.copyRichText(dir, new FiiSpannableStringBuilder(editor.getText(), start, end), copy);
		// The delete runs after copyRichText has received the range, so a cut removes the text
		// only after the clipboard call returns.
		if (!copy) {
			editor.getText().delete(start, end);
		}
	}

	@Override
	public void prepareInput() {
	}

	@Override
	public void onZoomChanged() {
	}

	@Override
	public CommandBar getDialogs() {
		return null;
	}

	@Override
	public CommandBar menuManager() {
		return null;
	}

	@Override
	public TitleBarController getMenuController() {
		return null;
	}

	@Override
	public MenuScrollView getStyleToolbar() {
		return null;
	}

	@Override
	public MenuScrollView getToolbar() {
		return null;
	}
}
