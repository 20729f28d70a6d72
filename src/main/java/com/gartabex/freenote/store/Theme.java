package com.gartabex.freenote.store;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gartabex.freenote.R;
import com.gartabex.freenote.draw.brush.Brush;
import com.gartabex.freenote.paint.tool.PenTool;
import com.gartabex.freenote.paint.tool.Selector;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;

/** Colours and paints of the editor, worked out from the paper colour of the note. */
public class Theme {
	public static int fgColor = Color.BLACK;
	public static final Paint boldPaint = new Paint(Paint.ANTI_ALIAS_FLAG), thinPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			midPaint = new Paint(Paint.ANTI_ALIAS_FLAG), brushPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			penPaint = new Paint(Paint.ANTI_ALIAS_FLAG), gridPaint = new Paint(), guidePaint = new Paint(),
			marginPaint = new Paint(), baselinePaint = new Paint(), bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/** The pen of picture mode. */
	public static final PenTool picLayer = new PenTool(Brush.create(Brush.ERASER, null));
	public static final Selector selector = new Selector(picLayer);

	private static final int[] BUILT_IN = { 0, R.drawable.bg_pic, R.drawable.bg_paper, R.drawable.bg_t1_r, R.drawable.bg_t2_r,
			R.drawable.bg_t3_r, R.drawable.bg_t4_r, R.drawable.bg_t5_r };

	/** The note's own colour keeps the alpha of the paper colour; 0 means the paper colour. */
	public static int backgroundColor() {
		int paper = Settings2.prefs == null ? Color.WHITE : Settings2.prefs.paperColor;
		Note note = NoteStore.state.note;
		return note == null || note.bgColor == 0 ? paper : note.bgColor & (paper | 0x00ffffff);
	}

	/**
	 * The background picture of the current note, or of the default: "/0" is the plain colour, "/1" to
	 * "/7" the built-in pictures, any other name a file in the bg folder. Null for a plain colour.
	 */
	public static Drawable background(Resources res) {
		Note note = NoteStore.state.note;
		String name = note != null && note.bgName != null ? note.bgName : Settings2.prefs.defaultBgName;
		boolean tiled = note != null && note.bgName != null ? note.bgTiled : Settings2.prefs.defaultBgTiled;
		if (name == null || name.length() == 0) return null;
		Drawable d;
		if (name.charAt(0) == '/') {
			int k = name.length() > 1 ? name.charAt(1) - '0' : 0;
			if (k <= 0 || k >= BUILT_IN.length) return null;
			d = res.getDrawable(BUILT_IN[k]);
			if (k >= 3) tiled = true;
		} else {
			Bitmap bmp = BitmapLoader.loadBitmap(new File(Settings2.dataDir + "bg/" + name));
			if (bmp == null) return null;
			d = new BitmapDrawable(res, bmp);
		}
		if (tiled && d instanceof BitmapDrawable) ((BitmapDrawable) d).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		d.setBounds(0, 0, Math.max(Settings2.screenWidth, 1), Math.max(Settings2.screenLong, 1));
		return d;
	}

	/** Pictures read from files are freed; the built-in ones are shared. */
	public static void recycleBackground(Drawable d, String name) {
		if (name != null && name.length() > 0 && name.charAt(0) != '/' && d instanceof BitmapDrawable)
			((BitmapDrawable) d).getBitmap().recycle();
	}

	public static void tint(Drawable d, int color) {
		d.setColorFilter(color == 0 ? null : new PorterDuffColorFilter(color | 0xff000000, PorterDuff.Mode.MULTIPLY));
	}

	/** A dark paper gets light ink; the lines follow the ink at lower alpha. */
	public static void initPaints() {
		int c = backgroundColor();
		int lum = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
		fgColor = lum < 128 ? Color.WHITE : Color.BLACK;
		int pen = Settings2.prefs.penColor == Color.BLACK ? fgColor : Settings2.prefs.penColor;
		penPaint.setColor(pen);
		penPaint.setStyle(Paint.Style.STROKE);
		penPaint.setStrokeCap(Paint.Cap.ROUND);
		penPaint.setStrokeJoin(Paint.Join.ROUND);
		penPaint.setStrokeWidth(Settings2.prefs.weight == 2 ? Settings2.prefs.boldStroke : Settings2.prefs.thinStroke);
		gridPaint.setColor((fgColor & 0x00ffffff) | 0x40000000);
		gridPaint.setStrokeWidth(Settings2.density);
		guidePaint.setColor(0x8000aa00);
		guidePaint.setStrokeWidth(Settings2.density);
		marginPaint.setColor(0x80cc0000);
		marginPaint.setStrokeWidth(Settings2.density);
		baselinePaint.setColor(0xa00000cc);
		baselinePaint.setStrokeWidth(Settings2.hairline);
		boldPaint.setColor(fgColor);
		thinPaint.setColor(fgColor);
		midPaint.setColor(fgColor);
	}

	/** Starting colour of the text colour picker. */
	public static int pickerColor() {
		return Settings2.prefs.highlightColor == Color.BLACK ? fgColor : Settings2.prefs.highlightColor;
	}
}
