/*
 * A ScrollView that draws the quick_launch string, grey and rotated 90 degrees, while its first
 * child is a ViewGroup with no children. applyTypeface sets size, typeface and bold and caches the
 * font metrics that centre that text.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public class QuickLScrollView extends ScrollView {
	
	private TextPaint textPaint;
	private Paint.FontMetrics fontMetrics;
	
	public QuickLScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint=new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		fontMetrics=new Paint.FontMetrics();
		// ScrollView skips onDraw by default; this lets the placeholder text be drawn.
		setWillNotDraw(false);
		textPaint.setColor(0xff999999);
	}

	public final void applyTypeface(Typeface tf) {
		textPaint.setTextSize(20*AppSettings.density);
		textPaint.setTypeface(tf);
		// Metrics are read after size and typeface are set so they match the drawn text.
		textPaint.getFontMetrics(fontMetrics);
		textPaint.setFakeBoldText(true);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		ViewGroup qg=(ViewGroup)this.getChildAt(0);
		if (qg!=null) {
			if (qg.getChildCount()<=0) {
				int ch=getWidth();
				canvas.rotate(90f);
				// After rotating 90 degrees, x runs down the view and y points left, so the text
				// starts 16.5dp from the top and y = (-width - descent - ascent)/2 centres the
				// baseline across the width.
				canvas.drawText(getContext().getString(R.string.quick_launch), AppSettings.density*16.5f, (-ch-fontMetrics.descent-fontMetrics.ascent)/2, textPaint);
			}
		}
		
	}

}
