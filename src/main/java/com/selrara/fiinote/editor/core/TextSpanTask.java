/*
 * Background Task that builds span text from the current note's font scale, colours, bullet style,
 * typeface, direction and indentation, then hands the resulting path string to the editor's draw
 * handler as an image file.
 */
package com.selrara.fiinote.editor.core;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.NoteDocument;
import com.selrara.fiinote.dlg.Task;
import com.selrara.fiinote.util.CommonUtils;

final class TextSpanTask implements Task{
	final SpanUtils editor;
	final FiiSpannableStringBuilder builder;
	final int offset;
	TextSpanTask(SpanUtils owner,FiiSpannableStringBuilder b,int offset){
		this.editor=owner;
		this.builder=b;
		this.offset=offset;
	}

	@Override
	public final Object run() {
		NoteDocument s=AppSettings.currentNote;
		if(s!=null){
			return SpanUtils.buildSpanText(
					s.getFontScale(0), 
					s.getBackgroundColor(), 
					s.getBulletStyle(), 
					s.getTypeface(),
					s.rtl,
					s.isParagraphIndented(),
					builder,offset);
		}
		// With no current note, null is returned and onResult skips the image step.
		return null;
	}

	@Override
	public final void onResult(Object obj) {
		if(obj!=null){
			// The result is treated as a file path string.
			editor.host.getEditor().drawHandler.processImageFile(CommonUtils.toFile((String)obj));
		}
	}
}
