/*
 * Collects one outline as packed x,y floats, widening the owning mesh's float bounds with every
 * appended point.
 */
package com.selrara.fiinote.g.c.c.mesh;

final class Contour{
		final TextMesh owner;
		public int count;
		public transient int end;
		Contour(TextMesh owner){
			this.owner = owner;
			points = new float[200];
		}
		public float[] points;
		public final void append(float x,float y){
			// Grows by 100 floats once fewer than two free slots remain, so both coordinates of
			// the pair always fit.
			if(count>=points.length-1){
				float[] p = new float[points.length+100];
				System.arraycopy(points, 0, p, 0, count);
				points = p;
			}
			points[count++]=x;
			points[count++]=y;
			
			if(x<owner.minX)
				owner.minX=x;
			if(x>owner.maxX)
				owner.maxX=x;
			if(y>owner.maxY)
				owner.maxY=y;
			if(y<owner.minY)
				owner.minY=y;
			// After each append, end equals count.
			end = count;
		}
	}
