/*
 * Holds the editor's preferences and process-wide state. loadSettings must run first: it sets
 * appContext, dataDir and localeIndex, then fills a new instance by reflection from the shared
 * preferences "settings" and makes it prefs. save writes the same fields back by the same
 * reflection. Most setters only change prefs and raise dirtyFlag, leaving the write to a later
 * save, while a few write at once and some raise nothing. applyPaint derives the static line and
 * spacing metrics from the font and density, and the note helpers pass through to NoteStore.
 */
package com.gartabex.freenote.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Vibrator;
import android.text.TextPaint;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.control.SinaDialog;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.UUID;

/**
 * The settings of the editor: the preference fields of the one loaded instance (prefs), kept in the
 * shared preferences "settings", and the screen metrics worked out at start. Transient fields live
 * only while the process runs.
 */
public class Settings2 {
	/**
	 * Null until loadSettings or createDefaults runs; every setter dereferences it, so one of
	 * those must come first.
	 */
	public static Settings2 prefs;
	public static Context appContext;
	public static Resources resources;
	public static ConnectivityManager connectivity;
	public static Vibrator vibrator;
	public static Typeface customTypeface;

	/** Data folder, always ending in a separator. */
	public static String dataDir;
	public static int localeIndex;
	public static boolean firstRun, dirtyFlag, pendingVoiceCheck;
	public static long noteStamp;
	public static int toolState;

	// 0 plain notes, 1 all unlocked notes, 2 done, 3 locked, 4 with alarm, 5 on the desk; custom
	// categories are coded from 10 upward.
	public static String[] categoryLabels = { "Notes", "All", "Done", "Locked", "Alarm", "Desk" };

	/**
	 * Static metrics shared by drawing code; applyPaint fills most of them, scaling its constants
	 * by density, which starts at 1.
	 */
	public static float density = 1, barHeight, gap, hairline;
	public static int menuPad, titleHeight, screenWidth, screenHeight, screenLong;
	public static int lineHeight, lineGap, lineStart, gridOffset, drawLeft, drawRight;
	public static int checkboxWidth, checkboxGap, fullHeight, thumbY, savedMode = 127;
	public static int moveThreshold, padding, penHeadSize, sideMargin, strokeMargin;
	public static long picNoteId;

	/**
	 * Each instance field is stored and loaded under its own field name, so renaming one loses its
	 * saved value.
	 */
	public int editMode = 6, category = 1, penTool, softKeyMode, longPressAction, picMenuAction, kbMenuAction = 7;
	public long currentNoteId;
	public String[] customCategories;
	public boolean showHints = true, startOnKeyboard, keyHandling = true, colorTip = true;
	public boolean sinaEnabled, twitterEnabled, readOnly, noSpeed, smooth = true, baseline = true, showGrid;
	public boolean useBack, advTitle = true, multiWidget, swipeUndo = true, defaultBgInternal, defaultBgTiled;
	public int picPenBrush, brushWidth, picPenColor = Color.BLACK, penColor = Color.BLACK;
	public int penPickerColor = Color.BLACK, picPickerColor = Color.BLACK, highlightColor = Color.YELLOW;
	public int paperColor = Color.WHITE, textColor = Color.BLACK, kbColor = Color.LTGRAY, splitColor = Color.GRAY;
	public int widgetColor = 0x80ffffff, widgetA = 0x80, bgColorDefault = Color.WHITE, colorPickerDefault = Color.BLACK;
	public int dateColor = 0xffb39d6e, goldColor = 0xffb39d6e, colorOffset, threshold = 128, lineHeightPercent = 120;
	public int textSize, widgetSize, textPadding = 5, historySize = 50, orientation, change, dbChange, s42 = 1, clickAct;
	public int stoptime = 60, stoptime2 = 30, stoptimeMode, laterMinutes = 5, delayMs = 600, strokeDelay = 600;
	public int penSize = 3, penStyle, defaultNoteIndex, weight = 1;
	public int[] penColors = { Color.BLACK, Color.BLUE, Color.RED }, brushColors = { Color.BLACK, Color.BLUE, Color.RED };
	public float thinStroke, boldStroke;
	public String twitterUserName, sinaUserName;
	public float scaledTextSize, paddingPx, lineSpacing;
	public String defaultBgName, typefacePath, fontName, defaultSoundUri, password, registration, c44 = "";
	public String shareKeyA, shareSecretA, shareKeyB, shareSecretB, deviceId;
	/**
	 * transient keeps these out of both reflective loops, so each new instance starts them at
	 * false.
	 */
	public transient boolean launchingExternal, passwordChecked, returnToFind;

