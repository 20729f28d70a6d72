package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.browser.BrowserActivity;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.config.ShortcutStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests NewBookDialog shown from a BrowserActivity against the registry's notes store. newBook
 * opens the dialog, types a name and presses OK. The calendar name must be refused with a toast,
 * "Work" must become the tag "##Work", and an empty name must take the name the store offers.
 * newNotebook also checks the layout of the Locked box and the folder prefix. combineTags adds two
 * tag shortcuts, opens the combine view with the right button, taps both offered tags and expects
 * a "$$" tag built from the name field.
 */
@RunWith(RobolectricTestRunner.class)
public class NewBookDialogTest {
	/** The new-notebook dialog adds the name typed, or the one it offers when none is; a reserved name is refused; the folder field shows the notebook before it. */
	@Test
	public void newNotebook() {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		NotebookManager store = NoteRegistry.getNotesStore();

		newBook(activity, store, activity.getString(R.string.calendar));
		assertEquals(activity.getString(R.string.prompt_reserved_name), ShadowToast.getTextOfLatestToast());

		// Asserted absent first, so the later true can only come from this dialog.
		assertFalse(store.hasTag("##Work"));
		newBook(activity, store, "Work");
		assertTrue(store.hasTag("##Work"));

		// The offered name is read before the dialog opens; the empty-name case passes only if the
		// dialog adds that same name.
		String offered = store.newPageName(activity, null);
		newBook(activity, store, "");
		assertTrue(store.hasTag("##" + offered));

		// "Locked" is a box beside its label, ticked by a tap on the label
		new NewBookDialog(activity, activity.categoryManager, store, store.getDefaultParent()).show();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ImageView locked = d.findViewById(R.id.set_locked);
		d.findViewById(R.id.set_locked_txt).performClick();
		// getCurrent picks the drawable for the box's present state, which must come from
		// checkbox_on after the tap on the label.
		assertEquals(R.drawable.checkbox_on, shadowOf(locked.getDrawable().getCurrent()).getCreatedFromResId());
		// The label begins exactly where the box ends, with no gap.
		assertEquals(locked.getRight(), d.findViewById(R.id.set_locked_txt).getLeft());
		// the notebook's folder ("Notes/") stands in the folder field, before where the typed folder starts
		View prefix = d.findViewById(R.id.folder1);
		View folder = d.findViewById(R.id.folder2);
		int[] p = new int[2], f = new int[2];
		prefix.getLocationInWindow(p);
		folder.getLocationInWindow(f);
		// The prefix must sit inside the folder field's height and inside its left padding; for
		// example, with the field at x 100 and padding 80, the prefix must lie between 100 and
		// 180.
		assertTrue(p[1] >= f[1] && p[1] + prefix.getHeight() <= f[1] + folder.getHeight());
		assertTrue(p[0] >= f[0] && p[0] + prefix.getWidth() <= f[0] + folder.getPaddingLeft());
	}

	/** New notebook's Combine tags: tapping the tags offered writes them in the name field, and OK adds the combined tag. */
	@Test
	public void combineTags() {
		BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class).setup().get();
		NotebookManager store = NoteRegistry.getNotesStore();
		// Each shortcut line pairs a label with a tag, and the two lines give the combine view two
		// tags to offer.
		ShortcutStore.getInstance().prependLine(activity, "$TAG:work$##work");
		ShortcutStore.getInstance().prependLine(activity, "$TAG:home$##home");
		new NewBookDialog(activity, activity.categoryManager, store, store.getDefaultParent()).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ViewGroup tags = d.findViewById(R.id.article_type_view);
		// The first two offered tags are tapped in order, and each tap writes into the name field.
		tags.getChildAt(0).performClick();
		tags.getChildAt(1).performClick();
		String name = ((EditText) d.findViewById(R.id.name)).getText().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The expected tag is "$$" plus the name field without its last character, so a field that
		// reads N followed by one trailing character must yield "$$N".
		assertTrue(store.hasTag("$$" + name.substring(0, name.length() - 1)));
	}

	/**
	 * Unlike newNotebook's own dialog, this one is fetched without idling first, because show has
	 * already registered it as the latest dialog.
	 */
	private static void newBook(BrowserActivity activity, NotebookManager store, String name) {
		new NewBookDialog(activity, activity.categoryManager, store, store.getDefaultParent()).show();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.name)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
