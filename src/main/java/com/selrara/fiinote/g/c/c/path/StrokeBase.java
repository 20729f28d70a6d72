/*
 * Base stroke style holding color, width and opacity. draw copies a point chain into a flat x,y
 * array, maps it through the matrix and adds one PathShape.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public abstract class StrokeBase 
{
	public int kind2;
	public float width=0;
	public int opacity=15;
	protected int color=0xffff0000;
	
	public void draw(GroupElement ge,Matrix m,PathData d)
	{
		float[] vert=new float[d.count*2];
		
		int i=0;
		
		PathPoint p=d.first;
		while(p!=null)
		{
			vert[i]=p.x;
			vert[i+1]=p.y;
			i+=2;
			p=p.next;
		}
		
		m.mapPoints(vert);
		
		// The alpha byte is opacity*16+15: opacity 15 gives 0xff and 0 gives 0x0f. Width is
		// multiplied by AppSettings.density.
		PathShape ps=new PathShape(kind2,color&0xffffff|(opacity<<4)+15<<24,width*AppSettings.density,0,vert,false,null,true);
		ps.pointCount=vert.length;

		ge.children.add(ps);
	}
	
	public void copyStyle(Object o)
	{
		color=((BrushInfo)o).styleId;
		width=((BrushInfo)o).scale;
		if(((BrushInfo)o).flags!=0)opacity=((BrushInfo)o).flags;
	}
	
}
