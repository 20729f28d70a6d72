/*
 * Checkbox marker whose state lives in type: 9 is unchecked and 10 is checked. A click in an
 * Editor records the change, flips the state, spreads the checked styling over the rest of the
 * line, and may notify a FiiNote host. selectLine selects that line instead. Only the unchecked
 * state draws its own rounded box; other types draw through MarkerSpan. The state, flags and
 * colour round-trip through read and write as one flag word.
 */
package com.selrara.fiinote.text;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;

import com.selrara.fiinote.android.FiiSpannableStringBuilder;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.config.Paints;
import com.selrara.fiinote.dispatch.LoadRequest;
import com.selrara.fiinote.editor.FiiNote;
import com.selrara.fiinote.editor.core.Editor;
import com.selrara.fiinote.editor.core.SpanUtils;
import com.selrara.fiinote.editor.core.TextBox;
import com.selrara.fiinote.editor.core.write.LineBitmapCache;
import com.selrara.fiinote.util.CommonUtils;
import com.selrara.fiinote.util.PackedReader;
import com.selrara.fiinote.util.PackedWriter;
import com.selrara.fiinote.wxapi.EditorHost;

import java.io.IOException;

@SuppressWarnings("serial")
public class CheckboxSpan extends MarkerSpan implements TextClickListener,SpanProvider {
	
	/**
	 * Shared by all instances; draw sets its width and colour before each use.
	 */
	private static Paint
		strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	static{
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}
	
	
	private CheckboxSpan(int type,int value,boolean highlighted,boolean checked,Paint.FontMetricsInt f,int extra){
        super(type,value,highlighted,checked,f,extra);
    }
	public CheckboxSpan(int extra,Paint.FontMetricsInt f){
        super(9,extra,f);
    }
	private CheckboxSpan copy2(){
		return new CheckboxSpan(type,value,mark,selecting,metrics,extra);
	}
	
	/**
	 * Reused by every draw call, so drawing allocates no rectangle.
	 */
	private RectF bounds=new RectF();
	
	@Override
	public final MarkerSpan duplicate() {
		return copy2();
	}

	@Override
	public final int read(String path,String relpath, int version, boolean alpha, PackedReader rd,
			LoadRequest result, int[] isi)  throws IOException{
		// Flag word bits are 1 for mark, 2 for selecting, 32 when a colour follows, and 256 for
		// checked. Returns 1, or 4 when a colour was read; with bit 32 clear, value keeps what it
		// already held.
		int pos=1;
		int ff=rd.readOffsetChar();
		mark=(ff&1)==1;
		selecting=(ff&2)==2;
		if((ff&32)==32){
			value=CommonUtils.readColor(rd);
			pos=4;
		}
		type=(ff&256)==256?10:9;
		return pos;
	}
	@Override
	public final void write(PackedWriter wr)  throws IOException{
		int v=0;
		if(mark)v|=1;
		if(selecting)v|=2;
		// A zero value means no colour. For example, a checked and marked span with a colour
		// writes 1|32|256 = 289, then the colour as 24 bits.
		if(value!=0)v|=32;
		
		if(type==10){
			v|=256;
		}
		wr.writeShort(v);
		if(value!=0){
			CommonUtils.writeInt24(wr, value);
		}
	}

	

	public final void updateLine(EditorHost host,FiiSpannableStringBuilder text,int start) {
		// The state flips before any range check, so a box with nothing after it on its line still
		// toggles.
		boolean nChecked=!isChecked();
		setChecked(nChecked);
		
		int end=TextUtils.indexOf(text, '\n', start+1);
		
		if(end==-1)end=text.length();
		
		if(end <= start + 1)return;
		// Limits styling to 100 chars after the box. For a box at 10 with the newline at 500, end
		// is clamped to 111, steps back to 110 for the paragraph-start lookup, and steps forward
		// one after it.
		if(end>start+1+100){//最多处理100个字符
			end=start+1+100;
		}
		end--;
		
		end=SpanUtils.findParagraphStart((SpannableStringBuilder)text, end);
		end++;
		
		if(end > start+1){
			SpanUtils.applyChecked(host==null?null:host.getSelectionManager(),text, start+1, end, nChecked);
		}
	}
	
