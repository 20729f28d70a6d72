/*
 * Handles a click on one history row and picks its use from what the row's owner is attached to.
 * With neither a source nor a label field, it inserts the item into the current note, or it opens
 * a dialog for the last row. With a label field, it adds the item as a tag without repeats.
 * Otherwise it writes the item into the source's input field, but only while that field is
 * enabled.
 */
package com.selrara.fiinote.leftmenu;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteRegistry;
import com.selrara.fiinote.config.ShortcutStore;
import com.selrara.fiinote.dispatch.ImageCache;
import com.selrara.fiinote.dlg.ShortcutDialog;
import com.selrara.fiinote.dlg.SymbolDialog;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.MarkerSpan;
import com.selrara.fiinote.text.NoteLinkSpan;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.LinkedHashSet;

/** 历史项点击监听器 */
final class HistoryItemClickListener implements View.OnClickListener {
	/** 序号 */
	final int index;

	/** 持有者 */
	final ArticleTypeRowBinder host;

	HistoryItemClickListener(ArticleTypeRowBinder c, int i) {
		this.host = c;
		this.index = i;
	}

	@Override
	public final void onClick(View view) {
		// The owner's labels, looked up by this row's index, supply the text that every branch
		// below uses.
		String text = (String) this.host.owner.labels.get(index);
		if (this.host.owner.source == null
				&& this.host.owner.label == null) {
			// 插入项目
			if (host.owner.context instanceof FiiNote && AppSettings.currentPage != null) {
				// The last row (index labelCount - 1) holds no item and opens a dialog instead:
				// symbols in tag mode, shortcuts otherwise.
				if (host.owner.labelCount - 1 == index) {//点最后一项-插入编辑快捷键或符号
					if(host.owner.tagMode) {
						SymbolDialog dialog = new SymbolDialog(host.owner.context, host.owner);
						dialog.show();
					}else{
						ShortcutDialog dialog = new ShortcutDialog(host.owner.context,host.owner);
						dialog.show();
					}
				} else if(host.owner.tagMode) {
					((FiiNote) host.owner.context).prepareInsert();
					((FiiNote) host.owner.context).editor.menuHandler.insertText(text,false,true);
					((FiiNote) host.owner.context).scrollView.hide(true);
				} else {
					FiiSpannableStringBuilder cs = ShortcutStore.toStyledText(text,false);
					NoteLinkSpan[] links = cs.getSpans(0, cs.length(), NoteLinkSpan.class);
					// A marker is registered only when the last link span has type 1 and text
					// starting with 0_, and the last marker span has type 6.
					if (links.length > 0 && links[links.length - 1].type == 1
							&& links[links.length - 1].text != null
							&& ((String) links[links.length - 1].text).startsWith("0_")) {
						MarkerSpan[] spans = cs.getSpans(0, cs.length(), MarkerSpan.class);
						if (spans.length > 0 && spans[spans.length - 1].type == 6) {
							// The marker takes the link text minus its two-character prefix, so
							// 0_plan becomes plan; its count is one more than the store's count
							// for that name in this note, so a stored count of 2 gives 3.
							spans[spans.length - 1].text = ((String) links[links.length - 1].text).substring(2);
							spans[spans.length - 1].count = 1 + NoteRegistry.storeOf(AppSettings.currentFolder)
									.countOf(spans[spans.length - 1].text, AppSettings.currentPage.noteName);
							// If the page rejects the marker, an exists-name message is shown and
							// the method returns before inserting anything.
							if (!AppSettings.currentPage.addMarker(spans[spans.length - 1])) {
								((FiiNote) this.host.owner.context).showMessage(R.string.prompt_exists_name, 0);
								return;
							}
						}
					}
					((FiiNote) host.owner.context).prepareInsert();
					((FiiNote) host.owner.context).editor.menuHandler.insert((CharSequence) cs,
							cs.getSpans(0, cs.length(), FontScaleSpan.class).length > 0,true);
					// After the insert, the image cache entry keyed by the page's note name is
					// evicted.
					ImageCache.getInstance().evict(AppSettings.currentPage.noteName);
				}
			}
		} else if (this.host.owner.label != null) {
			//将名字追加到tags后面
			Editable tag = (Editable) this.host.owner.label.getText();
			// An empty tag field just receives the cleaned item and a trailing semicolon, and the
			// cursor moves to the end.
			if (tag.length() == 0) {
				tag.append(CommonUtils.sanitizeName(CommonUtils.trimLeadingMarks(text))).append(';');
				Selection.setSelection(tag, tag.length());
			} else {
				// Full-width semicolons are turned into plain ones so that both kinds split. The
				// LinkedHashSet keeps first-seen order and drops repeats, so tags cleaned to a and
				// b plus an item cleaned to c give a;b;c;.
				String tags = tag.toString().replace('；', ';');
				String[] values = CommonUtils.splitChar(tags, ';');
				LinkedHashSet<String> set = new LinkedHashSet<String>();
				for (String v : values) {
					v = CommonUtils.trimLeadingMarks(v.trim());
					if (v.length() > 0) {
						set.add(CommonUtils.sanitizeName(v));
					}
				}
				set.add(CommonUtils.sanitizeName(CommonUtils.trimLeadingMarks(text)));
				this.host.owner.label.setText(CommonUtils.joinWithChar(set.toArray(new String[0]), ';') + ';');
				Selection.setSelection((Spannable) this.host.owner.label.getText(), this.host.owner.label.getText().length());
			}
		} else if (this.host.owner.source.inputField.isEnabled()) {
			//追加关键字到输入框
			CharSequence cs = null;
			if(this.host.owner.tagMode){
				cs = text;
			}else{
				cs = ShortcutStore.toStyledText(text,false);
			}
			// A null result becomes empty text, and object replacement characters become spaces
			// before the trim.
			String rtext = (cs == null ? "" : cs).toString().replace('\uFFFC', ' ').trim();
			// In or-mode the keyword is appended, with a space before it unless the field is
			// empty. In any other mode it replaces the field, then the search runs in action mode
			// or the whole text is selected.
			if (this.host.owner.source.isOrMode()) {
				if (this.host.owner.source.inputField.getText().length() == 0) {
					this.host.owner.source.inputField.getText().append(rtext);
				} else {
					this.host.owner.source.inputField.getText().append(" " + rtext);
				}
				Selection.setSelection(this.host.owner.source.inputField.getText(), this.host.owner.source.inputField.getText().length());
			} else {
				this.host.owner.source.inputField.setText(rtext);
				if (this.host.owner.source.isActionMode())
					this.host.owner.source.search();
				else
					this.host.owner.source.inputField.selectAll();
			}
		}
	}
}
