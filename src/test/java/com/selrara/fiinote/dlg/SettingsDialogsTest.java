package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Spinner;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.VoiceRecorder;
import com.selrara.fiinote.leftmenu.SettingsPanel2;
import com.selrara.fiinote.net.ParsedEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
	private static FiiNote editor() {
		return Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
	}

	private static AlertDialog clickOk() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** The voice dialog stores the picked volume boost; the notify-bar toggle flips its setting at once. */
	@Test
	public void voiceAndNotifyBarApplyTheirSettings() {
		FiiNote activity = editor();
		// left on Default, OK keeps the setting and reports no boost
		new VoiceDialog(activity).show();
		clickOk();
		assertNull(ShadowToast.getLatestToast());
		new VoiceDialog(activity).show();
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.volume)).setSelection(2);
		clickOk();
		assertEquals(VoiceRecorder.volumeSteps[2], AppSettings.getInstance(activity).recorderVolume);

		boolean inverted = AppSettings.getConfig(activity).invertNotification;
		new NotifyBarDialog(activity, new View(activity)).show();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.set_notify_invert_txt).performClick();
		assertNotEquals(inverted, AppSettings.getConfig(activity).invertNotification);
		assertNotEquals(inverted, AppSettings.getConfig(activity).lightNotify);
		// each box stands beside its label
		View box = ShadowDialog.getLatestDialog().findViewById(R.id.set_notify_invert);
		View label = ShadowDialog.getLatestDialog().findViewById(R.id.set_notify_invert_txt);
		assertEquals(box.getRight(), label.getLeft());
		assertEquals(((View) box.getParent()).getTop(), ((View) label.getParent()).getTop());
	}

	/** Stylus settings: a finger action other than pen turns palm rejection on with that action; immersive applies at once. */
	@Test
	public void stylusSettingsApplyPalmRejection() {
		FiiNote activity = editor();
		activity.scrollView.openLayout(R.layout.nest_menu_set_layout, true, true, null, false);
		new StylusSettingsDialog(activity, new SettingsPanel2(activity, true)).show();
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.finger_touch)).setSelection(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.small_selection_area).performClick();
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.pen_button)).setSelection(5);
		ShadowDialog.getLatestDialog().findViewById(R.id.immersive).performClick();
		clickOk();
		// the selection outline and the pen button's pan reach the editor's readers
		assertTrue(AppSettings.getInstance(activity).narrowSelection);
		assertEquals(5, AppSettings.getInstance(activity).stylusButtonAction);
		assertEquals(5, AppSettings.getInstance(activity).stylusButtonMode);
		// immersive hides the system bars at once
		assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		assertTrue(AppSettings.getInstance(activity).palmRejected);
		assertEquals(1, AppSettings.getInstance(activity).palmRejectedAction);
		// a finger stroke in pen mode no longer draws
		activity.setMode(3, true);
		long t = SystemClock.uptimeMillis();
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
		assertEquals(0, AppSettings.currentNote.layer.size);
		new StylusSettingsDialog(activity, new SettingsPanel2(activity, true)).show();
		assertTrue(((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.small_selection_area)).isChecked());
	}

	/** Small selection area: in select mode a tap 10 px beside a stroke no longer takes it, a tap on it still does, and its outline is narrow. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void smallSelectionAreaNarrowsWhatATapTakes() {
		FiiNote activity = editor();
		activity.scrollView.openLayout(R.layout.nest_menu_set_layout, true, true, null, false);
		new StylusSettingsDialog(activity, new SettingsPanel2(activity, true)).show();
		((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.palm_rejected)).setSelection(0);
		CheckedTextView small = (CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.small_selection_area);
		if (!small.isChecked()) small.performClick();
		clickOk();
		activity.setMode(3, true);
		long t = SystemClock.uptimeMillis();
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 100, 0));
		activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 100, 0));
		try {
			for (int y : new int[] {110, 100}) {
				activity.setMode(4, true);
				t = SystemClock.uptimeMillis();
				activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120, y, 0));
				activity.editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, y, 0));
				shadowOf(Looper.getMainLooper()).idle();
				assertEquals(y == 100, activity.editor.drawHandler.hasSelection());
			}
			// the taken stroke's red outline runs 5 px off it, not 10
			Bitmap screen = Bitmap.createBitmap(activity.editor.getWidth(), activity.editor.getHeight(), Bitmap.Config.ARGB_8888);
			activity.editor.draw(new Canvas(screen));
			assertEquals(Color.RED + "," + 0, screen.getPixel(120, 95) + "," + screen.getPixel(120, 90));
		} finally {
			AppSettings.setUseSmallLasso(false);
		}
	}

	/** The presentation dialog stands in its padded box: Next, the speed indented under it, then Zoom, which greys the speed. */
	@Test
	public void presentationDialogPutsTheSpeedUnderNext() {
		FiiNote activity = editor();
		new FptDialog(activity).show();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		View next = d.findViewById(R.id.fpt_next), speed = d.findViewById(R.id.hw_write_speed_txt);
		View bar = d.findViewById(R.id.hw_write_speed), zoom = d.findViewById(R.id.fpt_zoom);
		assertEquals(R.id.id8101, ((View) next.getParent().getParent()).getId());
		int[] n = new int[2], s = new int[2], b = new int[2], z = new int[2];
		next.getLocationInWindow(n);
		speed.getLocationInWindow(s);
		bar.getLocationInWindow(b);
		zoom.getLocationInWindow(z);
		assertTrue(s[0] > n[0] && s[1] >= n[1] + next.getHeight() && b[1] + bar.getHeight() <= z[1]);
		d.findViewById(R.id.fpt_zoom_txt).performClick();
		assertFalse(bar.isEnabled());
	}

	/** The cache dialog's auto-delete check is kept for the next time it opens. */
	@Test
	public void cacheDialogKeepsAutoDelete() {
		FiiNote activity = editor();
		new CacheDialog(activity).show();
		// the check stands in the dialog's padded box
		assertEquals(R.id.id8101, ((View) ShadowDialog.getLatestDialog().findViewById(R.id.auto_del_offline).getParent()).getId());
		ShadowDialog.getLatestDialog().findViewById(R.id.auto_del_offline).performClick();
		clickOk();
		new CacheDialog(activity).show();
		assertTrue(((CheckedTextView) ShadowDialog.getLatestDialog().findViewById(R.id.auto_del_offline)).isChecked());
	}

	/** The changelog of a newer version leads to this app's page in the market. */
	@Test
	public void changelogOpensMarket() throws Exception {
		FiiNote activity = editor();
		new ChangelogDialog(activity, new ParsedEntry("a|2|1000|x")).show();
		clickOk();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
	}
}
