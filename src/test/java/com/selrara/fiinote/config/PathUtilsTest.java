package com.selrara.fiinote.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {

	@Test
	public void notesLiveUnderTheAppsFilesFolder() {
		Context context = RuntimeEnvironment.getApplication();
		File home = PathUtils.getHomeDir(context);
		assertEquals(new File(context.getFilesDir(), "home"), home);
		assertEquals(0, PathUtils.storageMode);
		assertEquals(home.getAbsolutePath() + "/fiinote/", PathUtils.getNotesPath());
		assertEquals(home.getAbsolutePath() + "/fiinote_3rdparty/fiinote_template/fonts/", PathUtils.getFontsPath());
		// the check records whether the home folder exists yet
		assertEquals(0, PathUtils.checkStorage(true));
		assertEquals(2, PathUtils.storageMode);
		assertTrue(home.mkdirs());
		PathUtils.checkStorage(true);
		assertEquals(1, PathUtils.storageMode);
	}
}
