package com.selrara.fiinote.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.alarm2.Alarm;
import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.category.CategoryPanel;
import com.selrara.fiinote.category.FolderRowView;
import com.selrara.fiinote.category.NoteItemView;
import com.selrara.fiinote.config.AlarmStore;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.NoteLinkSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void editorStartsAgain() {
		AppSettings.setHomepage(0);
		AppSettings.getInstance(null).fanliAllowed = false;
	}

	@Test
	public void showsTheNotebooksAndCategoriesAndOpensOne() {
		// the launcher starts the editor, which hands over to the home screen by the start-page setting
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppSettings.getInstance(RuntimeEnvironment.getApplication());
		AppSettings.setHomepage(4);
		FiiNote editor = Robolectric.buildActivity(FiiNote.class).setup().get();
		Intent home = shadowOf(editor).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(editor.isFinishing());

		NotebookManager notes = NoteRegistry.getNotesStore();
		notes.addTag("##garden", 0xff2196f3, null);
		notes.updatePage(editor, "##garden", "plan", 0);
		// the All pages row tells the latest change of the notes and the archive: the notes' pages are days old, a page archived today
		for (String page : notes.getCategoryPages("##all"))
			notes.getPage(page).modifiedTime = notes.getPage(page).accessedTime = System.currentTimeMillis() - 3 * 86400000L;
		NoteRegistry.getArchiveStore().updatePage(editor, "##unfiled", "kept", 0);
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertTrue(((TextView) activity.findViewById(R.id.all_pages_tip)).getText().toString().endsWith(AppSettings.dateFormat.format(new Date())));
		CategoryPanel panel = activity.categoryManager;
		assertTrue(panel.rowBuilder.findView("##notes/") instanceof FolderRowView);
		assertTrue(panel.rowBuilder.findView("##archive/") instanceof FolderRowView);
		assertTrue(panel.rowBuilder.findView("##trashbox/") instanceof FolderRowView);
		// two notebooks made in one category from the "New notebook" row each show their own name; one left unnamed is the category's "Untitled"
		for (String name : new String[] {"Soups", "Cakes", ""}) {
			((ViewGroup) ((FolderRowView) panel.rowBuilder.findView("##notes/")).childContainer).getChildAt(0).performClick();
			AlertDialog book = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) book.findViewById(R.id.name)).setText(name);
			((EditText) book.findViewById(R.id.folder2)).setText("Kitchen");
			book.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			String shown = name.isEmpty() ? "Untitled" : name;
			assertEquals("\ufffc" + shown, ((NoteItemView) panel.rowBuilder.findView("##notes/##Kitchen/" + shown)).titleView.getText().toString());
		}
		assertEquals("\ufffcSoups", ((NoteItemView) panel.rowBuilder.findView("##notes/##Kitchen/Soups")).titleView.getText().toString());
		// the new notebook's cover, opened in the editor, shows its name where the cover holds $notebook_name$
		editor.openNote(notes.getCategoryPages("##Kitchen/Soups")[0], false, true);
		assertTrue(editor.editor.getText().toString().startsWith("\n\n\nSoups\n"));
		// its "N pages >>" opens the browser on that notebook, its "New page >>" shows a new empty page the notebook counts
		shadowOf(editor).clearNextStartedActivities();
		for (int code : new int[] {1003, 1004}) {
			for (NoteLinkSpan link : editor.editor.getText().getSpans(0, editor.editor.getText().length(), NoteLinkSpan.class))
				if (link.getCommandCode() == code) link.onClick(editor.editor);
			shadowOf(Looper.getMainLooper()).idle();
			if (code == 1003)
				assertEquals("##notes/##Kitchen/Soups", Robolectric.buildActivity(BrowserActivity.class, java.util.Objects.requireNonNull(shadowOf(editor).getNextStartedActivity())).setup().get().notebookPath);
			else
				assertTrue(editor.editor.getText().length() == 0 && Arrays.asList(notes.getCategoryPages("##Kitchen/Soups")).contains(editor.getCurrentPath()));
		}
		// the category's long-press menu renames it, as typed, then moves it with its notebooks and their pages to the archive
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		panel.rowBuilder.findView("##notes/$$$$Kitchen").performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.editValue)).setText("Untitled");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, notes.getBookCategories("Untitled").length);
		panel.rowBuilder.findView("##notes/$$$$Untitled").performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notes.getBookCategories("Untitled").length);
		assertEquals(5, NoteRegistry.getArchiveStore().getCategoryPages("##all").length);
		// a notebook's Move to offers a new archive folder by the first name free in the archive
		panel.rowBuilder.findView("##notes/##garden").performLongClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		AlertDialog targets = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(targets).clickOnItem(targets.getListView().getCount() - 2);
		assertEquals("Untitled_1", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editValue)).getHint().toString());
		ShadowDialog.getLatestDialog().dismiss();
		View work = panel.rowBuilder.findView("##notes/##garden");
		assertNotNull(work);

		work.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// the browser it starts lists that notebook
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, next).setup().get();
		assertEquals("##notes/##garden", browser.notebookPath);
		assertEquals(1, browser.pageAdapter.countItems());
	}

	@Test
	public void allPagesAndCalendarRowsOpenTheirScreens() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppSettings.getInstance(RuntimeEnvironment.getApplication());
		AppSettings.setHomepage(4);
		// the shop search row shows with a shop app installed; it starts the editor on the shop search
		AppSettings.getInstance(null).fanliAllowed = true;
		AppSettings.resetDefaultHost();
		PackageInfo shop = new PackageInfo();
		shop.packageName = "com.taobao.taobao";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(shop);
		// a reminder due in an hour is told on the Calendar row as an active one
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, 1);
		int[] rows = {R.id.all_pages, R.id.calendar, R.id.suishoumai};
		String[] screens = {BrowserActivity.class.getName(), CalendarActivity.class.getName(), FiiNote.class.getName()};
		for (int i = 0; i < rows.length; i++) {
			FiiNote editor = Robolectric.buildActivity(FiiNote.class).setup().get();
			if (i == 0) AlarmStore.getInstance().updateAlarm(editor, new Alarm(at, true, 0, true, false, false));
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
			assertTrue(((TextView) home.findViewById(R.id.calendar_tip)).getText().toString().endsWith("\n1 active, 0 expired alarms"));
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
