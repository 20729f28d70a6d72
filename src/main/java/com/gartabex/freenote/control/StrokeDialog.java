/*
 * Lets the user pick thin and bold pen widths with two seek bars and a smooth-drawing checkbox,
 * shown in an AlertDialog. onAttachedToWindow loads the current settings into the controls and
 * draws one shared line bitmap that each preview ImageView stretches vertically through its own
 * Matrix; onProgressChanged rescales those matrices as a slider moves. Slider progress p stands
 * for a width of (p + 2) * density / 2 pixels, and doOK converts both sliders back with that rule
 * and saves them with the smooth flag.
 */
package com.gartabex.freenote.control;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;

import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Settings2;

public class StrokeDialog extends ScrollView implements SeekBar.OnSeekBarChangeListener {
	private SeekBar thinPicker, boldPicker;
	private ImageView thinPreview, boldPreview;
	private CheckBox smoothCheck;
	/**
	 * Kept as fields so each slider change resets and reuses the same matrix for its preview.
	 */
	private Matrix thinMatrix = new Matrix(), boldMatrix = new Matrix();
	/**
	 * Pixel height of the preview bitmap, the base every matrix scale factor divides by.
	 */
	private int strokeHeight;

	public StrokeDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void showDialog(final Activity activity) {
		StrokeDialog dialog = (StrokeDialog) ((LayoutInflater) activity.getSystemService("layout_inflater")).inflate(R.layout.stroke, null);
		// Only the OK listener gets the view; cancel and default are handled without it.
		new AlertDialog.Builder(activity).setView(dialog).setCancelable(true).setNegativeButton(android.R.string.cancel, new StrokeCancelListener()).setNeutralButton(R.string._default, new StrokeDefaultListener())
				.setPositiveButton(android.R.string.ok, new StrokeOkListener(dialog)).setTitle(R.string.strokewidth).show();
	}

	public void doOK() {
		// Inverse of the mapping used when the sliders are set: with density 2, progress 4 gives
		// (4 + 2) * 2 / 2 = 6 px.
		float thinStroke = (this.thinPicker.getProgress() + 2) * Settings2.density / 2;
		float boldStroke = (this.boldPicker.getProgress() + 2) * Settings2.density / 2;
		// Whichever slider the user set higher, the pair is reordered here; equal values also take
		// the swap, which changes nothing.
		if (!(thinStroke > boldStroke)) {
			float temp = thinStroke;
			thinStroke = boldStroke;
			boldStroke = temp;
		}

		// the smaller width is passed first
		Settings2.setStrokeWidths(boldStroke, thinStroke);
		Settings2.setSmooth(this.smoothCheck.isChecked());
	}

	@Override
	protected void onAttachedToWindow() {
		this.smoothCheck = (CheckBox) findViewById(R.id.smooth);
		this.smoothCheck.setChecked(Settings2.prefs.smooth);
		this.thinPicker = (SeekBar) findViewById(R.id.thinPicker);
		this.thinPicker.setOnSeekBarChangeListener(this);
		this.boldPicker = (SeekBar) findViewById(R.id.boldPicker);
		this.boldPicker.setOnSeekBarChangeListener(this);
		this.thinPreview = (ImageView) findViewById(R.id.thinwidth);
		this.boldPreview = (ImageView) findViewById(R.id.boldwidth);
		// Truncating inverse: a stored 6 px at density 2 gives 6 / 2 * 2 - 2 = 4; the listener is
		// already set but skips this because fromUser is false.
		this.thinPicker.setProgress((int) (Settings2.prefs.thinStroke / Settings2.density * 2) - 2);
		this.boldPicker.setProgress((int) (Settings2.prefs.boldStroke / Settings2.density * 2) - 2);

		// Bitmap 50 dp wide plus one pixel; the black line spans it minus strokeMargin at each end
		// and, with a stroke width equal to the bitmap height, fills it top to bottom.
		int width = (int) (50 * Settings2.density) + 1;
		this.strokeHeight = Settings2.strokeMargin + 1;
		Paint linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(0xFF000000);
		Bitmap bitmap = Bitmap.createBitmap(width, this.strokeHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		linePaint.setStrokeWidth(this.strokeHeight);
		canvas.drawLine(Settings2.strokeMargin, this.strokeHeight / 2f, width - Settings2.strokeMargin, this.strokeHeight / 2f, linePaint);
		// Scaling a strokeHeight-tall bitmap by width / strokeHeight makes the bar exactly the
		// stroke width tall; the translation then centres it on 15 dp from the preview's top.
		this.thinMatrix.setScale(1, Settings2.prefs.thinStroke / this.strokeHeight);
		this.thinMatrix.postTranslate(0, Settings2.density * 15 - Settings2.prefs.thinStroke / 2);
		this.thinPreview.setImageMatrix(this.thinMatrix);
		this.thinPreview.setImageBitmap(bitmap);
		this.boldMatrix.setScale(1, Settings2.prefs.boldStroke / this.strokeHeight);
		this.boldMatrix.postTranslate(0, Settings2.density * 15 - Settings2.prefs.boldStroke / 2);
		this.boldPreview.setImageMatrix(this.boldMatrix);
		this.boldPreview.setImageBitmap(bitmap);
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		if (fromUser) {
			// Undoes the slider offset, so the width is progress * density / 2 and its half
			// progress * density / 4, the same centring as on attach.
			progress += 2;
			// Only the two pickers are registered, so any other seek bar here is the bold one.
			if (seekbar == this.thinPicker) {
				this.thinMatrix.setScale(1, progress * Settings2.density / 2 / this.strokeHeight);
				this.thinMatrix.postTranslate(0, Settings2.density * 15 - progress * Settings2.density / 4);
				this.thinPreview.setImageMatrix(this.thinMatrix);
			} else {
				this.boldMatrix.setScale(1, progress * Settings2.density / 2 / this.strokeHeight);
				this.boldMatrix.postTranslate(0, Settings2.density * 15 - progress * Settings2.density / 4);
				this.boldPreview.setImageMatrix(this.boldMatrix);
			}
		}
	}

	/**
	 * Required by the listener interface; start and stop of tracking need no handling.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
	}
}
