/*
 * Stand-in for the server the template market downloads its templates from (TemplateDownloadTask
 * gets /template/tplmarket0.zip over HTTPS and unpacks it into the market folder). The real service
 * is not rebuilt: this small local HTTPS server holds a few page templates, draws each as a
 * one-page PDF (ruled or squared, portrait under GTD/port, landscape under GTD/land) and serves
 * them packed in that archive. The app finds it through AppSettings.defaultHost, which is set to
 * host(). Its certificate is a self-signed one for "localhost", kept below.
 */
package local.template;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TemplateServer {
	private static final String KEYSTORE = "MIID8AIBAzCCA5oGCSqGSIb3DQEHAaCCA4sEggOHMIIDgzCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQf7Ja48Yls/DbTVZOZgSojc+/TGQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBuQAPQeCfXSuusetGEhK8QEUF9/cauiXHXqBz9FoZKtxMOpla6Ix9hX44O0r/zxbsSxxIGoGycWDn6f3TXmLpzSozoDkigzUHbPf+0bkd8E2L2KZcacXjwNUZHU1A7cn0NFMUAwGwYJKoZIhvcNAQkUMQ4eDABzAGkAZwBuAGkAbjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MjUwNjU3MzQzMIICUQYJKoZIhvcNAQcGoIICQjCCAj4CAQAwggI3BgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFG0shbXBJtsieXQ4r3vKFXqBDIRaAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQk3+jf5GFAwf0OTGtWixFmYCCAcBuiMqEH67bLmzS6IwJzREF4xDS8C/+7NdlYge+reQicOn7k/+CegOhEU1xfxt2iaBYk/6IZ7EOd1+4Zny48hhwTG9UoW++QLnj4DZ7ZPcBxeSjyQaxO2m1YRRxI9Xh/Xrtj3wbJtmSuTPWlfuo8xpuTPbaokX+d+KSVWPBRmxtpHxZ3eeEk8lkxzJX3ednKDXveotQZNGiR333PC+OR8yPYJUk630SLWsLQkMhvetntp4Z8y5q/hdou9p7O2rB8Wa4Q1dZGF2G5DuqikOkCPcFJXiGByat/KvjKyUIPDTEh8U6ple1wepjSUjUrdntew9zH5f9GwPtdKbF7IMvSsqxILfr20emQO4njqaJHRVJ92WflgxdK9lqDU6T1gLebgvD2WbWxeuaRvmVgfR+Dg3UILPNhe9PGeLEcQLRwKfMfYT/1k89uUdoup0wVEBUDRM9JZ3nWz+Z3t1P0VZhwm7b1WnKMV4dog8K1If+hEUGOhuKCJ8H67KrM9bko7KDdkKqFNDfX6h80+pkBB02qg4GOaNx+kUj50CSznYValYtcDc6U0w7xio3o0Ea92K+6CZUubcVW9FbVGUhLaZQFeMLME0wMTANBglghkgBZQMEAgEFAAQgJnmLioaCjvDQs2wZ1ive0CA6mHgtHjLnGLsoZelk7igEFIe1DSIwcRbrt9qJ17Mno5+H4R3hAgInEA==";
	private static final char[] PASS = "standin".toCharArray();
	/** Folder, name, line spacing in points, squared or only ruled. */
	private static final Object[][] TEMPLATES = {
			{"port", "Ruled.pdf", 24f, false},
			{"port", "Squared.pdf", 20f, true},
			{"land", "Ruled.pdf", 28f, false},
	};

	private final HttpsServer server;
	private final KeyStore keys;

	/** Port 0 picks a free port. */
	public TemplateServer(int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASS);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		keys = ks;
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/template/", this::serve);
		server.start();
	}

	/** The host name with port, as the app's settings hold it. */
	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	/** Its self-signed certificate, for the trust store of the machine that connects. */
	public java.security.cert.Certificate certificate() throws Exception {
		return keys.getCertificate("signin");
	}

	public void stop() {
		server.stop(0);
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
