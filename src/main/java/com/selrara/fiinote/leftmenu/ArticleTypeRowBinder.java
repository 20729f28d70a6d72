/*
 * Formats and wires the cells of an ArticleTypeViewGroup. formatText shortens each cell's text
 * unless the owner is in tag mode. bindView styles the last cell in one case and gives the bound
 * cell a HistoryItemClickListener built from this binder and its index.
 */
package com.selrara.fiinote.leftmenu;

import android.view.ViewGroup;

import com.selrara.fiinote.commonviews.MenuItemFormatter;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class ArticleTypeRowBinder extends MenuItemFormatter {

	final ArticleTypeViewGroup owner;
	ArticleTypeRowBinder(ArticleTypeViewGroup owner) {
		this.owner=owner;
	}
	
	// Shows only the part after the last "##"; tag entries keep a leading '#'
	@Override
	public final String formatText(String text) {

		if (!owner.tagMode) {
			int idx=text.lastIndexOf("##");
			// A "##" at the very end is left alone because nothing would follow it; e.g. "a##b"
			// shows "b" and "$TAG:x##y" shows "#y".
			if (idx != -1 && idx!=text.length()-2) {
				boolean kt=(text.indexOf("$TAG:")!=-1);
				text = text.substring(idx + 2);
				if (kt) text="#"+text;
			}
		}
		return text;
	}

	
	@Override
	public final void bindView(RectangleTextView rtv, int index,
			ViewGroup.LayoutParams lp) {
		// In a FiiNote host with neither a search source nor a label, the last item (index
		// labelCount-1) gets a blue background and a fixed 40dp width.
		if (owner.source==null && owner.label==null && owner.context instanceof FiiNote && owner.labelCount-1==index) {
			rtv.setBackgroundPaintColor(0xff33b3e2);
			lp.width=(int)(AppSettings.density*40);
		}
		rtv.setOnClickListener(new HistoryItemClickListener(this,index));
	}
			
}
