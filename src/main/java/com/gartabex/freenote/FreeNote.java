/*
 * Runs the main note editor screen: it builds the layout and the keyboard-style tool bars, and
 * switches among pencil modes 0 to 2, keyboard mode 6 and picture mode 7 through setMode. Keys
 * from the bars arrive in onKey, which edits the ContentView's Editable, records undo steps
 * through TextHelper and sets NoteStore.state.textDirty. The open note and its text live in the
 * static NoteStore.state, and preferences in Settings2.prefs; both are shared with the helper and
 * listener classes. applyNote picks a note, reloadEditor fills the views from it, and saveNote
 * writes dirty text and pictures back and exports an image. onCreate prepares storage and views,
 * onResume chooses the note from intents and links, and onPause saves and persists settings.
 */
package com.gartabex.freenote;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartabex.freenote.alarm.AlarmConfig;
import com.gartabex.freenote.control.DayView;
import com.gartabex.freenote.control.FileDialog;
import com.gartabex.freenote.control.FreeNoteView;
import com.gartabex.freenote.control.PasswordDialog2;
import com.gartabex.freenote.control.PreviewDialog;
import com.gartabex.freenote.control.ShortcutDialog;
import com.gartabex.freenote.control.TitleDialog;
import com.gartabex.freenote.paint.HistoryRecorder;
import com.gartabex.freenote.draw.brush.Brush;
import com.gartabex.freenote.find.DateWidget;
import com.gartabex.freenote.pencil.BitmapSpan;
import com.gartabex.freenote.pencil.CollapseSpan;
import com.gartabex.freenote.pencil.FileSpan;
import com.gartabex.freenote.pencil.IconSpan;
import com.gartabex.freenote.pencil.PencilSpan;
import com.gartabex.freenote.pencil.PencilView;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.ClipboardHelper;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteSaver;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.TextHelper;
import com.gartabex.freenote.store.Theme;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the listener for all five KeyboardView bars; only onKey does any work, and the press,
 * release, text and swipe callbacks are empty.
 */
public class FreeNote extends Activity implements KeyboardView.OnKeyboardActionListener {
	/**
	 * Ids for the options menu, given to menu.add in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_DELETE = 2;
	private static final int MENU_LINKIFY = 3;
	private static final int MENU_PHOTO = 4;
	private static final int MENU_BACKUP = 5;
	private static final int MENU_SET = 6;

	/**
	 * Share targets offered in the context menu of menuButtons[5]; onContextItemSelected handles
	 * all six in one branch after saving the note.
	 */
	private static final int MENU_MAIL = 14;
	private static final int MENU_SMS = 15;
	private static final int MENU_MMS = 16;
	private static final int MENU_SINA = 17;
	private static final int MENU_WALLPAPER = 18;

	private static final int MENU_TWITTER = 20;

	/**
	 * MENU_ALARM and the insert ids below share the options menu; the audio, video, text, picture,
	 * link and attach entries sit in its insert submenu.
	 */
	private static final int MENU_ALARM = 9;

	private static final int MENU_AUDIO = 8;
	private static final int MENU_VIDEO = 10;
	private static final int MENU_INSERT_TXT = 11;
	private static final int MENU_INSERT_PIC = 12;
	private static final int MENU_ATTACH = 13;

	/**
	 * Context menu ids for menuButtons[2], each mapped to one setMode value: 32 to 0, 33 to 1, 34
	 * to 2, 35 to 6 and 36 to 7.
	 */
	private static final int MENU_MODE0 = 32;
	private static final int MENU_MODE1 = 33;
	private static final int MENU_MODE2 = 34;
	private static final int MENU_MODE6 = 35;
	private static final int MENU_MODE7 = 36;

	/**
	 * Public and set to -1 here; no method in this class reads or writes it.
	 */
	public float initialScale = -1.0f;

	/**
	 * Filled in onCreate from the menu bar layout; button k gets menuClickListeners[k], so 0 is
	 * new, 1 list, 2 mode, 3 undo, 4 redo and 5 done or share.
	 */
	public Button[] menuButtons = new Button[6];

	private FreeNoteView noteView;
	public View titleBar;
	public ContentView contentView;
	public LinearLayout footBar;
	private FrameLayout bottomBar;
	private PencilView pencilView;
	private View selectionHint;
	private View mainLayout;

	public PicView picView;
	public FastView fastView;
	/**
	 * setMode keeps exactly one of keyBar, pencilBar, picBar and picBar2 visible; selBar depends
	 * only on the selection and the mode.
	 */
	private KeyboardView keyBar;
	private KeyboardView pencilBar;
	public KeyboardView selBar;
	public KeyboardView picBar;
	public KeyboardView picBar2;

	/**
	 * Layouts for each orientation are built on first use in layoutBars and reused after that.
	 */
	private Keyboard landQwertyKeyboard;
	private Keyboard landPicKeyboard;
	private Keyboard landSelKeyboard;
	private Keyboard landKbKeyboard;
	private Keyboard landPic2Keyboard;

	private Keyboard portSelKeyboard;
	private Keyboard portPicKeyboard;
	private Keyboard portQwertyKeyboard;
	private Keyboard portPic2Keyboard;
	private Keyboard portKbKeyboard;

	/**
	 * Set after a share intent starts; the next onResume asks for the category once, and its
	 * finally block clears the flag on every path.
	 */
	private boolean startedActivity;
	/**
	 * Edit mode and category in force when a pick request arrived; onPause writes them back to
	 * Settings2, so the stored settings match the state from before the request.
	 */
	private int savedPreviousMode;
	private int savedWriteMode;
	private long savedPickId;

	/**
	 * resumeMode, penToolResume and savedPickId hold the mode, category and note id used during a
	 * pick request; onPause fills them and onResume restores them while savedPickId is nonzero.
	 */
	private int resumeMode;
	private int penToolResume;

	/**
	 * Nonzero only while serving a GET_CONTENT or PICK intent, holding the note that was current
	 * before it; while set, delete is refused and applyColors paints button 5 red.
	 */
	public long pickedNoteId;

	private String[] modeNames;

	View menuBar;

	/**
	 * True while the selection hint replaces the pencil view; set through setSelectionMode.
	 */
	public boolean inSelection;
	public boolean landscape;
	/**
	 * Set on a storage failure; the next onPause then saves nothing and clears it, and onResume
	 * sets it before restarting itself for the same effect.
	 */
	private boolean sdFailed;
	/**
	 * Set by onActivityResult for most request codes and cleared in onPause; when set, onResume
	 * keeps the editor as it is instead of reloading it.
	 */
	private boolean resultReceived;
	private int orientationSetting;
	/**
	 * Result of NoteStore.cacheVersion in onCreate; onResume shows the rebuild dialog for 1, the
	 * overwrite dialog for any other nonzero value, then resets it to 0.
	 */
	private int cacheStatus;

	private InputMethodManager inputMethodManager;

	/**
	 * Filled by reflection in onCreate when API level 8 or higher provides ScaleGestureDetector;
	 * gestureDetector is null on older platforms or after any failure.
	 */
	public Class scaleDetectorClass;
	public Object gestureDetector;

	public AlarmManager alarmManager;

	/**
	 * -1 means no pending selection; layoutBars resets it to -1 on each relayout.
	 */
	public int pendingSelection = -1;
	public int pendingAction;
	/**
	 * True while a held delete key repeats; cleared by deleteChar and by extendSelection with p of
	 * 0 or less.
	 */
	public boolean repeatingDelete;
	public int dragMode;
	public int dragY = -1;

	private final View.OnClickListener titleClickListener = new TitleClickListener(this);

	private final View.OnClickListener categoryClickListener = new CategoryClickListener(this);

	private final View.OnClickListener dayClickListener = new DayClickListener(this);

	private final View.OnClickListener listClickListener = new ListClickListener(this);

	private final View.OnClickListener modeClickListener = new ModeClickListener(this);

	private final View.OnClickListener doneClickListener = new DoneClickListener(this);
	private final View.OnClickListener undoClickListener = new UndoClickListener(this);
	private final View.OnClickListener redoClickListener = new RedoClickListener(this);
	private final View.OnClickListener newClickListener = new NewClickListener(this);

	/**
	 * Order must match menuButtons: onCreate pairs index k of this array with button k.
	 */
	public final View.OnClickListener[] menuClickListeners = { newClickListener, listClickListener, modeClickListener,
			undoClickListener, redoClickListener, doneClickListener };

	MediaScannerConnection mediaScanner;

	/**
	 * This class posts messages 3 and 4 for D-pad moves, 5 with a key code while the editor is
	 * hidden, 8 for the delete repeat, and 10 with the scroll offset on a mode change.
	 */
	public final Handler handler = new HandlerCallback(this);

	/**
	 * Called from onResume after applyNote, so NoteStore.state.note must already be set; it shows
	 * all bars, applies the start mode and fills the editor.
	 */
	private void showMainBars() {
		// 127: all tool bars shown
		Settings2.toolState = 127;
		titleBar.setVisibility(View.VISIBLE);
		footBar.setVisibility(View.VISIBLE);
		menuBar.setVisibility(View.VISIBLE);

		// Outside a pick request the startOnKeyboard preference overrides the stored mode with
		// keyboard mode 6; init true makes setMode rebuild the bars even when the mode is
		// unchanged.
		if (pickedNoteId == 0) {
			setMode(Settings2.prefs.startOnKeyboard ? 6 : Settings2.prefs.editMode, true);
		} else {
			setMode(Settings2.prefs.editMode, true);
		}

		final Note note = NoteStore.state.note;
		// 3: locked note
		if (note.kind == 3 && !Settings2.prefs.passwordChecked) {
			// While the password is asked, the editor shows the note found for the category value,
			// with 3 replaced by 1, rather than the locked note's content.
			applyNote(NoteStore.findNote(Settings2.prefs.category == 3 ? 1 : Settings2.prefs.category));
			reloadEditor();
			contentView.focus = true;

			// PasswordCallback receives the locked note; the dialog uses the prompt title and the
			// password_sec message.
			new PasswordDialog2(this, new PasswordCallback(this, note), R.string.prompt, R.string.password_sec).show();
		} else {
			reloadEditor();
			contentView.focus = true;
		}
	}

	// modes 0..2: pencil modes, 6: keyboard, 7: picture
	private void setMode(final int mode, final boolean init) {
		// With init false, asking for the current mode does nothing; init true, used only by
		// showMainBars, always reapplies bars, hints and labels.
		if (!init && Settings2.prefs.editMode == mode) {
			return;
		}
		// Drawing cache stays enabled only in picture mode 7; modes 0 through 6 set
		// willNotCacheDrawing.
		contentView.setWillNotCacheDrawing(mode <= 6);

		// The scroll offset is posted as arg1 of message 10 before any view changes, so the
		// handler gets the position from before the switch.
		if (!init) {
			final int sy = contentView.getScrollY();
			handler.sendMessage(handler.obtainMessage(10, sy, 0));
		}

		if (mode == 6) {
			picBar.setVisibility(View.INVISIBLE);
			picBar2.setVisibility(View.INVISIBLE);
			pencilBar.setVisibility(View.INVISIBLE);
			pencilView.setVisibility(View.INVISIBLE);
			keyBar.setVisibility(View.VISIBLE);

			if (Settings2.prefs.showHints) {
				contentView.setHint(R.string.keyboardHint);
			}

			// The tip toast appears only when the user switches to keyboard mode by hand, with
			// startOnKeyboard off and the tool state at 127.
			if (!Settings2.prefs.startOnKeyboard && Settings2.toolState == 127
					&& Settings2.prefs.editMode != 127 && !init) {
				Toast.makeText(this, R.string.prompt_keyboard_tip, Toast.LENGTH_SHORT).show();
			}

			contentView.setCursorVisible(true);
			contentView.setVerticalScrollBarEnabled(true);
		} else if (mode == 7) {
			pencilBar.setVisibility(View.INVISIBLE);
			// picBar2 replaces picBar while picView holds a layer.
			if (picView.layer != null) {
				picBar.setVisibility(View.INVISIBLE);
				picBar2.setVisibility(View.VISIBLE);
			} else {
				picBar2.setVisibility(View.INVISIBLE);
				picBar.setVisibility(View.VISIBLE);
			}
			keyBar.setVisibility(View.INVISIBLE);
			pencilView.setVisibility(View.VISIBLE);

			contentView.setVerticalScrollBarEnabled(false);
			contentView.setCursorVisible(false);

			// 112: brush not created yet
			if (Theme.picLayer.brush.kind == 112) {
				// Builds the picture brush on first use from the saved brush type, sets the width
				// only when it is positive, then the color; apply() comes after all settings.
				// loadCurrentNote repeats this step.
				Theme.picLayer.brush = Brush.create(Settings2.prefs.picPenBrush, null);
				if (Settings2.prefs.brushWidth > 0) {
					Theme.picLayer.brush.setWidth((float) Settings2.prefs.brushWidth);
				}
				Theme.picLayer.brush.setColor(Settings2.prefs.picPenColor);
				Theme.picLayer.brush.apply();
			}

			if (Settings2.prefs.showHints) {
				contentView.setHint("");
			}
		} else {
			keyBar.setVisibility(View.INVISIBLE);

			picBar.setVisibility(View.INVISIBLE);
			picBar2.setVisibility(View.INVISIBLE);

			// The pen tool resets to 0 when entering mode 2 from mode 0 or 1, or when leaving mode
			// 2 for another pencil mode; moves between modes 0 and 1 keep it.
			if (mode == 2) {
				if (Settings2.prefs.editMode == 0 || Settings2.prefs.editMode == 1) {
					Settings2.setPenTool(0);
				}
			} else if (Settings2.prefs.editMode == 2) {
				Settings2.setPenTool(0);
			}

			pencilView.setVisibility(View.VISIBLE);
			pencilBar.setVisibility(View.VISIBLE);

			if (Settings2.prefs.showHints) {
				if (mode == 0) {
					contentView.setHint(R.string.pencil0Hint);
				} else if (mode == 1) {
					contentView.setHint(R.string.pencil1Hint);
				} else if (mode == 2) {
					contentView.setHint(R.string.pencil2Hint);
				}
			}

			contentView.setCursorVisible(true);
			contentView.setVerticalScrollBarEnabled(false);
		}
		// softKeyMode 3 puts a mode label on button 0 and mode 4 on button 1: pencil modes 0 to 2
		// show menu_ty, and any other mode shows menu_sx.
		if (Settings2.prefs.softKeyMode == 3 || Settings2.prefs.softKeyMode == 4) {
			int k = Settings2.prefs.softKeyMode == 3 ? 0 : 1;
			if (mode <= 2) {
				menuButtons[k].setText(R.string.menu_ty);
			} else {
				menuButtons[k].setText(R.string.menu_sx);
			}
		}

		// The mode is stored before updateUndoRedo, which reads editMode to choose between the
		// picture history and the text history counts.
		Settings2.setEditMode(mode);
		updateUndoRedo();

		// The selection bar appears only for a nonempty selection and never in picture mode.
		if (mode != 7 && contentView.getSelectionStart() != contentView.getSelectionEnd()) {
			selBar.setVisibility(View.VISIBLE);
		} else {
			selBar.setVisibility(View.INVISIBLE);
		}

		// A mode with no entry in the writeModes array leaves button 2's label unchanged.
		if (Settings2.prefs.editMode < modeNames.length) {
			menuButtons[2].setText(modeNames[Settings2.prefs.editMode]);
		}

		picView.invalidate();
	}

