/*
 * Collects the names of pages linked into a chain, where a page's last style item label names the
 * next page. The chain starts at a given note or at the note open in the editor, and the result is
 * an unordered set of names.
 */
package com.selrara.fiinote.export;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.config.NotebookManager;
import com.selrara.fiinote.alarm2.NoteEntry;

import java.util.HashSet;

public final class PageChains {
	private static void collectChain(NotebookManager pm, HashSet<String> set, String pageName) {
		// Stops when a name repeats, so A to B to A ends after two pages. It also stops at a
		// missing, unloadable or encoded page, a page with no style items, or a null label. A name
		// is added before its page is checked, so a missing page still appears in the result.
		while (set.add(pageName)) {
			NoteEntry entry = pm.getPage(pageName);
			if (entry == null) break;
			NoteDocument doc = NoteDocument.loadNote(entry, -1, false);
			if (doc == null || doc.encoded || doc.document.style.count <= 0) break;
			pageName = doc.document.style.items[doc.document.style.count - 1].label;
			if (pageName == null) break;
		}
	}

	public static String[] getChainNames(NotebookManager pm, String noteName) {
		if (noteName != null) {
			HashSet<String> pages = new HashSet<String>();
			collectChain(pm, pages, noteName);
			return pages.toArray(new String[0]);
		}
		// Without a name, the editor's in-memory document supplies the first link, and the open
		// note's name is included without reloading it.
		if (AppSettings.editorState.document.style.count > 0) {
			String pageName = AppSettings.editorState.document.style.items[AppSettings.editorState.document.style.count - 1].label;
			if (pageName != null) {
				HashSet<String> pages = new HashSet<String>();
				pages.add(AppSettings.editorState.noteName);
				collectChain(pm, pages, pageName);
				return pages.toArray(new String[0]);
			}
		}
		return new String[]{ AppSettings.editorState.noteName };
	}
}
