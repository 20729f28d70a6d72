package com.selrara.fiinote.editor;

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
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Editable;
import android.text.Layout;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.dlg.NewBookDialog;
import com.selrara.fiinote.dlg.StylusSettingsDialog;
import com.selrara.fiinote.dlg.TextEditDialog;
import com.selrara.fiinote.editor.core.LineSelectionController;
import com.selrara.fiinote.editor.topmenu.ColorCubeView;
import com.selrara.fiinote.file.FileDialog;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.selrara.fiinote.leftmenu.RectangleTextView;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.shortcut.ShortcutHelper;
import com.selrara.fiinote.text.AlignmentStyle;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.CheckboxSpan;
import com.selrara.fiinote.text.ImageAttachment;
import com.selrara.fiinote.text.ListNumberSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.StyleFlagSpan;
import com.selrara.fiinote.text.TextColorSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The editor's own jobs as its user runs them: pages from the page menu and by swiping, undo and redo. */
@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {
	private FiiNote note;

	@Before
	public void startFromLauncher() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		note = Robolectric.buildActivity(FiiNote.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the page menu from its toolbar button and taps a row (1 new page, 3 delete; row 0 is empty; in the trash -1 restores). */
	private void pickPageMenuRow(int row) {
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
		ListView list = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, row + 1, row + 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void touch(View view, int action, float x, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A slow drag across the page, slower than a fling, further than a third of the screen. */
	private void swipe(float fromX, float toX) {
		touch(note.editor, MotionEvent.ACTION_DOWN, fromX, 300);
		touch(note.editor, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300);
		touch(note.editor, MotionEvent.ACTION_MOVE, toX, 300);
		touch(note.editor, MotionEvent.ACTION_UP, toX, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void pagesAreAddedTurnedAndDeleted() throws Exception {
		String first = note.getCurrentPath();
		pickPageMenuRow(1);
		String second = note.getCurrentPath();
		assertNotEquals(first, second);

		swipe(50, 300);
		assertEquals(first, note.getCurrentPath());
		swipe(300, 50);
		assertEquals(second, note.getCurrentPath());
		// the page dragged aside is back in place
		assertEquals(note.scrollView.getOpenedScrollX(), note.scrollView.getScrollX());

		note.prepareInsert();
		note.editor.getText().insert(0, "to the trash");
		pickPageMenuRow(3);
		assertEquals(first, note.getCurrentPath());
		assertNull(NoteRegistry.getNotesStore().getPage(second));
		assertNotNull(NoteRegistry.getTrashStore().getPage(second));

		// the prompt bar's undo brings the page back from the trash
		note.commandBar.okText.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(() -> NoteRegistry.getNotesStore().getPage(second) != null);
		assertNotNull(NoteRegistry.getNotesStore().getPage(second));
		assertNull(NoteRegistry.getTrashStore().getPage(second));
	}

	@Test
	public void typingIsUndoneAndRedoneFromTheToolbar() {
		note.prepareInsert();
		note.editor.getText().insert(0, "milk");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		note.editor.getText().append(" and bread");
		note.menuScroll.undoButton.performClick();
		assertEquals("milk", note.editor.getText().toString());
		note.menuScroll.redoButton.performClick();
		assertEquals("milk and bread", note.editor.getText().toString());
	}

	/** Two pages of one title, each put on the home screen as the page menu does, keep a shortcut each that opens that page. */
	@Test
	public void pagesOfOneTitleGetAShortcutEach() {
		String title = AppSettings.editorState.getTitle();
		ShortcutHelper.addNoteShortcut(note, AppSettings.editorState.noteName, title);
		pickPageMenuRow(1);
		assertEquals(title, AppSettings.editorState.getTitle());
		ShortcutHelper.addNoteShortcut(note, AppSettings.editorState.noteName, title);
		List<ShortcutInfo> pinned = note.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(2, pinned.size());
		assertNotEquals(pinned.get(0).getIntent().getData(), pinned.get(1).getIntent().getData());
	}

	/** A tap on the title beside the notebook's name opens the title bar; the title typed there is the page's once OK is tapped, and the toolbar shows it. */
	@Test
	public void theTitleTypedInTheTitleBarBecomesThePages() {
		View title = note.findViewById(R.id.pagetitle);
		// the title is measured as it is drawn
		drawScreen();
		touch(title, MotionEvent.ACTION_DOWN, title.getWidth() / 2, 20);
		touch(title, MotionEvent.ACTION_UP, title.getWidth() / 2, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((EditText) note.findViewById(R.id.titleText)).setText("Groceries");
		note.findViewById(R.id.titleGou).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Groceries", AppSettings.editorState.getTitle());
		assertFalse(note.findViewById(R.id.titleText).isShown());
		assertTrue(note.toolbar.menuOther.isShown());
		Canvas canvas = new Canvas(Bitmap.createBitmap(title.getWidth(), title.getHeight(), Bitmap.Config.ARGB_8888));
		title.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		assertTrue(texts.toString(), texts.contains("Groceries"));
		// tapped on the title again, the bar holds the title selected, so what is typed takes its place
		float x = 0;
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			if ("Groceries".equals(shadowOf(canvas).getDrawnTextEvent(i).text))
				x = shadowOf(canvas).getDrawnTextEvent(i).x + 2;
		drawScreen();
		touch(title, MotionEvent.ACTION_DOWN, x, 20);
		touch(title, MotionEvent.ACTION_UP, x, 20);
		// the bar's opening animation runs as the screen is drawn
		drawScreen();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		drawScreen();
		EditText field = note.findViewById(R.id.titleText);
		field.onCreateInputConnection(new EditorInfo()).commitText("Errands", 1);
		assertEquals("Errands", field.getText().toString());
		note.findViewById(R.id.titleGou).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// the title's tap area ends with the title: a tap in the bar's space beyond it opens nothing
		drawScreen();
		touch(title, MotionEvent.ACTION_DOWN, title.getWidth() - 25 * AppSettings.density, 20);
		touch(title, MotionEvent.ACTION_UP, title.getWidth() - 25 * AppSettings.density, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(field.isShown());
	}

	/**
	 * The round button, drawn at the foot of the page on the left, opens the add menu. Its Paste row pastes the clipboard;
	 * Add location and the map icon pick a place, which goes in as a map link and a navigation link.
	 */
	@Test
	public void theRoundButtonAtThePagesFootOpensTheAddMenu() {
		note.prepareInsert();
		((android.content.ClipboardManager) note.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(android.content.ClipData.newPlainText("", "milk"));
		// the menu's rows (reminder, location, gallery, paper, paste, record) and icons at its right edge
		int row = (int) (50 * AppSettings.density);
		float[][] taps = { { 20, 4.5f }, { 20, 1.5f }, { 220 * AppSettings.density - row / 2f, 1.5f } };
		for (float[] tap : taps) {
			drawScreen();
			float x = 20 * AppSettings.density, y = note.editor.getHeight() - 27 * AppSettings.density;
			touch(note.editor, MotionEvent.ACTION_DOWN, x, y);
			touch(note.editor, MotionEvent.ACTION_UP, x, y);
			assertTrue(note.modeMenu.isShown());
			touch(note.modeMenu, MotionEvent.ACTION_DOWN, tap[0], note.modeMenu.getHeight() - 6 * row + tap[1] * row);
			touch(note.modeMenu, MotionEvent.ACTION_UP, tap[0], note.modeMenu.getHeight() - 6 * row + tap[1] * row);
			if (tap != taps[0]) {
				android.os.Parcel place = android.os.Parcel.obtain();
				new com.google.android.gms.location.places.internal.PlaceEntity("Park", new com.google.android.gms.maps.model.LatLng(1.5, 2)).writeToParcel(place, 0);
				ShadowActivity.IntentForResult pick = shadowOf(note).getNextStartedActivityForResult();
				assertEquals(tap == taps[1] ? 68 : 69, pick.requestCode);
				shadowOf(note).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("selected_place", place.marshall()));
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
		Editable text = note.editor.getText();
		assertTrue(text.toString(), text.toString().startsWith("milk\nPark"));
		NoteLinkSpan[] links = text.getSpans(0, text.length(), NoteLinkSpan.class);
		assertEquals("geo:0,0?q=1.5,2.0", links[0].text.toString());
		assertEquals("google.navigation:q=1.5,2.0", links[1].text.toString());
		// with an account on the second server the menu has no location row: its top row there is the reminder
		String host = AppSettings.defaultHost;
		AppSettings.defaultHost = AppSettings.hostNames[1];
		try {
			drawScreen();
			touch(note.editor, MotionEvent.ACTION_DOWN, 20 * AppSettings.density, note.editor.getHeight() - 27 * AppSettings.density);
			touch(note.editor, MotionEvent.ACTION_UP, 20 * AppSettings.density, note.editor.getHeight() - 27 * AppSettings.density);
			touch(note.modeMenu, MotionEvent.ACTION_DOWN, 20, note.modeMenu.getHeight() - 4.5f * row);
			touch(note.modeMenu, MotionEvent.ACTION_UP, 20, note.modeMenu.getHeight() - 4.5f * row);
			ShadowActivity.IntentForResult next = shadowOf(note).getNextStartedActivityForResult();
			assertTrue(next == null || next.requestCode != 68);
		} finally {
			AppSettings.defaultHost = host;
		}
	}

	/** A finger held on the page in view mode opens it for writing, as Settings' "Hold to edit" says. */
	@Test
	public void holdingThePageOpensItForWriting() {
		touch(note.editor, MotionEvent.ACTION_DOWN, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(note.editor, MotionEvent.ACTION_UP, 100, 100);
		assertEquals(2, note.getMode());
	}

	/** Emptying the trash asks first, then deletes the trashed page for good. */
	@Test
	public void emptyingTheTrashDeletesForGood() throws Exception {
		note.prepareInsert();
		note.editor.getText().insert(0, "old list");
		String page = note.getCurrentPath();
		pickPageMenuRow(3);
		assertNotNull(NoteRegistry.getTrashStore().getPage(page));
		note.emptyTrash();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 200 && NoteRegistry.getTrashStore().getPage(page) != null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertNull(NoteRegistry.getTrashStore().getPage(page));
		assertNull(NoteRegistry.findNote(page, null));
	}

	/** A trashed page opened from the trash goes back to the notes by the trash menu's Restore row. */
	@Test
	public void aTrashedPageIsRestoredFromItsMenu() throws Exception {
		note.prepareInsert();
		note.editor.getText().insert(0, "keep me");
		String page = note.getCurrentPath();
		pickPageMenuRow(3);
		assertTrue(note.openNote(page, false, true));
		pickPageMenuRow(-1);
		// the page is shown again once the move has run, now in its notebook
		for (int i = 0; i < 200 && NoteRegistry.isTrashSection(AppSettings.currentSection); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals("##notes/##unfiled", AppSettings.currentSection);
		assertEquals(page, note.getCurrentPath());
		assertNotNull(NoteRegistry.getNotesStore().getPage(page));
		assertNull(NoteRegistry.getTrashStore().getPage(page));
	}

	/** A page added from the menu goes into the notebook of the page shown. */
	@Test
	public void aNewPageGoesIntoTheNotebookShown() {
		NotebookManager store = NoteRegistry.getNotesStore();
		store.addTag("##Work", 0, null);
		note.prepareInsert();
		note.editor.getText().insert(0, "agenda");
		note.save(false);
		assertTrue(NoteRegistry.moveNotesToSection(note, new String[] { note.getCurrentPath() }, store, "##notes/##Work"));
		note.reloadNote();
		pickPageMenuRow(1);
		assertEquals("##notes/##Work", note.getCurrentPage().folder);
	}

	/** Dragging the page toward the next one slides in a preview of that page, loaded in the background. */
	@Test
	public void draggingPreviewsTheNextPage() throws Exception {
		String first = note.getCurrentPath();
		pickPageMenuRow(1);
		String second = note.getCurrentPath();
		note.openNote(first, false, true);
		touch(note.editor, MotionEvent.ACTION_DOWN, 300, 300);
		touch(note.editor, MotionEvent.ACTION_MOVE, 200, 300);
		touch(note.editor, MotionEvent.ACTION_MOVE, 100, 300);
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 200 && (AppSettings.displayDoc == null || !second.equals(AppSettings.displayDoc.noteName)); i++) {
			note.scrollView.draw(canvas);
			Thread.sleep(25);
		}
		assertEquals(second, AppSettings.displayDoc.noteName);
	}

	/** A recording put in the page, as the recorder's Insert does, plays from the page menu's first row. */
	@Test
	public void thePageMenuPlaysTheRecordingInThePage() throws Exception {
		File memo = new File(note.getCacheDir(), "memo.mp3");
		Files.write(memo.toPath(), new byte[] { 1, 2, 3 });
		note.prepareInsert();
		note.editor.menuHandler.insertFile(memo, memo.getName(), false, true);
		File[] stored = null;
		for (int i = 0; i < 200 && (stored = new File(AppSettings.editorState.getAttachmentsDir()).listFiles()) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stored[0].getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
		pickPageMenuRow(0);
		assertEquals(DataSource.toDataSource(stored[0].getPath()), shadowOf(note.audioPlayer.mediaPlayer).getDataSource());
		assertTrue(note.audioPlayer.mediaPlayer.isPlaying());
		// the bar's save button saves it to a folder picked; its next save starts there
		File music = new File(note.getCacheDir(), "music");
		music.mkdirs();
		note.findViewById(R.id.audio_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult save = shadowOf(note).getNextStartedActivityForResult();
		shadowOf(note).receiveResult(save.intent, Activity.RESULT_OK, new Intent(save.intent).putExtra("RESULT_PATH", music.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		note.findViewById(R.id.audio_close).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(music.getPath(), shadowOf(note).getNextStartedActivityForResult().intent.getStringExtra("START_PATH"));
		// Back stops it
		note.onBackPressed();
		assertFalse(note.audioPlayer.hasPlayer());
		// played again, a tap on its line brings the player's own bar, the only one after a pause
		pickPageMenuRow(0);
		note.commandBar.mainText.performClick();
		note.findViewById(R.id.audio_pause).performClick();
		assertFalse(note.commandBar.mainText.isShown());
		// a double tap starts the presentation, which closes the player
		note.moveCursor(0, true);
		for (int i = 0; i < 4; i++)
			touch(note.editor, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 150, 440);
		assertFalse(note.audioPlayer.isVisible());
	}

	/** Share, export as, my note's links: the title typed in the link dialog becomes the page's, and stays. */
	@Test
	public void theLinkDialogSavesThePageUnderTheTypedTitle() {
		note.prepareInsert();
		note.editor.getText().insert(0, "for the shop");
		pickPageMenuRow(5);
		ListView share = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		share.performItemClick(null, 3, 3);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
		((TextView) link.findViewById(R.id.title)).setText("Shopping");
		link.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		note.reloadNote();
		assertEquals("Shopping", AppSettings.editorState.getTitle());
	}

	/** The stylus dialog's immersive and pointer choices hold in the editor started after it: bars hidden, a stylus hover shows the pointer. */
	@Test
	public void stylusSettingsHoldAfterARestart() {
		note.scrollView.openLayout(R.layout.nest_menu_set_layout, true, true, null, false);
		new StylusSettingsDialog(note, new SettingsPanel2(note, true)).show();
		((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.immersive)).setChecked(true);
		((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.showpointer)).setChecked(true);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		note.finish();
		AppSettings.instance = null;
		try {
			FiiNote again = Robolectric.buildActivity(FiiNote.class).setup().windowFocusChanged(true).get();
			assertTrue((again.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
			// the page menu's popup leaves them hidden
			touch(again.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
			touch(again.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
			assertTrue(shadowOf(again.getApplication()).getLatestPopupWindow().isShowing());
			assertTrue((again.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
			again.moveCursor(3, true);
			MotionEvent.PointerProperties pen = new MotionEvent.PointerProperties();
			pen.toolType = MotionEvent.TOOL_TYPE_STYLUS;
			MotionEvent hover = MotionEvent.obtain(0, 0, MotionEvent.ACTION_HOVER_MOVE, 1, new MotionEvent.PointerProperties[] { pen },
					new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords() }, 0, 0, 1, 1, 0, 0, 0, 0);
			assertEquals(again.editor.crosshairPointerIcon, again.editor.onResolvePointerIcon(hover, 0));
		} finally {
			AppSettings.instance = null;
		}
	}

	/** A tag shortcut of the insert menu puts "#name" in the page once; tapped again, the name is there already. The tagged page's menu has no Play row. */
	@Test
	public void aTagShortcutGoesInOnce() {
		ShortcutStore.getInstance().prependLine(note, "$TAG:work$");
		// the insert menu's shortcut row, as InsertMenuView fills it
		ArticleTypeViewGroup shortcuts = new ArticleTypeViewGroup(note, null);
		shortcuts.setStringItems(InsertMenuView.getArticleTypes());
		View shortcut = shortcuts.getChildAt(0);
		shortcut.performClick();
		String text = note.editor.getText().toString();
		assertTrue(text.contains("#work"));
		shortcut.performClick();
		assertEquals(text, note.editor.getText().toString());
		// a tag is no recording: the page menu shows no Play row, so its New page row adds a page
		String tagged = note.getCurrentPath();
		pickPageMenuRow(1);
		assertNotEquals(tagged, note.getCurrentPath());
	}

	/**
	 * Each default shortcut of the Insert panel puts in the page the words its button shows; the symbols line opens its
	 * buttons in its own place. A smiley tapped goes in and
	 * stays among the smileys, and the panel closes.
	 */
	@Test
	public void theDefaultShortcutsTypeWhatTheyShow() throws Exception {
		note.prepareInsert();
		File smiley = new File(com.selrara.fiinote.config.PathUtils.getEmotionPath(), "smile.png");
		smiley.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(smiley)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		openInsertPanel();
		// the symbols line tapped opens their buttons in its place, above the smileys' note
		note.findViewById(R.id.symbols).performClick();
		drawScreen();
		View symbols = note.findViewById(R.id.symbols_view);
		assertTrue(symbols.isShown() && symbols.getBottom() <= note.findViewById(R.id.em_info).getTop());
		ViewGroup shortcuts = (ViewGroup) note.findViewById(R.id.article_type_view);
		for (int i = 0; i < shortcuts.getChildCount() - 1; i++) {
			note.editor.getText().clear();
			shortcuts.getChildAt(i).performClick();
			assertEquals(((RectangleTextView) shortcuts.getChildAt(i)).text, note.editor.getText().toString().replace("\ufffc", "").trim());
		}
		note.editor.getText().clear();
		drawScreen();
		((ViewGroup) note.findViewById(R.id.emotionView)).getChildAt(0).findViewById(R.id.emotion).performClick();
		assertEquals("\ufffc", note.editor.getText().toString());
		assertTrue(smiley.exists());
		// the panel closes rather than stay open with its buttons unbound
		assertFalse(note.scrollView.isMenuOpen());
	}

	/** Opens the Insert panel from the round button's add menu. */
	private void openInsertPanel() {
		note.modeMenu.setItemCount(5);
		note.modeMenu.setVisibility(View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idle();
		// the insert icon is the second lowest of the icon column, at the menu's right edge
		int row = (int) (50 * AppSettings.density);
		float x = (int) (220 * AppSettings.density) - row / 2f, y = note.modeMenu.getHeight() - 1.5f * row;
		touch(note.modeMenu, MotionEvent.ACTION_DOWN, x, y);
		touch(note.modeMenu, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * The insert menu's link buttons show their words; Page link opens the browser's page picker, and the page picked goes in
	 * as a link that opens it; Bookmark link lists a page's bookmark, and its link opens that page at the bookmark; Contact
	 * opens its picker. A web link tapped opens its own address. File attaches the file picked, and the next File and Insert,
	 * PDF open in its folder. A smiley goes in each time it is tapped.
	 */
	@Test
	public void theInsertMenuLinkButtonsPickWhatTheyLinkTo() throws Exception {
		String target = note.getCurrentPath();
		pickPageMenuRow(1);
		openInsertPanel();
		int[] buttons = { R.id.bklink, R.id.wwwlink, R.id.pagelink, R.id.pllink, R.id.morelink };
		int[] words = { R.string.bookmark, R.string.url, R.string.page_link, R.string.contact, R.string.file };
		for (int i = 0; i < buttons.length; i++)
			assertEquals(note.getString(words[i]), ((TextView) note.findViewById(buttons[i])).getText().toString());

		note.findViewById(R.id.pagelink).performClick();
		note.findViewById(R.id.pllink).performClick();
		note.findViewById(R.id.bklink).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult bookmark = shadowOf(note).getNextStartedActivityForResult();
		assertEquals("fiinote_tool://4", bookmark.intent.getDataString());
		assertEquals(39, shadowOf(note).getNextStartedActivityForResult().requestCode);
		ShadowActivity.IntentForResult page = shadowOf(note).getNextStartedActivityForResult();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, page.intent).setup().get();
		pickRow(browser, target, false);
		shadowOf(note).receiveResult(page.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Editable text = note.editor.getText();
		text.getSpans(0, text.length(), NoteLinkSpan.class)[0].onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(target, note.getCurrentPath());

		// a bookmark on that page; Insert -> Bookmark on a new page links to it and opens the page at it
		note.editor.getText().insert(0, "milk\n");
		note.findViewById(R.id.bookmark).performClick();
		// the page menu has one row more here, so New page is row 2
		pickPageMenuRow(2);
		openInsertPanel();
		note.findViewById(R.id.bklink).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(note).getNextStartedActivityForResult().intent).setup().get();
		pickRow(browser, target, true);
		shadowOf(note).receiveResult(bookmark.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		text = note.editor.getText();
		text.getSpans(0, text.length(), NoteLinkSpan.class)[0].onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(target, note.getCurrentPath());
		text = note.editor.getText();
		assertEquals(5, text.getSpanStart(text.getSpans(0, text.length(), StyleFlagSpan.class)[0]));
		assertEquals(5, note.editor.getSelectionStart());

		new NoteLinkSpan(3, "https://example.org/weather").onClick(note.editor);
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(note.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("https://example.org/weather", view.getDataString());

		// File attaches the file picked; the next File starts in its folder
		File docs = new File(note.getCacheDir(), "docs"), list = new File(docs, "list.txt");
		docs.mkdirs();
		Files.write(list.toPath(), new byte[] { 'a' });
		openInsertPanel();
		note.findViewById(R.id.morelink).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", list.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		openInsertPanel();
		note.findViewById(R.id.morelink).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(docs.getPath(), shadowOf(note).getNextStartedActivityForResult().intent.getStringExtra("START_PATH"));
		// and the page menu's Insert, PDF opens the picker in that folder too
		pickPageMenuRow(6);
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(docs.getPath(), shadowOf(note).getNextStartedActivityForResult().intent.getStringExtra("START_PATH"));

		// a smiley from the emotion folder goes in each time it is tapped, and stays in its folder
		File smiley = new File(PathUtils.getEmotionPath(), "wink.png");
		smiley.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(smiley)) {
			Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		for (int i = 0; i < 2; i++) {
			openInsertPanel();
			GridView smileys = (GridView) note.findViewById(R.id.emotionView);
			assertEquals(1, smileys.getCount());
			smileys.getAdapter().getView(0, null, smileys).findViewById(R.id.emotion).performClick();
		}
		text = note.editor.getText();
		assertEquals(2, text.getSpans(0, text.length(), ImageAttachment.class).length);
		assertTrue(smiley.exists());
	}

	/** The properties panel's line numbers check numbers the lines of a lined page. */
	@Test
	public void lineNumbersAreDrawnWhenChecked() {
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		note.findViewById(R.id.set_lineno).performClick();
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		note.editor.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		assertTrue(texts.toString(), texts.contains("1") && texts.contains("2"));
	}

	/** A picture cropped from a web page becomes a text page under the page's link, as wide as the picture. */
	@Test
	public void aCroppedWebPictureSetsItsPageWidth() throws Exception {
		File png = new File(note.getCacheDir(), "web.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(300, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String first = note.getCurrentPath();
		note.onActivityResult(62, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath())
				.putExtra("CROP_URL", "http://localhost/page").putExtra("CROP_URL_TITLE", "Page"));
		AlertDialog done = null;
		for (int i = 0; i < 200 && done == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()) done = (AlertDialog) ShadowDialog.getLatestDialog();
			else Thread.sleep(25);
		}
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(first, note.getCurrentPath());
		assertEquals((int) (300 / AppSettings.density), AppSettings.editorState.getPageLineCount());
	}

	/** A picture of one colour comes back from the cropper and goes into the page as a picture. */
	private void insertPicture(int color) throws Exception {
		File png = new File(note.getCacheDir(), color + ".png");
		Bitmap red = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
		red.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(png)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath()).putExtra("CROP_PATH", png.getPath()));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
	}

	/** A picture back from the cropper uncropped goes into the page, and the page shows it; the picture stays where it was. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anInsertedPictureShowsOnThePage() throws Exception {
		insertPicture(Color.RED);
		View screen = note.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		int reds = 0;
		// a stored jpg is drawn once the thumbnail cache has loaded it in the background
		for (int i = 0; i < 100 && reds <= 100; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			screen.draw(new Canvas(shown));
			reds = 0;
			for (int y = 0; y < shown.getHeight(); y += 4)
				for (int x = 0; x < shown.getWidth(); x += 4)
					if (shown.getPixel(x, y) == Color.RED) reds++;
		}
		assertTrue(reds > 100);
		assertTrue(new File(note.getCacheDir(), Color.RED + ".png").exists());
	}

	/**
	 * A PDF page put in by the page menu's Insert... > PDF is a picture page, whose menu has a Crop row; its page settings' Hide
	 * template hides the picture at once and when the page is opened again, and shows it once unticked.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPicturePagesTemplateIsHiddenFromItsSettings() throws Exception {
		File pdf = new File(Environment.getExternalStorageDirectory(), "poster.pdf");
		pdf.getParentFile().mkdirs();
		try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
			org.apache.pdfbox.pdmodel.PDPage poster = new org.apache.pdfbox.pdmodel.PDPage(new org.apache.pdfbox.pdmodel.common.PDRectangle(200, 150));
			doc.addPage(poster);
			try (org.apache.pdfbox.pdmodel.PDPageContentStream paint = new org.apache.pdfbox.pdmodel.PDPageContentStream(doc, poster)) {
				paint.setNonStrokingColor(1f, 0f, 0f);
				paint.addRect(0, 0, 200, 150);
				paint.fill();
			}
			doc.save(pdf);
		}
		String first = note.getCurrentPath();
		pickPageMenuRow(6);
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(note).receiveResult(shadowOf(note).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", pdf.getPath()));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
		((android.widget.RadioButton) range.findViewById(R.id.radio1)).setChecked(true);
		range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != range && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String poster = note.getCurrentPath();
		assertNotEquals(first, poster);
		assertTrue(redsShown() > 100);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
		ListView menu = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(note.getString(R.string.crop), menu.getAdapter().getItem(6));
		shadowOf(note.getApplication()).getLatestPopupWindow().dismiss();
		openPageSettings();
		note.findViewById(R.id.hide_template).performClick();
		note.scrollView.closeMenu(false);
		assertEquals(0, redsShown());
		note.newNote();
		note.openNote(poster, false, true);
		assertEquals(0, redsShown());
		openPageSettings();
		assertTrue(note.findViewById(R.id.hide_template).isSelected());
		note.findViewById(R.id.hide_template).performClick();
		note.scrollView.closeMenu(false);
		assertTrue(redsShown() > 100);
	}

	/** The page menu's last row, Settings (tenth on a picture page, below Crop), and the settings panel's Page settings tab. */
	private void openPageSettings() {
		pickPageMenuRow(9);
		ViewGroup tabs = (ViewGroup) note.findViewById(R.id.set_page_settings);
		tabs.getChildAt(tabs.getChildCount() - 1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Red dots of the screen, drawn once the picture cache has loaded what the page shows. */
	private int redsShown() throws InterruptedException {
		View screen = note.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		int reds = 0;
		for (int i = 0; i < 20; i++, Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			screen.draw(new Canvas(shown));
			reds = 0;
			for (int y = 0; y < shown.getHeight(); y += 4)
				for (int x = 0; x < shown.getWidth(); x += 4)
					if (Color.red(shown.getPixel(x, y)) > 200 && Color.green(shown.getPixel(x, y)) < 60 && Color.blue(shown.getPixel(x, y)) < 60) reds++;
		}
		return reds;
	}

	/** The page menu shows the page's date and its star makes the page a favourite in the colour picked. */
	@Test
	public void thePageMenuShowsTheDateAndMakesAFavourite() {
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
		ListView list = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(AppSettings.editorState.getTimestamp());
		assertEquals(String.format("%02d-%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)), list.getAdapter().getItem(8).toString());

		list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_iv3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fav_2).performClick();
		assertEquals(2, NoteRegistry.getNotesStore().getPage(note.getCurrentPath()).category);
	}

	/** The "+" of the page menu's date row adds a page on the day the row shows, that of the page shown. */
	@Test
	public void theDateRowsPlusAddsAPageOnThatDay() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -10);
		note.openPage(NotebookManager.createNote(note, "##unfiled", day.getTimeInMillis()), 0L, -1, null, -1, false, true);
		String dated = note.getCurrentPath();
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
		ListView list = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		list.getAdapter().getView(8, null, list).findViewById(R.id.list_item_iv4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(dated, note.getCurrentPath());
		assertEquals(day.getTimeInMillis(), AppSettings.editorState.getTimestamp());
	}

	/** Opens the page menu from its toolbar button and gives the lock at the head of its first row. */
	private ImageView pageMenuLock() {
		touch(note.toolbar.menuOther, MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.toolbar.menuOther, MotionEvent.ACTION_UP, 1, 1);
		ListView list = (ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		return list.getAdapter().getView(0, null, list).findViewById(R.id.list_item_iv1);
	}

	/** A page locked from the page menu's lock shows "Secret" in view mode; the lock then offers to take the password off. */
	@Test
	public void aPageLockedFromThePageMenuShowsAsSecret() {
		// the settings read the registration from this run's application, not one an earlier test left
		AppSettings.instance = null;
		AppSettings.getInstance(note);
		android.preference.PreferenceManager.getDefaultSharedPreferences(note).edit().putString("PH_device", "me").commit();
		note.prepareInsert();
		note.editor.getText().insert(0, "secret plans");
		note.exitMode(false);
		pageMenuLock().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog lock = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) lock.findViewById(R.id.password)).setText("pw1234");
		((EditText) lock.findViewById(R.id.password2)).setText("pw1234");
		((EditText) lock.findViewById(R.id.password_hint)).setText("plans");
		// the first OK shows the confirm field (filled already), the second ticks the warning, the third locks
		for (int i = 0; i < 3; i++)
			lock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppSettings.editorState.encoded);
		Canvas canvas = new Canvas(Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888));
		note.editor.draw(canvas);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		assertTrue(texts.toString(), texts.contains(note.getString(R.string.secret)));
		ImageView locked = pageMenuLock();
		assertEquals(R.drawable.lock_w, shadowOf(locked.getDrawable()).getCreatedFromResId());
		locked.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.editValue));
	}

	/** A text item typed in its dialog goes in as a line of its own after the text written, and is selected. */
	@Test
	public void aTextItemIsAddedAfterTheText() {
		note.prepareInsert();
		note.editor.getText().insert(0, "milk");
		note.save(false);
		note.exitMode(false);
		new TextEditDialog(note, true, null, -1, false).show();
		AlertDialog item = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) item.findViewById(R.id.editValue)).getText().append("eggs");
		item.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk\neggs", note.editor.getText().toString());
		assertEquals(1, note.selectionHelper.selectedLine);
	}

	/** A to-do box put in from the Insert panel stands open, and the page is listed as holding an open to-do; a tap on the box ticks or clears it. */
	@Test
	public void anInsertedToDoStaysOpenUntilTapped() {
		// a finger taps as this run's settings say, not as a pen-only setting an earlier test left
		AppSettings.instance = null;
		AppSettings.getInstance(note);
		note.prepareInsert();
		openInsertPanel();
		note.findViewById(R.id.todo).performClick();
		note.save(false);
		assertTrue(NoteRegistry.getNotesStore().getPage(note.getCurrentPath()).flagged);
		CheckboxSpan box = note.editor.getText().getSpans(0, 1, CheckboxSpan.class)[0];
		boolean ticked = box.isChecked();
		float y = note.editor.getLayout().getLineBaseline(0) - 5;
		touch(note.editor, MotionEvent.ACTION_DOWN, 25 * AppSettings.density, y);
		touch(note.editor, MotionEvent.ACTION_UP, 25 * AppSettings.density, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(!ticked, box.isChecked());
	}

	/** Numbering from the Insert panel on the line below a numbered item goes on with the list: 1., 2., 3. */
	@Test
	public void numberingBelowANumberedLineTakesTheNextNumber() {
		note.prepareInsert();
		for (String item : new String[] { "milk\n", "eggs\n", "bread" }) {
			openInsertPanel();
			note.findViewById(R.id.bulletright).performClick();
			note.editor.getText().append(item);
		}
		Editable text = note.editor.getText();
		for (int line = 0, at = 0; line < 3; line++, at = text.toString().indexOf('\n', at) + 1)
			assertEquals((line + 1) + ".", text.getSpans(at, at + 1, ListNumberSpan.class)[0].getLabel());
	}

	/**
	 * A page switched to List in its page settings, with ";" before its separator and new items to-dos, takes its lines as items:
	 * a tap below them adds a to-do, the list popup moves it up and opens a tapped line for editing, a long press checks a line in
	 * the check column; its file holds each item once with its ";", and it is the same List after a restart.
	 */
	@Test
	public void aListPageWorksItsLinesAsItems() throws Exception {
		note.prepareInsert();
		note.editor.getText().insert(0, "milk\neggs");
		note.exitMode(false);
		LaunchPanel.showSkinMenu(note, LaunchPanel.DEFAULT_HANDLER);
		((Spinner) note.findViewById(R.id.paper_type)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog paper = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) paper.findViewById(R.id.editValue)).getText().insert(0, ";");
		// the separator and the checks stand in the padded box
		assertEquals(R.id.id8187, ((View) paper.findViewById(R.id.todo_sort).getParent()).getId());
		paper.findViewById(R.id.todo_default).performClick();
		paper.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		note.scrollView.closeMenu(false);
		LineSelectionController list = note.selectionHelper;
		// the new item takes the copied text, offered once only
		((android.content.ClipboardManager) note.getSystemService(Activity.CLIPBOARD_SERVICE)).setText("bread");
		tap(list.lineY(5));
		AlertDialog item = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(((CheckedTextView) item.findViewById(R.id.right_btn)).isChecked());
		assertEquals("\uFFFCbread", ((EditText) item.findViewById(R.id.editValue)).getText().toString());
		// the item's text stands in the padded box
		assertEquals(R.id.id8187, ((View) item.findViewById(R.id.editValue).getParent()).getId());
		item.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// selecting the new item leaves the list, which fits the editor, unscrolled
		assertEquals(0, note.editor.getScrollY());
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lmUp).performClick();
		assertEquals("milk\n\uFFFCbread\neggs", note.editor.getText().toString());

		tap(list.lineY(2) + 10);
		View popup = shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		// an item that fits its line shows no title over the buttons; it is edited from the more menu
		assertEquals(View.GONE, popup.findViewById(R.id.lm_txt).getVisibility());
		// one that fills its line shows its text under the buttons' row, which takes the popup's width
		list.showPopup(true);
		shadowOf(Looper.getMainLooper()).idle();
		View title = popup.findViewById(R.id.lm_txt), up = popup.findViewById(R.id.lmUp);
		assertEquals("eggs", ((TextView) title).getText().toString());
		assertTrue(title.getTop() >= up.getBottom() && title.getLeft() == up.getLeft());
		popup.findViewById(R.id.lmMore).performClick();
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
		item = (AlertDialog) ShadowDialog.getLatestDialog();
		Editable text = ((EditText) item.findViewById(R.id.editValue)).getText();
		text.replace(0, text.length(), "brown eggs");
		item.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk\n\uFFFCbread\nbrown eggs", note.editor.getText().toString());
		// the more menu's Change colour colours the item in the colour picked
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lmMore).performClick();
		((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		drawScreen();
		ViewGroup colours = note.findViewById(R.id.color_view_container1);
		View swatch = colours.getChildAt(2);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			touch(colours, action, swatch.getLeft() + swatch.getWidth() / 2f, colours.getHeight() / 2f);
		note.scrollView.closeMenu(false);
		assertEquals(1, note.editor.getText().getSpans(11, 21, TextColorSpan.class).length);
		// a tap closes the item's popup, the next opens a new item, without the text used already
		for (int i = 0; i < 3 && ShadowDialog.getLatestDialog() == item; i++)
			tap(list.lineY(5));
		item = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("\uFFFC", ((EditText) item.findViewById(R.id.editValue)).getText().toString());
		item.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		touch(note.editor, MotionEvent.ACTION_DOWN, 100, list.lineY(1) + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(note.editor, MotionEvent.ACTION_UP, 100, list.lineY(1) + 10);
		assertTrue(list.multiSelectMode && list.isLineChecked(1));
		// the checked items' bar takes the toolbar's place: up moves them a line up, its menu's Send to back to the end, back leaves it
		assertEquals(View.INVISIBLE, note.toolbar.toolbar.getVisibility());
		assertEquals(View.VISIBLE, note.findViewById(R.id.toolbar3).getVisibility());
		for (int id : new int[] { R.id.tb3menuUp, R.id.tb3menu, R.id.tb3menuUp, R.id.tb3back }) {
			touch(note.findViewById(id), MotionEvent.ACTION_DOWN, 1, 1);
			touch(note.findViewById(id), MotionEvent.ACTION_UP, 1, 1);
			if (id == R.id.tb3menu) ((ListView) shadowOf(note.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 2, 2);
		}
		assertEquals("milk\n\uFFFCbread\nbrown eggs", note.editor.getText().toString());
		assertEquals(View.INVISIBLE, note.findViewById(R.id.toolbar3).getVisibility());
		// its buttons stand in a row
		assertTrue(note.findViewById(R.id.tb3menu).getHeight() > 0);

		note.save(false);
		long saved = AppSettings.editorState.modifiedTime;
		File page = new File(AppSettings.editorState.getNoteFilePath());
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("milk;\n\uFFFCbread;\nbrown eggs"));
		note.finish();
		FiiNote again = Robolectric.buildActivity(FiiNote.class).setup().get();
		assertEquals("milk\n\uFFFCbread\nbrown eggs", again.editor.getText().toString());
		// opened unedited, the page keeps its modified time
		assertEquals(saved, AppSettings.editorState.modifiedTime);
		LaunchPanel.showSkinMenu(again, LaunchPanel.DEFAULT_HANDLER);
		assertEquals(1, ((Spinner) again.findViewById(R.id.paper_type)).getSelectedItemPosition());
	}

	/** Holds a finger on the text at offset until the long press fires, and taps the row of the menu it opens, which must read label. */
	private void longPressAndPick(int offset, int row, int label) throws InterruptedException {
		// a press within 180 ms of the last release, on the wall clock, is the second tap of a double tap
		Thread.sleep(200);
		Layout layout = note.editor.getLayout();
		float x = layout.getPrimaryHorizontal(offset) + 2 + (AppSettings.editorState.getLeftMargin() * AppSettings.editorState.getScale(note.pageStyle) + 14) * AppSettings.density;
		float y = layout.getLineBaseline(layout.getLineForOffset(offset)) - 5;
		touch(note.editor, MotionEvent.ACTION_DOWN, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(note.editor, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(note.getString(label), menu.getListView().getAdapter().getItem(row).toString());
		shadowOf(menu).clickOnItem(row);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the picker's row of the page (its bookmark row when asked) once the list, loaded in the background, shows it. */
	private void pickRow(BrowserActivity browser, String key, boolean bookmark) throws InterruptedException {
		ListView rows = (ListView) browser.findViewById(R.id.listPages);
		waitFor(() -> {
			for (int i = 0; i < rows.getCount(); i++)
				if (browser.pageAdapter.getPage(i) != null && key.equals(browser.pageAdapter.getPage(i).key) && (browser.pageAdapter.getPage(i).anchor < 0) == bookmark)
					rows.performItemClick(null, i, i);
			return browser.isFinishing();
		});
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
	}

	/**
	 * The link panel's OK puts the link in at the cursor, in the line, closes the panel and leaves the editor free.
	 * A long press on a link or a picture in the page opens its menu, not the link itself: a web link's Edit opens the link dialog with its address,
	 * whose Remove takes the link out; a file's Save copies it to the folder picked; a picture's Save puts it in the gallery.
	 */
	@Test
	public void linksAndPicturesHaveLongPressMenus() throws Exception {
		note.scrollView.inflate(R.layout.nest_menu_smile_layout, true, true, null, false);
		new InsertMenuView(note);
		note.prepareInsert();
		note.editor.getText().insert(0, "see ");
		note.findViewById(R.id.wwwlink).performClick();
		((EditText) note.findViewById(R.id.text)).setText("https://example.org/weather");
		note.findViewById(R.id.ok).performClick();
		assertFalse(note.scrollView.isMenuOpen());
		assertFalse(note.isBusy());
		// the link goes in at the cursor, in the line
		assertTrue(note.editor.getText().toString().startsWith("see example.org/weather"));
		longPressAndPick(6, 3, R.string.edit);
		assertNull(shadowOf(note.getApplication()).getNextStartedActivity());
		assertEquals("https://example.org/weather", ((EditText) note.findViewById(R.id.text)).getText().toString());
		note.findViewById(R.id.remove).performClick();
		Editable text = note.editor.getText();
		assertEquals(0, text.getSpans(0, text.length(), NoteLinkSpan.class).length);

		File list = new File(note.getCacheDir(), "shopping-list.txt");
		Files.write(list.toPath(), "milk".getBytes());
		note.onActivityResult(13, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", list.getPath()));
		waitFor(() -> text.getSpans(0, text.length(), NoteLinkSpan.class).length > 0);
		int file = text.getSpanStart(text.getSpans(0, text.length(), NoteLinkSpan.class)[0]) + 2;
		longPressAndPick(file, 5, R.string.save);
		assertEquals(FileDialog.class.getName(), shadowOf(note.getApplication()).getNextStartedActivity().getComponent().getClassName());
		File folder = new File(note.getCacheDir(), "saved");
		folder.mkdirs();
		note.onActivityResult(70, Activity.RESULT_OK, new Intent().putExtra("RESULT_PATH", folder.getPath()));
		waitFor(() -> new File(folder, "shopping-list.txt").exists());
		assertEquals("milk", new String(Files.readAllBytes(new File(folder, "shopping-list.txt").toPath())));
		// in view mode too the long press opens the menu alone, and a tap opens the file
		note.onBackPressed();
		// drawing the page ends the closed link panel's slide, which would take the next touch for a fling
		drawScreen();
		longPressAndPick(file, 1, android.R.string.copy);
		assertNull(shadowOf(note.getApplication()).getNextStartedActivity());
		float x = note.editor.getLayout().getPrimaryHorizontal(file) + 16 * AppSettings.density, y = note.editor.getLayout().getLineBaseline(1) - 5;
		touch(note.editor, MotionEvent.ACTION_DOWN, x, y);
		touch(note.editor, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(note.getApplication()).getNextStartedActivity().getAction());

		File png = new File(note.getCacheDir(), "red.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		note.onActivityResult(44, Activity.RESULT_OK, new Intent().putExtra("CROP_RESULT_PATH", png.getPath()));
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		waitFor(() -> text.getSpans(0, text.length(), AttachmentSpan.class).length > 0);
		note.prepareInsert();
		longPressAndPick(text.getSpanStart(text.getSpans(0, text.length(), AttachmentSpan.class)[0]), 3, R.string.save);
		File gallery = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		waitFor(() -> gallery.list() != null && gallery.list().length > 0);
		assertEquals(1, gallery.list().length);
	}

	private void tap(float y) {
		touch(note.editor, MotionEvent.ACTION_DOWN, 100, y);
		touch(note.editor, MotionEvent.ACTION_UP, 100, y);
	}

	/** Selected text takes a colour from the edit bar's colour cubes, bold from its style popup and alignments from its align button; undo takes them off again. */
	@Test
	public void selectedTextIsColouredAndTheColourUndone() {
		note.prepareInsert();
		note.editor.getText().insert(0, "Bold words here and big words there");
		note.editor.setSelection(19, 28);
		ViewGroup bar = (ViewGroup) note.findViewById(R.id.menu_parent);
		View cube = null;
		for (int i = 0; i < bar.getChildCount(); i++) {
			View child = bar.getChildAt(i);
			if (cube == null && child instanceof ColorCubeView && child != note.menuScroll.moreButton && !child.isSelected()) cube = child;
		}
		cube.performClick();
		Editable text = note.editor.getText();
		TextColorSpan[] colour = text.getSpans(0, text.length(), TextColorSpan.class);
		assertEquals(1, colour.length);
		assertEquals(19, text.getSpanStart(colour[0]));
		assertEquals(28, text.getSpanEnd(colour[0]));
		note.undoManager.undo();
		assertEquals(0, text.getSpans(0, text.length(), TextColorSpan.class).length);
		// bold from the edit bar's style popup is undone the same way, and the text stays
		note.menuScroll.update();
		note.menuScroll.moreButton.performClick();
		View styles = shadowOf(note.getApplication()).getLatestPopupWindow().getContentView();
		// the popup's style icons are the ones drawn for its light background, Underline's too
		assertEquals(R.drawable.bold_b, shadowOf(((ImageView) styles.findViewById(R.id.bold_w)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.u_b, shadowOf(((ImageView) styles.findViewById(R.id.u_w)).getDrawable()).getCreatedFromResId());
		styles.findViewById(R.id.bold_w).performClick();
		note.undoManager.undo();
		assertEquals("Bold words here and big words there", text.toString());
		assertEquals(0, text.getSpans(0, text.length(), BoldSpan.class).length);
		// and so is aligning from its align button: a paragraph, then with the next one, then the next one alone
		text.append("\nand more");
		align(19, 28, R.id.laymiddle);
		align(19, text.length(), R.id.laymiddle);
		assertEquals(1, text.getSpans(text.length() - 1, text.length(), AlignmentStyle.class).length);
		align(text.length() - 1, text.length(), R.id.layop);
		assertEquals(1, text.getSpans(0, 1, AlignmentStyle.class).length);
		for (int i = 0; i < 3; i++)
			note.undoManager.undo();
		assertEquals("Bold words here and big words there\nand more", text.toString());
		assertEquals(0, text.getSpans(0, text.length(), AlignmentStyle.class).length);
	}

	/** A replace right after typing that takes more than the typed text is undone with the text it took. */
	@Test
	public void replacingMoreThanWasJustTypedIsUndoneWithTheRemovedText() {
		note.prepareInsert();
		Editable text = note.editor.getText();
		text.insert(0, "hello world");
		text.insert(0, "X");
		text.replace(0, 3, "Y");
		assertEquals("Yllo world", text.toString());
		note.undoManager.undo();
		assertEquals("Xhello world", text.toString());
	}

	/** A copied text file, an address that opens as text, is pasted once, as its text. */
	@Test
	public void aCopiedTextFileIsPastedOnceAsItsText() throws Exception {
		Files.write(new File(note.getCacheDir(), "list.txt").toPath(), "milk".getBytes());
		Robolectric.setupContentProvider(TextFileProvider.class, "test.textfile");
		note.prepareInsert();
		((android.content.ClipboardManager) note.getSystemService(android.content.Context.CLIPBOARD_SERVICE)).setPrimaryClip(
				android.content.ClipData.newRawUri("", android.net.Uri.parse("content://test.textfile/list.txt")));
		note.clipboardHelper.pasteFromClipboard();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("milk", note.editor.getText().toString());
	}

	/** Serves the files of the cache folder as plain text. */
	public static class TextFileProvider extends android.content.ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public String getType(android.net.Uri uri) { return "text/plain"; }
		@Override public android.os.ParcelFileDescriptor openFile(android.net.Uri uri, String mode) throws java.io.FileNotFoundException {
			return android.os.ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()), android.os.ParcelFileDescriptor.MODE_READ_ONLY);
		}
		@Override public android.database.Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** Selects start..end and picks an alignment from the edit bar's align button. */
	private void align(int start, int end, int id) {
		note.editor.setSelection(start, end);
		note.menuScroll.update();
		note.menuScroll.alignButton.performClick();
		shadowOf(note.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** A notebook made from the side panel is renamed from its long-press menu there. */
	@Test
	public void aNotebookIsRenamedFromTheSidePanel() {
		NotebookManager store = NoteRegistry.getNotesStore();
		note.showNotebooks();
		new NewBookDialog(note, note.sidePanel, store, store.getDefaultParent()).show();
		AlertDialog book = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) book.findViewById(R.id.name)).setText("Work");
		book.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		note.sidePanel.rowBuilder.findView("##notes/##Work").performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(note.getString(R.string.rename), menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog name = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.editValue)).setText("Garden");
		name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(store.hasTag("##Garden"));
		assertFalse(store.hasTag("##Work"));
	}

	/** A tap on a picture in the page opens the viewer, which draws it; the viewer's long-press menu shares it or saves it to a file; a swipe shows the page's other picture; a tap, Back or its Edit closes it and the page shows the picture again; a second Back leaves. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aTappedPictureOpensInTheViewerAndIsSavedFromItsMenu() throws Exception {
		insertPicture(Color.BLUE);
		insertPicture(Color.RED);
		// the tap goes to the middle of the picture as the page shows it
		int n = 0, sx = 0, sy = 0;
		for (int i = 0; i < 100 && n <= 100; i++, Thread.sleep(50)) {
			Bitmap shown = drawScreen();
			n = sx = sy = 0;
			for (int y = 0; y < shown.getHeight(); y += 4)
				for (int x = 0; x < shown.getWidth(); x += 4)
					if (shown.getPixel(x, y) == Color.RED) { n++; sx += x; sy += y; }
		}
		int[] at = new int[2];
		note.editor.getLocationInWindow(at);
		touch(note.editor, MotionEvent.ACTION_DOWN, sx / n - at[0], sy / n - at[1]);
		touch(note.editor, MotionEvent.ACTION_UP, sx / n - at[0], sy / n - at[1]);
		// the viewer flips open and shows the picture across the screen's width
		Bitmap shown = drawScreen();
		for (int i = 0; i < 100 && !note.editor.picView.ready; i++, Thread.sleep(50))
			shown = drawScreen();
		assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
		assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 3, shown.getHeight() / 2));
		// a long press opens the viewer's menu, and its Save writes the picture to the pictures folder
		View viewer = note.editor.picView;
		touch(viewer, MotionEvent.ACTION_DOWN, viewer.getWidth() / 2, viewer.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(viewer, MotionEvent.ACTION_UP, viewer.getWidth() / 2, viewer.getHeight() / 2);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			entries.add(menu.getListView().getAdapter().getItem(i).toString());
		assertTrue(entries.toString(), entries.contains(note.getString(R.string.share_to)) && entries.contains(note.getString(R.string.save)));
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		shadowOf(menu).clickOnItem(entries.indexOf(note.getString(R.string.save)));
		for (int i = 0; i < 100 && (pictures.list() == null || pictures.list().length == 0); i++, Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		int saved = BitmapFactory.decodeFile(pictures.listFiles()[0].getPath()).getPixel(5, 5);
		assertTrue(Color.red(saved) > 200 && Color.green(saved) < 50);
		// a slow drag to the right shows the blue picture before it
		touch(viewer, MotionEvent.ACTION_DOWN, 10, viewer.getHeight() / 2);
		for (int x = 30; x < viewer.getWidth(); x += 20) {
			touch(viewer, MotionEvent.ACTION_MOVE, x, viewer.getHeight() / 2);
			drawScreen();
		}
		touch(viewer, MotionEvent.ACTION_UP, viewer.getWidth() - 10, viewer.getHeight() / 2);
		// it slides in until it spans the screen's width
		for (int i = 0; i < 100 && shown.getPixel(shown.getWidth() - 3, shown.getHeight() / 2) != Color.BLUE; i++, Thread.sleep(50))
			shown = drawScreen();
		assertEquals(Color.BLUE, shown.getPixel(2, shown.getHeight() / 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// a tap closes the viewer: while blue flips back into the page, the page shows red again
		Thread.sleep(200);
		touch(viewer, MotionEvent.ACTION_DOWN, viewer.getWidth() / 2, viewer.getHeight() / 2);
		touch(viewer, MotionEvent.ACTION_UP, viewer.getWidth() / 2, viewer.getHeight() / 2);
		Bitmap page = Bitmap.createBitmap(note.editor.getWidth(), note.editor.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 100 && viewer.isShown() && page.getPixel(sx / n - at[0], sy / n - at[1]) != Color.RED; i++, Thread.sleep(20)) {
			drawScreen();
			note.editor.draw(new Canvas(page));
		}
		assertTrue(viewer.isShown() && page.getPixel(sx / n - at[0], sy / n - at[1]) == Color.RED);
		assertTrue(redOnThePage(viewer));
		// so does Back, and the app stays; a second Back leaves
		touch(note.editor, MotionEvent.ACTION_DOWN, sx / n - at[0], sy / n - at[1]);
		touch(note.editor, MotionEvent.ACTION_UP, sx / n - at[0], sy / n - at[1]);
		for (int i = 0; i < 100 && !note.editor.picView.ready; i++, Thread.sleep(50))
			drawScreen();
		note.onBackPressed();
		assertTrue(redOnThePage(viewer));
		assertFalse(note.isFinishing());
		note.onBackPressed();
		assertTrue(note.isFinishing());
		// so does the menu's Edit, which zooms the page in on it
		touch(note.editor, MotionEvent.ACTION_DOWN, sx / n - at[0], sy / n - at[1]);
		touch(note.editor, MotionEvent.ACTION_UP, sx / n - at[0], sy / n - at[1]);
		for (int i = 0; i < 100 && !note.editor.picView.ready; i++, Thread.sleep(50))
			drawScreen();
		touch(viewer, MotionEvent.ACTION_DOWN, viewer.getWidth() / 2, viewer.getHeight() / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(viewer, MotionEvent.ACTION_UP, viewer.getWidth() / 2, viewer.getHeight() / 2);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entries.indexOf(note.getString(R.string.edit)));
		assertTrue(redOnThePage(viewer));
	}

	/** Whether the page, with the viewer closed, shows the red picture. */
	private boolean redOnThePage(View viewer) throws InterruptedException {
		int n = 0;
		for (int i = 0; i < 100 && (viewer.isShown() || n <= 100); i++, Thread.sleep(50)) {
			Bitmap shown = drawScreen();
			n = 0;
			for (int y = 0; y < shown.getHeight(); y += 4)
				for (int x = 0; x < shown.getWidth(); x += 4)
					if (shown.getPixel(x, y) == Color.RED) n++;
		}
		return !viewer.isShown() && n > 100;
	}

	private Bitmap drawScreen() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		View screen = note.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shown));
		return shown;
	}

	/** Opens the presentation bar's dialog, picks Next (or Zoom) and taps the speed bar at a label (-1 leaves it), then OK. */
	private void pickFptChoice(boolean next, int speed) {
		touch(note.findViewById(R.id.fpt_manual), MotionEvent.ACTION_DOWN, 1, 1);
		touch(note.findViewById(R.id.fpt_manual), MotionEvent.ACTION_UP, 1, 1);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.findViewById(next ? R.id.fpt_next : R.id.fpt_zoom).performClick();
		SeekBar bar = dialog.findViewById(R.id.hw_write_speed);
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * speed / 4f;
		if (speed >= 0)
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				touch(bar, action, x, bar.getHeight() / 2f);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the bar's button 1 plays from the first frame
		((ViewGroup) note.findViewById(R.id.fpt_numbers)).getChildAt(0).performClick();
	}

	/** A page's two frames play one after the other in presentation mode: the bar's dialog's Zoom stops that, Next plays at the speed picked (speed 0 stops), and the choice holds after a restart. */
	@Test
	public void thePresentationDialogSetsHowTheFramesPlay() {
		// settings saved to this test's app, not to an earlier test's
		AppSettings.instance = null;
		AppSettings.getInstance(note);
		// a page holding two frames, as the frame tool (for registered devices) adds them
		AppSettings.currentDocument.document.changed = true;
		for (int y = 60; y < 400; y += 200) {
			com.selrara.fiinote.brush.model.ItemBox frame = new com.selrara.fiinote.brush.model.ItemBox();
			frame.bounds = new android.graphics.RectF(40, y, 240, y + 120);
			AppSettings.currentNote.layer.style.addItem(frame, true);
		}
		note.moveCursor(0, true);
		for (int i = 0; i < 4; i++)
			touch(note.editor, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 150, 440);
		assertEquals(6, note.getMode());
		// the bar's frame toggle and pin show a picture, the toggle's telling on from off
		ImageView show = note.findViewById(R.id.fpt_showfpt);
		assertTrue(show.getWidth() > 0 && note.findViewById(R.id.fpt_close).getWidth() > 0);
		Object on = show.getDrawable().getCurrent();
		show.performClick();
		assertNotEquals(on, show.getDrawable().getCurrent());
		show.performClick();
		// the dialog's first speed, Fast, waits 2 s a frame
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(0, note.editor.keyNavigator.selectedIndex);
		pickFptChoice(false, -1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, note.editor.keyNavigator.selectedIndex);
		pickFptChoice(true, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, note.editor.keyNavigator.selectedIndex);
		// Fastest waits 1 s
		pickFptChoice(true, 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
		assertEquals(0, note.editor.keyNavigator.selectedIndex);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, note.editor.keyNavigator.selectedIndex);
		// the page is saved as leaving the editor saves it
		assertTrue(note.save(false));
		note.finish();
		AppSettings.instance = null;
		try {
			note = Robolectric.buildActivity(FiiNote.class).setup().get();
			for (int i = 0; i < 4; i++)
				touch(note.editor, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 150, 440);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
			assertEquals(-1, note.editor.keyNavigator.selectedIndex);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(0, note.editor.keyNavigator.selectedIndex);
		} finally {
			AppSettings.instance = null;
		}
	}
}
