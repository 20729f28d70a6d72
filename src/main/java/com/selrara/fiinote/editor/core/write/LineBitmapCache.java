/*
 * Caches rendered handwriting runs in one shared bitmap, so drawNode can copy a slot instead of
 * redrawing strokes on every frame. setZoom sizes the buffer from the screen and zoom, and fixes
 * the font metrics and row height. layoutNode draws a CharStyle into a slot chosen by
 * TextNodeList, and drawNode copies that slot with an optional colour filter. When the cache
 * cannot serve a style, drawNode paints the run directly, as drawSpan always does. The stateful
 * methods lock the single instance, and zoomPercent 0 marks the buffer as released.
 */
package com.selrara.fiinote.editor.core.write;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.text.CharStyle;
import com.selrara.fiinote.util.CommonUtils;

/**
 * Bitmap cache for pre-rendered handwritten glyph tiles.
 * Glyphs are packed into rows of a single shared bitmap.
 */
public final class LineBitmapCache {
	/**
	 * Filled by setZoom, which replaces top and bottom with values derived from density and scale;
	 * drawNode uses them for background width and layoutNode uses them for the minimum baseline
	 * offset.
	 */
	public Paint.FontMetricsInt fontMetrics;
	/**
	 * A value of 100 means scale 1.0, and 0 means no buffer is allocated.
	 */
	public int zoomPercent;
	/**
	 * Records which styles currently occupy slots in the bitmap; a style whose prev is null is not
	 * in a slot.
	 */
	private TextNodeList nodeList;
	private Bitmap bitmap;
	/**
	 * Draws into bitmap; when the bitmap is replaced, it is repointed with setBitmap rather than
	 * recreated.
	 */
	private Canvas canvas;
	/**
	 * Colour of the filter currently set on textPaint, with 0 meaning no filter; comparing against
	 * it means a new filter object is only built when the colour changes.
	 */
	private int currentColor;
	private static Paint textPaint;
	private static LineBitmapCache instance;

	/**
	 * When true, drawNode bypasses the bitmap and draws every run directly.
	 */
	public boolean hidden;
	private Rect srcRect;
	private Rect dstRect;
	/**
	 * Height in pixels of each slot row, computed in setZoom from density, scale and the scaled
	 * gap.
	 */
	private int rowHeight;