	/**
	 * The same private file that makeFallbackId reads directly.
	 */
	private static SharedPreferences store() {
		return appContext.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	public static void loadSettings(Context context) {
		appContext = context.getApplicationContext();
		SharedPreferences sp = store();
		// Since save writes every field, any earlier save makes this false.
		firstRun = !sp.contains("editMode");
		// These are static, so they are kept under their own keys outside the reflective loop.
		dataDir = sp.getString("dataDir", Environment.getExternalStorageDirectory() + "/freenote/");
		localeIndex = sp.getInt("localeIndex", 0);
		Settings2 s = new Settings2();
		try {
			for (Field f : Settings2.class.getDeclaredFields()) {
				int m = f.getModifiers();
				// Skipping keys that are absent keeps each field's initializer as its default, so
				// a fresh install still gets kbMenuAction 7.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || !sp.contains(f.getName())) continue;
				String k = f.getName();
				// String arrays come from a comma list through splitList and int arrays through
				// intList.
				Class<?> t = f.getType();
				if (t == int.class) f.setInt(s, sp.getInt(k, 0));
				else if (t == long.class) f.setLong(s, sp.getLong(k, 0));
				else if (t == float.class) f.setFloat(s, sp.getFloat(k, 0));
				else if (t == boolean.class) f.setBoolean(s, sp.getBoolean(k, false));
				else if (t == String.class) f.set(s, sp.getString(k, null));
				else if (t == String[].class) f.set(s, splitList(sp.getString(k, null), ','));
				else if (t == int[].class) f.set(s, intList(sp.getString(k, null)));
			}
		} catch (IllegalAccessException e) {
		}
		// Assigned only after the loop, so the old instance stays in use until the new one is
		// complete.
		prefs = s;
		dirtyFlag = false;
	}

	/** Writes every preference field; transient ones are left out. */
	public static void save() {
		// Does nothing before loadSettings has set appContext or before prefs exists.
		if (prefs == null || appContext == null) return;
		SharedPreferences.Editor e = store().edit();
		e.putString("dataDir", dataDir).putInt("localeIndex", localeIndex);
		try {
			for (Field f : Settings2.class.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
				String k = f.getName();
				// Primitive fields come back boxed, which picks the put method below; a null
				// String or array removes the key, so the next load keeps that field's
				// initializer.
				Object v = f.get(prefs);
				if (v == null) e.remove(k);
				else if (v instanceof Integer) e.putInt(k, (Integer) v);
				else if (v instanceof Long) e.putLong(k, (Long) v);
				else if (v instanceof Float) e.putFloat(k, (Float) v);
				else if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
				else if (v instanceof String) e.putString(k, (String) v);
				else if (v instanceof String[]) e.putString(k, categoryLabel((String[]) v, ','));
				else if (v instanceof int[]) e.putString(k, java.util.Arrays.toString((int[]) v).replaceAll("[\\[\\] ]", ""));
			}
		} catch (IllegalAccessException ex) {
		}
		// commit writes synchronously before dirtyFlag is cleared.
		e.commit();
		dirtyFlag = false;
	}

	/** First start with a fresh data folder: the defaults are written at once. */
	public static void createDefaults() {
		// A fresh instance carries only field initializers, which save then stores, so a later
		// load reads the same values.
		prefs = new Settings2();
		firstRun = true;
		// Relies on dataDir already being set, as loadSettings does.
		prepareDataDir();
		save();
	}

	public static void prepareDataDir() {
		// dataDir ends with a separator, so these are subfolders of it.
		new File(dataDir + "bg").mkdirs();
		new File(dataDir + "attach").mkdirs();
	}

	/**
	 * Like most setters here, this only raises dirtyFlag; the value reaches storage at the next
	 * save.
	 */
	public static void setEditMode(int mode) {
		prefs.editMode = mode;
		dirtyFlag = true;
	}

	public static void setCategory(int category) {
		prefs.category = category;
		dirtyFlag = true;
	}

	public static void setPickedId(long id) {
		// Only a real change raises dirtyFlag, so picking the same note again forces no write.
		if (prefs.currentNoteId != id) dirtyFlag = true;
		prefs.currentNoteId = id;
	}

	public static void setPenTool(int tool) {
		prefs.penTool = tool;
		dirtyFlag = true;
	}

	public static void setTextSize(int size) {
		prefs.textSize = size;
		dirtyFlag = true;
	}

	public static void applyScaledText(float size) {
		prefs.scaledTextSize = size;
		dirtyFlag = true;
	}

	/** Sets the editor paint and the line metrics that the grid, guides and pen strokes follow. */
	public static void applyPaint(TextPaint paint) {
		paint.setTypeface(customTypeface);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Example: ascent -30 and descent 8 give lineHeight 38 and lineGap 41 (38 × 1.1
		// truncated), and with paddingPx 5, lineStart is 5 + 41 - 8 = 38.
		lineHeight = fm.descent - fm.ascent;
		lineGap = (int) (lineHeight * 1.1f);
		lineStart = (int) (prefs.paddingPx + lineGap - fm.descent);
		gridOffset = screenLong * 3;
		// At density 2 this gives padding 16, penHeadSize 4, moveThreshold 6, sideMargin 40 and
		// strokeMargin 10.
		padding = (int) (8 * density);
		penHeadSize = (int) (2 * density);
		moveThreshold = (int) (3 * density);
		sideMargin = (int) (20 * density);
		strokeMargin = (int) (5 * density);
		checkboxWidth = lineHeight;
		checkboxGap = (int) (4 * density);
		fullHeight = screenHeight;
		// Widths of 0 or less count as unset and become 2 and 4 times density; values set above 0
		// are kept.
		if (prefs.thinStroke <= 0) prefs.thinStroke = 2 * density;
		if (prefs.boldStroke <= 0) prefs.boldStroke = 4 * density;
	}

	public static String categoryName(int code) {
		// Example: code 12 with customCategories {"Work", "Home", "Trip"} gives "Trip"; code 14,
		// or no custom list, falls back to "Notes", as do negative codes and codes 6 to 9.
		if (code >= 10) {
			String[] custom = prefs == null ? null : prefs.customCategories;
			return custom != null && code - 10 < custom.length ? custom[code - 10] : categoryLabels[0];
		}
		return code >= 0 && code < categoryLabels.length ? categoryLabels[code] : categoryLabels[0];
	}

	/** The names joined by the separator, or null with none. */
	public static String categoryLabel(String[] names, char separator) {
		// Returning null rather than "" makes save remove the key.
		if (names == null || names.length == 0) return null;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			if (i > 0) b.append(separator);
			b.append(names[i]);
		}
		return b.toString();
	}

	private static String[] splitList(String s, char separator) {
		// Null or blank input gives null. String.split drops trailing empty parts, so "a, b,,"
		// gives {"a", "b"} after trimming.
		if (s == null || s.trim().length() == 0) return null;
		String[] parts = s.split(String.valueOf(separator));
		for (int i = 0; i < parts.length; i++) parts[i] = parts[i].trim();
		return parts;
	}

	private static int[] intList(String s) {
		String[] parts = splitList(s, ',');
		if (parts == null) return null;
		int[] v = new int[parts.length];
		// A part that is not a number throws NumberFormatException out to the caller.
		for (int i = 0; i < v.length; i++) v[i] = Integer.parseInt(parts[i]);
		return v;
	}

	public static void setCategoryList(String list) {
		prefs.customCategories = splitList(list, ',');
		dirtyFlag = true;
	}

	/** A new empty note of the category; it stays in memory until it is saved. */
	public static Note defaultNote(int category) {
		// Places the note in the list through NoteStore without writing any file.
		return NoteStore.createNote(category);
	}

	/** True when the resume comes back from the find screens, which leaves the editor as it is. */
	public static boolean handleDeepLink(Context context) {
		// Read and clear, so only the first call after the flag is set returns true.
		boolean back = prefs.returnToFind;
		prefs.returnToFind = false;
		return back;
	}

	/**
	 * Posting to the microblog needs a sign-in first, so the login dialog opens; its sign-in is a
	 * stand-in that answers that the service cannot be reached.
	 */
	public static void postToSina(Context context, String text, File file, String key, String secret, boolean twitter) {
		// The sign-in dialog opens only from the FreeNote activity, with the user name stored for
		// the service the twitter flag picks; any other context gets a connection-error toast.
		if (context instanceof FreeNote) SinaDialog.showDialog((FreeNote) context, twitter ? prefs.twitterUserName : prefs.sinaUserName, file, twitter);
		else Toast.makeText(context, R.string.prompt_conn_error, Toast.LENGTH_LONG).show();
	}

	public static String makeFallbackId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		// Made once as 32 hex digits (a random UUID without hyphens) and committed, so later calls
		// return the same id.
		String id = sp.getString("fallbackId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("fallbackId", id).commit();
		}
		return id;
	}

