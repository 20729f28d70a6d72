/*
 * Builds a dialog whose four sliders set the alpha, red, green and blue of a swatch. User moves
 * rebuild the colour, setColor moves the sliders back, and OK, Default or cancel report to the
 * listener.
 */
package yuku.ambilwarna;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker dialog of the AmbilWarna library, as the app calls it: a colour
 * swatch with sliders for alpha, red, green and blue; "default" puts back the first colour given.
 */
public class a {
	public interface OnAmbilWarnaListener {
		void onCancel(a dialog);

		void onOk(a dialog, int color);
	}

	private final AlertDialog dialog;
	private final SeekBar[] bars = new SeekBar[4];
	private final View swatch;
	private int color;

	public a(Context context, final int defaultColor, int color, final OnAmbilWarnaListener listener) {
		this.color = color;
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		swatch = new View(context);
		box.addView(swatch, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
		for (int i = 0; i < 4; i++) {
			bars[i] = new SeekBar(context);
			bars[i].setMax(255);
			bars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
					if (fromUser) setColor(Color.argb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress()));
				}

				@Override
				public void onStartTrackingTouch(SeekBar bar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar bar) {
				}
			});
			box.addView(bars[i]);
		}
		setColor(color);
		dialog = new AlertDialog.Builder(context).setView(box).setCancelable(true)
				.setPositiveButton(android.R.string.ok, (d, w) -> listener.onOk(a.this, a.this.color))
				.setNeutralButton("Default", (d, w) -> listener.onOk(a.this, defaultColor))
				.setNegativeButton(android.R.string.cancel, (d, w) -> listener.onCancel(a.this))
				.setOnCancelListener(d -> listener.onCancel(a.this)).create();
	}

	private void setColor(int c) {
		color = c;
		bars[0].setProgress(Color.alpha(c));
		bars[1].setProgress(Color.red(c));
		bars[2].setProgress(Color.green(c));
		bars[3].setProgress(Color.blue(c));
		swatch.setBackgroundColor(c);
	}

	public int getColor() {
		return color;
	}

	/** Shows the dialog. */
	public void c() {
		dialog.show();
	}
}