	private final int layer;
	/**
	 * Fills with CLEAR mode, so layoutNode can wipe a slot to transparent before drawing a new run
	 * into it.
	 */
	public static final Paint clearPaint = new Paint();
	static {
		textPaint = new Paint();
		instance = new LineBitmapCache();
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	private LineBitmapCache() {
		this.nodeList = new TextNodeList();
		this.fontMetrics = new Paint.FontMetricsInt();
		this.srcRect = new Rect();
		this.dstRect = new Rect();
		this.layer = 0;
	}

	/**
	 * The width is the run's pixel width plus a share of the cell height taken from the size step;
	 * for example, width 40, top -23, bottom 6 and a step of 50 give 40 + 29*50/100 = 54.
	 */
	public static int measureWidth(CharStyle style, int top, int bottom) {
		int cellHeight = bottom - top;
		int baseWidth = style.run.getPixelWidth();
		return (int) (baseWidth + cellHeight * AppSettings.sizeSteps[style.offsetLevel] / 100.0f);
	}

	/**
	 * Both accessors return the same single instance created in the static block.
	 */
	public static LineBitmapCache getSharedInstance() {
		return instance;
	}

	public static LineBitmapCache getInstance() {
		return instance;
	}

	/**
	 * Releases the bitmap and sets zoomPercent to 0, so the next setZoom with any nonzero percent
	 * rebuilds the buffer.
	 */
	public static void reset() {
		instance.resizeBuffer(0, 0);
	}

	/**
	 * Draws a style straight onto the target canvas without using the bitmap, taking the scale
	 * from the given metrics rather than from zoomPercent; metrics built by setZoom at a given
	 * percent yield roughly percent/100 here.
	 */
	public static void drawSpan(Canvas canvas, int x, int y, int top, int bottom, CharStyle style, Paint.FontMetricsInt fm, boolean forceInvert) {
		synchronized (instance) {
			float scale = fm.top / -23.24f / AppSettings.density;
			style.run.rescale(scale);
			if (style.color != 0) {
				// Keeps the style's RGB and forces alpha to 0xC0, so the background is partly
				// transparent.
				InkStroke.fillPaint.setColor(style.color & 0xFFFFFF | 0xC0000000);
				canvas.drawRect(x, top, measureWidth(style, fm.top, fm.bottom) + x, bottom, InkStroke.fillPaint);
			}
			int textColor;
			// Colour precedence: a black highlighted run takes the link colour, a black run being
			// selected turns grey, forceInvert resolves the colour through CommonUtils, and any
			// other run keeps its own colour.
			if (style.highlighted && style.textColor == Color.BLACK)
				textColor = AppSettings.getInstance(null).linkColor;
			else if (style.selecting && style.textColor == Color.BLACK)
				textColor = 0xFF808080;
			else if (forceInvert)
				textColor = CommonUtils.resolveColor(style.textColor);
			else
				textColor = style.textColor;
			int sp = AppSettings.getScaledPixels(scale);
			boolean noCaret = !AppSettings.getInstance(null).simpleDraw;
			drawGlyphs(canvas, style, textColor, x, y, sp, scale, noCaret);
			drawDecorations(canvas, style, x, y, InkStroke.strokePaint, fm, style.dark || forceInvert, scale);
		}
	}
	
	/**
	 * Shifts the run right by half the scaled gap, and derives the bold width from settings,
	 * density, scale and the run's own scale; for non-italic runs that width is divided by 1.7.
	 */
	private static void drawGlyphs(Canvas canvas, CharStyle style, int textColor, float x, float y, int scaledPx, float scale, boolean closeText) {
		AppSettings s = AppSettings.getInstance(null);
		if(style.italic)
		{
			style.run.draw(canvas, scaledPx / 2.0F + x, y, textColor, style.italic, scale, closeText, s.boldWidth * AppSettings.density * scale * style.run.scale, textColor);
		}
		else
		{
			style.run.draw(canvas, scaledPx / 2.0F + x, y, textColor, style.italic, scale, closeText, s.boldWidth * AppSettings.density * scale * style.run.scale / 1.7F, textColor);
		}
	}

	/**
	 * Uses the same colour precedence as the glyphs, draws an underline for visible or highlighted
	 * runs and a line a third of the ascent from the baseline for runs being selected, and leaves
	 * the paint in STROKE style.
	 */
	private static void drawDecorations(Canvas canvas, CharStyle style, int x, int y, Paint paint, Paint.FontMetricsInt fm, boolean forceInvert, float scale) {
		paint.setStrokeWidth(AppSettings.density);
		int lineColor;
		if (style.highlighted && style.textColor == Color.BLACK)
			lineColor = AppSettings.getInstance(null).linkColor;
		else if (style.selecting && style.textColor == Color.BLACK)
			lineColor = 0xFF808080;
		else if (forceInvert)
			lineColor = CommonUtils.resolveColor(style.textColor);
		else
			lineColor = style.textColor;
		paint.setColor(lineColor);
		if (style.visible || style.highlighted) {
			float underlineY = y + 2.4444444f * AppSettings.density * scale * style.run.scale;
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, underlineY, x + measureWidth(style, fm.top, fm.bottom), underlineY + AppSettings.density * scale * style.run.scale, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
		if (style.selecting) {
			float strikeY = y + fm.ascent * 0.33333334f * style.run.scale;
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(x, strikeY, x + measureWidth(style, fm.top, fm.bottom), strikeY + AppSettings.density * scale * style.run.scale, paint);
			paint.setStyle(Paint.Style.STROKE);
		}
	}

	/**
	 * A zero width or height frees the bitmap. A width above the maximum is folded into height;
	 * for example, a maximum of 4096 with a 165888 by 100 request gives a factor of 41 and a
	 * height of 4100, so both sides are capped at 4096.
	 */
	private void resizeBuffer(int width, int height) {
		if (width == 0 || height == 0) {
			if (this.bitmap != null) {
				this.bitmap.recycle();
				this.bitmap = null;
			}
			this.zoomPercent = 0;
		} else {
			int maxDim = AppSettings.getMaxBitmapSize();
			if (width > maxDim) {
				int factor = width / maxDim + 1;
				height *= factor;
				if (height <= maxDim) {
					width = maxDim;
				} else {
					height = maxDim;
					width = maxDim;
				}
			}
			// The bitmap is only reallocated when the size differs, so repeated calls with the
			// same size keep the current slots.
			if (this.bitmap == null
					|| !(this.bitmap.getWidth() == width && this.bitmap.getHeight() == height)) {
				if (this.bitmap != null) {
					this.bitmap.recycle();
					this.bitmap = null;
				}
				this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
				if (this.canvas == null) {
					this.canvas = new Canvas(this.bitmap);
				} else {
					this.canvas.setBitmap(this.bitmap);
				}
				// The old slots no longer exist in the new bitmap, so the node list is dropped.
				this.clearBuffer();
			}
		}
	}

	/**
	 * Start 0 marks a run narrow enough to fit a bitmap row together with its gap; otherwise -1
	 * and the final true flag mark it as never cached, which makes drawNode paint it directly.
	 */
	public final CharStyle createNode(InkStroke stroke, int sizeIndex, boolean italic, int color, boolean k, boolean m, boolean dark) {
		synchronized (instance) {
			int sp = AppSettings.getScaledPixels(this.zoomPercent / 100.0f);
			if (this.bitmap != null && sp + stroke.getPixelWidth() <= this.bitmap.getWidth()) {
				return new CharStyle(this.layer, stroke, 0, 0, 0, sizeIndex, italic, color, AppSettings.getInstance(null).wordSpacing, k, m, dark, false);
			}
			return new CharStyle(this.layer, stroke, -1, -1, -1, sizeIndex, italic, color, AppSettings.getInstance(null).wordSpacing, k, m, dark, true);
		}
	}

	/**
	 * Uncached styles come back as a copy. Cached styles get a copy linked next to the original in
	 * the node list when the original is placed, or else an unplaced copy with dirty cleared. If
	 * there is no bitmap, the style is returned unchanged.
	 */
	public final CharStyle placeNode(CharStyle tag) {
		synchronized (instance) {
			int sp = AppSettings.getScaledPixels(this.zoomPercent / 100.0f);
			if (tag.start == -1) {
				tag = tag.copy();
			} else if (this.bitmap != null) {
				CharStyle placed = this.nodeList.insertNodeAfter(tag);
				if (placed == null) {
					placed = tag.copy();
					placed.dirty = false;
				}
				tag = placed;
			}
			return tag;
		}
	}

	/**
	 * Does nothing when the percent is unchanged. Without a context it uses the stored screen
	 * size, and returns while that size is still zero, leaving zoomPercent unchanged so a later
	 * call can try again.
	 */
	public final void setZoom(Context context, int percent) {
		synchronized (instance) {
			if (this.zoomPercent != percent) {
				int w, h;
				if (context == null) {
					if (AppSettings.screenWidth == 0 || AppSettings.screenHeight == 0)
						return;
					w = AppSettings.screenWidth;
					h = AppSettings.screenHeight;
				} else {
					DisplayMetrics metrics = context.getResources().getDisplayMetrics();
					w = metrics.widthPixels;
					h = metrics.heightPixels;
				}
				// 基准缩放比例为100
				this.zoomPercent = percent;
				float scale = percent / 100.0f;
				Paint.FontMetricsInt fontM = this.fontMetrics;
				textPaint.setTextSize(22*AppSettings.density*scale);
				textPaint.getFontMetricsInt(fontM);
				fontM.top = (int) (-23.24f * AppSettings.density * scale+.5f);
				fontM.bottom = (int) (29.2f * AppSettings.density * scale+.5f) + fontM.top;
				// Each row holds the scaled line height times 1.41 plus one scaled gap.
				float lifeFactor = AppSettings.density * 29.2f * scale * 1.41f;
				this.rowHeight = (int) (lifeFactor + AppSettings.getScaledPixels(scale));
				// Requests eight screens' worth of pixels as one row-high strip, which
				// resizeBuffer folds into a square or near-square bitmap no larger than the
				// maximum.
				float bitmapTotal = w * h * 8.0f;
				try {
					this.resizeBuffer((int) (bitmapTotal / this.rowHeight), this.rowHeight);
				} catch (Throwable e) {
					if(context !=null &&context instanceof FiiNote)
					{
						ThumbnailCache.releaseCache();
						BitmapCache.INSTANCE.recycleExcept(null,0,null);
					}
					int smallerTotal = h * w * 2;
					try{
						this.resizeBuffer(smallerTotal / this.rowHeight, this.rowHeight);
					}catch (Throwable e2) {
					}
				}
			}
		}
	}

	/**
	 * Paints the background first. The run is then drawn directly when the cache is hidden or
	 * missing, when the run is marked uncached, or when its depth minus height plus the gap
	 * exceeds rowHeight; otherwise it is copied from its slot.
	 */
	public final void drawNode(Canvas canvas, int x, int y, int top, int bottom, CharStyle tag, boolean forceInvert) {
		synchronized (instance) {
			float scale = this.zoomPercent / 100.0f;
			int sp = AppSettings.getScaledPixels(scale);
			tag.run.rescale(scale);
			if (tag.color != 0) {
				InkStroke.fillPaint.setColor(tag.color & 0xFFFFFF | 0xC0000000);
				canvas.drawRect(x, top, measureWidth(tag, fontMetrics.top, fontMetrics.bottom) + x, bottom, InkStroke.fillPaint);
			}
			if (this.hidden || this.bitmap == null || (tag.dirty && tag.start == -1) || (int) ((tag.run.getPixelDepth() - tag.run.getPixelHeight() + sp)) > this.rowHeight) {
				
				int textColor;
				if (tag.highlighted && tag.textColor == Color.BLACK)
					textColor = AppSettings.getInstance(null).linkColor;
				else if (tag.selecting && tag.textColor == Color.BLACK)
					textColor = 0xFF808080;
				else if (forceInvert)
					textColor = CommonUtils.resolveColor(tag.textColor);
				else
					textColor = tag.textColor;
				drawGlyphs(canvas, tag, textColor, x, y, sp, scale, true);
				drawDecorations(canvas, tag, x, y, InkStroke.strokePaint, fontMetrics, tag.dark || forceInvert, scale);
				return;
			}
			// HIT
			this.layoutNode(tag, forceInvert, null);
			this.srcRect.set(tag.start, tag.end, tag.start + tag.run.getPixelWidth() + sp, tag.end + this.rowHeight);
			// Offsets the copy by the slot's stored baseline offset so that the run's baseline
			// lands on y, rounding to the nearest pixel.
			this.dstRect.set(x, (int) (y - tag.length+.5f), this.srcRect.width() + x, (int) (y - tag.length + this.srcRect.height()+.5f));
			// Segmented runs are copied without a filter, so the colours drawn into the slot are
			// shown as they are.
			if(tag.run.segmented)
			{
				if (this.currentColor != 0) {
					this.currentColor = 0;
					textPaint.setColorFilter(null);
				}				
			}
			else
			{
				int color;
				if (tag.highlighted && tag.textColor == Color.BLACK)
					color = AppSettings.getInstance(null).linkColor;
				else if (tag.selecting && tag.textColor == Color.BLACK)
					color = 0xFF808080;
				else if (tag.dark || forceInvert)
					color = CommonUtils.resolveColor(tag.textColor);
				else
					color = tag.textColor;
				// rowIndex holds the colour the slot was drawn in, so when the wanted colour
				// matches, no tint is needed; otherwise SRC_ATOP recolours only the slot's opaque
				// pixels.
				if (color == tag.rowIndex) {
					color = 0;
				}
				if (this.currentColor != color) {
					this.currentColor = color;
					if (this.currentColor != 0){
						textPaint.setColorFilter(new PorterDuffColorFilter(this.currentColor, PorterDuff.Mode.SRC_ATOP));
					}
					else
						textPaint.setColorFilter(null);
				}
			}
			canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, textPaint);
			drawDecorations(canvas, tag, x, y, InkStroke.strokePaint, fontMetrics, tag.dark || forceInvert, scale);
		}
	}

	/**
	 * The first call on a clean style marks it dirty and unlinks it. An unlinked style gets a new
	 * slot, unless taking that slot would evict exclude, in which case the method returns false.
	 * It then clears the slot and draws the run at the slot origin plus its baseline offset.
	 */
	public final boolean layoutNode(CharStyle anchor, boolean useInverted, CharStyle exclude) {
		synchronized (instance) {
			int sp = AppSettings.getScaledPixels(this.zoomPercent / 100.0f);
			if (!anchor.dirty) {
				anchor.dirty = true;
				if (anchor.prev != null) {
					this.nodeList.removeNode(anchor);
				}
			}
			if (anchor.prev == null) {
				// The baseline offset is half the gap minus the pixel height, but never less than
				// -fontMetrics.top; for example, with height -20, gap 10 and top -23, the offset
				// is 25.
				anchor.length = (int) (-anchor.run.getPixelHeight() + sp / 2.0f+.5f);
				if (anchor.length < -this.fontMetrics.top) {
					anchor.length = -this.fontMetrics.top;
				}
				if (!this.nodeList.addNode(anchor, this.bitmap.getWidth(), this.bitmap.getHeight(), this.rowHeight, sp, exclude)) {
					return false;
				}
				this.srcRect.set(anchor.start, anchor.end, anchor.start + anchor.run.getPixelWidth() + sp, anchor.end + this.rowHeight);
				canvas.drawRect(this.srcRect, clearPaint);
				// The chosen colour is stored in rowIndex, so drawNode can tell whether the slot
				// needs tinting.
				if (anchor.highlighted && anchor.textColor == Color.BLACK)
					anchor.rowIndex = AppSettings.getInstance(null).linkColor;
				else if (anchor.selecting && anchor.textColor == Color.BLACK)
					anchor.rowIndex = 0xFF808080;
				else if (useInverted)
					anchor.rowIndex = CommonUtils.resolveColor(anchor.textColor);
				else
					anchor.rowIndex = anchor.textColor;
				drawGlyphs(this.canvas, anchor, anchor.rowIndex, anchor.start, anchor.end + anchor.length, sp, zoomPercent / 100.0F, !AppSettings.getInstance(null).simpleDraw);
			}
			return true;
		}
	}

	/**
	 * Applies the same depth, height and gap test that drawNode uses to decide whether a run fits
	 * one row.
	 */
	public final boolean fitsInBuffer(CharStyle s) {
		return (int) ((AppSettings.getScaledPixels(this.zoomPercent / 100.0f) + (s.run.getPixelDepth() - s.run.getPixelHeight()))) <= this.rowHeight;
	}

	/**
	 * Only forgets the slot list; the pixels are left in place, because layoutNode clears each
	 * slot before it draws into it.
	 */
	public final void clearBuffer() {
		synchronized (instance) {
			if (this.bitmap != null && this.zoomPercent != 0) {
				this.nodeList.clear();
			}
		}
	}

	public final float getZoomFactor() {
		return this.zoomPercent / 100.0f;
	}
}
