/*
 * Keeps an ordered, growable array of ItemBox entries, only the first count slots live, and tracks
 * the furthest right and bottom edge plus a 12 dp margin. Callers hit-test handles or boxes,
 * insert, append or remove entries, draw them against the canvas clip, and write them through
 * save, which also rebuilds the extents.
 */
package com.selrara.fiinote.brush.model;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.selrara.fiinote.brush.DrawTool;
import com.selrara.fiinote.brush.EraseTool;
import com.selrara.fiinote.config.AppSettings;
import com.selrara.fiinote.editor.FiiNoteBase;
import com.selrara.fiinote.util.PackedWriter;

import java.io.IOException;

public final class ItemList  {
	private static Rect tmpRect=new Rect();
	
	public int count;
	public ItemBox[] items;
	

	/**
	 * Starts at -Float.MAX_VALUE so the first box sets it; adding only grows it, removeAt never
	 * shrinks it, and only save rebuilds it.
	 */
	public transient float maxRight=-Float.MAX_VALUE;
	public transient float maxBottom=-Float.MAX_VALUE;

	/**
	 * Example: at density 2 a box whose right edge is 100 pushes maxRight to at least 124.
	 */
	private void expandBounds(ItemBox item) {
		if (item.bounds.right+12*AppSettings.density>maxRight) 
			maxRight=item.bounds.right+12*AppSettings.density;
		if (item.bounds.bottom+12*AppSettings.density>maxBottom) 
			maxBottom=item.bounds.bottom+12*AppSettings.density;		
	}
	
	public ItemList() {
	
		items=new ItemBox[20];
	}
	




	/**
	 * The catch radius is half of rad but at least 12 dp, e.g. rad 10 at density 2 gives 24. The
	 * first box with its top-right corner inside that square gets state 1; when current is false a
	 * bottom-right match gives state 2. Boxes checked earlier reset to 0, later ones keep their
	 * state.
	 */
	public int hitTestHandle(float sx,float sy,float rad,boolean current) {
		rad=Math.max(rad/2,12.0f*AppSettings.density);
		for(int i=0;i<count;i++) {
			ItemBox line=items[i];
			if (sx>=line.bounds.right-rad&&sx<line.bounds.right+rad
					&&sy>=line.bounds.top-rad&&sy<line.bounds.top+rad) {
				line.state=1; return i;
			}
			else if (!current&&sx>=line.bounds.right-rad&&sx<line.bounds.right+rad
					&&sy>=line.bounds.bottom-rad&&sy<line.bounds.bottom+rad) {
				line.state=2; return i;
			}
			else
				line.state=0;
		}
		return -1;
	}
	
	/**
	 * Among boxes containing the point, the one with the smallest width plus height wins; on a tie
	 * the earlier one stays.
	 */
	public ItemBox findItemAt(float sx,float sy) {
	
		ItemBox found=null;
		for(int i=0;i<count;i++) {
			ItemBox b=items[i];
			if (b.bounds.contains(sx,sy)) {
				if (found==null) found=b;
				else {
					if (found.bounds.width()+found.bounds.height()>b.bounds.width()+b.bounds.height()) {
						found=b;
					}
				}
			}
		}
		return found;
	}

	public void removeAt(int index) {
	
		if (index<count-1) System.arraycopy(items, index+1, items, index, count-index-1);
		count--;
	}
	

	public void insertAt(ItemBox item,int pos) {
	
		expandBounds(item);
		if (count==items.length) {
			ItemBox[] data=new ItemBox[count+10];
			System.arraycopy(this.items,0, data,0, count);
			items=data;
		}
		if (pos==count) items[count++]=item;
		else {
			for(int i=count;i>pos;i--) {
				items[i]=items[i-1];
			}
			items[pos]=item;
			count++;
		}
	}

	/**
	 * With reserved3 false the item goes just before the current last entry, e.g. [A,B] plus C
	 * gives [A,C,B]; this needs at least one entry already present.
	 */
	public void addItem(ItemBox item,boolean reserved3)
	{
		
		expandBounds(item);
		if (count==items.length) {
			ItemBox[] data=new ItemBox[count+10];
			System.arraycopy(this.items,0, data,0, count);
			items=data;
		}
		if (reserved3)
			items[count++]=item;
		else {
			items[count]=items[count-1];
			items[count-1]=item;
			count++;
		}
	}

