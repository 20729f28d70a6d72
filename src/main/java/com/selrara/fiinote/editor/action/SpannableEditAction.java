/*
 * Holds one text replacement that can be swapped in and out of a FiiSpannableStringBuilder. Both
 * applyTo and modify replace the region [start, start+length) with text, then store the displaced
 * content in text and the new length in length, so a second call puts the original back. modify
 * also sets a fixed set of style spans from text again when styled is set.
 */
package com.selrara.fiinote.editor.action;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.text.BoldSpan;
import com.selrara.fiinote.text.CharBlockSpan;
import com.selrara.fiinote.text.FontScaleSpan;
import com.selrara.fiinote.text.FiiStrikethroughSpan;
import com.selrara.fiinote.text.FiiUnderlineSpan;
import com.selrara.fiinote.text.HighlightSpan;
import com.selrara.fiinote.text.ItalicSpan;
import com.selrara.fiinote.text.ScriptShiftSpan;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.text.TextColorSpan;
import com.selrara.fiinote.text.TextStyleSpan;
import com.selrara.fiinote.wxapi.EditorHost;

//SpannableEditAction stores information to perform undo / redo edit.
public final class SpannableEditAction extends TextAction {
	public final int start;	//Start position of the modify region
	/**
	 * When zero, nothing is copied out, so text becomes null and the next swap replaces the region
	 * with an empty string.
	 */
	public int length;	 	//length of the modify region
	/**
	 * null stands for an empty replacement, both for the replace call and for the new length.
	 */
	public FiiSpannableStringBuilder text;	//The text and its style of the modify region
	
	private boolean styled;	//Whether the spans of 'text' are restored as well
	
	public SpannableEditAction(final int cursorPos,final int start,final int length,final FiiSpannableStringBuilder text,boolean styled){
		super(1,cursorPos);
		this.start=start;
		this.length=length;
		this.text=text;
		this.styled=styled;
	} 
	@Override
	protected void applyTo(EditorHost activity,FiiSpannableStringBuilder textlist) {
		FiiSpannableStringBuilder x=null;
		// Example: start 5, length 3, text "ab". Characters 5..8 are copied into x and replaced by
		// "ab", length becomes 2, and text holds the three old characters; the next call copies
		// 5..7 and restores them.
		if(length!=0){
			AppSettings.current.sync();
			x=SpanUtils.copy(textlist, start, start+length,null, null,0f);
		}
		SpanUtils.replace(activity, textlist, start, start+length, text==null?"":text);
		length = text==null?0:text.length();
		text=x;
	}
	

	@Override
	protected void modify(EditorHost activity,FiiSpannableStringBuilder textlist) {
		FiiSpannableStringBuilder x=null;
		if(length!=0){
			AppSettings.current.sync();
			x=SpanUtils.copy(textlist, start, start+length,null, null,0f);
		}
		SpanUtils.replace(activity,textlist, start, start+length, text==null?"":text);
		if(styled&&text!=null){
			int f,t;
			SerializableStyle styles[]=text.getSpans(0, text.length(), SerializableStyle.class);
			// Spans over the inserted range are cleared first, so only the spans carried in text
			// are set there afterwards.
			SpanUtils.clearSpans(null,textlist,start,start+text.length(),true);
			for(int i=0;i<styles.length;i++){
				// Only spans of these ten classes are set again here; other SerializableStyle
				// spans in text are skipped.
				boolean s=styles[i] instanceof FiiStrikethroughSpan||styles[i] instanceof FiiUnderlineSpan
						||styles[i] instanceof FontScaleSpan||styles[i] instanceof HighlightSpan
						||styles[i] instanceof CharBlockSpan||styles[i] instanceof TextColorSpan
						||styles[i] instanceof BoldSpan||styles[i] instanceof ItalicSpan||styles[i] instanceof ScriptShiftSpan
						||styles[i] instanceof TextStyleSpan;
				if(s){
					f=text.getSpanStart(styles[i])+start;
					t=text.getSpanEnd(styles[i])+start;
					// Offsets are shifted by start. A span is set only if it is non-empty and lies
					// inside the inserted range, and its getTypeId() value is passed as the
					// setSpan flags.
					if(t>f&&f>=start&&t<=start+text.length())
						textlist.setSpan(styles[i], f, t, styles[i].getTypeId());
				}
			}
		}
		length = text==null?0:text.length();
		text=x;
	}
	
}
