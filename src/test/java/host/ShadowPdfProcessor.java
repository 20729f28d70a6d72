/*
 * Backs PdfRenderer with PDFBox. create loads the whole document from the descriptor, the
 * page-count and page-size queries read from it, renderPage rasterizes a page into the caller's
 * bitmap, and ensurePdfDestroyed closes it. create must come first, since every other method reads
 * the document field.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for the host's native PDF code: the device's PDF engine behind PdfRenderer, which
 * Robolectric lacks. PDFBox reads the file and draws its pages.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
	PDDocument document;

	@Implementation
	protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
		// params is not read.
		document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
	}

	@Implementation
	protected int getNumPages() {
		return document.getNumberOfPages();
	}

	@Implementation
	protected int getPageWidth(int index) {
		// Media box sizes are in PDF points and are truncated to int, so 595.3 becomes 595.
		return (int) document.getPage(index).getMediaBox().getWidth();
	}

	@Implementation
	protected int getPageHeight(int index) {
		return (int) document.getPage(index).getMediaBox().getHeight();
	}

	@Implementation
	protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean annotations) throws IOException {
		// Scale is the bitmap width over the page width; for example, a 1190-pixel bitmap for a
		// 595-point page renders at 2.0. clip, transform, params and annotations are not used.
		BufferedImage image = new PDFRenderer(document).renderImage(index, bitmap.getWidth() / (float) getPageWidth(index));
		// Taking the smaller of the image and bitmap sizes keeps setPixels inside both when
		// rounding makes them differ by a pixel.
		int w = Math.min(image.getWidth(), bitmap.getWidth()), h = Math.min(image.getHeight(), bitmap.getHeight());
		bitmap.setPixels(image.getRGB(0, 0, w, h, null, 0, w), 0, w, 0, 0, w, h);
	}

	/**
	 * No per-page state is kept, so retaining and releasing have nothing to do.
	 */
	@Implementation
	protected void retainPage(int index) {
	}

	@Implementation
	protected void releasePage(int index) {
	}

	@Implementation
	protected void ensurePdfDestroyed() throws IOException {
		document.close();
	}
}
