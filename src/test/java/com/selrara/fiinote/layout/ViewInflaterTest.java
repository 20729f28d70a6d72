/*
 * Checks that AppSettings' dpi scale sizes the layouts a screen inflates, and that a text size
 * picked in the guide is stored. Before each test, the static storage mode, note registry and
 * settings instance are cleared, so every test starts as on a first launch. After each test, the
 * scale goes back to 100 and resources are reloaded, so later tests see unscaled sizes.
 */
package com.selrara.fiinote.layout;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.selrara.fiinote.calendar.CalendarActivity;
import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewInflaterTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@org.junit.Before
	public void freshStart() {
		// the stores and settings that an earlier test left are read again, as on a first start
		com.selrara.fiinote.config.PathUtils.storageMode = -1;
		com.selrara.fiinote.config.NoteRegistry.reset(true);
		// With the instance cleared, the next getInstance builds the settings again from what is
		// stored.
		AppSettings.instance = null;
	}

	@After
	public void restoreScale() {
		AppSettings.getInstance(context).dpiScale = 100;
		// Changing the field alone does not recompute the shared density values; reloading
		// resources does.
		AppSettings.loadResources(context);
	}

	@Test
	public void aScreensLayoutComesUpSizedByTheDpiScale() {
		AppSettings.getInstance(context).dpiScale = 150;
		// The density is taken before the screen starts, so the check below can show that building
		// the screen leaves it unchanged.
		float density = AppSettings.density;
		// With a density2 of 1.0, the head is expected at (int)(1.0 * 1.5 * 62) = 93.
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		// calendar_container_layout's adjuster makes the head 62 high at the scaled density.
		assertEquals((int) (AppSettings.density2 * 1.5f * 62), calendar.findViewById(R.id.calendar_head_view).getLayoutParams().height);
		assertEquals(density, AppSettings.density, 0f);
	}
	@Test
	public void theTextSizePickedInTheGuideIsKeptAndSizesTheScreens() {
		com.selrara.fiinote.editor.FiiNote note = Robolectric.buildActivity(com.selrara.fiinote.editor.FiiNote.class).setup().get();
		note.displayModeHelper.show();
		note.findViewById(R.id.guide_text_size).performClick();
		// The tap on guide_text_size opens a popup whose seek bar picks the size.
		android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(note.getApplication()).getLatestPopupWindow();
		((android.widget.SeekBar) popup.getContentView().findViewById(R.id.hw_write_speed)).setProgress(4);
		note.findViewById(R.id.guide_ok).performClick();
		// Progress 4 is expected to give a scale of 125, so the density becomes density2 * 1.25.
		assertEquals(AppSettings.density2 * 1.25f, AppSettings.density, 0.001f);
		// Dropping the instance forces a reload from storage, so reading 125 proves the choice was
		// kept.
		AppSettings.instance = null;
		assertEquals(125, AppSettings.getInstance(context).dpiScale);
	}
}
