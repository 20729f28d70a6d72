/*
 * Runs the editor's side screens under Robolectric, starting each activity from the intent the
 * previous screen fired, so a test follows the same path a user's taps would. The market and
 * Send2PC tests start local servers on port 0, point the static AppSettings.defaultHost at them
 * and register their certificates with TrustStore. Those statics are shared by every test, so the
 * setup method mounts external storage and calls HttpClient.init before each test. The teardown
 * method puts the captured host back and calls TrustStore.forget after each one. The await helper
 * bridges background work and the main looper by polling until a result appears.
 */
package com.selrara.fiinote.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.net.HttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Supplier;

import local.send2pc.PcReceiver;
import local.template.TemplateServer;
import host.TrustStore;

/** The editor's side screens: template market, sending to a computer, .mht viewer, locale change. */
@RunWith(RobolectricTestRunner.class)
public class EditorScreensTest {
	/**
	 * Captured when the test instance is built, before the test body overwrites the static
	 * AppSettings.defaultHost, so restoreHost has the value to put back.
	 */
	private final String host = AppSettings.defaultHost;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HttpClient.init();
	}

	/**
	 * Undoes each test's static changes so the next test starts from the default host and from no
	 * trusted certificates.
	 */
	@After
	public void restoreHost() {
		AppSettings.defaultHost = host;
		TrustStore.forget();
	}

	/** The page menu opens the market, which downloads the templates; one picked becomes the new page. */
	@Test
	public void templateFromMarketBecomesTheNewPage() throws Exception {
		// Built on port 0, so the test reads the address back through host() instead of assuming
		// one.
		TemplateServer server = new TemplateServer(0);
		try {
			TrustStore.trust(server.certificate());
			AppSettings.defaultHost = server.host();
			FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
			// Kept so the test can show that picking a template moved the editor to a different
			// page.
			String before = note.getCurrentPath();
			TemplateMarket.openMarket(note);
			// The market may start only after background work, so await keeps idling and polling;
			// getNextStartedActivity consumes the intent, so it is read once.
			Intent start = await(() -> shadowOf(note).getNextStartedActivity());
			TemplateMarket market = Robolectric.buildActivity(TemplateMarket.class, start).setup().get();

			// A null result means no visible cell in the downloaded grid carried the label
			// "Ruled".
			View ruled = cellNamed(market.gridView.getAdapter(), "Ruled");
			assertNotNull(ruled);
			ruled.performClick();
			Intent editor = shadowOf(market).getNextStartedActivity();
			assertEquals(FiiNote.class.getName(), editor.getComponent().getClassName());
			// Read right after the click, so the new page must be set before the editor intent is
			// fired.
			String page = AppSettings.curPage;
			assertNotEquals(before, page);
			// A fresh editor built from that intent alone must land on the same page, which shows
			// the intent carries what is needed to open it.
			FiiNote opened = Robolectric.buildActivity(FiiNote.class, editor).setup().get();
			assertEquals(page, opened.getCurrentPath());
			assertTrue(AppSettings.editorState.document.hasEmbeddedImage());
		} finally {
			// Stopped in finally so a failed assertion does not leave the server running into
			// later tests.
			server.stop();
		}
	}

	/** A file shared to Send2PC arrives at the computer unchanged. */
	@Test
	public void sharedFileArrivesAtTheComputer() throws Exception {
		// Receives what the computer side writes; the sent file's bytes are compared against the
		// copy found here.
		File received = Files.createTempDirectory("pc").toFile();
		PcReceiver pc = new PcReceiver(0, received);
		try {
			TrustStore.trust(pc.certificate());
			AppSettings.defaultHost = pc.host();
			File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shopping.txt");
			Files.write(note.toPath(), "milk, bread".getBytes(StandardCharsets.UTF_8));
			Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note));
			Send2PC activity = Robolectric.buildActivity(Send2PC.class, send).setup().get();
			// isFinishing is mapped to null while false, so await keeps polling until Send2PC
			// finishes itself.
			await(() -> activity.isFinishing() ? true : null);
			assertArrayEquals(Files.readAllBytes(note.toPath()), Files.readAllBytes(new File(received, "shopping.txt").toPath()));
			// content that another app shares arrives under its own name each time it is sent
			Uri list = Uri.parse("content://com.example.files/lists/list.txt");
			// The same content Uri is shared twice to check that a repeated share does not add a
			// second, renamed file.
			for (int i = 0; i < 2; i++) {
				// Registered again on each pass because a ByteArrayInputStream can be read only
				// once, and each send reads it to the end.
				shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(list, new ByteArrayInputStream(new byte[] {'e', 'g', 'g'}));
				Send2PC again = Robolectric.buildActivity(Send2PC.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, list)).setup().get();
				await(() -> again.isFinishing() ? true : null);
			}
			// A TreeSet ignores the order File.list returns; exactly these two names means the
			// second "list.txt" share added no extra file.
			assertEquals(new TreeSet<>(Arrays.asList("list.txt", "shopping.txt")), new TreeSet<>(Arrays.asList(received.list())));
		} finally {
			pc.stop();
		}
	}

	/**
	 * An .mht file opened from another app is loaded into the viewer; the menu's reload icon reloads it, and its Crop
	 * snaps the page for the crop screen, whose picture becomes a page though no notes were loaded before.
	 */
	@Test
	public void mhtFileOpensInTheViewer() throws Exception {
		NoteRegistry.reset(true);
		File mht = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.mht");
		// A minimal MHT: one multipart/related part with boundary "b" and CRLF line ends holding a
		// small HTML body, written as ASCII.
		Files.write(mht.toPath(), ("MIME-Version: 1.0\r\nContent-Type: multipart/related; boundary=\"b\"\r\n\r\n"
				+ "--b\r\nContent-Type: text/html\r\nContent-Location: file:///page.htm\r\n\r\n<p>Hello</p>\r\n--b--\r\n")
				.getBytes(StandardCharsets.US_ASCII));
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(mht), "multipart/related");
		MhtViewer viewer = Robolectric.buildActivity(MhtViewer.class, view).setup().get();
		// The viewer loads the .mht file's own Uri rather than an extracted HTML part.
		assertEquals(Uri.fromFile(mht).toString(), shadowOf(viewer.webView).getLastLoadedUrl());
		// A positive measured height shows the web view was given room in the layout.
		assertTrue(viewer.webView.getMeasuredHeight() > 0);
		viewer.findViewById(R.id.menuBtn).performClick();
		// The popup is shown through a post, so the looper is idled before the popup is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item_iv3).performClick();
		assertEquals(1, shadowOf(viewer.webView).getReloadInvocations());
		// Import into Notes takes the page into the capture dialog, as a web page shared into the app is
		viewer.findViewById(R.id.menuBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		// The capture dialog holds its WebView as the first child of the custom frame.
		ViewGroup kept = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
		assertEquals(Uri.fromFile(mht).toString(), shadowOf((WebView) kept.getChildAt(0)).getLastLoadedUrl());

		viewer.findViewById(R.id.menuBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog capture = (AlertDialog) ShadowDialog.getLatestDialog();
		WebView page = (WebView) ((ViewGroup) capture.findViewById(android.R.id.custom)).getChildAt(0);
		// Firing onReceivedTitle by hand supplies the title that the final assertion expects on
		// the new page.
		shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Hello");
		capture.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Robolectric's web view lays out to nothing
		page.setRight(300);
		page.setBottom(200);
		Intent crop = await(() -> {
			// idleFor moves the paused looper's clock 200 ms on each try, so delayed posts before
			// the crop screen starts can run; a plain idle would not reach them.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return shadowOf(viewer).getNextStartedActivity();
		});
		// Returning the crop input path as the result path acts as the crop screen accepting the
		// picture unchanged.
		shadowOf(viewer).receiveResult(crop, Activity.RESULT_OK, new Intent(crop).putExtra("CROP_RESULT_PATH", crop.getStringExtra("CROP_PATH")));
		// Earlier dialogs also have a positive button, so only one whose text equals the Open
		// string is taken.
		await(() -> {
			Button open = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
			return open != null && viewer.getString(R.string.open).contentEquals(open.getText()) ? open : null;
		}).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Opening the intent that Open fired loads the new page into editorState, whose title is
		// then checked.
		Robolectric.buildActivity(FiiNote.class, shadowOf(viewer).getNextStartedActivity()).setup();
		assertEquals("Hello", AppSettings.editorState.getTitle());
	}

	/** The system's locale broadcast reaches the receiver, which reloads the localised names. */
	@Test
	public void localeChangeReloadsTerms() {
		// Cleared so the assertion can pass only if the receiver fills the terms again.
		AppSettings.defTerms = null;
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
		// Broadcasts are delivered through the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertArrayEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.def_terms),
				AppSettings.defTerms);
	}

	/**
	 * Each adapter row holds cells tagged tpl_0, tpl_1, … with labels tagged tpl_txt0, tpl_txt1,
	 * …; the scan stops at the first missing index and skips cells that are not VISIBLE. getView
	 * with a null convertView builds a fresh view for every row, and null is returned when no cell
	 * matches.
	 */
	private static View cellNamed(ListAdapter rows, String name) {
		for (int row = 0; row < rows.getCount(); row++) {
			View v = rows.getView(row, null, null);
			for (int j = 0; v.findViewWithTag("tpl_" + j) != null; j++) {
				View cell = v.findViewWithTag("tpl_" + j);
				if (cell.getVisibility() == View.VISIBLE
						&& name.contentEquals(((TextView) v.findViewWithTag("tpl_txt" + j)).getText()))
					return cell;
			}
		}
		return null;
	}

	/**
	 * Tries the supplier up to 400 times with a 25 ms sleep between tries, about 10 seconds in
	 * all; null means not ready yet. The real sleep lets background threads progress, and idle
	 * runs what they post back. An interrupt ends the wait early, and the assertion then fails if
	 * nothing arrived.
	 */
	private static <T> T await(Supplier<T> result) {
		T value = null;
		// The value is taken in the loop condition, so the first non-null result is returned
		// without calling the supplier again.
		for (int i = 0; i < 400 && (value = result.get()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertNotNull(value);
		return value;
	}
}
