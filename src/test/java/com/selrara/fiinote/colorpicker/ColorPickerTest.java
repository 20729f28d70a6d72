package com.selrara.fiinote.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;

import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.TextColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The side-menu colour picker sets the pen colour, kept for later runs, and colours selected text. */
@RunWith(RobolectricTestRunner.class)
public class ColorPickerTest {
	private FiiNote note;

	@Before
	public void startEditor() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		note = Robolectric.buildActivity(FiiNote.class, new Intent().putExtra("RUN_SELF", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedSwatchBecomesThePenColour() {
		ColorPickerPanel picker = note.leftMenu.showColorPicker(3, 0xff000000, 255);
		picker.onColorSelected(picker.colorViews[12]);
		int chosen = picker.colorViews[12].getColor();
		// Closing the menu applies the pick.
		note.leftMenu.closeMenu(false);
		assertEquals(chosen, note.getColorPicker().getCurrentColor());
		assertEquals(chosen, new BrushPrefs(note).getCurrentColor());
	}

	@Test
	public void pickedSwatchColoursTheSelectedText() {
		note.switchMode(2, true);
		note.getEditText().setText("colour me");
		note.getEditText().setSelection(0, 6);
		ColorPickerPanel picker = note.leftMenu.showColorPicker(1, Paints.colorFg, 255);
		picker.onColorSelected(picker.colorViews[9]);
		int chosen = picker.getColor();
		note.leftMenu.closeMenu(false);
		TextColorSpan[] spans = ((Spanned) note.getEditText().getText()).getSpans(0, 6, TextColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(chosen, spans[0].color);
	}
}