	/** Makes the note created at that time the current one. */
	public static void openTag(long tag) {
		// Matches createTime rather than id; with no list loaded, or no match, the current note
		// stays as it is.
		for (Note n = NoteStore.list == null ? null : NoteStore.list.head; n != null; n = n.next) {
			if (n.createTime == tag) {
				setPickedId(n.id);
				return;
			}
		}
	}

	public static void rememberSound(String uri) {
		prefs.defaultSoundUri = uri;
		dirtyFlag = true;
	}

	/**
	 * Unlike most setters, this writes at once.
	 */
	public static void setBackground(Resources res, String name, boolean tiled) {
		prefs.defaultBgName = name;
		prefs.defaultBgTiled = tiled;
		save();
	}

	public static void setDataLocation(Context context, File location) {
		String path = location.getAbsolutePath();
		// Adds the trailing separator that the file paths built from dataDir depend on.
		dataDir = path.endsWith("/") ? path : path + "/";
		prepareDataDir();
		save();
		// NoteStore builds its paths from dataDir, so its list must be read again from the new
		// folder.
		NoteStore.reload();
	}

	public static void setLanguage(Context context, int lang) {
		// Saved before the configuration changes, so the choice is kept even if the update below
		// fails.
		localeIndex = lang;
		save();
		Resources res = context.getResources();
		Configuration c = new Configuration(res.getConfiguration());
		c.locale = BitmapLoader.localeFor(lang);
		res.updateConfiguration(c, res.getDisplayMetrics());
	}

