package com.gartabex.freenote.store;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.Log;

import com.gartabex.freenote.R;
import com.gartabex.freenote.util.BitmapLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;

/**
 * The notes in the data folder: each note's record in "<id>.fn", its text in "<id>.txt" and the text's
 * spans in "<id>.sp". The ids of the notes are kept as an index in the private file "idx.fn" (the
 * cache), which tells at start whether the folder changed behind the program's back.
 */
public class NoteStore {
	public static final NoteState state = new NoteState();
	public static NoteList list;
	public static String cache;
	public static boolean cacheDirty;
	public static int lastIndex = -1, pageCount;

	private static final String INDEX = "idx.fn";

	private static File recordFile(Note note) {
		return new File(Settings2.dataDir + note.id + ".fn");
	}

	private static File textFile(Note note) {
		return new File(Settings2.dataDir + note.id + ".txt");
	}

	private static File spanFile(Note note) {
		return new File(Settings2.dataDir + note.id + ".sp");
	}

	/** Reads every note record of the data folder, oldest first. */
	public static void reload() {
		NoteList l = new NoteList();
		File[] files = new File(Settings2.dataDir).listFiles();
		ArrayList<Note> notes = new ArrayList<Note>();
		if (files != null) {
			for (File f : files) {
				if (!f.getName().endsWith(".fn")) continue;
				Note n = readRecord(f);
				if (n != null) notes.add(n);
			}
		}
		Collections.sort(notes, (a, b) -> Long.compare(a.id, b.id));
		for (Note n : notes) l.add(n);
		list = l;
		if (state.note != null) {
			Note n = findNote(state.note.id);
			if (n != null) state.note = n;
		}
	}

