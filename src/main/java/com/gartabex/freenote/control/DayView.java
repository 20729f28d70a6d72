/*
 * Renders a date as three pieces of text, each drawn into a scratch bitmap and then stretched into
 * a fixed box: the two-digit day, the month name and the weekday name. The static drawDay does
 * this on any canvas; the view keeps a date set through the instance drawDay and redraws with it.
 */
package com.gartabex.freenote.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.gartabex.freenote.store.Settings2;
import com.gartabex.freenote.util.BitmapLoader;

import java.util.Calendar;

public class DayView extends View {
	private Calendar day;
	
	/**
	 * A scratch bitmap of 120x60 dp that every text piece is drawn into, erased before each use.
	 * It is sized from Settings2.density when the view is constructed, so the density must already
	 * be set.
	 */
	private Bitmap buffer=Bitmap.createBitmap((int)(Settings2.density*120f),(int)(Settings2.density*60f), Bitmap.Config.ARGB_8888);


	public DayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public static void drawDay(Canvas canvas,Bitmap buffer,Calendar day) {
		canvas.translate(0, Settings2.density*5f);
		
		Canvas cv=new Canvas(buffer);
		TextPaint paint=new TextPaint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		paint.setTextSize(Settings2.density*20f);
		
		int d=day.get(Calendar.DATE);
		int m=day.get(Calendar.MONTH);
		int y=day.get(Calendar.YEAR);
		
		Calendar current=Calendar.getInstance(); //today
		
		// Today's date, matched on year, month and day of month, is drawn in a fixed green.
		if(current.get(Calendar.YEAR)==y&&current.get(Calendar.MONTH)==m&&current.get(Calendar.DATE)==d) {
			paint.setColor(0xff34871d);
		}else {
			// Falls back to a fixed colour when there is no Settings2.prefs.
			paint.setColor(Settings2.prefs==null?0xffb39d6e:Settings2.prefs.dateColor);
		}
		
		// Zero-pads to two digits, e.g. 7 becomes 07.
		String D=d<10?"0"+d:String.valueOf(d);
		
		Rect tb=new Rect();
		paint.getTextBounds(D, 0, D.length(), tb);
		buffer.eraseColor(Color.TRANSPARENT);
		cv.drawText(D, 0,tb.height(), paint);
		
		Matrix matrix=new Matrix();
		// Scales the whole buffer so the measured text bounds become 25 by 17 dp, so every day
		// number fills the same box whatever its glyph widths.
		matrix.setScale(Settings2.density*25f/tb.width(), Settings2.density*17f/tb.height());
		matrix.postTranslate(0f, Settings2.density*5f);
        canvas.drawBitmap(buffer, matrix, paint);
        
        paint.setTextSize(Settings2.density*14f);
        paint.setColor(Color.GRAY);
        
        String M=(String) BitmapLoader.monthNames[m];
        paint.getTextBounds(M, 0, M.length(), tb);
		buffer.eraseColor(Color.TRANSPARENT);
		cv.drawText(M, 0,tb.height(), paint);
        // Month and weekday names are each fitted to 30 by 12 dp at x 28 dp, the weekday 13 dp
        // below the month.
        matrix.setScale(Settings2.density*30f/tb.width(), Settings2.density*12f/tb.height());
		matrix.postTranslate(Settings2.density*28f, 0f);
        canvas.drawBitmap(buffer, matrix, paint);
        
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7; subtracting 2 gives Monday 0, and Sunday's
        // -1 becomes 6, so weekDayNames is indexed Monday first.
        int index=day.get(Calendar.DAY_OF_WEEK)-2;
		if(index<0)index=6;
		
        String DW=(String) BitmapLoader.weekDayNames[index];
        paint.getTextBounds(DW, 0, DW.length(), tb);
		buffer.eraseColor(Color.TRANSPARENT);
		cv.drawText(DW, 0,tb.height(), paint);
        matrix.setScale(Settings2.density*30f/tb.width(), Settings2.density*12f/tb.height());
		matrix.postTranslate(Settings2.density*28f, Settings2.density*13f);
        canvas.drawBitmap(buffer, matrix, paint);
	}
	
	/**
	 * onDraw draws nothing until a date has been set here.
	 */
	public void drawDay(Calendar day){
		this.day=day;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		if(day!=null) {
			drawDay(canvas,buffer,day);
		}
	}

}
