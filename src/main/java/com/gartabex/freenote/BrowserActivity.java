/*
 * Builds a plain list of notes when the screen is created, walking NoteStore.list from head to
 * tail. Each note that passes the category test or the query test goes into notes, and its label
 * goes into labels at the same position. A tap hands the id of the note at that position to
 * Settings2 and closes the screen.
 */
package com.gartabex.freenote;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartabex.freenote.store.Note;
import com.gartabex.freenote.store.NoteStore;
import com.gartabex.freenote.store.Settings2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The list of notes: those of the current category, or with data freenote_find://<query> those of
 * a day (a query like 2024-3-5) or those whose title or text holds the query. A tap opens the note.
 */
public class BrowserActivity extends Activity {
	final ArrayList<Note> notes = new ArrayList<Note>();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The list may not be loaded yet when this screen is the first one opened, so it is read
		// here before the walk.
		if (NoteStore.list == null) NoteStore.reload();
		Uri data = getIntent().getData();
		String query = data != null && "freenote_find".equals(data.getScheme()) ? data.getSchemeSpecificPart().replaceFirst("^//", "") : null;
		ArrayList<String> labels = new ArrayList<String>();
		for (Note n = NoteStore.list.head; n != null; n = n.next) {
			if (query == null ? n.matchesCategory(Settings2.prefs.category) : matches(n, query)) {
				notes.add(n);
				// A note with no title gets a one-line label. A titled note gets a second line
				// with its date.
				labels.add(n.numberPrefix() + n.displayText() + (n.title == null ? "" : "\n" + n.dateTag()));
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
		// The position indexes notes directly, since notes and labels were filled in the same
		// order.
		list.setOnItemClickListener((parent, view, position, id) -> {
			Settings2.setPickedId(notes.get(position).id);
			finish();
		});
		setContentView(list);
	}

	private boolean matches(Note note, String query) {
		// A query such as "2024-3-5" is matched exactly against dateKey and never searched as
		// text.
		if (lower(query).matches("\\d+-\\d+-\\d+")) return note.dateKey().equals(query);
		// Notes of kind 3 never match a text query.
		if (note.kind == 3) return false;
		String q = lower(query);
		if (note.title != null && lower(note.title).contains(q)) return true;
		// Only loaded when the title missed. A null text counts as no match.
		CharSequence text = NoteStore.loadText(this, note);
		return text != null && lower(text.toString()).contains(q);
	}

	private static String lower(String s) {
		return s.toLowerCase(Locale.ROOT);
	}
}
