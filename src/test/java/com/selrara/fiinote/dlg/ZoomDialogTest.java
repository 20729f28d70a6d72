package com.selrara.fiinote.dlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZoomDialogTest {
	/** A zoom out of 10..2500 % is refused; a valid one is applied and can join the zoom list. */
	@Test
	public void customZoom() {
		FiiNote activity = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		new ZoomDialog(activity).show();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText input = d.findViewById(R.id.zoom);
		// the percentage is typed on the number keys
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, input.getInputType());

		input.setText("5");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(input.getError());
		assertTrue(d.isShowing());

		input.setText("120");
		d.findViewById(R.id.set_add_to_list_txt).performClick();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(1.2f, activity.editor.zoom, 0.001f);
		// the zoom menu lists the levels of zoomLevels
		assertTrue(Arrays.stream(AppSettings.getInstance(activity).zoomLevels).anyMatch(z -> z == 120));
	}
}
