package com.gartabex.freenote.store;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.preference.Preference;

import com.gartabex.freenote.FreeNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/** An orientation chosen in the settings is kept and applied by the editor when it starts again. */
	@Test
	public void chosenOrientationIsUsedByTheEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<FreeNote> editor = Robolectric.buildActivity(FreeNote.class).setup();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		Preference orientation = settings.findPreference("orientation");
		settings.onPreferenceChange(orientation, "2");
		editor.pause().stop().destroy();

		Settings2.prefs = null;
		FreeNote again = Robolectric.buildActivity(FreeNote.class).setup().get();
		assertEquals(1, again.getRequestedOrientation());
	}
}
