/*
 * Draws image elements: rectangles given by two corner points that hold a decoded attachment
 * bitmap fitted inside, a play icon over video sources, or placeholder text when no image is set.
 * drawImage does the work for both drawText and drawTextWithFlag. It combines the canvas matrix
 * with the element's own matrix, uses the combined zoom to skip tiny rectangles, picks a media
 * kind from the source extension, loads the bitmap through BitmapCache or the thumbnail queue, and
 * draws a frame or fill before the picture. The matrix and matrixValues fields are scratch state
 * reused on every call.
 */
package com.selrara.fiinote.brush;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.colorpicker.BrushPrefs;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.stroke.BitmapCache;
import com.selrara.fiinote.editor.stroke.CachedBitmap;
import com.selrara.fiinote.editor.core.MediaDrawer;
import com.selrara.fiinote.editor.core.RefreshTask;
import com.selrara.fiinote.editor.core.ThumbnailCache;
import com.selrara.fiinote.util.Utils;
import com.gartabex.freenote.R;

import java.io.File;

public final class ImagePen extends RectangleTool {
	
	private final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	/**
	 * Scratch buffer for the nine values of the combined matrix, refilled on each drawImage.
	 */
	private final float[] matrixValues = new float[9];
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	/**
	 * Holds the canvas matrix premultiplied by the element matrix; once set on the canvas, later
	 * drawing is in element coordinates.
	 */
	private android.graphics.Matrix matrix = new Matrix();
	private RectF bounds2 = new RectF();
	// A frame is drawn only for elements whose colour has some alpha.
	private static final int alphaThreshold = 0;
	
	public ImagePen() {
		super(9);
		textPaint.setTextAlign(Paint.Align.CENTER);
		strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint.setStyle(Paint.Style.FILL);
		shadowPaint.setStyle(Paint.Style.FILL);
		// Half-transparent grey that drawText lays over the image.
		shadowPaint.setColor(0x80808080);
		color = -1;
		width = -1;
		active = false;
	}
	
	@Override
	protected final void applyPaint(PathShape element) {
		strokePaint.setColor(element.color);
		// The frame gets a soft drop shadow, blurred 6 dp and offset 4 dp down, in the foreground
		// colour at alpha 72.
		strokePaint.setShadowLayer(6 * AppSettings.density, 0, 4 * AppSettings.density,
				Utils.withAlpha(72, Paints.colorFg));
	}
	
	@Override
	public final float getSize(Element element) {
		return 6 * AppSettings.density;
	}
	
	@Override
	public final Element createElement(int scheme, float[] points, float s) {
		// Packs the configured alpha into the top byte, with the scheme's low 24 bits below it;
		// e.g. alpha 0x80 and scheme 0x123456 give 0x80123456.
		return new ImageElement(type, (alpha << 24) | (scheme & 0xffffff) , points, null);
	}
	
	/**
	 * Returns the .jpg sibling of source, looked up first through Utils.getFile and then in the
	 * note's attachment directory, or null if neither exists. For a non-.jpg source, the part that
	 * Utils.getExtension reports is cut off before .jpg is added.
	 */
	public final static File findImageFile(String notePath, String path, String source) {
		if (!source.endsWith(".jpg")) {
			String extension = Utils.getExtension(source);
			source = source.substring(0, source.length() - extension.length());
			source += ".jpg";
		}

		File file = Utils.getFile(source);
		if (!file.exists())
			file = new File(NoteDocument.getAttachmentDir(notePath, path) + source);

		if (!file.exists())
			return null;

		return file;
	}
	
