/*
 * Text span that replaces its characters with a grey hash-like mark made of four lines: two
 * horizontal lines at one and two thirds of the height, and two lines slanting from top to bottom.
 * getSize reserves the font's ascent above the baseline and nothing below it. The width it
 * reserves is that ascent plus 7 density units.
 */
package com.selrara.fiinote.category;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;

public final class ExpandIconSpan extends ReplacementSpan
{
	@Override
    public final void draw(Canvas canvas,CharSequence text,int start,int end,float x,int top,int y,int bottom,Paint paint)
	{
		final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        
		// Sets the baseline to the line's bottom minus the descent, ignoring the y passed in.
		y = bottom - fm.descent;

		Paints.dotPaint.setColor(0xff808080);
		
		// The box spans x+1.5d to x-ascent-0.5d across and y+ascent+d to y-d down. For example, d
		// 2, ascent -30 and y 100 give x+3..x+29 by 72..98, with horizontal lines at 80.7 and
		// 89.3.
		canvas.drawLine(x+AppSettings.density/2+1*AppSettings.density,y+fm.ascent+1*AppSettings.density+(y-1*AppSettings.density-(y+fm.ascent+1*AppSettings.density))/3,x-fm.ascent+AppSettings.density/2-1*AppSettings.density,y+fm.ascent+1*AppSettings.density+(y-1*AppSettings.density-(y+fm.ascent+1*AppSettings.density))/3,Paints.dotPaint);
		canvas.drawLine(x+AppSettings.density/2+1*AppSettings.density,y+fm.ascent+1*AppSettings.density+2*(y-1*AppSettings.density-(y+fm.ascent+1*AppSettings.density))/3,x-fm.ascent+AppSettings.density/2-1*AppSettings.density,y+fm.ascent+1*AppSettings.density+2*(y-1*AppSettings.density-(y+fm.ascent+1*AppSettings.density))/3,Paints.dotPaint);
		// Each slanted line runs from a third (or four fifths) of the box width at the top to a
		// fifth (or two thirds) at the bottom.
		canvas.drawLine(x+AppSettings.density/2+1*AppSettings.density+(x-fm.ascent+AppSettings.density/2-1*AppSettings.density-(x+AppSettings.density/2+1*AppSettings.density))/3,y+fm.ascent+1*AppSettings.density,x+AppSettings.density/2+1*AppSettings.density+(x-fm.ascent+AppSettings.density/2-1*AppSettings.density-(x+AppSettings.density/2+1*AppSettings.density))/5,y-1*AppSettings.density,Paints.dotPaint);
		canvas.drawLine(x+AppSettings.density/2+1*AppSettings.density+4*(x-fm.ascent+AppSettings.density/2-1*AppSettings.density-(x+AppSettings.density/2+1*AppSettings.density))/5,y+fm.ascent+1*AppSettings.density,x+AppSettings.density/2+1*AppSettings.density+2*(x-fm.ascent+AppSettings.density/2-1*AppSettings.density-(x+AppSettings.density/2+1*AppSettings.density))/3,y-1*AppSettings.density,Paints.dotPaint);
	}

    @Override
    public final int getSize(Paint paint,CharSequence text,int start,int end,Paint.FontMetricsInt fm)
    {
        final Paint.FontMetricsInt pfm=paint.getFontMetricsInt();
        if (fm!=null)
        {	fm.ascent=pfm.ascent;
        	fm.descent=0;

        	fm.top=fm.ascent;
        	fm.bottom=0;
        }

        // For example, ascent -30 at density 2 gives a width of 30+14=44.
        return (int)(-pfm.ascent+7.0f*AppSettings.density);
    }
}
