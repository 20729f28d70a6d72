/*
 * Checks that the editor's settings are written out and read back after the cached AppSettings
 * instance is dropped, as after a process restart. The test sets each value through AppSettings,
 * clears instance, starts the editor again and reads the fields of a new instance, along with the
 * orientation the editor requests.
 */
package com.selrara.fiinote.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.selrara.fiinote.editor.FiiNote;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	/**
	 * Runs before and after each test so none reads or leaves a cached instance.
	 */
	@Before
	@After
	public void forget() {
		AppSettings.instance = null;
	}

	@Test
	public void settingsSurviveARestart() {
		Robolectric.buildActivity(FiiNote.class).setup();
		AppSettings.setHandwriteMode(4);
		AppSettings.setPaperIndex(3);
		AppSettings.setLeftHand(true);
		AppSettings.setOrientation(1);
		AppSettings.setLargeFontList(true);
		AppSettings.setExportKey("##notes/##work");
		AppSettings.setPencilWidth(7);
		AppSettings.addRecentSearch("first");
		AppSettings.addRecentSearch("second");

		AppSettings.instance = null; // a new process: the editor reads them back as it starts
		FiiNote again = Robolectric.buildActivity(FiiNote.class).setup().get();
		AppSettings s = AppSettings.getInstance(null);
		assertEquals(4, s.handwriteMode);
		// Setting the handwrite mode also gives the text input mode the same value.
		assertEquals(4, s.textInputMode);
		// Orientation 1, set before the restart, comes back as a landscape request.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, again.getRequestedOrientation());
		assertTrue(s.largeText);
		assertEquals(3, s.paperIndex);
		assertTrue(s.leftHand);
		assertEquals("##notes/##work", s.exportKey);
		assertEquals(7, s.pencilWidth);
		// Recent searches come back newest first.
		assertArrayEquals(new String[]{"second", "first"}, s.recentSearches);
	}
}
