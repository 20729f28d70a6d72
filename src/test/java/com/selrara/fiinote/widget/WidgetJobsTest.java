/*
 * Exercises the home-screen widgets under Robolectric: providers drawing a note on update,
 * WidgetUpdateService redrawing after saves, the WidgetConfigure screen, and DelPage. Before each
 * test, writeNote resets storage, creates the "##work" tag with a page reading "shopping list" and
 * saves it. placed() registers a widget with ShadowAppWidgetManager and stores its WidgetSettings
 * the way the configure screen does. Service work is awaited by polling the widget's view, idling
 * the main looper every 50 ms for up to 100 tries. clickOn returns the intent that a click
 * started.
 */
package com.selrara.fiinote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrara.fiinote.alarm2.NoteEntry;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.LinkStore;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.gartabex.freenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
	private Context ctx;
	/**
	 * The page made in writeNote; the tests use its folder, fileName, order and display name.
	 */
	private NoteEntry note;

	@Before
	public void writeNote() {
		// the stores that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		// The registry is reset before initStorage, so the stores are built again for this test.
		NoteRegistry.reset(true);
		ctx = RuntimeEnvironment.getApplication();
		NoteRegistry.initStorage(ctx, true);
		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.createTag(ctx, "##work", 0, null);
		// A new page in "##work", stamped with the current time; its entry gives the folder and
		// file name for the document.
		note = notes.newPage(ctx, "##work", System.currentTimeMillis());
		NoteDocument doc = new NoteDocument(note.folder, note.fileName, null, null);
		doc.text = new FiiSpannableStringBuilder("shopping list");
		// textChanged is set along with the new text, and save must return true for the setup to
		// go on.
		doc.textChanged = true;
		assertTrue(doc.save(ctx, false, false, true));
	}

	private ShadowAppWidgetManager widgets() {
		return shadowOf(AppWidgetManager.getInstance(ctx));
	}

	/** A widget of the given type, placed and set to show the note, as its configure screen leaves it. */
	private int placed(int type, String page) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends AppWidgetProvider> cls = (Class<? extends AppWidgetProvider>) Class.forName(WidgetConfigure.componentNames[type].getClassName());
		int id = widgets().createWidget(cls, WidgetConfigure.layoutIds[type]);
		// The info ties the widget id to its provider component in the shadow manager.
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName(ctx, cls);
		widgets().putWidgetInfo(id, info);
		WidgetSettings s = new WidgetSettings();
		// pageIndex holds the widget type here, and both sides are 400. pagePath is the page to
		// show; an empty string, as configurePicksTheNoteOfItsWidget passes, is also what a delete
		// leaves.
		s.pageIndex = type;
		s.width = s.height = 400;
		s.pagePath = page;
		// Stored under the widget id, where WidgetConfigure.loadSettings finds it later.
		WidgetConfigure.saveSettings(ctx, id, s);
		return id;
	}

	private Intent clickOn(int widgetId, int viewId) {
		// Clicks a view inside the widget's inflated view and returns the next activity the
		// application was asked to start, or null if there was none.
		widgets().getViewFor(widgetId).findViewById(viewId).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void everyProviderDrawsItsNoteOnUpdate() throws Exception {
		for (int type = 0; type < WidgetConfigure.componentNames.length; type++) {
			// the home screen gives it the cells that its configure screen's default size fills, read as Android reads its provider's meta-data
			android.content.res.XmlResourceParser xml = ctx.getPackageManager().getReceiverInfo(WidgetConfigure.componentNames[type], android.content.pm.PackageManager.GET_META_DATA)
					.loadXmlMetaData(ctx.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			while (xml.next() != org.xmlpull.v1.XmlPullParser.START_TAG);
			// minWidth and minHeight are read as dimensions from the first start tag of the
			// provider's meta-data; the loop above skips to that tag.
			android.content.res.TypedArray cells = ctx.getResources().obtainAttributes(android.util.Xml.asAttributeSet(xml), new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
			// The expected size is the configure width, and the configure height plus its extra.
			int[] size = {WidgetConfigure.widths[type], WidgetConfigure.heights[type] + WidgetConfigure.heightExtras[type]};
			for (int i = 0; i < 2; i++) {
				// Pixels are turned into dp by the display density; with a minimum of 180 dp, a
				// size from 180 up to 249 passes.
				float min = cells.getDimension(i, 0) / ctx.getResources().getDisplayMetrics().density;
				// a cell is 70 dp
				assertTrue(WidgetConfigure.componentNames[type].getShortClassName() + ": " + min + " dp for " + size[i], min <= size[i] && size[i] < min + 70);
			}
			int id = placed(type, note.fileName);
			Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
					.setComponent(WidgetConfigure.componentNames[type])
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id});
			// delivered to its own provider only, as Android does with an explicit component
			((AppWidgetProvider) Class.forName(WidgetConfigure.componentNames[type].getClassName()).newInstance()).onReceive(ctx, update);
			// The main looper is idled so the view set by onReceive is in place before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			View shown = widgets().getViewFor(id);
			// The 4x4 layout shows a title with the note's name; the others hide the desk button's
			// row and the control bar.
			if (WidgetConfigure.layoutIds[type] == R.layout.appwidget_c44) {
				String title = ((TextView) shown.findViewById(R.id.title)).getText().toString();
				assertTrue(title, title.contains(note.displayName(true)));
			} else {
				// the plain widgets show the page only, without the bars of the 4x4 one
				assertEquals(View.GONE, ((View) shown.findViewById(R.id.deskBtn).getParent()).getVisibility());
				assertEquals(View.GONE, shown.findViewById(R.id.control_bar).getVisibility());
			}
			assertEquals("fiinote_open://" + note.fileName, clickOn(id, R.id.imgView).getDataString());
		}
		int home = widgets().createWidget(WidgetProviderHome.class, R.layout.appwidget_home);
		assertEquals("fiinote_open://11", clickOn(home, R.id.pagealarm).getDataString());
		// the add button opens a new page, not the last one shown
		com.selrara.fiinote.config.AppSettings.setCurPage(note.fileName);
		// The editor is built from the intent the add button started. curPage points at the note
		// first, so a different path and empty text show that the button did not reopen the last
		// page.
		com.selrara.fiinote.editor.FiiNote editor = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class, clickOn(home, R.id.pageadd)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.fileName.equals(editor.getCurrentPath()));
		assertEquals("", editor.editor.getText().toString());
	}

	@Test
	public void aWidgetFollowingItsPageShowsThePagesPaperColour() throws Exception {
		NoteDocument doc = new NoteDocument(note.folder, note.fileName, null, null);
		doc.text = new FiiSpannableStringBuilder("shopping list");
		// The page gets the font colour 0xFF336699, which the transparent widget below is expected
		// to show as its paper.
		doc.setFont(null, 0xFF336699, 0, 4);
		assertTrue(doc.save(ctx, false, false, true));
		int id = placed(0, note.fileName);
		WidgetSettings s = WidgetConfigure.loadSettings(ctx, id);
		s.transparent = true;
		WidgetConfigure.saveSettings(ctx, id, s);
		// updateAll only asks for the service, so the test takes the started intent and runs
		// startCommand itself.
		WidgetUpdateService.updateAll(ctx);
		Robolectric.buildService(WidgetUpdateService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		ImageView bg = null;
		// Waits up to 100 rounds of 50 ms until bgView holds a BitmapDrawable; the top-left pixel
		// must then be the page's colour.
		for (int i = 0; i < 100 && (bg == null || !(bg.getDrawable() instanceof BitmapDrawable)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			View shown = widgets().getViewFor(id);
			bg = shown == null ? null : (ImageView) shown.findViewById(R.id.bgView);
		}
		assertEquals(0xFF336699, ((BitmapDrawable) bg.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void aNoteInALockedNotebookKeepsItsTextOffTheWidget() throws Exception {
		int id = placed(2, note.fileName);
		String store = NoteRegistry.getNotesStore().getPrefix();
		// Adding a link for "##work" in LinkStore locks the notebook for this test; the finally
		// block removes it, since LinkStore.INSTANCE outlives the test.
		LinkStore.INSTANCE.addLink(store, "##work", "1235");
		try {
			WidgetUpdateService.updateAll(ctx);
			Robolectric.buildService(WidgetUpdateService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
			String title = "";
			// Polls until the title shows the unlock-pattern text; after that, the note's name
			// must be absent and the picture must not be a bitmap.
			for (int i = 0; i < 100 && !title.contains(ctx.getString(R.string.unlock_set_unlock_mode_pattern)); i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				View shown = widgets().getViewFor(id);
				if (shown != null)
					title = ((TextView) shown.findViewById(R.id.title)).getText().toString();
			}
			assertTrue(title, title.contains(ctx.getString(R.string.unlock_set_unlock_mode_pattern)));
			assertFalse(title, title.contains(note.displayName(true)));
			assertFalse(((ImageView) widgets().getViewFor(id).findViewById(R.id.imgView)).getDrawable() instanceof BitmapDrawable);
		} finally {
			LinkStore.INSTANCE.removeLink(store, "##work");
		}
	}

	@Test
	public void savingInTheEditorRedrawsTheWidgets() throws Exception {
		int id = placed(2, note.fileName);
		com.selrara.fiinote.editor.FiiNote editor = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.prepareInsert();
		editor.editor.getText().insert(0, "milk ");
		assertTrue(editor.save(false));
		// A save can start more than one service, so this loop skips to the start aimed at
		// WidgetUpdateService.
		Intent start;
		do start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		while (!WidgetUpdateService.class.getName().equals(start.getComponent().getClassName()));
		Robolectric.buildService(WidgetUpdateService.class, start).create().startCommand(0, 1);
		String title = "";
		for (int i = 0; i < 100 && !title.contains(note.displayName(true)); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			View shown = widgets().getViewFor(id);
			if (shown != null)
				title = ((TextView) shown.findViewById(R.id.title)).getText().toString();
		}
		assertTrue(title, title.contains(note.displayName(true)));
		// the title reads the section path before the page name, as WidgetUpdater draws it ("Notes/work/...", not "work/...")
		assertTrue(title, title.startsWith(NoteRegistry.sectionPath(ctx, note.folder) + "/" + note.displayName(true)));
		// its counter reads the page's place among the pages and their number
		assertEquals(note.order + "   /   " + NoteRegistry.getNotesStore().getCategoryPages("##all").length,
				((TextView) widgets().getViewFor(id).findViewById(R.id.navview)).getText().toString());

		// a widget taken off the home screen is forgotten: the next save sends no update
		new WidgetProvider().onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// Earlier starts are cleared, so the null check below sees only what the next save starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		editor.editor.getText().insert(0, "eggs ");
		assertTrue(editor.save(false));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	@Test
	public void configurePicksTheNoteOfItsWidget() throws Exception {
		// Placed with an empty page, the configure screen opens with Last viewed checked.
		int id = placed(2, "");
		Intent start = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, start).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.wc_lastViewed)).isChecked());
		// on a start where the editor has not run, Latest shows the newest page
		com.selrara.fiinote.config.AppSettings.currentFolder = null;
		screen.findViewById(R.id.wc_latest).performClick();
		String title = ((TextView) widgets().getViewFor(id).findViewById(R.id.title)).getText().toString();
		assertTrue(title, title.contains(note.displayName(true)));

		// A result carrying the page under BOOKMARK_PAGE switches the choice to Specified.
		screen.onActivityResult(37, Activity.RESULT_OK, new Intent().putExtra("BOOKMARK_PAGE", note.fileName));
		assertTrue(((RadioButton) screen.findViewById(R.id.wc_specified)).isChecked());
		// Transparent takes the bars away, and with them the arrows and counter, which then have no action
		screen.findViewById(R.id.wc_transparent).performClick();
		// Checked after the first toggle; the second toggle restores the bars before OK is
		// pressed.
		for (int id2 : new int[] {R.id.navLeft, R.id.navview, R.id.navRight})
			assertEquals(View.GONE, ((View) widgets().getViewFor(id).findViewById(id2).getParent()).getVisibility());
		screen.findViewById(R.id.wc_transparent).performClick();
		screen.findViewById(R.id.wc_ok).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
		// After OK, the stored settings hold the picked page.
		assertEquals(note.fileName, WidgetConfigure.loadSettings(ctx, id).pagePath);
	}

	@Test
	public void backgroundPickerShowsTheWidgetsBackgroundsAndNoTiledOne() throws Exception {
		int id = placed(2, note.fileName);
		Intent start = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, start).setup().get();
		screen.findViewById(R.id.wc_bgUrl).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The tiled background bg_t1_r is hidden, while both widget presets are visible with an
		// image.
		assertFalse(screen.findViewById(R.id.bg_t1_r).isShown());
		for (int preset : new int[] {R.id.bg_wyellow, R.id.bg_wblue})
			assertTrue(screen.findViewById(preset).isShown() && ((ImageView) screen.findViewById(preset)).getDrawable() != null);
		screen.findViewById(R.id.bg_wblue).performClick();
		// Picking the blue preset stores "/9" in the settings' title field.
		assertEquals("/9", WidgetConfigure.loadSettings(ctx, id).title);

		// a picture picked with File becomes the background and stays where it was
		java.io.File picture = new java.io.File(ctx.getCacheDir(), "holiday.png");
		// The file holds three arbitrary bytes; the stored title still ends in ".jpg", and the
		// picked file is left in place.
		java.nio.file.Files.write(picture.toPath(), new byte[] {1, 2, 3});
		screen.findViewById(R.id.file).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The file picker's result is sent back with the chosen path under RESULT_PATH.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", picture.getPath()));
		assertTrue(WidgetConfigure.loadSettings(ctx, id).title.endsWith(".jpg"));
		assertTrue(picture.exists());
	}

	@Test
	public void configureEndsWithoutAWidgetId() {
		// An intent without EXTRA_APPWIDGET_ID makes the screen finish with RESULT_CANCELED.
		WidgetConfigure screen = Robolectric.buildActivity(WidgetConfigure.class, new Intent()).setup().get();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void delPageDeletesTheWidgetsPageAndForgetsIt() throws Exception {
		// the app shows the note, then the home screen comes to the front
		org.robolectric.android.controller.ActivityController<com.selrara.fiinote.editor.FiiNote> app = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class,
				new Intent().putExtra("RUN_SELF", true).setData(Uri.parse("fiinote_open://" + note.fileName))).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(note.fileName, app.get().getCurrentPath());
		// The editor is paused and stopped, so the delete happens while the app is in the
		// background.
		app.pause().stop();
		int id = placed(2, note.fileName);
		Intent start = new Intent().setData(Uri.parse("fiinote_widget://" + note.fileName + "/" + id));
		DelPage dialog = Robolectric.buildActivity(DelPage.class, start).setup().get();
		View yes = dialog.findViewById(R.id.yes);
		yes.performClick();

		assertTrue(dialog.isFinishing());
		// a page out of the trash goes to the trash
		assertNull(NoteRegistry.getNotesStore().getPage(note.fileName));
		assertNotNull(NoteRegistry.getTrashStore().getPage(note.fileName));
		// The widget forgets the deleted page: its pagePath becomes empty.
		assertEquals("", WidgetConfigure.loadSettings(ctx, id).pagePath);

		// back in the app, the editor shows the page the delete went on to, and typing there leaves the deleted one in the trash
		app.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(note.fileName.equals(app.get().getCurrentPath()));
		// On return, the editor shows AppSettings.curPage, the page the delete moved on to.
		assertEquals(com.selrara.fiinote.config.AppSettings.curPage, app.get().getCurrentPath());
		app.get().editor.getText().insert(0, "eggs ");
		assertTrue(app.get().save(false));
		// Saving the new page does not put the deleted one back among the notes.
		assertNull(NoteRegistry.getNotesStore().getPage(note.fileName));
	}

	@Test
	public void zoomProgressMapsBackToItsPercent() {
		// 100 percent maps to progress 25 and back, 10 percent maps to 0, and 400 survives the
		// round trip. Settings for an unknown id such as 12345 are not null and have pageIndex -1.
		assertEquals(25, WidgetConfigure.percentToProgress(100));
		assertEquals(100, WidgetConfigure.progressToPercent(25));
		assertEquals(0, WidgetConfigure.percentToProgress(10));
		assertEquals(400, WidgetConfigure.progressToPercent(WidgetConfigure.percentToProgress(400)));
		assertNotNull(WidgetConfigure.loadSettings(ctx, 12345));
		assertEquals(-1, WidgetConfigure.loadSettings(ctx, 12345).pageIndex);
	}
}
