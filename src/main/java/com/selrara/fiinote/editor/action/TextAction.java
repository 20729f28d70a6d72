/*
 * Base for undoable text edits on a FiiSpannableStringBuilder. tryApply hands the builder to
 * applyTo and apply hands it to modify. The builder comes from the cell editor's text box when
 * target is set, marking the layer changed, and otherwise from the main editor text, marking the
 * state dirty. Both run between setWordWrap(true) and setWordWrap(false). create picks the
 * concrete action from the type.
 */
package com.selrara.fiinote.editor.action;

import android.content.Context;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.brush.model.Element;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.text.SerializableStyle;
import com.selrara.fiinote.util.UndoNode;
import com.selrara.fiinote.wxapi.EditorHost;

public abstract class TextAction extends EditAction {
	public final Element target;
	public TextAction(int type, int priority) {
		super(type, priority);
		target=null;
	}
	protected abstract void modify(EditorHost hostView,FiiSpannableStringBuilder builder);
	protected abstract void applyTo(EditorHost hostView,FiiSpannableStringBuilder builder);
	
	@Override
	protected final boolean tryApply(Context context,UndoNode target) {
		final EditorHost host = (EditorHost)context;
		host.setWordWrap(true);
		// The cursor is not moved for types 0, -1 and 6, nor when type is 2 and the cursor is
		// already at 2.
		if(!(this.type==2&&host.getCursorPosition()==2)&&this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		try{
			FiiSpannableStringBuilder builder;
			if(this.target!=null){
				host.getEditor().cellEditor.switchEditTarget(this.target);
				builder=(FiiSpannableStringBuilder) host.getEditor().cellEditor.textBox.getText();
				AppSettings.editorState.layer.changed=true;
			}else{
				builder=(FiiSpannableStringBuilder) host.getEditor().getText();
				AppSettings.editorState.dirty=true;
			}
			applyTo(host,builder);
		}catch(Exception e){
			return true;
		}finally{
			host.setWordWrap(false);
		}
		return true;
	}
	@Override
	protected final void apply(Context context) {
		final EditorHost host = (EditorHost)context;
		host.setWordWrap(true);
		// Unlike tryApply, this skips the move whenever the cursor is already at 2, whatever the
		// type.
		if(host.getCursorPosition()!=2&&this.type!=0&&this.type!=-1&&this.type!=6)
			host.moveCursor(this.type, false);
		try{
			FiiSpannableStringBuilder builder;
			if(this.target!=null){
				host.getEditor().cellEditor.switchEditTarget(this.target);
				builder=(FiiSpannableStringBuilder) host.getEditor().cellEditor.textBox.getText();
				AppSettings.editorState.layer.changed=true;
			}else{
				builder=(FiiSpannableStringBuilder) host.getEditor().getText();
				AppSettings.editorState.dirty=true;
			}
			modify(host,builder);
		}catch(Exception e){}
		finally{
			host.setWordWrap(false);
		}
	}
	public static TextAction create( int type,int priority,int start,int end,FiiSpannableStringBuilder builder ,boolean register)
	{
		TextAction action;
		if( type==1 )
		{
			// The length is passed rather than the end, so start 5 and end 9 give length 4.
			action=new SpannableEditAction(priority, start, end-start, builder, register);
			return action;
		}
		else if( type==2 )
		{
			// Only the end offset reaches ReplaceTextAction; start is not used on this path.
			action=new ReplaceTextAction(priority, end, builder);
			return action;
		}else
		{
			// snapshot the style spans of the range, with offsets relative to start
			SerializableStyle[] spans=builder.getSpans(start, end, SerializableStyle.class);
			final int[] spanStart=new int[spans.length],spanEnd=new int[spans.length];
			for(int i=0;i<spans.length;i++){
				// Offsets are made relative to start and clamped to the range. With range 10 to
				// 20, a span over 8 to 25 becomes 0 to 10.
				spanStart[i]=builder.getSpanStart(spans[i])-start;
				if(spanStart[i]<0)spanStart[i]=0;
				spanEnd[i]=builder.getSpanEnd(spans[i])-start;
				if(spanEnd[i]>=end-start)spanEnd[i]=end-start;
				AppSettings.editorState.syncStyles();
				// The record keeps the results of copy() in place of the builder's span objects.
				spans[i]=spans[i].copy();
			}
			return new SpanEditRecord(priority, spans, spanStart, spanEnd, start, end); 
		}
		
	}
}
