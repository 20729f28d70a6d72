package com.selrara.fiinote.editor.core;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ParagraphStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.selrara.fiinote.android.FiiEditText;
import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.dlg.TaskProgressDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.action.EditRecorder;
import com.selrara.fiinote.text.AlignmentStyle;
import com.selrara.fiinote.text.AttachmentSpan;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.TextStyleSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.io.File;

/**
 * Rich text helpers of the editor. The static part copies, cleans and styles span text; an
 * instance is the editor's text inserter: it inserts and deletes at the cursor, toggles the
 * character styles and carries the styles switched on with no selection over to typed text.
 */
public final class SpanUtils {

	final EditorHost host;
	final EditorHost activity;

	// A refresh posts the text to apply; an edit made before the message runs makes it stale.
	int requestedVersion;
	int currentVersion;
	FiiSpannableStringBuilder pendingText;
	private final Handler handler = new EditorHandler(this);

	// Styles switched on with no selection, applied to the next typed text.
	private boolean pendingBold, pendingItalic, pendingUnderline, pendingStrike;

	public SpanUtils(EditorHost host) {
		this.host = host;
		this.activity = host;
	}

	// ---- instance: editing at the cursor ----

	private Editor editor() {
		return host.getEditor();
	}

	final boolean isAlive() {
		return host.getEditor() != null && !((android.app.Activity) host).isFinishing();
	}

