/*
 * Keeps the editor in step with each change to one text field. beforeTextChanged records the
 * change with the selection manager, flags the document as changed and may remember a link range.
 * onTextChanged resets alignment, hands deletes and inserts to the editor's menu handler, swaps a
 * pasted temp image path for the image and debounces a title update. afterTextChanged restores the
 * remembered selection and shows or hides the word count. All three callbacks do nothing while the
 * owner is saved or dirty.
 */
package com.selrara.fiinote.editor.core;

import android.os.Handler;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.action.SpannableEditAction;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;
import com.gartabex.freenote.R;

import java.io.File;

/**
 * TextWatcher for the editor's text field.
 *
 * It remembers a selection before a text change so it can be restored
 * afterwards, resets text alignment, reacts to a newly-inserted image path,
 * shows the word count of long notes and forwards the edit to the editor's
 * handlers.
 */
public final class EditWatcher implements TextWatcher {

	private final EditorHost owner;
	private final EditText editText;

	/**
	 * -1 means no selection is pending; otherwise selectionStart..selectionEnd is applied once in
	 * afterTextChanged and then cleared.
	 */
	private int selectionStart = -1;
	private int selectionEnd;

	public EditWatcher(EditorHost context, EditText target) {
		owner = context;
		editText = target;
	}

