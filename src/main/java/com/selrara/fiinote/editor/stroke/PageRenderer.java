/*
 * Renders a note's drawing layer and its rich text onto Android canvases for several outputs:
 * Android PdfDocument pages, PDFBox pages built from per-page bitmaps, one JPEG per page, a single
 * image file, list thumbnails, preview bitmaps, drawing snapshots and the editor's own page. The
 * paginated exporters share one recipe. They derive a scale from the page width and lay out the
 * whole text once. They then step a y offset down the content in page-sized slices that end on a
 * text line, drawing the background, rule lines, clipped graphics and that slice's text on each
 * page. When a page background or paper lines are wanted, a BackgroundDrawer paints them onto the
 * page while content goes onto a separate layer that is composited on top. Several methods change
 * shared static state (eraser paint colour, rule paint colours, AppSettings.rendering,
 * AppSettings.defaultSpacing and the scale field), so one call's settings are visible to any call
 * running at the same time.
 */
package com.selrara.fiinote.editor.stroke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import com.selrara.fiinote.android.FiiEditableFactory;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.brush.BrushRegistry;
import com.selrara.fiinote.brush.ImagePen;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.brush.model.ElementLayer;
import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.commonviews.BackgroundDrawer;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.export.PdfExporter;
import com.selrara.fiinote.alarm2.NoteMeta;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Static rendering helpers; the only field carries the scale chosen by createScaledBitmap over to
 * saveSnapshot.
 */
public final class PageRenderer {

	// scale chosen by the last successful createScaledBitmap call
	private static float scale;

