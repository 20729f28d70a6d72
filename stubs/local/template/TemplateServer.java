/*
 * Stand-in for the server the template market downloads its templates from (TemplateDownloadTask
 * gets /template/tplmarket0.zip over HTTPS and unpacks it into the market folder). The real service
 * is not rebuilt: this small local HTTPS server holds a few page templates, draws each as a
 * one-page PDF (ruled or squared, portrait under GTD/port, landscape under GTD/land) and serves
 * them packed in that archive. The app finds it through AppSettings.defaultHost, which is set to
 * host(). Its certificate is a self-signed one for "localhost", the one that local.LocalHttps
 * keeps for all the stand-ins.
 */
package local.template;

import com.sun.net.httpserver.HttpExchange;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class TemplateServer extends local.LocalHttps {
	/** Folder, name, line spacing in points, squared or only ruled. */
	private static final Object[][] TEMPLATES = {
			{"port", "Ruled.pdf", 24f, false},
			{"port", "Squared.pdf", 20f, true},
			{"land", "Ruled.pdf", 28f, false},
	};

	/** Port 0 picks a free port. */
	public TemplateServer(int port) throws Exception {
		super(port);
		server.createContext("/template/", this::serve);
		server.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/template/tplmarket0.zip")) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			for (Object[] t : TEMPLATES) {
				out.putNextEntry(new ZipEntry("GTD/" + t[0] + "/" + t[1]));
				out.write(page("land".equals(t[0]), (Float) t[2], (Boolean) t[3]));
				out.closeEntry();
			}
		}
		byte[] data = zip.toByteArray();
		ex.getResponseHeaders().set("Content-Type", "application/zip");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** One A4 page with grey lines every spacing points, and columns too when squared. */
	static byte[] page(boolean landscape, float spacing, boolean squared) throws IOException {
		PDRectangle size = landscape ? new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()) : PDRectangle.A4;
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(size);
			doc.addPage(page);
			try (PDPageContentStream lines = new PDPageContentStream(doc, page)) {
				lines.setStrokingColor(0.75f, 0.75f, 0.75f);
				for (float y = spacing; y < size.getHeight(); y += spacing) {
					lines.moveTo(0, y);
					lines.lineTo(size.getWidth(), y);
				}
				for (float x = spacing; squared && x < size.getWidth(); x += spacing) {
					lines.moveTo(x, 0);
					lines.lineTo(x, size.getHeight());
				}
				lines.stroke();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}
}
