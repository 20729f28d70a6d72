/*
 * Draws a single underline under the first line of a TextView. It spans the measured width of the
 * whole text, extended past a left compound drawable, in a chosen colour or the text colour.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.TextView;

import com.selrara.fiinote.config.AppSettings;

public class UnderlineTextView extends TextView
{
    /**
     * One paint is shared by all instances. Each onDraw sets its colour and width before drawing,
     * so one view's settings never carry over to another.
     */
    private static Paint underlinePaint = new Paint();
    private float strokeWidth;
    /**
     * 0xffffff means follow the text colour, and 0 turns the underline off.
     */
    private int underlineColor = 0xffffff;

    public UnderlineTextView(Context context)
    {
        this(context, null);
    }

    public UnderlineTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        
        underlinePaint.setStyle(Paint.Style.STROKE);
    }

	final public void setStrokeWidth(float width) {
		strokeWidth = width;
	}
	
	final public void setUnderlineColor(int color) {
		underlineColor = color;
		invalidate();
	}
	
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        CharSequence text = getText();
        if ((underlineColor != 0) && (text != null) && (text.length() != 0))
        {
            if (underlineColor == 0xffffff) {
            	underlinePaint.setColor(getPaint().getColor());
            } else {
            	underlinePaint.setColor(underlineColor);
            }
            // A width below 1 falls back to one density unit, which is 1 dp.
            if( strokeWidth < 1){
            	underlinePaint.setStrokeWidth( AppSettings.density);
            }else{
            	underlinePaint.setStrokeWidth( this.strokeWidth);
            }
           
            float textWidth = StaticLayout.getDesiredWidth(text, getPaint());
            // getLineBounds returns the first line's baseline, so the line sits 2 dp below it.
            int lineY = (int)(getLineBounds(0, null) + 2 * AppSettings.density);
            // xEnd is the left end of the line, despite its name, and xStart is the right end. The
            // width measures the whole text as one line.
            float xEnd = getPaddingLeft() + getLayout().getLineLeft(0);
            float xStart = xEnd + textWidth;
            
            Drawable[] dps = getCompoundDrawables();
            if (dps != null && dps.length > 0 && dps[0] != null && dps[0].getBounds() != null) {
            	// With a left compound drawable, the line grows by that drawable's width plus the
            	// right compound padding.
            	xStart += dps[0].getBounds().width() + getCompoundPaddingRight();
            }
            canvas.drawLine(xEnd, lineY, xStart, lineY, underlinePaint);
        }
    }
}