	/**
	 * Samples only the four corners and the centre, and returns true if any of them is not fully
	 * opaque; a 100×50 bitmap checks (0,0), (99,0), (0,49), (99,49) and (49,24).
	 */
	public static boolean hasTransparentCorner(Bitmap b) {
		int alpha;
		alpha = b.getPixel(0, 0) >> 24 & 0xff;
		if (255 != alpha)
			return true;

		alpha = b.getPixel(b.getWidth() - 1, 0) >> 24 & 0xff;
		if (255 != alpha)
			return true;

		alpha = b.getPixel(0, b.getHeight() - 1) >> 24 & 0xff;
		if (255 != alpha)
			return true;

		alpha = b.getPixel(b.getWidth() - 1, b.getHeight() - 1) >> 24 & 0xff;
		if (255 != alpha)
			return true;
		
		alpha = b.getPixel((b.getWidth() - 1) / 2, (b.getHeight() - 1) / 2) >> 24 & 0xff;
		if (255 != alpha)
			return true;

		return false;
	}
	
	@Override
	public final void applyConfig(int scheme, Context context, BrushPrefs prefs) {
		color = -1;
		// Opacity comes from prefs for this scheme, with getAlpha() as the default; cachedKey
		// takes the default grid setting.
		alpha = prefs.getOpacity(scheme, getAlpha());
		width = -1;
		cachedKey = AppSettings.getInstance(null).defGrid;
	}
	
	@Override
	public final void drawElement(Context context, BrushRegistry tools, Canvas canvas, Element element, Path path, float s) {
		ImageElement e = (ImageElement) element;
		// Outlines the path with the highlight paint, whose width hitTolerance sets for the
		// current scale s.
		highlightPaint.setStrokeWidth(this.hitTolerance(s));
		canvas.drawPath(e.path, highlightPaint);
	}
	
	@Override
	public final void drawText(Context context, BrushRegistry tools, Canvas canvas, Element element, Path path, float s, String notePath, String path1, boolean asBackground, int index) {
		// Draws in mosaic mode, then covers the path with the grey shadowPaint.
		this.drawImage(context, tools, canvas, element, notePath, path1, false, true);
		ImageElement ie = (ImageElement) element;		
		canvas.drawPath(ie.path, shadowPaint);
	}
	
	@Override
	public final void drawTextWithFlag(Context context, BrushRegistry tools, Canvas canvas, Element element, Path path, float s, String notePath, String path1, boolean asBackground, int index, boolean settings) {
		// settings is passed as asBackground, which turns off the editing frame and the play icon.
		this.drawImage(context, tools, canvas, element, notePath, path1, settings, false);
	}
	
	@Override
	public final void drawShape(Context context, BrushRegistry tools, Canvas canvas, Element element, Path path, int scheme, float s) {
		PathShape shape = (PathShape) element;
		// Uses an opaque colour that carries the scheme in its low bits; e.g. scheme 5 gives
		// 0xff000005.
		fillPaint.setColor(0xff000000 + scheme);
		canvas.drawPath(shape.path, fillPaint);
	}
	
