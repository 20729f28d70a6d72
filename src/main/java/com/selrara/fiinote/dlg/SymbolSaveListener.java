/*
 * Saves the symbol dialog's text as the symbol set. Whitespace is dropped and duplicates keep only
 * their first occurrence. The result goes to SymbolStore and the article type view before the
 * keyboard is hidden and the dialog dismissed.
 */
package com.selrara.fiinote.dlg;

import android.content.Context;
import android.content.DialogInterface;

import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.util.CommonUtils;

import java.util.Iterator;
import java.util.LinkedHashSet;

final class SymbolSaveListener implements DialogInterface.OnClickListener {
	final SymbolDialog symbolDialog;
	final Context context;
	final ArticleTypeViewGroup articleTypeView;

	SymbolSaveListener(SymbolDialog symbolDialog, Context context,
			ArticleTypeViewGroup articleTypeView) {
		this.symbolDialog = symbolDialog;
		this.context = context;
		this.articleTypeView = articleTypeView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		char[] of = symbolDialog.editText.getText().toString().toCharArray();
		LinkedHashSet<Character> ls = new LinkedHashSet<Character>();
		for(char item : of) {
			// For example, 'a b\nab#' keeps 'a', 'b' and '#' in the order they first appear.
			if(item!=' '&&item!='\t'&&item!='\n'&&item!='\r') {
				ls.add(item);
			}
		}
		// Text that is empty or all whitespace is saved as null rather than as an empty string.
		char[] symbols = ls.size()==0 ? null : new char[ls.size()];
		if(symbols!=null) {
			Iterator<Character> iterator = ls.iterator();
			int i = 0;
			while(iterator.hasNext()) {
				symbols[i] = iterator.next();
				i++;
			}
		}
		SymbolStore.getInstance().saveSymbols(context, symbols==null?null:new String(symbols));
		articleTypeView.setCharItems(SymbolStore.getInstance().getSymbols());
		CommonUtils.hideKeyboard(symbolDialog.editText);
		dialog.dismiss();
	}
}
