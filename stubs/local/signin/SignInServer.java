/*
 * Stand-in for the account service that the link-account and register dialogs sign in against
 * (LoginResult posts to /sync/login.jsp, /sync/register.jsp and /pub/checkip.jsp over HTTPS).
 * The real service is not rebuilt: this small local HTTPS server keeps its accounts in memory,
 * registers new ones and checks the name or mail and password of each sign-in, answering in the
 * binary form LoginResult parses. The account's token is its user name; every account is an unpaid
 * one. The same host serves the sync storage (store, a local.syncstore.SyncStoreServer), as the
 * app syncs with the host it signs in to. The app finds it through AppSettings.hostNames and
 * AppSettings.defaultHost, which are set to host() (see host()). Its
 * certificate is a self-signed one for "localhost", the one that local.LocalHttps
 * keeps for all the stand-ins (certificate()).
 */
package local.signin;

import com.sun.net.httpserver.HttpExchange;

import local.syncstore.SyncStoreServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SignInServer extends local.LocalHttps {
	/** User name to its password and mail. */
	private final Map<String, String[]> accounts = new HashMap<>();
	/** The accounts' synced notes and settings. */
	public final SyncStoreServer store;

	/** Port 0 picks a free port. */
	public SignInServer(int port) throws Exception {
		super(port);
		server.createContext("/pub/checkip.jsp", ex -> reply(ex, "0".getBytes(StandardCharsets.UTF_8)));
		server.createContext("/sync/register.jsp", ex -> reply(ex, register(body(ex))));
		server.createContext("/sync/login.jsp", ex -> reply(ex, login(body(ex))));
		store = new SyncStoreServer(server);
		server.start();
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

	/** Header, the token, format 0 (unpaid), the four counts (quota 51200 KB last), 365 days, no flags, the name. */
	private static byte[] signedIn(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(status(0));
		writeString(out, name);
		out.write(0);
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
