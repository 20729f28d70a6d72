/*
 * Stroke with kind2 4. Its draw leaves the points untransformed and stores the matrix on the shape
 * instead, unlike StrokeBase.draw, which maps the points itself.
 */
package com.selrara.fiinote.g.c.c.path;

import android.graphics.Matrix;

import com.selrara.fiinote.brush.model.GroupElement;
import com.selrara.fiinote.brush.model.PathShape;
import com.selrara.fiinote.config.AppSettings;

public final class PenStroke extends BasePath {

	public PenStroke()
	{
		kind2 = 4;
	}
	
	@Override
	public final void draw(GroupElement ge,Matrix m,PathData d)
	{
		// The array size assumes d.count matches the number of linked points.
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

		PathShape ps=new PathShape(kind2,color&0xffffff|(opacity<<4)+15<<24,width*AppSettings.density,0,vert,false,null,true);
		ps.pointCount=vert.length;

		ps.matrix.set(m);

		ge.children.add(ps);
	}

}