	public final void drawImage(Context context, BrushRegistry tools, Canvas canvas, Element element, String notePath, String path,
			boolean asBackground, boolean mosaicMode) {
		ImageElement e = (ImageElement) element;
		
		// Anything other than two corner points (four coordinates) is just filled with its colour.
		if (e.pointCount != 4) {
			fillPaint.setColor(e.color);
			canvas.drawPath(e.path, fillPaint);
		} else {
			float ax = e.points[0];
			float ay = e.points[1];
			float bx = e.points[2];
			float by = e.points[3];
			
			// left holds the larger x and right the smaller, and top the larger y and bottom the
			// smaller, so left - right and top - bottom are the width and height.
			float left = ax > bx ? ax : bx;
			float right = ax > bx ? bx : ax;
			float top = ay > by ? ay : by;
			float bottom = ay > by ? by : ay;
			
			canvas.getMatrix(matrix);
			matrix.preConcat(e.matrix);
			matrix.getValues(matrixValues);
			
			// Length of the transformed x axis, so it gives the total zoom even under rotation: a
			// 90° turn at zoom 2 gives MSCALE_X 0 and MSKEW_Y 2, so scale is 2.
			float scale = (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
					+ matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
			int minimum = 16 * 16;
			// too small to show an image: draw only the frame
			if ((left - right) * (top - bottom) < minimum * AppSettings.density * AppSettings.density / scale / scale) {
				// Editing test used throughout: a context that is not a FiiNote, or a FiiNote that
				// is not in mode 3, not read-only and not drawing a background.
				if (context != null
						&& (!(context instanceof FiiNote)
								|| ((FiiNote) context).mode != 3 && !asBackground
										&& !((FiiNote) context).readOnly)) {
					applyPaint(e);
					canvas.drawPath(e.path, strokePaint);
				}
			} else {
				// A 1 dp on-screen inset, turned into element units by dividing by the zoom.
				float right_angle_delta = 1 * AppSettings.density / scale;
	
				// Without a source, or with a zero width or height, the placeholder-text branch
				// below runs instead.
				if (e.source != null && e.width != 0 && e.height != 0) {
					CachedBitmap b = null;
					String source = ImageElement.getFilePart(e.source);
					int media;

					// media is 0 for a .jpg source or a context that is not a FiiNote, 2 for an
					// image file, 1 for a video MIME type and 3 otherwise. Non-.jpg sources in a
					// FiiNote are then redirected to their .jpg sibling. Since media is 1 only
					// with a FiiNote context, the later casts depend on that.
					if (!source.endsWith(".jpg") && context != null
							&& context instanceof FiiNote) {
						String extension = Utils.getExtension(source);
						if (Utils.isImageFile(source))
							media = 2;
						else {
							String mime = Utils.getMimeType(extension);
							if (mime != null && mime.startsWith("video"))
								media = 1;
							else
								media = 3;
						}
						source = source.substring(0, source.length() - extension.length());
						source += ".jpg";
					} else {
						media = 0;
					}
					
					// With a non-negative renderScale no bitmap is loaded; only the frame or the
					// fill is drawn.
					if (AppSettings.renderScale >= 0) {
						// In an editing context the shadowed frame is drawn when the colour has
						// alpha; in any other context the path is filled with the element colour.
						if (context != null
								&& (!(context instanceof FiiNote)
										|| ((FiiNote) context).mode != 3 && !asBackground
												&& !((FiiNote) context).readOnly)) {
							if (((e.color >> 24) & 0xff) > alphaThreshold) {
								applyPaint(e);
								canvas.drawPath(e.path, strokePaint);
							}
						} else {
							fillPaint.setColor(e.color);
							canvas.drawPath(e.path, fillPaint);
						}

						// Every path through this branch saves exactly once before switching to
						// element coordinates, and the restore after the play icon matches it.
						canvas.save();
						canvas.setMatrix(matrix);
					} else {
						// File lookup and cache access happen while holding BitmapCache.INSTANCE.
						synchronized (BitmapCache.INSTANCE) {
							File file = Utils.getFile(source);
							if (!file.exists())
								file = new File(NoteDocument.getAttachmentDir(notePath, path) + source);
		
							if (file.exists()) {
								// Plain .jpg sources use the thumbnail cache once it has loaded;
								// on a miss a RefreshTask is queued and this pass draws only the
								// frame or the fill.
								if (ThumbnailCache.loaded && source.endsWith(".jpg") && media == 0) {
									b = BitmapCache.INSTANCE.getCached(file.getName());
									if (b == null) {
										ThumbnailCache.getInstance().enqueue(
												new RefreshTask(file.getAbsolutePath()));
									}
								} else {
									// The decode size is the larger screen side; without a context
									// it is the larger of the stored screen sizes and 320 ×
									// uiScale.
									int dimension;
									if (context == null)
										dimension = Math.max(Math.max(AppSettings.screenWidthPx,
												AppSettings.screenHeightPx), (int) (320 * AppSettings.uiScale));
									else {
										DisplayMetrics dm = context.getResources()
												.getDisplayMetrics();
										dimension = Math.max(dm.widthPixels, dm.heightPixels);
									}
									b = BitmapCache.INSTANCE.loadCached(file.getAbsolutePath(),
											dimension, AppSettings.imageQuality(), path, file.getName());
									// If decoding fails for a non-.jpg source, its .jpg sibling is
									// tried, keyed by the source's file part. A source is still
									// non-.jpg here only when the context was not a FiiNote.
									if (b == null && !source.endsWith(".jpg")) {
										String extension = Utils.getExtension(source);
										String jpgSource = source.substring(0,
												source.length() - extension.length()) + ".jpg";
		
										File f = Utils.getFile(jpgSource);
										if (!f.exists())
											f = new File(NoteDocument.getAttachmentDir(notePath, path) + jpgSource);
										if (f.exists()) {
											b = BitmapCache.INSTANCE.loadCached(f.getAbsolutePath(),
													dimension, AppSettings.imageQuality(), path,
													ImageElement.getFilePart(e.source));
										}
									}
								}
							}
		
							// No bitmap, so the same frame-or-fill choice as above is made before
							// switching to element coordinates.
							if (b == null) {
								if (context != null
										&& (!(context instanceof FiiNote)
												|| ((FiiNote) context).mode != 3 && !asBackground
														&& !((FiiNote) context).readOnly)) {
									if (((e.color >> 24) & 0xff) > alphaThreshold) {
										applyPaint(e);
										canvas.drawPath(e.path, strokePaint);
									}
								} else {
									fillPaint.setColor(e.color);
									canvas.drawPath(e.path, fillPaint);
								}

								canvas.save();
								canvas.setMatrix(matrix);
							} else {
								// Over a loaded bitmap the frame is drawn only in an editing
								// context, for an element whose colour has alpha, when no sampled
								// corner or centre pixel is transparent and isValidIn returns
								// false for the attachment directory.
								if (context != null
										&& (!(context instanceof FiiNote)
												|| ((FiiNote) context).mode != 3 && !asBackground
														&& !((FiiNote) context).readOnly)
										&& ((e.color >> 24) & 0xff) > alphaThreshold
										&& !hasTransparentCorner(b.bitmap)
										&& !e.isValidIn(NoteDocument.getAttachmentDir(notePath, path))) {
									applyPaint(e);
									canvas.drawPath(e.path, strokePaint);
								}

								canvas.save();
								canvas.setMatrix(matrix);

								// The picture is skipped only when the default registry's FiiNote
								// editor, outside modes 2 and 3, is drawing the element held in
								// MediaDrawer.sharedItem, and neither asBackground nor mosaicMode
								// is set.
								if (asBackground || mosaicMode
										|| tools != BrushRegistry.DEFAULT_INSTANCE
										|| context == null
										|| !(context instanceof FiiNote)
										|| MediaDrawer.sharedItem != e
										|| ((FiiNote) context).mode == 3 || ((FiiNote) context).mode == 2) {
									if (media == 1)
										canvas.save();
									// At 90° or 270° the displayed width and height swap.
									float image_width = e.orientation != 0 && e.orientation != 180 ? e.height
											: e.width;
									float image_height = e.orientation != 0 && e.orientation != 180 ? e.width : e.height;
									// Each axis gets its own fit scale after a 1 dp inset on each
									// side; the smaller one wins and the picture is centred along
									// the other axis. E.g. an inner 200×100 area with a 400×100
									// image gives 0.5 and 1, so 0.5 is used, starting at the left
									// edge and centred vertically at height 50.
									float scale_width = (left - right - right_angle_delta
											- right_angle_delta)
											/ image_width;
									float scale_height = (top - bottom - right_angle_delta - right_angle_delta)
											/ image_height;

									if (scale_width > scale_height) {
										canvas.translate((left + right - image_width
												* scale_height) / 2, bottom + right_angle_delta);
									} else {
										canvas.translate(right + right_angle_delta, (top + bottom
												- image_height * scale_width) / 2);
										scale_height = scale_width;
									}
									canvas.scale(scale_height, scale_height);
									// Shifting by half the size difference and then rotating about
									// the unrotated centre puts the turned image at the origin:
									// 400×300 at 90° gives half -50, and the rotated box moves
									// from x 50..350, y -50..350 to 0..300, 0..400.
									if (e.orientation == 90 || e.orientation == 270) {
										float half = (e.height - e.width) / 2f;
										canvas.translate(half, -half);
									}
									if (e.orientation != 0)
										canvas.rotate(e.orientation, e.width / 2f, e.height / 2f);
									// A sampleSize of 2 draws each bitmap pixel over 2×2 units of
									// the image's width/height space.
									canvas.scale(b.sampleSize, b.sampleSize);
									canvas.drawBitmap(b.bitmap, Paints.matrix, Paints.blurPaint);

									if (media == 1)
										canvas.restore();
								}
							}
						}
					}

					// Play icon for video, skipped for backgrounds and in FiiNote modes 3 and 4.
					if (media == 1 && !asBackground && context != null
							&& ((FiiNote) context).mode != 4
							&& ((FiiNote) context).mode != 3) {
						Drawable play = context.getResources().getDrawable(R.drawable.play);
						float cx = (right + left) / 2.f;
						float cy = (bottom + top) / 2.f;
	
						// A 51 dp square on screen, divided by the zoom because the canvas is in
						// element units here.
						play.setBounds((int) (cx - 51 * AppSettings.density / 2 / scale),
								(int) (cy - 51 * AppSettings.density / 2 / scale),
								(int) (cx + 51 * AppSettings.density / 2 / scale),
								(int) (cy + 51 * AppSettings.density / 2 / scale));
						play.draw(canvas);
					}
					
					// Balances the single save made by whichever branch above ran.
					canvas.restore();
				} else {
					if (context != null
							&& (!(context instanceof FiiNote)
									|| ((FiiNote) context).mode != 3 && !asBackground
											&& !((FiiNote) context).readOnly)) {
						if (((e.color >> 24) & 0xff) > alphaThreshold) {
							applyPaint(e);
							canvas.drawPath(e.path, strokePaint);
						}
					} else {
						fillPaint.setColor(e.color);
						canvas.drawPath(e.path, fillPaint);
					}

					canvas.save();
					canvas.setMatrix(matrix);

					// The text stays 13 dp on screen at any zoom.
					textPaint.setTextSize(13 * AppSettings.density / scale);
					textPaint.getFontMetrics(fontMetrics);
					textPaint
							.setColor(Utils.isDarkColor(e.color) ? AppSettings.getInstance(null).lightTextColor
									: 0xff000000);

					String image_text;
					// Without a context, a null source leaves image_text null and no text is
					// drawn.
					if (context != null && e.source == null) {
						image_text = context.getString(R.string.tap_to_add_image);
					} else {
						image_text = e.source;
					}
					if (image_text != null) {
						// Places the baseline below the centre by half of (-descent - ascent),
						// with ascent negative, so the glyph box is centred vertically.
						canvas.drawText(image_text,
								(right + left) / 2, (bottom + top
										+ (-fontMetrics.descent) - fontMetrics.ascent) / 2,
								textPaint);
					}
					canvas.restore();
				}
			}
		}
	}
	
	@Override
	public final boolean hitTest(Bitmap mask, Element element, float x, float y, int viewWidth, int viewHeight) {
		PathShape shape = (PathShape) element;
		// The hit test uses only the mask pixel at the shape's bounding-box centre, passed to
		// isRedPixelAt together with the touch point.
		shape.path.computeBounds(bounds2, false);
		
		return this.isRedPixelAt(mask, bounds2.centerX(), bounds2.centerY(), x, y, viewWidth, viewHeight);
	}
	
	@Override
	public final void drawSelection(Context context, BrushRegistry tools, Canvas canvas, Element element, Path path, float s) {
		ImageElement e = (ImageElement) element;
		// The selection clears the element's area with clearPaint.
		canvas.drawPath(e.path, clearPaint);
	}
}
