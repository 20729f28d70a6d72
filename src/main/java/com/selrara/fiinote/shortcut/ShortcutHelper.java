/*
 * Creates home-screen shortcuts that reopen the app at the calendar, a note, a shelf or a browse
 * view. Every intent carries the com.selrara.action.SHORTCUT action and extra, plus four flags
 * that reuse or clear the existing task. Most of them target FiiNote with the RUN_SELF extra.
 * createShortcut sends the legacy install broadcast before Android O and requests a pinned
 * shortcut from ShortcutManager on O and later.
 */
package com.selrara.fiinote.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.dlg.DialogUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.net.URLEncoder;

public final class ShortcutHelper {
	public static void addCalendarShortcut(Context context) {
		String title = context.getString(R.string.calendar);
		Intent intent;
		if (Build.VERSION.SDK_INT >= 11) {
			intent = new Intent(context, CalendarActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		} else {
			intent = new Intent(context, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			intent.setData(Uri.parse("fiinote_open://2"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		createShortcut(context, title, intent, R.drawable.logo_cal);
	}

	public static void addPageShortcut(Context context, String sectionKey) {
		String stripped = NoteRegistry.stripSection(sectionKey);
		// == compares references, so the all-pages branch is taken only when baseSectionOf returns
		// that same "##notes/" literal instance.
		String label;
		if (stripped.equals("##all")
				&& NoteRegistry.baseSectionOf(sectionKey) == "##notes/") {
			label = context.getString(R.string.all_pages);
			Intent intent = new Intent(context, FiiNote.class);
			intent.putExtra("RUN_SELF", true);
			intent.setData(Uri.parse("fiinote_open://1"));
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setAction("com.selrara.action.SHORTCUT");
			intent.putExtra("com.selrara.action.SHORTCUT", true);
			createShortcut(context, label, intent, R.drawable.logo_br);
		}
		else{
			// An "##all" key in another base section is labelled with that section's name.
			// Otherwise the label is the last path part of the folder description.
			if(stripped.equals("##all")){
				label = NoteRegistry.sectionDisplayName(context,
						NoteRegistry.baseSectionOf(sectionKey));
			}
			else{
				label = CommonUtils.getFileNameFromPath(NoteRegistry
							.describeFolder(context, stripped));
			}				
			Intent intent = buildBrowseIntent(context, sectionKey);
			createShortcut(context, label, intent, R.drawable.logo_br);
		}
	}

	/**
	 * Before Android O, it broadcasts the launcher install intent with the duplicate extra set to
	 * false and shows a toast right after sending. On O and later, it asks ShortcutManager to pin
	 * the shortcut.
	 */
	private static void createShortcut(Context context, String label,
			Intent intent, int iconResId) {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			Intent bcIntent = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			bcIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
			bcIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
			bcIntent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, iconResId));
			bcIntent.putExtra("duplicate", false);
			context.sendBroadcast(bcIntent);
			Toast.makeText(context, R.string.create_shortcut, Toast.LENGTH_SHORT)
					.show();
		} else {
			// The intent URI serves as the shortcut id, so shortcuts that open different targets
			// get different ids even when their labels match.
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(
					context, intent.toUri(0)).setShortLabel(label).setLongLabel(label)
					.setIcon(Icon.createWithResource(context, iconResId))
					.setIntent(intent).build();
			ShortcutManager shortcutManager = context
					.getSystemService(ShortcutManager.class);
			// When the pin request is refused, a dialog is shown whose R.string.preference button
			// is handled by ShortcutSettingsListener.
			if (!shortcutManager.requestPinShortcut(shortcutInfo, null)) {
				DialogUtils.showConfirmDialog(context, R.string.create_shortcut,
						context.getString(R.string.check_permission),
						R.string.preference, new ShortcutSettingsListener(context));
			}
		}
	}
	public static void addNoteShortcut(Context context, String notePath, String title) {
		Intent intent = buildOpenIntent(context, notePath);
		createShortcut(context, title, intent, R.drawable.logo);
	}

	public static Intent buildOpenIntent(Context context, String notePath) {
		Intent intent = new Intent(context, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		if (notePath != null) {
			intent.setData(Uri.parse("fiinote_open://" + notePath));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intent;
	}

	public static void addShelfShortcut(Context context, String shelfId,
			String prompt) {
		Intent intent = buildOpenIntent(context, shelfId);
		createShortcut(context, prompt, intent, R.drawable.logo_ssm);
	}

	/**
	 * Prefixes the key with "b" and URL-encodes it as UTF-8 so characters like # and / survive
	 * inside the URI. For example, "##all" becomes "b%23%23all". If encoding throws, the raw
	 * prefixed key is used.
	 */
	private static Intent buildBrowseIntent(Context context, String browseKey) {
		String uriKey = "b" + browseKey;
		try {
			uriKey = URLEncoder.encode(uriKey, "UTF-8");
		} catch (Exception e) {
		}
		Intent intent = new Intent(context, FiiNote.class);
		intent.putExtra("RUN_SELF", true);
		intent.setData(Uri.parse("fiinote_browse://" + uriKey));
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		intent.setAction("com.selrara.action.SHORTCUT");
		intent.putExtra("com.selrara.action.SHORTCUT", true);
		return intent;
	}
}
