/*
 * Stand-in for the note sync storage that a sync round talks to (AppSettings.baseUrl + /sync/...).
 * The real service is not rebuilt: these handlers keep each account's data in memory, served by
 * the sign-in stand-in (local.signin.SignInServer) under the one host the app signs in to, in the
 * binary forms the app writes and parses.
 * - Notes: /sync/up_2.jsp stores a note (its properties, rich and plain texts and their times),
 *   /sync/lp23.jsp lists the stored notes with their files (all of them, or those changed since the
 *   revision the device sends), /sync/dp2_2.jsp serves one back, /sync/delp.jsp leaves a deleted
 *   mark in its place for the other devices.
 * - Files in a page: /sync/cupload2.jsp answers the address /sync/upatt.jsp, which stores the file
 *   (a file the account holds is put in the page at once); /sync/download2.jsp serves a file by its
 *   key; /sync/delat.jsp and /sync/sat.jsp drop the files a page no longer uses.
 * - Large pages: /sync/curl2_2.jsp answers the address /sync/upp_2.jsp, which stores the page with
 *   its long texts.
 * - Settings: /sync/user3.jsp keeps each section of the settings a device uploads (preferences,
 *   quick phrases, symbols, gestures, page and tag maps, items, page and tag files) with its time
 *   and hands it to a device whose time for that section differs, and names the app's latest
 *   release.
 * - Calendar month drawings: /sync/ucal.jsp stores one, /sync/lcal.jsp lists them (all, or those
 *   changed since the device's revision and those it names), /sync/dcal.jsp serves one (one no
 *   longer stored is answered as gone), /sync/delcal.jsp removes one.
 * - User-made templates: /sync/utpl2_2.jsp stores a template's properties and sample page and
 *   answers the address /sync/utplfile.jsp, which takes the page's files; /sync/ltpl.jsp lists
 *   them, /sync/dtpl2_2.jsp serves one, /sync/deltpl.jsp leaves a deleted mark for other devices.
 * - My links: /sync/lp12.jsp lists only the page named, /sync/gexport.jsp publishes a stored page's
 *   text under an address served at /pub/page/N (a GET answers that text), /sync/grpage.jsp
 *   withdraws the account's links (all, or those made before a time) and answers the space used.
 * An account is its session token, the name the sign-in hands out. The app finds the storage
 * through AppSettings.baseUrl (and AppSettings.url, the same value), which a sign-in sets to that
 * host.
 */
