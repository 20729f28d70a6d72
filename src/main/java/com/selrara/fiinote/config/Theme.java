package com.selrara.fiinote.config;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * The page colours of the current theme, and the paints that draw the paper's grid, margins and
 * guides in them.
 */
public class Theme {
	public static int backgroundColor = Color.WHITE;
	public static int textColor = Color.BLACK;
	public static int lineNumberColor = 0xFF9E9E9E;
	public static final Paint gridPaint = new Paint();
	public static final Paint gridAltPaint = new Paint();
	public static final Paint gridAccentPaint = new Paint();
	public static final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint baselinePaint = new Paint();
	public static final Paint baselineBandPaint = new Paint();
	public static final Paint marginPaint = new Paint();
	public static final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	static {
		gridPaint.setColor(0xFFB3E5FC);
		gridAltPaint.setColor(0xFFE1F5FE);
		gridAccentPaint.setColor(0xFF81D4FA);
		baselinePaint.setColor(0xFFB0BEC5);
		baselineBandPaint.setColor(0x28000000);
		marginPaint.setColor(0xFFEF9A9A);
		guidePaint.setColor(0xFF90A4AE);
		iconPaint.setStyle(Paint.Style.STROKE);
	}

	public final int background;

	public Theme(int background) {
		this.background = background;
	}

	public final int getBackgroundColor() {
		return background;
	}

	/** Dark when the background's luminance is below the middle. */
	public final boolean isDark() {
		int r = Color.red(background), g = Color.green(background), b = Color.blue(background);
		return (r * 299 + g * 587 + b * 114) / 1000 < 128;
	}

	/** Turns a colour that would vanish on this background into its inverse. */
	public final int adjustColor(int color) {
		int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
		boolean darkColor = (r * 299 + g * 587 + b * 114) / 1000 < 128;
		if (darkColor != isDark()) return color;
		return Color.argb(Color.alpha(color), 255 - r, 255 - g, 255 - b);
	}
}
