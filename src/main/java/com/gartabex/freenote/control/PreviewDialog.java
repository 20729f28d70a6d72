/*
 * Renders the current note, its text and picture, to a JPEG under dataDir and shows a dialog where
 * the size, zoom, background and ruled grid can be changed. showDialog sizes a canvas from the
 * picture and the text layout, then draws and saves a first image. It then hands that bitmap to
 * the inflated view through setBitmap before showing it. Each later change calls doOK, which
 * redraws at the entered size, saves over the same file and swaps the preview. On OK, the action
 * number given by the caller picks what follows, such as setting the wallpaper for 18.
 */
package com.gartabex.freenote.control;

import static com.gartabex.freenote.store.Settings2.barHeight;
import static com.gartabex.freenote.store.Settings2.lineStart;
import static com.gartabex.freenote.store.Settings2.lineGap;
import static com.gartabex.freenote.store.Settings2.dataDir;
import static com.gartabex.freenote.store.Settings2.screenHeight;
import static com.gartabex.freenote.store.Settings2.screenWidth;
import static com.gartabex.freenote.store.NoteStore.state;
import static com.gartabex.freenote.store.Theme.backgroundColor;
import static com.gartabex.freenote.store.Theme.gridPaint;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gartabex.freenote.FreeNote;
import com.gartabex.freenote.R;
import com.gartabex.freenote.store.Theme;
import com.gartabex.freenote.util.Tips;

import java.io.File;

