package com.gartabex.freenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gartabex.freenote.pencil.CollapseSpan;
import com.gartabex.freenote.pencil.PencilSpan;
import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings;
import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.store.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FreeNoteTest {
	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Text typed on the editor's keyboard is saved when it pauses and is there after a restart; a drawing is there when the
	 * editor is opened again.
	 */
	@Test
	public void typedTextIsSavedAndShownAfterRestart() {
		ActivityController<FreeNote> first = Robolectric.buildActivity(FreeNote.class).setup();
		for (char c : "buy milk".toCharArray()) first.get().onKey(c, null);
		first.get().onContextItemSelected(new RoboMenuItem(36));
		long t = SystemClock.uptimeMillis();
		first.get().picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		first.get().picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 300, 0));
		first.get().picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
		first.pause().stop().destroy();
		assertNotNull(Robolectric.buildActivity(FreeNote.class).setup().get().picView.picBitmap);

		// a new process starts with nothing in memory
		Settings2.prefs = null;
		NoteStore.list = null;
		NoteStore.state.note = null;
		NoteStore.state.text = null;
		FreeNote second = Robolectric.buildActivity(FreeNote.class).setup().get();
		assertEquals("buy milk", second.contentView.getText().toString());
	}

	/**
	 * Making a typed note the wallpaper shows its picture first; sharing a handwritten note by mail shows its picture; the
	 * size bar starts in its middle, so a step right enlarges it, the picture with the numbers; a size can be typed.
	 * Sharing to Weibo asks for a sign-in whose fields are named and whose password is hidden.
	 */
	@Test
	public void sharePreviewSizeBarEnlargesToTheRight() {
		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		for (char c : "buy milk".toCharArray()) editor.onKey(c, null);
		// Done's long-press menu: Weibo
		editor.onContextItemSelected(new RoboMenuItem(17));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog signIn = ShadowDialog.getLatestDialog();
		assertEquals(editor.getString(R.string.username), String.valueOf(((EditText) signIn.findViewById(R.id.userName)).getHint()));
		assertTrue(((EditText) signIn.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
		signIn.cancel();
		// Done's long-press menu: Wallpaper
		editor.onContextItemSelected(new RoboMenuItem(18));
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.photo));
		ShadowDialog.getLatestDialog().cancel();
		long t = SystemClock.uptimeMillis();
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 150, 0));
		editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 150, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Done's long-press menu: Mail
		editor.onContextItemSelected(new RoboMenuItem(14));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog preview = ShadowDialog.getLatestDialog();
		TextView width = (TextView) preview.findViewById(R.id.width);
		int before = Integer.parseInt(width.getText().toString());
		SeekBar size = (SeekBar) preview.findViewById(R.id.sizePicker);
		size.setProgress(size.getProgress() + 10);
		shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, size.getProgress(), true);
		assertTrue(Integer.parseInt(width.getText().toString()) > before);
		ImageView photo = (ImageView) preview.findViewById(R.id.photo);
		float[] scale = new float[9];
		photo.getImageMatrix().getValues(scale);
		assertEquals(Integer.parseInt(width.getText().toString()), (int) (photo.getDrawable().getIntrinsicWidth() * scale[Matrix.MSCALE_X]));
		// the sizes are typed on the number keys
		assertEquals(android.text.InputType.TYPE_CLASS_NUMBER, width.getInputType() & ((TextView) preview.findViewById(R.id.height)).getInputType());
		width.setText("");
		for (int key : new int[] { KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_0 }) {
			width.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals("120", width.getText().toString());
	}

	/**
	 * A locked note waits behind its password, also when its category is picked; meanwhile the first note of the
	 * category shows, and no empty note is made. The password is set on the settings screen, whose fields are named and hidden.
	 */
	@Test
	public void lockedNoteShowsTheFirstNoteOfTheCategoryMeanwhile() {
		Context context = RuntimeEnvironment.getApplication();
		Settings2.loadSettings(context);
		NoteStore.createStore(context);
		Note open = NoteStore.createNote(0);
		NoteStore.saveText(context, open, "shopping");
		NoteStore.save(open);
		Note locked = NoteStore.createNote(3);
		NoteStore.saveText(context, locked, "secret");
		NoteStore.save(locked);
		NoteStore.saveAll(context);
		Settings2.setPickedId(locked.id);
		Settings2.save();

		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		assertEquals("shopping", editor.contentView.getText().toString());
		assertEquals(2, NoteStore.noteCount());
		// picking the Locked category meanwhile keeps it waiting too
		editor.findViewById(R.id.category).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
		assertEquals("shopping", editor.contentView.getText().toString());

		// Menu -> Settings -> Set password
		editor.onOptionsItemSelected(new RoboMenuItem(6));
		Settings settings = Robolectric.buildActivity(Settings.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		settings.onPreferenceClick(settings.findPreference("password"));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.oldPassword, R.id.password, R.id.password2 }) {
			EditText field = (EditText) dialog.findViewById(id);
			assertTrue(field.getHint() != null && field.getTransformationMethod() instanceof PasswordTransformationMethod);
			field.setText("1234");
		}
		dialog.findViewById(R.id.okBtn).performClick();
		assertEquals("1234", Settings2.prefs.password);
	}

	/**
	 * In picture mode the right-hand slots open the brush dialog; each brush button shows its picture and picks its brush,
	 * which keeps the brush colour picked on the bar; the eraser's first stroke works on what was drawn before. With a pen,
	 * holding a weight slot opens the stroke widths, whose bold width is kept as the bold one.
	 */
	@Test
	public void brushDialogButtonsShowAndPickTheirBrush() {
		FreeNote editor = Robolectric.buildActivity(FreeNote.class).setup().get();
		editor.onContextItemSelected(new RoboMenuItem(36));
		View slots = editor.findViewById(R.id.colorview);
		long t = SystemClock.uptimeMillis();
		// the third colour slot: red
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slots.getWidth() * 0.5f, 5, 0));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slots.getWidth() * 0.5f, 5, 0));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slots.getWidth() * 0.8f, 5, 0));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slots.getWidth() * 0.8f, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.findViewById(R.id.colorview).getHeight() > 0);
		for (int id : new int[] { R.id.Eraser, R.id.PenInk, R.id.Emboss, R.id.Sketch, R.id.Neon, R.id.Spray, R.id.Watercolor,
				R.id.Circle, R.id.Rect, R.id.Line, R.id.Normal }) {
			ImageButton button = (ImageButton) dialog.findViewById(id);
			assertNotNull(button.getDrawable());
			assertTrue(button.getDrawable().getIntrinsicWidth() > 0 && button.getDrawable().getIntrinsicHeight() > 0);
		}
		dialog.findViewById(R.id.Circle).performClick();
		dialog.findViewById(R.id.okBtn).performClick();
		assertEquals(com.gartabex.freenote.draw.brush.Brush.OVAL, Theme.picLayer.brush.kind);
		assertEquals(Color.RED, Theme.picLayer.brush.paint.getColor());
		editor.picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 200, 0));
		editor.picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 200, 300, 0));
		editor.picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
		// OK puts the circle down; the eraser's press lifts the picture to erase it
		editor.onKey(-25, null);
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slots.getWidth() * 0.8f, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.Eraser).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
		editor.picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
		editor.picView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 250, 0));
		assertNull(editor.picView.picBitmap);

		// with a pen, a weight slot held down opens the stroke widths, whose bold line follows its bar
		editor.onContextItemSelected(new RoboMenuItem(32));
		slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slots.getWidth() * 0.9f, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Dialog widths = ShadowDialog.getLatestDialog();
		SeekBar bold = (SeekBar) widths.findViewById(R.id.boldPicker);
		bold.setProgress(20);
		shadowOf(bold).getOnSeekBarChangeListener().onProgressChanged(bold, 20, true);
		ImageView line = (ImageView) widths.findViewById(R.id.boldwidth);
		RectF drawn = new RectF(line.getDrawable().getBounds());
		line.getImageMatrix().mapRect(drawn);
		assertEquals((20 + 2) * Settings2.density / 2, drawn.height(), 0.01f);
		assertTrue(drawn.bottom <= line.getHeight());
		((AlertDialog) widths).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals((20 + 2) * Settings2.density / 2, Settings2.prefs.boldStroke, 0.01f);
	}

	/**
	 * Handwritten characters go into the text one after the other, each drawn at the pen weight it was written with; a
	 * passage collapsed into one line comes back after a restart with its handwriting and without the line's style.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void handwritingKeepsItsOrderWeightAndCollapsedPassage() {
		ActivityController<FreeNote> first = Robolectric.buildActivity(FreeNote.class).setup();
		FreeNote editor = first.get();
		for (char c : "buy ".toCharArray()) editor.onKey(c, null);
		editor.onContextItemSelected(new RoboMenuItem(32));
		View slots = editor.findViewById(R.id.colorview);
		long t = SystemClock.uptimeMillis();
		for (int weight = 0; weight < 2; weight++) {
			// the second character after a tap on the bold line of the colour bar
			if (weight == 1) {
				slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slots.getWidth() * 0.7f, 5, 0));
				slots.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, slots.getWidth() * 0.7f, 5, 0));
			}
			editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			for (int i = 1; i <= 10; i++) {
				editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 20 * i, 0));
			}
			editor.fastView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 300, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		Editable text = editor.contentView.getText();
		assertEquals(6, editor.contentView.getSelectionStart());
		assertTrue(ink(text.getSpans(4, 5, PencilSpan.class)[0]) < ink(text.getSpans(5, 6, PencilSpan.class)[0]));

		// Keyboard, then collapse the whole text; a new process opens it and a tap on the line expands it
		editor.onContextItemSelected(new RoboMenuItem(35));
		editor.onKey(-32, null);
		first.pause().stop().destroy();
		Settings2.prefs = null;
		NoteStore.list = null;
		NoteStore.state.note = null;
		NoteStore.state.text = null;
		FreeNote second = Robolectric.buildActivity(FreeNote.class).setup().get();
		second.contentView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		second.contentView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		text = second.contentView.getText();
		assertEquals(0, text.getSpans(0, text.length(), CollapseSpan.class).length);
		assertEquals("buy \uFFFC\uFFFC", text.toString());
		assertTrue(ink(text.getSpans(4, 5, PencilSpan.class)[0]) < ink(text.getSpans(5, 6, PencilSpan.class)[0]));
		assertEquals(0, text.getSpans(0, text.length(), StyleSpan.class).length + text.getSpans(0, text.length(), UnderlineSpan.class).length);
	}

	/** The camera key takes one photo; back from the camera, leaving the editor asks for the password of locked notes again. */
	@Test
	public void leavingAfterAPhotoLocksTheNotesAgain() {
		ActivityController<FreeNote> controller = Robolectric.buildActivity(FreeNote.class).setup();
		FreeNote editor = controller.get();
		Settings2.prefs.passwordChecked = true;
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_CAMERA));
		android.content.Intent camera = shadowOf(editor).getNextStartedActivity();
		assertNull(shadowOf(editor).getNextStartedActivity());
		controller.pause().stop();
		assertTrue(Settings2.prefs.passwordChecked);
		shadowOf(editor).receiveResult(camera, Activity.RESULT_CANCELED, null);
		controller.restart().resume();
		// home
		controller.pause().stop();
		assertFalse(Settings2.prefs.passwordChecked);
	}

	private static int ink(PencilSpan span) {
		Bitmap glyph = ((BitmapDrawable) span.getDrawable()).getBitmap();
		int n = 0;
		for (int y = 0; y < glyph.getHeight(); y++) {
			for (int x = 0; x < glyph.getWidth(); x++) {
				if (Color.alpha(glyph.getPixel(x, y)) > 128) n++;
			}
		}
		return n;
	}
}
