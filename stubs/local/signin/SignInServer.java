/*
 * Stand-in for the account service that the link-account and register dialogs sign in against
 * (LoginResult posts to /sync/login.jsp, /sync/register.jsp and /pub/checkip.jsp over HTTPS).
 * The real service is not rebuilt: this small local HTTPS server keeps its accounts in memory,
 * registers new ones and checks the name or mail and password of each sign-in, answering in the
 * binary form LoginResult parses. The account's token is its user name. The app finds it through
 * AppSettings.hostNames and AppSettings.defaultHost, which are set to host() (see host()). Its
 * certificate is a self-signed one for "localhost", kept below (certificate()).
 */
package local.signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SignInServer {
	private static final String KEYSTORE = "MIID8AIBAzCCA5oGCSqGSIb3DQEHAaCCA4sEggOHMIIDgzCCASoGCSqGSIb3DQEHAaCCARsEggEXMIIBEzCCAQ8GCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQf7Ja48Yls/DbTVZOZgSojc+/TGQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBuQAPQeCfXSuusetGEhK8QEUF9/cauiXHXqBz9FoZKtxMOpla6Ix9hX44O0r/zxbsSxxIGoGycWDn6f3TXmLpzSozoDkigzUHbPf+0bkd8E2L2KZcacXjwNUZHU1A7cn0NFMUAwGwYJKoZIhvcNAQkUMQ4eDABzAGkAZwBuAGkAbjAhBgkqhkiG9w0BCRUxFAQSVGltZSAxNzk3MjUwNjU3MzQzMIICUQYJKoZIhvcNAQcGoIICQjCCAj4CAQAwggI3BgkqhkiG9w0BBwEwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFG0shbXBJtsieXQ4r3vKFXqBDIRaAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQk3+jf5GFAwf0OTGtWixFmYCCAcBuiMqEH67bLmzS6IwJzREF4xDS8C/+7NdlYge+reQicOn7k/+CegOhEU1xfxt2iaBYk/6IZ7EOd1+4Zny48hhwTG9UoW++QLnj4DZ7ZPcBxeSjyQaxO2m1YRRxI9Xh/Xrtj3wbJtmSuTPWlfuo8xpuTPbaokX+d+KSVWPBRmxtpHxZ3eeEk8lkxzJX3ednKDXveotQZNGiR333PC+OR8yPYJUk630SLWsLQkMhvetntp4Z8y5q/hdou9p7O2rB8Wa4Q1dZGF2G5DuqikOkCPcFJXiGByat/KvjKyUIPDTEh8U6ple1wepjSUjUrdntew9zH5f9GwPtdKbF7IMvSsqxILfr20emQO4njqaJHRVJ92WflgxdK9lqDU6T1gLebgvD2WbWxeuaRvmVgfR+Dg3UILPNhe9PGeLEcQLRwKfMfYT/1k89uUdoup0wVEBUDRM9JZ3nWz+Z3t1P0VZhwm7b1WnKMV4dog8K1If+hEUGOhuKCJ8H67KrM9bko7KDdkKqFNDfX6h80+pkBB02qg4GOaNx+kUj50CSznYValYtcDc6U0w7xio3o0Ea92K+6CZUubcVW9FbVGUhLaZQFeMLME0wMTANBglghkgBZQMEAgEFAAQgJnmLioaCjvDQs2wZ1ive0CA6mHgtHjLnGLsoZelk7igEFIe1DSIwcRbrt9qJ17Mno5+H4R3hAgInEA==";
	private static final char[] PASS = "standin".toCharArray();

	private final HttpsServer server;
	private final KeyStore keys;
	/** User name to its password and mail. */
	private final Map<String, String[]> accounts = new HashMap<>();

	/** Port 0 picks a free port. */
	public SignInServer(int port) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), PASS);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		keys = ks;
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/pub/checkip.jsp", ex -> reply(ex, "0".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/sync/register.jsp", ex -> reply(ex, register(body(ex))));
		server.createContext("/sync/login.jsp", ex -> reply(ex, login(body(ex))));
		server.start();
	}

	/** The host name with port, as the app's settings hold it. */
	public String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	/** Its self-signed certificate, for the trust store of the machine that signs in. */
	public java.security.cert.Certificate certificate() throws Exception {
		return keys.getCertificate("signin");
	}

	public void stop() {
		server.stop(0);
	}

	/** Body: 0, name, password, mail, 2, language, country, maker, model. */
	synchronized byte[] register(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String name = readString(in), password = readString(in), mail = readString(in);
		if (name == null || password == null) return status(1);
		if (accounts.containsKey(name)) return status(101);
		if (mail == null || mail.indexOf('@') < 1) return status(103);
		for (String[] a : accounts.values())
			if (mail.equalsIgnoreCase(a[1])) return status(104);
		accounts.put(name, new String[]{password, mail});
		return signedIn(name);
	}

	/** Body: 0, name or mail, password, extra, then four sync times. */
	synchronized byte[] login(byte[] body) throws IOException {
		InputStream in = new ByteArrayInputStream(body);
		if (in.read() != 0) return status(1);
		String account = readString(in), password = readString(in);
		for (Map.Entry<String, String[]> e : accounts.entrySet()) {
			if ((e.getKey().equals(account) || e.getValue()[1].equalsIgnoreCase(account))
					&& e.getValue()[0].equals(password))
				return signedIn(e.getKey());
		}
		return status(999);
	}

	/** Header, the token, format 1, the four counts (quota 51200 KB last), 365 days, no flags, the name. */
	private static byte[] signedIn(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(status(0));
		writeString(out, name);
		out.write(1);
		for (int v : new int[]{0, 0, 0, 51200, 365})
			out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
		out.write(0);
		writeString(out, name);
		return out.toByteArray();
	}

	/** A byte, then the status as a big-endian short. */
	private static byte[] status(int code) {
		return new byte[]{0, (byte) (code >>> 8), (byte) code};
	}

	private static String readString(InputStream in) throws IOException {
		int len = in.read();
		if (len <= 0) return null;
		byte[] b = new byte[len];
		if (in.read(b) != len) throw new IOException();
		return new String(b, StandardCharsets.UTF_8);
	}

	private static void writeString(OutputStream out, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(Math.min(255, b.length));
		out.write(b, 0, Math.min(255, b.length));
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
		}
		return body.toByteArray();
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