package local.syncstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class SyncStoreServer {
	/** One stored note. */
	static final class Note {
		String title;
		long id;
		long created;
		long modified;
		long accessed;
		/** The note's properties from its title to its typeface, already in the download's layout. */
		byte[] properties;
		boolean archived;
		boolean encrypted;
		boolean deleted;
		/** The texts as last uploaded (null for none), and whether each was ever uploaded. */
		String rich;
		String plain;
		boolean hasRich;
		boolean hasPlain;
		/** The page's stored files: each name in the page to its key in the account's files. */
		LinkedHashMap<String, String> files = new LinkedHashMap<>();
	}

	private final Map<String, LinkedHashMap<String, Note>> accounts = new HashMap<>();
	private long lastId;
	/**
	 * Each account's settings sections as last uploaded, in the reply's layout, and their times, by
	 * the section's flag: 0x01 the preferences, 0x02 the quick phrases, 0x04 the symbols, 0x08 the
	 * gestures, 0x10 the page map, 0x20 the items, 0x80 the tag map, 0x100 the page files and 0x200
	 * the tag files (the second flag byte's 0x01 and 0x02).
	 */
	private final Map<String, Map<Integer, byte[]>> sections = new HashMap<>();
	private final Map<String, Map<Integer, Long>> sectionTimes = new HashMap<>();
	/** The sections in the order the settings reply carries them. */
	private static final int[] REPLY_ORDER = {0x01, 0x02, 0x04, 0x10, 0x80, 0x08, 0x20, 0x100, 0x200};
	/** The latest release of the app the service knows, named in each settings reply: the app's own (the manifest's versionCode). */
	private static final int LATEST_VERSION = 1;

	/** Serves the sync paths on the given server, before it starts. */
	public SyncStoreServer(HttpServer server) {
		server.createContext("/sync/user3.jsp", ex -> reply(ex, settings(body(ex))));
		server.createContext("/sync/lp23.jsp", ex -> reply(ex, list(body(ex))));
		server.createContext("/sync/up_2.jsp", ex -> reply(ex, upload(body(ex))));
		server.createContext("/sync/dp2_2.jsp", ex -> reply(ex, download(body(ex))));
		server.createContext("/sync/lcal.jsp", ex -> reply(ex, calendarList(body(ex))));
		server.createContext("/sync/ltpl.jsp", ex -> reply(ex, templateList(body(ex))));
		server.createContext("/sync/lp12.jsp", ex -> reply(ex, listNamed(body(ex))));
		server.createContext("/sync/gexport.jsp", ex -> reply(ex, export(body(ex), "https://" + ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/sync/grpage.jsp", ex -> reply(ex, withdraw(body(ex))));
		server.createContext(LINKS, this::published);
		server.createContext("/sync/delp.jsp", ex -> reply(ex, deletePage(body(ex))));
		server.createContext("/sync/ucal.jsp", ex -> reply(ex, calendarUpload(body(ex))));
		server.createContext("/sync/dcal.jsp", ex -> reply(ex, calendarDownload(body(ex))));
		server.createContext("/sync/delcal.jsp", ex -> reply(ex, calendarDelete(body(ex))));
		server.createContext("/sync/utpl2_2.jsp", ex -> reply(ex, templateUpload(body(ex), "https://" + ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/sync/utplfile.jsp", ex -> reply(ex, templateFiles(parts(ex))));
		server.createContext("/sync/dtpl2_2.jsp", ex -> reply(ex, templateDownload(body(ex))));
		server.createContext("/sync/deltpl.jsp", ex -> reply(ex, templateDelete(body(ex))));
		server.createContext("/sync/cupload2.jsp", ex -> reply(ex, askUpload(body(ex), "https://" + ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/sync/upatt.jsp", ex -> reply(ex, storeFile(parts(ex))));
		server.createContext("/sync/download2.jsp", ex -> replyFile(ex, file(body(ex))));
		server.createContext("/sync/delat.jsp", ex -> reply(ex, dropFiles(body(ex))));
		server.createContext("/sync/sat.jsp", ex -> reply(ex, keepFiles(body(ex))));
		server.createContext("/sync/curl2_2.jsp", ex -> reply(ex, uploadAddress(body(ex), "https://" + ex.getRequestHeaders().getFirst("Host"))));
		server.createContext("/sync/upp_2.jsp", ex -> reply(ex, uploadLarge(parts(ex))));
	}

	/** The rich text stored for the account's note, or null. */
	public synchronized String richText(String account, String title) {
		Note n = accounts.getOrDefault(account, new LinkedHashMap<>()).get(title);
		return n == null || n.deleted ? null : n.rich;
	}

	/**
	 * Body: 0, token, payload, the device's description, two flag bytes, then each section's time
	 * and, with its flag, the section: the preferences, quick phrases, symbols, page map, tag map
	 * and gestures, the account's time, then the items, page files and tag files, each after the
	 * time the device last synced it. Keeps each section sent, with its time; answers the account's
	 * space and the KB its files take, as the file uploads do, and the space and KB of its
	 * published pages, as My links' replies do, then each kept section the device did not send
	 * whose time differs from the device's; names the latest release.
	 */
	synchronized byte[] settings(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		in.readShort();
		in.read();
		in.read();
		for (int i = 0; i < 4; i++) in.byteString();
		int flags = in.read();
		flags |= in.read() << 8;
		Map<Integer, Long> times = new HashMap<>();
		Map<Integer, byte[]> sent = new HashMap<>();
		times.put(0x01, in.readLong());
		if ((flags & 0x01) != 0) {
			Out block = new Out(-1);
			block.byteString(in.byteString());
			block.write(in.bytes(40));
			sent.put(0x01, block.toByteArray());
		}
		for (int flag : new int[] {0x02, 0x04}) {
			times.put(flag, in.readLong());
			if ((flags & flag) != 0) {
				// sent with a two-byte length, served with a four-byte one
				Out block = new Out(-1);
				block.intString(in.shortString());
				sent.put(flag, block.toByteArray());
			}
		}
		for (int flag : new int[] {0x10, 0x80, 0x08}) {
			times.put(flag, in.readLong());
			if ((flags & flag) != 0) {
				byte[] b = in.bytes(in.readInt());
				Out block = new Out(-1);
				// the gestures keep their length; the maps are served as the lists they hold
				if (flag == 0x08) block.writeInt(b.length);
				block.write(b);
				sent.put(flag, block.toByteArray());
			}
		}
		in.readLong();
		for (int flag : new int[] {0x20, 0x100, 0x200}) {
			times.put(flag, in.readLong());
			if ((flags & flag) != 0) {
				in.readLong();
				sent.put(flag, in.bytes(in.readInt()));
			}
		}
		Map<Integer, byte[]> kept = sections.computeIfAbsent(token, k -> new HashMap<>());
		Map<Integer, Long> keptTimes = sectionTimes.computeIfAbsent(token, k -> new HashMap<>());
		for (Map.Entry<Integer, byte[]> e : sent.entrySet()) {
			kept.put(e.getKey(), e.getValue());
			keptTimes.put(e.getKey(), times.get(e.getKey()));
		}
		int serve = 0;
		for (int flag : REPLY_ORDER)
			if (!sent.containsKey(flag) && kept.containsKey(flag) && !keptTimes.get(flag).equals(times.get(flag))) serve |= flag;
		long used = 0;
		for (byte[] f : stored.getOrDefault(token, new HashMap<>()).values()) used += f.length;
		Out out = new Out(0);
		out.write(0);
		out.writeInt(QUOTA_KB);
		out.writeInt(0);
		out.writeInt((int) (used / 1024));
		out.writeInt(QUOTA_KB);
		out.writeInt(usedKb(token));
		out.byteString("session");
		out.write(serve & 0xff);
		out.write(serve >> 8);
		for (int flag : REPLY_ORDER) {
			if ((serve & flag) == 0) continue;
			out.writeLong(keptTimes.get(flag));
			out.write(kept.get(flag));
		}
		out.writeShort(LATEST_VERSION);
		out.writeLong(System.currentTimeMillis());
		return out.toByteArray();
	}

	/** The n-th number of the account's kept settings (the four colours, the write speed, ...), or null. */
	public synchronized Integer setting(String account, int n) throws IOException {
		byte[] block = sections.getOrDefault(account, new HashMap<>()).get(0x01);
		if (block == null) return null;
		In in = new In(block);
		in.byteString();
		for (int i = 0; i < n; i++) in.readInt();
		return in.readInt();
	}

	/**
	 * Body: 0, token, payload, flags, the last revision (flag 1), the changed titles (flag 4), the
	 * orphan names, two continuation tokens and the session key. Answers the notes changed since
	 * that revision and those named (changed or orphan), or all of them without one.
	 */
	synchronized byte[] list(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		int flags = in.read();
		long since = (flags & 1) != 0 ? in.readLong() : -1;
		List<String> named = new ArrayList<>();
		if ((flags & 4) != 0)
			for (int i = 0, n = in.readShort(); i < n; i++) named.add(in.byteString());
		for (int i = 0, n = in.readShort(); i < n; i++) named.add(in.byteString());
		List<Note> notes = new ArrayList<>();
		for (Note n : accounts.getOrDefault(token, new LinkedHashMap<>()).values())
			if (since < 0 || n.id > since || named.contains(n.title)) notes.add(n);
		Out out = new Out(0);
		out.writeShort(notes.size());
		for (Note n : notes)
			entry(out, n);
		out.shortString("");
		out.shortString("");
		out.shortString(null);
		out.shortString(null);
		return out.toByteArray();
	}

	/** One note of a listing: its title, revision, files and times, or its title, revision and the deleted flag. */
	private static void entry(Out out, Note n) {
		out.byteString(n.title);
		out.writeLong(n.id);
		out.write(n.deleted ? 1 : 0);
		if (n.deleted) return;
		out.writeShort(n.files.size());
		for (Map.Entry<String, String> f : n.files.entrySet()) {
			out.shortString(f.getValue());
			out.byteString(f.getKey());
		}
		out.writeLong(n.id);
		out.writeLong(n.created);
		out.writeLong(n.modified);
		out.writeLong(n.accessed);
	}

	/**
	 * Body: 0, token, payload, title, the server's time for it (-1 for none), the note's version,
	 * its properties, its tags, the attachments to drop, a flag byte (2 trash, 4 archive, 8
	 * encrypted, 0x20 rich text follows, 0x40 plain text follows, 0x80 coordinates follow), an
	 * action byte, then the texts, each after its time.
	 */
	synchronized byte[] upload(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		String title = in.byteString();
		if (token == null || title == null) return status(4);
		in.readLong();
		long created = in.readLong();
		Out props = new Out(-1);
		props.shortString(in.shortString());
		props.shortString(in.shortString());
		props.writeLong(in.readLong());
		// the summary travels up in place of the sort order that comes down
		in.intString();
		props.writeInt(0);
		props.byteString(in.byteString());
		props.writeShort(in.readShort());
		props.writeShort(in.readShort());
		props.writeShort(in.readShort());
		props.write(in.read());
		props.write(in.read());
		props.writeInt(in.readInt());
		props.write(in.read());
		props.writeInt(in.readInt());
		props.writeShort(in.readShort());
		props.shortString(in.shortString());
		props.write(in.read());
		props.write(in.read());
		props.byteString(in.byteString());
		props.write(in.read());
		props.write(in.read());
		props.write(in.read());
		props.write(in.read());
		props.shortString(in.shortString());
		for (int i = 0, n = in.readShort(); i < n; i++) in.shortString();
		for (int i = 0, n = in.readShort(); i < n; i++) in.byteString();
		int flags = in.read();
		if ((flags & 0x80) != 0) return status(4);
		in.read();
		LinkedHashMap<String, Note> notes = accounts.computeIfAbsent(token, k -> new LinkedHashMap<>());
		Note note = notes.get(title);
		if (note == null) {
			note = new Note();
			note.title = title;
			notes.put(title, note);
		}
		note.id = ++lastId;
		note.deleted = false;
		note.created = created;
		note.properties = props.toByteArray();
		note.archived = (flags & 4) != 0;
		note.encrypted = (flags & 8) != 0;
		if ((flags & 0x20) != 0) {
			note.modified = in.readLong();
			note.rich = in.intString();
			note.hasRich = true;
		}
		if ((flags & 0x40) != 0) {
			note.accessed = in.readLong();
			note.plain = in.intString();
			note.hasPlain = true;
		}
		return status(0);
	}

	/** Body: 0, token, payload, title, version, and the device's two times. Answers the note. */
	synchronized byte[] download(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (note == null) return status(1);
		Out out = new Out(0);
		out.write(note.properties);
		int flags = 1 | (note.archived ? 2 : 0) | (note.encrypted ? 8 : 0) | (note.hasRich ? 16 : 0) | (note.hasPlain ? 32 : 0);
		out.write(flags);
		out.write(0);
		out.write(0);
		out.writeShort(0);
		out.writeLong(note.created);
		out.writeLong(note.id);
		out.writeLong(note.modified);
		out.writeLong(note.accessed);
		if (note.hasRich) out.intString(note.rich);
		if (note.hasPlain) out.intString(note.plain);
		return out.toByteArray();
	}

	/** A published page: its account, its text as exported and the time of the export. */
	static final class Link {
		String account;
		String text;
		long time;
	}

	/** Where the published pages stand, and each account's space in KB (for its published pages and for its files). */
	private static final String LINKS = "/pub/page/";
	private static final int QUOTA_KB = 51200;
	/** The published pages by their address's path. */
	private final Map<String, Link> links = new HashMap<>();
	private long lastLink;

	/**
	 * Body: 0, token, payload, flag 4, one title, no orphan names. Answers that note alone (or
	 * none), without the full listing's name sets and continuation tokens.
	 */
	synchronized byte[] listNamed(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		if (in.read() != 4 || in.readShort() != 1) return status(4);
		Note n = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		Out out = new Out(0);
		out.writeShort(n == null ? 0 : 1);
		if (n != null)
			entry(out, n);
		return out.toByteArray();
	}

	/**
	 * Body: 0, token, payload, title. Publishes the stored note's text under a new address on
	 * host; answers the address, the account's space and the KB its published pages use.
	 */
	synchronized byte[] export(byte[] body, String host) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (note == null) return status(1);
		Link link = new Link();
		link.account = token;
		link.text = note.rich;
		link.time = System.currentTimeMillis();
		String path = LINKS + ++lastLink;
		links.put(path, link);
		Out out = new Out(0);
		out.byteString(host + path);
		out.writeInt(QUOTA_KB);
		out.writeInt(usedKb(token));
		return out.toByteArray();
	}

	/**
	 * Body: 0, token, payload, a time. Withdraws the account's links published before that time,
	 * or all of them for 0; answers the account's space and the KB still used.
	 */
	synchronized byte[] withdraw(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		long before = in.readLong();
		links.values().removeIf(l -> l.account.equals(token) && (before == 0 || l.time < before));
		Out out = new Out(0);
		out.writeInt(QUOTA_KB);
		out.writeInt(usedKb(token));
		return out.toByteArray();
	}

	/** The KB the account's published pages take. */
	private int usedKb(String token) {
		long bytes = 0;
		for (Link l : links.values())
			if (l.account.equals(token) && l.text != null) bytes += l.text.getBytes(StandardCharsets.UTF_8).length;
		return (int) ((bytes + 1023) / 1024);
	}

	/** A GET of a published address: the page's text, or 404 once its link is withdrawn. */
	private void published(HttpExchange ex) throws IOException {
		Link link;
		synchronized (this) {
			link = links.get(ex.getRequestURI().getPath());
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		replyFile(ex, link == null ? null : link.text == null ? new byte[0] : link.text.getBytes(StandardCharsets.UTF_8));
	}

	/** Body: 0, token, payload, title, its id and the device's time. Marks the note deleted, a new revision that the listings offer to the other devices. */
	synchronized byte[] deletePage(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		String title = in.byteString();
		if (token == null || title == null) return status(4);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(title);
		if (note != null) {
			note.deleted = true;
			note.id = ++lastId;
		}
		return status(0);
	}

	/** One stored calendar month drawing: its revision, the device's time for it and its strokes. */
	static final class Drawing {
		long id;
		long modified;
		String text;
	}

	private final Map<String, LinkedHashMap<String, Drawing>> calendars = new HashMap<>();

	/**
	 * Body: 0, token, payload, the last revision (0 for all), the changed names and the deleted
	 * names. Answers the drawings changed since that revision and those named, or all of them.
	 */
	synchronized byte[] calendarList(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		long since = in.readLong();
		List<String> named = new ArrayList<>();
		for (int i = 0, n = in.readShort() & 0xffff; i < n; i++) named.add(in.byteString());
		for (int i = 0, n = in.readShort() & 0xffff; i < n; i++) named.add(in.byteString());
		Map<String, Drawing> listed = new LinkedHashMap<>();
		for (Map.Entry<String, Drawing> e : calendars.getOrDefault(token, new LinkedHashMap<>()).entrySet())
			if (since == 0 || e.getValue().id > since || named.contains(e.getKey())) listed.put(e.getKey(), e.getValue());
		Out out = new Out(0);
		out.writeShort(listed.size());
		for (Map.Entry<String, Drawing> e : listed.entrySet()) {
			out.byteString(e.getKey());
			out.writeLong(e.getValue().id);
			out.write(0);
			out.writeLong(e.getValue().modified);
		}
		return out.toByteArray();
	}

	/** Body: 0, token, payload, name, the server's time the device last saw (-1 for none), the device's time, the strokes. */
	synchronized byte[] calendarUpload(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		String name = in.byteString();
		if (token == null || name == null) return status(4);
		in.readLong();
		Drawing d = new Drawing();
		d.modified = in.readLong();
		d.text = in.intString();
		d.id = ++lastId;
		calendars.computeIfAbsent(token, k -> new LinkedHashMap<>()).put(name, d);
		return status(0);
	}

	/** Body: 0, token, payload, name. Answers the strokes and their time; one no longer stored is answered as gone (2). */
	synchronized byte[] calendarDownload(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Drawing d = calendars.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (d == null) return status(2);
		Out out = new Out(0);
		out.intString(d.text);
		out.writeLong(d.modified);
		return out.toByteArray();
	}

	/** Body: 0, token, payload, name, its time and the device's time. Drops the drawing. */
	synchronized byte[] calendarDelete(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		String name = in.byteString();
		if (token == null || name == null) return status(4);
		calendars.getOrDefault(token, new LinkedHashMap<>()).remove(name);
		return status(0);
	}

	/** The strokes stored for the account's calendar month drawing, or null. */
	public synchronized String calendarText(String account, String name) {
		Drawing d = calendars.getOrDefault(account, new LinkedHashMap<>()).get(name);
		return d == null ? null : d.text;
	}

	/** One stored template; a deleted one stays as a mark, listed as a folder, for other devices. */
	static final class Template {
		long revision;
		long modified;
		boolean deleted;
		/** The template's properties from its name to its font, already in the download's layout. */
		byte[] properties;
		/** The sample page: its id, then the rest of its record in the download's layout, or null. */
		String pageId;
		byte[] page;
		/** The sample page's files: name to their hash, and the files uploaded to the upload address. */
		final LinkedHashMap<String, String> hashes = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
	}

	private final Map<String, LinkedHashMap<String, Template>> templates = new HashMap<>();

	/**
	 * Body: 0, token, payload, the last revision (0 for all), the changed names and the names the
	 * device no longer has. Answers the templates changed since that revision and those named.
	 */
	synchronized byte[] templateList(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		long since = in.readLong();
		List<String> named = new ArrayList<>();
		for (int k = 0; k < 2; k++)
			for (int i = 0, n = in.readShort() & 0xffff; i < n; i++) named.add(in.byteString());
		Out out = new Out(0);
		List<Map.Entry<String, Template>> listed = new ArrayList<>();
		for (Map.Entry<String, Template> e : templates.getOrDefault(token, new LinkedHashMap<>()).entrySet())
			if (since == 0 || e.getValue().revision > since || named.contains(e.getKey())) listed.add(e);
		out.writeShort(listed.size());
		for (Map.Entry<String, Template> e : listed) {
			out.byteString(e.getKey());
			out.writeLong(e.getValue().revision);
			out.write(e.getValue().deleted ? 1 : 0);
			if (!e.getValue().deleted) out.writeLong(e.getValue().modified);
		}
		return out.toByteArray();
	}

	/**
	 * Body: 0, token, payload, name, the server's time for it, its time, its properties (flag 1:
	 * the sample page follows, with its files' names, hashes and sizes). Answers the address the
	 * files go to and the ones already stored.
	 */
	synchronized byte[] templateUpload(byte[] body, String host) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		String name = in.byteString();
		if (token == null || name == null) return status(4);
		in.readLong();
		long modified = in.readLong();
		Out props = new Out(-1);
		props.shortString(in.shortString());
		int flags = in.read();
		props.write(flags);
		props.write(in.bytes(18));
		props.shortString(in.shortString());
		props.write(in.read());
		props.byteString(in.byteString());
		props.write(in.bytes(3));
		props.shortString(in.shortString());
		Template t = templates.computeIfAbsent(token, k -> new LinkedHashMap<>()).computeIfAbsent(name, k -> new Template());
		t.revision = ++lastId;
		t.modified = modified;
		t.deleted = false;
		t.properties = props.toByteArray();
		t.pageId = null;
		t.page = null;
		LinkedHashMap<String, String> hashes = new LinkedHashMap<>();
		if ((flags & 1) != 0) {
			t.pageId = in.byteString();
			Out page = new Out(-1);
			page.write(in.bytes(8));
			page.shortString(in.shortString());
			page.writeLong(Long.parseLong(in.shortString()));
			page.write(in.bytes(19));
			page.shortString(in.shortString());
			page.write(in.bytes(2));
			page.byteString(in.byteString());
			page.write(in.bytes(4));
			page.shortString(in.shortString());
			page.write(in.read() & (2 | 8));
			page.intString(in.intString());
			page.intString(in.intString());
			t.page = page.toByteArray();
			for (int i = 0, n = in.readShort(); i < n; i++) {
				hashes.put(in.byteString(), in.byteString());
				in.readInt();
			}
		}
		List<String> stored = new ArrayList<>();
		for (Map.Entry<String, String> e : hashes.entrySet())
			if (e.getValue().equals(t.hashes.get(e.getKey())) && t.files.containsKey(e.getKey())) stored.add(e.getKey());
		t.files.keySet().retainAll(stored);
		t.hashes.clear();
		t.hashes.putAll(hashes);
		Out out = new Out(0);
		out.shortString(host + "/sync/utplfile.jsp");
		out.writeShort(stored.size());
		for (String s : stored) out.byteString(s);
		return out.toByteArray();
	}

	/**
	 * The upload address: a form of the token (u), payload (tok), the sample page's id (pid), the
	 * template's name (tid) and the files, each named by its name and hash. Answers the account's
	 * format, its quota and the kilobytes its templates' files take.
	 */
	synchronized byte[] templateFiles(Map<String, byte[]> parts) {
		String token = new String(parts.getOrDefault("u", new byte[0]), StandardCharsets.UTF_8);
		Template t = templates.getOrDefault(token, new LinkedHashMap<>()).get(new String(parts.getOrDefault("tid", new byte[0]), StandardCharsets.UTF_8));
		if (t == null || t.deleted) return status(1);
		for (Map.Entry<String, byte[]> e : parts.entrySet()) {
			int bar = e.getKey().lastIndexOf('|');
			if (bar > 0 && e.getKey().substring(bar + 1).equals(t.hashes.get(e.getKey().substring(0, bar))))
				t.files.put(e.getKey().substring(0, bar), e.getValue());
		}
		long used = 0;
		for (Template o : templates.get(token).values())
			for (byte[] f : o.files.values()) used += f.length;
		Out out = new Out(0);
		out.write(0);
		out.writeInt(QUOTA_KB);
		out.writeInt((int) (used / 1024));
		return out.toByteArray();
	}

	/** Body: 0, token, payload, name. Answers its time and properties, and its sample page with its files' ids. */
	synchronized byte[] templateDownload(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Template t = templates.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (t == null) return status(1);
		if (t.deleted) return status(2);
		Out out = new Out(0);
		out.writeLong(t.modified);
		out.write(t.properties);
		if (t.page != null) {
			out.byteString(t.pageId);
			out.write(t.page);
			out.writeShort(t.files.size());
			for (String f : t.files.keySet()) {
				out.shortString(t.hashes.get(f));
				out.byteString(f);
			}
		}
		return out.toByteArray();
	}

	/** Body: 0, token, payload, name, its time and the device's. Leaves a mark in its place. */
	synchronized byte[] templateDelete(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Template t = templates.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (t == null) return status(1);
		t.revision = ++lastId;
		t.deleted = true;
		t.properties = null;
		t.page = null;
		t.hashes.clear();
		t.files.clear();
		return status(0);
	}

	/** Each account's stored files by key, the MD5 of their content in hex as the app sends it. */
	private final Map<String, Map<String, byte[]>> stored = new HashMap<>();

	/**
	 * Body: 0, token, payload, the file's length, the page's title, the file's name in the page, its
	 * hash, the page's time and its revision. A file the account holds is put in the page at once and
	 * answered as the upload's reply; else the answer is the address to post the file to.
	 */
	synchronized byte[] askUpload(byte[] body, String host) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		in.readInt();
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		String name = in.byteString();
		String hash = in.byteString();
		if (note == null) return status(1);
		Out out = new Out(0);
		if (!stored.getOrDefault(token, new HashMap<>()).containsKey(hash)) {
			out.shortString(host + "/sync/upatt.jsp");
			return out.toByteArray();
		}
		out.shortString(null);
		attach(out, token, note, name, hash);
		return out.toByteArray();
	}

	/** Form fields u (token), pid (title), attid (name), hash and file, posted to askUpload's address. */
	synchronized byte[] storeFile(Map<String, byte[]> parts) {
		String token = new String(parts.get("u"), StandardCharsets.UTF_8);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(new String(parts.get("pid"), StandardCharsets.UTF_8));
		if (note == null) return status(1);
		String hash = new String(parts.get("hash"), StandardCharsets.UTF_8);
		stored.computeIfAbsent(token, k -> new HashMap<>()).put(hash, parts.get("file"));
		Out out = new Out(0);
		attach(out, token, note, new String(parts.get("attid"), StandardCharsets.UTF_8), hash);
		return out.toByteArray();
	}

	/** Puts the file in the page, a new revision; writes it, the account's format, its quota and its use in KB. */
	private void attach(Out out, String token, Note note, String name, String hash) {
		note.files.put(name, hash);
		note.id = ++lastId;
		long used = 0;
		for (byte[] f : stored.get(token).values()) used += f.length;
		out.writeLong(note.id);
		out.write(0);
		out.writeInt(QUOTA_KB);
		out.writeInt((int) (used / 1024));
	}

	/** Body: 0, token, payload, the page's title, the file's key and its kind. Answers the file's bytes (a page's or a template's), or null. */
	synchronized byte[] file(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		in.byteString();
		String key = in.shortString();
		byte[] data = stored.getOrDefault(token, new HashMap<>()).get(key);
		// a template's sample page keeps its own files
		for (Template t : templates.getOrDefault(token, new LinkedHashMap<>()).values())
			for (Map.Entry<String, String> h : t.hashes.entrySet())
				if (data == null && h.getValue().equals(key)) data = t.files.get(h.getKey());
		return data;
	}

	/** Body: 0, token, payload, title, the page's time, its revision and the names to drop. Answers the new revision. */
	synchronized byte[] dropFiles(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (note == null) return status(1);
		in.readLong();
		in.readLong();
		for (int i = 0, n = in.readShort(); i < n; i++) note.files.remove(in.byteString());
		note.id = ++lastId;
		keepUsed(token);
		Out out = new Out(0);
		out.writeLong(note.id);
		return out.toByteArray();
	}

	/** Body: 0, token, payload, title, the page's time and the names the page uses; the page keeps only those. */
	synchronized byte[] keepFiles(byte[] body) throws IOException {
		In in = new In(body);
		String token = in.account();
		if (token == null) return status(4);
		Note note = accounts.getOrDefault(token, new LinkedHashMap<>()).get(in.byteString());
		if (note == null) return status(1);
		in.readLong();
		List<String> names = new ArrayList<>();
		for (int i = 0, n = in.readShort(); i < n; i++) names.add(in.byteString());
		note.files.keySet().retainAll(names);
		keepUsed(token);
		return status(0);
	}

	/** Drops the account's files that no page holds. */
	private void keepUsed(String token) {
		List<String> used = new ArrayList<>();
		for (Note n : accounts.get(token).values()) used.addAll(n.files.values());
		stored.getOrDefault(token, new HashMap<>()).keySet().retainAll(used);
	}

	/** Body: 0, token, payload, 1 for a page or 2 for a template. Answers the address, in plain text, to post it to. */
	synchronized byte[] uploadAddress(byte[] body, String host) throws IOException {
		In in = new In(body);
		if (in.account() == null) return new byte[0];
		return (host + (in.read() == 1 ? "/sync/upp_2.jsp" : "/sync/uptpl2_2.jsp")).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Form fields data, the up_2.jsp body in Base64, and content and paint, the rich and plain texts
	 * too long to go in it. Stores the page as up_2.jsp does, with those texts.
	 */
	synchronized byte[] uploadLarge(Map<String, byte[]> parts) throws IOException {
		byte[] body = Base64.getDecoder().decode(parts.get("data"));
		byte[] reply = upload(body);
		// a status other than 0
		if (reply[2] != 0) return reply;
		In in = new In(body);
		in.read();
		String token = in.byteString();
		in.byteString();
		Note note = accounts.get(token).get(in.byteString());
		if (parts.containsKey("content")) note.rich = new String(parts.get("content"), StandardCharsets.UTF_8);
		if (parts.containsKey("paint")) note.plain = new String(parts.get("paint"), StandardCharsets.UTF_8);
		return reply;
	}

	/** A multipart/form-data body's fields by name; a line end before a boundary is not the field's. */
	private static Map<String, byte[]> parts(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(body(ex), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> parts = new HashMap<>();
		for (String part : body.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) continue;
			String value = part.substring(head + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	/** Answers the file, or 404 for none. */
	private static void replyFile(HttpExchange ex, byte[] data) throws IOException {
		if (data != null) {
			reply(ex, data);
			return;
		}
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	/** A reply with its status: a leading 0, then the status in two bytes. */
	private static byte[] status(int code) {
		return new byte[]{0, (byte) (code >> 8), (byte) code};
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		return ex.getRequestBody().readAllBytes();
	}

	private static void reply(HttpExchange ex, byte[] data) throws IOException {
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	/** Reads the app's big-endian numbers and its three string forms. */
	static final class In {
		private final InputStream in;

		In(byte[] data) {
			in = new ByteArrayInputStream(data);
		}

		/** A request's head: a leading 0, the token and the payload; the token, or null for another head. */
		String account() throws IOException {
			if (read() != 0) return null;
			String token = byteString();
			byteString();
			return token;
		}

		int read() throws IOException {
			int b = in.read();
			if (b < 0) throw new IOException("short body");
			return b;
		}

		byte[] bytes(int n) throws IOException {
			byte[] b = in.readNBytes(n);
			if (b.length != n) throw new IOException("short body");
			return b;
		}

		int readShort() throws IOException {
			return (short) ((read() << 8) | read());
		}

		int readInt() throws IOException {
			return (read() << 24) | (read() << 16) | (read() << 8) | read();
		}

		long readLong() throws IOException {
			return ((long) readInt() << 32) | (readInt() & 0xffffffffL);
		}

		/** One length byte, 0 for null. */
		String byteString() throws IOException {
			int len = read();
			return len == 0 ? null : new String(bytes(len), StandardCharsets.UTF_8);
		}

		/** Two length bytes, 0xffff for null. */
		String shortString() throws IOException {
			int len = readShort() & 0xffff;
			return len == 0xffff ? null : new String(bytes(len), StandardCharsets.UTF_8);
		}

		/** Four length bytes, -1 for null. */
		String intString() throws IOException {
			int len = readInt();
			return len < 0 ? null : new String(bytes(len), StandardCharsets.UTF_8);
		}
	}

	/** Writes what In reads; a reply starts with its status 0 (pass -1 for a bare record). */
	static final class Out extends ByteArrayOutputStream {
		Out(int status) {
			if (status >= 0) {
				write(0);
				writeShort(status);
			}
		}

		void writeShort(int v) {
			write(v >> 8);
			write(v);
		}

		void writeInt(int v) {
			writeShort(v >>> 16);
			writeShort(v);
		}

		void writeLong(long v) {
			writeInt((int) (v >>> 32));
			writeInt((int) v);
		}

		void byteString(String s) {
			byte[] b = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
			write(Math.min(255, b.length));
			write(b, 0, Math.min(255, b.length));
		}

		void shortString(String s) {
			if (s == null) {
				writeShort(0xffff);
				return;
			}
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			writeShort(b.length);
			write(b, 0, b.length);
		}

		void intString(String s) {
			if (s == null) {
				writeInt(-1);
				return;
			}
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			writeInt(b.length);
			write(b, 0, b.length);
		}

		@Override
		public void write(byte[] b) {
			write(b, 0, b.length);
		}
	}
}
