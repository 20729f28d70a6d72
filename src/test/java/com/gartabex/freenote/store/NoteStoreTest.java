/*
 * Tests the note store on emulated mounted storage. One test writes text with saveText and reads
 * it back with loadText to check that its spans survive. Another checks how cacheVersion compares
 * the saved index with the notes folder. The last checks how TextHelper's undo history groups
 * edits. setUp loads the settings and creates the store before every test, and the index test
 * reads Settings2.dataDir to find a note's file.
 */
package com.gartabex.freenote.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.gartabex.freenote.R;
import com.gartabex.freenote.pencil.CheckboxSpan;
import com.gartabex.freenote.pencil.PencilSpan;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteStoreTest {
	/**
	 * The Robolectric application context, passed to each store call that needs one.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings2.loadSettings(context);
		NoteStore.createStore(context);
	}

	/** Handwriting, check boxes and colours are read back with the text. */
	@Test
	public void spansSurviveSaveAndLoad() {
		Note note = NoteStore.createNote(0);
		SpannableStringBuilder text = new SpannableStringBuilder("\ufffc\ufffc red");
		Bitmap glyph = Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888);
		// The four stroke bytes give the trace length checked after loading.
		text.setSpan(new PencilSpan(glyph, new byte[] { -1, -1, 3, 4 }, 0, 4, 0.5f, (short) 40, 0), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new CheckboxSpan(context.getResources().getDrawable(R.drawable.btn_check_off), true, 0), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new ForegroundColorSpan(Color.RED), 3, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		NoteStore.saveText(context, note, text);

		SpannableStringBuilder back = NoteStore.loadText(context, note);
		// Querying each span's one-character range picks out just the span set at that position.
		PencilSpan p = back.getSpans(0, 1, PencilSpan.class)[0];
		assertEquals(4, p.trace.length);
		// The trace length and the 12-pixel glyph width show that the stroke data and the bitmap
		// came back, not just the span's type.
		assertEquals(12, p.getDrawable().getBounds().width());
		assertTrue(back.getSpans(1, 2, CheckboxSpan.class)[0].checked);
		assertEquals(Color.RED, back.getSpans(3, 6, ForegroundColorSpan.class)[0].getForegroundColor());
	}

	/** The index tells a folder that lost notes (1) from one that gained notes (2). */
	@Test
	public void indexComparesWithTheFolder() {
		Note kept = NoteStore.createNote(0), gone = NoteStore.createNote(0);
		NoteStore.save(kept);
		NoteStore.save(gone);
		NoteStore.saveAll(context);
		// 0 means the index and the folder list the same notes once saveAll has written both saved
		// notes.
		assertEquals(0, NoteStore.cacheVersion(context));

		// The third note is saved to the folder but not to the index, so the folder has gained a
		// note: 2.
		NoteStore.save(NoteStore.createNote(0));
		assertEquals(2, NoteStore.cacheVersion(context));

		NoteStore.saveAll(context);
		// After saveAll indexes all three notes, deleting one note's .fn file leaves the folder
		// short of a note: 1.
		new File(Settings2.dataDir + gone.id + ".fn").delete();
		assertEquals(1, NoteStore.cacheVersion(context));
	}

	/** Typing runs into one undo step; undo and redo bring the text back. */
	@Test
	public void typingIsUndoneAsOneStep() {
		SpannableStringBuilder text = new SpannableStringBuilder("");
		TextHelper.resetHistory(text, 0);
		for (char c : "abc".toCharArray()) {
			text.append(c);
			TextHelper.recordEdit(text, 2, text.length());
		}
		text.append(" X");
		TextHelper.recordEdit(text, 3, text.length());
		// The count of 2 shows that the three letters merged into one step and the appended " X"
		// made a second.
		assertEquals(2, TextHelper.undoCount());

		TextHelper.undo(text);
		assertEquals("abc", text.toString());
		// The first undo removed " X", and this one removes "abc" in a single step. The redo then
		// restores "abc" and leaves " X" undone.
		TextHelper.undo(text);
		assertEquals("", text.toString());
		TextHelper.redo(text);
		assertEquals("abc", text.toString());
	}
}
