/*
 * Robolectric tests that drive the template flows through real activities and dialogs: saving the
 * open page as a template and picking it in the calendar, and using the template market to make
 * pages from a built-in template, a gallery picture or a file. Each step clicks the button a user
 * would press, then idles the main looper so posted work runs before anything is asserted.
 * Activities hand off through the intents Robolectric records: the next started activity of one
 * screen is built as the next activity. The market tests mark external storage mounted and create
 * GTD/port under the market template path before opening it.
 */
package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.gartabex.freenote.R;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.PathUtils;
import com.selrara.fiinote.config.NotePreferences;
import com.selrara.fiinote.config.TemplateManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.TemplateMarket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TemplateDialogsTest {
	/** The open page is saved as a named template, which the calendar's template picker then sets. */
	@Test
	public void saveTemplateThenPickIt() {
		FiiNote note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		new TemplateDialog(note, null, false, null, null).show();
		AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
		// the name is typed in, in the dialog's padded box
		assertEquals(R.id.id8100, ((View) save.findViewById(R.id.name).getParent()).getId());
		((EditText) save.findViewById(R.id.name)).setText("Meeting");
		// The OK click posts the save; idling the looper lets it run so the template exists before
		// it is looked up by title.
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// findNameByTitle maps the typed title to the template's directory name; null here would
		// mean nothing was saved under "Meeting".
		String dir = TemplateManager.getInstance().findNameByTitle("Meeting");
		assertNotNull(dir);

		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		calendar.dayController.showSearchDialog();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		NoteMeta[] all = TemplateManager.getInstance().getAllWithBuiltins();
		// The spinner position is the template's place in getAllWithBuiltins; indexOf gives -1 if
		// findTemplate's result matches no entry of that array.
		int index = Arrays.asList(all).indexOf(TemplateManager.getInstance().findTemplate(dir, null));
		((Spinner) pick.findViewById(R.id.template_l)).setSelection(index);
		pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The pick is checked through the directory name stored in NotePreferences' ntpServer
		// field.
		assertEquals(dir, NotePreferences.getInstance().ntpServer);
	}

	/** A built-in template picked in the template market makes a page of that template. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void marketMakesAPageOfThePickedTemplate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// mkdirs returns false when the folders exist already or cannot be made, so the assert
		// also checks they were freshly created.
		assertTrue(new File(PathUtils.getMarketTemplatePath(), "GTD/port").mkdirs());
		TemplateMarket.openMarket(note);
		// openMarket starts the market by intent; the test builds TemplateMarket from that
		// recorded intent rather than directly.
		TemplateMarket market = Robolectric.buildActivity(TemplateMarket.class, shadowOf(note).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the market's buttons stand in one row, and tpl_root is the whole screen
		assertEquals(market.findViewById(R.id.tm_gallery).getTop(), market.findViewById(R.id.tm_option).getTop());
		assertEquals(market.getWindow().getDecorView().getHeight(), market.findViewById(R.id.tpl_root).getHeight());
		// the page's own template is marked, and its tile still shows the template's colour
		View tile = market.findViewById(R.id.tm_grid).findViewWithTag("tpl_img0");
		Bitmap shot = Bitmap.createBitmap(tile.getWidth(), tile.getHeight(), Bitmap.Config.ARGB_8888);
		tile.draw(new Canvas(shot));
		// The tile is drawn into a bitmap and its centre pixel compared with the default
		// template's background colour.
		assertEquals(TemplateManager.DEFAULT.bgColor, shot.getPixel(tile.getWidth() / 2, tile.getHeight() / 2));
		((View) market.findViewById(R.id.tm_grid).findViewWithTag("tpl_1")).performClick();
		// The built-in at index 1 of the seven slots fillBuiltins fills is the one the test pairs
		// with the tile tagged tpl_1.
		NoteMeta picked = TemplateManager.fillBuiltins(new NoteMeta[7])[1];
		assertEquals(picked.dirName, NoteRegistry.getNotesStore().getEntry(AppSettings.curPage).title);
		// the editor opens the page on the template's paper, and the page keeps its template
		FiiNote opened = Robolectric.buildActivity(FiiNote.class, shadowOf(market).getNextStartedActivity()).setup().get();
		assertEquals(picked.bgColor, opened.bgView.background.baseColor);
		assertEquals(picked.dirName, NoteRegistry.getNotesStore().getEntry(AppSettings.curPage).title);
	}

	/**
	 * The market's Options button goes back to the page, with the template panel open; its Gallery and File buttons make
	 * a new page of the picture picked, which is copied, not taken away.
	 */
	@Test
	public void marketOptionsOpenTheTemplatePanel() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// Kept so the test can show that Options returns to the same page, and later that each
		// import makes a different one.
		String page = AppSettings.curPage;
		assertTrue(new File(PathUtils.getMarketTemplatePath(), "GTD/port").mkdirs());
		TemplateMarket.openMarket(note);
		TemplateMarket market = Robolectric.buildActivity(TemplateMarket.class, shadowOf(note).getNextStartedActivity()).setup().get();
		market.findViewById(R.id.tm_option).performClick();
		FiiNote opened = Robolectric.buildActivity(FiiNote.class, shadowOf(market).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, AppSettings.curPage);
		assertTrue(opened.findViewById(R.id.template_l).isShown());
		File picture = new File(Environment.getExternalStorageDirectory(), "form.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 60x80 JPEG is written so the picker result points to a file that exists.
			Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The same import flow runs once for the Gallery button and once for the File button, each
		// round reopening the market from the editor the previous round opened.
		for (int button : new int[] {R.id.tm_gallery, R.id.tm_pdf}) {
			TemplateMarket.openMarket(opened);
			market = Robolectric.buildActivity(TemplateMarket.class, shadowOf(opened).getNextStartedActivity()).setup().get();
			market.findViewById(button).performClick();
			opened = Robolectric.buildActivity(FiiNote.class, shadowOf(market).getNextStartedActivity()).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			Intent picked = new Intent().setData(Uri.fromFile(picture)).putExtra("RESULT_PATH", picture.getPath());
			// The picker result is fed back with the request code the editor used, carrying both a
			// file Uri and RESULT_PATH.
			opened.onActivityResult(shadowOf(opened).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, picked);
			shadowOf(Looper.getMainLooper()).idle();
			// the picture is imported as a page, which then opens
			AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(done != null && done.isShowing());
			done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertNotEquals(page, opened.getCurrentPath());
			assertNotNull(AppSettings.current.document.background);
			// the picture picked stays where it was
			assertTrue(picture.exists());
			// Updating page makes the next round's assertNotEquals compare with the page just
			// made, so each import must yield a new page.
			page = opened.getCurrentPath();
		}
	}
}