	// 复选框位于行首时选中该行，返回是否已选中
	public final boolean selectLine(View v) {
		FiiSpannableStringBuilder text;
		if(v instanceof TextBox){
			FiiNote note=((TextBox)v).note;
			text=(FiiSpannableStringBuilder)((TextBox)v).getText();
		}else{
			if(!(v instanceof Editor)){
				return false;
			}
			text=(FiiSpannableStringBuilder)((Editor)v).getText();
		}
		int start=text.getSpanStart(this);
		boolean selected;
		// Only a box at the start of the text or right after a newline selects its line; an
		// exception from setSelection leaves the result false.
		if(start!=0 && text.charAt(start-1)!='\n'){
			selected=false;
		}else{
			int newline=TextUtils.indexOf(text, '\n', start+1);
			int end=newline==-1?text.length():newline;
			selected=false;
			try{
				Selection.setSelection(text, start, end);
				selected=true;
			}catch(Exception e){}
		}
		return selected;
	}
	
	@Override
	public final SerializableStyle copy() {
		return copy2();
	}
	@Override
	public final int getCode() {
		return 118;
	}
	@Override
	public final SerializableStyle getSpan() {
		// Returns a new unchecked box with the same extra and metrics, unlike copy, which keeps
		// the current state.
		return new CheckboxSpan(extra,metrics);
	}
	
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		
		switch(type){
			case 9:{
				// Skips drawing when the clip is non-empty yet no wider than
				// AppSettings.scaleFactor.
				if(!canvas.getClipBounds(TextSpanSerializer.tempRect)||TextSpanSerializer.tempRect.width()>AppSettings.scaleFactor){
				
					Paint.FontMetricsInt f = this.metrics!=null?metrics:LineBitmapCache.getInstance().fontMetrics;
					int size=iconSize();
					
					float scale=1;
					float gap=0;
					if(f!=null){
						if(this.metrics!=null){
							// With its own metrics the scale comes from the font top, so top
							// -46.48 at density 1 gives 2.
							scale=(f.top/-23.24f)/AppSettings.density;
						}else{
							scale=LineBitmapCache.getInstance().zoomPercent/100f;
						}
						// Indent is one third of the line height times sizeSteps[0] percent, so
						// height 60 at 100 gives 20.
						gap=(f.bottom - f.top)*AppSettings.sizeSteps[0]/100f/3;
					}
					if(highlighted){
						Paints.solidFillPaint.setColor(0xff808080);
						canvas.drawRect(x, top, x+iconSize()*scale+gap, bottom, Paints.solidFillPaint);
					}
					
					// The box is size*scale tall and centred 7.7*density*scale above the baseline;
					// its stroke takes the text paint's colour.
					bounds.set(x+gap, y-(size/2+7.7f*AppSettings.density)*scale, x+gap+size*scale, y-(-size/2+7.7f*AppSettings.density)*scale);
					strokePaint.setStrokeWidth(1.5f*AppSettings.density);
					
					strokePaint.setColor(paint.getColor());
					canvas.drawRoundRect(bounds, 3*AppSettings.density*scale, 3*AppSettings.density*scale, strokePaint);
				}
			}break;
			default:{
				super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			}break;
		}
		
	}
	
	public final CheckboxSpan setChecked(boolean checked){
		type=checked?10:9;
		return this;
	}
	
	public final boolean isChecked(){
		return type==10;
	}

	@Override
	public void onClick(View v) {
		if(v instanceof TextBox){
			return;
		}if(v instanceof Editor){
			EditorHost host=((Editor)v).host;
			FiiSpannableStringBuilder text=(FiiSpannableStringBuilder)((Editor)v).getText();
			int start=text.getSpanStart(this);
			if(start==-1)return;
			
			// Records the one-char range of the box before updateLine changes it.
			host.getSelectionManager().recordChange(start, start+1, text);
			
			updateLine(host,text,start);

			v.invalidate();

			if(host instanceof FiiNote){
				if(host.getCursorPosition()==2){
					if(start==0 || text.charAt(start-1)=='\n'){
						((FiiNote)host).onCheckboxClick(this, v);
					}
				}
			}
		}
	}

}
