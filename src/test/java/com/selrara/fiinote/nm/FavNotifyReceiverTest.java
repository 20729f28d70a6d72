/*
 * Robolectric tests for the broadcast receiver that pins a note or notebook as a notification and
 * unpins it, and for the numeric codes that FavNotifier gives each pinned name. Before each test
 * the storage mode, the note registry and the settings instance are cleared, so every test reads
 * its stores again as on a first start. The send helper sends the receiver its action with a name
 * and an act code, then idles the looper so the receiver has run before the asserts.
 */
package com.selrara.fiinote.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;
import com.gartabex.freenote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FavNotifyReceiverTest {

	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		com.selrara.fiinote.config.NoteRegistry.reset(true);
		com.selrara.fiinote.config.AppSettings.instance = null;
	}

	private static void send(Context ctx, String name, int act) {
		// The intent names the receiver's class, so only that receiver gets it; ACT 1 pins and ACT
		// 0 unpins, as the tests use them.
		ctx.sendBroadcast(new Intent("com.selrara.action.FavAction").setClass(ctx, FavNotifyReceiver.class)
				.putExtra("NAME", name).putExtra("ACT", act));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pinningANoteShowsItsNotificationAndUnpinningRemovesIt() {
		Context ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.createTag(ctx, "##work", 0, null);
		NoteEntry note = notes.newPage(ctx, "##work", System.currentTimeMillis());
		note.category = 1;
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// dated day first, as the pages' names are when that is the date format set
		NotePreferences.setLocaleIndex(ctx, 1);

		// Pinning saves the name as a favourite and posts exactly one notification.
		send(ctx, note.fileName, 1);
		assertTrue(FavNotifier.isFavorite(ctx, note.fileName));
		assertEquals(1, shadowOf(nm).size());
		View shown = shadowOf(nm).getAllNotifications().get(0).contentView.apply(ctx, new FrameLayout(ctx));
		// The expected text is the modified prompt with %2 replaced by the entry's time in
		// dd-MM-yyyy, for example 05-03-2024.
		assertEquals(ctx.getString(R.string.prompt_pager_modified).replace("%2", new SimpleDateFormat("dd-MM-yyyy").format(new Date(note.effectiveTime()))),
				((TextView) shown.findViewById(R.id.favTime)).getText().toString());
		// The date format is set back, since the preference outlives this test.
		NotePreferences.setLocaleIndex(ctx, 0);

		// Unpinning clears the favourite and removes its notification.
		send(ctx, note.fileName, 0);
		assertFalse(FavNotifier.isFavorite(ctx, note.fileName));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void tappingANotebooksNotificationOpensThatNotebook() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Starting the editor first sets up the stores that createTag writes to.
		Robolectric.buildActivity(FiiNote.class).setup();
		NoteRegistry.getNotesStore().createTag(ctx, "##Trip plans", 0, null);
		send(ctx, "##notes/##Trip plans", 1);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's tap intent is read from its PendingIntent and launched as the editor
		// would be.
		Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(FiiNote.class, tap).setup();
		// The editor passes the tap on to the browser, which opens on the notebook path that was
		// pinned.
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("##notes/##Trip plans", Robolectric.buildActivity(BrowserActivity.class, opened).setup().get().notebookPath);
	}

	@Test
	public void favoriteCodesStartAt100AndStayWithTheirName() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Codes start at 100 and rise by one for each new name. Registering "a" again returns its
		// old code, and removing it returns that code. The next new name gets 102, so 100 is not
		// given out again.
		assertEquals(100, FavNotifier.registerFavorite(ctx, "a", false));
		assertEquals(101, FavNotifier.registerFavorite(ctx, "b", true));
		assertEquals(100, FavNotifier.registerFavorite(ctx, "a", true));
		assertEquals(100, FavNotifier.removeFavorite(ctx, "a"));
		assertEquals(102, FavNotifier.registerFavorite(ctx, "c", false));
	}
}