	public static void setPassword(String password) {
		prefs.password = password;
		dirtyFlag = true;
	}

	public static void setFontPath(String path) {
		prefs.typefacePath = path;
		// Cleared first, so a null path or a file Typeface cannot load leaves customTypeface null.
		customTypeface = null;
		if (path != null) {
			try {
				customTypeface = Typeface.createFromFile(path);
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * Raises no dirtyFlag, so the change waits for some other save.
	 */
	public static void setWidgetColor(int color, int alpha) {
		prefs.widgetColor = color;
		prefs.widgetA = alpha;
	}

	/** The handwriting pen's colour; true when it changed. */
	public static boolean setPenColor(int color) {
		// The same colour returns false and leaves dirtyFlag as it is.
		if (prefs.penColor == color) return false;
		prefs.penColor = color;
		dirtyFlag = true;
		return true;
	}

	public static void setBrushColor(int color) {
		prefs.picPenColor = color;
		dirtyFlag = true;
	}

	/** 1 writes with the thin stroke, 2 with the bold one. */
	public static void setWeight(int weight) {
		prefs.weight = weight;
		// Applied to Theme.penPaint at once; any weight other than 2 picks the thin stroke.
		Theme.penPaint.setStrokeWidth(weight == 2 ? prefs.boldStroke : prefs.thinStroke);
		dirtyFlag = true;
	}

	public static void setStrokeWidths(float thin, float bold) {
		// Only stored; Theme.penPaint picks the new widths up at the next setWeight.
		prefs.boldStroke = bold;
		prefs.thinStroke = thin;
		dirtyFlag = true;
	}

	public static void setBrushSize(int size) { prefs.brushWidth = size; dirtyFlag = true; }
	public static void setBrushType(int kind) { prefs.picPenBrush = kind; dirtyFlag = true; }
	public static void setTwitterUserName(String name) { prefs.twitterUserName = name; dirtyFlag = true; }
	public static void setSinaUserName(String name) { prefs.sinaUserName = name; dirtyFlag = true; }
	/**
	 * These setters and those below change prefs without raising dirtyFlag, so the value is stored
	 * only when something later calls save.
	 */
	public static void setReadOnly(boolean v) { prefs.readOnly = v; }
	public static void setTrackball(boolean v) { prefs.keyHandling = v; }
	public static void setNoSpeed(boolean v) { prefs.noSpeed = v; }
	public static void setSmooth(boolean v) { prefs.smooth = v; }
	public static void setMenuSina(boolean v) { prefs.sinaEnabled = v; }
	public static void setMenuTwitter(boolean v) { prefs.twitterEnabled = v; }
	public static void setBaseline(boolean v) { prefs.baseline = v; }
	public static void setHint(boolean v) { prefs.showHints = v; }
	public static void setShowGrid(boolean v) { prefs.showGrid = v; }
	public static void setUseBack(boolean v) { prefs.useBack = v; }
	public static void setAdvTitle(boolean v) { prefs.advTitle = v; }
	public static void setMultiWidget(boolean v) { prefs.multiWidget = v; }
	public static void setOrientation(int v) { prefs.orientation = v; }
	public static void setChange(int v) { prefs.change = v; }
	public static void setDbChange(int v) { prefs.dbChange = v; }
	public static void setS42(int v) { prefs.s42 = v; }
	public static void setClickAct(int v) { prefs.clickAct = v; }
	public static void setColorOffset(int v) { prefs.colorOffset = v; }
	/**
	 * Writes the same field as setTextSize but raises no dirtyFlag.
	 */
	public static void setFontSize(int v) { prefs.textSize = v; }
	public static void setC44(String v) { prefs.c44 = v; }
	public static void setWidgetSize(int v) { prefs.widgetSize = v; }
	/**
	 * applyPaint adds paddingPx to the first line's position.
	 */
	public static void setPadding(int v) { prefs.paddingPx = v; }
	/**
	 * Stores the value in strokeDelay, not stoptime, and sets stoptimeMode to 2.
	 */
	public static void setStoptime(int v) { prefs.strokeDelay = v; prefs.stoptimeMode = 2; }
	public static void setStoptime2(int v) { prefs.stoptime2 = v; }
	public static void setHistorySize(int v) { prefs.historySize = v; }
}
