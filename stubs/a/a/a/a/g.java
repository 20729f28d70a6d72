package a.a.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in: the short name of the ID3 tag library's ID3v2 tag. It reads the comment (COMM)
 * frames of a v2.3 or v2.4 tag at the start of a file, and writes a v2.3 tag of its frames
 * (ISO-8859-1 text where it fits, else UTF-16).
 */
public final class g {

	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final Charset UTF16 = Charset.forName("UTF-16");

	final List<h> frames = new ArrayList<h>();

	/** An empty tag. */
	public g() {
	}

	/** Reads the tag at the start of the file; throws when the file has none. */
	public g(RandomAccessFile file) throws IOException {
		file.seek(0);
		byte[] header = new byte[10];
		file.readFully(header);
		if (header[0] != 'I' || header[1] != 'D' || header[2] != '3')
			throw new IOException("no ID3v2 tag");
		int version = header[3];
		byte[] data = new byte[syncsafe(header, 6)];
		file.readFully(data);
		int pos = 0;
		if ((header[5] & 0x40) != 0)
			pos = version == 3 ? 4 + be(data, 0) : syncsafe(data, 0);
		while (pos + 10 <= data.length && data[pos] != 0) {
			String id = new String(data, pos, 4, LATIN1);
			int size = version == 4 ? syncsafe(data, pos + 4) : be(data, pos + 4);
			pos += 10;
			if (size < 0 || pos + size > data.length)
				break;
			if (id.equals("COMM") && size >= 4)
				frames.add(new h(comment(data, pos, size)));
			pos += size;
		}
	}

	/** Adds the frame. */
	public void a(h frame) {
		frames.add(frame);
	}

	/** Whether the tag has a frame of the id. */
	public boolean b(String id) {
		return a(id).hasNext();
	}

	/** The frames of the id. */
	public Iterator a(String id) {
		List<h> found = new ArrayList<h>();
		for (h frame : frames)
			if (frame.a().equals(id))
				found.add(frame);
		return found.iterator();
	}

	/** The tag as written at the start of a file. */
	public byte[] bytes() throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (h frame : frames) {
			e comment = (e) frame.d();
			String text = comment.description + comment.text;
			boolean latin = LATIN1.newEncoder().canEncode(text);
			Charset cs = latin ? LATIN1 : UTF16;
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			content.write(latin ? 0 : 1);
			String language = (comment.language + "   ").substring(0, 3);
			content.write(language.getBytes(LATIN1));
			content.write(comment.description.getBytes(cs));
			content.write(new byte[latin ? 1 : 2]);
			content.write(comment.text.getBytes(cs));
			body.write(frame.a().getBytes(LATIN1));
			int size = content.size();
			body.write(new byte[] { (byte) (size >>> 24), (byte) (size >>> 16), (byte) (size >>> 8), (byte) size, 0, 0 });
			content.writeTo(body);
		}
		int size = body.size();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { 'I', 'D', '3', 3, 0, 0,
				(byte) ((size >> 21) & 0x7F), (byte) ((size >> 14) & 0x7F), (byte) ((size >> 7) & 0x7F), (byte) (size & 0x7F) });
		body.writeTo(out);
		return out.toByteArray();
	}

	private static e comment(byte[] data, int pos, int size) {
		int encoding = data[pos];
		String language = new String(data, pos + 1, 3, LATIN1);
		int start = pos + 4, end = pos + size;
		int wide = encoding == 1 || encoding == 2 ? 2 : 1;
		int split = start;
		while (split + wide <= end && !(data[split] == 0 && (wide == 1 || data[split + 1] == 0)))
			split += wide;
		Charset cs = encoding == 0 ? LATIN1 : encoding == 1 ? UTF16
				: Charset.forName(encoding == 2 ? "UTF-16BE" : "UTF-8");
		String description = new String(data, start, split - start, cs);
		int textStart = Math.min(end, split + wide);
		String text = new String(data, textStart, end - textStart, cs);
		int zero = text.indexOf('\0');
		return new e(language, description, zero >= 0 ? text.substring(0, zero) : text);
	}

	static int syncsafe(byte[] b, int off) {
		return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
	}

	private static int be(byte[] b, int off) {
		return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}
}
