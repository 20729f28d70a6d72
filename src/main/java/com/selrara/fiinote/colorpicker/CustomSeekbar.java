/*
 * A SeekBar that draws ten bordered segments behind its normal track and thumb. The segments widen
 * from left to right and their fill alpha rises in steps, showing an opacity ramp of the fill
 * colour. The rectangles are built once from screen density. onDraw shifts them by the left
 * padding and centres them in a 40 dp band below the top padding, then lets SeekBar draw over
 * them.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.selrara.fiinote.config.AppSettings;

public class CustomSeekbar extends SeekBar {
    private Paint borderPaint;
    private Paint fillPaint;
    private RectF[] borderRects = new RectF[10];
    private RectF[] fillRects = new RectF[10];
    private float[] segmentWidths = new float[10];
    private float segmentHeight;
    private float segmentGap;
    /**
     * Only the RGB part matters because onDraw overwrites the alpha; the default 255 is pure blue.
     */
    private int fillColor = 255;
    
    public CustomSeekbar(Context context) {
      this(context, null);
    }
    public CustomSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSegments();
      }

      public CustomSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSegments();
      }
      
      /**
       * Widths are 4 dp, 8 dp, seven segments of 12 dp, then 17 dp, with a 2 dp gap between
       * segments.
       */
      private void initSegments() {
          segmentHeight = 12f*AppSettings.density;      
          segmentWidths[0] = 4f*AppSettings.density;
          segmentWidths[1] = 8f*AppSettings.density;
          for (int n = 2; n < 9; n++) {
            segmentWidths[n] = segmentHeight;
          }
          segmentWidths[9] = 17f*AppSettings.density;
       
          segmentGap = 2f*AppSettings.density;

          // create a rectangle for the first segment
          float gx1 = 0 + segmentWidths[0];
          float gy1 = 0 + segmentHeight;
          borderRects[0] = new RectF(0, 0, gx1, gy1);
          // Fill rectangles start 1 px in from the left and top so the border line stays visible.
          fillRects[0] = new RectF(1, 1, gx1, gy1);
       
          // create a rectangle for the remaining segments offset by the previous
          for (int n = 1; n < 10; n++) {
            // Each segment starts one gap after the previous right edge: at density 1, segments
            // span 0–4, 6–14 and 16–28.
            float gx2 = borderRects[n - 1].right + segmentGap;
            float gy2 = segmentWidths[n] + gx2;
            float gy3 = 0 + segmentHeight;
            borderRects[n] = new RectF(gx2, 0, gy2, gy3);
            fillRects[n] = new RectF(gx2+1, 1, gy2, gy3);
          }
          borderPaint = new Paint();
          borderPaint.setStyle(Paint.Style.STROKE);
          borderPaint.setColor(0xFF949494);
          borderPaint.setStrokeWidth(1);
          fillPaint = new Paint();
          fillPaint.setStyle(Paint.Style.FILL);
          fillPaint.setColor(0xFF0000FF);
        }
      
      public final void setFillColor(int color){
    	  fillColor = color;
    	  invalidate();
      }
      
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float alpha = isEnabled() ? 1f : 0.3f;
        // The segments are centred in a 40 dp band: (40 - 12) / 2 = 14 dp below the top padding.
        float off = (getPaddingTop()+(40f * AppSettings.density - segmentHeight)/2);
        fillPaint.setColor(fillColor);
        // When enabled, step = 25 and the fill alphas run 25, 50 … 250; when disabled, step = 7
        // (from 7.65), so they run 7 … 70.
        int step = (int)(255f * alpha / 10f),a = 0;
        borderPaint.setAlpha((int)(255f * alpha));
        for (int n = 0; n < 10; n++) {
            fillPaint.setAlpha(a+=step);
            canvas.drawRect(getPaddingLeft()+fillRects[n].left, off + fillRects[n].top, getPaddingLeft()+fillRects[n].right, off + fillRects[n].bottom, fillPaint);
            fillPaint.setAlpha(255);
        	canvas.drawRect(getPaddingLeft()+borderRects[n].left, off + borderRects[n].top, getPaddingLeft()+borderRects[n].right, off + borderRects[n].bottom, borderPaint);
        }          	
        // The standard track and thumb are drawn over the segments.
        super.onDraw(canvas);
    }
}
