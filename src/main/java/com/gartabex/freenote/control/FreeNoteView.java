/*
 * Keeps its own background drawable instead of the view's: setBackground stores it and redraws,
 * and onDraw stretches it over the view, leaving barHeight clear at the bottom unless the activity
 * is in landscape or its title bar is gone.
 */
package com.gartabex.freenote.control;

import static com.gartabex.freenote.store.Settings2.barHeight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gartabex.freenote.FreeNote;

public class FreeNoteView extends LinearLayout {
	private final FreeNote note;
	private Drawable background;

	public FreeNoteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating this view with any context but the activity makes this cast throw.
		note = (FreeNote) context;
		setDrawingCacheEnabled(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable b = background;
		if (b != null) {
			try {
				if (note.landscape
						|| (note.titleBar != null && note.titleBar
								.getVisibility() == View.GONE))
					this.background.setBounds(0, 0, getWidth(), getHeight());
				else
					this.background.setBounds(0, 0, getWidth(), getHeight()
							- (int) barHeight);
				b.draw(canvas);
			} catch (Throwable e) {
			}
		}
	}

	@Override
	public void setBackground(Drawable d) {
		this.background = d;
		invalidate();
	}
}
