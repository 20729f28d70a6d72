/*
 * Declares, without any behavior, the calls that the editor view and its helpers make back into
 * the activity hosting them: view and string lookups, getters for shared helper objects, boolean
 * and integer state queries, and void commands that change the display. findViewById is generic,
 * so T comes from the caller's assignment, and nothing checks the view's class until the result is
 * used, where a mismatch throws ClassCastException.
 */
package com.selrara.fiinote.wxapi;

import android.view.View;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.colorpicker.ColorPickerPopup;
import com.selrara.fiinote.editor.AttachmentHelper;
import com.selrara.fiinote.editor.ClipboardHelper;
import com.selrara.fiinote.editor.ScreenWakeLock;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.gesture.GestureRecognizer;
import com.selrara.fiinote.editor.topmenu.CommandBar;
import com.selrara.fiinote.editor.topmenu.MessageBar;
import com.selrara.fiinote.editor.topmenu.MenuScrollView;
import com.selrara.fiinote.editor.topmenu.TitleBarController;
import com.selrara.fiinote.util.AutoSaveTimer;

/**
 * What the editor view and its helpers need from the activity that shows it (the editor or the
 * read-only viewer).
 */
public interface EditorHost {
	<T extends View> T findViewById(int id);

	/**
	 * getString, isFinishing and onBackPressed, like findViewById above, have the signatures of
	 * Activity's own public methods, so an implementing Activity satisfies them with the methods
	 * it inherits.
	 */
	String getString(int resId);

	boolean isFinishing();

	void onBackPressed();

	BrushPrefs getColorPicker();

	/**
	 * getEditor, getEditView and getEditorView all return Editor, and nothing here says whether
	 * they return the same object; each caller therefore depends on the implementing class.
	 */
	Editor getEditor();

	Editor getEditView();

	Editor getEditorView();

	FiiEditText getEditText();

	boolean isLocked();

	boolean isFullscreen();

	boolean isPendingUpdate();

	boolean isExiting();

	boolean isLandscape();

	boolean isSaved();

	boolean isDirty();

	boolean isPreview();

	boolean isSelectionActive();

	boolean isNightMode();

	boolean isMenuVisible();

	boolean canUndo();

	boolean handlesKeys();

	AttachmentHelper getEditState();

	/**
	 * Several helper types are reachable through more than one getter (ClipboardHelper through
	 * two, EditRecorder through three, GestureRecognizer through two), with no rule here tying
	 * those results together.
	 */
	ClipboardHelper getState();

	ClipboardHelper getClipboard();

	MessageBar getTopMenu();

	MessageBar getTipView();

	CommandBar getDialogs();

	GestureRecognizer getGestureHandler();

	GestureRecognizer getGestureRecognizer();

	EditRecorder getSelectionManager();

	ColorPickerPopup getColorPickerPanel();

	EditRecorder getUndoManager();

	EditRecorder getEditRecorder();

	ScreenWakeLock getIdleTimer();

	/**
	 * Four getters return AutoSaveTimer; as with the other repeated types, the interface leaves it
	 * to the implementer whether they share one instance.
	 */
	AutoSaveTimer getHistory();

	AutoSaveTimer getPreferences();

	AutoSaveTimer getChangeNotifier();

	AutoSaveTimer getNoteState();

	MenuScrollView getStyleToolbar();

	MenuScrollView getToolbar();

	TitleBarController getMenuController();

	CommandBar menuManager();

	MessageBar pendingContent();

	ScreenWakeLock getTouchTracker();

	/** The editor's mode: 0 view, 2 text, 3 pen, 4 selection, 6 image, -1 while switching. */
	int getCursorPosition();

	int getEditMode();

	int getMode();

	int getToolMode();

	int getLineCount();

	int getLastMode();

	int getNextMode();

	int getScrollX();

	int getScrollY();

	int getTextLength();

	int getTextSize();

	int getSelectionStart();

	int getSelectionEnd();

	int getEditorWidth();

	int getPageStyle();

	int getScreenDensity();

	int getViewWidth();

	int getBarY();

	int getFontSize();

	int measureText(int positionOfChar);

	boolean moveCursor(int targetMode, boolean force);

	/**
	 * moveCursor and setMode have the same (int, boolean) shape, and the interface gives no
	 * meaning for their boolean results.
	 */
	boolean setMode(int targetMode, boolean force);

	void clearSelection();

	void cutOrCopy(boolean copy);

	void prepareInput();

	void prepareEdit();

	void onZoomChanged();

	void refresh();

	void hideKeyboard();

	void showKeyboard();

	/**
	 * setSelection, showMessage and showToast all take the same two int arguments.
	 */
	void setSelection(int toastTextRes, int duration);

	void showMessage(int textRes, int duration);

	void showToast(int textRes, int duration);

	void setTextStyle(boolean show, int offsetY, boolean hideMenu);

	/**
	 * None of the setters from here to the end has a getter of matching name in this interface, so
	 * a caller that needs a value back must keep it itself.
	 */
	void setDocumentOffset(int offset);

	void setWordSpacing(int width);

	void setLineHeight(int lineHeight);

	void setTabWidth(int tabWidth);

	void setWordWrap(boolean wordWrap);

	void setMargin(int margin);

	void setReadOnly(boolean readOnly);

	void setLineNumbers(boolean lineNumbers);

	void setHighlight(boolean highlight);

	void setAutoIndent(boolean value);

	void setLoading(boolean loading);

	void setModified(boolean modified);
}
