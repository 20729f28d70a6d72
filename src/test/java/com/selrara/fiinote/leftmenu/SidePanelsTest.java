/*
 * Robolectric tests that drive the side-menu panels of the FiiNote editor through their real
 * views, mostly by clicking. They check the intents those clicks start, the settings and stores
 * the panels write, the layouts they switch to and the alarms they schedule. Before each test a
 * fresh editor is built into the shared note field. After each click the main looper is idled, so
 * posted work has run before the asserts. Store and setting state is static (AppSettings,
 * NoteRegistry, ShortcutStore), so some tests set a value back before they end.
 */
package com.selrara.fiinote.leftmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.category.FolderRowView;
import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.NoteListAdapter;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

/** The panels that the side menu opens: search, recent pages, templates, quick launch and reminders. */
@RunWith(RobolectricTestRunner.class)
public class SidePanelsTest {
	/**
	 * The editor under test, rebuilt before every test; the search test swaps it for the editor
	 * that the browser's result starts.
	 */
	private FiiNote note;

	@Before
	public void startEditor() {
		// Storage is reported as mounted before the activity is built, so the editor's setup sees
		// usable external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// setup() takes the activity through create, start and resume; the RUN_SELF extra is
		// passed as it stands.
		note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		// Drains whatever the editor posted while starting, so each test begins from a settled
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchPanelSearchesTheNotesForTheText() throws Exception {
		// A saved page holding "hello" in lower case gives the search something to find; its path
		// is kept to pick it out of the results.
		note.prepareInsert();
		note.editor.getText().insert(0, "first line\nsay hello");
		note.save(false);
		String page = note.getCurrentPath();
		note.showSearch();
		((EditText) note.findViewById(R.id.text)).setText("Hello");
		note.findViewById(R.id.ok).performClick();
		// Runs the click's posted work, so the browser intent has been started before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent results = shadowOf(note).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), results.getComponent().getClassName());
		// Text searches are lower case and carry the plain-text prefix.
		assertEquals("fiinote_find://0_hello", results.getDataString());
		// the page tapped in the results opens with the text found
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, results).setup().get();
		// The results fill in over time, so the loop polls up to 200 times with a 25 ms sleep,
		// about 5 s, and stops once the browser has started an activity. On each pass it idles the
		// looper and taps the row whose page key matches the saved page.
		ListView rows = (ListView) browser.findViewById(R.id.listPages);
		for (int tries = 0; tries < 200 && shadowOf(browser).peekNextStartedActivity() == null; tries++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < rows.getCount(); i++)
				if (browser.pageAdapter.getPage(i) != null && page.equals(browser.pageAdapter.getPage(i).key)) rows.performItemClick(null, i, i);
			Thread.sleep(25);
		}
		// The editor is rebuilt from the intent that the tapped row started, so the asserts below
		// read the page it opened.
		note = Robolectric.buildActivity(FiiNote.class, shadowOf(browser).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, note.getCurrentPath());
		// The typed "Hello" was lowered to "hello", and the selection spans exactly the found text
		// in the page.
		assertEquals("hello", note.editor.getText().subSequence(note.editor.getSelectionStart(), note.editor.getSelectionEnd()).toString());
	}

	@Test
	public void searchWindowSearchesTheNotesNotTheWeb() {
		// Opening the menu bar shows the search window with its own text field and button.
		note.menuBar.open(false);
		((EditText) note.findViewById(R.id.searchw_text)).setText("Apple");
		note.findViewById(R.id.searchw_btn2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The window lowers "Apple" the same way and sends a find URI, not a web query.
		assertEquals("fiinote_find://0_apple", shadowOf(note).getNextStartedActivity().getDataString());
	}

	@Test
	public void notebooksPanelListsTheNotebooks() {
		// a page tagged through the insert menu's tag shortcut gives the list its "Tag >>" row
		ShortcutStore.getInstance().prependLine(note, "$TAG:garden$");
		// The insert-menu row is built from the article types; its first child is the tag shortcut
		// that was just prepended, and clicking it tags the page.
		ArticleTypeViewGroup shortcuts = new ArticleTypeViewGroup(note, null);
		shortcuts.setStringItems(InsertMenuView.getArticleTypes());
		shortcuts.getChildAt(0).performClick();
		note.save(false);
		note.showNotebooks();
		assertTrue(note.sidePanel.isShowing());
		// The Notes root row is found by its key and is a folder row.
		assertTrue(note.sidePanel.rowBuilder.findView("##notes/") instanceof FolderRowView);
		ArrayList<View> tagRow = new ArrayList<View>();
		// The "Tag >>" row is found by its visible text anywhere in the window.
		note.getWindow().getDecorView().findViewsWithText(tagRow, "Tag >>", View.FIND_VIEWS_WITH_TEXT);
		tagRow.get(0).performClick();
		// it turns to the tag page, not the shop search
		assertEquals(2, note.sidePanel.pager.getCurrentItem());
		assertFalse(note.menuBar.isShowing());

		// the Notes row's sort popup, on Date, lists the notebook changed last first
		for (String book : new String[] { "##apple", "##zebra" }) {
			// The two notebooks differ only in page time: zebra's page is 60000 ms (one minute)
			// later, so a Date sort must put zebra first.
			NoteRegistry.getNotesStore().createTag(note, book, 0, null);
			NoteRegistry.getNotesStore().newPage(note, book, System.currentTimeMillis() + (book.equals("##zebra") ? 60000 : 0));
		}
		note.showNotebooks();
		((FolderRowView) note.sidePanel.rowBuilder.findView("##notes/")).sortButton.performClick();
		// Tapping the sort button opens a popup whose content is a list; item 1 is the Date sort.
		ListView sorts = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		sorts.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		View zebra = note.sidePanel.rowBuilder.findView("##notes/##zebra");
		ViewGroup books = (ViewGroup) zebra.getParent();
		// The sort setting is set back at once, since it is static and would change later tests.
		// The assert only compares the child order already laid out, which this call does not
		// rebuild.
		AppSettings.setSortBookByModified(false);
		assertTrue(books.indexOfChild(zebra) < books.indexOfChild(note.sidePanel.rowBuilder.findView("##notes/##apple")));
	}

	/** A combined tag made from New notebook's Combine tags goes from the tag page by its long-press menu's Remove. */
	@Test
	public void aCombinedTagIsRemovedFromItsMenu() {
		note.showNotebooks();
		((ViewGroup) ((FolderRowView) note.sidePanel.rowBuilder.findView("##notes/")).childContainer).getChildAt(0).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getCustomTitleView().findViewById(R.id.right_btn).performClick();
		AlertDialog tags = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) tags.findViewById(R.id.name)).setText("apple;pear");
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		note.sidePanel.rowBuilder.findView("##notes/$$apple;pear").performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Remove is the third entry (index 2) in the long-press menu, and is then clicked by that
		// same index.
		assertEquals(note.getString(R.string.remove), menu.getListView().getAdapter().getItem(2).toString());
		shadowOf(menu).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(NoteRegistry.getNotesStore().hasTag("$$apple;pear"));
	}

	@Test
	public void recentPagesPanelOpensAnEarlierPage() {
		// The entry open at start is kept, and a new page is made, so the recent list holds an
		// earlier page to go back to.
		NoteEntry first = AppSettings.currentEntry;
		note.newNote();
		shadowOf(Looper.getMainLooper()).idle();
		// The recent layout must be shown before the panel is built, because the panel fills the
		// list found inside that layout.
		note.scrollView.showLayout(R.layout.nest_menu_recent_layout, false, false, null, false);
		new RecentPagesPanel(note, true);
		ListView list = (ListView) note.findViewById(R.id.recent_pages);
		NoteListAdapter pages = (NoteListAdapter) list.getAdapter();
		// on the default light page the rows are black, not a faint grey
		assertEquals(0xFF000000, ((TextView) pages.getView(0, null, list).findViewById(android.R.id.text1)).getCurrentTextColor());
		// position stays -1 unless a row's key matches the earlier page; the assert then fails
		// rather than tapping the wrong row.
		int position = -1;
		for (int i = 0; i < pages.getCount(); i++) {
			if (first.fileName.equals(pages.getItemAt(i).key)) position = i;
		}
		assertTrue(position >= 0);
		shadowOf(list).performItemClick(position);
		// Tapping the row makes that page the current entry again.
		assertEquals(first.fileName, AppSettings.currentEntry.fileName);
	}

	@Test
	public void templatePanelMakesATemplateTheFolderDefault() throws Exception {
		LaunchPanel.showLaunchMenu(note, LaunchPanel.DEFAULT_HANDLER);
		TemplatePanel panel = new TemplatePanel(note);
		// Templates are tried in spinner order, and the first one whose set-as-default button
		// turns enabled after updateButtons is kept.
		int pick = -1;
		for (int i = 0; i < panel.templates.length && pick < 0; i++) {
			panel.templateSpinner.setSelection(i);
			panel.updateButtons();
			if (note.findViewById(R.id.set_as_default).isEnabled()) pick = i;
		}
		note.findViewById(R.id.set_as_default).performClick();
		String section = AppSettings.currentNote.category;
		// The folder's stored default key, read through its section's store, now names the picked
		// template's directory.
		assertEquals(panel.templates[pick].dirName, NoteRegistry.storeOf(section).keyFor(NoteRegistry.stripSection(section)));
		// After the click the button is disabled, since the template is already the default.
		assertFalse(note.findViewById(R.id.set_as_default).isEnabled());
		// the page takes the template's colour at once
		assertEquals(panel.templates[pick].bgColor | 0xff000000, BgView.currentState.length);
		// and a page added to the folder opens on it
		note.newNote();
		assertEquals(panel.templates[pick].bgColor, note.bgView.background.baseColor);
		// a page saved as a template with its settings, applied to a blank page, gives a new page from it in the page's folder
		note.editor.getText().insert(0, "memo form");
		note.save(false);
		note.findViewById(R.id.page2template).performClick();
		// the first choice keeps only the page's settings, not its text
		assertEquals("Settings only", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems()[0].toString());
		// Item 1, not the settings-only item 0, is chosen, so the saved template keeps the page's
		// text.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) named.findViewById(R.id.name)).setText("Memo");
		named.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the save runs in the background; active is set again when it ends
		shadowOf(Looper.getMainLooper()).idle();
		// The save runs in the background, so the test polls up to 200 × 25 ms for active to come
		// back true, idling the looper each time.
		for (int tries = 0; tries < 200 && !note.active; tries++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		note.newNote();
		// The new page's folder is kept, to check that applying the template leaves the page in
		// that folder.
		String folder = AppSettings.currentEntry.folder;
		panel = new TemplatePanel(note);
		for (int i = 0; i < panel.templates.length; i++) {
			if ("Memo".equals(panel.templates[i].title)) panel.templateSpinner.setSelection(i);
		}
		panel.updateButtons();
		// Applying the "Memo" template makes a page holding the saved text in the same folder.
		note.findViewById(R.id.template2page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(folder, AppSettings.currentEntry.folder);
		assertEquals("memo form", note.editor.getText().toString());
		// a picture added as a page (Add JPG) stays in the gallery
		File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "form.jpg");
		photo.getParentFile().mkdirs();
		// A 60×40 JPEG at quality 90 is written to the public camera folder to stand as the picked
		// picture.
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Storage permissions are granted before Add JPG, so the picker intent is started rather
		// than a permission request.
		shadowOf(note.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LaunchPanel.showLaunchMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.tpl_addjpg).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The picker's result is fed back by hand, using the request code of the intent that the
		// click started.
		note.onActivityResult(shadowOf(note).getNextStartedActivityForResult().requestCode, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The picture file still exists after it is added as a page.
		assertTrue(photo.exists());
	}

	/** On the black template the handwriting panel's labels are drawn light on the dark panel. */
	@Test
	public void handwritingPanelReadsLightOnTheBlackTemplate() {
		LaunchPanel.showLaunchMenu(note, LaunchPanel.DEFAULT_HANDLER);
		TemplatePanel panel = new TemplatePanel(note);
		// Every template with lineMode 1 is selected in turn, so the last match is the one
		// applied.
		for (int i = 0; i < panel.templates.length; i++) if (panel.templates[i].lineMode == 1) panel.templateSpinner.setSelection(i);
		note.findViewById(R.id.template2page).performClick();
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		// The low byte of the colour is its blue channel; above 0x80 means a light label.
		assertTrue((((TextView) note.findViewById(R.id.language_english)).getCurrentTextColor() & 0xff) > 0x80);
	}

	@Test
	public void launchPanelListsAnAddedItemAndStartsIt() {
		note.scrollView.showLayout(R.layout.nest_menu_launch_set_layout, false, true, LaunchPanel.DEFAULT_HANDLER, false);
		LaunchSettingsPanel settings = new LaunchSettingsPanel(note);
		shadowOf(Looper.getMainLooper()).idle();
		// The unused row starts with the add-app entry, then types 8, 2, 15, 4, 3 and the reminder (6), shown on the screen.
		assertTrue(settings.notUsingGroup.getChildAt(6).getGlobalVisibleRect(new Rect()));
		settings.notUsingGroup.getChildAt(6).performClick();
		// Filtering rebuilds the quick-launch row from the settings, so the added item appears in
		// it.
		LaunchPanel.DEFAULT_HANDLER.filter(note.scrollView, false);
		ViewGroup row = (ViewGroup) note.findViewById(R.id.ql_scroll_root);
		assertEquals(1, row.getChildCount());
		row.getChildAt(0).performClick();
		// The only item in the row is the reminder, and tapping it opens the alarm layout.
		assertEquals(R.layout.alarm_set, note.scrollView.getLayoutId());
	}

	/** Measured narrower than one cell, as in a first pass at width 0, the quick launch rows put their items one a row. */
	@Test
	public void launchRowsTakeAWidthBelowOneCell() {
		note.scrollView.showLayout(R.layout.nest_menu_launch_set_layout, false, true, LaunchPanel.DEFAULT_HANDLER, false);
		LuanchViewGroup row = new LaunchSettingsPanel(note).notUsingGroup;
		// An UNSPECIFIED spec of 0 measures the row narrower than one cell.
		row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		// Each item takes its own 64 dp row, cut to whole pixels; at density 1.5 with 7 items that
		// is 7 × 96 = 672.
		assertEquals(row.getChildCount() * (int) (64 * AppSettings.density), row.getMeasuredHeight());
	}

	/** Always visible, set in the quick launch settings, keeps the launch handle in pen mode: dragging it brings out the launch panel. */
	@Test
	public void launchHandleStaysInPenModeWhenAlwaysVisible() {
		note.switchMode(3, true);
		note.scrollView.showLayout(R.layout.nest_menu_launch_set_layout, false, true, null, false);
		new LaunchSettingsPanel(note);
		note.findViewById(R.id.always_visible).performClick();
		note.scrollView.closeMenu(false);
		// Idling for one second lets the menu's close finish before the test checks that it is
		// closed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(note.scrollView.isShowing());
		note.editor.draw(new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888)));
		// The touch starts 10 dp from the left edge and 113 dp above the bottom of the view, where
		// the launch handle sits.
		float x = 10 * AppSettings.density, y = note.viewHeight - 113 * AppSettings.density;
		long down = SystemClock.uptimeMillis();
		note.editor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A 100 dp drag to the right within 50 ms pulls the panel out.
		note.editor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + 100 * AppSettings.density, y, 0));
		assertEquals(R.layout.nest_menu_layout, note.scrollView.getLayoutId());
		// A scroll below the closed position means the panel is partly open.
		assertTrue(note.scrollView.getScrollX() < note.scrollView.getClosedScrollX());
	}

	@Test
	public void alarmPanelSchedulesTheReminder() {
		LaunchPanel.showAlarmDialog(note);
		Calendar when = Calendar.getInstance();
		// The reminder is set two hours ahead with seconds cleared, since the picker sets only the
		// hour and the minute.
		when.add(Calendar.HOUR_OF_DAY, 2);
		when.set(Calendar.SECOND, 0);
		TimePicker picker = (TimePicker) note.findViewById(R.id.as_tpPicker);
		picker.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		picker.setCurrentMinute(when.get(Calendar.MINUTE));
		note.findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) note.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertNotNull(alarm);
		// Times are compared in whole minutes (ms / 60000), so leftover milliseconds do not
		// matter.
		assertEquals(when.getTimeInMillis() / 60000, alarm.triggerAtTime / 60000);
		// The stored alarm keeps the hour that was picked.
		assertEquals(when.get(Calendar.HOUR_OF_DAY), AlarmStore.getInstance().getLastAlarm().hour);
	}
}