public class PreviewDialog extends ScrollView implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private static AlertDialog dialog;
	private FreeNote note;

	private TextView widthView;
	private TextView heightView;
	private ImageView photoView;
	private SeekBar sizeBar;
	private Bitmap bitmap;
	/**
	 * Size of the first image, margin included; trim restores it, and a non-positive height blocks
	 * trim and both toggles.
	 */
	private int originalWidth, originalHeight;
	private int action;
	private Button showBgBtn, showGridBtn;
	private boolean bgEnabled;

	private boolean showBg = true, showGrid = false;
	private Matrix previewMatrix = new Matrix();
	private float seekScale = 1f, totalScale = 1f;

	public PreviewDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		note = (FreeNote) context;
	}

	public static void showDialog(FreeNote note, int action) {
		// h and w hold the picture size and stay 0 without a picture; th and tw grow into the
		// canvas size.
		int h = 0, w = 0, th, tw;
		if (note.picView.picBitmap != null) {
			h = note.picView.picBitmap.getHeight();
			w = note.picView.picBitmap.getWidth();
			th = h;
			tw = w;
		} else {
			th = tw = 0;
		}

		int tempWidth = 0;
		if (state.text != null) {
			tempWidth = (int) StaticLayout.getDesiredWidth(
					state.text, note.contentView.getPaint()) + 1;
		}
		// Text narrower than the screen less its margin widens the canvas to the text. Longer text
		// makes the canvas at least screenWidth - 6 wide, so the layout wraps there.
		if (tempWidth < screenWidth - 6) {
			if (tw < tempWidth)
				tw = tempWidth;
		} else if (tw < screenWidth - 6)
			tw = screenWidth - 6;

		// Action 20 caps the width at 310 unless the picture itself is wider, in which case the
		// picture width is kept.
		if(action==20 && tw >310){
			if(w<310){
				tw = 310;
			}else{
				tw = w;
			}
		}

		StaticLayout tempLayout = null;
		if (state.text != null) {
			tempLayout = new StaticLayout(state.text,
					note.contentView.getPaint(), tw, Layout.Alignment.ALIGN_NORMAL,
					1.1f, 0, true);
			if (th < tempLayout.getHeight())
				th = tempLayout.getHeight();

			// a wide, flat text gets a squarer layout
			if (action == 17 && (tw>th*1.2f) && w < tw) {
				// With tw 600, th 200 and no picture, sqrt(120000) is about 346.4, and times 1.1
				// that is 381.05, so the text is laid out again 382 wide.
				int target = (int)(Math.sqrt(tw*th)*1.1f)+1;
				if (target < w) {
					target = w;
				}
				tempLayout = new StaticLayout(state.text,
						note.contentView.getPaint(), target, Layout.Alignment.ALIGN_NORMAL,
						1.1f, 0, true);
				tw = target;
				th = Math.max(tempLayout.getHeight(), h);
			}
		}

		// Without a picture or laid-out text there is nothing to draw, so nothing is saved.
		if (th == 0) {
			Toast.makeText(note, R.string.prompt_save_err, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// Three pixels of margin on each side, matched by the translate by 3 below.
		th += 6;
		tw += 6;
		// Action 18 ignores the content size and uses twice the screen width by the full screen
		// height, later drawing from half a screen width across and barHeight down.
		if (action == 18) {
			tw = screenWidth << 1;
			th = screenHeight;
		}

		if (tw > 2048) {
			tw = 2048;
		}
		if (th > 2048) {
			th = 2048;
		}

		Bitmap bitmap = Bitmap.createBitmap(tw, th, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Drawable background = Theme.background(note.getResources());
		if (background != null) {
			Rect r = background.getBounds();
			// The drawable is stretched over the bitmap only for this draw, and its earlier bounds
			// are put back afterwards.
			background.setBounds(0, 0, tw, th);
			background.draw(canvas);
			background.setBounds(r);
			Theme.tint(background, state.note.bgColor);
		} else {
			bitmap.eraseColor(backgroundColor());
		}

		if (action == 18) {
			canvas.translate(screenWidth >> 1, barHeight);
		} else {
			canvas.translate(3, 3);
		}

		if (!note.drawLayoutToFile(canvas, bitmap, tempLayout, dataDir
				+ state.note.id + ".jpg", false)) {
			bitmap.recycle();
			Toast.makeText(note, R.string.prompt_save_err, Toast.LENGTH_LONG)
					.show();
			return;
		}

		note.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.fromFile(new File(dataDir
								+ state.note.id + ".jpg"))));

		LayoutInflater factory = (LayoutInflater) note
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		PreviewDialog view = (PreviewDialog) factory.inflate(
				R.layout.preview, null);
		// setBitmap must run before the dialog attaches the view, because onAttachedToWindow reads
		// the bitmap size into the width and height fields.
		view.setBitmap(bitmap, action, tw, th,
				background != null);

		dialog = new AlertDialog.Builder(note).setView(view).setCancelable(
				true).setTitle(R.string.preview_title).setOnCancelListener(
				new PreviewCancelListener(view)).create();

		dialog.show();
	}

	public void destroy() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		dialog = null;
	}

	/**
	 * Redraws at the typed width and height, each of which must parse and lie in 10 to 2048;
	 * otherwise a toast shows and false is returned. The pending zoom is folded into totalScale
	 * and the content is drawn in scaled units.
	 */
	public boolean doOK() {
		String tempString = widthView.getText().toString().trim();
		int width = 0;
		try {
			width = Integer.parseInt(tempString);
		} catch (Exception e) {
		}

		tempString = heightView.getText().toString().trim();
		int height = 0;
		try {
			height = Integer.parseInt(tempString);
		} catch (Exception e) {
		}

		if (width < 10 || width > 2048 || height < 10 || height > 2048) {
			Toast.makeText(note, R.string.preview_hw_error, Toast.LENGTH_LONG)
					.show();
			return false;
		}

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		if (showBg) {
			Drawable bg = Theme.background(note.getResources());
			if (bg != null) {
				Rect r = bg.getBounds();
				bg.setBounds(0, 0, width, height);
				bg.draw(c);
				bg.setBounds(r);
				Theme.tint(bg, state.note.bgColor);
			} else {
				b.eraseColor(backgroundColor());
			}
		} else {
			b.eraseColor(backgroundColor());
		}

		c.translate(3, 3);
		// totalScale keeps the total scale, seekScale the change picked on the seek bar
		totalScale *= seekScale;
		c.scale(totalScale, totalScale);

		// Content width in unscaled units, less the 6-pixel margin: a 606-wide image at totalScale
		// 2 lays out 300 wide.
		width = (int) ((width - 6) / totalScale);

		// Rules a line one gap above lineStart, clamped to at least 1, then one at lineStart and
		// one every lineGap after it while y is below the height. With lineStart 40, lineGap 30
		// and height 100, lines fall at 10, 40, 70 and 100.
		if (showGrid) {
			height = (int) (height / totalScale);
			int y = lineStart;
			int dy = lineStart - lineGap;
			if (dy <= 0) {
				dy = 1;
			}
			c.drawLine(0, dy, width, dy, gridPaint);
			c.drawLine(0, y, width, y, gridPaint);
			while (y < height) {
				y += lineGap;
				c.drawLine(0, y, width, y, gridPaint);
			}
		}

		if (!note.drawNote(c, b, width, dataDir + state.note.id
				+ ".jpg", false, false)) {
			b.recycle();
			Toast.makeText(note, R.string.prompt_save_err, Toast.LENGTH_LONG)
					.show();

			return false;
		}

		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(new File(dataDir + state.note.id
						+ ".jpg")));

		note.sendBroadcast(intent);

		// The new bitmap replaces the old one and the seek bar returns to its middle, since its
		// scale is now part of totalScale.
		if (bitmap != null) {
			bitmap.recycle();
		}

		seekScale = 1f;
		bitmap = b;
		previewMatrix.setScale(seekScale, seekScale);
		sizeBar.setProgress(50);
		photoView.setImageMatrix(previewMatrix);
		photoView.setImageBitmap(bitmap);
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		widthView = (TextView) findViewById(R.id.width);
		heightView = (TextView) findViewById(R.id.height);
		photoView = (ImageView) findViewById(R.id.photo);

		TextView tv = (TextView) findViewById(R.id.path);
		tv.setText(dataDir + state.note.id + ".jpg");

		sizeBar = (SeekBar) findViewById(R.id.sizePicker);
		sizeBar.setOnSeekBarChangeListener(this);

		widthView.setText("" + bitmap.getWidth());
		heightView.setText("" + bitmap.getHeight());
		photoView.setImageBitmap(bitmap);

		showBgBtn = (Button) findViewById(R.id.bgBtn);
		showBgBtn.setEnabled(bgEnabled);
		showBgBtn.setOnClickListener(this);

		showGridBtn = (Button) findViewById(R.id.gridBtn);
		showGridBtn.setOnClickListener(this);

		Button okBtn = (Button) findViewById(R.id.okBtn);
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		Button trimBtn = (Button) findViewById(R.id.trimBtn);
		Button titleBtn = (Button) findViewById(R.id.titleBtn);
		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		trimBtn.setOnClickListener(this);
		titleBtn.setOnClickListener(this);

		if (originalHeight <= 0) {
			trimBtn.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			boolean success = false;
			if (doOK()) {
				success = true;
				// Action 18 sets the new image as wallpaper; clearing the field keeps destroy from
				// recycling it.
				if (action == 18) {
					try {
						note.setWallpaper(bitmap);
						bitmap = null;
					} catch (Exception ex) {
					}
				}
			}
			// cancel rather than dismiss, so the dialog's cancel listener also runs.
			if (success && dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			if (success) {
				if (action == 14) {
					note.shareWith(2);
				} else if(action == 15){
					ShareHelper.share(note);
				} else if(action == 20){
					note.shareToSina(2);
				} else if(action == 17){
					note.shareToSinaWithTime(2);
				} else if(action == 16){
					note.shareToMms(2);
				} else if (action == 19){
					note.scanSavedImage();
				}
			}
			break;
		case R.id.cancelBtn:
			// For action 17, a tip is shown when either field differs from the first image's size;
			// then the image is redrawn at the entered values.
			if(action == 17 && (!String.valueOf(originalWidth).equals(widthView.getText().toString()) || !String.valueOf(originalHeight).equals(heightView.getText().toString()))){
				Tips.showTip((Context) note, R.string.prompt, R.string.sina_trim_msg);
			}
			doOK();
			break;
		case R.id.trimBtn:
			if (originalHeight > 0) {
				heightView.setText(String.valueOf(originalHeight));
				widthView.setText(String.valueOf(originalWidth));
				seekScale = totalScale = 1f;
				doOK();
			}
			break;
		case R.id.bgBtn:
			if (originalHeight > 0) {
				showBg = !showBg;
				showBgBtn
						.setText(showBg ? R.string.preview_hideBg
								: R.string.preview_showBg);
				doOK();
			}
			break;
		case R.id.gridBtn:
			if (originalHeight > 0) {
				showGrid = !showGrid;
				showGridBtn
						.setText(showGrid ? R.string.preview_hideGrid
								: R.string.preview_showGrid);
				doOK();
			}
			break;
		case R.id.titleBtn:
			TitleDialog.showDialog(note);
			if(action == 17){
				Tips.showTip((Context) note, R.string.prompt, R.string.sina_title_msg);
			}
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			// Progress above 50 zooms in by the square of progress/50, and progress below 50 zooms
			// out by the mirror of that. For example, 75 gives 2.25, 25 gives 2500/5625 (about
			// 0.44), and 0 gives 0.25.
			if (progress > 50)
				seekScale = progress * progress / 2500f;
			else if (progress < 50)
				seekScale = 2500f / ((100 - progress) * (100 - progress));
			else
				seekScale = 1f;

			// Only the on-screen matrix changes here; the saved image is redrawn at the shown size
			// only when doOK runs.
			previewMatrix.setScale(seekScale, seekScale);
			photoView.setImageMatrix(previewMatrix);
			if (bitmap != null) {
				int w = (int) (bitmap.getWidth() * seekScale);
				int h = (int) (bitmap.getHeight() * seekScale);
				heightView.setText(String.valueOf(h));
				widthView.setText(String.valueOf(w));
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Called by showDialog with the first bitmap; the view then holds it until destroy or a later
	 * doOK recycles it.
	 */
	public void setBitmap(Bitmap bitmap, int action, int w, int h, boolean bgEnabled) {
		this.bitmap = bitmap;
		this.action = action;
		this.originalWidth = w;
		this.originalHeight = h;
		this.bgEnabled = bgEnabled;
	}
}