	@Override
	public final void afterTextChanged(Editable text) {
		if (owner.isSaved())
		    return;
		if (owner.isDirty())
			return;
		if (selectionStart >= 0) {
			Selection.setSelection(editText.getText(), selectionStart, selectionEnd);
			owner.getEditor().menuHandler.updateSelection();
			selectionStart = -1;
		}
		if (owner instanceof FiiNote) {
			((FiiNote) owner).commandBar.hide(0);
			// Long notes show their word/char count in the popup.
			if (AppSettings.currentDocument != null && AppSettings.currentDocument.textChanged && AppSettings.currentDocument.text != null) {
				// Only notes over 30000 chars get the count, and only while the bar shows nothing
				// else (shown id -1); shorter notes hide the popup by the same id 12 that is
				// passed to show.
				if (AppSettings.currentDocument.text.length() > 30000) {
					if (((FiiNote) owner).commandBar.getShownId() == -1) {
						// count[0] is the char count and count[1] the word count; a negative
						// count[0] shows only an approximate char count taken from the text
						// length, and zero shows nothing.
						int[] count = AppSettings.currentDocument.countWords();
						if (count[0] > 0) //words+chars
							((FiiNote) owner).commandBar.show(((FiiNote) owner).getString(R.string.prompt_word_count).replace("%s", "" + count[1]) + " " + ((FiiNote) owner).getString(R.string.prompt_char_count).replace("%s", "" + count[0]), null, null, null, null, null, false, false, false, 12, false, true);
						else if (count[0] < 0) //chars only
							((FiiNote) owner).commandBar.show(((FiiNote) owner).getString(R.string.prompt_char_count).replace("%s", "\u2248" + AppSettings.currentDocument.text.length()), null, null, null, null, null, false, false, false, 12, false, true);
					}
				} else ((FiiNote) owner).commandBar.hide(12);
			}
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Cleared first so a range left over from an earlier change is never applied after this
		// one, even when this change is ignored below.
		selectionStart = -1;
		if (owner.isSaved())
		    return;
		// Ignores the edit while the owner is dirty.
		if (owner.isDirty())
			return;
		if (owner.isLandscape())
			return;
		owner.getSelectionManager().beforeChange(start, count, after, (FiiSpannableStringBuilder) editText.getText());
		// Edits in the main editor set textChanged; edits in any other field mark the document
		// itself as changed.
		if (editText == owner.getEditor())
			AppSettings.currentDocument.textChanged = true;
		else 
			AppSettings.currentDocument.document.changed = true;
		owner.getChangeNotifier().notifyChanged();
		// Deleting a marker's object char right after a link: remember the link range to select it afterwards.
		if (after == 0 && count == 1 && s.charAt(start) == '\ufffc') {
			FiiSpannableStringBuilder spanText = (FiiSpannableStringBuilder) editText.getText();
			MarkerSpan[] mk = spanText.getSpans(start, start, MarkerSpan.class);
			if (mk != null && mk.length > 0 && start > 0) {
				for (MarkerSpan m : mk) {
					if (m.type == 1 || m.type == 2 || m.type == 3 || m.type == 5 || m.type == 6 || m.type == 7 || m.type == 8) {
						NoteLinkSpan[] sp = spanText.getSpans(start - 1, start - 1, NoteLinkSpan.class);
						if (sp != null && sp.length > 0) {
							int end = spanText.getSpanEnd(sp[sp.length - 1]);
							// The link at start-1 must end at the deleted char or just past it.
							// Example: a link spanning 10..15 with the marker char at 15 gives end
							// 15, so the range 10..15 is remembered; the first qualifying marker
							// ends the loop either way.
							if (end != start + 1 && end != start)
								break;
							int spanStart = spanText.getSpanStart(sp[sp.length - 1]);
							if (spanStart < start) {
								selectionEnd = start;
								selectionStart = spanStart;
							}
						}
						break;
					}
				}
			}
		}
	}

	@Override
	public final void onTextChanged(CharSequence text, int start, int before, int count) {
		if (owner.isSaved())
			return;
		if (owner.isDirty())
			return;
		FiiSpannableStringBuilder spanText = (FiiSpannableStringBuilder) text;
		Layout.Alignment al = spanText.resetAlignment(start, start + count, false);
		// count 0 is a pure delete: collapse the gesture selection, sync the global alignment and
		// its button, then run afterDelete unless night mode is on and the delete is at position
		// 0.
		if (count == 0) {
			if (before != 0) {
				owner.getEditor().gestureHandler.updateSelection(start, start);
			}
			if (AppSettings.textAlignment != al) {
				AppSettings.textAlignment = al;
				if (owner instanceof FiiNote)
					((FiiNote) owner).menuScroll.updateAlignButton();
			}
			if (!owner.isNightMode() || start != 0)
				owner.getEditor().menuHandler.afterDelete();
		} else {
			// A pasted temp image path is replaced by the image itself.
			if (owner instanceof FiiNote && count > 23 && text.charAt(start) == '/' && TextUtils.regionMatches(text, start + count - 23, "fiinote_temp/invoke.jpg", 0, 23)) {
				UndoNode undoNode = ((FiiNote) owner).undoManager.current;
				if (undoNode != null && undoNode.kind == 1) {
					// The path is read from the range of the latest undo action of kind 1, not
					// from the matched text; the match only needs count > 23, a leading '/' and
					// the 23-char suffix.
					String p = TextUtils.substring(spanText, ((SpannableEditAction) undoNode).start, ((SpannableEditAction) undoNode).start + ((SpannableEditAction) undoNode).length);
					if (p.length() > 0) {
						String mt = com.selrara.fiinote.util.CommonUtils.getMimeType(p);
						if (mt != null && mt.startsWith("image")) {
							File ff = new File(p);
							if (ff.exists()) {
								((FiiNote) owner).undoManager.discardLast();
								owner.getEditor().drawHandler.showImageChooserFor(ff, true, 0, -1, false, null);
								// Returning skips onInsert and the title update, so the path text
								// is not handled as a normal insert.
								return;
							}
						}
					}
				}
			}
			if (!owner.isLandscape() && !owner.isFullscreen())
				owner.getEditor().menuHandler.onInsert(spanText, start, count, false);
		}
		if (owner instanceof FiiNote && AppSettings.currentDocument != null && !AppSettings.currentDocument.titleSet && !AppSettings.currentDocument.encoded) {
			if (editText == owner.getEditor()) {
				Handler titleHandler = ((FiiNote) owner).textHandler;
				// Removing message 4 before resending debounces the title: only the last edit
				// within 300 ms triggers it, carrying that edit's start and count.
				titleHandler.removeMessages(4);
				titleHandler.sendMessageDelayed(titleHandler.obtainMessage(4, start, count), 300);
			}
		}
	}
}
