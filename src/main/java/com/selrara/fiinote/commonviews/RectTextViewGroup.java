/*
 * Shows a list of strings as rectangular text buttons that wrap into rows of fixed height.
 * setLabels copies the strings and rebuilds the child views; each width is computed from the
 * measured text, clamped, and stored as the child's Integer tag. onMeasure packs children left to
 * right by those tag widths, records how many go in each 1-based row, and fixes the height to rows
 * times rowHeight. onLayout then places the children using those counts. The provider must be set
 * before setLabels, and enlargeText and setCompact affect only buttons built afterwards.
 */
package com.selrara.fiinote.commonviews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.leftmenu.RectangleTextView;
import com.selrara.fiinote.util.CommonUtils;
import com.gartabex.freenote.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RectTextViewGroup extends ViewGroup
{
	private int textSize=12;
	private int rowHeight=(int)(38*AppSettings.density);
	private int minWidth=(int)(38*AppSettings.density);
	private int maxWidth=(int)(171*AppSettings.density);
	// scaled by density when a label width is computed
	private int padding=5;
	/**
	 * rowTotal and rowCounts are written by onMeasure and read by onLayout; map keys above
	 * rowTotal can remain from earlier passes but are never read.
	 */
	private int rowTotal;
	private HashMap<Integer,Integer> rowCounts;
	protected MenuItemFormatter provider;
	
	public final Context context;
	
	public RectTextViewGroup(Context baseContext,AttributeSet attrs){
		super(baseContext, attrs);
		context=CommonUtils.getBaseContextIfThemed(baseContext);
		rowCounts=new HashMap<Integer, Integer>(5);
	}
	
	public final void setProvider(MenuItemFormatter provider)
	{
		this.provider=provider;
	}
	
	public int labelCount;
	public ArrayList<String> labels;
	
	public final void enlargeText()
	{
		textSize=13;
	}
	
	/**
	 * Needs a non-null provider, at least count labels, and non-empty formatted text, because the
	 * first character is inspected.
	 */
	private void addLabelViews(int count)
	{
		for(int i=0;i<count;i++)
		{
			ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,rowHeight);

			RectangleTextView tk=new RectangleTextView(context);
			
			String txt=provider.formatText(labels.get(i));
			tk.getTextPaint().setTextSize(textSize*AppSettings.density);
			tk.text=txt;
			tk.setBackgroundResource(R.drawable.btn_background);
			tk.setClickable(true);
			tk.setBackgroundPaintColor(0xffbababa);
			tk.setTextPaintColor(0xff000000);
			
			int w=0;
			Paint pa=tk.getTextPaint();
			// a leading marker character is drawn as an icon
			if((txt.charAt(0)=='\ufffc')||(txt.charAt(0)=='\ufffb'))
			{
				txt=txt.substring(1);
				w+=19f*AppSettings.density;			
			}
			w+=(int)pa.measureText(txt);
			// Example at density 2: text 60px, plus padding 5 on both sides (20px), gives 80,
			// which lies within the 76–342 clamp range; a leading marker would add 38 more.
			w+=(padding+padding)*AppSettings.density;
			
			if(w<minWidth)
				w=minWidth;
			else if(w>maxWidth)
				w=maxWidth;
			
			lp.width=w;

			// bindView may change the layout params, so the tag records lp.width after binding,
			// and onMeasure uses that value.
			provider.bindView(tk, i, lp);
			
			tk.setTag(lp.width);
	        tk.setLayoutParams(lp);
	        addView(tk,i);
		}
	}
	
	public final void setLabels(String[] labels)
	{
		int count=labels.length;

		this.labels = new ArrayList<String>(count);
		for (int j=0; j < labels.length; j++) 
			this.labels.add(labels[j]);

		labelCount=count;
		removeAllViews();
		addLabelViews(labelCount);
	}

	public final void setCompact()
	{
		padding=(int)(8);
	}
	
	@Override
	protected void onLayout(boolean arg0, int arg1, int arg2, int arg3, int arg4) {

		// onLayout depends on the row counts from the last onMeasure matching the current number
		// of children.
		if(getChildCount()!=sumRowCounts(rowTotal))throw new UnknownError("count != total");
		
		int index=0;
		int baseX=0,baseY=0;
		int rowh=0;
		
		for(int i=0;i<rowTotal;i++)
		{
			int jCount=rowCounts.get(i+1);
			for(int j=0;j<jCount;j++)
			{
				RectangleTextView v=(RectangleTextView)getChildAt(index+j);
				int w=v.getMeasuredWidth();				
				// A row's height comes from its last child, and the next row starts below it.
				rowh=v.getMeasuredHeight();
				v.layout(baseX, baseY, baseX+w, baseY+rowh);
				baseX+=w;
			}
			baseX=0;
			baseY+=rowh;
			index+=jCount;
		}
	}
	
	private int sumRowCounts(int total) 
	{
		int i=0;
		for(int j=1;j<=total;j++)
		{
			i+=rowCounts.get(j);
		}
		return i;
	}

	@Override
	protected void onMeasure(int arg0, int arg1) {
		int parentWidth=MeasureSpec.getSize(arg0);
		int remain=parentWidth;
		
		int rowIndex=1;
		int rowCount=0;
		
		final int childCount=getChildCount();
		
		// wrap children into rows (1-based) that fit the available width
		for(int i=0;i<childCount;i++)
		{
			int width=(Integer)((RectangleTextView)getChildAt(i)).getTag();
			
			// Example with parent width 200 and widths 80, 80, 80: remain goes 120, 40, then -40,
			// so row 1 gets 2 and row 2 starts with 1. A first child wider than the parent records
			// a row 1 with count 0.
			remain-=width;
			if(remain<0)
			{
				rowCounts.put(rowIndex, rowCount);
				rowIndex++;
				rowCount=1;
				remain=parentWidth-width;
			}
			else
			{
				rowCount++;
			}
		}
		
		rowCounts.put(rowIndex, rowCount);
		rowTotal=rowIndex;
		
		if(childCount!=sumRowCounts(rowIndex))throw new UnknownError("count != total");
				
		int count=getChildCount();
		for(int i=0;i<count;i++)
		{
			RectangleTextView v=(RectangleTextView)getChildAt(i);
			ViewGroup.LayoutParams lp=v.getLayoutParams();
			// Each child is measured exactly at the stored width and rowHeight, so its measured
			// size equals its params.
			v.measure(MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY));
		}
		
        // The width spec passes through unchanged, while the height is forced to one rowHeight per
        // row.
        super.onMeasure(arg0, MeasureSpec.makeMeasureSpec(rowTotal*rowHeight, MeasureSpec.EXACTLY));
	}

}
