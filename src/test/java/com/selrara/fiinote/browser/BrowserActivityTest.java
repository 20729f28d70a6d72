package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.colorpicker.ColorView;
import com.selrara.fiinote.commonviews.ListEntry;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.CheckboxSpan;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	private static ArrayList<String> listed(BrowserActivity browser) {
		ArrayList<String> keys = new ArrayList<String>();
		for (ListEntry e : browser.pageAdapter.getPages())
			if (e.isLeaf()) keys.add(e.key);
		return keys;
	}

	/** Makes a page in the notebook, writes the words on it in the editor and saves it. */
	private static String write(FiiNote note, String book, String words) {
		NoteEntry page = NoteRegistry.getNotesStore().updatePage(note, book, null, 0);
		assertTrue(note.openNote(page.fileName, false, true));
		note.prepareInsert();
		note.editor.getText().insert(0, words);
		assertTrue(note.save(false));
		return page.fileName;
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void check(BrowserActivity browser, String key) {
		browser.enterSearch();
		ListEntry[] pages = browser.pageAdapter.getPages();
		for (int i = 0; i < pages.length; i++)
			browser.pageAdapter.checked[i] = pages[i].isLeaf() && key.equals(pages[i].key);
	}

	/** In all notes, the first sort field comes back in the direction it was last turned to. */
	@Test
	public void theFirstSortFieldKeepsItsDirection() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		AppSettings.openPageQuiet("##notes/##all");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		CharSequence[] fields = new CharSequence[3];
		new SortMenuCallback(browser, fields, browser.getSortMode()).onItemClicked(3);
		boolean turned = AppSettings.getInstance(browser).sortAsc;
		new SortMenuCallback(browser, fields, browser.getSortMode()).onItemClicked(1);
		new SortMenuCallback(browser, fields, browser.getSortMode()).onItemClicked(0);
		assertEquals(turned, AppSettings.getInstance(browser).sortAsc);
	}

	@Test
	public void listsSearchesSortsMovesCopiesAndDeletesNotes() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.addTag("##errands", 0xff2196f3, null);
		String alpha = write(note, "##errands", "quince jam");
		String beta = write(note, "##errands", "bread");

		// the editor opens the browser on a notebook, as its category panel does
		AppSettings.openPageQuiet("##notes/##errands");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(note).getNextStartedActivity();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, start).setup().get();
		assertEquals(2, listed(browser).size());

		// the sort menu's last item turns the order over
		String first = listed(browser).get(0);
		new SortMenuCallback(browser, new CharSequence[3], browser.getSortMode()).onItemClicked(3);
		assertEquals(first, listed(browser).get(1));

		browser.performSearch("0_quince");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, browser.pageType);
		assertEquals(1, listed(browser).size());
		assertEquals(alpha, listed(browser).get(0));
		// a result from a notebook not listed yet shows its number in All notes, not 0
		String pie = write(note, "##notes/", "quince pie");
		browser.performSearch("0_quince");
		shadowOf(Looper.getMainLooper()).idle();
		int shown = notes.getPage(pie).order;
		assertEquals(notes.getCategoryPages("##all").length, shown);
		browser.reloadNotebook();

		// move to: the second fixed entry after the recent books is the archive
		check(browser, beta);
		new FolderChoiceListener(browser, null).onItemClicked(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		assertNull(notes.getPage(beta));
		assertNotNull(NoteRegistry.getArchiveStore().getPage(beta));

		// copy to the archive keeps the page where it is
		browser.reloadNotebook();
		check(browser, alpha);
		int archived = NoteRegistry.getArchiveStore().getCategoryPages("##all").length;
		new FolderPickListener(browser, null).onItemClicked(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		confirm();
		assertNotNull(notes.getPage(alpha));
		assertEquals(archived + 1, NoteRegistry.getArchiveStore().getCategoryPages("##all").length);

		// delete asks first, then puts the page in the trash
		check(browser, alpha);
		browser.deleteSelected();
		confirm();
		assertNull(notes.getPage(alpha));
		assertNotNull(NoteRegistry.getTrashStore().getPage(alpha));

		// Change colour colours the notebook listed, here the archive's, and not the notes'
		int notesColour = notes.getDefaultMode();
		browser.switchNotebook("##archive/##all", -1);
		View menu = browser.findViewById(R.id.menuOther);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		popupRow(5);
		browser.colorPicker.onColorSelected((ColorView) ((ViewGroup) browser.findViewById(R.id.color_view_container1)).getChildAt(4));
		browser.scrollFrame.closeMenu(false);
		assertEquals(browser.colorPicker.getColor(), NoteRegistry.getArchiveStore().getDefaultMode());
		assertEquals(notesColour, notes.getDefaultMode());
		// the side panel's Change colour on that notebook opens on the colour it has
		browser.openCategoryFolder();
		shadowOf(Looper.getMainLooper()).idle();
		browser.categoryManager.rowBuilder.findView("##archive/##all").performLongClick();
		browser.onMenuItemSelected(0, new RoboMenuItem(3));
		browser.findViewById(R.id.colorPreview).performClick();
		assertEquals(String.format("%06X", NoteRegistry.getArchiveStore().getDefaultMode() & 0xffffff),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editValue)).getText().toString());
		// a recent book in Move to asks, then moves the page straight into that book
		check(browser, beta);
		new FolderChoiceListener(browser, new String[] { "##notes/##unfiled" }).onItemClicked(0);
		confirm();
		assertEquals("##notes/##unfiled", notes.getPage(beta).folder);
		// the side panel's Temporary files row, under the trash, deletes the temporary files it counts
		File temp = new File(PathUtils.getTempFile(), "crop.jpg");
		temp.getParentFile().mkdirs();
		Files.write(temp.toPath(), new byte[4096]);
		((View) browser.categoryManager.headerText.getParent()).performClick();
		assertFalse(temp.exists());
	}

	private static TextView labelled(View v, String end) {
		if (v instanceof TextView && ((TextView) v).getText().toString().endsWith(end)) return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (labelled(((ViewGroup) v).getChildAt(i), end) != null) return labelled(((ViewGroup) v).getChildAt(i), end);
		return null;
	}

	/** A page given a highlight colour is counted on the side panel's Favourites row, which lists it. */
	@Test
	public void aHighlightedPageIsListedInFavourites() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// wide enough for the rows to tell their latest change; milk, days old, holds an open to-do
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		String milk = write(note, "##notes/", "milk");
		note.editor.menuHandler.insert(SpanUtils.wrapSpan("\ufffc", new CheckboxSpan(0, null)), false, true);
		note.save(false);
		long old = NoteRegistry.getNotesStore().getPage(milk).modifiedTime = NoteRegistry.getNotesStore().getPage(milk).accessedTime = System.currentTimeMillis() - 3 * 86400000L;
		String bread = write(note, "##notes/", "bread");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		check(browser, bread);
		View red = new View(browser);
		red.setId(R.id.fav_2);
		new PriorityClickListener(browser, new int[] { R.id.fav_1, R.id.fav_2 }).onClick(red);
		browser.openCategoryFolder();
		shadowOf(Looper.getMainLooper()).idle();
		TextView fav = labelled(browser.findViewById(R.id.category_bar), "Favourites");
		assertTrue(((TextView) ((ViewGroup) fav.getParent()).getChildAt(1)).getText().toString().startsWith("1 pages"));
		// the To do row tells the latest change of its pages, not of every page
		assertTrue(((TextView) ((ViewGroup) labelled(browser.findViewById(R.id.category_bar), "To do").getParent()).getChildAt(1)).getText().toString().endsWith(NotePreferences.formatDate(new Date(old))));
		((View) fav.getParent().getParent()).performClick();
		for (int tries = 0; tries < 200 && browser.pageType != 7; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(bread), listed(browser));
	}

	/** A bookmark row tapped in the browser's bookmark list opens its page at the bookmark. */
	@Test
	public void aBookmarkRowOpensItsPageAtTheBookmark() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String page = note.getCurrentPath();
		note.prepareInsert();
		note.editor.getText().insert(0, "milk\n");
		// the Insert panel, from the add menu's insert icon, makes the bookmark
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		int row = (int) (50 * AppSettings.density);
		float x = (int) (220 * AppSettings.density) - row / 2f, y = note.modeMenu.getHeight() - 1.5f * row;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			note.modeMenu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		note.findViewById(R.id.bookmark).performClick();
		note.editor.getText().append("\nbread");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		browser.showSearchPanel();
		browser.findViewById(R.id.bookmark).performClick();
		browser.findViewById(R.id.ok).performClick();
		ListView rows = (ListView) browser.findViewById(R.id.listPages);
		// the bookmark list is searched in the background
		for (int tries = 0; tries < 200 && shadowOf(browser).peekNextStartedActivity() == null; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < rows.getCount(); i++)
				if (browser.pageAdapter.getPage(i) != null && browser.pageAdapter.getPage(i).anchor < 0 && page.equals(browser.pageAdapter.getPage(i).key))
					rows.performItemClick(null, i, i);
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		note = Robolectric.buildActivity(FiiNote.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, note.getCurrentPath());
		assertEquals(5, note.editor.getSelectionStart());
	}

	/** Taps a popup's row, as the menu's list hands it on. */
	private static void popupRow(int row) {
		ListView rows = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		rows.performItemClick(null, row, row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A folder of text files imported from Menu > Insert... > Text, previewed with its text set in, is moved by the result's Move to. */
	@Test
	public void importedTextFilesMoveToUnfiled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		int unfiled = NoteRegistry.getNotesStore().getCategoryPages("##unfiled").length;
		File dir = new File(browser.getCacheDir(), "soups");
		dir.mkdirs();
		Files.write(new File(dir, "pumpkin.txt").toPath(), "pumpkin and ginger".getBytes("UTF-8"));
		View menu = browser.findViewById(R.id.menuOther);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		popupRow(7);
		popupRow(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", dir.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		// the preview of the text and its charset list stand in from the dialog's edge
		View demo = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.demo);
		int[] at = new int[2], edge = new int[2];
		demo.getLocationInWindow(at);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom).getLocationInWindow(edge);
		assertTrue(at[0] - edge[0] >= 10 * AppSettings.density);
		confirm();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// with no move target set, the second entry is Unfiled
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, NoteRegistry.getNotesStore().getCategoryPages("##soups").length);
		assertEquals(unfiled + 1, NoteRegistry.getNotesStore().getCategoryPages("##unfiled").length);
	}

	/** A backup made from the browser's settings comes back by its restore, and the list shows the pages it holds. */
	@Test
	public void aBackupMadeInTheBrowserIsRestoredIntoItsList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		String kept = write(note, "##notes/", "keep this");
		note.openBrowser(false, false);
		shadowOf(Looper.getMainLooper()).idle();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(note).getNextStartedActivity()).setup().get();
		View menu = browser.findViewById(R.id.menuOther);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			menu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		popupRow(10);
		// the settings' last edit tab opens the page with Backup and Restore
		ViewGroup tabs = (ViewGroup) browser.findViewById(R.id.set_edit_settings);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		browser.findViewById(R.id.set_backup).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File dir = new File(browser.getCacheDir(), "backups");
		dir.mkdirs();
		shadowOf(browser).receiveResult(shadowOf(browser).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", dir.getPath()));
		// the backup is written in the background
		for (int tries = 0; tries < 400 && (!zipped(dir) || ShadowDialog.getLatestDialog() instanceof ProgressDialog); tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		String lost = write(note, "##notes/", "lost page");
		browser.reloadNotebook();
		browser.findViewById(R.id.set_restore).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// the file picker opens in the folder the backup went to
		Intent pick = shadowOf(browser).getNextStartedActivity();
		assertEquals(dir.getPath(), pick.getStringExtra("START_PATH"));
		shadowOf(browser).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", new File(dir, dir.list()[0]).getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed(browser).contains(kept));
		assertFalse(listed(browser).contains(lost));
		// Restore's first choice takes the last backup back, and the list follows it too
		lost = write(note, "##notes/", "lost again");
		browser.reloadNotebook();
		browser.findViewById(R.id.set_restore).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listed(browser).contains(kept));
		assertFalse(listed(browser).contains(lost));
	}

	/** Whether the folder holds a whole zip, the backup written. */
	private static boolean zipped(File dir) {
		File[] files = dir.listFiles();
		if (files == null || files.length == 0) return false;
		try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(files[0])) {
			return zip.size() > 0;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