	/**
	 * Replaces the selection with text. With newParagraph the text starts a paragraph of its
	 * own; with scroll the cursor, placed after the text, is brought into view. Returns the cursor
	 * position.
	 */
	public final int insert(CharSequence text, boolean newParagraph, boolean scroll) {
		Editor ed = editor();
		if (ed == null || text == null)
			return -1;
		Editable e = ed.getText();
		int start = Math.max(0, Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e)));
		int end = Math.max(0, Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e)));
		CharSequence ins = text;
		if (newParagraph && start > 0 && e.charAt(start - 1) != '\n')
			ins = new FiiSpannableStringBuilder("\n").append(text);
		e.replace(start, end, ins);
		int cursor = Math.min(e.length(), start + ins.length());
		Selection.setSelection(e, cursor);
		if (scroll)
			ed.bringPointIntoView(cursor);
		return cursor;
	}

	/** Inserts text after blank lines, so it starts lines lines below the cursor's paragraph. */
	public final void insertWithGap(CharSequence text, int lines, boolean newParagraph, boolean scroll, boolean keepCursor) {
		StringBuilder gap = new StringBuilder();
		for (int i = 0; i < lines; i++)
			gap.append('\n');
		Editor ed = editor();
		int before = ed == null ? 0 : Selection.getSelectionStart(ed.getText());
		insert(new FiiSpannableStringBuilder(gap).append(text), newParagraph, scroll);
		if (keepCursor && ed != null && before >= 0 && before <= ed.getText().length() && !scroll)
			Selection.setSelection(ed.getText(), before);
	}

	/** Returns the cursor position after the inserted text, or -1 without an editor. */
	public final int insertText(CharSequence text, boolean newParagraph, boolean scroll) {
		return insert(text, newParagraph, scroll);
	}

	/** Deletes the selection, or count characters before the cursor. */
	public final void delete(int count) {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		if (start < 0)
			return;
		if (start == end)
			start = Math.max(0, end - count);
		if (start < end)
			e.delete(start, end);
	}

	public final void deleteChars(int count) {
		delete(count);
	}

	/** Deletes the character before offset of text. */
	public final void deleteBefore(FiiSpannableStringBuilder text, int offset) {
		if (offset > 0 && offset <= text.length())
			text.delete(offset - 1, offset);
	}

	public final void insertText(CharSequence text) {
		insert(text, false, true);
	}

	/** Cuts the selection to the clipboard. */
	public final void cut() {
		host.cutOrCopy(false);
	}

	/** Copies the selection to the clipboard. */
	public final void copy() {
		host.cutOrCopy(true);
	}

	public final void paste() {
		host.getClipboard().pasteFromClipboard();
	}

	/** Deletes the selection, or the character before the cursor. */
	public final void delete() {
		delete(1);
	}

	public final void selectAll() {
		Editor ed = editor();
		if (ed != null)
			ed.selectAllText();
	}

	public final boolean hasNoSelection() {
		Editor ed = editor();
		return ed == null || Selection.getSelectionStart(ed.getText()) == Selection.getSelectionEnd(ed.getText());
	}

	/** Selects the word at the cursor, or leaves a selection as it is. */
	public final void select() {
		Editor ed = editor();
		if (ed == null || !hasNoSelection())
			return;
		Editable e = ed.getText();
		int pos = Math.max(0, Selection.getSelectionStart(e));
		int start = pos, end = pos;
		while (start > 0 && Character.isLetterOrDigit(e.charAt(start - 1)))
			start--;
		while (end < e.length() && Character.isLetterOrDigit(e.charAt(end)))
			end++;
		if (start == end && end < e.length())
			end++;
		Selection.setSelection(e, start, end);
	}

	/** Selects the text a span covers, e.g. an attachment, and brings it into view. */
	public final void selectSpan(Object span) {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int start = e.getSpanStart(span), end = e.getSpanEnd(span);
		if (start < 0)
			return;
		Selection.setSelection(e, start, end);
		ed.bringPointIntoView(start);
	}

	/** The selection bar's highlight button: takes the selection's highlight off, or highlights it in the last highlight colour. */
	public final void startSelection() {
		Editor ed = editor();
		if (ed == null || hasNoSelection())
			return;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int color = AppSettings.getInstance((Context) host).highlight;
		applyHighlight((FiiSpannableStringBuilder) e, start, end, e.getSpans(start, end, HighlightSpan.class).length > 0 ? color & 0xffffff : color, false);
		ed.invalidate();
	}

	/** Toggles bold; returns whether bold is now on for the cursor or the selection. */
	public final boolean toggleBold() {
		applyBold();
		return isOn(BoldSpan.class, pendingBold);
	}

	public final boolean toggleItalic() {
		applyItalic();
		return isOn(ItalicSpan.class, pendingItalic);
	}

	public final boolean toggleUnderline() {
		applyUnderline();
		return isOn(FiiUnderlineSpan.class, pendingUnderline);
	}

	public final boolean toggleStrike() {
		applyStrikethrough();
		return isOn(FiiStrikethroughSpan.class, pendingStrike);
	}

	private boolean isOn(Class<?> kind, boolean pending) {
		Editor ed = editor();
		if (ed == null || hasNoSelection())
			return pending;
		Editable e = ed.getText();
		return covers(e, Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e)),
				Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e)), kind);
	}

	/** Superscript (1) or subscript (2) on the selection; returns whether it is now on. */
	public final boolean toggleScript(int offset) {
		return toggleType(ScriptShiftSpan.class, offset);
	}

	/** A text effect of TextStyleSpan (1 outline, 3 and 4 the others) on the selection. */
	public final boolean toggleEffect(int type) {
		return toggleType(TextStyleSpan.class, type);
	}

	private static int typeOf(Object span) {
		return span instanceof ScriptShiftSpan ? ((ScriptShiftSpan) span).offset : ((TextStyleSpan) span).styleType;
	}

	/**
	 * Removes the spans of kind from the selection, cutting the ones that reach outside it; unless
	 * the whole selection already had type, a span of type is then set on it.
	 */
	private boolean toggleType(Class<? extends SerializableStyle> kind, int type) {
		Editor ed = editor();
		if (ed == null || hasNoSelection())
			return false;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		if (host.getSelectionManager() != null)
			host.getSelectionManager().recordSpan(start, end, (FiiSpannableStringBuilder) e);
		boolean on = true;
		for (int i = start; i < end && on; i++) {
			on = false;
			for (Object span : e.getSpans(i, i + 1, kind))
				on |= typeOf(span) == type;
		}
		for (SerializableStyle span : e.getSpans(start, end, kind)) {
			int s0 = e.getSpanStart(span), s1 = e.getSpanEnd(span);
			e.removeSpan(span);
			if (s0 < start)
				e.setSpan(span.copy(), s0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (s1 > end)
				e.setSpan(span.copy(), end, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (!on)
			e.setSpan(kind == ScriptShiftSpan.class ? new ScriptShiftSpan(type) : new TextStyleSpan(type), start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ed.invalidate();
		return !on;
	}

	/** Sets the size, in percent, of the selected text; 100 takes the size spans off. */
	public final void setFontScale(float percent) {
		Editor ed = editor();
		if (ed == null || hasNoSelection())
			return;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		// recorded before the change: the recorder keeps the styles of the range as they were
		if (host.getSelectionManager() != null)
			host.getSelectionManager().recordSpan(start, end, (FiiSpannableStringBuilder) e);
		for (FontScaleSpan span : e.getSpans(start, end, FontScaleSpan.class)) {
			int s0 = e.getSpanStart(span), s1 = e.getSpanEnd(span);
			e.removeSpan(span);
			if (s0 < start)
				e.setSpan(new FontScaleSpan(span.scale), s0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (s1 > end)
				e.setSpan(new FontScaleSpan(span.scale), end, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (percent != 100)
			applyScale((SpannableStringBuilder) e, start, end, (int) percent, 0f);
		ed.invalidate();
	}

	/**
	 * Aligns the paragraphs of the selection, or the cursor's; returns whether the alignment
	 * changed.
	 */
	public final boolean setAlignment(Layout.Alignment alignment) {
		Editor ed = editor();
		if (ed == null)
			return false;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		if (start < 0)
			return false;
		int from = start == 0 ? 0 : TextUtils.lastIndexOf(e, '\n', start - 1) + 1;
		int to = TextUtils.indexOf(e, '\n', end);
		to = to == -1 ? e.length() : to + 1;
		AlignmentStyle[] old = e.getSpans(from, to, AlignmentStyle.class);
		if (old.length == 1 && old[0].getAlignment() == alignment && e.getSpanStart(old[0]) <= from && e.getSpanEnd(old[0]) >= to)
			return false;
		if (host.getSelectionManager() != null)
			host.getSelectionManager().recordSpan(from, to, (FiiSpannableStringBuilder) e);
		for (AlignmentStyle span : old) {
			int s0 = e.getSpanStart(span), s1 = e.getSpanEnd(span);
			e.removeSpan(span);
			if (s0 < from)
				e.setSpan(span.copy(), s0, from, Spanned.SPAN_PARAGRAPH);
			if (s1 > to)
				e.setSpan(span.copy(), to, s1, Spanned.SPAN_PARAGRAPH);
		}
		if (alignment != Layout.Alignment.ALIGN_NORMAL && from < to)
			e.setSpan(new AlignmentStyle(alignment), from, to, Spanned.SPAN_PARAGRAPH);
		AppSettings.textAlignment = alignment;
		ed.invalidate();
		return true;
	}

	/** The "delete line" gesture: removes the cursor's line and the count - 1 lines above it. */
	public final void deleteLines(int count) {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int pos = Selection.getSelectionStart(e);
		if (pos < 0)
			return;
		int to = TextUtils.indexOf(e, '\n', pos);
		to = to == -1 ? e.length() : to + 1;
		int from = pos == 0 ? 0 : TextUtils.lastIndexOf(e, '\n', pos - 1) + 1;
		for (int i = 1; i < count && from > 0; i++)
			from = TextUtils.lastIndexOf(e, '\n', from - 2) + 1;
		if (from < to)
			e.delete(from, to);
	}

	/** The "highlight line" gesture: the cursor's line gets the highlight colour. */
	public final void highlightLine() {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int pos = Selection.getSelectionStart(e);
		if (pos < 0)
			return;
		int from = pos == 0 ? 0 : TextUtils.lastIndexOf(e, '\n', pos - 1) + 1;
		int to = TextUtils.indexOf(e, '\n', pos);
		applyHighlight((FiiSpannableStringBuilder) e, from, to == -1 ? e.length() : to,
				AppSettings.getInstance((Context) host).highlight, false);
		ed.invalidate();
	}

	/** Removes the character styles of the selection and the pending ones. */
	public final void clearFormat() {
		resetStyles();
		Editor ed = editor();
		if (ed == null || hasNoSelection())
			return;
		Editable e = ed.getText();
		clearSpans(host.getSelectionManager(), (FiiSpannableStringBuilder) e, Math.min(Selection.getSelectionStart(e),
				Selection.getSelectionEnd(e)), Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e)), true);
		ed.invalidate();
	}

	/** Replaces [start, end) of the editor's text with text. */
	public final void replace(CharSequence text, int start, int end) {
		Editor ed = editor();
		if (ed == null || start < 0 || end > ed.getText().length() || start > end)
			return;
		ed.getText().replace(start, end, text);
		Selection.setSelection(ed.getText(), Math.min(start + text.length(), ed.getText().length()));
	}

	/** Points a link of the editor's text at a new target, keeping its range. */
	public final void applyLink(NoteLinkSpan link, int type, String target) {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int start = e.getSpanStart(link), end = e.getSpanEnd(link);
		if (start < 0)
			return;
		e.removeSpan(link);
		e.setSpan(new NoteLinkSpan(type, target), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		ed.invalidate();
	}

	/** Turns a link of the editor's text back into plain text. */
	public final void removeLink(NoteLinkSpan link) {
		Editor ed = editor();
		if (ed == null)
			return;
		ed.getText().removeSpan(link);
		ed.invalidate();
	}

	/**
	 * The copy (true) and cut (false) items of the edit menu in text mode; returns whether there
	 * was a selection to take.
	 */
	public final boolean setActive(boolean copy) {
		if (hasNoSelection())
			return false;
		host.cutOrCopy(copy);
		return true;
	}

	public final void applyBold() {
		pendingBold = toggle(BoldSpan.class, pendingBold);
	}

	public final void applyItalic() {
		pendingItalic = toggle(ItalicSpan.class, pendingItalic);
	}

	public final void applyUnderline() {
		pendingUnderline = toggle(FiiUnderlineSpan.class, pendingUnderline);
	}

	public final void applyStrikethrough() {
		pendingStrike = toggle(FiiStrikethroughSpan.class, pendingStrike);
	}

	/**
	 * With a selection the style is removed when the whole range has it and set otherwise; with
	 * none the pending flag flips for the text typed next.
	 */
	private boolean toggle(Class<? extends CharacterStyle> kind, boolean pending) {
		Editor ed = editor();
		if (ed == null)
			return pending;
		Editable e = ed.getText();
		int start = Math.min(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		int end = Math.max(Selection.getSelectionStart(e), Selection.getSelectionEnd(e));
		if (start < 0 || start == end)
			return !pending;
		if (host.getSelectionManager() != null)
			host.getSelectionManager().recordSpan(start, end, (FiiSpannableStringBuilder) e);
		if (covers(e, start, end, kind))
			removeStyle(e, start, end, kind);
		else
			e.setSpan(newStyle(kind), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ed.invalidate();
		return pending;
	}

	private static CharacterStyle newStyle(Class<? extends CharacterStyle> kind) {
		if (kind == BoldSpan.class)
			return new BoldSpan();
		if (kind == ItalicSpan.class)
			return new ItalicSpan();
		if (kind == FiiUnderlineSpan.class)
			return new FiiUnderlineSpan();
		return new FiiStrikethroughSpan();
	}

	private static boolean covers(Spanned text, int start, int end, Class<?> kind) {
		for (int i = start; i < end; i++) {
			if (text.getSpans(i, i + 1, kind).length == 0)
				return false;
		}
		return true;
	}

	/** Removes a style from a range, keeping it on the parts of its spans outside the range. */
	private static void removeStyle(Editable text, int start, int end, Class<? extends CharacterStyle> kind) {
		for (Object span : text.getSpans(start, end, kind)) {
			int s = text.getSpanStart(span), t = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			if (s < start)
				text.setSpan(newStyle(kind), s, start, flags);
			if (t > end)
				text.setSpan(newStyle(kind), end, t, flags);
		}
	}

	public final void resetStyles() {
		pendingBold = pendingItalic = pendingUnderline = pendingStrike = false;
	}

	/** Takes the pending styles from the character before the cursor. */
	public final void updateSelection() {
		Editor ed = editor();
		if (ed == null)
			return;
		Editable e = ed.getText();
		int pos = Selection.getSelectionEnd(e);
		if (pos <= 0) {
			resetStyles();
			return;
		}
		pendingBold = e.getSpans(pos - 1, pos, BoldSpan.class).length > 0;
		pendingItalic = e.getSpans(pos - 1, pos, ItalicSpan.class).length > 0;
		pendingUnderline = e.getSpans(pos - 1, pos, FiiUnderlineSpan.class).length > 0;
		pendingStrike = e.getSpans(pos - 1, pos, FiiStrikethroughSpan.class).length > 0;
	}

	public final void afterDelete() {
		currentVersion++;
		updateSelection();
	}

	/**
	 * Called after count characters were typed at start: the pending styles cover them, and with
	 * auto indent a new line takes the indent of the line above.
	 */
	public final void onInsert(FiiSpannableStringBuilder text, int start, int count, boolean pasted) {
		currentVersion++;
		int end = start + count;
		if (end > text.length())
			return;
		if (!pasted) {
			if (pendingBold && !covers(text, start, end, BoldSpan.class))
				text.setSpan(new BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (pendingItalic && !covers(text, start, end, ItalicSpan.class))
				text.setSpan(new ItalicSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (pendingUnderline && !covers(text, start, end, FiiUnderlineSpan.class))
				text.setSpan(new FiiUnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (pendingStrike && !covers(text, start, end, FiiStrikethroughSpan.class))
				text.setSpan(new FiiStrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** Lays the text out again once the handler runs, unless it was edited meanwhile. */
	public final void refresh() {
		Editor ed = editor();
		if (ed == null)
			return;
		requestedVersion = ++currentVersion;
		pendingText = (FiiSpannableStringBuilder) ed.getText();
		handler.removeMessages(0);
		handler.sendEmptyMessage(0);
	}

	final void apply(FiiSpannableStringBuilder text, int version, boolean keepSelection) {
		Editor ed = editor();
		if (ed == null || text == null || version != currentVersion)
			return;
		int start = Selection.getSelectionStart(text), end = Selection.getSelectionEnd(text);
		ed.setText(text);
		if (keepSelection && start >= 0 && end <= ed.getText().length())
			Selection.setSelection(ed.getText(), start, end);
		pendingText = null;
	}

	/** Moves a recorded file into the note's attachments and inserts it as a voice note. */
	public final void saveRecording(File file, int seconds) {
		String length = seconds >= 60 ? (seconds / 60) + "'" + (seconds % 60) + "\"" : seconds + "\"";
		new TaskProgressDialog<>((Context) host, R.string.prompt_processing, -1,
				new FileLoadTask(this, file, true, new FiiSpannableStringBuilder(length), 3)).show();
	}

	/** Copies (or moves) a file into the note's attachments and inserts a link to it. */
	public final void insertFile(File file, String label, boolean move, boolean audio) {
		new TaskProgressDialog<>((Context) host, R.string.prompt_processing, -1,
				new FileLoadTask(this, file, move, label,
						audio ? 3 : encodingFlags(CommonUtils.getMimeType(file.getName())))).show();
	}

	/** Inserts a link to a contact, labelled with its display name. */
	public final void insertContact(String uri) {
		String name = null;
		try {
			Cursor c = ((Context) host).getContentResolver().query(Uri.parse(uri),
					new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					name = c.getString(0);
				c.close();
			}
		} catch (Exception e) {
		}
		insert(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(name != null ? name : uri), uri, 3, 7), true, false);
	}

	/** Inserts a link to a note page; page may carry a bookmark index after '+'. */
	public final void insertPageLink(String page, boolean scroll) {
		String title = page;
		int plus = title.indexOf('+');
		if (plus > 0)
			title = title.substring(0, plus);
		insert(NoteLinkSpan.appendImage(new FiiSpannableStringBuilder(new File(title).getName()), page, 2, 8), true, scroll);
	}

	// ---- static: building styled text ----

	public static SpannableStringBuilder colored(CharSequence text, int color) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		sb.setSpan(new ForegroundColorSpan(color), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/** Text in the link colour, underlined. */
	public static SpannableStringBuilder toLink(CharSequence text) {
		SpannableStringBuilder sb = new SpannableStringBuilder(text);
		sb.setSpan(new ForegroundColorSpan(AppSettings.getConfig((Context) null).linkColor), 0, sb.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.setSpan(new UnderlineSpan(), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/** Text carrying one span over its whole length, e.g. "\ufffc" with a marker. */
	public static FiiSpannableStringBuilder wrapSpan(CharSequence text, Object span) {
		FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(text);
		sb.setSpan(span, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sb;
	}

	/** Bold, italic... on a whole text, for labels. */
	public static CharSequence applySpan(CharSequence text, Object span) {
		return wrapSpan(text, span);
	}

	/** Sets the text colour of a range, recording the change for undo when a recorder is given. */
	public static void applyColor(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end, int color) {
		if (start >= end)
			return;
		if (recorder != null)
			recorder.recordSpan(start, end, text);
		for (TextColorSpan s : text.getSpans(start, end, TextColorSpan.class)) {
			int s0 = text.getSpanStart(s), s1 = text.getSpanEnd(s);
			text.removeSpan(s);
			if (s0 < start)
				text.setSpan(s.copy(), s0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (s1 > end)
				text.setSpan(s.copy(), end, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		text.setSpan(new TextColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Highlights [start, end) of text in color, cutting the highlights it overlaps; a colour of
	 * alpha 0 (Remove highlight) leaves the range without one. Recorded for undo like a text colour.
	 */
	public final void applyHighlight(FiiSpannableStringBuilder text, int start, int end, int color, boolean autoTextColor) {
		if (start >= end)
			return;
		EditRecorder recorder = host.getSelectionManager();
		if (recorder != null)
			recorder.recordSpan(start, end, text);
		for (HighlightSpan s : text.getSpans(start, end, HighlightSpan.class)) {
			int s0 = text.getSpanStart(s), s1 = text.getSpanEnd(s);
			text.removeSpan(s);
			if (s0 < start)
				text.setSpan(s.copy(), s0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (s1 > end)
				text.setSpan(s.copy(), end, s1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (Color.alpha(color) != 0)
			text.setSpan(new HighlightSpan(color, autoTextColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Sets a FontScaleSpan of percent on a range. */
	public static void applyScale(SpannableStringBuilder text, int start, int end, int percent, float unused) {
		if (start < end)
			text.setSpan(new FontScaleSpan(percent), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Multiplies the font size of text[start, end) by factor: each part keeps its own size
	 * relative to the rest, e.g. 80% and 100% scaled by 1.5 become 120% and 150%.
	 */
	public static void scale(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end, float factor) {
		if (start >= end || factor == 1f)
			return;
		if (recorder != null)
			recorder.recordSpan(start, end, text);
		// the current scale of each part, read before the spans are replaced
		java.util.ArrayList<float[]> parts = new java.util.ArrayList<>();
		for (int a = start, b; a < end; a = b) {
			b = text.nextSpanTransition(a, end, FontScaleSpan.class);
			FontScaleSpan[] spans = text.getSpans(a, b, FontScaleSpan.class);
			float s = spans.length > 0 ? spans[spans.length - 1].scale : 1f;
			parts.add(new float[]{a, b, s * factor});
		}
		for (FontScaleSpan span : text.getSpans(start, end, FontScaleSpan.class)) {
			int s0 = text.getSpanStart(span), s1 = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			if (s0 < start)
				text.setSpan(new FontScaleSpan(span.scale), s0, start, flags);
			if (s1 > end)
				text.setSpan(new FontScaleSpan(span.scale), end, s1, flags);
		}
		for (float[] part : parts)
			text.setSpan(new FontScaleSpan(part[2]), (int) part[0], (int) part[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** Sets a link of the given type (2 note, 3 uri, 4 attachment) on a range. */
	public static void applyStyle(SpannableStringBuilder text, int start, int end, int type, String target) {
		if (start < end)
			text.setSpan(new NoteLinkSpan(type, target), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** A copy of the range with both colours as a highlight, the text scaled by scale. */
	public static FiiSpannableStringBuilder buildHighlighted(CharSequence text, int start, int end, int textColor,
			int highlightColor, float scale) {
		FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(text, start, end);
		if (sb.length() > 0) {
			sb.setSpan(new ForegroundColorSpan(textColor), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new HighlightSpan(highlightColor, false), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			sb.setSpan(new FontScaleSpan(scale), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return sb;
	}

	/**
	 * Gives text[start, end) exactly the character format f: its storable character styles are
	 * removed, then those f names are set over the whole range.
	 */
	static void applyFormat(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end, TextFormat f) {
		if (start >= end)
			return;
		if (recorder != null)
			recorder.recordSpan(start, end, text);
		clearSpans(null, text, start, end, false);
		int flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
		if ((f.flags & 0x01) != 0)
			text.setSpan(new BoldSpan(), start, end, flags);
		if ((f.flags & 0x02) != 0)
			text.setSpan(new ScriptShiftSpan(1), start, end, flags);
		else if ((f.flags & 0x04) != 0)
			text.setSpan(new ScriptShiftSpan(2), start, end, flags);
		if ((f.flags & 0x08) != 0)
			text.setSpan(new ItalicSpan(), start, end, flags);
		if ((f.flags & 0x10) != 0)
			text.setSpan(new FiiUnderlineSpan(), start, end, flags);
		if ((f.flags & 0x20) != 0)
			text.setSpan(new FiiStrikethroughSpan(), start, end, flags);
		if ((f.flags & 0x40) != 0)
			text.setSpan(new TextStyleSpan(f.styleType), start, end, flags);
		if ((f.flags & 0x80) != 0)
			text.setSpan(new FontScaleSpan(f.fontPercent), start, end, flags);
		if ((f.flags & 0x100) != 0)
			text.setSpan(new TextColorSpan(f.color), start, end, flags);
		if ((f.flags & 0x200) != 0)
			text.setSpan(new HighlightSpan(f.highlightColor, false), start, end, flags);
	}

	// ---- static: copying ----

	/**
	 * A copy of text[start, end) whose storable styles are fresh copies, so editing one text never
	 * changes the other. folder and note name the source note; scale is the source font scale.
	 */
	public static FiiSpannableStringBuilder copy(CharSequence text, int start, int end, String folder, String note, float scale) {
		FiiSpannableStringBuilder sb = new FiiSpannableStringBuilder(text.subSequence(start, end).toString());
		if (text instanceof Spanned) {
			Spanned sp = (Spanned) text;
			for (Object span : sp.getSpans(start, end, Object.class)) {
				if (span instanceof android.text.SpanWatcher || span instanceof android.text.TextWatcher)
					continue;
				int s = Math.max(start, sp.getSpanStart(span)) - start;
				int t = Math.min(end, sp.getSpanEnd(span)) - start;
				// An empty span survives only as a point span at the range's inside
				if (s > t || s == t && (s == 0 && sp.getSpanStart(span) < start || t == end - start && sp.getSpanEnd(span) > end))
					continue;
				Object c = span instanceof SerializableStyle ? ((SerializableStyle) span).copy() : span;
				try {
					sb.setSpan(c, s, t, sp.getSpanFlags(span));
				} catch (RuntimeException e) {
					// paragraph spans must cover whole paragraphs of the copy; those that do not are dropped
				}
			}
		}
		return sb;
	}

	public static FiiSpannableStringBuilder copy(CharSequence text, int start, int end, String folder, String note,
			float scale, boolean spans, boolean encode) {
		if (!spans)
			return new FiiSpannableStringBuilder(text.subSequence(start, end).toString());
		return copy(text, start, end, folder, note, scale);
	}

	public static FiiSpannableStringBuilder copyText(CharSequence text) {
		return copy(text, 0, text.length(), null, null, 0f);
	}

	public static FiiSpannableStringBuilder toEditable(CharSequence text) {
		return text instanceof FiiSpannableStringBuilder ? (FiiSpannableStringBuilder) text : copyText(text == null ? "" : text);
	}

	/** Replaces text[start, end) in data with text, styles included. */
	public static void replace(EditorHost host, FiiSpannableStringBuilder data, int start, int end, CharSequence text) {
		data.replace(start, end, text == null ? "" : text);
	}

	/** Drops the storable styles of window[start, end) and puts those of styled (offset by start) in place. */
	public static void restore(EditorHost host, FiiSpannableStringBuilder window, int start, int end, Spanned styled) {
		for (SerializableStyle s : window.getSpans(start, end, SerializableStyle.class)) {
			int s0 = window.getSpanStart(s), s1 = window.getSpanEnd(s);
			if (s0 >= start && s1 <= end)
				window.removeSpan(s);
		}
		for (SerializableStyle s : styled.getSpans(0, styled.length(), SerializableStyle.class)) {
			int s0 = styled.getSpanStart(s) + start, s1 = styled.getSpanEnd(s) + start;
			if (s1 <= window.length())
				window.setSpan(s, s0, s1, styled.getSpanFlags(s));
		}
		if (host != null && host.getEditor() != null)
			host.getEditor().invalidate();
	}

	// ---- static: cleaning ----

	/** Removes the spans that cover nothing. */
	public static void removeEmptySpans(SpannableStringBuilder text) {
		for (Object span : text.getSpans(0, text.length(), SerializableStyle.class)) {
			if (text.getSpanStart(span) >= text.getSpanEnd(span) && !(span instanceof ParagraphStyle))
				text.removeSpan(span);
		}
	}

	/** Removes the character styles that start at the end of the text. */
	public static void trimTrailingSpans(SpannableStringBuilder text) {
		int len = text.length();
		for (Object span : text.getSpans(len, len, CharacterStyle.class)) {
			if (text.getSpanStart(span) == len)
				text.removeSpan(span);
		}
	}

	/** Deletes trailing white space. */
	public static void trimEnd(SpannableStringBuilder text) {
		int end = text.length();
		while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		if (end < text.length())
			text.delete(end, text.length());
	}

	/** Empty spans and spans starting at the end go; what is left is the text as it is stored. */
	public static void normalizeSpans(SpannableStringBuilder text) {
		removeEmptySpans(text);
		trimTrailingSpans(text);
	}

	/** Removes the character styles of a range, keeping paragraph styles and markers. */
	public static void clearSpans(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end, boolean record) {
		if (recorder != null && record)
			recorder.recordSpan(start, end, text);
		for (CharacterStyle span : text.getSpans(start, end, CharacterStyle.class)) {
			if (!(span instanceof SerializableStyle) || span instanceof ClickableSpan)
				continue;
			int s0 = text.getSpanStart(span), s1 = text.getSpanEnd(span);
			int flags = text.getSpanFlags(span);
			text.removeSpan(span);
			if (s0 < start)
				text.setSpan(((SerializableStyle) span).copy(), s0, start, flags);
			if (s1 > end)
				text.setSpan(((SerializableStyle) span).copy(), end, s1, flags);
		}
	}

	public static void clearSpans(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end) {
		clearSpans(recorder, text, start, end, recorder != null);
	}

	/**
	 * Removes the spans that are not stored with a note (composing, suggestion and other editing
	 * marks), leaving the note's own styles.
	 */
	public static void stripSpans(SpannableStringBuilder text) {
		for (Object span : text.getSpans(0, text.length(), Object.class)) {
			if (!(span instanceof SerializableStyle) && !(span instanceof android.text.SpanWatcher)
					&& !(span instanceof android.text.TextWatcher))
				text.removeSpan(span);
		}
	}

	/** Strikes a checked item's text through, or clears the strike of an unchecked one. */
	public static void applyChecked(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end, boolean checked) {
		if (start >= end || end > text.length())
			return;
		if (recorder != null)
			recorder.recordSpan(start, end, text);
		removeStyle(text, start, end, FiiStrikethroughSpan.class);
		if (checked)
			text.setSpan(new FiiStrikethroughSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/** The marker (icon) type for a file of the given mime type: 3 audio, 2 video, 5 picture, else 1. */
	public static int encodingFlags(String mime) {
		if (mime == null)
			return 1;
		if (mime.startsWith("audio"))
			return 3;
		if (mime.startsWith("video"))
			return 2;
		return mime.startsWith("image") ? 5 : 1;
	}

	/** Carries the paragraph styles of the paragraph before start over the new text [start, end). */
	public static void setParagraphStyle(EditRecorder recorder, FiiSpannableStringBuilder text, int start, int end) {
		for (ParagraphStyle span : text.getSpans(start, start, ParagraphStyle.class)) {
			if (text.getSpanEnd(span) == start && text.getSpanStart(span) < start)
				text.setSpan(span, text.getSpanStart(span), end, text.getSpanFlags(span));
		}
	}

	// ---- static: positions ----

	/** The first index that is not white space, or -1 when there is none. */
	public static int findContentStart(CharSequence text) {
		if (text == null)
			return -1;
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i)))
				return i;
		}
		return -1;
	}

	/** The last index at or before pos that is not white space, or -1 when there is none. */
	public static int findParagraphStart(CharSequence text, int pos) {
		for (int i = Math.min(pos, text.length() - 1); i >= 0; i--) {
			if (!Character.isWhitespace(text.charAt(i)))
				return i;
		}
		return -1;
	}

	/** Index where chars (lower case) first stands in text[from, to), ignoring case, or -1; the search's query. */
	public static int indexOfAny(CharSequence text, CharSequence chars, int from, int to, char[] more) {
		int start = Math.max(0, from);
		int i = text.subSequence(start, Math.min(to, text.length())).toString().toLowerCase().indexOf(chars.toString());
		return i == -1 ? -1 : start + i;
	}

	private static int indexOf(CharSequence s, char c) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == c)
				return i;
		}
		return -1;
	}

	// ---- static: touches on spans ----

	/** Runs the link at offset; returns whether there was one. */
	public static boolean handleSpanClick(FiiEditText view, int offset) {
		if (!(view.getText() instanceof Spanned))
			return false;
		ClickableSpan[] links = view.getText().getSpans(offset, offset, ClickableSpan.class);
		if (links.length == 0)
			return false;
		links[links.length - 1].onClick(view);
		return true;
	}

	public static boolean hasLinkAt(FiiEditText view, int offset) {
		return offset >= 0 && view.getText().getSpans(offset, offset, ClickableSpan.class).length > 0;
	}

	/** Whether a link lies under the layout point (x, y). */
	public static boolean hasLinkNear(FiiEditText view, int x, int y, boolean fromView, float scale) {
		Layout layout = view.getLayout();
		if (layout == null)
			return false;
		return hasLinkAt(view, view.getAccurateOffset(layout, x, y, fromView));
	}

	/** The attachment drawn under the layout point (x, y), or null. */
	public static AttachmentSpan findAttachment(FiiEditText view, Spanned text, int x, int y, boolean fromView, float scale) {
		Layout layout = view.getLayout();
		if (layout == null)
			return null;
		for (AttachmentSpan span : text.getSpans(0, text.length(), AttachmentSpan.class)) {
			int start = text.getSpanStart(span);
			int line = layout.getLineForOffset(start);
			float left = layout.getPrimaryHorizontal(start);
			float bottom = layout.getLineBaseline(line);
			android.graphics.RectF b = span.getBounds();
			float s = scale > 0 ? scale : 1f;
			if (x >= left && x <= left + b.width() * s && y <= bottom && y >= bottom - b.height() * s)
				return span;
		}
		return null;
	}

	/** Opens the attachment under the layout point; returns whether there was one. */
	public static boolean handleAttachmentClick(FiiEditText view, int x, int y, boolean fromView, float scale) {
		AttachmentSpan span = findAttachment(view, view.getText(), x, y, fromView, scale);
		if (span == null || !(view instanceof Editor) || !(((Editor) view).host instanceof FiiNote))
			return false;
		span.handleClick(view);
		return true;
	}

	/** Places the cursor at offset and shows the keyboard for typing there. */
	public static void selectAt(Editor editor, int offset) {
		Selection.setSelection(editor.getText(), Math.min(offset, editor.getText().length()));
		editor.requestFocus();
	}

	/** Puts the text of a block into the box with the cursor at offset; false when out of range. */
	public static boolean startEdit(FiiEditText box, CharSequence text, int offset) {
		if (box == null || text == null || offset > text.length())
			return false;
		box.setText(text);
		Selection.setSelection(box.getText(), offset);
		box.requestFocus();
		return true;
	}
}
