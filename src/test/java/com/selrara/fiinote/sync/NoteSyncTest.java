package com.selrara.fiinote.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.browser.HomeActivity;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteViewer;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.leftmenu.RectangleTextView;
import com.selrara.fiinote.net.SyncThread;
import com.selrara.fiinote.storage.notes.SyncState;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import local.signin.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import host.TrustStore;

/** Signing in from the editor's sync row syncs with the host signed in to; a cleared device gets it all back. */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncTest {
	private SignInServer server;
	private final String[] hosts = AppSettings.hostNames;
	private FiiNote note;

	@Before
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		server = new SignInServer(0);
		TrustStore.trust(server.certificate());
		AppSettings.hostNames = new String[]{server.host(), server.host()};
		AppSettings.defaultHost = server.host();
		// the stores and settings an earlier test left are read again, as on a first start
		NoteRegistry.reset(true);
		AppSettings.instance = null;
	}

	@After
	public void stop() {
		SyncThread.shutdown();
		AppSettings.getInstance(note).autoSync = 0;
		AppSettings.hostNames = hosts;
		AppSettings.defaultHost = hosts[0];
		TrustStore.forget();
		server.stop();
	}

	@Test
	public void signInSyncsAndAClearedDeviceGetsItBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		// signed out, the settings show no account rows and no "Sign out"
		pickPageMenuRow(8);
		assertFalse(note.findViewById(R.id.set_unlink).isShown());
		note.prepareInsert();
		note.editor.getText().insert(0, "milk and tea");
		String first = note.getCurrentPath();
		pickPageMenuRow(1);
		note.prepareInsert();
		note.editor.getText().insert(0, "call the plumber");
		String second = note.getCurrentPath();
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		SeekBar speed = (SeekBar) note.findViewById(R.id.writeSpeed);
		speed.setProgress(speed.getProgress() == 0 ? 1 : 0);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		int written = NotePreferences.getInstance().maxWidth;

		// the sync row saves the page, then asks for the account: a new one is registered
		register("alice");
		assertTrue(server.store.richText("alice", first).contains("milk and tea"));
		assertTrue(server.store.richText("alice", second).contains("call the plumber"));
		// the write speed is the fifth number of the settings
		assertEquals(written, (int) server.store.setting("alice", 4));
		// the page edited and synced again; signed in, off Wi-Fi the sync row asks which networks may sync
		note.editor.getText().append(" at nine");
		ShadowToast.reset();
		pickPageMenuRow(0);
		latest().getListView().performItemClick(null, 1, 1);
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.richText("alice", second).contains("call the plumber at nine"));

		// cleared app data: the editor is closed, its files and settings are gone
		clearAppData(launched);
		assertNull(NoteRegistry.getNotesStore().getPage(first));
		assertNotEquals(written, NotePreferences.getInstance().maxWidth);
		// with auto sync on, a sign-in that answers "no" leaves the sync to the worker
		AppSettings.getInstance(note).autoSync = 3600000;
		AlertDialog ask = signIn("alice");
		// signed in, the stand-in's account shows as an unpaid one
		pickPageMenuRow(8);
		String account = ((TextView) note.findViewById(R.id.set_user)).getText().toString();
		assertTrue(account, account.startsWith("alice - L0\n" + note.getString(R.string.free_account)));
		// the connection row shows "Wi-Fi only", which asked; "Any network" syncs without asking and is kept
		Spinner connection = (Spinner) note.findViewById(R.id.set_internet_connection);
		assertEquals("Wi-Fi only", connection.getSelectedItem());
		connection.setSelection(1);
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> NoteRegistry.getNotesStore().getPage(first) != null && NoteRegistry.getNotesStore().getPage(second) != null
				&& NotePreferences.getInstance().maxWidth == written && SyncThread.instance.waiting);
		assertEquals("call the plumber at nine", NoteDocument.loadEntry(NoteRegistry.getNotesStore().getPage(second), -1, false).text.toString());
		// the worker done, the page the cleared device opened is its own, still blank; written on and saved, it syncs at once on
		// another interval, and the worker tells the editor
		String own = note.getCurrentPath();
		assertNull(NoteDocument.loadEntry(NoteRegistry.getNotesStore().getPage(own), -1, false).text);
		note.editor.getText().append("eggs");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		ShadowToast.reset();
		((Spinner) note.findViewById(R.id.set_auto_sync_time)).setSelection(0);
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.richText("alice", own).contains("eggs"));
		note.finish();
		AppSettings.instance = null;
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// opening the settings with auto sync on forces no sync
		long synced = SyncState.getInstance().lastSyncTime;
		pickPageMenuRow(8);
		assertEquals(synced, SyncState.getInstance().lastSyncTime);
		assertEquals("Any network", ((Spinner) note.findViewById(R.id.set_internet_connection)).getSelectedItem());
		// synchronized, "Check for updates" finds the app up to date
		note.findViewById(R.id.app_info).performClick();
		assertEquals(note.getString(R.string.app_is_up_to_date), ShadowToast.getTextOfLatestToast());
		// the home screen's account row shows the account too
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(((TextView) home.findViewById(R.id.signin_tip)).getText().toString().startsWith("alice - L0\n" + note.getString(R.string.free_account)));
	}

	/** Share to, export as, my links: the page's address answers its text; signed in on a cleared device, deleting all links withdraws it. */
	@Test
	public void myLinksPublishesThePageAndDeletingAllLinksWithdrawsIt() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		note.prepareInsert();
		note.editor.getText().insert(0, "picnic on sunday");
		register("dora");
		// a title, OK; off Wi-Fi it asks, then the link shows
		AlertDialog form = myLinks();
		((TextView) form.findViewById(R.id.title)).setText("Picnic");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		mobileDataQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.url) != null && ShadowDialog.getLatestDialog().findViewById(R.id.url).isShown());
		String url = ((TextView) latest().findViewById(R.id.url)).getText().toString();
		assertTrue(fetch(url).contains("picnic on sunday"));

		clearAppData(launched);
		signIn("dora").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(fetch(url).contains("picnic on sunday"));
		// my links there counts the space the published page takes
		AlertDialog links = myLinks();
		assertEquals(note.getString(R.string.space_usage).replace("%1", "< 1").replace("%2", "50"), ((TextView) links.findViewById(R.id.space_used)).getText().toString());
		// option, delete all links: the space used is shown, and the address answers no page
		links.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(latest()).clickOnItem(0);
		String usage = note.getString(R.string.create_note_url);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& usage.contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		assertNull(fetch(url));
	}

	/** Page menu, share to, export as, my links: the link dialog. */
	private AlertDialog myLinks() {
		pickPageMenuRow(5);
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		shadowOf(latest()).clickOnItem(6);
		return latest();
	}

	/** A plain HTTPS GET through the machine's trust store: the page, or null for none. */
	private static String fetch(String address) throws Exception {
		HttpsURLConnection c = (HttpsURLConnection) new URL(address).openConnection();
		c.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
		if (c.getResponseCode() != 200) return null;
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aPageMovedToTheTrashAndSyncedDoesNotComeBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		note.prepareInsert();
		note.editor.getText().insert(0, "old receipts");
		String trashed = note.getCurrentPath();
		// half a minute later the side panel's Sign in registers the account and syncs the page
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		note.showNotebooks();
		note.sidePanel.pager.setCurrentItem(0, false);
		note.findViewById(R.id.signin).performClick();
		registerIn("dave");
		assertTrue(server.store.richText("dave", trashed).contains("old receipts"));

		// the page menu's delete row moves the page to the trash; the sync row deletes it on the server
		pickPageMenuRow(3);
		assertNotNull(NoteRegistry.getTrashStore().getPage(trashed));
		ShadowToast.reset();
		pickPageMenuRow(0);
		latest().getListView().performItemClick(null, 1, 1);
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.store.richText("dave", trashed));

		clearAppData(launched);
		ShadowToast.reset();
		signIn("dave").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(NoteRegistry.getNotesStore().getPage(trashed));
	}

	@Test
	public void aCalendarDrawingSyncsAndComesBack() throws Exception {
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// the page menu's calendar row; a stroke drawn in the paint mode is saved when the calendar goes back to the editor
		ActivityController<CalendarActivity> opened = openCalendar();
		CalendarActivity calendar = opened.get();
		String month = calendar.dayController.views.year + "-" + (calendar.dayController.views.month + 1);
		View paint = calendar.findViewById(R.id.calendar_paint);
		touch(paint, MotionEvent.ACTION_DOWN);
		touch(paint, MotionEvent.ACTION_UP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		show(calendar);
		View grid = calendar.findViewById(R.id.calendarView);
		int[][] stroke = {{MotionEvent.ACTION_DOWN, 100, 100}, {MotionEvent.ACTION_MOVE, 160, 140}, {MotionEvent.ACTION_MOVE, 200, 160}, {MotionEvent.ACTION_UP, 220, 180}};
		for (int[] point : stroke) {
			grid.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), point[0], point[1], point[2], 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		calendar.onBackPressed();
		calendar.onBackPressed();
		opened.pause().stop().destroy();
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class, shadowOf(calendar).getNextStartedActivity());
		launched.setup();
		note = launched.get();
		register("carol");
		assertNotNull(server.store.calendarText("carol", month));

		clearAppData(launched);
		ShadowToast.reset();
		signIn("carol").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, openCalendar().get().dayController.monthStore.notes.size);
	}

	/** Opens the calendar from the page menu's calendar row, drawn once as the screen shows it. */
	private ActivityController<CalendarActivity> openCalendar() {
		pickPageMenuRow(7);
		ActivityController<CalendarActivity> opened = Robolectric.buildActivity(CalendarActivity.class, shadowOf(note).getNextStartedActivity()).setup();
		show(opened.get());
		return opened;
	}

	/** Draws the screen once, as the device does. */
	private static void show(CalendarActivity calendar) {
		View root = calendar.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** A page with a picture saved as a template from the template panel syncs; a cleared device gets the template, its page and the picture back. */
	@Test
	public void aUserTemplateComesBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		note.prepareInsert();
		note.editor.getText().insert(0, "weekly review");
		String picture = placePicture();
		byte[] bytes = Files.readAllBytes(new File(AppSettings.editorState.getAttachmentDir(), picture).toPath());
		LaunchPanel.showLaunchMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.page2template).performClick();
		latest().getListView().performItemClick(null, 1, 1);
		AlertDialog name = latest();
		((TextView) name.findViewById(R.id.name)).setText("Weekly");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> TemplateManager.getInstance().findNameByTitle("Weekly") != null);
		int color = TemplateManager.getInstance().findTemplate(TemplateManager.getInstance().findNameByTitle("Weekly"), null).bgColor;
		// kept over a restart, when the templates are read again from their files
		TemplateManager.reset();
		TemplateManager.init();
		assertNotNull(TemplateManager.getInstance().findNameByTitle("Weekly"));
		register("carol");

		clearAppData(launched);
		assertNull(TemplateManager.getInstance().findNameByTitle("Weekly"));
		ShadowToast.reset();
		signIn("carol").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		// the template panel lists it by name, a new page from it takes its colour, and it keeps the page it was saved from, whose text the new page shows
		LaunchPanel.showLaunchMenu(note, LaunchPanel.DEFAULT_HANDLER);
		Spinner templates = (Spinner) note.findViewById(R.id.template_l);
		int weekly = -1;
		for (int i = 0; i < templates.getCount(); i++)
			if ("Weekly".equals(String.valueOf(templates.getItemAtPosition(i)))) weekly = i;
		assertTrue(weekly >= 0);
		templates.setSelection(weekly);
		note.findViewById(R.id.new_page).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		File sample = TemplateManager.getInstance().findTemplate(TemplateManager.getInstance().findNameByTitle("Weekly"), null).findNoteFile();
		assertEquals("weekly review", NoteDocument.loadFile(null, null, new File(sample, sample.getName().replace(".notz", ".note")), -1, false).text.toString());
		assertEquals("weekly review", note.editor.getText().toString());
		assertEquals(color, note.bgView.background.baseColor);
		assertArrayEquals(bytes, Files.readAllBytes(new File(sample, "attach/" + picture).toPath()));
	}

	/** A page holding a picture syncs with no error; a cleared device gets the page back with its picture. */
	@Test
	public void aPictureInAPageSyncsAndComesBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		String page = note.getCurrentPath();
		String[] pictures = {placePicture()};
		byte[] picture = Files.readAllBytes(new File(AppSettings.editorState.getAttachmentDir(), pictures[0]).toPath());

		register("carol");
		clearAppData(launched);
		ShadowToast.reset();
		signIn("carol").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		NoteDocument back = NoteDocument.loadEntry(NoteRegistry.getNotesStore().getPage(page), -1, false);
		assertArrayEquals(picture, Files.readAllBytes(new File(back.getAttachmentDir(), pictures[0]).toPath()));
		// the settings' account rows count the space the picture takes, of the notes' and the links' space
		pickPageMenuRow(8);
		String usage = note.getString(R.string.space_usage).replace("%1", "< 1").replace("%2", "100");
		assertTrue(((TextView) note.findViewById(R.id.set_user)).getText().toString().contains(usage));
	}

	/** A page whose text runs past 307,200 characters goes to the upload address the sync asks for; a cleared device gets it back whole. */
	@Test
	public void aLargePageSyncsAndComesBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		StringBuilder text = new StringBuilder();
		for (int i = 0; text.length() <= 307200; i++) text.append("line ").append(i).append('\n');
		note.prepareInsert();
		note.editor.getText().insert(0, text);
		String page = note.getCurrentPath();

		register("dave");
		clearAppData(launched);
		ShadowToast.reset();
		signIn("dave").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text.toString(), NoteDocument.loadEntry(NoteRegistry.getNotesStore().getPage(page), -1, false).text.toString());
	}

	/**
	 * Two devices on one account: the other device's deleted page, its setting and its text of a page changed on both reach the
	 * first one, started again from its files; that page keeps the first device's text, the other text is in its history and,
	 * restored from there, syncs.
	 */
	@Test
	public void aSecondDevicesChangesReachTheFirst() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		note.prepareInsert();
		note.editor.getText().insert(0, "old receipts");
		String trashed = note.getCurrentPath();
		pickPageMenuRow(1);
		note.prepareInsert();
		note.editor.getText().insert(0, "shopping list");
		String page = note.getCurrentPath();
		changeWriteSpeed();
		register("erin");
		File first = new File(note.getCacheDir(), "first");
		CommonUtils.copyFile(note.getFilesDir(), first, true);

		launched = clearAppData(launched);
		ShadowToast.reset();
		signIn("erin").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		note.openPage(NoteRegistry.getNotesStore().getPage(trashed), 0);
		pickPageMenuRow(3);
		note.openPage(NoteRegistry.getNotesStore().getPage(page), 0);
		note.editor.getText().append(" and bread");
		int written = changeWriteSpeed();
		syncNow();

		launched = clearAppData(launched, first);
		note.openPage(NoteRegistry.getNotesStore().getPage(page), 0);
		note.editor.getText().append(" and milk");
		syncNow();
		assertEquals(written, NotePreferences.getInstance().maxWidth);
		assertNull(NoteRegistry.getNotesStore().getPage(trashed));
		pickPageMenuRow(4);
		ListView revisions = latest().getListView();
		revisions.getAdapter().getView(0, null, revisions).performClick();
		await(() -> shadowOf(note).peekNextStartedActivity() != null);
		Robolectric.buildActivity(FiiNoteViewer.class, shadowOf(note).getNextStartedActivity()).setup().get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		launched.pause().resume();
		syncNow();
		assertTrue(server.store.richText("erin", page).contains("shopping list and bread"));
	}

	/**
	 * Quick phrases, a symbol set and a tag's colour made on one device reach a cleared one, and another round adds no blank
	 * phrase; a device started again from its files and synced sends no old phrases over the other device's newer ones.
	 */
	@Test
	public void phrasesSymbolsAndATagColourReachAnotherDevice() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		String plain = note.getCurrentPath();
		addPhrase("call the plumber");
		addPhrase("garden");
		// on a new page, the garden phrase tags it
		pickPageMenuRow(1);
		note.prepareInsert();
		openInsertPanel();
		((ViewGroup) note.findViewById(R.id.article_type_view)).getChildAt(0).performClick();
		note.openPage(NoteRegistry.getNotesStore().getPage(plain), 0);
		// the symbols: a tap shows them, their last button edits them
		openInsertPanel();
		note.findViewById(R.id.symbols).performClick();
		ViewGroup symbols = (ViewGroup) note.findViewById(R.id.symbols_view);
		symbols.getChildAt(symbols.getChildCount() - 1).performClick();
		AlertDialog edit = latest();
		((EditText) edit.findViewById(R.id.editValue)).setText("\u2605\u2606\u2665\u263a");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the tag's row on the notebooks panel, long pressed: Change colour, a swatch tapped, the picker closed
		note.showNotebooks();
		note.sidePanel.rowBuilder.findView("##notes/garden").performLongClick();
		AlertDialog menu = latest();
		for (int i = 0; i < menu.getListView().getCount(); i++)
			if (note.getString(R.string.change_color).equals(String.valueOf(menu.getListView().getAdapter().getItem(i)))) shadowOf(menu).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup swatches = (ViewGroup) note.findViewById(R.id.color_view_container1);
		View swatch = swatches.getChildAt(4);
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			swatches.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, swatch.getLeft() + swatch.getWidth() / 2f, swatches.getHeight() / 2f, 0));
		note.scrollView.closeMenu(false);
		int colour = NoteRegistry.getNotesStore().tagMap.get("garden").colorOverride;
		assertNotEquals(0, colour);
		String[] mine = phrases();
		assertEquals("#garden", mine[0]);
		assertEquals("#call the plumber", mine[1]);
		register("fay");
		File first = new File(note.getCacheDir(), "first");
		CommonUtils.copyFile(note.getFilesDir(), first, true);

		// the app on cleared data, signed in: all three come back, and another round adds no blank phrase
		launched = clearAppData(launched);
		ShadowToast.reset();
		signIn("fay").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(mine, phrases());
		assertEquals("\u2605  \u2606  \u2665  \u263a", ((TextView) note.findViewById(R.id.symbols)).getText().toString());
		assertEquals(colour, NoteRegistry.getNotesStore().tagMap.get("garden").colorOverride);
		syncNow();
		assertArrayEquals(mine, phrases());
		File second = new File(note.getCacheDir(), "second");
		CommonUtils.copyFile(note.getFilesDir(), second, true);

		// the first device, started again from its files, adds a phrase and syncs
		launched = clearAppData(launched, first);
		addPhrase("bread and eggs");
		syncNow();
		String[] newer = phrases();
		assertEquals("#bread and eggs", newer[0]);
		CommonUtils.copyFile(note.getFilesDir(), first, true);
		// the second device, started again from its files, syncs: it gets them and sends no old ones over them
		launched = clearAppData(launched, second);
		syncNow();
		assertArrayEquals(newer, phrases());
		clearAppData(launched, first);
		syncNow();
		assertArrayEquals(newer, phrases());
	}

	/** The Insert panel's last phrase button lists the quick phrases; Add takes a new one, put first. */
	private void addPhrase(String phrase) {
		openInsertPanel();
		ViewGroup phrases = (ViewGroup) note.findViewById(R.id.article_type_view);
		phrases.getChildAt(phrases.getChildCount() - 1).performClick();
		AlertDialog list = latest();
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AlertDialog add = latest();
		((EditText) add.findViewById(R.id.editValue)).setText(phrase);
		add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phrases the Insert panel shows, its last button (the list's editor) left out. */
	private String[] phrases() {
		openInsertPanel();
		ViewGroup buttons = (ViewGroup) note.findViewById(R.id.article_type_view);
		String[] shown = new String[buttons.getChildCount() - 1];
		for (int i = 0; i < shown.length; i++) shown[i] = ((RectangleTextView) buttons.getChildAt(i)).text;
		return shown;
	}

	/** Opens the Insert panel from the round button's add menu. */
	private void openInsertPanel() {
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		// the insert icon is the second lowest of the icon column, at the menu's right edge
		int row = (int) (50 * AppSettings.density);
		float x = (int) (220 * AppSettings.density) - row / 2f, y = note.modeMenu.getHeight() - 1.5f * row;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			note.modeMenu.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The pad's write speed changed from its menu; answers the setting that keeps it. */
	private int changeWriteSpeed() {
		LaunchPanel.showWriteMenu(note, LaunchPanel.DEFAULT_HANDLER);
		SeekBar speed = (SeekBar) note.findViewById(R.id.writeSpeed);
		speed.setProgress(speed.getProgress() == 0 ? 1 : 0);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		return NotePreferences.getInstance().maxWidth;
	}

	/** The sync row, signed in: off Wi-Fi it asks which networks may sync; any network. */
	private void syncNow() throws InterruptedException {
		ShadowToast.reset();
		pickPageMenuRow(0);
		latest().getListView().performItemClick(null, 1, 1);
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A red picture from the cropper, placed in the page; answers its file's name in the page's folder. */
	private String placePicture() throws Exception {
		File png = new File(note.getCacheDir(), "red.png");
		Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath()));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		// the picture is placed in the page in the background; the menus save the page once that has ended
		await(() -> !AppSettings.editorState.document.isEmpty() && note.active);
		String[] pictures = new File(AppSettings.editorState.getAttachmentDir()).list();
		assertEquals(1, pictures.length);
		return pictures[0];
	}

	/** The sync row saves the page, then asks for the account: a new one is registered, synced over mobile data. */
	private void register(String name) throws InterruptedException {
		pickPageMenuRow(0);
		registerIn(name);
	}

	/** In the sign-in dialog shown, a new account is registered, synced over mobile data. */
	private void registerIn(String name) throws InterruptedException {
		latest().findViewById(R.id.reg).performClick();
		AlertDialog reg = latest();
		((EditText) reg.findViewById(R.id.username)).setText(name);
		((EditText) reg.findViewById(R.id.email)).setText(name + "@example.com");
		((EditText) reg.findViewById(R.id.password)).setText("secret1");
		reg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		mobileDataQuestion().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Cleared app data: the editor is closed, its files and settings are gone, and the launcher starts it again. */
	private ActivityController<FiiNote> clearAppData(ActivityController<FiiNote> launched) {
		return clearAppData(launched, null);
	}

	/** Cleared app data, then the files of another device (or none) put in; the launcher starts it again. */
	private ActivityController<FiiNote> clearAppData(ActivityController<FiiNote> launched, File files) {
		launched.pause().stop().destroy();
		NoteRegistry.reset(true);
		CommonUtils.deleteFileTree(note.getFilesDir());
		if (files != null) CommonUtils.copyFile(files, note.getFilesDir(), true);
		PreferenceManager.getDefaultSharedPreferences(note).edit().clear().commit();
		note.getSharedPreferences("fiinote_settings", 0).edit().clear().commit();
		AppSettings.instance = null;
		launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		return launched;
	}

	/** Signs in from the sync row with the account's mail; answers the question that follows. */
	private AlertDialog signIn(String name) throws InterruptedException {
		pickPageMenuRow(0);
		AlertDialog login = latest();
		((EditText) login.findViewById(R.id.account)).setText(name + "@example.com");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return mobileDataQuestion();
	}

	/** Opens the page menu from its toolbar button and taps a row (0 sync, 1 new page, 8 settings; row 0 of the list is empty). */
	private void pickPageMenuRow(int row) {
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP);
		ListView list = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, row + 1, row + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, int action) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for "Synchronize over mobile data?", asked after the sign-in. */
	private AlertDialog mobileDataQuestion() throws InterruptedException {
		String ask = note.getString(R.string.prompt_sync_now_3g);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ask.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		return latest();
	}

	private static AlertDialog latest() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.getAsBoolean());
	}
}
