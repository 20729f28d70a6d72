/*
 * Moves a span of text ending at the fixed offset end between the note text and this action.
 * applyTo sets start to end minus the stored text's length, inserts the text there and drops its
 * copy; with end 10 and 4 characters, start is 6. modify copies [start, end) with SpanUtils.copy,
 * removes that range, marks the note dirty and resets start to -1.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.wxapi.EditorHost;

public final class ReplaceTextAction extends TextAction
{
	public FiiSpannableStringBuilder text;
	public final int end;
	public int start;
	public ReplaceTextAction(int type, int end, FiiSpannableStringBuilder text)
	{
		super(2, type);
		this.end=end;
		this.text=text;
		start=-1;
	}
	
	@Override
	protected final void modify(EditorHost host, FiiSpannableStringBuilder data)
	{
		// start stays -1 until applyTo sets it, so modify changes nothing before then or twice in
		// a row.
		if(start>=0&&start<end)
		{
			AppSettings.currentNote.markDirty();
			text=SpanUtils.copy(data,start,end,null,null,0);
			SpanUtils.replace(host, data, start, end, "");
			start=-1;
		}
	}

	@Override
	protected final void applyTo(EditorHost host, FiiSpannableStringBuilder data)
	{
		start=end-text.length();
		// A negative start, meaning the text is longer than end, skips the insert and keeps the
		// stored text.
		if(start>=0)
		{
			SpanUtils.replace(host, data,start,start, text);
			text=null;
		}
	}
}
