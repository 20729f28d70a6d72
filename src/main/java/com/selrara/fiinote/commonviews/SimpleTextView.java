/*
 * One-line text view drawing either a StaticLayout built from a SpannableStringBuilder or a plain
 * string, both indented 13dp in a 13dp font. setText tries the layout path for spannable input and
 * falls back to the plain string if building the layout throws; setPlainText always takes the
 * plain path. fontMetrics is refreshed after each paint change, since onDraw positions text with
 * it.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.android.MyStaticLayout;
import com.selrara.fiinote.config.AppSettings;

public class SimpleTextView extends View {
	private Paint backgroundPaint = new Paint();;

	private String text;
	private TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private Drawable icon;
	private boolean italic;
	private StaticLayout layout;
	private Paint.FontMetrics fontMetrics;

	public SimpleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDrawingCacheEnabled(false);
		textPaint.setTextAlign(Paint.Align.LEFT);
		textPaint.setColor(Color.BLACK);
		// Size and metrics are fixed here; only setItalic and setTypeface refresh the metrics.
		textPaint.setTextSize(13 * AppSettings.density);

		fontMetrics = new Paint.FontMetrics();
		textPaint.getFontMetrics(fontMetrics);
	}

	public final void setItalic() {
		this.italic = true;
		textPaint.setTextSkewX(-0.25f);
		textPaint.setTextSize(13 * AppSettings.density);
		textPaint.getFontMetrics(fontMetrics);
	}

	public final void setTextColor(int c) {
		textPaint.setColor(c);
		this.invalidate();
	}

	public final void setTypeface(Typeface typeface) {
		textPaint.setTypeface(typeface);
		textPaint.getFontMetrics(fontMetrics);
		this.invalidate();
	}

	public final void setText(CharSequence text) {
		if (text instanceof SpannableStringBuilder) {
			try {
				// A 4096 px wrap width keeps ordinary single-line text from wrapping.
				layout = MyStaticLayout.newStaticLayout(text, textPaint, 4096, Layout.Alignment.ALIGN_NORMAL, 1.f, 0.f, false, false);
				this.text = null;
				icon = null;
				this.invalidate();
				return;
			} catch (Exception e) {
			}
		}
		// Nulls the layout so onDraw takes the plain-text branch.
		layout = null;
		this.text = text.toString();
		icon = null;
		this.invalidate();
	}
	
	public final void setPlainText(String text) {
	
		layout = null;
		this.text = text;
		icon = null;
		this.invalidate();
	}
	
	

	@Override
	protected void onDraw(Canvas canvas) {
		String text = this.text;
		Drawable icon = this.icon;
		StaticLayout layout = this.layout;
		if (text == null && layout == null)
			return;
		int w = this.getWidth();

		if (layout != null) {
			// Centres one line vertically using the full top-to-bottom metric height.
			canvas.translate(13 * AppSettings.density, (this.getHeight() - (fontMetrics.bottom - fontMetrics.top)) / 2);
			layout.draw(canvas);
		} else {
			// Italic text skips the background band behind the line.
			if (!italic)
				canvas.drawRect(0, 0, w, (fontMetrics.descent - fontMetrics.ascent), backgroundPaint);
			// A baseline at minus ascent puts the top of the glyphs at the view's top edge.
			canvas.drawText(text, 13 * AppSettings.density, -this.fontMetrics.ascent, textPaint);

			if (icon != null) {
				int x = (int) (17 * AppSettings.density + textPaint.measureText(text));
				int height = (int) (13 * AppSettings.density + 1);
				icon.setBounds(x, -(int) this.fontMetrics.ascent - height, x + height, -(int) this.fontMetrics.ascent);
				icon.draw(canvas);
			}
		}
	}

}
