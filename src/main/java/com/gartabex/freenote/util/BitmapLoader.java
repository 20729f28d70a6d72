package com.gartabex.freenote.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/** Files, pictures, dates and message boxes used all over the editor. */
public class BitmapLoader {
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	public static final CharSequence[] weekDayNames = { "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
	public static final CharSequence[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep",
			"Oct", "Nov", "Dec" };
	private static final Locale[] LOCALES = { Locale.getDefault(), Locale.ENGLISH, Locale.SIMPLIFIED_CHINESE,
			Locale.TRADITIONAL_CHINESE, Locale.JAPANESE, Locale.KOREAN, Locale.GERMAN, Locale.FRENCH, Locale.ITALIAN,
			new Locale("es"), new Locale("ru") };

	public static void setResources(Resources resources) {
		Settings2.resources = resources;
	}

	/** A picture file decoded, or null when it is none. */
	public static Bitmap loadBitmap(File file) {
		if (file == null || !file.isFile()) return null;
		try {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Copies a file, or a folder with everything in it. */
	public static void copyFile(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			String[] names = from.list();
			if (names == null) return;
			for (String name : names) {
				File f = new File(from, name);
				// a target inside the source would be copied into itself
				if (f.equals(to)) continue;
				copyFile(f, new File(to, name));
			}
			return;
		}
		byte[] buf = new byte[8192];
		try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		}
	}

	/** Whether file lies inside (or is) the folder home. */
	public static boolean isInside(File home, File file) {
		try {
			String h = home.getCanonicalPath(), f = file.getCanonicalPath();
			return f.equals(h) || f.startsWith(h.endsWith("/") ? h : h + "/");
		} catch (IOException e) {
			return false;
		}
	}

	public static String getMimeType(Context context, String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0) return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
	}

	/** 0 is the system language, the others follow the languages list. */
	public static Locale localeFor(int index) {
		return index > 0 && index < LOCALES.length ? LOCALES[index] : Locale.getDefault();
	}

	/** Ids of only zeros or one repeated character are the ones emulators hand out. */
	public static boolean isInvalidId(String id) {
		if (id.length() == 0) return true;
		for (int i = 1; i < id.length(); i++)
			if (id.charAt(i) != id.charAt(0)) return false;
		return true;
	}

	/** The one-line stand-in of a collapsed passage: underlined, and bold unless plain. */
	public static Editable makeSnippet(Editable text, boolean plain) {
		SpannableStringBuilder b = new SpannableStringBuilder(text.toString().replace('\n', ' '));
		b.setSpan(new UnderlineSpan(), 0, b.length(), 0);
		if (!plain) b.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, b.length(), 0);
		return b;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void reportError(Context context, Throwable e) {
		Log.e("FreeNote", "error", e);
		Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
	}

	public static void showInfo(Context context, int title, int message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null)
				.setCancelable(true).show();
	}

	public static void showAlert(Context context, int title, int message) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).setCancelable(true).show();
	}

	/** An alert that closes the activity when dismissed. */
	public static void showActivityAlert(final Activity activity, int title, int message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(true)
				.setOnCancelListener(d -> activity.finish())
				.setPositiveButton(android.R.string.ok, (d, w) -> activity.finish()).show();
	}

	public static void showMarket(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (Exception e) {
			Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}

	public static void showTextSettings(Context context) {
		try {
			context.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
		} catch (Exception e) {
			Toast.makeText(context, R.string.prompt_err_use, Toast.LENGTH_LONG).show();
		}
	}

	/** After a change of folder, font or language: the settings are written and the notes read again. */
	public static void refresh(Context context) {
		Settings2.save();
		NoteStore.reload();
		NoteStore.saveAll(context);
	}

	/** Key of a day, with a 0-based month: 2024, 2, 5 gives "2024-3-5". */
	public static String dateKey(int year, int month, int day) {
		return year + "-" + (month + 1) + "-" + day;
	}

	public static String formatDate(int year, int month, int day) {
		return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
	}

	public static String formatTime(int hour, int minute) {
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}

	/** The weekdays of a mask, Monday first: 0b101 gives "Mon Wed". */
	public static String formatWeekMask(int mask) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if ((mask & (1 << i)) == 0) continue;
			if (b.length() > 0) b.append(' ');
			b.append(weekDayNames[i]);
		}
		return b.toString();
	}
}
