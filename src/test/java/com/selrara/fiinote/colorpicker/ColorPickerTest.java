package com.selrara.fiinote.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartabex.freenote.R;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.topmenu.MyImageView;
import com.selrara.fiinote.text.TextColorSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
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
		ColorPickerPanel picker = note.scrollView.showColorPicker(3, 0xff000000, 255);
		picker.onColorSelected(picker.colorViews[12]);
		int chosen = picker.colorViews[12].getColor();
		// Closing the menu applies the pick.
		note.scrollView.closeMenu(false);
		assertEquals(chosen, note.getColorPicker().getCurrentColor());
		assertEquals(chosen, new BrushPrefs(note).getCurrentColor());

		// the hue bar dragged to two thirds and the square's top right corner give full blue
		picker = note.scrollView.showColorPicker(3, 0xff000000, 255);
		shadowOf(Looper.getMainLooper()).idle();
		View hue = picker.rootView.findViewById(R.id.hueSeekBar), square = picker.rootView.findViewById(R.id.hueView);
		touch(hue, hue.getPaddingLeft() + (hue.getWidth() - hue.getPaddingLeft() - hue.getPaddingRight()) * 2 / 3f, 1);
		touch(square, square.getWidth(), 0);
		note.scrollView.closeMenu(false);
		float[] hsv = new float[3];
		Color.colorToHSV(new BrushPrefs(note).getCurrentColor(), hsv);
		assertEquals(240, hsv[0], 2);
		assertEquals(1, hsv[1] * hsv[2], 0.01);
	}

	/** A custom pen picked in the panel brings back its own colour, and the hue bar and square follow it. */
	@Test
	public void aCustomPenBringsItsColourToTheHueBar() {
		BrushPrefs prefs = new BrushPrefs(note);
		prefs.setCustomBrush(0, 5);
		prefs.setCustomColor(0, 0xff0000ff);
		ColorPickerPanel picker = note.scrollView.showColorPicker(3, 0xffff0000, 255);
		picker.selectPen(picker.getPenView(82));
		assertEquals(240, ((SeekBar) picker.rootView.findViewById(R.id.hueSeekBar)).getProgress());
		assertEquals(0xff0000ff, picker.hsvToColor());
	}

	private static void touch(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void pickedSwatchColoursTheSelectedText() {
		note.switchMode(2, true);
		note.getEditText().setText("colour me");
		note.getEditText().setSelection(0, 6);
		ColorPickerPanel picker = note.scrollView.showColorPicker(1, Paints.colorFg, 255);
		// the text colour picker shows no title, highlight or fill buttons: they belong to other pickers
		for (int id : new int[] {R.id.title, R.id.remove_highlight, R.id.no_fill})
			assertFalse(picker.rootView.findViewById(id).isShown());
		picker.onColorSelected(picker.colorViews[9]);
		int chosen = picker.getColor();
		note.scrollView.closeMenu(false);
		TextColorSpan[] spans = ((Spanned) note.getEditText().getText()).getSpans(0, 6, TextColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(chosen, spans[0].color);
	}

	/** The pen toolbar's selected pen, tapped again, opens the brush popup; a pen picked there is kept. */
	@Test
	public void aPenPickedInTheBrushPopupIsKept() {
		note.switchMode(3, true);
		shadowOf(Looper.getMainLooper()).idle();
		selectedPen(note.findViewById(R.id.menu_group)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ViewGroup pens = (ViewGroup) popup.getContentView().findViewById(R.id.pen_view_container2);
		View pen = pens.findViewWithTag("5");
		long down = SystemClock.uptimeMillis();
		float x = pen.getLeft() + pen.getWidth() / 2f, y = pen.getTop() + pen.getHeight() / 2f;
		pens.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		pens.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
		popup.dismiss();
		assertEquals(5, new BrushPrefs(note).getPenStyle());
	}

	/** The brush popup's More link opens the pen panel: its pen icons have a width, its Options button scrolls into the window, and the rectangle pen's No fill check shows. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMoreLinkShowsPenIconsAndReachesOptions() {
		note.switchMode(3, true);
		shadowOf(Looper.getMainLooper()).idle();
		selectedPen(note.findViewById(R.id.menu_group)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.cp_more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(note.findViewById(R.id.id8027).getWidth() > 0);
		View options = note.findViewById(R.id.cp_option);
		note.findViewById(R.id.colorScroll).scrollTo(0, options.getBottom());
		int[] at = new int[2];
		options.getLocationInWindow(at);
		assertTrue(at[1] + options.getHeight() <= note.getWindow().getDecorView().getHeight());
		// the rectangle pen's No fill check shows a picture, and its label stays readable beside it
		View rect = note.findViewById(R.id.id8034);
		touch((View) rect.getParent(), rect.getLeft() + rect.getWidth() / 2f, rect.getTop() + rect.getHeight() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
		ImageView check = note.findViewById(R.id.no_fill_check);
		assertTrue(check.isShown() && check.getDrawable() != null && check.getDrawable().getIntrinsicWidth() > 0);
		assertTrue(((TextView) note.findViewById(R.id.no_fill_txt)).getLineCount() <= 2);
	}

	/** The selected colour cube, tapped again, opens the colour popup; a swatch tapped there becomes the pen colour. */
	@Test
	public void aSwatchTappedInTheColourPopupBecomesThePenColour() {
		note.switchMode(3, true);
		shadowOf(Looper.getMainLooper()).idle();
		note.menuScroll.selectedColorView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup swatches = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.text_container1);
		ColorView red = (ColorView) swatches.getChildAt(4);
		long down = SystemClock.uptimeMillis();
		float x = red.getLeft() + red.getWidth() / 2f, y = red.getTop() + red.getHeight() / 2f;
		swatches.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		swatches.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
		assertEquals(red.getColor(), new BrushPrefs(note).getCurrentColor());
		// its Pick colour from screen (slot 15), cancelled, gives the pen back with no list page bar over the toolbar, and its bar goes
		note.menuScroll.selectedColorView.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		swatches = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.text_container2);
		x = swatches.getChildAt(6).getLeft() + swatches.getChildAt(6).getWidth() / 2f;
		swatches.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		swatches.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, x, y, 0));
		note.commandBar.okText.performClick();
		View listBar = note.findViewById(R.id.toolbar3);
		assertTrue(selectedPen(note.findViewById(R.id.menu_group)) != null && (listBar == null || !listBar.isShown()));
		assertFalse(note.commandBar.isShown());
	}

	private static View selectedPen(View view) {
		if (view instanceof MyImageView && view.isSelected())
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = selectedPen(((ViewGroup) view).getChildAt(i));
			if (found != null)
				return found;
		}
		return null;
	}
}
