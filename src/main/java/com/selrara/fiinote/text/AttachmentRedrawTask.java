/*
 * Opens an attachment span that was tapped. A video image element gets its on-screen rectangle
 * worked out from the editor's text layout and handed to the note's video player. Another image
 * element is first offered to the overlay drawer's media toggle. Anything else, and any case where
 * the span is not found or an exception is thrown, falls through to the picture viewer.
 */
package com.selrara.fiinote.text;

import android.text.Layout;
import android.text.Spannable;

import com.selrara.fiinote.brush.model.ImageElement;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNote;

final class AttachmentRedrawTask implements Runnable {
	final AttachmentSpan span;
	final FiiNote note;
	
	AttachmentRedrawTask(AttachmentSpan attachmentSpan, FiiNote h) {
		span = attachmentSpan;
		note = h;
	}

	@Override
	public final void run() {
		if(span.attachment instanceof ImageElement){
			if(((ImageElement)span.attachment).isVideo()){
				note.setBusy(true);
				try {
				    Layout l = note.editor.getLayout();
						CharSequence N = l.getText();
						if(N != null && N instanceof Spannable && N.length() != 0){
							int line_start = ((Spannable)N).getSpanStart(span);
							if(line_start != -1){
								// The baseline of the span's line is the bottom edge, and the
								// image is drawn upward from it.
								int baseline = l.getLineBaseline(l.getLineForOffset(line_start));
								
								float sx = 0;
								try {
									sx = l.getPrimaryHorizontal(line_start);
								} catch (Exception e){
								}
								// The height is scaled by both the editor zoom factor and the
								// span's own scale; the width uses size in density-independent
								// units the same way.
								float sc = AppSettings.editorState.scaleFor(note.zoomLevel);
								
								// Left is the span's x position, top is the baseline minus the
								// scaled height, right adds the scaled width, and bottom is the
								// baseline.
								note.videoPlayer.showSpanMedia(span, !note.editor.keyboardWasShown, sx, baseline - span.getPixelHeight() * sc * span.scale, sx + (int)(span.size * AppSettings.density * span.scale * sc), baseline, sc);
								return;
							}
						}
					} catch (Exception e){
				}
			} else if(note.editor.overlayDrawer != null && note.editor.overlayDrawer.toggleMedia(span))
				return;
		}
		note.setBusy(true);
		note.editor.picView.showItem(span);

	}
}
