/*
 * Shows the stored symbol characters as editable text in a four-line field. OK passes the text to
 * SymbolSaveListener and cancel passes it to SymbolCancelListener. The HEX button opens a hex code
 * input that inserts one character at the cursor, and its handler is bound only after the dialog
 * is shown.
 */
package com.selrara.fiinote.dlg;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.selrara.fiinote.config.SymbolStore;
import com.selrara.fiinote.layout.ViewInflater;
import com.selrara.fiinote.leftmenu.ArticleTypeViewGroup;
import com.selrara.fiinote.leftmenu.InsertMenuView;
import com.gartabex.freenote.R;

public final class SymbolDialog {
	Context context;
	AlertDialog dialog;
	final EditText editText;
	ArticleTypeViewGroup articleTypeView;
	
	public SymbolDialog(final Context context, final ArticleTypeViewGroup articleTypeView) {
		this.context = context;
		this.articleTypeView = articleTypeView;
		char[] symbols = SymbolStore.getInstance().getSymbols();
		String lv = InsertMenuView.joinChars(symbols);
		View view = ViewInflater.inflate(context, R.layout.text);
		TextView tv = (TextView) view.findViewById(R.id.content);
		tv.setVisibility(View.GONE);
		editText = (EditText)view.findViewById(R.id.editValue);
		editText.setLines(4);
		editText.setText(lv);
		// The dialog is not cancelable, so it closes only through its buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view).setCancelable(false).setTitle("Symbols").setNegativeButton(android.R.string.cancel, new SymbolCancelListener(this));
		builder.setPositiveButton(android.R.string.ok, new SymbolSaveListener(this, context, articleTypeView));
		// Gets an empty listener here. bindHexButton replaces it, so HEX opens its input without
		// closing this dialog.
		builder.setNeutralButton("HEX", new EmptyClickListener(this));
		dialog = builder.create();
		// Keeps the soft keyboard visible while the dialog shows.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	final void bindHexButton() {
		dialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new HexInputClickListener(this));
	}

	public final void show() {
		if(Build.VERSION.SDK_INT>=8) {
			dialog.setOnShowListener(new SymbolShowListener(this));
		}
		dialog.show();
		if(Build.VERSION.SDK_INT<8) {
			bindHexButton();
		}
	}
}