	// PDF
	public static int addPdfPages(PdfDocument pdf, int pageNumber, int pageWidth, int pageHeight, Context context, NoteDocument note,
			float paddingPx, float paddingPt, float forcedWidthPt, boolean withBackground, boolean withPaperLines, boolean naturalPage) {

		// Appends as many PdfDocument pages as the content needs, numbering them from pageNumber,
		// and returns the number after the last page written. Each page canvas is scaled by
		// pdfScale, so all coordinates below are in pageWidth/pageHeight units. For example, with
		// paperSizes[2] = 850, pdfScale is 72 / 850 * 8.5 = 0.72.
		final float pdfScale = 72.0F / AppSettings.paperSizes[2] * 8.5F;

		final float fontScale = note.getFontScale(0);
		final float scale;

		// With a background image, the page width maps onto the image's own width w and the text
		// wraps at that width. Otherwise, the width mW that must fit between the horizontal
		// paddings is chosen below.
		if (note.document.background != null) {
			scale = pageWidth / note.document.background.w;
			forcedWidthPt = note.document.background.w;
		} else {
			final float mW;
			// Fixed paper: mW is the paper size selected in settings. A non-positive forcedWidthPt
			// falls back to mW; a positive one is replaced by the page line count times density
			// whenever that count is non-zero.
			if (!naturalPage) {
				mW = AppSettings.paperSizes[AppSettings.getInstance(context).paperIndex];
				if (forcedWidthPt <= 0.0F) {
					forcedWidthPt = mW;
				} else {
					final int c = note.getPageLineCount();
					forcedWidthPt = c != 0 ? c * AppSettings.density : forcedWidthPt;
				}
			} else {
				// Natural page: the text width becomes the line count times density when a count
				// is set, and mW widens to cover the drawing's right edge plus the top margin, so
				// the drawing's right side stays on the page.
				final int c = note.getPageLineCount();
				if (c != 0) {
					forcedWidthPt = c * AppSettings.density;
				}
				final float w = (note.document.right + note.getTopMargin() * AppSettings.density) * fontScale;
				mW = w < forcedWidthPt ? forcedWidthPt : w;
			}
			// Page pixels per note unit. For example, pageWidth 1240, paddingPx 20 and mW 600 give
			// scale = (1240 - 40) / 600 = 2.
			scale = (pageWidth - 2.0F * paddingPx) / mW;
		}

		// measure
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.linkColor = AppSettings.getInstance(null).linkColor;
		// Text is night foreground when isParagraphIndented is true and black otherwise; its size
		// is 22 units scaled by font scale and density.
		paint.setColor(note.isParagraphIndented() ? AppSettings.getInstance(null).nightForeground : Color.BLACK);
		paint.setTextSize(22.0F * fontScale * AppSettings.density);
		paint.setTypeface(note.getTypeface());

		int textHeight;
		StaticLayout textLayout;

		// The whole text is laid out once at the wrap width minus the scaled top margin, and its
		// height decides how many pages the text spans. The line height is put on the text before
		// layout.
		if (note.text != null) {
			note.text.setLineHeight(FiiEditableFactory.lineHeight);

			textLayout = MyStaticLayout.newStaticLayout(note.text, paint, (int) (forcedWidthPt - note.getTopMargin() * fontScale * AppSettings.density),
							Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, note.rtl);
			textHeight = textLayout.getHeight();
		} else {
			textLayout = null;
			textHeight = 0;
		}

		final float spacing;
		// Pages over a background image get no spacing. Otherwise spacing is one line step in page
		// pixels, split half above and half below the content area.
		if (note.document.background != null) {
			spacing = 0.0F;
		} else {
			spacing = 29.2F * fontScale * AppSettings.density * scale;
		}

		// Usable content height per page in page pixels. For example, pageHeight 1754, spacing
		// 58.4 and paddingPt 40 give (int) (1754 - 58.4 - 80) = 1615.
		final float pageContentHeight = (int) (pageHeight - spacing - 2.0F * paddingPt);

		// lineLeft is the first text line's offset and lineWidth the line pitch, both in note
		// units. They are built exactly as drawRuleLines builds ls and ls2 before scaling, so page
		// breaks computed from them fall on rule lines.
		final int lineLeft = (int) (29.2F * AppSettings.density * fontScale + 0.5F);
		final int lineWidth = (int) ((int) (29.2F * AppSettings.density * fontScale + 0.5F) * AppSettings.scaleSteps[note.getBulletStyle()] + 0.5F);

		// graphicsHeight and textHeight are in note units; the loop multiplies them by scale to
		// compare them with y, which is in page pixels.
		final float graphicsHeight = note.document.bottom * fontScale;

		final int pageHeightForPdf = (int) (graphicsHeight > textHeight ? graphicsHeight : textHeight);

		// draw
		AppSettings.rendering = true;
		// AppSettings.rendering stays true for the whole export, and the finally block clears it
		// even when drawing throws.
		try {
			BackgroundDrawer bgDrawer;

			// A BackgroundDrawer is built when the page background is wanted, or when paper lines
			// are wanted, the note has no background image and spacing mode 1 is off. Otherwise
			// pages are just filled with the note colour.
			if (!withBackground && (!withPaperLines || note.document.background != null || note.isSpacingMode(1))) {
				bgDrawer = null;
			} else {
				bgDrawer = new BackgroundDrawer();
				// With fontColor 0, the background settings come from the note's metadata;
				// otherwise they come from the note's own font fields. Either way, the smaller
				// page side is passed in.
				if (note.fontColor == 0) {
					NoteMeta noteMeta = note.getInfo();
					bgDrawer.setBackground(context, noteMeta.bgColor, noteMeta.author, noteMeta.textSize,
									Math.min(pageWidth, pageHeight), note.isParagraphIndented());
				} else {
					bgDrawer.setBackground(context, note.fontSize, note.fontFamily, note.fontColor,
									Math.min(pageWidth, pageHeight), note.isParagraphIndented());
				}
			}

			final int bgColor = note.getBackgroundColor();

			final Path path = new Path();
			final Rect pageRect = new Rect();

			int y = 0;
			// Each pass emits one page covering page pixels y to nextY. The loop stops once y
			// reaches the taller of graphics and text, so empty content yields no page and a
			// background-image note yields at most one.
			while (y < pageHeightForPdf * scale) {
				// The post-increment keeps pageNumber pointing at the next free number for the
				// following page and for the return value.
				PdfDocument.Page page = pdf.startPage(new PdfDocument.PageInfo.Builder((int) (pageWidth * pdfScale),
								(int) (pageHeight * pdfScale), pageNumber++).create());
				Canvas canvas = page.getCanvas();

				// page background and paper lines
				canvas.scale(pdfScale, pdfScale);

				if (bgDrawer == null) {
					canvas.drawColor(bgColor);
				} else {
					if (withBackground) {
						bgDrawer.draw(canvas, pageWidth, pageHeight);
					} else {
						canvas.drawColor(bgColor);
					}

					// Rules are clipped to the padded area. Passing startY = y shifts the pattern
					// so lines continue across page breaks instead of restarting at each page top.
					if (withPaperLines) {
						canvas.save();
						canvas.clipRect(paddingPx, paddingPt, pageWidth - paddingPx, pageHeight - paddingPt);
						drawRuleLines(note, canvas, paddingPx, paddingPt + spacing / 2.0F, pageWidth - paddingPx, pageHeight - paddingPt
										+ spacing / 2.0F, fontScale * scale, true, 0.0F, y);
						canvas.restore();
					}
				}

				// draw graphics and text
				if (note.document.background == null) {
					// Moves the origin to the content area: the left padding plus the scaled top
					// margin horizontally, and the top padding plus half the spacing vertically.
					canvas.translate(note.getTopMargin() * fontScale * AppSettings.density * scale + paddingPx, spacing / 2.0F + paddingPt);
				}

				int nextY = (int) (y + pageContentHeight);
				Rect textRect;
				if (note.document.background == null) {
					// end the page on a whole text line
					nextY = (int) ((int) ((int) ((nextY / scale - lineLeft) / lineWidth) * lineWidth + lineLeft + 0.5F) * scale + 0.5F);
					if (textLayout != null) {
						// Once y is past the text, textLayout is dropped, so every later page
						// draws graphics only.
						if (y >= textHeight * scale) {
							textRect = null;
							textLayout = null;
						} else {
							// textRect is this page's band of the laid-out text in note units,
							// shrunk by half the spacing at each end.
							textRect = new Rect(0, (int) (y / scale + spacing / 2.0F / scale), (int) forcedWidthPt,
											(int) (nextY / scale - spacing / 2.0F / scale));
						}
					} else {
						textRect = null;
					}
				} else {
					textRect = null;
				}

				// Graphics are drawn only while this page still overlaps the drawing. The canvas
				// is shifted up by y, scaled, and clipped to the band y..nextY, so content
				// belonging to neighbouring pages stays off this one.
				if (y < graphicsHeight * scale) {
					canvas.save();
					canvas.translate(0.0F, -y);
					canvas.scale(scale, scale);
					if (note.document.background == null) {
						// The left clip edge is negative by the scaled top margin because the
						// origin already sits right of the margin; the right edge is the padded
						// page width in note units.
						canvas.clipRect(-note.getTopMargin() * fontScale * AppSettings.density, y / scale,
										(pageWidth - 2.0F * paddingPx) / scale, nextY / scale);
					} else {
						canvas.clipRect(0.0F, y / scale, pageWidth / scale, nextY / scale);
					}
					ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, canvas, path,
							fontScale, note, pageRect, note.document.background != null, withBackground);
					canvas.restore();
				}

				if (textLayout != null) {
					canvas.save();
					canvas.scale(scale, scale);

					if (textRect != null) {
						// lay out only the lines that fall on this page
						int top = 0;
						// The band is clamped to the laid-out text. Then the lines from the one
						// containing top to the one containing bottom are copied and laid out
						// again. The copy starts at the top of the content area, so no vertical
						// shift is applied here.
						int bottom = textLayout.getLineTop(textLayout.getLineCount());
						if (textRect.top > 0) {
							top = textRect.top;
						}
						if (textRect.bottom < bottom) {
							bottom = textRect.bottom;
						}
						final int firstLine = textLayout.getLineForVertical(top);
						final int lastLine = textLayout.getLineForVertical(bottom);
						final int start = textLayout.getLineStart(firstLine);
						// getLineStart(lastLine + 1) is the end offset of lastLine, so the copied
						// range includes that whole line.
						final int end = textLayout.getLineStart(lastLine + 1);
						FiiSpannableStringBuilder fullText = note.text;
						note.isParagraphIndented();
						FiiSpannableStringBuilder text = SpanUtils.copy(fullText, start, end, note.category, note.noteName, fontScale);
						// The copied text needs its own line height because it is laid out anew
						// below.
						text.setLineHeight(FiiEditableFactory.lineHeight);

						MyStaticLayout.newStaticLayout(text, paint, (int) (forcedWidthPt - note.getTopMargin() * fontScale * AppSettings.density),
										Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, note.rtl).draw(canvas);
					} else {
						// textRect is null here only for background-image notes, which get the
						// full layout on their single page.
						textLayout.draw(canvas);
					}

					canvas.restore();
				}

				pdf.finishPage(page);

				// A background-image note exports a single page, the size of its image.
				if (note.document.background != null) {
					break;
				}

				y = nextY;
			}

			// The drawer's bitmap is released only after the loop, because every page reuses it.
			if (bgDrawer != null) {
				bgDrawer.releaseBitmap();
			}

			return pageNumber;
		} finally {
			AppSettings.rendering = false;
		}
	}

	/**
	 * Allocates an ARGB_8888 bitmap of w×h plus extra pixels on each side. It starts at full scale
	 * and halves the scale after each failed allocation, for at most 20 tries, leaving the factor
	 * it used in the static scale field. For example, a 4000×3000 request with extra 10 that fails
	 * once is retried as 2020×1520 at scale 0.5. Non-positive sizes, or 20 failures, return null.
	 */
	private static Bitmap createScaledBitmap(int w, int h, int extra) {
		if (w > 0 && h > 0) {
			scale = 1.0F;

			// halve the scale on every failed allocation
			int niter = 0;
			while (niter < 20) {
				try {
					return Bitmap.createBitmap((int) (w * scale) + extra * 2, (int) (h * scale) + extra * 2, Bitmap.Config.ARGB_8888);
				} catch (Throwable e) {
					scale /= 2.0F;
					niter++;
				}
			}
		}
		return null;
	}

	/**
	 * Prepares bgDrawer for a page the size of source and allocates a blank ARGB_8888 layer of the
	 * same size for page content. Callers paint the background onto source and later composite
	 * this layer over it. If allocation fails, the drawer's bitmap is released and null is
	 * returned; callers then draw straight onto source with no drawer.
	 */
	private static Bitmap createMatchingBitmap(Context context, BackgroundDrawer bgDrawer, NoteDocument journal, Bitmap source) {

		final Bitmap b;
		if (journal.fontColor == 0) {
			NoteMeta noteMeta = journal.getInfo();
			bgDrawer.setBackground(context, noteMeta.bgColor, noteMeta.author, noteMeta.textSize,
							source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight(), journal.isParagraphIndented());
		} else {
			bgDrawer.setBackground(context, journal.fontSize, journal.fontFamily, journal.fontColor,
							source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight(),
							journal.isParagraphIndented());
		}
		try {
			b = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		} catch (Throwable e) {
			bgDrawer.releaseBitmap();
			return null;
		}

		return b;
	}

	// THUMBNAILS
	public static Bitmap drawThumbnail(Context context, NoteDocument note, Bitmap target, int foreground, boolean letter,
			boolean forViewer, int screenWidth) {

		// Encoded notes show no content: an existing target is just filled with foreground, and a
		// null target stays null.
		if (note.encoded) {
			if (target != null) {
				target.eraseColor(foreground);
			}
			return target;
		}

		final float pad = 5.0F * AppSettings.density;

		FiiSpannableStringBuilder textRaw = note.text;
		// Text over 1000 characters is cut to its first 500, and only those appear in the
		// thumbnail.
		if (textRaw != null && textRaw.length() > 1000) {
			textRaw = (FiiSpannableStringBuilder) textRaw.subSequence(0, 500);
		}

		final ElementLayer drawingGraph = note.document;
		final float fontScale = note.getFontScale(0);
		final int topMargin = note.getTopMargin();

		final String category = note.category;
		final String noteName = note.noteName;

		// first attached image, else the page background
		File imageFile = null;
		// The first type-9 element with a source and a non-zero size whose file is found wins.
		// Group children are searched one level deep, and the labelled break leaves both loops at
		// once.
		search:
		for (Element element = (Element) drawingGraph.head; element != null; element = (Element) element.next) {
			if (element.type == 9 && ((ImageElement) element).source != null
							&& ((ImageElement) element).width != 0 && ((ImageElement) element).height != 0) {
				imageFile = ImagePen.findImageFile(category, noteName,
						ImageElement.getFilePart(((ImageElement) element).source));
				if (imageFile != null) {
					// When the file for an image element is not found, the search moves on to
					// later elements.
					break;
				}
			} else if (element instanceof GroupElement) {
				for (Element child : ((GroupElement) element).children) {
					if (child.type == 9 && ((ImageElement) child).source != null
									&& ((ImageElement) child).width != 0 && ((ImageElement) child).height != 0) {
						imageFile = ImagePen.findImageFile(category, noteName,
								ImageElement.getFilePart(((ImageElement) child).source));
						if (imageFile != null) {
							break search;
						}
					}
				}
			}
		}

		// If no attached image is found, the page background file is used instead, but only when
		// it exists on disk.
		if (imageFile == null && drawingGraph.background != null) {
			imageFile = new File(NoteDocument.getAttachmentDir(category, noteName) + drawingGraph.background.fileSuffix);
			if (!imageFile.exists()) {
				imageFile = null;
			}
		}

		if (imageFile != null) {
			// The second size argument is 360 dp worth of pixels when thumbnailSize is unset, and
			// a third of thumbnailSize otherwise.
			final CachedBitmap cached = BitmapCache.decodeFile(imageFile, Integer.MAX_VALUE,
					(int) (AppSettings.thumbnailSize == 0 ? 120.0F * AppSettings.density * 3.0F : AppSettings.thumbnailSize / 3), 1);
			if (cached != null) {
				try {
					float scale;
					int bHeight = cached.bitmap.getHeight();
					int bWidth;
					// Images shorter than 80 dp keep scale 1 and are cropped to at most 120 dp
					// wide; taller images are scaled to exactly 80 dp high. For example, at
					// density 2 a 600×400 decode gets scale 160 / 400 = 0.4, width min(240, 240) =
					// 240 and height 160.
					if (bHeight < (int) (80.0F * AppSettings.density)) {
						bWidth = Math.min((int) (120.0F * AppSettings.density), cached.bitmap.getWidth());
						scale = 1.0F;
					} else {
						scale = 80.0F * AppSettings.density / bHeight;
						bWidth = Math.min((int) (120.0F * AppSettings.density), (int) (cached.bitmap.getWidth() * scale));
						bHeight = (int) (80.0F * AppSettings.density);
					}

					// The caller's bitmap is reused when its size already matches. Otherwise it is
					// recycled and replaced, so callers must keep the returned bitmap rather than
					// the one they passed in.
					if (target == null || target.getWidth() != bWidth || target.getHeight() != bHeight) {
						if (target != null) {
							target.recycle();
						}

						try {
							target = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
						} catch (Throwable e) {
							// When this returns null, the bitmap passed in has already been
							// recycled, and the finally block still recycles the decoded image.
							return null;
						}
					}
					target.eraseColor(foreground);
					Canvas canvas = new Canvas(target);

					canvas.save();
					canvas.scale(scale, scale);
					canvas.drawBitmap(cached.bitmap, Paints.matrix, Paints.blurPaint);
					canvas.restore();
				} finally {
					// The decoded bitmap is recycled on every path; only the pixels copied onto
					// target remain.
					cached.bitmap.recycle();
				}
			}
			// Image thumbnails end here; if decoding fails, target is returned unchanged, possibly
			// null.
			return target;
		}

		// Text and drawing thumbnails use a fixed 120×80 dp bitmap, recreated only when the size
		// differs.
		if (target == null || target.getWidth() != (int) (120.0F * AppSettings.density)
						|| target.getHeight() != (int) (80.0F * AppSettings.density)) {
			if (target != null) {
				target.recycle();
			}

			try {
				target = Bitmap.createBitmap((int) (120.0F * AppSettings.density), (int) (80.0F * AppSettings.density), Bitmap.Config.ARGB_8888);
			} catch (Throwable e) {
				return null;
			}
		}
		target.eraseColor(foreground);

		Canvas canvas = new Canvas(target);

		// For the viewer, the editor's own background is drawn first at the editor's size; this
		// path requires context to be a FiiNote.
		if (forViewer) {
			((FiiNote) context).bgView.background.draw(canvas, ((FiiNote) context).editor.getWidth(),
					((FiiNote) context).editor.getHeight());
		}

		final boolean previewRtl = note.rtl;
		final Typeface typeface = note.getTypeface();

		// Text counts as present when it is non-empty and findParagraphStart on its last character
		// returns zero or more.
		if (textRaw != null && textRaw.length() > 0
				&& SpanUtils.findParagraphStart((SpannableStringBuilder) textRaw, textRaw.length() - 1) + 1 > 0) {

			// Text plus drawing: the drawing is drawn first, offset by the top margin and the
			// padding, and the text is drawn over it.
			if (!drawingGraph.isEmpty()) {
				canvas.save();
				canvas.translate(topMargin * AppSettings.density + pad, pad);
				ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, canvas, new Path(), fontScale, note,
						new Rect(), false, true);
				canvas.restore();

				Layout layout;
				// In letter mode with a FiiNoteBase context, the editor's live layout is reused.
				// Otherwise a layout is built at the screen width minus 28 dp, so lines wrap as on
				// screen and the thumbnail shows their top-left part.
				if (letter && context instanceof FiiNoteBase) {
					layout = ((FiiNoteBase) context).editor.getLayout();
				} else {
					layout = null;
				}

				if (layout == null) {
					final int w = (int) (screenWidth - 28.0F * AppSettings.density);

					TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Paints.colorFg);
					paint.linkColor = AppSettings.getInstance(null).linkColor;
					paint.setTextSize(22.0F * fontScale * AppSettings.density);
					paint.setTypeface(typeface);

					// The line height is set only when the text has none, leaving any existing
					// value in place.
					if (textRaw.getLineHeight() == null) {
						textRaw.setLineHeight(FiiEditableFactory.lineHeight);
					}

					layout = MyStaticLayout.newStaticLayout(textRaw, paint, w, Layout.Alignment.ALIGN_NORMAL,
									AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, previewRtl);
				}

				canvas.translate(pad, pad);
				canvas.translate(topMargin * AppSettings.density * fontScale, 0.0F);
				layout.draw(canvas);
				return target;
			}

			// Text only: the text wraps at the thumbnail width minus the padding on both sides.
			final TextPaint p = new TextPaint();
			p.linkColor = AppSettings.getInstance(null).linkColor;
			p.setColor(Paints.colorFg);
			p.setTextSize(22.0F * fontScale * AppSettings.density);
			p.setTypeface(typeface);

			if (textRaw.getLineHeight() == null) {
				textRaw.setLineHeight(FiiEditableFactory.lineHeight);
			}

			Layout layout = MyStaticLayout.newStaticLayout(textRaw, p, (int) (120.0F * AppSettings.density - 2.0F * pad),
							Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, previewRtl);
			canvas.translate(pad, pad);
			layout.draw(canvas);
			return target;
		}

		// graphics only: fit the drawing into the thumbnail
		canvas.save();

		// Graphics only: the drawing's bounds are scaled into the padded thumbnail, clamped
		// between 0.1 and 1, and centred. For example, at density 2 (pad 10, area 220×140), bounds
		// 0..440 by 0..140 give scale min(0.5, 1) = 0.5, tX = (220 - 220) / 2 = 0 and tY = (140 -
		// 70) / 2 = 35.
		float scale;
		float tX, tY;

		if (drawingGraph.right > drawingGraph.left && drawingGraph.bottom > drawingGraph.top) {
			scale = Math.min((120.0F * AppSettings.density - 2.0F * pad) / (drawingGraph.right - drawingGraph.left),
							(80.0F * AppSettings.density - 2.0F * pad) / (drawingGraph.bottom - drawingGraph.top));

			if (scale > 1.0F) {
				scale = 1.0F;
			} else if (scale < 0.1F) {
				scale = 0.1F;
			}

			tX = (120.0F * AppSettings.density - 2.0F * pad - (drawingGraph.right + drawingGraph.left) * scale) / 2.0F;
			tY = (80.0F * AppSettings.density - 2.0F * pad - (drawingGraph.top + drawingGraph.bottom) * scale) / 2.0F;
		} else {
			// Empty or inverted bounds draw at the origin with no scaling.
			scale = 1.0F;
			tX = 0.0F;
			tY = 0.0F;
		}

		canvas.translate(pad + tX, pad + tY);
		canvas.scale(scale, scale);

		ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, canvas, new Path(), 1.0F, note,
					new Rect(), false, true);
		canvas.restore();
		return target;
	}

	public static Bitmap createPreviewBitmap(Context context, NoteDocument journal, FiiSpannableStringBuilder editable, int width,
			int height, int padding, float minScale, boolean nightMode) {

		// Builds a preview bitmap whose padded area stays near a fixed pixel budget. It returns
		// null for encoded notes, for notes with neither text nor drawing, and when allocation
		// fails.
		if (journal.encoded) {
			return null;
		}

		if ((editable == null || editable.length() == 0) && journal.document.isEmpty()) {
			return null;
		}

		// For example, width 1000, height 1000 and padding 0 give 960 * sqrt(0.5 / 1e6) ≈ 0.679, a
		// 679×679 bitmap of about 960² / 2 pixels. The cap below keeps minScale *
		// areaScaleRelative at or under 1.
		float areaScaleRelative = (float) (960.0 * Math.sqrt(0.5F / ((width + padding) * (height + padding))));

		if (areaScaleRelative > 1.0F / minScale) {
			areaScaleRelative = 1.0F / minScale;
		}

		int w = (int) (width * areaScaleRelative);
		int h = (int) (height * areaScaleRelative);
		int pad = (int) (padding * areaScaleRelative);

		float scale = minScale * areaScaleRelative;

		Bitmap b;
		try {
			// ARGB_4444 stores two bytes per pixel instead of four, at reduced colour depth.
			b = Bitmap.createBitmap(w + pad, h + pad, Bitmap.Config.ARGB_4444);
		} catch (Throwable e) {
			return null;
		}

		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		if (nightMode) {
			paint.setColor(AppSettings.getInstance(null).nightForeground);
		} else {
			paint.setColor(Color.BLACK);
		}

		// The font scale is capped at 1, so large note fonts do not enlarge preview text.
		float fontScale = Math.min(1.0F, journal.getFontScale(0));

		paint.linkColor = AppSettings.getInstance(null).linkColor;

		paint.setTypeface(journal.getTypeface());

		// Text size uses density2 rather than density; the drawing below is scaled by density2 /
		// density to match it.
		paint.setTextSize(22.0F * fontScale * AppSettings.density2);

		Canvas canvas = new Canvas(b);

		if (editable != null && editable.length() > 0) {
			if (journal.document.isEmpty()) {
				// Text only: the wrap width w / scale makes the scaled text fill the bitmap width.
				canvas.translate(pad / 2, pad / 2);
				canvas.scale(scale, scale);

				editable.setLineHeight(FiiEditableFactory.lineHeight);

				MyStaticLayout.newStaticLayout(editable, paint, (int) (w / scale), Layout.Alignment.ALIGN_NORMAL,
								AppSettings.scaleSteps[journal.getBulletStyle()], 0.0F, false, journal.rtl).draw(canvas);
			} else {
				// Text plus drawing: the origin moves right by the scaled top margin, and the text
				// wraps in the remaining width.
				canvas.translate(pad / 2 + journal.getTopMargin() * fontScale * AppSettings.density2 * scale, pad / 2);
				canvas.scale(scale, scale);

				editable.setLineHeight(FiiEditableFactory.lineHeight);

				canvas.save();
				canvas.scale(AppSettings.density2 / AppSettings.density, AppSettings.density2 / AppSettings.density);
				ElementLayer.drawDocument(context, BrushRegistry.THIRD_INSTANCE, canvas, new Path(), fontScale, journal, new Rect(), false, true);
				canvas.restore();

				StaticLayout staticLayout = MyStaticLayout.newStaticLayout(editable,
								paint,
								(int) (w / scale - journal.getTopMargin()
												* fontScale
												* AppSettings.density2),
								Layout.Alignment.ALIGN_NORMAL,
								AppSettings.scaleSteps[journal.getBulletStyle()], 0.0F,
								false, journal.rtl);

				staticLayout.draw(canvas);
			}
		} else {
			float t1, tx, ty;
			// Drawing only: the longer side of the bounds is fitted to the matching bitmap side,
			// clamped to 0.5..1 of the base scale, and then centred. For example, w = 600, scale
			// 0.5 and a bounds width of 2000 (wider than tall) give t1 = 600 / 0.5 / 2000 = 0.6.
			if (journal.document.right > journal.document.left && journal.document.bottom > journal.document.top) {
				if (journal.document.right - journal.document.left > journal.document.bottom - journal.document.top) {
					t1 = w / scale / (journal.document.right - journal.document.left);
				} else {
					t1 = h / scale / (journal.document.bottom - journal.document.top);
				}

				if (t1 > 1.0F) {
					t1 = 1.0F;
				} else if (t1 < 0.5F) {
					t1 = 0.5F;
				}

				tx = (w - (journal.document.right + journal.document.left) * t1 * scale) / 2.0F;
				ty = (h - (journal.document.bottom + journal.document.top) * t1 * scale) / 2.0F;
			} else {
				t1 = 1.0F;
				tx = 0.0F;
				ty = 0.0F;
			}

			canvas.translate(pad / 2 + tx, ty + pad / 2);
			canvas.scale(t1 * scale, t1 * scale);

			ElementLayer.drawDocument(context, BrushRegistry.THIRD_INSTANCE, canvas, new Path(), 1.0F, journal, new Rect(), false, true);
		}

		return b;
	}

	// VIEWER
	private static ThumbnailBitmap createMatchingThumbnail(Context context, BackgroundDrawer bgDrawer, NoteDocument journal, ThumbnailBitmap source) {
		// Counterpart of createMatchingBitmap for ThumbnailBitmap; the new layer keeps the
		// source's watermark flag.
		final ThumbnailBitmap b;
		if (journal.fontColor == 0) {
			NoteMeta noteMeta = journal.getInfo();
			bgDrawer.setBackground(context, noteMeta.bgColor, noteMeta.author, noteMeta.textSize,
							source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight(), journal.isParagraphIndented());
		} else {
			bgDrawer.setBackground(context, journal.fontSize, journal.fontFamily, journal.fontColor,
							source.getWidth() < source.getHeight() ? source.getWidth() : source.getHeight(),
							journal.isParagraphIndented());
		}
		try {
			b = ThumbnailBitmap.create(source.getWidth(), source.getHeight(), source.isWatermarked());
		} catch (Throwable e) {
			bgDrawer.releaseBitmap();
			return null;
		}

		return b;
	}

	public static String renderToFile(Context context, NoteDocument note, File outputFile, ThumbnailBitmap bitmap,
			float paddingPx, StaticLayout textLayout, float contentScale, float contentTop,
			boolean withBackground, boolean withPaperLines, boolean drawBackground, boolean forEditor) {
		// Renders the note once into bitmap, using the caller's textLayout, contentScale and
		// contentTop, and optionally saves it. It returns the saved file's path, or null when
		// outputFile is null or saving fails.
		final float noteScale = note.getFontScale(0);
		final Path path = new Path();

		BackgroundDrawer bgDrawer;
		ThumbnailBitmap tmpBitmap;

		// A separate layer is used only when drawBackground is set and either the background, or
		// paper lines on a note with no background image and spacing mode 1 off, are wanted. If
		// the layer cannot be allocated, everything is drawn straight onto bitmap with no
		// background.
		if (drawBackground && (withBackground || withPaperLines && note.document.background == null
								&& !note.isSpacingMode(1))) {
			bgDrawer = new BackgroundDrawer();
			tmpBitmap = createMatchingThumbnail(context, bgDrawer, note, bitmap);
			if (tmpBitmap == null) {
				bgDrawer = null;
				tmpBitmap = bitmap;
			}
		} else {
			bgDrawer = null;
			tmpBitmap = bitmap;
		}

		final float pad = paddingPx * contentScale;
		final float scrollX;
		final float scrollY;

		// Drawing-only notes are cropped to their bounds. These scroll offsets are passed to
		// drawRuleLines so the lines shift by the same amount as the content translated below.
		if (!note.document.isEmpty() && (note.text == null || note.text.length() <= 0)) {
			scrollX = note.document.left * noteScale * contentScale;
			scrollY = note.document.top * noteScale * contentScale - paddingPx * contentScale + contentTop * contentScale;
		} else {
			scrollX = 0.0F;
			scrollY = 0.0F;
		}

		if (bgDrawer == null) {
			// For the editor with no background, a checkerboard is painted. For example, at
			// density 2 the squares are 80 px: the first loop fills x = 80, 240, … on rows 0, 160,
			// …, and the second fills x = 0, 160, … on rows 80, 240, ….
			if (forEditor && !drawBackground) {
				// checkerboard behind a transparent image
				final boolean night = note.isParagraphIndented();
				final int c;
				if (night) {
					c = Color.BLACK;
				} else {
					c = Color.WHITE;
				}
				tmpBitmap.getBitmap().eraseColor(c);
				// The eraser paints in the base colour set here, so erased areas show that colour.
				BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(c);
				Paints.solidFillPaint.setColor(night ? 0xFF282828 : 0xFFD0D0D0);
				final Canvas g = new Canvas(tmpBitmap.getBitmap());
				final int w = (int) (40.0F * AppSettings.density);
				final int w2 = tmpBitmap.getWidth();
				final int h2 = tmpBitmap.getHeight();
				for (int i = w; i < w2; i += w * 2) {
					for (int j = 0; j < h2; j += w * 2) {
						g.drawRect(i, j, i + w, j + w, Paints.solidFillPaint);
					}
				}

				for (int i = 0; i < w2; i += w * 2) {
					for (int j = w; j < h2; j += w * 2) {
						g.drawRect(i, j, i + w, j + w, Paints.solidFillPaint);
					}
				}
			} else {
				final int c;
				// Otherwise the bitmap is filled with the note colour, or left transparent when no
				// background is drawn, which is the case that saves as PNG.
				if (drawBackground) {
					c = note.getBackgroundColor();
				} else {
					c = Color.TRANSPARENT;
				}
				tmpBitmap.getBitmap().eraseColor(c);
				BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(c);
			}
		} else {
			// The background and rules go onto bitmap itself, while content goes onto tmpBitmap,
			// which is composited over bitmap afterwards. The drawer's bitmap is released as soon
			// as it has been painted, since only one image is made here.
			Canvas canvas = new Canvas(bitmap.getBitmap());

			if (withBackground) {
				bgDrawer.draw(canvas, tmpBitmap.getWidth(), tmpBitmap.getHeight());
			} else {
				bitmap.getBitmap().eraseColor(note.getBackgroundColor());
			}

			bgDrawer.releaseBitmap();

			// On the separate content layer, the eraser paints transparent.
			BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(Color.TRANSPARENT);
			if (withPaperLines) {
				canvas.save();
				canvas.clipRect(pad, paddingPx * contentScale, bitmap.getWidth() - pad, bitmap.getHeight() - paddingPx * contentScale);
				// The rule bounds are shifted by contentTop, matching the content translation, and
				// the indent line is drawn only when the note has both text and a drawing.
				drawRuleLines(note, canvas, pad, contentTop * contentScale, tmpBitmap.getWidth() - pad,
								tmpBitmap.getHeight() + contentTop * contentScale - paddingPx * contentScale * 2.0F, noteScale * contentScale,
								note.text != null && note.text.length() > 0 && !note.document.isEmpty(), scrollX, scrollY);
				canvas.restore();
			}
		}

		// draw graphics and text
		Canvas canvas = new Canvas(tmpBitmap.getBitmap());
		canvas.save();

		// Origin for the content: past the scaled top margin for text plus drawing, at the padding
		// for text only, and shifted by the drawing's bounds for drawing only.
		if (note.text != null && note.text.length() > 0 && !note.document.isEmpty()) {
			canvas.translate(note.getTopMargin() * noteScale * AppSettings.density * contentScale + pad, contentTop * contentScale);
		} else if (note.document.isEmpty()) {
			canvas.translate(pad, contentTop * contentScale);
		} else {
			canvas.translate(pad - note.document.left * noteScale * contentScale, paddingPx * contentScale
							- note.document.top * noteScale * contentScale);
		}

		canvas.scale(contentScale, contentScale);

		// The drawing layer is skipped when its bottom edge is not below zero.
		if (0.0F < note.document.bottom) {
			ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, canvas, path, noteScale,
					note, null, note.document.background != null, withBackground || !drawBackground);
		}

		if (textLayout != null) {
			textLayout.draw(canvas);
		}

		canvas.restore();

		// The watermark is applied to the content layer before compositing.
		tmpBitmap.drawWatermark(context);

		// With a separate layer, the content is drawn over bitmap and the layer is recycled;
		// without one, the content is already on bitmap.
		if (bgDrawer != null) {
			new Canvas(bitmap.getBitmap()).drawBitmap(tmpBitmap.getBitmap(), Paints.matrix, Paints.blurPaint);
			tmpBitmap.getBitmap().recycle();
		} else {
			bitmap = tmpBitmap;
		}

		if (outputFile != null) {
			// The last four characters of the output name are dropped as its extension, so
			// "page.jpg" gives base "page". getUniqueFile then picks a free name ending in .jpg
			// when a background is drawn and .png otherwise.
			final String baseName = outputFile.getName().substring(0, outputFile.getName().length() - 4);
			File file = CommonUtils.getUniqueFile(outputFile.getParentFile().getAbsolutePath(), baseName, drawBackground ? ".jpg" : ".png");

			// PNG is requested only for output without a background; null leaves the format choice
			// to saveBitmap.
			if (BitmapCache.saveBitmap(bitmap.getBitmap(), file, drawBackground ? null : Bitmap.CompressFormat.PNG)) {
				// File.setReadable(readable, ownerOnly) exists from API level 9; passing false for
				// ownerOnly makes the file readable by all users.
				if (Build.VERSION.SDK_INT >= 9) {
					file.setReadable(true, false);
				}
				return file.getAbsolutePath();
			}
		}

		return null;
	}

	public static LinkedList<String> renderPagesToFiles(Context context, NoteDocument note, File file, Bitmap sourceBitmap,
			float paddingPx, float paddingPt, float forcedWidthPt, boolean withBackground, boolean withPaperLines, boolean saveSingleFile,
			boolean naturalPage) {

		// Splits the note into page-sized JPEG files next to file, reusing sourceBitmap for every
		// page, and returns their paths, or null when none was saved. Scale, spacing and
		// line-aligned breaks are computed exactly as in addPdfPages, with the page size taken
		// from sourceBitmap.
		String baseName = file.getName().substring(0, file.getName().length() - 4);
		File folder = file.getParentFile();

		LinkedList<String> list = new LinkedList<>();

		final float pageWidth = sourceBitmap.getWidth();
		final float pageHeight = sourceBitmap.getHeight();

		final float fontScale = note.getFontScale(0);
		final float scale;

		if (note.document.background != null) {
			scale = pageWidth / note.document.background.w;
			forcedWidthPt = note.document.background.w;
		} else {
			final float mW;
			if (!naturalPage) {
				mW = AppSettings.paperSizes[AppSettings.getInstance(context).paperIndex];
				if (forcedWidthPt <= 0.0F) {
					forcedWidthPt = mW;
				} else {
					final int c = note.getPageLineCount();
					forcedWidthPt = c != 0 ? c * AppSettings.density : forcedWidthPt;
				}
			} else {
				final int c = note.getPageLineCount();
				if (c != 0) {
					forcedWidthPt = c * AppSettings.density;
				}
				final float w = (note.document.right + note.getTopMargin() * AppSettings.density) * fontScale;
				mW = w < forcedWidthPt ? forcedWidthPt : w;
			}
			scale = (pageWidth - 2.0F * paddingPx) / mW;
		}

		// measure
		final float spacing;
		if (note.document.background != null) {
			spacing = 0.0F;
		} else {
			spacing = 29.2F * fontScale * AppSettings.density * scale;
		}

		final float pageContentHeight = (int) (pageHeight - spacing - 2.0F * paddingPt);

		final int lineLeft = (int) (29.2F * AppSettings.density * fontScale + 0.5F);
		final int lineWidth = (int) ((int) (29.2F * AppSettings.density * fontScale + 0.5F) * AppSettings.scaleSteps[note.getBulletStyle()] + 0.5F);

		StaticLayout textLayout = null;
		int textHeight;

		// Text paint and layout match addPdfPages, so page breaks fall on the same lines.
		if (note.text != null) {
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.linkColor = AppSettings.getInstance(null).linkColor;
			paint.setColor(note.isParagraphIndented() ? AppSettings.getInstance(null).nightForeground : Color.BLACK);
			paint.setTextSize(22.0F * fontScale * AppSettings.density);
			paint.setTypeface(note.getTypeface());

			note.text.setLineHeight(FiiEditableFactory.lineHeight);

			textLayout = MyStaticLayout
							.newStaticLayout(note.text, paint, (int) (forcedWidthPt - note.getTopMargin() * fontScale * AppSettings.density),
											Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, note.rtl);
			textHeight = textLayout.getHeight();
		} else {
			textHeight = 0;
		}

		final float graphicsHeight = note.document.bottom * fontScale;

		final int pageHeightForJpegs = (int) (graphicsHeight > textHeight ? graphicsHeight : textHeight);

		BackgroundDrawer bgDrawer;
		Bitmap tmpBitmap;

		// Same drawer condition as addPdfPages; if the layer cannot be allocated, the export
		// continues without background or rules.
		if (!withBackground && (!withPaperLines || note.document.background != null || note.isSpacingMode(1))) {
			bgDrawer = null;
			tmpBitmap = sourceBitmap;
		} else {
			bgDrawer = new BackgroundDrawer();
			tmpBitmap = createMatchingBitmap(context, bgDrawer, note, sourceBitmap);
			if (tmpBitmap == null) {
				bgDrawer = null;
				tmpBitmap = sourceBitmap;
			}
		}

		final int bgColor = note.getBackgroundColor();

		// The eraser paints with the note colour when drawing straight on the page, and paints
		// transparent on the separate layer.
		if (bgDrawer == null) {
			BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(bgColor);
		} else {
			BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(Color.TRANSPARENT);
		}

		// ClipOverrideCanvas lets the full text layout be drawn while limited to textRect. The
		// content-area translation is applied once here, and each page's own transforms are undone
		// by save/restore.
		ClipOverrideCanvas pageCanvas = new ClipOverrideCanvas(tmpBitmap);
		if (note.document.background == null) {
			pageCanvas.translate(note.getTopMargin() * fontScale * AppSettings.density * scale + paddingPx, spacing / 2.0F + paddingPt);
		}

		final Path path = new Path();
		final Rect pageRect = new Rect();

		int y = 0;

		while (y < pageHeightForJpegs * scale) {

			// Without a drawer, the one shared bitmap is cleared to the note colour before each
			// page.
			if (bgDrawer == null) {
				tmpBitmap.eraseColor(bgColor);
			} else {
				// With a drawer, the background and rules are repainted onto sourceBitmap for each
				// page, since it was cleared after the previous save.
				Canvas canvas = new Canvas(sourceBitmap);

				if (withBackground) {
					bgDrawer.draw(canvas, tmpBitmap.getWidth(), tmpBitmap.getHeight());
				} else {
					sourceBitmap.eraseColor(bgColor);
				}

				if (withPaperLines) {
					canvas.save();
					canvas.clipRect(paddingPx, paddingPt, sourceBitmap.getWidth() - paddingPx, sourceBitmap.getHeight() - paddingPt);
					drawRuleLines(note, canvas, paddingPx, paddingPt + spacing / 2.0F, pageWidth - paddingPx, spacing / 2.0F + pageHeight - paddingPt,
									fontScale * scale, true, 0.0F, y);
					canvas.restore();
				}
			}

			// draw graphics and text
			pageCanvas.save();
			// Shifts content up by y so this page's band starts at the top of the content area.
			pageCanvas.translate(0.0F, -y);

			int nextY = (int) (y + pageContentHeight);
			Rect textRect;
			if (note.document.background == null) {
				// end the page on a whole text line
				nextY = (int) ((int) ((int) ((nextY / scale - lineLeft) / lineWidth) * lineWidth + lineLeft + 0.5F) * scale + 0.5F);
				if (textLayout != null) {
					if (y >= textHeight * scale) {
						textRect = null;
						textLayout = null;
					} else {
						textRect = new Rect(0, (int) (y / scale + spacing / 2.0F / scale), (int) forcedWidthPt,
										(int) (nextY / scale - spacing / 2.0F / scale));
					}
				} else {
					textRect = null;
				}
			} else {
				textRect = null;
			}

			// From here on, coordinates are in note units.
			pageCanvas.scale(scale, scale);

			if (y < graphicsHeight * scale) {
				pageCanvas.save();
				if (note.document.background == null) {
					pageCanvas.clipRect(-note.getTopMargin() * fontScale * AppSettings.density, y / scale,
									(pageWidth - 2.0F * paddingPx) / scale, nextY / scale);
				} else {
					pageCanvas.clipRect(0.0F, y / scale, pageWidth / scale, nextY / scale);
				}
				ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, pageCanvas, path, fontScale, note, pageRect,
						note.document.background != null, withBackground);
				pageCanvas.restore();
			}

			if (textLayout != null) {
				// The whole layout is drawn, but the override limits it to this page's text band;
				// the override is cleared before restore so it does not carry into the next page.
				pageCanvas.setClipOverride(textRect);
				textLayout.draw(pageCanvas);
			}
			pageCanvas.setClipOverride(null);
			pageCanvas.restore();

			// The content layer is composited over the background already on sourceBitmap, which
			// is the bitmap that gets saved.
			if (bgDrawer != null) {
				new Canvas(sourceBitmap).drawBitmap(tmpBitmap, Paints.matrix, Paints.blurPaint);
			}

			// Each page gets its own free name from baseName; a failed save is skipped and adds
			// nothing to the list.
			File pageFile = CommonUtils.getUniqueFile(folder.getAbsolutePath(), baseName, ".jpg");
			if (BitmapCache.saveBitmap(sourceBitmap, pageFile, null)) {
				if (Build.VERSION.SDK_INT >= 9) {
					pageFile.setReadable(true, false);
				}
				list.add(pageFile.getAbsolutePath());
			}

			// Both bitmaps are cleared to transparent so the next page starts blank.
			if (bgDrawer != null) {
				tmpBitmap.eraseColor(Color.TRANSPARENT);
				sourceBitmap.eraseColor(Color.TRANSPARENT);
			}

			// Stops after one page for background-image notes, or after the first successfully
			// saved page when saveSingleFile is set.
			if (note.document.background != null || saveSingleFile && !list.isEmpty()) {
				break;
			}

			y = nextY;
		}

		// tmpBitmap is recycled only when it is the separate layer; sourceBitmap belongs to the
		// caller.
		if (bgDrawer != null) {
			bgDrawer.releaseBitmap();
			tmpBitmap.recycle();
		}

		return list.size() > 0 ? list : null;
	}

	public static void saveSnapshot(Context context, NoteDocument note, BrushRegistry brushRegistry, ElementLayer elementLayer, String path,
			int back) {
		// Saves the drawing layer on its own, cropped to its bounds plus a 5 dp margin. Nothing
		// happens for empty bounds, or when no bitmap can be allocated even at reduced scale.
		if (elementLayer.right <= elementLayer.left || elementLayer.bottom <= elementLayer.top) {
			return;
		}

		final float margin = 5.0F * AppSettings.density;
		Bitmap b = createScaledBitmap((int) (elementLayer.right - elementLayer.left), (int) (elementLayer.bottom - elementLayer.top), (int) margin);
		if (b == null) {
			return;
		}

		// Forces the colour opaque; for example, 0x123456 becomes 0xFF123456.
		back |= 0xFF000000;

		b.eraseColor(back);
		brushRegistry.eraserTool.eraserPaint.setColor(back);

		try {
			Canvas canvas = new Canvas(b);
			canvas.save();
			// Shifts so the bounds' top-left corner, scaled by the factor createScaledBitmap
			// settled on, lands at the margin.
			canvas.translate(margin - elementLayer.left * scale, margin - elementLayer.top * scale);
			canvas.scale(scale, scale);
			Path path1 = new Path();

			// The background image is drawn under the strokes only for an editor context with
			// non-external attachments, scaled by the inverse of the note's font scale.
			if (context instanceof FiiNoteBase && elementLayer.background != null && !note.externalAttachments) {
				canvas.save();
				float inverse = 1.0F / note.getFontScale(0);
				canvas.scale(inverse, inverse);
				elementLayer.background.draw(context, canvas, note.category, note.noteName, brushRegistry, true, false);
				canvas.restore();
			}

			elementLayer.drawChildren(context, note, brushRegistry, canvas, path1, scale, false);
			canvas.restore();

			// Failures are printed rather than thrown, and the bitmap is recycled on every path.
			BitmapCache.saveBitmap(b, CommonUtils.toFile(path), null);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			b.recycle();
		}
	}

	// PDF
	public static void writePdfPage(PDDocument pdf, int pageWidth, int pageHeight, Context context, NoteDocument note,
			float paddingPx, float paddingPt, float forcedWidthPt, boolean withBackground, boolean withPaperLines, boolean naturalPage) {

		// PDFBox variant: each page is painted into a pageWidth×pageHeight bitmap, then embedded
		// as a full-page image on a new PDPage whose media box is the page size times pdfScale.
		// Scale, pagination and breaks follow addPdfPages. If the page bitmap cannot be created,
		// no pages are added.
		final float pdfScale = 72.0F / AppSettings.paperSizes[2] * 8.5F;

		final float fontScale = note.getFontScale(0);
		final float scale;

		if (note.document.background != null) {
			scale = pageWidth / note.document.background.w;
			forcedWidthPt = note.document.background.w;
		} else {
			final float mW;
			if (!naturalPage) {
				mW = AppSettings.paperSizes[AppSettings.getInstance(context).paperIndex];
				if (forcedWidthPt <= 0.0F) {
					forcedWidthPt = mW;
				} else {
					final int c = note.getPageLineCount();
					forcedWidthPt = c != 0 ? c * AppSettings.density : forcedWidthPt;
				}
			} else {
				final int c = note.getPageLineCount();
				if (c != 0) {
					forcedWidthPt = c * AppSettings.density;
				}
				final float w = (note.document.right + note.getTopMargin() * AppSettings.density) * fontScale;
				mW = w < forcedWidthPt ? forcedWidthPt : w;
			}
			scale = (pageWidth - 2.0F * paddingPx) / mW;
		}

		// measure
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.linkColor = AppSettings.getInstance(null).linkColor;
		paint.setColor(note.isParagraphIndented() ? AppSettings.getInstance(null).nightForeground : Color.BLACK);
		paint.setTextSize(22.0F * fontScale * AppSettings.density);
		paint.setTypeface(note.getTypeface());

		int textHeight;
		StaticLayout textLayout;

		if (note.text != null) {
			note.text.setLineHeight(FiiEditableFactory.lineHeight);

			textLayout = MyStaticLayout.newStaticLayout(note.text, paint, (int) (forcedWidthPt - note.getTopMargin() * fontScale * AppSettings.density),
							Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[note.getBulletStyle()], 0.0F, true, note.rtl);
			textHeight = textLayout.getHeight();
		} else {
			textLayout = null;
			textHeight = 0;
		}

		final float spacing;
		if (note.document.background != null) {
			spacing = 0.0F;
		} else {
			spacing = 29.2F * fontScale * AppSettings.density * scale;
		}

		final float pageContentHeight = (int) (pageHeight - spacing - 2.0F * paddingPt);

		final int lineLeft = (int) (29.2F * AppSettings.density * fontScale + 0.5F);
		final int lineWidth = (int) ((int) (29.2F * AppSettings.density * fontScale + 0.5F) * AppSettings.scaleSteps[note.getBulletStyle()] + 0.5F);

		final float graphicsHeight = note.document.bottom * fontScale;

		final int pageHeightForPdf = (int) (graphicsHeight > textHeight ? graphicsHeight : textHeight);

		// draw
		Bitmap pageBitmap = PdfExporter.createBitmap(pageWidth, pageHeight);
		if (pageBitmap == null) {
			return;
		}
		try {
			BackgroundDrawer bgDrawer;
			Bitmap tmpBitmap;

			if (!withBackground && (!withPaperLines || note.document.background != null || note.isSpacingMode(1))) {
				bgDrawer = null;
				tmpBitmap = pageBitmap;
			} else {
				bgDrawer = new BackgroundDrawer();
				tmpBitmap = createMatchingBitmap(context, bgDrawer, note, pageBitmap);
				if (tmpBitmap == null) {
					bgDrawer = null;
					tmpBitmap = pageBitmap;
				}
			}

			final int bgColor = note.getBackgroundColor();

			if (bgDrawer == null) {
				BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(bgColor);
			} else {
				BrushRegistry.ALT_INSTANCE.eraserTool.eraserPaint.setColor(Color.TRANSPARENT);
			}

			// The content-area translation is applied once, before the loop; each page wraps its
			// own transforms in save/restore.
			ClipOverrideCanvas pageCanvas = new ClipOverrideCanvas(tmpBitmap);
			if (note.document.background == null) {
				pageCanvas.translate(note.getTopMargin() * fontScale * AppSettings.density * scale + paddingPx, spacing / 2.0F + paddingPt);
			}

			final Path path = new Path();
			final Rect pageRect = new Rect();

			int y = 0;

			while (y < pageHeightForPdf * scale) {

				if (bgDrawer == null) {
					tmpBitmap.eraseColor(bgColor);
				} else {
					// Background and rules go onto pageBitmap, the bitmap that becomes the PDF
					// image, while content goes onto the separate layer.
					Canvas canvas = new Canvas(pageBitmap);

					if (withBackground) {
						bgDrawer.draw(canvas, pageWidth, pageHeight);
					} else {
						pageBitmap.eraseColor(bgColor);
					}

					if (withPaperLines) {
						canvas.save();
						canvas.clipRect(paddingPx, paddingPt, pageBitmap.getWidth() - paddingPx, pageBitmap.getHeight() - paddingPt);
						drawRuleLines(note, canvas, paddingPx, paddingPt + spacing / 2.0F, pageWidth - paddingPx, pageHeight - paddingPt + spacing
										/ 2.0F, fontScale * scale, true, 0.0F, y);
						canvas.restore();
					}
				}

				// draw graphics and text
				pageCanvas.save();
				pageCanvas.translate(0.0F, -y);

				int nextY = (int) (y + pageContentHeight);
				Rect textRect;
				if (note.document.background == null) {
					// end the page on a whole text line
					nextY = (int) ((int) ((int) ((nextY / scale - lineLeft) / lineWidth) * lineWidth + lineLeft + 0.5F) * scale + 0.5F);
					if (textLayout != null) {
						if (y >= textHeight * scale) {
							textRect = null;
							textLayout = null;
						} else {
							textRect = new Rect(0, (int) (y / scale + spacing / 2.0F / scale), (int) forcedWidthPt,
											(int) (nextY / scale - spacing / 2.0F / scale));
						}
					} else {
						textRect = null;
					}
				} else {
					textRect = null;
				}

				pageCanvas.scale(scale, scale);

				if (y < graphicsHeight * scale) {
					pageCanvas.save();
					if (note.document.background == null) {
						pageCanvas.clipRect(-note.getTopMargin() * fontScale * AppSettings.density, y / scale,
										(pageWidth - 2.0F * paddingPx) / scale, nextY / scale);
					} else {
						pageCanvas.clipRect(0.0F, y / scale, pageWidth / scale, nextY / scale);
					}
					ElementLayer.drawDocument(context, BrushRegistry.ALT_INSTANCE, pageCanvas, path, fontScale, note, pageRect,
							note.document.background != null, withBackground);
					pageCanvas.restore();
				}

				if (textLayout != null) {
					pageCanvas.setClipOverride(textRect);
					textLayout.draw(pageCanvas);
				}
				pageCanvas.setClipOverride(null);
				pageCanvas.restore();

				// The content layer is composited onto pageBitmap before the page image is made.
				if (bgDrawer != null) {
					new Canvas(pageBitmap).drawBitmap(tmpBitmap, Paints.matrix, Paints.blurPaint);
				}

				// The page is added to the document before a content stream is opened on it.
				final PDPage page = new PDPage();
				page.setMediaBox(new org.apache.pdfbox.pdmodel.common.PDRectangle((int) (pageWidth * pdfScale), (int) (pageHeight * pdfScale)));
				pdf.addPage(page);

				try {
					PDPageContentStream content = new PDPageContentStream(pdf, page);
					// The page image is drawn from the origin and stretched to the media box; the
					// stream is closed for each page.
					content.drawImage(com.b.c.g.e.d.a_2.a(pdf, pageBitmap), 0, 0, pageBitmap.getWidth() * pdfScale, pageBitmap.getHeight() * pdfScale);
					content.close();
				} catch (IOException e) {
				}

				// Both bitmaps are cleared so the next page starts blank.
				if (bgDrawer != null) {
					tmpBitmap.eraseColor(Color.TRANSPARENT);
					pageBitmap.eraseColor(Color.TRANSPARENT);
				}

				if (note.document.background != null) {
					break;
				}

				y = nextY;
			}

			if (bgDrawer != null) {
				bgDrawer.releaseBitmap();
				tmpBitmap.recycle();
			}
		} finally {
			// pageBitmap is recycled on every exit, and any error from recycle is ignored.
			try {
				pageBitmap.recycle();
			} catch (Throwable e) {
			}
		}
	}

	// EDITOR
	public static void drawNotePage(FiiNote editor, BrushRegistry brushRegistry, NoteDocument journal, Canvas canvas) {

		// Draws one note page in the editor: the drawing layer first, then the text, both under an
		// optional fit scale.
		StaticLayout staticLayout = null;

		float fontScale = journal.getFontScale(editor.fontLevel);

		FiiSpannableStringBuilder editable = journal.text;
		// Long text is cut to its first 500 characters here too.
		if (editable != null && editable.length() > 1000) {
			editable = (FiiSpannableStringBuilder) editable.subSequence(0, 500);
		}

		final float editableHeight;

		if (editable != null) {
			TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			paint.linkColor = AppSettings.getInstance(null).linkColor;
			paint.setColor(journal.isParagraphIndented() ? AppSettings.getInstance(null).nightForeground : Color.BLACK);
			paint.setTextSize(22.0F * fontScale * AppSettings.density);
			paint.setTypeface(journal.getTypeface());

			editable.setLineHeight(FiiEditableFactory.lineHeight);

			staticLayout = MyStaticLayout
							.newStaticLayout(editable, paint, (int) (editor.fontLevel - journal.getTopMargin() * fontScale * AppSettings.density),
											Layout.Alignment.ALIGN_NORMAL, AppSettings.scaleSteps[journal.getBulletStyle()], 0.0F, true,
											journal.rtl);

			editableHeight = staticLayout.getHeight();
			// The line height is used only for measuring and is then cleared to null; it is set
			// again only around the draw call below.
			editable.setLineHeight(null);
		} else {
			// Without text, a nominal 10 dp height is passed to the fit-scale calculation.
			editableHeight = 10.0F * AppSettings.density;
		}

		final float editableScale;
		// The fit scale applies only in mode 6, or in mode -1 when the default index is 6; every
		// other mode uses 1.
		if (editor.mode != 6 && (editor.mode != -1 || editor.defaultIndex != 6)) {
			editableScale = 1.0F;
		} else {
			editableScale = editor.editor.keyNavigator.getFitScale(journal, editableHeight);
		}

		// defaultSpacing holds the font scale while drawing and is reset to -1 in the finally
		// block.
		AppSettings.defaultSpacing = fontScale;

		try {
			// The drawing is scaled by fontScale × editableScale and then shifted by the top
			// margin in unscaled units, so on screen the margin is also multiplied by both
			// factors.
			if (journal.document.size > 0) {
				canvas.save();
				canvas.scale(fontScale * editableScale, fontScale * editableScale);
				canvas.translate(journal.getTopMargin() * AppSettings.density, 0.0F);
				journal.document.drawWithinBudget(editor, brushRegistry, canvas, editor.editor.clipPath, fontScale, journal);
				canvas.restore();
			}

			if (staticLayout != null) {
				canvas.save();
				canvas.scale(editableScale, editableScale);
				canvas.translate(journal.getTopMargin() * fontScale * AppSettings.density, 0.0F);

				// The shared LineBitmapCache is locked and marked hidden while the text draws. A
				// failure during drawing is caught inside, so the flag is set back to false
				// afterwards.
				synchronized (LineBitmapCache.getSharedInstance()) {
					LineBitmapCache.getSharedInstance().hidden = true;
					try {
						editable.setLineHeight(FiiEditableFactory.lineHeight);
						staticLayout.draw(canvas);
						editable.setLineHeight(null);
					} catch (Exception e) {
					}
					LineBitmapCache.getSharedInstance().hidden = false;
				}

				canvas.restore();
			}
		} finally {
			AppSettings.defaultSpacing = -1.0F;
		}
	}

	/**
	 * Draws the paper pattern inside padding..rightX and offsetY..bottomY. startX and startY give
	 * where the visible window lies in the pattern; the canvas is shifted back by them, so a
	 * pattern that starts at offsetY continues without a seam across page slices. Modes 2 and 4
	 * draw ruled lines, modes 3, 5, 6, 7 and 8 draw grids, and any other mode draws nothing.
	 */
	private static void drawRuleLines(NoteDocument note, Canvas canvas, float padding, float offsetY, float rightX, float bottomY, float scale,
									  boolean indentLine, float startX, float startY) {

		// Notes with a background image get no pattern.
		if (note.document.background != null) {
			return;
		}

		canvas.save();
		canvas.translate(-startX, -startY);

		final float lineLeft0 = padding + startX;
		final float lineRight0 = rightX + startX;
		final float lineBottom0 = bottomY + startY;

		if (!note.isSpacingMode(3) && !note.isSpacingMode(5) && !note.isSpacingMode(6)
						&& !note.isSpacingMode(7) && !note.isSpacingMode(8)) {

			if (note.isSpacingMode(2)) {
				// single ruled lines
				final float fontScaleStyled = note.getFontScale(0);
				// ls is the first line's offset and ls2 the line pitch, both in canvas pixels.
				// Because the scale passed in already includes the font scale, they equal the page
				// code's lineLeft and lineWidth times the page scale.
				final float ls = (int) (29.2F * AppSettings.density * fontScaleStyled + 0.5F) * scale / fontScaleStyled;
				final float ls2 = (int) ((int) (29.2F * AppSettings.density * fontScaleStyled + 0.5F) * AppSettings.scaleSteps[note
								.getBulletStyle()] + 0.5F) * scale / fontScaleStyled;

				final float lineTop0 = ls + offsetY;

				// Skips to the first line at or below startY. For example, lineTop0 58, ls2 88 and
				// startY 938 give (938 - 58 - 1) / 88 = 9.98, truncated to 9, plus 1 = 10, so
				// lineTop = 58 + 880 = 938; the -1 keeps a line lying exactly on startY.
				float lineTop = lineTop0 < startY ? lineTop0 + ((int) ((startY - lineTop0 - 1.0F) / ls2) + 1) * ls2 : lineTop0;

				Paints.thinPaint.setColor(note.getSpacingOr(Paints.colorMid));

				for (; lineTop < lineBottom0; lineTop += ls2) {
					canvas.drawLine(lineLeft0, lineTop, lineRight0, lineTop, Paints.thinPaint);
				}

				if (indentLine) {
					final float dx = note.getTopMargin() * AppSettings.density * scale + padding;

					if (dx > lineLeft0) {
						canvas.drawLine(dx - 3.0F * AppSettings.density, 0.0F, dx - 3.0F * AppSettings.density, canvas.getClipBounds().bottom,
										Paints.accentPaint);
					}
				}
			} else if (note.isSpacingMode(4)) {
				// triple ruled lines
				final float fontScaleStyled = note.getFontScale(0);
				final float ls = (int) (29.2F * AppSettings.density * fontScaleStyled + 0.5F) * scale / fontScaleStyled;
				final float ls2 = (int) ((int) (29.2F * AppSettings.density * fontScaleStyled + 0.5F) * AppSettings.scaleSteps[note
								.getBulletStyle()] + 0.5F) * scale / fontScaleStyled;
				// ls1 is negative, so the two extra lines are drawn above each main line, at one
				// and two times that distance.
				final float ls1 = (int) (-23.24F * AppSettings.density * fontScaleStyled + 0.5F) * scale / fontScaleStyled;

				final float lineTop0 = ls + offsetY;

				float lineTop = lineTop0 < startY ? lineTop0 + ((int) ((startY - lineTop0 - 1.0F) / ls2) + 1) * ls2 : lineTop0;

				Paints.thinPaint.setColor(note.getSpacingOr(Paints.colorMid));

				for (; lineTop < lineBottom0; lineTop += ls2) {
					canvas.drawLine(lineLeft0, lineTop, lineRight0, lineTop, Paints.thinPaint);
					canvas.drawLine(lineLeft0, lineTop + ls1, lineRight0, lineTop + ls1, Paints.thinPaint);
					canvas.drawLine(lineLeft0, lineTop + ls1 + ls1, lineRight0, lineTop + ls1 + ls1, Paints.thinPaint);
				}

				if (indentLine) {
					final float dx = note.getTopMargin() * AppSettings.density * scale + padding;

					if (dx > lineLeft0) {
						canvas.drawLine(dx - 3.0F * AppSettings.density, 0.0F, dx - 3.0F * AppSettings.density, canvas.getClipBounds().bottom,
										Paints.accentPaint);
					}
				}
			}
		} else {
			// grids, dots and hatching
			final int d;
			// d is 2 for modes 5 and 6 and 1 for modes 3, 7 and 8. Since the pitch is multiplied
			// by d / 2, modes 3, 7 and 8 use half the text line pitch and modes 5 and 6 use the
			// full pitch.
			if (!note.isSpacingMode(3) && !note.isSpacingMode(8) && !note.isSpacingMode(7)) {
				d = 2;
			} else {
				d = 1;
			}

			final int color = note.getSpacingOr(Paints.colorMid);
			Paints.thinPaint.setColor(color);
			Paints.joinPaint.setColor(color);
			Paints.dashThinPaint.setColor(color);

			final float fontScaleStyled = note.getFontScale(0);
			final float ls2 = (int) ((int) (29.2F * AppSettings.density * fontScaleStyled + 0.5F) * AppSettings.scaleSteps[note
							.getBulletStyle()] + 0.5F) * scale / fontScaleStyled * d / 2.0F;

			// The first row starts at the rounded offsetY and is advanced to the first row at or
			// below startY; i0 counts the skipped rows so the alternation below continues across
			// slices.
			float lineTop0 = (int) (0.5F + offsetY);
			int i0 = 0;
			if (lineTop0 < startY) {
				i0 = (int) ((startY - lineTop0 - 1.0F) / ls2) + 1;
				lineTop0 += i0 * ls2;
			}

			// The first column sits a quarter pitch (divided by d) right of the padding. j0 counts
			// the skipped columns, rounding down so the grid starts at or before startX.
			int lineLeft00 = (int) (ls2 / 4.0F / d + padding + 0.5F);
			final int j0;
			if (lineLeft00 < startX) {
				j0 = (int) ((startX - lineLeft00 - 1.0F) / ls2);
				lineLeft00 = (int) (lineLeft00 + j0 * ls2);
			} else {
				j0 = 0;
			}

			if (note.isSpacingMode(5)) {
				// Mode 5 draws dots at the grid points with a doubled stroke; the shared joinPaint
				// is set back to density2 afterwards.
				Paints.joinPaint.setStrokeWidth(AppSettings.density2 * 2.0F);

				for (; lineTop0 < lineBottom0; lineTop0 += ls2) {
					for (int left = lineLeft00; left < lineRight0; left = (int) (left + ls2)) {
						canvas.drawPoint(left, lineTop0, Paints.joinPaint);
					}
				}

				Paints.joinPaint.setStrokeWidth(AppSettings.density2);
			} else {
				final boolean h = note.isSpacingMode(7);
				final boolean v = note.isSpacingMode(8);
				Paint paint = Paints.thinPaint;

				int i = i0;
				for (float lineTop = lineTop0; lineTop < lineBottom0; lineTop += ls2) {
					// Modes 7 and 8 alternate solid and dashed lines, taking their parity from i0
					// and j0 so the pattern matches across slices.
					if (h || v) {
						paint = i % 2 == 0 ? Paints.joinPaint : Paints.dashThinPaint;
						i++;
					}
					canvas.drawLine(lineLeft0, lineTop, lineRight0, lineTop, paint);
				}

				int j = j0;
				for (float left = lineLeft00; left < lineRight0; left += ls2) {
					if (h || v) {
						paint = j % 2 == 0 ? Paints.joinPaint : Paints.dashThinPaint;
						j++;
					}
					canvas.drawLine(left, lineTop0, left, lineBottom0, paint);
				}

				if (v) {
					// Mode 8 adds dashed diagonals. Each one joins a point on the top row to the
					// point the same distance down the left column, and only every other step is
					// drawn. endK walks twice the larger grid dimension in steps, plus 2, so the
					// lines sweep past the far corner; clipping trims their ends.
					int k = j0 + i0;

					final int endK = Math.max((int) ((lineRight0 - lineLeft00) / ls2), (int) ((lineBottom0 - lineTop0) / ls2)) * 2 + k + 2;

					float lX2 = lineLeft00;
					float lY1 = lineTop0;

					while (k < endK) {
						if (k % 2 == 0) {
							canvas.drawLine(lX2, lineTop0, lineLeft00, lY1, Paints.dashThinPaint);
						}
						k++;
						lY1 += ls2;
						lX2 += ls2;
					}

					// gridRight is the right edge of the last column at or past lineRight0, and it
					// anchors the mirrored family of diagonals.
					final int columns = (int) ((lineRight0 - lineLeft00) / ls2) + 1;
					final float gridRight = columns * ls2 + lineLeft00;

					// The second family counts k down from the right edge, with the same even-step
					// rule and the same offset by i0 + j0.
					k = columns + i0 + j0;

					final int endK2 = k - (Math.max((int) ((gridRight - lineLeft00) / ls2), (int) ((lineBottom0 - lineTop0) / ls2)) * 2 + 2);

					float lX1 = gridRight;
					lY1 = lineTop0;

					while (k > endK2) {
						if (k % 2 == 0) {
							canvas.drawLine(lX1, lineTop0, gridRight, lY1, Paints.dashThinPaint);
						}
						k--;
						lY1 += ls2;
						lX1 -= ls2;
					}
				}
			}
		}

		canvas.restore();
	}

}
