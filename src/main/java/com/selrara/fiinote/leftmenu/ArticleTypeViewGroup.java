/*
 * A RectTextViewGroup whose items are formatted and bound by an ArticleTypeRowBinder. Each setter
 * records where the items came from and whether tag mode is on before passing the strings to
 * setLabels. The binder reads those fields when it formats and binds cells.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.commonviews.RectTextViewGroup;

public class ArticleTypeViewGroup extends RectTextViewGroup {

	/**
	 * When true, the binder shows item text unchanged.
	 */
	protected boolean tagMode;
	TextView label;
	SearchPanel source;
	
	public ArticleTypeViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setProvider(new ArticleTypeRowBinder(this));
	}

	public final void setLabelItems(TextView label, String[] items) {
		this.label=label;
		tagMode = true;
		setLabels(items);
	}

	public final void setSourceItems(SearchPanel source, String[] items) {
		this.source=source;
		tagMode = false;
		setLabels(items);
	}

	public final void setCharItems(char[] labels) {
		source=null;
		tagMode=true;
		String[] splitedArray = new String[labels.length+1];
		for (int i = 0; i < labels.length; i++) {
			splitedArray[i] = ""+labels[i];
		}
		// A "+-" entry follows the characters, so 'a','b' becomes {"a","b","+-"}.
		splitedArray[labels.length+0] = "+-";
		setLabels(splitedArray);
	}

	public final void setStringItems(String[] labels) {
		source=null;
		tagMode=false;
		setLabels(labels);
	}
}
