package com.selrara.fiinote.net;

import com.selrara.fiinote.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * The app's HTTP requests. A body makes a POST, none a GET. Every transfer polls its SyncCheck
 * and stops when that says so. Results: the response body, or null; for transfers into a file
 * or stream a status, 0 on success, 1 when stopped, 2 on a network error, 3 on an HTTP error
 * status and 4 when the file cannot be written.
 */
public final class HttpClient {
	public static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";
	private static final int TIMEOUT = 30000;
	private static boolean initialized;

	private HttpClient() {
	}

	/** Installs the trust manager and host name check that all HTTPS requests use. */
	public static synchronized void init() {
		if (initialized) return;
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[]{new TrustAllManager()}, null);
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(new AllowAllHostnameVerifier());
			initialized = true;
		} catch (Exception e) {
			// the platform defaults stay
		}
	}

	private static boolean stopped(SyncCheck cancel) {
		return cancel != null && cancel.isBlocked();
	}

	/** Sends the request and copies the response body to out; returns a status. */
	private static int transfer(String url, String contentType, byte[] body, SyncCheck cancel, OutputStream out, byte[] buf) {
		if (stopped(cancel)) return 1;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType == null ? DEFAULT_CONTENT_TYPE : contentType);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream os = conn.getOutputStream();
				os.write(body);
				os.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) return 3;
			InputStream in = conn.getInputStream();
			try {
				if (buf == null || buf.length == 0) buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					if (stopped(cancel)) return 1;
					try {
						out.write(buf, 0, n);
					} catch (IOException e) {
						return 4;
					}
				}
			} finally {
				in.close();
			}
			return 0;
		} catch (IOException e) {
			return 2;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	private static byte[] exchange(String url, String contentType, byte[] body, SyncCheck cancel, byte[] buf) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		return transfer(url, contentType, body, cancel, out, buf) == 0 ? out.toByteArray() : null;
	}

	public static byte[] post(String url, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, null, body, cancel, buf);
	}

	public static byte[] post(String url, byte[] body, SyncCheck cancel, String contentType) {
		return exchange(url, contentType, body, cancel, null);
	}

	public static byte[] post(String url, String contentType, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, contentType, body, cancel, buf);
	}

	public static byte[] postBytes(String url, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, null, body, cancel, buf);
	}

	public static byte[] request(String url, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, null, body, cancel, buf);
	}

	public static byte[] get(String url, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, null, body, cancel, buf);
	}

	public static byte[] fetchBytes(String url, byte[] body, SyncCheck cancel, byte[] buf) {
		return exchange(url, null, body, cancel, buf);
	}

	/** Posts the body (or gets, without one) and writes the response into out. */
	public static int postToStream(String url, boolean get, ByteArrayOutputStream out, SyncCheck cancel, byte[] body, byte[] buf) {
		return transfer(url, null, get ? null : body, cancel, out, buf);
	}

	/** Saves the response in the file, through a temporary file so that a failure leaves none. */
	public static int download(String url, File target, SyncCheck cancel, byte[] body, byte[] buf) {
		return download(url, target, cancel, body, null, buf);
	}

	public static int download(String url, File target, SyncCheck cancel, byte[] body, String contentType) {
		return download(url, target, cancel, body, contentType, null);
	}

	private static int download(String url, File target, SyncCheck cancel, byte[] body, String contentType, byte[] buf) {
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) return 4;
		File temp = new File(target.getAbsolutePath() + ".part");
		int status;
		try {
			FileOutputStream out = new FileOutputStream(temp);
			try {
				status = transfer(url, contentType, body, cancel, out, buf);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			status = 4;
		}
		if (status == 0) {
			target.delete();
			if (!temp.renameTo(target)) status = 4;
		}
		if (status != 0) temp.delete();
		return status;
	}

	public static int downloadToFile(String url, File target, SyncCheck cancel, byte[] body, byte[] buf) {
		return download(url, target, cancel, body, buf);
	}

	/** Fetches a file and tells what it holds: a note shared from the server is kind 2. */
	public static FileItem fetch(String url, SyncCheck cancel, byte[] buf) {
		byte[] data = exchange(url, null, null, cancel, buf);
		if (data == null) return new FileItem(0);
		String path = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
		FileItem item = path.endsWith(".jsp") || path.toLowerCase().endsWith(".notz") ? new FileItem(2) : FileItem.detect(path);
		item.path = path;
		item.data = data;
		return item;
	}

	/** Fetches a one-line "key|version|timestamp|value" record, such as the update notice. */
	public static ParsedEntry fetch(String url, byte[] buf) throws Exception {
		byte[] data = exchange(url, null, null, null, buf);
		if (data == null) throw new IOException(url);
		return new ParsedEntry(new String(data, "UTF-8"));
	}

	/** The MD5 of the file's content, in hex. */
	public static String hashFile(File file, byte[] buf) throws IOException {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(file);
		try {
			if (buf == null || buf.length == 0) buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) md.update(buf, 0, n);
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}

	/** Writes data to the file; 0 on success, 4 when it cannot be written. */
	public static int writeFile(byte[] data, File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		return CommonUtils.writeFileAtomic(parent == null ? "." : parent.getAbsolutePath(), file.getAbsolutePath(),
				file.getName(), data, -1L, -1L) ? 0 : 4;
	}
}
