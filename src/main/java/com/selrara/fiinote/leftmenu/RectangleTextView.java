/*
 * A View that draws its text field as a centred label on a filled rectangle, with an optional icon
 * chosen by a leading marker character. The rectangle fits the text plus padding on each side and
 * is centred in the area above the bottom padding. When it is wider than the view, it is shifted
 * right so its left edge sits at padding. Paints and metrics are created in the Context-only
 * constructor.
 */
package com.selrara.fiinote.leftmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.selrara.fiinote.config.AppSettings;
import com.gartabex.freenote.R;

public class RectangleTextView extends View
{
	private Paint backgroundPaint;//背景色
	private Paint textPaint;//字体色
	/**
	 * Becomes 3 times density in the Context-only constructor.
	 */
	private int padding=3;//边距
	private Rect textBounds;
	private Paint.FontMetrics fontMetrics;
	
	public String text;//文字内容

	public RectangleTextView(Context context,AttributeSet attrs){
		super(context,attrs);
		
	}
	
	public RectangleTextView(Context context) {
		super(context);
		backgroundPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setColor(0xffbababa);
		backgroundPaint.setStyle(Paint.Style.FILL);
		textPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(13*AppSettings.density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(0xff000000);
		// The compound assignment truncates to int: at density 1.5, 3*1.5 gives 4.
		padding*=AppSettings.density;
		textBounds=new Rect();
		fontMetrics=new Paint.FontMetrics();
		textPaint.getFontMetrics(fontMetrics);
	}

	public final Paint getTextPaint() {
		return textPaint;
	}
	
	public final void setTextPaintColor(int color) {
		this.textPaint.setColor(color);
	}
	
	public final void setBackgroundPaintColor(int color) {
		this.backgroundPaint.setColor(color);
	}
		
	
	
	@Override
	protected void onDraw(Canvas canvas){
		// Nothing is drawn, not even the background, for null or empty text; this also guards
		// charAt(0) below.
		if (text==null || text.length()==0) return; 
		float w=this.getWidth();
		float h=this.getHeight();
		float tw,th,left,right,top,bottom;
		Drawable img=null;;
		String content=text;
		// A leading U+FFFC or U+FFFB is a marker, not text: it is removed and selects the hand_b
		// or bulb drawable.
		if (content.charAt(0)=='\uFFFC') {content=content.substring(1);img=this.getContext().getResources().getDrawable(R.drawable.hand_b);}
		else if (content.charAt(0)=='\uFFFB') {content=content.substring(1);img=this.getContext().getResources().getDrawable(R.drawable.bulb);}
		tw=(float)textPaint.measureText(content)+(padding+padding);
		// Room for the icon: a 16dp image plus a 3dp gap.
		if (img!=null) tw+=19*AppSettings.density;
		textPaint.getTextBounds(content, 0, content.length(), textBounds);
		// Height comes from the tight glyph bounds of this string, so the box height can vary with
		// the letters shown.
		th=textBounds.height()+(padding+padding);
		int bvh=getPaddingBottom();
		left=(w-tw)/2;
		top=(h-bvh-th)/2;
		float padx=0;
		// A box wider than the view gives a negative left; e.g. w=100 and tw=120 give left=-10, so
		// padx=10+padding moves the left edge to padding.
		if (left<0) padx=-left+padding;
		canvas.drawRect(left+padx, top, left+tw+padx, top+th, backgroundPaint);
		if (img!=null) {
			img.setBounds((int)(left+padx+padding), (int)(top+th/2-16*AppSettings.density/2), (int)(left+padx+padding+16*AppSettings.density), (int)(top+th/2+16*AppSettings.density/2));
			img.draw(canvas);	
			// The text is centred on w/2 and the icon takes 19dp, so shifting it by half that
			// centres it in the space right of the icon.
			padx+=19*AppSettings.density/2;
		}
		// A baseline at (h-bvh-descent-ascent)/2 centres the font's ascent-to-descent span in the
		// area above the bottom padding.
		canvas.drawText(content, w/2+padx, (h-bvh-fontMetrics.descent-fontMetrics.ascent)/2, textPaint);
	}
	
}
