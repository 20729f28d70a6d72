/*
 * Holds the app's shared Paint, TextPaint and color state as static fields for the drawing code.
 * Static blocks fix each paint's style, cap, join, alignment and transfer mode once at class load.
 * applyScale later sets each density-dependent stroke width, dash pattern, text size and mask
 * filter from AppSettings.density and density2, and must run before those sizes are relied on.
 * applyNightMode switches the three shared colors and recolors the dash paints, while the search
 * label and its width are cached lazily.
 */
package com.selrara.fiinote.config;

import static com.selrara.fiinote.config.AppSettings.density;
import static com.selrara.fiinote.config.AppSettings.density2;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.selrara.fanli.TklLinkParser;
import com.gartabex.freenote.R;

public class Paints {
	public static final Matrix matrix = new Matrix();
	public static Rect bounds = new Rect();
	/** 默认画笔(画线/形状轮廓)存储 */
	public static final Paint strokePaint;
	/** 默认画笔(画填充)存储 */
	public static final Paint fillPaint;
	/** 默认画笔(画边框)存储 */
	public static final Paint borderPaint = new Paint();
	public static final TextPaint textPaint;
	public static final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static final Paint linePaint = new Paint(), thinPaint = new Paint();
	public static final Paint accentPaint = new Paint(), joinPaint, shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG), roundPaint, solidFillPaint;
	public static final Paint blurPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG), srcPaint = new Paint(), clearPaint = new Paint();
	public static Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * These defaults match the day colors that applyNightMode(false) restores.
	 */
	public static int colorFg = Color.BLACK, colorMid = 0xffd0d0d0, colorDim = 0xff333333;
	public static MaskFilter blurMask, embossMask;
	public static final Paint dashPaint, hairlinePaint, dotPaint, dashShortPaint, dashRoundPaint, dashThinPaint;
	public static final TextPaint metricsTextPaint;
	public static final FontMetrics metrics = new FontMetrics();
	public static final TextPaint labelPaint;
	public static final FontMetrics labelMetrics = new FontMetrics();
	public static final TextPaint timePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	public static Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Five stroke paints, of which only index 2 is anti-aliased; their widths come from applyScale
	 * and their colors from applyNightMode.
	 */
	public static final Paint[] dashPaints;
	static {
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	}
	static {
		hairlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// A stroke width of 0 draws Android's hairline, one pixel wide regardless of canvas scale.
		hairlinePaint.setStrokeWidth(0);
		hairlinePaint.setStyle(Style.STROKE);
		dashRoundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashRoundPaint.setStyle(Style.STROKE);
		dashRoundPaint.setStrokeJoin(Paint.Join.ROUND);
		dashRoundPaint.setStrokeCap(Paint.Cap.ROUND);
		dashThinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashThinPaint.setStyle(Style.STROKE);
		dashThinPaint.setStrokeJoin(Paint.Join.ROUND);
		dashThinPaint.setStrokeCap(Paint.Cap.ROUND);
		dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dotPaint.setStyle(Style.STROKE);
		dashShortPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashShortPaint.setStyle(Style.STROKE);
		dashPaints = new Paint[] { new Paint(), new Paint(), new Paint(Paint.ANTI_ALIAS_FLAG), new Paint(), new Paint()};
		for (Paint p : dashPaints)
			p.setStyle(Style.STROKE);
		dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		dashPaint.setStyle(Style.STROKE);
		borderPaint.setStyle(Style.STROKE);
		linePaint.setColor(0xff717171);
		linePaint.setStyle(Style.STROKE);
		shadowPaint.setColor(0x28023d9f);
		shadowPaint.setStyle(Style.STROKE);
		thinPaint.setStrokeWidth(0);
		thinPaint.setStyle(Style.STROKE);
		joinPaint = new Paint();
		joinPaint.setStyle(Style.STROKE);
		joinPaint.setStrokeJoin(Paint.Join.ROUND);
		joinPaint.setStrokeCap(Paint.Cap.ROUND);
		accentPaint.setStyle(Style.STROKE);
		roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		roundPaint.setStyle(Style.STROKE);
		roundPaint.setStrokeJoin(Paint.Join.ROUND);
		roundPaint.setStrokeCap(Paint.Cap.ROUND);
		solidFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		solidFillPaint.setStyle(Style.FILL);
		fillPaint.setStyle(Style.FILL);
		fillPaint.setStrokeCap(Paint.Cap.ROUND);
		fillPaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
	}
	static {
		// SRC replaces destination pixels, alpha included, instead of blending over them.
		srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		clearPaint.setStyle(Style.FILL);
		// CLEAR with a fill style erases whatever area is drawn to transparent.
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		colorPaint.setStyle(Style.STROKE);
		colorPaint.setColor(Color.BLUE);
		metricsTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setTextAlign(Align.CENTER);
		labelPaint.setTypeface(Typeface.MONOSPACE);
		titlePaint.setTextAlign(Align.CENTER);
		timePaint.setTextAlign(Align.CENTER);
		highlightPaint.setStyle(Style.STROKE);
	}
	/**
	 * 黑色替换为当前前景色,其他颜色原样返回
	 */
	public static int resolveColor(int color) {
		// Only exact opaque black is swapped; for example 0xff000000 becomes colorFg in night
		// mode, while 0xff000001 passes through unchanged.
		return color == Color.BLACK ? colorFg : color;
	}
	/**
	 * Cached label and its width; the width starts at 60 and is replaced when a label is built or
	 * applyScale runs.
	 */
	private static float labelWidth = 60;
	private static String label = null;
	public static float getLabelWidth(Context context) {
		ensureLabel(context);
		return labelWidth;
	}
	public static String getLabel(Context context) {
		ensureLabel(context);
		return label;
	}
	/** 清掉缓存的标签,下次取用时重新生成 */
	public static void clearLabel() {
		label = null;
	}
	private static void ensureLabel(Context context) {
		if (label == null) {
			// The text comes from R.string.fl_gyg when TklLinkParser.canCheckLinks is true, and
			// from the system search_go string otherwise.
			label = context.getString(TklLinkParser.canCheckLinks(context) ? R.string.fl_gyg : android.R.string.search_go);
			// The width is the measured text plus 26dp of padding; for example, 40px of text at
			// density 2 gives 92.
			labelWidth = labelPaint.measureText(label) + 26 * AppSettings.density;
		}
	}
	/** 按屏幕密度重设画笔尺寸 */
	public static void applyScale(AppSettings settings, Context context) {
		// An outer blur of 2dp, so the glow falls only outside the drawn shape.
		blurMask = new BlurMaskFilter(2 * AppSettings.density, Blur.OUTER);
		embossMask = new EmbossMaskFilter(new float[] { 1.0815712e+09f, 1.6184421e+09f, 1.6027834e+09f }, 0.3f, 8, (AppSettings.density));
		// The floor keeps the stroke at least 1.5px wide: density2 of 1 gives 1.5, and density2 of
		// 4 gives 3.
		joinPaint.setStrokeWidth(Math.max(1.5f, 0.75f * density2));
		dashRoundPaint.setStrokeWidth(density2);
		dashRoundPaint.setPathEffect(new DashPathEffect(new float[] { 2 * density2, 2 * density2 }, 0));
		// The same idea with a 1px floor; its dash is density2 on and three times that off.
		dashThinPaint.setStrokeWidth(Math.max(1f, 0.5f * density2));
		dashThinPaint.setPathEffect(new DashPathEffect(new float[] { density2, 3 * density2 }, 0));
		dotPaint.setStrokeWidth(density2);
		dashShortPaint.setStrokeWidth(density2);
		borderPaint.setStrokeWidth(2 * density2);
		linePaint.setStrokeWidth(density2);
		shadowPaint.setStrokeWidth(9f * density2);
		dashPaint.setStrokeWidth(1 * density);
		accentPaint.setStrokeWidth(1.5f * density);
		accentPaint.setColor(AppSettings.getInstance(null).accentColor);
		// One effect with a 7dp dash and an 11dp gap, shared by dashPaint and linePaint.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 7 * density, 11 * density }, 0);
		dashPaint.setPathEffect(dashPathEffect);
		dashShortPaint.setPathEffect(new DashPathEffect(new float[] { 2 * density, 3 * density }, 0));
		linePaint.setPathEffect(dashPathEffect);
		// Widths scale with settings.boldWidth; for example, boldWidth 3 at density 2 gives index
		// 1 = 6, index 0 about 3.53 and index 4 = 7.2.
		dashPaints[1].setStrokeWidth(settings.boldWidth * density);
		dashPaints[0].setStrokeWidth(settings.boldWidth * density / 1.7f);
		(dashPaints[2]).setStrokeWidth(2f * density);
		(dashPaints[2]).setPathEffect(new DashPathEffect(new float[] { 2 * density, 2 * density }, 0));
		(dashPaints[3]).setStrokeWidth(density);
		dashPaints[4].setStrokeWidth(settings.boldWidth * density * 1.2f);
		metricsTextPaint.setTextSize(15f * density);
		// Fills the shared metrics object from the 15dp text size just set, so this call must
		// follow setTextSize.
		metricsTextPaint.getFontMetrics(metrics);
		colorPaint.setStrokeWidth(density);
		textPaint.setTextSize(13 * density);
		labelPaint.setTextSize(12 * density);
		// Likewise, labelMetrics follows labelPaint's 12dp size.
		labelPaint.getFontMetrics(labelMetrics);
		labelWidth = labelPaint.measureText(context.getString(android.R.string.search_go)) + 26 * density;
		titlePaint.setTextSize(16 * density);
		highlightPaint.setStrokeWidth(density*2);
		// The highlight draws a 2dp stroke with a 3dp outer blur around it.
		highlightPaint.setMaskFilter(new BlurMaskFilter(3 * density, BlurMaskFilter.Blur.OUTER));
	}
	/**
	 * Only dashPaints are recolored here; other paints are untouched, and resolveColor picks up
	 * the new colorFg.
	 */
	public static void applyNightMode(boolean nightMode) {
		if(nightMode) {
			// The night foreground comes from the settings, and the mid and dim grays swap to dark
			// and light respectively.
			colorFg = AppSettings.getInstance(null).nightForeground;
			colorMid = 0xff282828;
			colorDim = 0xffcccccc;
		}
		else {
			colorFg = Color.BLACK;
			colorMid = 0xffd0d0d0;
			colorDim = 0xff333333;
		}
		for (Paint p : dashPaints)
			p.setColor(colorFg);
	}
	// Members that the callers use under these names.
	public static String getTitle(android.content.Context p0) { return p0.getString(R.string.app_name); }
	/**
	 * Measured with titlePaint, so the result depends on the 16dp size set by applyScale.
	 */
	public static float getTitleWidth(android.content.Context p0) { return titlePaint.measureText(p0.getString(R.string.app_name)); }
	public static int baseForegroundColor = Color.BLACK;
	public static int bgColor = Color.WHITE;
	public static android.graphics.Matrix bitmapMatrix = new Matrix();
	public static android.graphics.Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	public static int colorHlBg = 0xFFFFF59D;
	public static int colorLight = 0xFFF0F0F0;
	public static int highlightColor = 0x6633B5E5;
	public static android.graphics.Matrix identityMatrix = new Matrix();
	public static int lineColor = 0xFFB0BEC5;
	public static int shadowColor = 0x40000000;
	public static int textColor = Color.BLACK;
	public static FontMetrics textMetrics = new FontMetrics();
}
