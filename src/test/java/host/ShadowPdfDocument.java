package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stands in for the host's native PDF code: PdfDocument writes its pages through native code
 * that Robolectric lacks. Each page is drawn on a white bitmap of the page's size, and the pages
 * are written out as a PDF through PDFBox; PdfDocument's own checks run as they are.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
	@RealObject
	PdfDocument real;
	private final PDDocument document = new PDDocument();
	private Bitmap page;

	/** A handle, so the document counts as open until close(). */
	@Implementation
	protected long nativeCreateDocument() {
		return 1;
	}

	@Implementation
	protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
		page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
		page.eraseColor(Color.WHITE);
		PdfDocument.Page started = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
				ClassParameter.from(Canvas.class, new Canvas(page)), ClassParameter.from(PdfDocument.PageInfo.class, info));
		ReflectionHelpers.setField(real, "mCurrentPage", started);
		return started;
	}

	@Implementation
	protected void nativeFinishPage(long handle) throws IOException {
		int w = page.getWidth(), h = page.getHeight();
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		page.getPixels(pixels, 0, w, 0, 0, w, h);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		PDPage pdfPage = new PDPage(new PDRectangle(w, h));
		document.addPage(pdfPage);
		try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
			content.drawImage(LosslessFactory.createFromImage(document, image), 0, 0, w, h);
		}
	}

	@Implementation
	protected void nativeWriteTo(long handle, OutputStream out, byte[] chunk) throws IOException {
		document.save(out);
	}

	@Implementation
	protected void nativeClose(long handle) throws IOException {
		document.close();
	}
}
