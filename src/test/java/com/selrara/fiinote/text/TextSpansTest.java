/*
 * Checks that spans set on a FiiSpannableStringBuilder survive writing through TextSpanSerializer
 * and PackedWriter and reading back through PackedReader, and that an edit or a slice keeps them
 * in the right place. saveAndRead is the shared round trip. It writes into an in-memory char
 * buffer, closes the writer, then reads that buffer. The tests cover a checkbox toggled in a live
 * editor together with the strikethrough it brings, a link, a marker, a colour cut by subSequence,
 * one paragraph alignment nested in another, and a long text whose bytes reach the reader in two
 * chunks.
 */
package com.selrara.fiinote.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Layout;
import android.text.Spanned;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;

@RunWith(RobolectricTestRunner.class)
public class TextSpansTest {

	/**
	 * Round trip shared by the tests. It writes with writeSpannedTextSized and the flag false,
	 * then reads with readSpannedTextAt under the names "note" and "book", with the other
	 * arguments fixed at 100, false, null, -1, null, null.
	 */
	private static FiiSpannableStringBuilder saveAndRead(FiiSpannableStringBuilder text) throws IOException {
		CharArrayWriter out = new CharArrayWriter();
		PackedWriter w = new PackedWriter(out);
		TextSpanSerializer.writeSpannedTextSized(w, text, false);
		// The writer is closed before out.toCharArray() is taken, so the read starts only after
		// all writing has finished.
		w.close();
		return TextSpanSerializer.readSpannedTextAt("note", "book",
				new PackedReader(new CharArrayReader(out.toCharArray())), 100, false, null, -1, null, null);
	}

	@Test
	public void checkboxLinkAndMarkAreToggledSavedAndReadBack() throws IOException {
		// Storage is set up and a real FiiNote activity is built because the checkbox click acts
		// on note.editor.
		NoteRegistry.initStorage(RuntimeEnvironment.getApplication(), true);
		FiiNote note = Robolectric.buildActivity(FiiNote.class).setup().get();
		// Positions: 0 is the checkbox placeholder, 2 to 5 is "milk", 6 is the newline, 7 to 9 is
		// "map" and 10 is the second placeholder, which carries the marker; the length is 11.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("\ufffc milk\nmap\ufffc");
		text.setSpan(new CheckboxSpan(0, null), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new NoteLinkSpan(3, "geo:0,0?q=1,2"), 7, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setSpan(new MarkerSpan(7, 0, null), 10, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		note.editor.setText(text);
		// Spans are looked up on the text the editor holds rather than on text, so the click acts
		// on what is shown.
		FiiSpannableStringBuilder shown = (FiiSpannableStringBuilder) note.editor.getText();

		CheckboxSpan box = shown.getSpans(0, 1, CheckboxSpan.class)[0];
		// Checking the box adds one strikethrough over the words of its line, which the query over
		// 2 to 5 ("milk") finds.
		box.onClick(note.editor);
		assertTrue(box.isChecked());
		assertEquals(1, shown.getSpans(2, 5, FiiStrikethroughSpan.class).length);

		FiiSpannableStringBuilder back = saveAndRead(shown);
		assertTrue(back.getSpans(0, 1, CheckboxSpan.class)[0].isChecked());
		assertEquals(1, back.getSpans(2, 5, FiiStrikethroughSpan.class).length);
		NoteLinkSpan link = back.getSpans(7, 10, NoteLinkSpan.class)[0];
		assertEquals(3, link.type);
		assertEquals("geo:0,0?q=1,2", link.text.toString());
		// The marker was built with 7 as its first argument and reads back with type 7.
		assertEquals(7, back.getSpans(10, 11, MarkerSpan.class)[0].type);

		// A second click unchecks the box, and after another round trip the strikethrough count
		// falls to 0.
		box.onClick(note.editor);
		FiiSpannableStringBuilder again = saveAndRead(shown);
		assertFalse(again.getSpans(0, 1, CheckboxSpan.class)[0].isChecked());
		assertEquals(0, again.getSpans(2, 5, FiiStrikethroughSpan.class).length);
	}

	/** A piece taken out of the text keeps a colour that starts before it, cut to the piece. */
	@Test
	public void aPieceOfTheTextKeepsAColourRunningOverItsStart() {
		// "red words here" with red over 0 to 9 ("red words"); subSequence(4, 14) is "words here",
		// so the span is cut to 0 to 5 in the piece.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("red words here");
		TextColorSpan red = new TextColorSpan(0xffff0000);
		text.setSpan(red, 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Spanned piece = (Spanned) text.subSequence(4, 14);
		assertEquals(0, piece.getSpanStart(red));
		assertEquals(5, piece.getSpanEnd(red));
	}

	/** A right-aligned line pasted into centred text: after saving and reading back, the line after it is centred again. */
	@Test
	public void aRightAlignedLineInCentredTextLeavesTheNextLineCentredWhenReadBack() throws IOException {
		// Positions: "title" is 0 to 4, "signed" is 6 to 11 with its newline at 12, and "end" is
		// 13 to 15. The centre span covers all 17 characters, and the opposite span covers 6 to
		// 13.
		FiiSpannableStringBuilder text = new FiiSpannableStringBuilder("title\nsigned\nend\n");
		text.setSpan(new AlignmentStyle(Layout.Alignment.ALIGN_CENTER), 0, text.length(), Spanned.SPAN_PARAGRAPH);
		text.setSpan(new AlignmentStyle(Layout.Alignment.ALIGN_OPPOSITE), 6, 13, Spanned.SPAN_PARAGRAPH);

		FiiSpannableStringBuilder back = saveAndRead(text);
		// Exactly one alignment is found inside "signed", so after reading back, the centre span
		// no longer overlaps that line; inside "end" (14 to 15), the centre one is the only one.
		AlignmentStyle[] signed = back.getSpans(8, 9, AlignmentStyle.class);
		assertEquals(1, signed.length);
		assertEquals(Layout.Alignment.ALIGN_OPPOSITE, signed[0].getAlignment());
		AlignmentStyle[] end = back.getSpans(14, 15, AlignmentStyle.class);
		assertEquals(1, end.length);
		assertEquals(Layout.Alignment.ALIGN_CENTER, end[0].getAlignment());
	}

	/** A long text read from a stream that hands its data over in two pieces comes back whole. */
	@Test
	public void aLongTextReadFromAStreamArrivingInTwoPiecesComesBackWhole() throws IOException {
		// Pieces of the form "word" + current length + space are appended until the text passes
		// 60000 characters, then "end" closes it.
		StringBuilder text = new StringBuilder();
		while (text.length() < 60000)
			text.append("word").append(text.length()).append(' ');
		text.append("end");
		CharArrayWriter out = new CharArrayWriter();
		PackedWriter w = new PackedWriter(out);
		TextSpanSerializer.writeSpannedTextSized(w, new FiiSpannableStringBuilder(text), false);
		w.close();
		// The packed text is encoded as UTF-8 bytes, and SequenceInputStream serves the first 1000
		// from one stream and the rest from another, so a read stops short at the 1000-byte mark.
		byte[] data = out.toString().getBytes("UTF-8");
		SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(data, 0, 1000),
				new ByteArrayInputStream(data, 1000, data.length - 1000));
		FiiSpannableStringBuilder back = TextSpanSerializer.readSpannedTextAt("note", "book",
				new PackedReader(new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192)), 100, false, null, -1, null, null);
		assertEquals(text.toString(), back.toString());
	}
}
