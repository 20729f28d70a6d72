package com.selrara.fiinote.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.net.SyncThread;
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
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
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
		// a new install's settings, not those an earlier test left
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
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		ShadowToast.reset();
		((Spinner) note.findViewById(R.id.set_auto_sync_time)).setSelection(0);
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.store.richText("alice", own).contains("eggs"));
		note.finish();
		AppSettings.instance = null;
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		pickPageMenuRow(8);
		assertEquals("Any network", ((Spinner) note.findViewById(R.id.set_internet_connection)).getSelectedItem());
	}

	/** A page holding a picture syncs with no error; a cleared device gets the page back with its picture. */
	@Test
	public void aPictureInAPageSyncsAndComesBack() throws Exception {
		ActivityController<FiiNote> launched = Robolectric.buildActivity(FiiNote.class).setup();
		note = launched.get();
		String page = note.getCurrentPath();
		File png = new File(note.getCacheDir(), "red.png");
		Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath()));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		// the picture is placed in the page in the background
		await(() -> !AppSettings.editorState.document.isEmpty());
		String[] pictures = new File(AppSettings.editorState.getAttachmentDir()).list();
		assertEquals(1, pictures.length);
		byte[] picture = Files.readAllBytes(new File(AppSettings.editorState.getAttachmentDir(), pictures[0]).toPath());

		register("carol");
		clearAppData(launched);
		ShadowToast.reset();
		signIn("carol").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> note.getString(R.string.prompt_synchronized).equals(ShadowToast.getTextOfLatestToast()));
		NoteDocument back = NoteDocument.loadEntry(NoteRegistry.getNotesStore().getPage(page), -1, false);
		assertArrayEquals(picture, Files.readAllBytes(new File(back.getAttachmentDir(), pictures[0]).toPath()));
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

	/** The sync row saves the page, then asks for the account: a new one is registered, synced over mobile data. */
	private void register(String name) throws InterruptedException {
		pickPageMenuRow(0);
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
	private void clearAppData(ActivityController<FiiNote> launched) {
		launched.pause().stop().destroy();
		NoteRegistry.reset(true);
		CommonUtils.deleteFileTree(note.getFilesDir());
		PreferenceManager.getDefaultSharedPreferences(note).edit().clear().commit();
		note.getSharedPreferences("fiinote_settings", 0).edit().clear().commit();
		AppSettings.instance = null;
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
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