	private static Note readRecord(File f) {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(f)) {
			p.load(in);
			Note n = new Note();
			n.id = Long.parseLong(p.getProperty("id"));
			n.createTime = Long.parseLong(p.getProperty("createTime", "" + n.id));
			n.modifyTime = Long.parseLong(p.getProperty("modifyTime", "0"));
			n.dateValue = Long.parseLong(p.getProperty("dateValue", "0"));
			n.title = p.getProperty("title");
			n.bgName = p.getProperty("bgName");
			n.bgTiled = Boolean.parseBoolean(p.getProperty("bgTiled"));
			n.onDesk = Boolean.parseBoolean(p.getProperty("onDesk"));
			n.useDefaultGrid = Boolean.parseBoolean(p.getProperty("useDefaultGrid", "true"));
			n.showGrid = Boolean.parseBoolean(p.getProperty("showGrid"));
			n.done = Boolean.parseBoolean(p.getProperty("done"));
			n.bgColor = Integer.parseInt(p.getProperty("bgColor", "0"));
			n.kind = Integer.parseInt(p.getProperty("kind", "0"));
			n.categoryId = Integer.parseInt(p.getProperty("categoryId", "0"));
			n.picSize = (int) new File(Settings2.dataDir + n.id + "03").length();
			if (p.getProperty("alarmWeek") != null) {
				AlarmData a = new AlarmData();
				a.weekMask = Integer.parseInt(p.getProperty("alarmWeek"));
				String t = p.getProperty("alarmTime");
				a.time = t == null ? null : new Date(Long.parseLong(t));
				a.soundUri = p.getProperty("alarmSound");
				a.vibrate = Boolean.parseBoolean(p.getProperty("alarmVibrate"));
				n.alarm = a;
			}
			return n;
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	/** Writes the note's record and puts a new note into the list. */
	public static void save(Note note) {
		if (list == null) list = new NoteList();
		if (findNote(note.id) != note) list.add(note);
		note.modifyTime = System.currentTimeMillis();
		Properties p = new Properties();
		p.setProperty("id", "" + note.id);
		p.setProperty("createTime", "" + note.createTime);
		p.setProperty("modifyTime", "" + note.modifyTime);
		p.setProperty("dateValue", "" + note.dateValue);
		if (note.title != null) p.setProperty("title", note.title);
		if (note.bgName != null) p.setProperty("bgName", note.bgName);
		p.setProperty("bgTiled", "" + note.bgTiled);
		p.setProperty("onDesk", "" + note.onDesk);
		p.setProperty("useDefaultGrid", "" + note.useDefaultGrid);
		p.setProperty("showGrid", "" + note.showGrid);
		p.setProperty("done", "" + note.done);
		p.setProperty("bgColor", "" + note.bgColor);
		p.setProperty("kind", "" + note.kind);
		p.setProperty("categoryId", "" + note.categoryId);
		if (note.alarm != null) {
			p.setProperty("alarmWeek", "" + note.alarm.weekMask);
			if (note.alarm.time != null) p.setProperty("alarmTime", "" + note.alarm.time.getTime());
			if (note.alarm.soundUri != null) p.setProperty("alarmSound", note.alarm.soundUri);
			p.setProperty("alarmVibrate", "" + note.alarm.vibrate);
		}
		new File(Settings2.dataDir).mkdirs();
		try (OutputStream out = new FileOutputStream(recordFile(note))) {
			p.store(out, null);
		} catch (IOException e) {
			Log.e("NoteStore", "save", e);
		}
		cacheDirty = true;
	}

	/** Writes the text, and its spans beside it in "<id>.sp". */
	public static void saveText(Context context, Note note, CharSequence text) {
		File f = textFile(note), sp = spanFile(note);
		if (text == null || text.length() == 0) {
			f.delete();
			sp.delete();
			return;
		}
		String spans = text instanceof Spanned ? SpanFile.write((Spanned) text) : "";
		try (OutputStream out = new FileOutputStream(f)) {
			out.write(text.toString().getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("NoteStore", "saveText", e);
		}
		if (spans.length() == 0) {
			sp.delete();
			return;
		}
		try (OutputStream out = new FileOutputStream(sp)) {
			out.write(spans.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("NoteStore", "saveText", e);
		}
	}

	/** The stored text of the note, or null when it has none. */
	public static SpannableStringBuilder loadText(Context context, Note note) {
		if (note == null) return null;
		String text = readFile(textFile(note));
		if (text == null) return null;
		SpannableStringBuilder b = new SpannableStringBuilder(text);
		String spans = readFile(spanFile(note));
		if (spans != null) SpanFile.read(spans, b, context.getResources());
		return b;
	}

	private static String readFile(File f) {
		if (!f.exists()) return null;
		byte[] bs = new byte[(int) f.length()];
		try (InputStream in = new FileInputStream(f)) {
			int n = 0;
			while (n < bs.length) {
				int r = in.read(bs, n, bs.length - n);
				if (r < 0) break;
				n += r;
			}
			return new String(bs, 0, n, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	public static void fillContent(Context context, NoteContent content) {
		content.body = loadText(context, content.note);
	}

	/** A new empty note of the category, dated now and placed at the end of the list. */
	public static Note createNote(int category) {
		if (list == null) reload();
		Note n = new Note();
		long now = System.currentTimeMillis();
		// ids are creation times, so two notes made in the same millisecond get the next free one
		while (findNote(now) != null) now++;
		n.id = n.createTime = now;
		n.dateValue = Note.packDate(Calendar.getInstance());
		if (category >= 10) n.categoryId = category;
		else if (category == 3) n.kind = 3;
		list.add(n);
		return n;
	}

	public static Note findNote(long id) {
		if (list == null) reload();
		for (Note n = list.head; n != null; n = n.next)
			if (n.id == id) return n;
		return null;
	}

	/** The first note of the category (codes as in Settings2.categoryLabels), or null when it has none. */
	public static Note findNote(int category) {
		if (list == null) reload();
		for (Note n = list.head; n != null; n = n.next)
			if (n.matchesCategory(category)) return n;
		return null;
	}

	public static Note byIndex(int index) {
		if (list == null) reload();
		for (Note n = list.head; n != null; n = n.next)
			if (n.index == index) return n;
		return null;
	}

	/** Up to count notes, picked at random without repeats. */
	public static Note[] findNotes(int count) {
		if (list == null) reload();
		ArrayList<Note> notes = new ArrayList<Note>();
		for (Note n = list.head; n != null; n = n.next)
			if (n.kind != 3) notes.add(n);
		Collections.shuffle(notes);
		return notes.subList(0, Math.min(count, notes.size())).toArray(new Note[0]);
	}

	public static int noteCount() {
		return list == null ? 0 : list.count;
	}

	/** Moves the note to another date, keeping its time of day. */
	public static void setDate(Note note, long date) {
		note.dateValue = date * 10000 + note.dateValue % 10000;
		save(note);
	}

	public static void delete(Note note) {
		if (list != null && findNote(note.id) == note) list.remove(note);
		recordFile(note).delete();
		textFile(note).delete();
		spanFile(note).delete();
		new File(Settings2.dataDir + note.id + "03").delete();
		new File(Settings2.dataDir + note.id + "01").delete();
		cacheDirty = true;
	}

	private static String ids() {
		StringBuilder b = new StringBuilder();
		for (Note n = list.head; n != null; n = n.next) b.append(n.id).append('\n');
		return b.toString();
	}

	/** A fresh data folder: an empty list and index. */
	public static void createStore(Context context) {
		new File(Settings2.dataDir).mkdirs();
		list = new NoteList();
		saveAll(context);
	}

	/** Writes the index of the notes in the list. */
	public static void saveAll(Context context) {
		if (list == null) reload();
		cache = ids();
		try (OutputStream out = context.openFileOutput(INDEX, Context.MODE_PRIVATE)) {
			out.write(cache.getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e("NoteStore", "saveAll", e);
		}
		cacheDirty = false;
	}

	public static void flush(Context context) {
		if (cacheDirty && cache != null) saveAll(context);
	}

	/**
	 * Reads the folder and compares it with the index: 0 when they agree or there is no index yet, 1
	 * when notes of the index are gone from the folder (a rebuild is offered), 2 when the folder has
	 * notes the index lacks (overwriting the index is offered).
	 */
	public static int cacheVersion(Context context) {
		reload();
		String old;
		try (InputStream in = context.openFileInput(INDEX)) {
			byte[] bs = new byte[in.available()];
			int n = in.read(bs);
			old = new String(bs, 0, Math.max(n, 0), "UTF-8");
		} catch (IOException e) {
			return 0;
		}
		cache = old;
		String now = ids();
		if (old.equals(now)) return 0;
		ArrayList<String> have = new ArrayList<String>(Arrays.asList(now.split("\n")));
		for (String id : old.split("\n"))
			if (id.length() > 0 && !have.contains(id)) return 1;
		return 2;
	}

	/** Reads the folder again and writes a new index. */
	public static void rebuild(Context context) {
		reload();
		saveAll(context);
	}

	/** Voice notes waiting to be checked are the recordings left in the voice folder. */
	public static boolean hasPendingVoice() {
		String[] names = new File(Settings2.dataDir + "voice").list();
		return names != null && names.length > 0;
	}

	public static void logEvent(Context context, long code, String tag) {
		Log.i("FreeNote", code + " " + tag);
	}

	public static void showUpgradeNotice(Context context) {
		BitmapLoader.showInfo(context, R.string.prompt, R.string.prompt_upgrade);
	}
}
