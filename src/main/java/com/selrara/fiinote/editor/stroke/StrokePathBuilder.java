/*
 * Collects a stroke outline as pairs of edge points, one pair per centre position, and fills it.
 * addControlPoints appends both edge points for each segment end. Once at least two pairs exist,
 * drawSmoothedPath traces forward along one edge and back along the other, closes the shape, then
 * keeps only the last pair so the next batch joins onto it.
 */
package com.selrara.fiinote.editor.stroke;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public final class StrokePathBuilder {

	public float[] points;
	public int pointCount;
	
	public final void addPoint(float x,float y) {
		
		// The array grows by 20 floats (ten points) whenever it is full, so its capacity stays
		// even and x and y always fit together.
		if (points==null || pointCount==points.length) {
			float[] p2=new float[pointCount+20];
			if (points!=null)
				System.arraycopy(points, 0, p2, 0, pointCount);
			points=p2;
		}
		points[pointCount]=x;
		points[pointCount+1]=y;
		pointCount+=2;
		
	}

	// Adds the two edge points at (x2,y2), offset perpendicular to the segment by width/2
	public final void addControlPoints(float x1,float y1,float x2,float y2,float dis, float width) {
		
		// k scales the segment vector to half the width, which assumes dis is the segment length
		// and nonzero. For example, from (0,0) to (10,0) with dis 10 and width 4, the offset is
		// (0,2), giving points (10,-2) and then (10,2).
		float k=width/2/dis;
		float p1x=-(y2-y1)*k;
		float p1y=k*(x2-x1);
		addPoint(x2-p1x, y2-p1y);
		addPoint(p1x+x2, p1y+y2);
		
		
	}	
	
	public final void drawSmoothedPath(Canvas g,Path path,Paint paint) {
		
		if (pointCount>=8) {

			path.rewind();
			float x1=points[0],y1=points[1];
			float x2=points[2],y2=points[3];
			if (x2==x1 && y2==y1) {
				path.moveTo(x1, y1);
			} else {
				float dis=(float)Math.hypot(x2-x1,y2-y1);
				// When the first pair is more than 2 px apart, a circle spanning them rounds off
				// the stroke's start.
				if (dis>2) {
					path.addCircle((x2+x1)/2, (y2+y1)/2, dis/2, Path.Direction.CCW);
				}
				path.moveTo(x1, y1);
				x1=points[2];
				y1=points[3];
				path.lineTo(x1, y1);
			}

			// Goes forward along the second point of each later pair (offsets 6, 10, …) and skips
			// points that repeat the previous one.
			for (int i=6;i<pointCount-1;i+=4) {
				x2=points[i];
				y2=points[i+1];
				if (x2!=x1 || y2!=y1) {
					x1=x2;
					y1=y2;
					path.lineTo(x1, y1);
				}
			}
			// Goes back along the first point of each pair, from the last pair down to offset 4.
			// The lineTo to points[0] below then closes the outline.
			for (int i=pointCount-4;i>0;i-=4) {
				x2=points[i];
				y2=points[i+1];
				if (x2!=x1 || y2!=y1) {
					x1=x2;
					y1=y2;
					path.lineTo(x1, y1);
				}
			}
			x2=points[0];
			y2=points[1];
			path.lineTo(x2, y2);
			g.drawPath(path, paint);
			
			// keep the last point pair as the start of the next segment
			if (points!=null) {
				// After the carry-over pointCount is 4, which is below the threshold of 8, so
				// nothing is drawn again until another pair arrives.
				int le2=pointCount-2*2;
				if (pointCount!=0) {
					points[0]=points[le2];
					points[1]=points[le2+1];
					points[0+2]=points[le2+2];
					points[0+2+1]=points[le2+3];
					pointCount=4;
				}
			}
			
		}
		
	}

}
