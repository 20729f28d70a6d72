/*
 * Stand-in for the handwriting recognition server that the handwriting pad posts its ink to.
 * The real service is not rebuilt: this small local HTTP server reads the strokes of each request
 * and answers in the reply form the pad parses, naming each stroke by its shape: "-" for a mostly
 * horizontal stroke, "|" for a mostly vertical one and "o" for any other. The pad finds it through
 * the system property "handwriting.url" (see url()).
 */
package local.handwriting;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class RecognitionServer {
	private final HttpServer server;

	/** Port 0 picks a free port. */
	public RecognitionServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/inputtools/request", this::handle);
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort() + "/inputtools/request?ime=handwriting";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
		}
		String candidate = recognize(body.toString("UTF-8"));
		byte[] reply = (candidate == null ? "[\"FAILED_TO_PARSE_REQUEST_BODY\"]"
				: "[\"SUCCESS\",[[\"" + Integer.toHexString(candidate.hashCode()) + "\",[\"" + candidate
						+ "\"],[],{\"is_html_escaped\":false}]]]").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** One character a stroke, or null when the request holds no ink. */
	static String recognize(String request) {
		int at = request.indexOf("\"ink\":");
		if (at < 0)
			return null;
		int[] pos = { at + 6 };
		Object ink = parse(request, pos);
		if (!(ink instanceof List) || ((List<?>) ink).isEmpty())
			return null;
		StringBuilder text = new StringBuilder();
		for (Object stroke : (List<?>) ink) {
			List<?> axes = (List<?>) stroke;
			float width = extent((List<?>) axes.get(0)), height = extent((List<?>) axes.get(1));
			text.append(width > 2 * height ? '-' : height > 2 * width ? '|' : 'o');
		}
		return text.toString();
	}

	private static float extent(List<?> values) {
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (Object v : values) {
			min = Math.min(min, (Float) v);
			max = Math.max(max, (Float) v);
		}
		return values.isEmpty() ? 0 : max - min;
	}

	/** Reads a number or a nested array of numbers at pos[0]. */
	private static Object parse(String s, int[] pos) {
		while (Character.isWhitespace(s.charAt(pos[0])))
			pos[0]++;
		if (s.charAt(pos[0]) == '[') {
			pos[0]++;
			List<Object> list = new ArrayList<>();
			while (true) {
				while (Character.isWhitespace(s.charAt(pos[0])) || s.charAt(pos[0]) == ',')
					pos[0]++;
				if (s.charAt(pos[0]) == ']') {
					pos[0]++;
					return list;
				}
				list.add(parse(s, pos));
			}
		}
		int start = pos[0];
		while ("+-.0123456789eE".indexOf(s.charAt(pos[0])) >= 0)
			pos[0]++;
		return Float.parseFloat(s.substring(start, pos[0]));
	}

	/** Serves on the port given as the first argument, 8018 by default, until stopped. */
	public static void main(String[] args) throws IOException {
		RecognitionServer server = new RecognitionServer(args.length > 0 ? Integer.parseInt(args[0]) : 8018);
		System.out.println(server.url());
	}
}