	/**
	 * Skips the box selected in the popup handler; with a canvas clip, draws only boxes whose
	 * rectangle, widened 12 dp up and right, meets it. A labeled box is drawn with index -1.
	 */
	public void drawItems(FiiNoteBase a, Canvas canvas)
	{
		
		boolean clip=canvas.getClipBounds(tmpRect);
		for(int i=0;i<count;i++) {
			ItemBox item=items[i];
			if (a.editor.popupHandler==null || a.editor.popupHandler.selectedIndex!=i)
			{
				if (!clip||tmpRect.intersects((int)item.bounds.left,
					(int)(item.bounds.top-(12.0f
					*AppSettings.density)),(int)
					(item.bounds.right+12.0f*AppSettings.density),
					(int)item.bounds.bottom))
					DrawTool.LINE_TOOL.drawSelectionBox(canvas,item,items[i].label==null?i:-1);
			}
		}
	}

	public void drawItemsScaled(FiiNoteBase a, Canvas canvas, float max)
	{
		for(int i=0;i<count;i++) {
			ItemBox item=items[i];
			if (a.editor.popupHandler.selectedIndex!=i)
			{EraseTool l1=DrawTool.LINE_TOOL;
				l1.drawPin(a,canvas, items[i], max);}
		}
	}

	/**
	 * Each record holds the type, a length of 7 plus the label length when the label has two or
	 * more characters, left and top in dp shifted by 15000 and scaled by 5, width and height in
	 * dp, then the label or the flip flag. Example: left 20 at density 2 is stored as (10+15000)*5
	 * = 75050; large values are replaced by PackedWriter.signature.
	 */
	public void save(PackedWriter out)
		throws IOException
	{
		maxRight = maxBottom = -Float.MAX_VALUE;
		for(int i=0;i<count;i++) {
			if (i!=count-1) {
				// only the last can have label
				if (items[i].label!=null) items[i].label=null;
			}
			out.writeShort(DrawTool.LINE_TOOL.type);
			ItemBox it=items[i];
			int n =(it.label==null||it.label.length()<=1?0:it.label.length())+7;
			out.writeShort(n);
			if (it.bounds.left/AppSettings.density>=(float) PackedWriter.signature/5 -15000)
				out.writeInt(PackedWriter.signature);
			else
				out.writeInt((int)((it.bounds.left/AppSettings.density+15000)*5));
			if (it.bounds.top/AppSettings.density>=(float)PackedWriter.signature/5 -15000)
				out.writeInt(PackedWriter.signature);
			else
				out.writeInt((int)((it.bounds.top/AppSettings.density+15000)*5));
			out.writeShort((int)(it.bounds.width()/AppSettings.density));
			out.writeShort((int)(it.bounds.height()/AppSettings.density));
			if(it.label!=null&&it.label.length()>1) {
				out.writeShortString(it.label);
			}
			else {
				out.writeShort(it.flipped ?1:0);
			}
			expandBounds(items[i]);
		}
	}

	/**
	 * Draws every box when showAllItems is set, otherwise only the one the key navigator selects,
	 * flagged as selected; the clip test widens boxes 12 dp to the right only.
	 */
	public void drawWithSelection(FiiNoteBase a, Canvas canvas) {
		int drawIndex=AppSettings.getInstance(a).showAllItems?-1
				:a.editor.keyNavigator.selectedIndex;
		boolean clip=canvas.getClipBounds(tmpRect);
		for(int i=0;i<count;i++) {
			if(drawIndex!=-1&&drawIndex!=i) continue;
			ItemBox item=items[i];
			if (!clip||tmpRect.intersects((int)item.bounds.left,
				(int)item.bounds.top,(int)(item.bounds.right
				+12.0f*AppSettings.density),
				(int)item.bounds.bottom))
				DrawTool.LINE_TOOL.drawSelectionIndex(canvas,item,items[i].label==null?i:-1,drawIndex==i);
		}
	}
}