	/**
	 * Does nothing without a current note. For kind 5 notes it runs the cancel listener at once
	 * with a null dialog, so callers carry on as if the user had dismissed the question.
	 */
	private void showCategoryDialog(final DialogInterface.OnCancelListener listener) {
		if (NoteStore.state.note == null) {
			return;
		}
		if (NoteStore.state.note.kind == 5) {
			if (listener != null) {
				listener.onCancel(null);
			}
			return;
		}

		new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, new CategoryOkListener(this))
				.setNegativeButton(android.R.string.cancel, new CategoryCancelListener(this)).setCancelable(true)
				.setOnCancelListener(listener).setTitle(R.string.prompt).setMessage(R.string.prompt_mail_ctgry).show();
	}

	/**
	 * Static entry points that let the separate listener classes reach private members of this
	 * activity.
	 */
	static void refreshCategoryView(final TextView view) {
		updateCategoryView(view);
	}

	static void askCategory(final FreeNote note, final DialogInterface.OnCancelListener listener) {
		note.showCategoryDialog(listener);
	}

	static void backupTo(final FreeNote note, final File file) {
		note.backupToFile(file);
	}

	/**
	 * Copies the whole data directory into file; any failure shows a save error toast and nothing
	 * is thrown.
	 */
	private void backupToFile(final File file) {
		try {
			BitmapLoader.copyFile(new File(Settings2.dataDir), file);
			BitmapLoader.showInfo(this, R.string.prompt, R.string.prompt_backup_ok);
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_save_err, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Returns false when file does not decode as an image or the copy fails, and true otherwise,
	 * even when the later save fails and the storage failure dialog appears instead.
	 */
	private boolean importImage(final File file, final boolean thumbnail) {
		final Bitmap bmp = BitmapLoader.loadBitmap(file);
		if (bmp == null) {
			return false;
		}

		// The bitmap is decoded only to prove the file is an image and is freed at once.
		bmp.recycle();

		// Backgrounds live in the bg folder of the data directory; a file already at that place is
		// not copied onto itself.
		final File dir = new File(Settings2.dataDir + "bg");
		dir.mkdir();

		final File temp = new File(dir, file.getName());
		if (file.compareTo(temp) != 0) {
			try {
				BitmapLoader.copyFile(file, temp);
			} catch (final Exception ex) {
				return false;
			}
		}

		NoteStore.state.note.bgName = file.getName();
		NoteStore.state.note.bgTiled = thumbnail;
		// Choosing the default background stores null, so the note follows the default rather than
		// naming the file.
		if (NoteStore.state.note.bgName.equals(Settings2.prefs.defaultBgName)) {
			NoteStore.state.note.bgName = null;
		}
		applyColors();

		try {
			// saveNote(true) saves the note record and exports the image; a save error skips the
			// second NoteStore.save below.
			saveNote(true);
		} catch (final Exception ex) {
			showSdFailure();
			return true;
		}

		final Note note = NoteStore.state.note;
		NoteStore.save(note);

		return true;
	}

	/**
	 * Locked category 3 is shown in red; every other category uses the theme foreground.
	 */
	private static void updateCategoryView(final TextView textView) {
		if (Settings2.prefs.category == 3) {
			textView.setTextColor(Color.RED);
		} else {
			textView.setTextColor(Theme.fgColor);
		}
		textView.setText(Settings2.categoryName(Settings2.prefs.category));
	}

	/**
	 * Drives the held-delete repeat, with p as the selection end: p 1 selects back to 0 and
	 * deletes; a larger p extends the selection to p - 1, sets repeatingDelete and posts message 8
	 * after 120 ms; p 0 or less stops the repeat. Example: a caret at 5 extends to 4, then the
	 * next step is scheduled.
	 */
	private void extendSelection(final int p) {
		// Any queued repeat step is dropped first, so at most one message 8 is pending.
		handler.removeMessages(8);

		if (p == 1) {
			try {
				contentView.extendSelection(0);
			} catch (final Exception ex) {
			}
			deleteChar();
		} else if (p > 0) {
			repeatingDelete = true;

			try {
				contentView.extendSelection(p - 1);
			} catch (final Exception ex) {
			}
			handler.sendMessageDelayed(handler.obtainMessage(8), 120);
		} else {
			repeatingDelete = false;
		}
	}

	/**
	 * Clears pending saves and resets noteStamp before rebuilding the store, then opens the note
	 * found for the current category and confirms with a dialog.
	 */
	static void rebuildNotes(final FreeNote note) {
		NoteSaver.clear();
		Settings2.noteStamp = 0;
		NoteStore.rebuild(note);
		note.applyNote(NoteStore.findNote(Settings2.prefs.category));
		note.reloadEditor();
		BitmapLoader.showInfo(note, R.string.prompt, R.string.prompt_rebuild_ok);
	}

	/**
	 * mode 2 attaches the note's jpg, named by note id in the data directory, with a default body;
	 * mode 1 sends the trimmed text; any other mode sends only a subject.
	 */
	private void shareNote(final int mode) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		if (mode == 2) {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg")));
			intent.setType("image/jpeg");
		} else {
			intent.setType("text/plain");
		}
		if (mode == 1) {
			intent.putExtra(Intent.EXTRA_TEXT, NoteStore.state.text.toString().trim());
		} else if (mode == 2) {
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.prompt_def_mail));
		}
		// The note title becomes the subject when it is set; without a title only mode 2 gets the
		// default subject.
		if (NoteStore.state.note.title == null || NoteStore.state.note.title.length() <= 0) {
			if (mode == 2) {
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prompt_def_mail));
			}
		} else {
			intent.putExtra(Intent.EXTRA_SUBJECT, NoteStore.state.note.title);
		}

		// launchingExternal is set before startActivity, so onPause keeps passwordChecked; it is
		// reset when no app can take the intent.
		try {
			Settings2.prefs.launchingExternal = true;
			startActivity(intent);
			startedActivity = true;
		} catch (final Exception ex) {
			Settings2.prefs.launchingExternal = false;
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows every category in a single-choice list with the current one checked;
	 * SequenceChoiceListener receives the same array.
	 */
	final void showModeDialog() {
		final String[] custom = Settings2.prefs.customCategories;
		CharSequence[] seq;
		if (custom != null) {
			// With c custom names the list has c + 6 slots: fixed labels 0 to 2 first, custom
			// names at 3 to c + 2, then labels 4, 5 and 3 in the last three slots.
			seq = new CharSequence[custom.length + 6];
			for (int k = 0; k < custom.length; k++) {
				seq[k + 3] = custom[k];
			}
		} else {
			seq = new CharSequence[6];
		}
		seq[0] = Settings2.categoryLabels[0];
		seq[1] = Settings2.categoryLabels[1];
		seq[2] = Settings2.categoryLabels[2];
		// Filled from the end, so the last three slots stay correct for any custom count,
		// including none.
		seq[seq.length - 1] = Settings2.categoryLabels[3];
		seq[seq.length - 2] = Settings2.categoryLabels[5];
		seq[seq.length - 3] = Settings2.categoryLabels[4];

		// map the category code to its position in the list
		int n = Settings2.prefs.category;
		if (n == 3) {
			n = seq.length - 1;
		} else if (n == 5) {
			n = seq.length - 2;
		} else if (n == 4) {
			n = seq.length - 3;
		} else if (n == 1) {
			n = 1;
		} else if (n == 2) {
			n = 2;
		} else {
			// Custom codes start at 10 and sit at index code - 7: with two custom names, code 10
			// is index 3 and code 11 is index 4. Any other code below 10 checks the first entry.
			if (n < 10) {
				n = 0;
			} else {
				n -= 7;
			}
		}

		new AlertDialog.Builder(this).setSingleChoiceItems(seq, n, new SequenceChoiceListener(this, seq)).setCancelable(true)
				.show();
	}

	/**
	 * launchingExternal is set before the start, which keeps the password state through the next
	 * onPause.
	 */
	final void openBrowser() {
		Settings2.prefs.launchingExternal = true;
		final Intent intent = new Intent(this, BrowserActivity.class);
		startActivity(intent);
	}

	/**
	 * Saves the current note, reloads the store and opens the default note of the category;
	 * category 2 switches to 1 first. Without mounted storage the failure dialog appears and the
	 * open note stays.
	 */
	final void loadCurrentNote() {
		if (Settings2.prefs.category == 2) {
			Settings2.setCategory(1);

			final TextView textView = (TextView) findViewById(R.id.category);
			updateCategoryView(textView);
		}

		try {
			// An unmounted card is turned into an exception so it takes the same path as a failed
			// save.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				throw new Exception();
			}
			saveNote(false);
		} catch (final Exception ex) {
			showSdFailure();
			return;
		}

		// The store is reloaded before the default note is looked up, so the lookup sees the state
		// just saved.
		NoteStore.reload();
		final Note n = Settings2.defaultNote(Settings2.prefs.category);
		applyNote(n);

		// Picture mode needs a brush before reloadEditor draws, so a missing brush is built here
		// as setMode does.
		if (Settings2.prefs.editMode == 7) {
			if (Theme.picLayer.brush.kind == 112) {
				Theme.picLayer.brush = Brush.create(Settings2.prefs.picPenBrush, null);
				if (Settings2.prefs.brushWidth > 0) {
					Theme.picLayer.brush.setWidth((float) Settings2.prefs.brushWidth);
				}
				Theme.picLayer.brush.setColor(Settings2.prefs.picPenColor);
				Theme.picLayer.brush.apply();
			}
		}

		reloadEditor();
	}

	// 0: empty, 1: plain text, 2: has pictures or handwriting
	final int selectionKind() {
		int p;
		if (picView.picBitmap != null) {
			p = 2;
		} else if (NoteStore.state.text == null) {
			p = 0;
		} else {
			final int len = NoteStore.state.text.length();
			if (len == 0) {
				p = 0;
			} else {
				// One PencilSpan anywhere in the text is enough for kind 2; a picture bitmap
				// settles it before the text is checked.
				if (NoteStore.state.text.getSpans(0, len, PencilSpan.class).length == 0) {
					p = 1;
				} else {
					p = 2;
				}
			}
		}
		return p;
	}

	/**
	 * The camera writes to a fixed test.jpg on external storage; onActivityResult with code 2
	 * reads it back and deletes it.
	 */
	private void takePhoto() {
		try {
			Settings2.prefs.launchingExternal = true;
			final Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			// Any earlier test.jpg at that path can be overwritten by the camera.
			final File file = new File(Environment.getExternalStorageDirectory(), "test.jpg");
			it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			startActivityForResult(it, 2);
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			Settings2.prefs.launchingExternal = false;
		}
	}

	/**
	 * Request code 3: the media store path of the chosen image goes to insertBitmap, which embeds
	 * it or puts it on the picture layer.
	 */
	private void pickImage() {
		final int code = 3;
		final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			Settings2.prefs.launchingExternal = true;
			startActivityForResult(intent, code);
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			Settings2.prefs.launchingExternal = false;
		}
	}

	/**
	 * Request code 10; the result is inserted as a file span with the video icon.
	 */
	private void recordVideo() {
		final Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Quality 0 asks the recorder for its low quality setting.
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		try {
			Settings2.prefs.launchingExternal = true;
			startActivityForResult(intent, 10);
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			Settings2.prefs.launchingExternal = false;
		}
	}

	/**
	 * Request code 9; the result is inserted as a file span with the audio icon.
	 */
	private void recordAudio() {
		final Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		try {
			Settings2.prefs.launchingExternal = true;
			startActivityForResult(intent, 9);
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			Settings2.prefs.launchingExternal = false;
		}
	}

	/**
	 * Returns the first numbered folder that does not exist yet: if 0 and 1 are taken, the path
	 * with 2 is returned. The folder is not created here.
	 */
	private static File backupFolder() {
		int k = 0;
		for (;; k++) {
			final File file = new File(Environment.getExternalStorageDirectory() + "/freenote_backup/" + k + "/freenote");
			if (!file.exists()) {
				return file;
			}
		}
	}

	/**
	 * landscape and screenLong come from the display size: 800 x 480 gives landscape true and
	 * screenLong 800.
	 */
	private void updateScreenSize() {
		final Display display = getWindowManager().getDefaultDisplay();
		Settings2.screenWidth = display.getWidth();
		Settings2.screenHeight = display.getHeight();
		landscape = Settings2.screenWidth > Settings2.screenHeight;
		Settings2.screenLong = landscape ? Settings2.screenWidth : Settings2.screenHeight;
	}

	/**
	 * Fallback save used when storage fails or the activity finishes: it writes the text through
	 * NoteStore.saveText and flushes the cache, but exports no image.
	 */
	private void saveTextToNote() {
		if (contentView != null) {
			// Text counts as changed when flagged dirty, when there was none and the editor has
			// some, or when the strings differ; span-only edits are caught only by the dirty flag.
			if (NoteStore.state.textDirty || (NoteStore.state.text == null && contentView.getText().length() > 0)
					|| (NoteStore.state.text != null && !contentView.getText().toString().equals(NoteStore.state.text.toString()))) {
				NoteStore.state.text = new SpannableStringBuilder(contentView.getText());
				final Note note = NoteStore.state.note;
				NoteStore.save(note);
				NoteStore.saveText(this, note, NoteStore.state.text);
				NoteStore.state.textDirty = false;
			}
			// The cache is written only when it exists and is marked dirty, and the mark is
			// cleared after the write.
			if (NoteStore.cacheDirty) {
				if (NoteStore.cache != null) {
					NoteStore.saveAll(this);
					NoteStore.cacheDirty = false;
				}
			}
		}
	}

	/**
	 * Moves menuBar and bottomBar between the landscape and portrait containers and assigns the
	 * matching keyboard layouts; a failure in any single remove or add is ignored and the rest
	 * still runs.
	 */
	private void layoutBars() {
		// Returns early when onCreate stopped before inflating the menu bar, for example after a
		// storage failure.
		if (menuBar == null) {
			return;
		}
		// Each relayout clears any pending selection and shows all bars with tool state 127.
		pendingSelection = -1;
		Settings2.toolState = 127;
		titleBar.setVisibility(View.VISIBLE);
		footBar.setVisibility(View.VISIBLE);
		menuBar.setVisibility(View.VISIBLE);

		final LinearLayout footBar2 = (LinearLayout) findViewById(R.id.footbar2);
		// Landscape puts the bottom bar at the front of footbar2 and the menu bar at the front of
		// titlebar2; portrait puts them back under footbar and menuContent.
		if (landscape) {
			try {
				final LinearLayout content = (LinearLayout) findViewById(R.id.menuContent);
				content.removeView(menuBar);
			} catch (final Exception ex) {
			}
			try {
				if (bottomBar.getParent() == footBar) {
					footBar.removeView(bottomBar);
				}
			} catch (final Exception ex) {
			}
			// Landscape widths come from screenLong: 6/11 for the bottom bar and 7/11 for the menu
			// bar, so 800 gives 436 and 509 px.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Settings2.screenLong * 6 / 11,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomBar.setLayoutParams(lp);

			// Landscape layouts are created together on first need; the null check on one of them
			// stands for all five.
			if (landPicKeyboard == null) {
				landPicKeyboard = new Keyboard(this, R.xml.pic_land);
				landSelKeyboard = new Keyboard(this, R.xml.sel_land);
				landPic2Keyboard = new Keyboard(this, R.xml.pic2_land);
				landQwertyKeyboard = new Keyboard(this, R.xml.qwerty_land);
				landKbKeyboard = new Keyboard(this, R.xml.kb_land);
			}

			picBar.setKeyboard(landPicKeyboard);
			selBar.setKeyboard(landSelKeyboard);
			picBar2.setKeyboard(landPic2Keyboard);
			pencilBar.setKeyboard(landQwertyKeyboard);
			keyBar.setKeyboard(landKbKeyboard);

			try {
				footBar2.addView(bottomBar, 0);
			} catch (final Exception ex) {
			}

			// The menu bar height is barHeight, 37 dp as set in onCreate, in both orientations.
			lp = new LinearLayout.LayoutParams(Settings2.screenLong * 7 / 11, (int) Settings2.barHeight);
			menuBar.setLayoutParams(lp);
			try {
				final LinearLayout content = (LinearLayout) findViewById(R.id.titlebar2);
				content.addView(menuBar, 0);
			} catch (final Exception ex) {
			}
		} else {
			try {
				final LinearLayout content = (LinearLayout) findViewById(R.id.titlebar2);
				content.removeView(menuBar);
			} catch (final Exception ex) {
			}
			try {
				if (bottomBar.getParent() == footBar2) {
					footBar2.removeView(bottomBar);
				}
			} catch (final Exception ex) {
			}
			// Portrait gives both bars the full width.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			bottomBar.setLayoutParams(lp);

			if (portPicKeyboard == null) {
				portSelKeyboard = new Keyboard(this, R.xml.sel_port);
				portPicKeyboard = new Keyboard(this, R.xml.pic_port);
				portPic2Keyboard = new Keyboard(this, R.xml.pic2_port);
				portQwertyKeyboard = new Keyboard(this, R.xml.qwerty_port);
				portKbKeyboard = new Keyboard(this, R.xml.kb_port);
			}

			selBar.setKeyboard(portSelKeyboard);
			picBar.setKeyboard(portPicKeyboard);
			picBar2.setKeyboard(portPic2Keyboard);
			pencilBar.setKeyboard(portQwertyKeyboard);
			keyBar.setKeyboard(portKbKeyboard);

			try {
				footBar.addView(bottomBar);
			} catch (final Exception ex) {
			}

			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) Settings2.barHeight);
			menuBar.setLayoutParams(lp);
			try {
				final LinearLayout content = (LinearLayout) findViewById(R.id.menuContent);
				content.addView(menuBar, 0);
			} catch (final Exception ex) {
			}
		}
	}

	/**
	 * During a pick request deletion is refused with a toast; otherwise DeleteOkListener runs
	 * after the user confirms.
	 */
	private void confirmDelete() {
		// pickedNoteId is nonzero only while a GET_CONTENT or PICK request is served.
		if (pickedNoteId != 0) {
			Toast.makeText(this, R.string.prompt_pick_intent, Toast.LENGTH_LONG).show();
		} else {
			new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, new DeleteOkListener(this))
					.setNegativeButton(android.R.string.cancel, new DeleteCancelListener(this)).setCancelable(true)
					.setTitle(R.string.prompt).setMessage(R.string.prompt_del_current).show();
		}
	}

	/**
	 * Deletes the selection, or with a caret the character before it; ends are ordered and clamped
	 * at 0 so a backward selection works. Example: selection 7 to 3 deletes 3 to 7 and records a
	 * delete at 3. Also ends any delete repeat.
	 */
	public final void deleteChar() {
		repeatingDelete = false;

		final Editable content = contentView.getText();
		final int a = contentView.getSelectionStart();
		final int b = contentView.getSelectionEnd();

		final int min = Math.min(a, b);
		final int max = Math.max(a, b);

		// A negative selection value is treated as 0.
		final int st = min < 0 ? 0 : min;
		final int en = max < 0 ? 0 : max;

		if (en > st) {
			// Collapsing the selection to its end before the replace leaves the caret at st
			// afterwards.
			Selection.setSelection(content, en);
			content.replace(st, en, "");

			if (TextHelper.recordEdit(content, 1, st)) {
				updateUndoRedo();
			}

			NoteStore.state.textDirty = true;
		} else if (en > 0) {
			try {
				content.delete(en - 1, en);
				if (TextHelper.recordEdit(content, 1, en - 1)) {
					updateUndoRedo();
				}
			} catch (final Exception ex) {
			}
			NoteStore.state.textDirty = true;
		}
	}

	/**
	 * Replaces the selection, or inserts at the caret, with the single char for code; the undo
	 * record points just past it at st + 1.
	 */
	public final void insertChar(final int code) {
		final Editable content = contentView.getText();
		final int selStart = contentView.getSelectionStart();
		final int selEnd = contentView.getSelectionEnd();

		final int s0 = Math.min(selStart, selEnd);
		final int s1 = Math.max(selStart, selEnd);

		final int st = s0 < 0 ? 0 : s0;
		final int en = s1 < 0 ? 0 : s1;
		Selection.setSelection(content, en);
		content.replace(st, en, String.valueOf((char) code));

		// recordEdit returns true when the undo counts change, and only then are the button labels
		// refreshed.
		if (TextHelper.recordEdit(content, 2, st + 1)) {
			updateUndoRedo();
		}
		NoteStore.state.textDirty = true;
	}

	/**
	 * Makes note current and clears the cached text, so the next reloadEditor loads it from the
	 * store.
	 */
	public final void applyNote(final Note note) {
		// A null note falls back to the default note of the current category and resets noteStamp.
		final Note n = note == null ? Settings2.defaultNote(Settings2.prefs.category) : note;
		if (note == null) {
			Settings2.noteStamp = 0;
		}
		Settings2.setPickedId(n.id);
		NoteStore.state.note = n;
		NoteStore.state.textDirty = false;
		NoteStore.state.text = null;
		// Notes with an alarm are saved at once through NoteSaver.
		if (n.alarm != null) {
			NoteSaver.save(this, NoteStore.state);
		}
	}

	/**
	 * Same as insertChar for any CharSequence, including the one-char span builders used for
	 * pictures and attachments; the undo position is st plus the inserted length.
	 */
	public final void insertText(final CharSequence text) {
		final Editable content = contentView.getText();
		final int s0 = contentView.getSelectionStart();
		final int s1 = contentView.getSelectionEnd();

		final int st = Math.min(s0, s1) < 0 ? 0 : Math.min(s0, s1);
		final int en = Math.max(s0, s1) < 0 ? 0 : Math.max(s0, s1);

		Selection.setSelection(content, en);
		content.replace(st, en, text);
		if (TextHelper.recordEdit(content, 3, st + text.length())) {
			updateUndoRedo();
		}

		NoteStore.state.textDirty = true;
	}

	/**
	 * With content, sends the default prefix followed by content; without it, sends the title and
	 * the text joined by a comma, leaving out either part when empty.
	 */
	public final void sendAsText(final String content) {
		final Intent it = new Intent(Intent.ACTION_SEND);
		final StringBuilder s = new StringBuilder();
		// When both title and text are empty, no text extra is added at all.
		if (content != null) {
			s.append(getString(R.string.prompt_def_sms));
			s.append(content);
		} else {
			if (NoteStore.state.note.title != null && NoteStore.state.note.title.length() > 0) {
				s.append(NoteStore.state.note.title);
			}
			if (NoteStore.state.text != null && NoteStore.state.text.length() > 0) {
				if (s.length() > 0) {
					s.append(',');
				}
				s.append(NoteStore.state.text.toString());
			}
		}

		it.setType("text/plain");
		if (s.length() > 0) {
			it.putExtra(Intent.EXTRA_TEXT, s.toString());
		}
		try {
			Settings2.prefs.launchingExternal = true;
			startActivity(it);
			startedActivity = true;
		} catch (final Exception ex) {
			Settings2.prefs.launchingExternal = false;
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Embeds small images from files in the text, others go to the picture layer through mode 7.
	 * Example: a 48 px high, 10 KB file image is inserted inline, while a camera photo (path null)
	 * goes to the layer.
	 */
	public final void insertBitmap(final String path, final Bitmap newBmp) {
		// small images from files are embedded in the text, others go to the picture layer
		if (path == null || newBmp.getHeight() > 64) {
			setMode(7, false);
			picView.addBmp(newBmp);
			return;
		}

		final File file = new File(path);
		// Files of 32767 bytes or more also go to the picture layer.
		if (file.length() >= 32767) {
			setMode(7, false);
			picView.addBmp(newBmp);
			return;
		}
		try {
			// U+FFFC, the object replacement character, carries the BitmapSpan that draws the
			// image in the text.
			final String text = "\ufffc";
			final SpannableStringBuilder builder = new SpannableStringBuilder(text);

			final BitmapSpan span = new BitmapSpan(newBmp, file);
			builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			insertText(builder);
			// Save errors after an inline insert are ignored; the text stays dirty for the next
			// save.
			saveNote(false);
		} catch (final Exception ex) {
		}
	}

	/**
	 * longClick selects longPressAction, otherwise softKeyMode. 0 asks which action to use, 1 and
	 * 2 toggle picture or keyboard mode, 3 loads the category's note, 4 opens the browser, 5
	 * finishes, 6 and 7 record audio or video; other values do nothing.
	 */
	public final void runMenuAction(final boolean longClick) {
		final int n = longClick ? Settings2.prefs.longPressAction : Settings2.prefs.softKeyMode;
		switch (n) {
		case 0: {
			final String[] items = getResources().getStringArray(R.array.custom_list);
			new AlertDialog.Builder(this)
					.setTitle(longClick ? R.string.custom_press_msg : R.string.custom_msg)
					.setSingleChoiceItems(items, longClick ? Settings2.prefs.longPressAction : Settings2.prefs.softKeyMode,
							new CustomChoiceListener(this, longClick)).setCancelable(true).show();
			break;
		}
		// Leaving picture or keyboard mode goes to the configured mode picMenuAction or
		// kbMenuAction, not to the previous mode.
		case 1:
			if (Settings2.prefs.editMode != 7) {
				setMode(7, false);
			} else {
				setMode(Settings2.prefs.picMenuAction, false);
			}
			break;
		case 2:
			if (Settings2.prefs.editMode != 6) {
				setMode(6, false);
			} else {
				setMode(Settings2.prefs.kbMenuAction, false);
			}
			break;
		case 3:
			loadCurrentNote();
			break;
		case 4:
			openBrowser();
			break;
		case 5:
			finish();
			break;
		case 6:
			recordAudio();
			break;
		case 7:
			recordVideo();
			break;
		}
	}

	/**
	 * Lays the note text out at width and draws it through drawLayoutToFile, or draws only the
	 * picture layer when there is no text.
	 */
	public final boolean drawNote(final Canvas c, final Bitmap bmp, final int width, final String file, final boolean picMode,
			final boolean scale) {
		final boolean result;
		if (NoteStore.state.text != null) {
			final TextPaint p = contentView.getPaint();
			// Scaling applies only when requested, preferences are loaded, and scaledTextSize is
			// positive and differs from the editor's text size.
			if (scale && Settings2.prefs != null && Settings2.prefs.scaledTextSize > 0
					&& Settings2.prefs.scaledTextSize != p.getTextSize()) {
				final Matrix matrix = new Matrix();
				final float r = Settings2.prefs.scaledTextSize / p.getTextSize();
				matrix.setScale(r, r);
				c.setMatrix(matrix);
				// The layout is widened by 1/r so it fills width after scaling: scaled size 20
				// over text size 40 gives r 0.5, and a 480 px width lays out at 960 px.
				final int adjust = (int) (width / r);
				result = drawLayoutToFile(c, bmp, new StaticLayout(NoteStore.state.text, p, adjust,
						Layout.Alignment.ALIGN_NORMAL, 1.1f, 0.0f, true), file, picMode);
			} else {
				result = drawLayoutToFile(c, bmp, new StaticLayout(NoteStore.state.text, p, width,
						Layout.Alignment.ALIGN_NORMAL, 1.1f, 0.0f, true), file, picMode);
			}
		} else {
			result = drawLayoutToFile(c, bmp, null, file, picMode);
		}
		return result;
	}

	/**
	 * c must draw into bmp: the picture layer is painted first and the text over it, then bmp is
	 * written as PNG in picMode or JPEG otherwise at quality 100. Returns false on any failure,
	 * and the stream is closed in every case.
	 */
	public final boolean drawLayoutToFile(final Canvas c, final Bitmap bmp, final StaticLayout layout, final String file,
			final boolean picMode) {
		// Without a picture bitmap only the text is drawn, onto whatever bmp already holds.
		if (picView.picBitmap != null) {
			c.drawBitmap(picView.picBitmap, 0, 0, null);
		}

		BufferedOutputStream out = null;

		try {
			if (layout != null) {
				layout.draw(c);
			}

			out = new BufferedOutputStream(new FileOutputStream(file));

			// Quality 100 is the highest setting; PNG ignores the value.
			bmp.compress(picMode ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
		} catch (final Exception ex) {
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (final Exception ex) {
			}
		}

		return true;
	}

	/**
	 * Finishes the activity when the note's jpg does not exist; otherwise connects a media scanner
	 * whose listener receives the file.
	 */
	public final void scanSavedImage() {
		final File file = new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg");
		if (!file.exists()) {
			finish();
			return;
		}

		final MediaScanListener listener = new MediaScanListener(this, file);

		mediaScanner = new MediaScannerConnection(this, listener);
		mediaScanner.connect();
	}

	/**
	 * Save failures are ignored here; the share goes ahead with whatever is already on disk.
	 */
	public final void shareWith(final int p) {
		try {
			saveNote(false);
		} catch (final Exception ex) {
		}
		shareNote(p);
	}

	/**
	 * Leaving selection mode shows the pencil view again only in pencil modes 0 to 2.
	 */
	public final void setSelectionMode(final boolean inSelection) {
		this.inSelection = inSelection;
		if (inSelection) {
			pencilView.setVisibility(View.INVISIBLE);
			selectionHint.setVisibility(View.VISIBLE);
		} else {
			selectionHint.setVisibility(View.INVISIBLE);
			if (Settings2.prefs.editMode <= 2) {
				pencilView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Picture mode 7 passes the picture picker color and pen color, any other mode the text pen
	 * pair; PenColorListener receives the result.
	 */
	public final void pickColor() {
		final boolean picMode = Settings2.prefs.editMode == 7;
		final yuku.ambilwarna.a dialog = new yuku.ambilwarna.a(this,
				picMode ? Settings2.prefs.picPickerColor : Settings2.prefs.penPickerColor,
				picMode ? Settings2.prefs.picPenColor : Settings2.prefs.penColor, new PenColorListener(this));
		dialog.c();
	}

	/**
	 * Kind 2 sends the note's jpg with only the title; other kinds send the title and text joined
	 * by a comma. An empty body becomes the default text plus the current time, and bodies over
	 * 140 chars ask first.
	 */
	public final void shareToSinaWithTime(final int selectKind) {
		final File file;

		// The file exists only for kind 2, which also keeps the text out of the body.
		if (selectKind == 2) {
			file = new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg");
		} else {
			file = null;
		}

		final StringBuilder builder = new StringBuilder();

		if (NoteStore.state.note.title != null && NoteStore.state.note.title.length() > 0) {
			builder.append(NoteStore.state.note.title);
		}

		// file is null here exactly when selectKind is not 2.
		if (file == null && NoteStore.state.text != null && NoteStore.state.text.length() > 0) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(NoteStore.state.text.toString());
		}

		try {
			String body;
			// Example: no title and no text gives the default string plus a timestamp down to
			// tenths of a second.
			if (builder.length() == 0) {
				body = getString(R.string.prompt_def_sina)
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").format(new Date());
			} else {
				body = builder.toString();
			}
			// Over 140 chars the dialog takes over; SinaLongOkListener gets the same body and
			// file.
			if (body.length() > 140) {
				new AlertDialog.Builder(this)
						.setPositiveButton(android.R.string.ok, new SinaLongOkListener(this, body, file))
						.setNegativeButton(android.R.string.cancel, new SinaLongCancelListener(this)).setCancelable(true)
						.setTitle(R.string.prompt).setMessage(R.string.sina_140).show();
				return;
			}

			// Posts with the A key pair and false as the last flag; shareToSina uses the B pair
			// and true.
			Settings2.postToSina(this, body, file, Settings2.prefs.shareKeyA, Settings2.prefs.shareSecretA, false);
			return;
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_conn_error, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns the result of exportNoteImage when anything was saved and false when nothing
	 * changed. The text is saved before the picture, and the note record is saved at most once for
	 * a picture-only change. IOException reaches the caller.
	 */
	public final boolean saveNote(final boolean force) throws IOException {
		boolean allDirty = force;
		// force saves the note record and the exported image even when nothing is dirty.
		if (force) {
			NoteStore.save(NoteStore.state.note);
		}
		// Same change test as saveTextToNote: dirty flag, new text, or different strings.
		if (NoteStore.state.textDirty || (NoteStore.state.text == null && contentView.getText().length() > 0)
				|| (NoteStore.state.text != null && !contentView.getText().toString().equals(NoteStore.state.text.toString()))) {
			NoteStore.state.text = new SpannableStringBuilder(contentView.getText());
			NoteSaver.save(this);
			allDirty = true;
		}
		// A dirty picture also needs the note record saved, unless a text or forced save already
		// did it.
		if (picView.isDirty) {
			picView.checkAndSave();
			if (!allDirty) {
				NoteStore.save(NoteStore.state.note);
				allDirty = true;
			}
		}
		// The exported image is refreshed only when something was written.
		if (allDirty) {
			return exportNoteImage();
		}
		return false;
	}

	/**
	 * Same flow as shareToSinaWithTime, but an empty body gets the plain default text without a
	 * timestamp.
	 */
	public final void shareToSina(final int selectKind) {
		final File file;

		if (selectKind == 2) {
			file = new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg");
		} else {
			file = null;
		}

		final StringBuilder builder = new StringBuilder();

		if (NoteStore.state.note.title != null && NoteStore.state.note.title.length() > 0) {
			builder.append(NoteStore.state.note.title);
		}

		if (file == null && NoteStore.state.text != null && NoteStore.state.text.length() > 0) {
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(NoteStore.state.text.toString());
		}

		try {
			String text;

			if (builder.length() == 0) {
				text = getString(R.string.prompt_def_sina);
			} else {
				text = builder.toString();
			}
			// Over 140 chars SinaOkListener receives the text and file after the user confirms.
			if (text.length() > 140) {
				new AlertDialog.Builder(this).setPositiveButton(android.R.string.ok, new SinaOkListener(this, text, file))
						.setNegativeButton(android.R.string.cancel, new SinaCancelListener(this)).setCancelable(true)
						.setTitle(R.string.prompt).setMessage(R.string.sina_140).show();
				return;
			}

			// Uses the B key pair and true as the last flag.
			Settings2.postToSina(this, text, file, Settings2.prefs.shareKeyB, Settings2.prefs.shareSecretB, true);
			return;
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_conn_error, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Walks prev links to the nearest note matching the category and skips the others; the shown
	 * index becomes the current index - 1. Returns false, vibrating 100 ms, at the start of the
	 * chain, and also false when the editor is hidden or the save fails.
	 */
	public final boolean previousNote() {
		// The editor is hidden while the fast view is in use, and then no navigation takes place.
		if (contentView.getVisibility() == View.INVISIBLE) {
			return false;
		}
		try {
			saveNote(false);
		} catch (final Exception ex) {
			showSdFailure();
			return false;
		}

		int n;
		Note l = NoteStore.state.note;
		// The loop ends only at a match or at the end of the chain, so it terminates for any
		// finite list.
		while (true) {
			if (l.prev != null) {
				l = l.prev;
				if (l.matchesCategory(Settings2.prefs.category)) {
					n = NoteStore.state.note.index - 1;
					break;
				}
				continue;
			}

			Settings2.vibrator.vibrate(100L);
			return false;
		}

		// The index is stored on the target note before applyNote, so updateTitle shows it.
		l.index = n;

		applyNote(l);
		reloadEditor();
		return true;
	}

	/**
	 * Search opens DateWidget and the camera key takes a photo on key down, both consumed in any
	 * state. With keyHandling on and in landscape or with all bars shown, the D-pad posts delayed
	 * messages and center or enter opens the browser.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int code = event.getKeyCode();
		// Both up and down events are consumed, but only ACTION_DOWN acts.
		if (code == KeyEvent.KEYCODE_SEARCH) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				Settings2.prefs.launchingExternal = true;
				final Intent it = new Intent(this, DateWidget.class);
				startActivity(it);
			}
			return true;
		}

		if (code == KeyEvent.KEYCODE_CAMERA) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				takePhoto();
			}
			return true;
		}

		// Portrait with some bars hidden, or keyHandling off, leaves every other key to the
		// default dispatch.
		if (!Settings2.prefs.keyHandling || (!landscape && Settings2.toolState != 127)) {
			return super.dispatchKeyEvent(event);
		}

		// Pending moves are removed first, so quick presses collapse into one message 3 or 4, 120
		// ms after the last press.
		if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_UP) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.sendMessageDelayed(handler.obtainMessage(3), 120);
			return true;
		} else if (code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_DPAD_DOWN) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.sendMessageDelayed(handler.obtainMessage(4), 120);
			return true;
		}

		// Enter counts only in picture mode 7; launchingExternal guards against starting the
		// browser twice.
		if (code == KeyEvent.KEYCODE_DPAD_CENTER || (Settings2.prefs.editMode > 6 && code == KeyEvent.KEYCODE_ENTER)) {
			// A second press while the browser is starting is consumed without action.
			if (!Settings2.prefs.launchingExternal) {
				Settings2.prefs.launchingExternal = true;
				final Intent it = new Intent(this, BrowserActivity.class);
				startActivity(it);
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Refreshes the title, day, category and navigation views from NoteStore.state.note.
	 */
	public final void updateTitle() {
		final TextView titleView = (TextView) findViewById(R.id.title);

		final String title = NoteStore.state.note.title;
		String val = null;
		// An untitled note shows defaultTitle() in the theme color when advTitle is on, otherwise
		// a gray prompt.
		if (title == null || title.length() == 0) {
			if (Settings2.prefs.advTitle) {
				titleView.setTextColor(Theme.fgColor);
				val = NoteStore.state.note.defaultTitle();
			} else {
				titleView.setTextColor(Color.GRAY);
				val = getString(R.string.prompt_title);
			}
		} else {
			titleView.setTextColor(Theme.fgColor);
			val = title;
		}
		// numberPrefix() of the note is placed before the title text.
		titleView.setText(new StringBuilder(String.valueOf(NoteStore.state.note.numberPrefix())).append(val).toString());

		final DayView dayview = (DayView) findViewById(R.id.dayview);
		dayview.drawDay(NoteStore.state.note.dayOfMonth());

		updateCategory();

		final TextView navview = (TextView) findViewById(R.id.navview);
		navview.setTextColor(Theme.fgColor);
		final int siz = NoteStore.noteCount();
		// Shows the one-based position over the total: index 4 of 12 notes reads as 5 / 12 between
		// angle brackets.
		final StringBuilder status = new StringBuilder().append("<   ").append(NoteStore.state.note.index + 1).append("   /   ")
				.append(siz).append("   >");
		navview.setText(status.toString());
	}

	/**
	 * Kinds other than 2 fall back to shareNote with the same number, so kind 1 sends plain text.
	 */
	public final void shareToMms(final int selectKind) {
		if (selectKind != 2) {
			shareNote(selectKind);
			return;
		}
		final Intent it = new Intent(Intent.ACTION_SEND);
		// Targets the compose activity by fixed package and class name; when it is missing,
		// startActivity fails and a toast appears.
		it.setClassName("com.android.mms", "com.android.mms.ui.ComposeMessageActivity");
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Settings2.dataDir + NoteStore.state.note.id + ".jpg")));
		it.setType("image/jpeg");
		try {
			Settings2.prefs.launchingExternal = true;
			startActivity(it);
			startedActivity = true;
		} catch (final Exception ex) {
			Toast.makeText(this, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
			Settings2.prefs.launchingExternal = false;
		}
	}

	/**
	 * Keeps the category consistent with the note: locked kind 3 forces category 3, and a note
	 * outside the current category switches it to 1.
	 */
	public final void updateCategory() {
		final TextView existing = (TextView) findViewById(R.id.category);

		// Kind 3 wins over the match test, whatever category is set.
		if (NoteStore.state.note.kind == 3) {
			Settings2.setCategory(3);
		} else if (!NoteStore.state.note.matchesCategory(Settings2.prefs.category)) {
			Settings2.setCategory(1);
		}

		updateCategoryView(existing);
	}

	/**
	 * Public wrapper that lets other classes change mode with init false, so the current mode is
	 * ignored.
	 */
	public final void switchMode(final int p) {
		setMode(p, false);
	}

	/**
	 * Applies the background to the note and picture views, the foreground to buttons and text,
	 * and the pen color to the picture brush.
	 */
	public final void applyColors() {
		final int bgColor = Theme.backgroundColor();
		noteView.setBackgroundColor(bgColor);
		picView.setBackgroundColor(bgColor);

		// A null drawable clears both backgrounds, so a note without one loses the previous note's
		// picture.
		final Drawable background = Theme.background(getResources());
		if (background != null) {
			noteView.setBackground(background);
			picView.setBackground(background, NoteStore.state.note.bgName);
		} else {
			noteView.setBackground(null);
			picView.setBackground(null, null);
		}

		for (int k = 0; k < menuButtons.length; k++) {
			menuButtons[k].setTextColor(Theme.fgColor);
		}

		// Done button 5 turns red while a pick request is served.
		if (pickedNoteId != 0) {
			menuButtons[5].setTextColor(Color.RED);
		}

		// initPaints runs after the background is set and before the brush color is chosen.
		Theme.initPaints();

		// Black in the preference means follow the theme foreground; any other color is used as
		// is. The text color check below uses the same rule.
		if (Settings2.prefs.picPenColor == Color.BLACK) {
			Theme.picLayer.brush.setColor(Theme.fgColor);
		} else {
			Theme.picLayer.brush.setColor(Settings2.prefs.picPenColor);
		}

		if (Settings2.prefs.textColor == Color.BLACK) {
			contentView.setTextColor(Theme.fgColor);
		} else {
			contentView.setTextColor(Settings2.prefs.textColor);
		}
	}

	/**
	 * Loads the text if it is not cached, applies colors and title, copies the text into the
	 * editor with the caret at the end, resets undo history and loads the picture layer.
	 */
	public final void reloadEditor() {
		// applyNote clears the cached text, so this load runs once after each note change.
		if (NoteStore.state.text == null) NoteStore.state.text = NoteStore.loadText(this, NoteStore.state.note);
		applyColors();
		updateTitle();
		// The editor gets a copy, so typing does not change NoteStore.state.text until a save
		// copies it back.
		contentView.setText(NoteStore.state.text == null ? "" : new SpannableStringBuilder(NoteStore.state.text));
		final Editable selection = contentView.getText();
		if (NoteStore.state.text != null) {
			Selection.setSelection(selection, selection.length());
		}
		// History starts from the loaded text with the caret at its end, so undo cannot go back
		// into the previous note.
		TextHelper.resetHistory(NoteStore.state.text == null ? "" : NoteStore.state.text, selection.length());
		updateUndoRedo();
		// The picture layer loads last, after the text and colors.
		picView.loadNote(NoteStore.state.note);
	}

	/**
	 * Mirror of previousNote: follows next links to the nearest note in the category, and the
	 * shown index becomes the current index + 1.
	 */
	public final boolean nextNote() {
		if (contentView.getVisibility() == View.INVISIBLE) {
			return false;
		}
		try {
			saveNote(false);
		} catch (final Exception ex) {
			showSdFailure();
			return false;
		}
		int n;
		Note l = NoteStore.state.note;
		while (true) {
			if (l.next != null) {
				l = l.next;
				if (l.matchesCategory(Settings2.prefs.category)) {
					n = NoteStore.state.note.index + 1;
					break;
				}
				continue;
			}

			Settings2.vibrator.vibrate(100L);
			return false;
		}

		l.index = n;

		applyNote(l);
		reloadEditor();
		return true;
	}

	/**
	 * Renders the note into an 80 px high strip as wide as screenLong and writes it as PNG under
	 * the note id plus 01; returns whether the write worked, freeing the bitmap either way.
	 */
	public final boolean exportNoteImage() {
		// 80 px is the bitmap's height; drawing below it is clipped.
		final Bitmap bmp = Bitmap.createBitmap(Settings2.screenLong, 80, Bitmap.Config.ARGB_8888);

		// A note bgColor of 0 uses the paper color; otherwise the note color keeps its RGB and its
		// alpha is limited by the paper alpha, e.g. paper alpha 0x80 and note 0xFF336699 give
		// 0x80336699.
		if (NoteStore.state.note.bgColor == 0) {
			bmp.eraseColor(Settings2.prefs.paperColor);
		} else {
			bmp.eraseColor(NoteStore.state.note.bgColor & (Settings2.prefs.paperColor | 0x00ffffff));
		}

		final Canvas c = new Canvas(bmp);

		// picMode true selects PNG and scale true applies scaledTextSize.
		final boolean success = drawNote(c, bmp, Settings2.screenWidth, Settings2.dataDir + NoteStore.state.note.id + "01",
				true, true);

		if (success) {
			bmp.recycle();
			return true;
		}

		bmp.recycle();
		return false;
	}

	/**
	 * Shows the undo and redo counts of the active history, picture history in mode 7 and text
	 * history otherwise, on buttons 3 and 4.
	 */
	public final void updateUndoRedo() {
		int n;
		if (Settings2.prefs.editMode == 7) {
			n = HistoryRecorder.undoCount();
		} else {
			n = TextHelper.undoCount();
		}
		final String label = getString(R.string.menu_undo);
		final String rLabel = getString(R.string.menu_redo);
		// Zero shows the bare label, 1 to 9 add the count such as Undo(3), and 10 or more show (?)
		// in place of the number.
		if (n == 0) {
			menuButtons[3].setText(label);
		} else if (n < 10) {
			menuButtons[3].setText(new StringBuilder().append(label).append("(").append(n).append(")").toString());
		} else {
			menuButtons[3].setText(new StringBuilder().append(label).append("(?)").toString());
		}

		int i;
		if (Settings2.prefs.editMode == 7) {
			i = HistoryRecorder.redoCount();
		} else {
			i = TextHelper.redoCount();
		}
		if (i == 0) {
			menuButtons[4].setText(rLabel);
		} else if (i < 10) {
			menuButtons[4].setText(new StringBuilder().append(rLabel).append("(").append(i).append(")").toString());
		} else {
			menuButtons[4].setText(new StringBuilder().append(rLabel).append("(?)").toString());
		}
	}

	/**
	 * Sets sdFailed, so the next onPause skips its save, then saves the text through the fallback
	 * path and shows the alert.
	 */
	public final void showSdFailure() {
		sdFailed = true;
		saveTextToNote();
		BitmapLoader.showAlert(this, R.string.prompt_sd_fail, R.string.prompt_sd_fail_save_msg);
	}

	/**
	 * Shown only while the colorTip preference is on; ColorTipOkListener handles the acknowledge
	 * button.
	 */
	public final void showColorTip() {
		if (Settings2.prefs.colorTip) {
			new AlertDialog.Builder(this).setTitle(R.string.prompt).setMessage(R.string.prompt_color)
					.setPositiveButton(R.string.iknow, new ColorTipOkListener(this)).setCancelable(true).show();
		}
	}

	/**
	 * Dispatches on requestCode: 1 alarm, 2 camera, 3 picked image, 4 text or image file, 5
	 * attachment, 6 and 12 background from a file path, 7 and 11 background from the media store,
	 * 8 backup folder, 9 audio and 10 video. Any Throwable goes to reportError.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		try {
			// The alarm result is handled entirely by AlarmConfig.
			if (requestCode == 1) {
				resultReceived = true;
				AlarmConfig.onActivityResult(this, resultCode, data);
			} else if (requestCode == 2) {
				// photo from the camera
				resultReceived = true;
				if (resultCode == Activity.RESULT_OK) {
					final File file = new File(Environment.getExternalStorageDirectory(), "test.jpg");
					// Three sources are tried in order: the fixed test.jpg, the result URI, then
					// the data extra.
					Bitmap mBitmap = BitmapLoader.loadBitmap(file);
					if (mBitmap == null) {
						try {
							// A missing or unreadable URI is swallowed and the next source is
							// tried.
							mBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
						} catch (final Throwable ex) {
						}
					}
					// The data extra can hold a bitmap when the camera returns no file.
					if (mBitmap == null && data != null) {
						mBitmap = (Bitmap) data.getExtras().get("data");
					}

					if (mBitmap != null) {
						insertBitmap(null, mBitmap);
					}

					// test.jpg is deleted even when no bitmap could be read.
					file.delete();
				}
			} else if (8 == requestCode) {
				// backup to a chosen folder
				if (resultCode == Activity.RESULT_OK && data != null) {
					// The chosen folder must not be the data directory, a non-empty directory, an
					// existing plain file, or inside the data directory; otherwise it is created
					// and the backup copied there.
					final String fileName = data.getStringExtra("RESULT_PATH");
					final File file = new File(fileName);
					final File home = new File(Settings2.dataDir);
					// compareTo 0 means the same path as the data directory.
					if (file.compareTo(home) == 0) {
						BitmapLoader.showInfo(this, R.string.prompt, R.string.location_in_home);
					} else if (!file.exists() || file.isDirectory()) {
						if (file.exists() && file.list().length > 0) {
							BitmapLoader.showInfo(this, R.string.prompt, R.string.location_not_empty2);
						} else {
							file.mkdirs();
							if (!file.exists()) {
								BitmapLoader.showInfo(this, R.string.prompt, R.string.location_err);
							} else if (BitmapLoader.isInside(home, file)) {
								BitmapLoader.showInfo(this, R.string.prompt, R.string.location_in_home);
							} else {
								backupToFile(file);
							}
						}
					} else {
						BitmapLoader.showInfo(this, R.string.prompt, R.string.location_is_file);
					}
				}
			} else if (4 == requestCode) {
				// insert a text or image file
				resultReceived = true;
				if (resultCode == Activity.RESULT_OK && data != null) {
					// Paths ending in .txt are inserted as text; anything else must decode as an
					// image.
					final String path = data.getStringExtra("RESULT_PATH");
					if (path != null) {
						if (path.endsWith(".txt")) {
							FileInputStream in = null;
							try {
								final File file = new File(path);
								final int size = (int) file.length();
								// Files of 0 bytes or over 10240 bytes are silently ignored.
								if (size <= 0 || size > 10240) {
									return;
								}
								final byte[] bs = new byte[size];
								in = new FileInputStream(file);

								in.read(bs);

								// Carriage returns are removed, so CRLF files insert with plain
								// line breaks.
								final String text = new String(bs, "UTF-8").replaceAll("\\r", "");
								// Example: 15000 chars in the editor plus a 6000-char file gives
								// 21000, over 20000, so a toast appears and nothing is inserted.
								if (contentView.getText().length() + text.length() > 20000) {
									Toast.makeText(this, R.string.prompt_large_file, Toast.LENGTH_LONG).show();
									return;
								}

								insertText(text);
								saveNote(false);
							} catch (final Exception ex) {
							} finally {
								try {
									if (in != null) {
										in.close();
									}
								} catch (final Exception ex) {
								}
							}

						} else {
							// Files that fail to decode get the unsupported extension toast.
							final File file = new File(path);
							final Bitmap mBitmap = BitmapLoader.loadBitmap(file);
							if (mBitmap != null) {
								insertBitmap(path, mBitmap);
							} else {
								Toast.makeText(this, R.string.prompt_file_ext_err, Toast.LENGTH_LONG).show();
							}
						}
					}
				}
			} else if (5 == requestCode) {
				// attach any file
				resultReceived = true;
				if (resultCode == Activity.RESULT_OK && data != null) {
					final String path = data.getStringExtra("RESULT_PATH");
					if (path != null) {
						final File source = new File(path);
						final File file;
						// Files outside the data directory are copied into its attach folder
						// first; a failed copy ends the handling silently.
						if (!BitmapLoader.isInside(new File(Settings2.dataDir), source)) {
							final File dir = new File(Settings2.dataDir + "attach");
							dir.mkdir();
							file = new File(dir, source.getName());
							try {
								BitmapLoader.copyFile(source, file);
							} catch (final Exception ex) {
								return;
							}
						} else {
							file = source;
						}

						try {
							final SpannableStringBuilder builder = new SpannableStringBuilder("\ufffc");
							// The MIME type comes from the file name and picks the icon: 11 for
							// video and image, 12 for audio, 10 for anything else.
							final String type = BitmapLoader.getMimeType(this, file.getName());

							// A null type falls through to the generic icon 10.
							if (type != null && (type.startsWith("video") || type.startsWith("image"))) {
								final IconSpan span = new IconSpan(getResources().getDrawable(IconSpan.icons[11]),
										(short) 11, 0);
								builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else if (type != null && type.startsWith("audio")) {
								final IconSpan span = new IconSpan(getResources().getDrawable(IconSpan.icons[12]), (short) 12, 0);
								builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								final IconSpan span = new IconSpan(getResources().getDrawable(IconSpan.icons[10]), (short) 10, 0);
								builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}

							// The FileSpan holds the absolute path on the same placeholder char as
							// the icon.
							final FileSpan span = new FileSpan(file.getAbsolutePath());
							builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							insertText(builder);
							saveNote(false);
						} catch (final Exception ex) {
						}
					}
				}
			} else {
				// Codes 3, 7, 9, 10 and 11 come back as media store URIs and are handled in the
				// else branch; the rest here read RESULT_PATH.
				if (11 != requestCode && 7 != requestCode && 3 != requestCode && 9 != requestCode && 10 != requestCode) {
					// background image from a file
					if (6 == requestCode || 12 == requestCode) {
						resultReceived = true;
						if (resultCode == Activity.RESULT_OK && data != null) {
							final String path = data.getStringExtra("RESULT_PATH");
							if (path != null) {
								// Code 12 sets the background tiled, code 6 untiled.
								if (!importImage(new File(path), 12 == requestCode)) {
									Toast.makeText(this, R.string.prompt_file_ext_err, Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				} else {
					// results from the media store
					resultReceived = true;
					// The URI is queried for its DATA column to get a file path.
					if (resultCode == Activity.RESULT_OK) {
						final Uri originUri = data.getData();
						final String[] projection = { MediaStore.Images.Media.DATA };

						final Cursor cursor = getContentResolver().query(originUri, projection, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							// The cursor is closed right after the path is read.
							final String path = cursor.getString(cursor.getColumnIndex(projection[0]));
							try {
								cursor.close();
							} catch (final Exception ex) {
							}
							// Code 3 inserts the picked image; 9 and 10 insert a file span; 7 and
							// 11 set a background.
							if (3 == requestCode) {
								final Bitmap listBmp = BitmapLoader.loadBitmap(new File(path));
								if (listBmp != null) {
									insertBitmap(path, listBmp);
								}
							} else if (7 != requestCode && 11 != requestCode) {
								// Code 10 gets the video icon 11 and code 9 the audio icon 12.
								try {
									final SpannableStringBuilder builder = new SpannableStringBuilder("\ufffc");
									if (10 == requestCode) {
										final IconSpan span = new IconSpan(getResources().getDrawable(IconSpan.icons[11]),
												(short) 11, 0);
										builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									} else {
										final IconSpan span = new IconSpan(getResources().getDrawable(IconSpan.icons[12]),
												(short) 12, 0);
										builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									}

									final FileSpan span = new FileSpan(path);
									builder.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

									insertText(builder);
									saveNote(false);
								} catch (final Exception ex) {
								}
							} else {
								// Code 11 sets the background tiled, code 7 untiled; the boolean
								// result is not checked here.
								importImage(new File(path), 11 == requestCode);
							}
						}
					}
				}
			}
		} catch (final Throwable ex) {
			// Any failure in the handling, including a null data intent, ends here.
			BitmapLoader.reportError(this, ex);
		}
	}

	/**
	 * Relayouts only on a real orientation change with mounted storage, then reapplies the locale
	 * chosen in settings when the system one differs.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// landscape still holds the previous orientation until updateScreenSize runs.
		if (landscape != (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
			// Without mounted storage the orientation change is ignored; the locale step below is
			// skipped too.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				return;
			}

			updateScreenSize();
			layoutBars();
			// The main layout is set again only while the picture view is visible.
			if (mainLayout != null && picView != null && picView.getVisibility() == View.VISIBLE) {
				setContentView(mainLayout);
				picView.invalidate();
			}
		}

		// localeIndex 0 means no override and leaves the system locale alone.
		if (Settings2.localeIndex != 0 && newConfig.locale != null) {
			final Locale locale = BitmapLoader.localeFor(Settings2.localeIndex);
			if (!locale.getLanguage().equals(newConfig.locale.getLanguage())) {
				newConfig.locale = locale;
				getBaseContext().getResources().updateConfiguration(newConfig,
						getBaseContext().getResources().getDisplayMetrics());
			}
		}
	}

	/**
	 * Mode items call setMode directly; share items save first and return true even when the save
	 * fails.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		switch (itemId) {
		case MENU_MODE0:
			setMode(0, false);
			return true;
		case MENU_MODE1:
			setMode(1, false);
			return true;
		case MENU_MODE2:
			setMode(2, false);
			return true;
		case MENU_MODE6:
			setMode(6, false);
			return true;
		case MENU_MODE7:
			setMode(7, false);
			return true;

		case MENU_SINA:
		case MENU_TWITTER:
		case MENU_WALLPAPER:
		case MENU_SMS:
		case MENU_MAIL:
		case MENU_MMS:
			// A save failure shows the storage dialog and stops before any sharing.
			try {
				saveNote(false);
			} catch (final Exception ex) {
				showSdFailure();
				return true;
			}

			// Image notes, and any note made the wallpaper, go through the preview dialog first.
			// The others share directly by the chosen route.
			final int k = selectionKind();
			// For example a text-only note (kind 1) with MENU_MAIL goes straight to shareWith,
			// while kind 2 or the wallpaper item opens PreviewDialog with the item id.
			if (k == 2 || MENU_WALLPAPER == itemId) {
				PreviewDialog.showDialog(this, itemId);
			} else if (MENU_TWITTER == itemId) {
				shareToSina(k);
			} else if (MENU_SINA == itemId) {
				shareToSinaWithTime(k);
			} else if (MENU_MAIL == itemId) {
				shareWith(k);
			} else if (MENU_SMS == itemId) {
				sendAsText((String) null);
			} else if (MENU_MMS == itemId) {
				shareToMms(k);
			}
			return true;
		}

		return super.onContextItemSelected(item);

	}

	/**
	 * Any Throwable during setup goes to reportError. A storage failure stops early with only the
	 * plain layout set, leaving the views and bars null; onResume and onPause check for that.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Build.VERSION.SDK is a string; a parse failure leaves -1, which skips the reflection
			// below.
			float sdkLevel = -1.0f;
			try {
				sdkLevel = Float.parseFloat(Build.VERSION.SDK);
			} catch (final Exception ex) {
			}

			// pinch zoom is looked up by reflection, it only exists from API level 8
			if (sdkLevel >= 8) {
				// The listener interface is implemented by a dynamic Proxy backed by ScaleHandler,
				// so the class loads on platforms without ScaleGestureDetector.
				try {
					scaleDetectorClass = Class.forName("android.view.ScaleGestureDetector");
					final Class gestureClass = Class.forName("android.view.ScaleGestureDetector$OnScaleGestureListener");
					final InvocationHandler scaleHandler = new ScaleHandler(this);
					// Uses the interface's own class loader and a single interface.
					final Object listener = Proxy.newProxyInstance(gestureClass.getClassLoader(), new Class[] { gestureClass },
							scaleHandler);

					final Constructor ctor = scaleDetectorClass.getDeclaredConstructor(Context.class, gestureClass);

					gestureDetector = ctor.newInstance(this, listener);
				} catch (final Throwable ex) {
					gestureDetector = null;
				}
			}

			// Platform services are kept in statics in Settings2 and fields here before any
			// settings are read.
			Settings2.connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			Settings2.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

			Log.d("FreeNote", "onCreate");

			// noteStamp is reset before loadSettings.
			Settings2.noteStamp = 0;
			Settings2.loadSettings(this);

			final Resources resources = getResources();
			BitmapLoader.setResources(resources);
			modeNames = resources.getStringArray(R.array.writeModes);

			// cacheStatus stays 0 for a new store and on any failure.
			cacheStatus = 0;
			final boolean noStore;
			try {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					throw new Exception();
				}

				final File home = new File(Settings2.dataDir);
				// A missing data directory means first use: it is created, the store and defaults
				// are made, and firstRun is set below.
				noStore = !home.exists();
				if (noStore) {
					if (!home.mkdirs()) {
						throw new Exception();
					}
					NoteStore.createStore(this);
					Settings2.createDefaults();
				} else {
					// An existing store reports its cache state for the dialogs in onResume.
					cacheStatus = NoteStore.cacheVersion(this);
					Settings2.prepareDataDir();

					// On first run the cache is saved unless cacheVersion returned 2.
					if (Settings2.firstRun && cacheStatus != 2) {
						NoteStore.saveAll(this);
					}
				}
			} catch (final Exception ex) {
				// A failure shows the storage alert and stops setup with only the main layout set.
				sdFailed = true;
				BitmapLoader.showAlert(this, R.string.prompt_sd_fail, R.string.prompt_sd_fail_msg);
				updateScreenSize();
				setContentView(R.layout.main);
				return;
			}

			// noStore is definitely assigned here, since any exception above returns.
			if (noStore) {
				Settings2.firstRun = true;
			}

			// The orientation preference is offset by one: 0 gives -1, the platform's unspecified
			// value, 1 gives landscape (0) and 2 portrait (1).
			orientationSetting = Settings2.prefs.orientation;
			setRequestedOrientation(orientationSetting - 1);

			final DisplayMetrics metrics = resources.getDisplayMetrics();
			// 38 mm converted to pixels; if that is under 170 dp, 253 dp is used instead.
			Settings2.titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 38, metrics);
			Settings2.density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics);
			if (Settings2.titleHeight < 170 * Settings2.density) {
				Settings2.titleHeight = (int) (253 * Settings2.density);
			}

			// Bar height 37 dp, menu padding 4 dp + 1, gap 10 dp and hairline 1.5 dp; at density 2
			// the bar is 74 px.
			Settings2.barHeight = 37 * Settings2.density;
			Settings2.menuPad = (int) (4 * Settings2.density) + 1;
			Settings2.gap = 10 * Settings2.density;
			Settings2.hairline = 1.5f * Settings2.density;

			// Zero or tiny saved values count as unset and take density-based defaults.
			if (Settings2.prefs.paddingPx < 0.1f) {
				Settings2.prefs.paddingPx = Settings2.density;
			}
			if (Settings2.prefs.lineSpacing < 0.1f) {
				Settings2.prefs.lineSpacing = Settings2.hairline;
			}

			// A text size of 0 means unset and becomes 25 sp in pixels.
			if (Settings2.prefs.textSize == 0) {
				Settings2.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 25, metrics));
			}

			// The scaled size used by exportNoteImage defaults from the text size.
			if (Settings2.prefs.scaledTextSize == 0) {
				Settings2.applyScaledText(Settings2.prefs.textSize);
			}

			Theme.boldPaint.setStrokeWidth(2 * Settings2.density);
			Theme.thinPaint.setStrokeWidth(Settings2.density);
			Theme.midPaint.setStrokeWidth(2 * Settings2.density);
			Theme.brushPaint.setStrokeWidth(8 * Settings2.density);
			Theme.brushPaint.setStyle(Paint.Style.STROKE);
			Theme.brushPaint.setStrokeCap(Paint.Cap.ROUND);

			// The picture brush is built here from the saved type and width; its color is set
			// later in applyColors.
			Theme.picLayer.brush = Brush.create(Settings2.prefs.picPenBrush, null);
			if (Settings2.prefs.brushWidth > 0) {
				Theme.picLayer.brush.setWidth((float) Settings2.prefs.brushWidth);
			}

			Theme.picLayer.brush.apply();

			// The soft keyboard starts hidden and the window resizes for it.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// requestWindowFeature runs before setContentView, which the platform requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// A SecurityException leaves the id null, and the fallbacks below fill it.
			final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			try {
				Settings2.prefs.deviceId = telephonyManager.getDeviceId();
			} catch (final SecurityException ex) {
				Settings2.prefs.deviceId = null;
			}
			// Order: telephony id, then ANDROID_ID when that is null or invalid, then a generated
			// fallback.
			if (Settings2.prefs.deviceId == null || BitmapLoader.isInvalidId(Settings2.prefs.deviceId)) {
				try {
					Settings2.prefs.deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				} catch (final Exception ex) {
				}
				if (Settings2.prefs.deviceId == null) {
					Settings2.prefs.deviceId = Settings2.makeFallbackId(this);
				}
			}
			// Ids longer than 4 chars keep the first 3 and last 4, so an 8-char id such as
			// abcdefgh becomes abcefgh.
			if (Settings2.prefs.deviceId.length() > 4) {
				Settings2.prefs.deviceId = new StringBuilder().append(Settings2.prefs.deviceId.substring(0, 3)).append(
						Settings2.prefs.deviceId.substring(Settings2.prefs.deviceId.length() - 4)).toString();
			}

			// Timers are reset with false as the last argument on each create.
			AlarmConfig.resetTimers(this, alarmManager, false);

			updateScreenSize();
			final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The inflated root is kept so onConfigurationChanged can set it again.
			mainLayout = inflater.inflate(R.layout.main, null);
			setContentView(mainLayout);

			footBar = (LinearLayout) findViewById(R.id.footbar);
			titleBar = findViewById(R.id.titlebar);
			noteView = (FreeNoteView) findViewById(R.id.freenote);

			// The bottom bar is inflated detached; layoutBars attaches it to the container for the
			// orientation.
			bottomBar = (FrameLayout) inflater.inflate(R.layout.bottombar, null);

			pencilBar = (KeyboardView) bottomBar.findViewById(R.id.pencilbar);
			pencilBar.setOnKeyboardActionListener(this);

			keyBar = (KeyboardView) bottomBar.findViewById(R.id.kbbar);
			keyBar.setOnKeyboardActionListener(this);

			selBar = (KeyboardView) bottomBar.findViewById(R.id.selbar);
			selBar.setOnKeyboardActionListener(this);

			picBar = (KeyboardView) bottomBar.findViewById(R.id.picbar);
			picBar.setOnKeyboardActionListener(this);

			picBar2 = (KeyboardView) bottomBar.findViewById(R.id.picbar2);
			picBar2.setOnKeyboardActionListener(this);

			selectionHint = findViewById(R.id.selHint);

			fastView = (FastView) findViewById(R.id.fastView);
			picView = (PicView) findViewById(R.id.picView);
			pencilView = (PencilView) findViewById(R.id.pencilView);

			contentView = (ContentView) findViewById(R.id.contentView);

			// A custom typeface loads by reflection from typefacePath; any failure keeps the
			// default face.
			Settings2.customTypeface = null;
			if (Settings2.prefs.typefacePath != null) {
				try {
					// Typeface.createFromFile(String) is found by name, so a platform without it
					// lands in the catch.
					final Method m = Typeface.class.getMethod("createFromFile", String.class);
					Settings2.customTypeface = (Typeface) m.invoke(null, Settings2.prefs.typefacePath);
					contentView.setTypeface(Settings2.customTypeface);
				} catch (final Throwable ex) {
				}
			}

			// The menu bar is inflated detached too and attached by layoutBars.
			menuBar = inflater.inflate(R.layout.menubar, null);
			menuButtons[3] = (Button) menuBar.findViewById(R.id.menu3);
			menuButtons[4] = (Button) menuBar.findViewById(R.id.menu4);
			menuButtons[5] = (Button) menuBar.findViewById(R.id.menu5);
			menuButtons[0] = (Button) menuBar.findViewById(R.id.menu0);
			menuButtons[1] = (Button) menuBar.findViewById(R.id.menu1);
			menuButtons[2] = (Button) menuBar.findViewById(R.id.menu2);

			// Long presses on buttons 2 and 5 open the mode and share context menus.
			registerForContextMenu(menuButtons[2]);
			registerForContextMenu(menuButtons[5]);

			// Pairs button k with listener k, so both arrays must keep the same order.
			for (int k = 0; k < menuButtons.length; k++) {
				menuButtons[k].setOnClickListener(menuClickListeners[k]);
			}

			// Both navigation arrows share one long-click listener.
			final View navLeft = findViewById(R.id.navLeft);
			navLeft.setOnClickListener(new NavLeftListener(this));

			// One NavLongListener serves both arrows.
			final NavLongListener navLongListener = new NavLongListener(this);
			navLeft.setLongClickable(true);
			navLeft.setOnLongClickListener(navLongListener);

			final View navRight = findViewById(R.id.navRight);
			navRight.setOnClickListener(new NavRightListener(this));

			navRight.setLongClickable(true);
			navRight.setOnLongClickListener(navLongListener);

			// -1 for picNoteId is set on each create.
			Settings2.picNoteId = -1;

			final TextView categoryView = (TextView) findViewById(R.id.category);
			updateCategoryView(categoryView);
			categoryView.setOnClickListener(categoryClickListener);
			findViewById(R.id.dayview).setOnClickListener(dayClickListener);
			findViewById(R.id.title).setOnClickListener(titleClickListener);

			// A GET_CONTENT or PICK intent starts a pick request: the current mode, category and
			// note are remembered and the default note of category 0 becomes current.
			final String action = getIntent().getAction();
			if (Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action)) {
				// The field names differ from their content: savedPreviousMode keeps the edit mode
				// and savedWriteMode the category.
				savedPreviousMode = Settings2.prefs.editMode;

				savedWriteMode = Settings2.prefs.category;
				// Remembers the note that was current before the request.
				pickedNoteId = Settings2.prefs.currentNoteId;
				NoteStore.reload();
				Settings2.setPickedId(Settings2.defaultNote(0).id);
				// When no note was current, the id set by setPickedId just above is used.
				if (pickedNoteId == 0) {
					pickedNoteId = Settings2.prefs.currentNoteId;
				}

				menuButtons[5].setText(R.string.menu_done);
			}
			// Done last, after all views exist, to attach the bars for the current orientation.
			layoutBars();
		} catch (final Throwable ex) {
			// Any failure during setup is reported instead of thrown.
			BitmapLoader.reportError(this, ex);
		}
	}

	/**
	 * Builds the mode menu for button 2 and the share menu for button 5.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Items are added in display order; the ids decide the action.
		if (v == menuButtons[2]) {
			menu.add(0, MENU_MODE6, 0, R.string.menu_keyboard);
			menu.add(0, MENU_MODE0, 0, R.string.menu_pencil1);
			menu.add(0, MENU_MODE1, 0, R.string.menu_pencil2);
			menu.add(0, MENU_MODE2, 0, R.string.menu_pencil_eng);
			menu.add(0, MENU_MODE7, 0, R.string.menu_pic);
		} else if (v == menuButtons[5]) {
			// The first two share targets appear only when enabled in settings.
			if (Settings2.prefs.twitterEnabled) {
				menu.add(0, MENU_TWITTER, 0, R.string.menu_twitter);
			}
			if (Settings2.prefs.sinaEnabled) {
				menu.add(0, MENU_SINA, 0, R.string.menu_sina);
			}
			menu.add(0, MENU_MMS, 0, R.string.menu_mms);
			menu.add(0, MENU_SMS, 0, R.string.menu_sms);
			menu.add(0, MENU_MAIL, 0, R.string.menu_mail);
			menu.add(0, MENU_WALLPAPER, 0, R.string.menu_wallpaper);
		}
	}

	/**
	 * Insert entries go into a submenu; the other items sit at the top level.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_DELETE, 0, R.string.tt_del);
		menu.add(0, MENU_PHOTO, 0, R.string.menu_photo);

		// MENU_LINKIFY sits in the insert submenu with the file items.
		final SubMenu insertMenu = menu.addSubMenu(R.string.menu_insertFile);
		insertMenu.add(0, MENU_AUDIO, 0, R.string.menu_audio);
		insertMenu.add(0, MENU_VIDEO, 0, R.string.menu_video);
		insertMenu.add(0, MENU_INSERT_TXT, 0, R.string.menu_insertTxt);
		insertMenu.add(0, MENU_INSERT_PIC, 0, R.string.menu_image);
		insertMenu.add(0, MENU_LINKIFY, 0, R.string.menu_linkify);
		insertMenu.add(0, MENU_ATTACH, 0, R.string.menu_attach);

		menu.add(0, MENU_ALARM, 0, R.string.menu_alarm);
		menu.add(0, MENU_BACKUP, 0, R.string.menu_backup);
		menu.add(0, MENU_SET, 0, R.string.menu_set);
		return true;
	}

	/**
	 * picView is null when onCreate stopped early, hence the check.
	 */
	@Override
	public void onDestroy() {
		if (picView != null) {
			picView.recycle();
		}
		super.onDestroy();
	}

	/**
	 * While the editor is hidden, every key pokes the fast view and all except -30 are forwarded
	 * as message 5. Otherwise codes 0 and above, and negative codes with no case, insert a char,
	 * and the negative codes in the cases below run actions.
	 */
	@Override
	public void onKey(final int k, final int[] arr) {
		// fastView message 1 is replaced rather than queued twice.
		if (contentView.getVisibility() == View.INVISIBLE) {
			fastView.mHandler.removeMessages(1);
			fastView.mHandler.sendMessage(fastView.mHandler.obtainMessage(1));

			// -30 runs the menu action in the visible branch, but is not forwarded here.
			if (k != -30) {
				handler.sendMessage(handler.obtainMessage(5, k, 0));
			}

			return;
		}

		// Non-negative codes are characters and go straight to insertChar.
		if (k >= 0) {
			insertChar(k);
			return;
		}

		switch (k) {
		// -34 asks to delete the note, as the options menu does.
		case -34:
			confirmDelete();
			break;

		case -33: {
			// color the selection, or the whole text
			final Editable content = contentView.getText();
			final int a = contentView.getSelectionStart();
			final int b = contentView.getSelectionEnd();

			final int min = Math.min(a, b);
			final int max = Math.max(a, b);

			int st = min < 0 ? 0 : min;
			int en = max < 0 ? 0 : max;
			// With no selection the whole text is colored; empty text does nothing.
			if (en == st) {
				en = content.length();
				if (en == 0) {
					break;
				}
				st = 0;
			}
			// ColorInsertListener receives the content and the range to color.
			new yuku.ambilwarna.a(this, Settings2.prefs.highlightColor, Theme.pickerColor(), new ColorInsertListener(this,
					content, st, en)).c();
			break;
		}

		case -32: {
			// collapse the selection, or the whole text, into one line
			final Editable content = contentView.getText();
			final int a = contentView.getSelectionStart();
			final int b = contentView.getSelectionEnd();

			final int min = Math.min(a, b);
			final int max = Math.max(a, b);

			int st = min < 0 ? 0 : min;
			int en = max < 0 ? 0 : max;
			if (en == st) {
				en = content.length();
				if (en == 0) {
					break;
				}
				st = 0;
			}

			// Leading newlines are skipped, so the collapse label starts with real text; a range
			// of only newlines does nothing.
			while (st < en && content.charAt(st) == '\n') {
				st++;
			}

			if (en == st) {
				break;
			}

			// The removed range is copied with its spans before the replace, and CollapseSpan
			// keeps that copy.
			final SpannableStringBuilder snippet = (SpannableStringBuilder) content.subSequence(st, en);

			// Looks for the end of the first line after st.
			int rn = TextUtils.indexOf(content, '\n', st + 1, en);
			final Editable separatorLine;

			// The label is the first line when it is 25 chars or less; otherwise the first 23
			// chars plus three dots. Example: a 40-char single line gives a 26-char label.
			if (rn == -1) {
				if (en - st > 25) {
					final Editable snip = (Editable) content.subSequence(st, st + 23);
					snip.append("...");
					separatorLine = BitmapLoader.makeSnippet(snip, false);
				} else {
					separatorLine = BitmapLoader.makeSnippet(snippet, false);
				}
			} else {
				if (rn - st > 25) {
					final Editable snip = (Editable) content.subSequence(st, st + 23);
					snip.append("...");
					separatorLine = BitmapLoader.makeSnippet(snip, false);
				} else {
					separatorLine = BitmapLoader.makeSnippet((Editable) content.subSequence(st, rn), false);
				}
			}

			// The span covers the whole label.
			final CollapseSpan collapseSpan = new CollapseSpan(snippet);
			separatorLine.setSpan(collapseSpan, 0, separatorLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Two steps: remove the range, then insert the label at st.
			content.replace(st, en, "");
			content.replace(st, st, separatorLine);
			// The caret goes right after the label.
			rn = st + separatorLine.length();
			Selection.setSelection(content, rn, rn);

			// Recorded as an insert ending at the caret.
			if (TextHelper.recordEdit(content, 3, rn)) {
				updateUndoRedo();
			}
			NoteStore.state.textDirty = true;
			// Tells the view about the new caret so its selection bar updates.
			contentView.onSelectionChanged(rn, rn);
			break;
		}

		// -31 gives focus to the editor and toggles the system soft keyboard.
		case -31: {
			contentView.requestFocus();
			// SHOW_FORCED and HIDE_NOT_ALWAYS are the usual toggle flags.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		}

		// -30 runs the short-press menu action.
		case -30:
			runMenuAction(false);
			break;

		case -29: {
			// scroll half a page down
			if (contentView.getScrollY() >= contentView.getScrollHeight() - contentView.getHeight()
					&& contentView.getScrollY() >= Settings2.screenLong * 2) {
				// Vibrates only at the bottom and at least two screens down; otherwise the picture
				// layer is checked and the view scrolls by half its height.
				Settings2.vibrator.vibrate(100L);
			} else {
				picView.check();
				contentView.scrollBy(0, contentView.getHeight() / 2);
			}
			break;
		}

		// -28 to -21 pass picture bar keys to picView or start photo and image pick.
		case -28:
			picView.doSketch();
			break;
		case -27:
			takePhoto();
			break;
		case -26:
			pickImage();
			break;
		case -25:
			picView.check();
			break;
		case -24:
			picView.doDel();
			break;
		case -23:
			picView.rotate();
			break;
		case -22:
			picView.expand();
			break;
		case -21:
			picView.doMove();
			break;

		// -16 opens the shortcut dialog, -15 the system input method picker.
		case -16: {
			final ShortcutDialog shortcut = new ShortcutDialog(this);
			shortcut.show();
			break;
		}

		// -15 opens the input method picker.
		case -15:
			inputMethodManager.showInputMethodPicker();
			break;

		case -13: {
			// paste
			final Editable content = contentView.getText();
			final int s0 = contentView.getSelectionStart();
			final int s1 = contentView.getSelectionEnd();
			final int min = Math.min(s0, s1);
			final int max = Math.max(s0, s1);

			final int st = min < 0 ? 0 : min;
			final int en = max < 0 ? 0 : max;

			// A null clip shows the paste hint; otherwise the clip replaces the selection.
			final CharSequence text = ClipboardHelper.readClip(this);
			if (text != null) {
				Selection.setSelection(content, en);
				content.replace(st, en, text);

				// The undo position is the selection end after the replace.
				if (TextHelper.recordEdit(content, 3, contentView.getSelectionEnd())) {
					updateUndoRedo();
				}

				NoteStore.state.textDirty = true;
			} else {
				Toast.makeText(this, R.string.prompt_pasteHint, Toast.LENGTH_LONG).show();
			}
			break;
		}

		case -12: {
			// copy
			final Editable content = contentView.getText();
			final int a = contentView.getSelectionStart();
			final int b = contentView.getSelectionEnd();

			final int min = Math.min(a, b);
			final int max = Math.max(a, b);

			final int st = min < 0 ? 0 : min;
			final int en = max < 0 ? 0 : max;
			// Copy does nothing without a selection.
			if (en != st) {
				ClipboardHelper.writeClip(this, (Editable) content.subSequence(st, en));
			}
			break;
		}

		case -11: {
			// cut
			final Editable content = contentView.getText();
			final int a = contentView.getSelectionStart();
			final int b = contentView.getSelectionEnd();

			final int min = Math.min(a, b);
			final int max = Math.max(a, b);

			final int st = min < 0 ? 0 : min;
			final int en = max < 0 ? 0 : max;
			// Cut copies, deletes and records kind 0 at st, then moves the view's selection to st.
			if (en != st) {
				ClipboardHelper.writeClip(this, (Editable) content.subSequence(st, en));
				content.delete(st, en);
				// Cut is recorded with kind 0, unlike plain deletes, which use 1.
				if (TextHelper.recordEdit(content, 0, st)) {
					updateUndoRedo();
				}

				NoteStore.state.textDirty = true;
				contentView.onSelectionChanged(st, st);
			}
			break;
		}

		case -5: {
			// delete, repeating while the key is held
			if (repeatingDelete) {
				// During a repeat each press extends again from the current selection end.
				final int en = contentView.getSelectionEnd();
				extendSelection(en);
				break;
			}

			final Editable content = contentView.getText();
			final int a = contentView.getSelectionStart();
			final int b = contentView.getSelectionEnd();

			final int min = Math.min(a, b);
			final int max = Math.max(a, b);

			final int st = min < 0 ? 0 : min;
			final int en = max < 0 ? 0 : max;

			// A selection is deleted at once as in deleteChar.
			if (en > st) {
				Selection.setSelection(content, en);
				content.replace(st, en, "");
				if (TextHelper.recordEdit(content, 1, st)) {
					updateUndoRedo();
				}
				NoteStore.state.textDirty = true;
			} else if (en == 1) {
				try {
					content.delete(en - 1, en);

					if (TextHelper.recordEdit(content, 1, en - 1)) {
						updateUndoRedo();
					}
				} catch (final Exception ex) {
				}
				NoteStore.state.textDirty = true;
			} else if (en > 1) {
				extendSelection(en);
			}
			break;
		}

		// -3 is ignored.
		case -3:
			break;

		// Unknown negative codes are cast to char and inserted.
		default:
			insertChar(k);
			break;
		}
	}

	/**
	 * Only replaces the stored intent; onResume reads it through getIntent afterwards.
	 */
	@Override
	protected void onNewIntent(final Intent intent) {
		Log.d("FreeNote", "onNewIntent");
		setIntent(intent);
	}

	/**
	 * Returns true for each handled item and leaves unknown ids to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case MENU_BACKUP: {
			// Offers the first free numbered backup folder, another location, or cancel.
			final File location = backupFolder();
			new AlertDialog.Builder(this)
					.setTitle(R.string.prompt)
					.setMessage(getString(R.string._prompt_backup_to) + location.getAbsolutePath())
					.setCancelable(true)
					.setNegativeButton(android.R.string.cancel, new BackupCancelListener(this))
					.setNeutralButton(R.string.other_location, new BackupOtherListener(this))
					.setPositiveButton(android.R.string.ok, new BackupOkListener(this, location)).show();
			break;
		}

		case MENU_PHOTO:
			takePhoto();
			break;

		// Opens the settings activity without launchingExternal, so onPause clears
		// passwordChecked.
		case MENU_SET: {
			final Intent pref = new Intent(this, com.gartabex.freenote.store.Settings.class);
			startActivity(pref);
			break;
		}

		// The file chooser starts in the data directory; code 5 results become attachments.
		case MENU_ATTACH: {
			final Intent attachIt = new Intent(getBaseContext(), FileDialog.class);
			// START_PATH and NEED_FILE are extras read by FileDialog.
			attachIt.putExtra("START_PATH", Settings2.dataDir);
			attachIt.putExtra("NEED_FILE", true);
			try {
				Settings2.prefs.launchingExternal = true;
				startActivityForResult(attachIt, 5);
			} catch (final Exception ex) {
				Settings2.prefs.launchingExternal = false;
			}
			break;
		}

		case MENU_INSERT_PIC:
			pickImage();
			break;
		// Code 4 limits the chooser to text and common image extensions.
		case MENU_INSERT_TXT: {
			final Intent picIt = new Intent(getBaseContext(), FileDialog.class);
			picIt.putExtra("NEED_FILE", true);
			picIt.putExtra("START_PATH", Settings2.dataDir);
			// The EXTENSION value lists patterns separated by semicolons.
			picIt.putExtra("EXTENSION", "*.txt;*.jpg;*.png;*.gif;*.bmp");
			try {
				Settings2.prefs.launchingExternal = true;
				startActivityForResult(picIt, 4);
			} catch (final Exception ex) {
				Settings2.prefs.launchingExternal = false;
			}
			break;
		}
		case MENU_AUDIO:
			recordAudio();
			break;
		case MENU_VIDEO:
			recordVideo();
			break;
		case MENU_ALARM: {
			AlarmConfig.showDialog(this);
			break;
		}
		case MENU_LINKIFY: {
			// toggle links: remove existing ones, else detect new ones
			final Editable content = contentView.getText();
			// Empty text does nothing.
			if (content.length() > 0) {
				final URLSpan[] spans = content.getSpans(0, content.length(), URLSpan.class);
				if (spans.length > 0) {
					// Existing links are removed from the end; otherwise Linkify adds every kind
					// it knows, and when it finds none nothing is recorded.
					for (int k = spans.length - 1; k >= 0; k--) {
						content.removeSpan(spans[k]);
					}
				} else {
					// addLinks returns false when it adds nothing, which leaves the text
					// unchanged.
					if (!Linkify.addLinks(content, Linkify.ALL)) {
						break;
					}
				}

				// Link changes are recorded as kind 3 at the selection end.
				if (TextHelper.recordEdit(content, 3, contentView.getSelectionEnd())) {
					updateUndoRedo();
				}
				NoteStore.state.textDirty = true;
			}
			break;
		}

		case MENU_DELETE:
			confirmDelete();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Saves the note and settings and restores the pre-pick state; storage loss or missing views
	 * fall back to saveTextToNote and finish. After a storage failure it skips saving once. Errors
	 * are swallowed so super.onPause always runs.
	 */
	@Override
	public void onPause() {
		Log.d("FreeNote", "onPause");
		// Cleared on each pause; onActivityResult sets it again before onResume when a result
		// arrives.
		resultReceived = false;
		try {

			// sdFailed skips saving once and is cleared in the else branch.
			if (!sdFailed) {
				// Storage gone, settings not loaded or views not built: text is saved through the
				// fallback and the activity finishes.
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Settings2.prefs == null
						|| contentView == null) {
					saveTextToNote();
					finish();
					if (picView != null) {
						picView.isDirty = false;
					}
				} else {
					// Leaving for an external screen keeps the password; any other pause asks for
					// it again.
					if (!Settings2.prefs.launchingExternal) {
						Settings2.prefs.passwordChecked = false;
					}
					try {
						// dirty is true when saveNote exported an image.
						boolean dirty = saveNote(false);

						// restore the state from before the pick request
						if (pickedNoteId != 0) {
							// The state used during the pick request is kept for onResume, then
							// the pre-request mode, category and note are written back before
							// Settings2.save.
							resumeMode = Settings2.prefs.editMode;
							penToolResume = Settings2.prefs.category;
							savedPickId = Settings2.prefs.currentNoteId;

							Settings2.setEditMode(savedPreviousMode);
							Settings2.setCategory(savedWriteMode);
							Settings2.setPickedId(pickedNoteId);
						}

						// Both flags are read before save and flush run, so the widget decision
						// uses the state from before them.
						final boolean saveSettings = Settings2.dirtyFlag;
						final boolean saveNoteStore = NoteStore.cacheDirty && NoteStore.cache != null;

						// Settings are saved after the pick state is restored, so the stored
						// values are the pre-request ones.
						Settings2.save();

						NoteStore.flush(this);

						// The widget service starts when anything changed or it has no state yet.
						if (dirty || saveSettings || saveNoteStore || WidgetUpdateService.widgetStates == null) {
							startService(new Intent(this, WidgetUpdateService.class));
						}
					} catch (final Exception ex) {
						// A failed save falls back to the text-only save and finishes.
						saveTextToNote();
						finish();
					}
					// The drawing cache is dropped in both branches.
					contentView.myDestroyDrawingCache();
				}
			} else {
				// One skipped save consumes the failure flag.
				sdFailed = false;
				contentView.myDestroyDrawingCache();
			}
		} catch (final Throwable ex) {
		}
		super.onPause();
	}

	/**
	 * Press and release are not used; keys act in onKey.
	 */
	@Override
	public void onPress(final int p) {
	}

	@Override
	public void onRelease(final int p) {
	}

	/**
	 * Picks the note to show from restart and open links, alarm intents and the current id, then
	 * shows the bars and any pending dialog or action. Returns early after activity results or
	 * with a dirty picture.
	 */
	@Override
	public void onResume() {
		try {
			Log.d("FreeNote", "onResume");
			Intent intent = getIntent();
			final Uri dataUri = intent.getData();
			// A restart link finishes this instance and starts a new one; sdFailed makes the
			// coming onPause skip its save.
			if (dataUri != null && "freenote_restart".equals(dataUri.getScheme())) {
				super.onResume();
				sdFailed = true;
				finish();
				final Intent it = new Intent(this, FreeNote.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				try {
					startActivity(it);
				} catch (final Exception ex) {
				}
				return;
			}

			// Missing storage or settings show the alert and stop here.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || Settings2.prefs == null) {
				sdFailed = true;
				BitmapLoader.showAlert(this, R.string.prompt_sd_fail, R.string.prompt_sd_fail_msg);
				super.onResume();
				return;
			}

			// Views are null when onCreate stopped early, so nothing more can run.
			if (contentView == null) {
				sdFailed = true;
				super.onResume();
				return;
			}

			// Applies an orientation changed in settings, with the same offset of one as onCreate.
			if (Settings2.prefs.orientation != orientationSetting) {
				orientationSetting = Settings2.prefs.orientation;
				setRequestedOrientation(orientationSetting - 1);
			}

			// Restores the mode, category and note from the pick request that onPause put aside.
			if (savedPickId != 0) {
				Settings2.setEditMode(resumeMode);
				Settings2.setCategory(penToolResume);
				Settings2.setPickedId(savedPickId);
			}

			// After an activity result or with unsaved picture edits the editor keeps its content;
			// only a changed current note id switches the note.
			if (resultReceived || picView.isDirty) {
				if (Settings2.prefs.currentNoteId != NoteStore.state.note.id) {
					applyNote(NoteStore.findNote(Settings2.prefs.currentNoteId));
				}
				Log.d("FreeNote", "inPic");
				resultReceived = false;
				Settings2.prefs.launchingExternal = false;
				super.onResume();
				return;
			}

			// Font, text size and paint come from the preferences on each full resume.
			TextHelper.applyFont(Settings2.prefs.fontName);

			contentView.getPaint().setTextSize(Settings2.prefs.textSize);
			contentView.setHint(null);
			Settings2.applyPaint(contentView.getPaint());

			menuButtons[0].setText(R.string.nnew);
			menuButtons[1].setText(R.string.list);

			// First run shows the upgrade toast and notice once and logs two events, the second
			// depending on whether the locale language is zh.
			if (Settings2.firstRun) {
				Settings2.firstRun = false;
				Toast.makeText(this, R.string.prompt_upgrade, Toast.LENGTH_LONG).show();
				// The event id and label are passed through to logEvent as is.
				NoteStore.logEvent(this, 1101010001L, "hello");
				boolean cn = false;
				try {
					cn = "zh".equals(getResources().getConfiguration().locale.getLanguage());
				} catch (final Exception ex) {
				}

				NoteStore.logEvent(this, 0L, cn ? "qa" : "qa_en");

				NoteStore.showUpgradeNotice(this);
			}

			final String action = intent.getAction();

			// branch stays 0 unless an open link sets it.
			Note note = null;
			long branch = 0;
			// links of the form freenote_open://<action>[/<note id>]
			if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_VIEW.equals(action)
					&& !Intent.ACTION_GET_CONTENT.equals(action) && !Intent.ACTION_PICK.equals(action) && dataUri != null
					&& "freenote_open".equals(dataUri.getScheme())) {
				// The link is cleared from the intent so a later resume does not handle it again.
				intent.setData(null);
				final String host = dataUri.getHost();
				try {
					// The host must be a number; anything else leaves note null.
					branch = Long.parseLong(host);
					// Host 0 or 3 opens the default note of category 0; 4, 9 and 10 take the note
					// id from the path; 1, 2 and 11 name actions; any other number is the note id
					// itself.
					if (branch == 0 || branch == 3) {
						NoteStore.reload();
						note = Settings2.defaultNote(0);
					} else if (branch == 4 || branch == 9 || branch == 10) {
						// The path carries the id after its leading slash, so host 9 with path /42
						// opens note 42 and then shows the category list.
						note = NoteStore.findNote(Long.parseLong(dataUri.getPath().substring(1)));
					} else if (branch != 1 && branch != 11 && branch != 2) {
						// Here the host number itself is the note id.
						note = NoteStore.findNote(branch);
					}
				} catch (final Exception ex) {
					// A bad host or path falls back to the current note.
					note = null;
				}
				// A handled link also skips the alarm check below.
				intent = null;
			}

			// A missing or unmatched note falls back to the current note id.
			if (note == null) {
				note = NoteStore.findNote(Settings2.prefs.currentNoteId);
			}

			applyNote(note);

			// Cleared after applyNote, so the next onPause asks for the password again.
			Settings2.prefs.launchingExternal = false;

			// Both branches show the bars; an alarm intent that AlarmConfig handles skips the
			// dialogs and actions.
			if (intent != null && AlarmConfig.processAlarm(this, intent)) {
				showMainBars();
			} else {
				showMainBars();
				// A pending cache question wins over links and actions, and is asked only once.
				if (cacheStatus != 0) {
					if (cacheStatus == 1) {
						new AlertDialog.Builder(this).setPositiveButton(android.R.string.yes, new RebuildYesListener(this))
								.setNegativeButton(android.R.string.no, new RebuildNoListener(this)).setCancelable(true)
								.setTitle(R.string.prompt).setMessage(R.string.prompt_rebuild_tip).show();
					} else {
						new AlertDialog.Builder(this).setPositiveButton(android.R.string.yes, new CacheYesListener(this))
								.setNegativeButton(android.R.string.no, new CacheNoListener(this)).setCancelable(true)
								.setTitle(R.string.prompt).setMessage(R.string.prompt_cache_overwrite).show();
					}
					cacheStatus = 0;
				} else if (!Settings2.handleDeepLink(this)) {
					// Link actions run only when handleDeepLink declines: 1 browser, 11
					// DateWidget, 2 photo, 4 delete, 9 category list and 10 title, the last
					// skipped for locked notes.
					if (branch == 1) {
						Settings2.prefs.launchingExternal = true;
						final Intent it = new Intent(this, BrowserActivity.class);
						startActivity(it);
					} else if (branch == 11) {
						Settings2.prefs.launchingExternal = true;
						final Intent it = new Intent(this, DateWidget.class);
						startActivity(it);
					} else if (branch == 2) {
						takePhoto();
					} else if (branch == 4) {
						confirmDelete();
					} else if (branch == 9) {
						showModeDialog();
					} else if (branch == 10) {
						if (NoteStore.state.note.kind != 3) {
							TitleDialog.showDialog(this);
						}
					} else if (startedActivity) {
						// After a share started from here, the category is asked once.
						showCategoryDialog(null);
					}
				}
			}
		} catch (final Throwable ex) {
			BitmapLoader.reportError(this, ex);
		} finally {
			// Cleared on every path, including errors.
			startedActivity = false;
		}

		// Voice check runs once per flag, after the main work.
		if (Settings2.pendingVoiceCheck) {
			Settings2.pendingVoiceCheck = false;
			if (NoteStore.hasPendingVoice()) {
				BitmapLoader.showInfo(this, R.string.prompt, R.string.prompt_checkvoice);
			}
		}
		super.onResume();
	}

	/**
	 * Text and swipe events from the bars are not used.
	 */
	@Override
	public void onText(final CharSequence text) {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeUp() {
	}
}
