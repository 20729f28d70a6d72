package com.gartabex.freenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts each program as Android starts it and saves what its screen shows as
 * target/screens/NAME.png: the note app from its launcher entry (and the screens its start-page
 * setting hands over to, at the default size and a tablet's), the older version's editor from an
 * explicit intent (it has no launcher entry).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

	@Test
	public void olderVersionStartsAndShowsItsEditor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// as on a device, the shared storage is there
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = start(new Intent().setComponent(new ComponentName(context, FreeNote.class)));
		for (char c : "buy milk".toCharArray()) ((FreeNote) activity).onKey(c, null);
		shadowOf(Looper.getMainLooper()).idle();
		// the menu bar, the date line, the page navigation and the note each get their room
		for (int id : new int[] { R.id.menu3, R.id.menu4, R.id.menu5, R.id.menu0, R.id.menu1, R.id.menu2, R.id.dayview,
				R.id.navview }) {
			assertTrue(activity.findViewById(id).getHeight() > 0);
		}
		assertTrue(activity.findViewById(R.id.contentView).getHeight() > 200);
		// the selection's hint shows only while selecting, and says what to do
		assertTrue(!activity.findViewById(R.id.selHint).isShown());
		save(activity, "freenote");
		long t = SystemClock.uptimeMillis();
		activity.findViewById(R.id.contentView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		View hint = activity.findViewById(R.id.selHint);
		assertTrue(hint.isShown());
		assertEquals(activity.getString(R.string.help_select), hint instanceof TextView ? ((TextView) hint).getText().toString() : null);
		activity.findViewById(R.id.contentView).dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 10, 20, 0));
		assertTrue(!hint.isShown());
		// turned on its side, the page arrows' tap areas keep a finger's width
		RuntimeEnvironment.setQualifiers("+land");
		activity = start(new Intent().setComponent(new ComponentName(context, FreeNote.class)));
		assertTrue(activity.findViewById(R.id.navLeft).getWidth() >= 40 && activity.findViewById(R.id.navRight).getWidth() >= 40);
	}

	@Test
	public void noteAppStartsFromItsLauncherEntry() throws Exception {
		startScreens("");
	}

	@Test
	@Config(qualifiers = "w800dp-h1280dp")
	public void noteAppStartsOnATablet() throws Exception {
		startScreens("-tablet");
	}

	/**
	 * The launcher's editor, and by the start-page setting the browser, the calendar and the home
	 * screen it hands over to; the side panel rests off the page, save the home screen's, which
	 * spans it.
	 */
	private static void startScreens(String size) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppSettings.getInstance(context);
		String[] names = {"notes", "browser", "calendar", "home"};
		int[] pages = {0, 1, 2, 4};
		try {
			for (int n = 0; n < names.length; n++) {
				AppSettings.setHomepage(pages[n]);
				Activity activity = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next != null) activity = start(next);
				shadowOf(Looper.getMainLooper()).idle();
				if (pages[n] == 0) assertNotNull(activity.findViewById(R.id.editorContainer));
				View bar = activity.findViewById(R.id.category_bar);
				int margin = ((ViewGroup.MarginLayoutParams) bar.getLayoutParams()).rightMargin;
				if (pages[n] == 4) assertEquals(((View) bar.getParent()).getWidth() - margin, bar.getWidth());
				else assertEquals(bar.getWidth(), bar.getScrollX());
				save(activity, names[n] + size);
			}
		} finally {
			AppSettings.setHomepage(0);
		}
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		assertTrue(dir.isDirectory() || dir.mkdirs());
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
