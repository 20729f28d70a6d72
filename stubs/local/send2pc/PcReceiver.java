/*
 * Stand-in for the computer that Send2PC sends shared files to (SendTask posts each file's bytes to
 * /send2pc.jsp?name=... over HTTPS). The real receiver is not rebuilt: this small local HTTPS
 * server saves each file it is sent, under its name, into the folder given to it, and answers "0".
 * The app finds it through AppSettings.defaultHost, which is set to host(). Its certificate is a
 * self-signed one for "localhost", the one that local.LocalHttps
 * keeps for all the stand-ins.
 */
package local.send2pc;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public final class PcReceiver extends local.LocalHttps {
	private final File folder;

	/** Port 0 picks a free port; received files go into the folder. */
	public PcReceiver(int port, File folder) throws Exception {
		super(port);
		this.folder = folder;
		server.createContext("/send2pc.jsp", this::receive);
		server.start();
	}

	private void receive(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String name = query != null && query.startsWith("name=")
				? new File(URLDecoder.decode(query.substring(5), "UTF-8")).getName() : "";
		if (!"POST".equals(ex.getRequestMethod()) || name.isEmpty() || name.equals("..")) {
			ex.sendResponseHeaders(400, -1);
			ex.close();
			return;
		}
		folder.mkdirs();
		try (InputStream in = ex.getRequestBody()) {
			Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		ex.sendResponseHeaders(200, 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write('0');
		}
	}
}
