/*
 * A 15 dp swatch centred in the view's padded area. Mode 1 draws a light grey rounded square,
 * modes 2 and 3 draw the palette and colorize icons, and any other mode draws the stored colour
 * made opaque. A selection box is drawn over it while selected. setMode and setSelected redraw the
 * view; setColor does not.
 */
package com.selrara.fiinote.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;
import android.widget.LinearLayout;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

public class ColorView extends View {

	/**
	 * One static rectangle is shared by every instance and is overwritten on each draw.
	 */
	static RectF rect = new RectF();
    private int color;
    private int mode;

    public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    /**
     * Sets a fixed 21 × 30 dp LinearLayout size, centred vertically, and stores the string as the
     * view tag.
     */
    public ColorView(Context context, String texgt) {
		super(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int)(21 * AppSettings.density), (int)(30 * AppSettings.density));
		lp.gravity = Gravity.CENTER_VERTICAL;
		setLayoutParams(lp);
		setTag(texgt);
	}

	public final int getColor() {
		return color;
	}

	/**
	 * Does not invalidate, so callers must redraw for the change to show.
	 */
	public final void setColor(int ww) {
		color = ww;
	}
	
	public final void setMode(int mode){
		this.mode = mode;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: width 60 px, no padding, density 2 gives (60 - 30) / 2 = 15 px.
        float startX = (availableWidth - AppSettings.density * 15) / 2 + getPaddingLeft();
        float startY = (availableHeight - AppSettings.density * 15) / 2 + getPaddingTop();

        if (mode == 1) {
        	// The grey square is inset by half a dp on every side.
        	rect.set(startX + AppSettings.density / 2, startY + AppSettings.density / 2, startX + AppSettings.density * 15 - AppSettings.density / 2, startY + AppSettings.density * 15 - AppSettings.density / 2);
        	Paints.dotPaint.setColor(0xFFCCCCCC);
        	canvas.drawRoundRect(rect, AppSettings.density * 2, AppSettings.density * 2, Paints.dotPaint);
        } else if(mode == 2){
        	rect.set(startX, startY, startX + AppSettings.density * 15, startY + AppSettings.density * 15);
        	Drawable d = getContext().getResources().getDrawable(R.drawable.palette);
        	d.setBounds((int)startX, (int)startY, (int)(startX + AppSettings.density * 15), (int)(startY + AppSettings.density * 15));
        	d.draw(canvas);
        } else if(mode == 3){
        	rect.set(startX, startY, startX + AppSettings.density * 15, startY + AppSettings.density * 15);
        	Drawable d = getContext().getResources().getDrawable(R.drawable.colorize);
        	d.setBounds((int)startX, (int)startY, (int)(startX + AppSettings.density * 15), (int)(startY + AppSettings.density * 15));
        	d.draw(canvas);
        } else {
        	rect.set(startX, startY, startX + AppSettings.density * 15, startY + AppSettings.density * 15);
        	// Alpha is forced to 255, so the swatch is opaque whatever alpha is stored.
        	Paints.solidFillPaint.setColor(CommonUtils.withAlpha( 255, color ));
            canvas.drawRoundRect(rect, AppSettings.density * 2, AppSettings.density * 2, Paints.solidFillPaint);
        }
        if(isSelected())
        	PenView.drawSelectionBox(canvas, getWidth() / 2f, getHeight() / 2f);
	}

	@Override
	public PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
		// Mouse pointers show a hand over the swatch.
		return PointerIcon.getSystemIcon(getContext(), PointerIcon.TYPE_HAND);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		invalidate();
	}
}
