package com.gartabex.freenote.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartabex.freenote.BrowserActivity;
import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.WidgetProvider;
import com.gartabex.freenote.WidgetProvider44;
import com.gartabex.freenote.WidgetProviderB44;
import com.gartabex.freenote.WidgetUpdateService;
import com.gartabex.freenote.control.FileDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * An orientation chosen in the settings is kept and applied by the editor when it starts again. A font picked and then
	 * unticked leaves the editor's text in it no longer.
	 */
	@Test
	public void chosenOrientationIsUsedByTheEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FreeNote> editor = Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceChange(settings.findPreference("set_font"), true);
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", Settings2.dataDir + "serif.ttf"));
		Typeface font = editor.pause().resume().get().contentView.getPaint().getTypeface();
		settings.onPreferenceChange(settings.findPreference("set_font"), false);
		assertNotSame(font, editor.pause().resume().get().contentView.getPaint().getTypeface());
		Preference orientation = settings.findPreference("orientation");
		settings.onPreferenceChange(orientation, "2");
		editor.pause().stop().destroy();

		Settings2.prefs = null;
		FreeNote again = Robolectric.buildActivity(FreeNote.class).setup().get();
		assertEquals(1, again.getRequestedOrientation());
	}

	/**
	 * Categories typed one a line are kept, and the editor's category names follow them; a note moved to another
	 * category from its info no longer shows under the category it left.
	 */
	@Test
	public void typedCategoriesAreSavedForTheEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceClick(settings.findPreference("set_ctgry"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editValue)).setText("Work\n\nHome");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Settings2.loadSettings(settings);
		assertEquals("Home", Settings2.categoryName(11));

		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		TextView category = (TextView) editor.findViewById(R.id.category);
		category.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Notes, All, Done, then the typed ones
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		for (char c : "call bob".toCharArray()) editor.onKey(c, null);
		assertEquals("Work", category.getText().toString());
		editor.findViewById(R.id.title).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		info.findViewById(R.id.file_ctgry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Notes, then the typed ones: Home
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("call bob", editor.contentView.getText().toString());
		assertEquals(Settings2.categoryName(1), category.getText().toString());
	}

	/**
	 * With the title setting off, a note without a title shows the prompt instead of its date; a tap
	 * on it opens the note's info, whose first field is named as the title, and what is typed there shows.
	 */
	@Test
	public void titleSettingIsUsedByTheEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceChange(settings.findPreference("adv_title"), false);

		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		TextView title = (TextView) editor.findViewById(R.id.title);
		assertEquals(editor.getString(R.string.prompt_title), title.getText().toString());
		title.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) info.findViewById(R.id.nameEditText);
		assertEquals(editor.getString(R.string.title), String.valueOf(name.getHint()));
		name.setText("Groceries");
		info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Groceries", title.getText().toString());
	}

	/**
	 * Pen pause, padding and keyboard colour set on the settings screen are what the editor's pad, grid and text use;
	 * once the pen pause is set, the second pause can be typed. A padding out of range is refused with the range it takes.
	 */
	@Test
	public void penPausePaddingAndKeyboardColourReachTheEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		int firstLine = Settings2.lineStart;
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		type(settings, "stoptime", "150");
		type(settings, "stoptime2", "40");
		assertEquals("40 ms", settings.findPreference("stoptime2").getSummary().toString());
		type(settings, "padding", "30");
		assertEquals("Enter a number from 0 to 29", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
		type(settings, "padding", "25");
		settings.onPreferenceClick(settings.findPreference("kbcolor"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar red = (SeekBar) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(2);
		red.setProgress(200);
		shadowOf(red).getOnSeekBarChangeListener().onProgressChanged(red, 200, true);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		assertEquals(0xffc80000, editor.contentView.getCurrentTextColor());
		assertEquals(firstLine + 24, Settings2.lineStart);
		long t = SystemClock.uptimeMillis();
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 150, 0));
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 150, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(1, editor.contentView.getText().length());
	}

	/**
	 * Each choice of the background picture dialog shows its picture, and the one tapped becomes the default; its Other
	 * location opens the file picker without the note app's Back and Search results buttons, which do nothing there.
	 */
	@Test
	public void backgroundChoicesShowTheirPictures() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceClick(settings.findPreference("bgbmp"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		int height = dialog.findViewById(R.id.bg_t1).getHeight();
		for (int id : new int[] { R.id.Pic, R.id.Paper, R.id.bg_t2, R.id.bg_t3, R.id.bg_t4, R.id.bg_t5 }) {
			assertEquals(height, dialog.findViewById(id).getHeight());
		}
		dialog.findViewById(R.id.Paper).performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/2", Settings2.prefs.defaultBgName);

		settings.onPreferenceClick(settings.findPreference("bgbmp"));
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		FileDialog picker = Robolectric.buildActivity(FileDialog.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertFalse(picker.findViewById(R.id.file_return).isShown() || picker.findViewById(R.id.file_search).isShown());
	}

	/** Version, opened from the editor's menu, names the app and its version from the package. */
	@Test
	public void versionShowsTheAppsNameAndVersion() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		// Menu -> Settings
		editor.onOptionsItemSelected(new RoboMenuItem(6));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		settings.onPreferenceClick(settings.findPreference("aboutMe"));
		shadowOf(Looper.getMainLooper()).idle();
		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		assertEquals(settings.getApplicationInfo().loadLabel(settings.getPackageManager()) + " \nVersion " + version + "\n\n"
				+ settings.getString(R.string.set_reg_pub), message.getText().toString());
	}

	/**
	 * With several widgets ticked, each of the older version's widgets shows a note of its own after a restart, and a tap
	 * on it opens that note; untouched, they all show the open note.
	 */
	@Test
	public void severalWidgetsShowANoteEach() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FreeNote> editor = Robolectric.buildActivity(FreeNote.class).setup();
		for (char c : "first".toCharArray()) editor.get().onKey(c, null);
		editor.get().findViewById(R.id.menu0).performClick();
		for (char c : "second".toCharArray()) editor.get().onKey(c, null);
		// Menu -> Settings -> Several widgets
		editor.get().onOptionsItemSelected(new RoboMenuItem(6));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
		settings.onPreferenceChange(settings.findPreference("set_multiwidget"), true);
		editor.pause().stop().destroy();

		// a new process draws the two widgets on the home screen
		Settings2.prefs = null;
		NoteStore.list = null;
		AppWidgetManager manager = AppWidgetManager.getInstance(settings);
		int[] ids = shadowOf(manager).createWidgets(WidgetProvider.class, R.layout.appwidget, 2);
		Robolectric.buildService(WidgetUpdateService.class, new Intent()).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
		Set<String> opened = new HashSet<String>();
		for (int id : ids) {
			shadowOf(manager).getViewFor(id).findViewById(R.id.imgView).performClick();
			FreeNote open = Robolectric.buildActivity(FreeNote.class, shadowOf(settings.getApplication()).getNextStartedActivity()).setup().get();
			opened.add(open.contentView.getText().toString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("first", "second")), opened);
	}

	/**
	 * The widget font size set on the settings screen is the size the widgets draw the note in: the small widget holds
	 * the untitled note's date and its text on one line. The 4x4 note widget shows the note over its whole height, and
	 * the full 4x4 widget draws its buttons, whose List opens the note list.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void widgetFontSizeAndButtonsReachTheWidgets() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FreeNote> editor = Robolectric.buildActivity(FreeNote.class).setup();
		for (char c : "buy milk".toCharArray()) editor.get().onKey(c, null);
		// Menu -> Settings -> Widget font size
		editor.get().onOptionsItemSelected(new RoboMenuItem(6));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(editor.get()).getNextStartedActivity()).setup().get();
		settings.onPreferenceClick(settings.findPreference("widgetsize"));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editValue)).setText("10");
		dialog.findViewById(R.id.okBtn).performClick();
		editor.pause().stop().destroy();

		// a new process draws the widgets on the home screen
		Settings2.prefs = null;
		NoteStore.list = null;
		AppWidgetManager manager = AppWidgetManager.getInstance(settings);
		int small = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.appwidget);
		int square = shadowOf(manager).createWidget(WidgetProvider44.class, R.layout.appwidget_44);
		int full = shadowOf(manager).createWidget(WidgetProviderB44.class, R.layout.appwidget_b44);
		Robolectric.buildService(WidgetUpdateService.class, new Intent()).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();

		Bitmap note = ((BitmapDrawable) ((ImageView) shadowOf(manager).getViewFor(small).findViewById(R.id.imgView)).getDrawable()).getBitmap();
		int lowest = 0;
		for (int y = 0; y < note.getHeight(); y++) {
			for (int x = 0; x < note.getWidth(); x++) {
				int p = note.getPixel(x, y);
				if (Color.alpha(p) > 200 && Color.red(p) + Color.green(p) + Color.blue(p) < 200) lowest = y;
			}
		}
		assertTrue("text down to row " + lowest, lowest > 0 && lowest < 25);
		View widget = shadowOf(manager).getViewFor(square);
		widget.measure(View.MeasureSpec.makeMeasureSpec(290, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(290, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 290, 290);
		assertEquals(290, widget.findViewById(R.id.imgView).getHeight());
		TextView list = (TextView) shadowOf(manager).getViewFor(full).findViewById(R.id.control_center_button);
		assertEquals(settings.getString(R.string.list), list.getText().toString());
		list.performClick();
		FreeNote open = Robolectric.buildActivity(FreeNote.class, shadowOf(settings.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals(BrowserActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
	}

	/** A cleared number is refused with a message and the dialog stays, and the font size is kept. */
	@Test
	public void clearedNumberIsRefused() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		int size = Settings2.prefs.textSize;
		type(settings, "fontsize", "");
		assertEquals(settings.getString(R.string.prompt_error), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(size, Settings2.prefs.textSize);
	}

	/** When the notes can't all be copied to a newly chosen folder, the notes stay where they are, and the user is told. */
	@Test
	public void folderIsKeptWhenTheNotesCannotBeCopied() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(FreeNote.class).setup();
		String old = Settings2.dataDir;
		// an entry that can't be read
		Files.createSymbolicLink(new File(old, "lost.txt").toPath(), new File(old, "gone.txt").toPath());
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		settings.onPreferenceClick(settings.findPreference("adv_location"));
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("RESULT_PATH", new File(old).getParent() + "/moved"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(old, Settings2.dataDir);
		assertEquals(settings.getString(R.string.location_err), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
	}

	private static void type(Settings settings, String key, String value) {
		settings.onPreferenceClick(settings.findPreference(key));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.editValue)).setText(value);
		dialog.findViewById(R.id.okBtn).performClick();
	}
}
