/*
 * Checks that the page colour given to BgView.applyState through LayoutSpec changes the colours of
 * the reminder panel that LaunchPanel.showAlarmDialog opens afterwards, and the text colour
 * ThemeUtil reports. Before each test, startEditor sets mounted external storage, builds the
 * editor with the RUN_SELF extra and runs the main looper's pending work.
 */
package com.selrara.fiinote.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.BgView;
import com.selrara.fiinote.commonviews.LayoutSpec;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.leftmenu.LaunchPanel;
import com.gartabex.freenote.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A dark page theme recolours the menus that open after it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	private FiiNote note;

	@Before
	public void startEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Gives the colour of a ColorDrawable background; any other background, or none, reads as 0.
	 */
	private static int background(TextView view) {
		Drawable d = view.getBackground();
		return d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : 0;
	}

	@Test
	public void darkThemeRecoloursTheReminderPanel() {
		// With 0 as the third LayoutSpec argument, the info view's background is not white and the
		// text colour is 0xFFBEBEBE.
		BgView.applyState(note, new LayoutSpec(0, 0, 0, false));
		LaunchPanel.showAlarmDialog(note);
		assertNotEquals(Color.WHITE, background((TextView) note.findViewById(R.id.as_tpInfo)));
		assertEquals(0xFFBEBEBE, ThemeUtil.getTextColor());

		// With 0xff303030 instead, the panel opened again has a white info background and black
		// text, and ThemeUtil reports black.
		BgView.applyState(note, new LayoutSpec(0, 0, 0xff303030, false));
		LaunchPanel.showAlarmDialog(note);
		assertEquals(Color.WHITE, background((TextView) note.findViewById(R.id.as_tpInfo)));
		assertEquals(Color.BLACK, ((TextView) note.findViewById(R.id.total_alarms)).getCurrentTextColor());
		assertEquals(Color.BLACK, ThemeUtil.getTextColor());
	}
}
