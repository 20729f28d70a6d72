/*
 * Widens an integer box so it covers each point passed to include.
 */
package com.selrara.fiinote.g.c.c.mesh;

public final class Bounds {
		public int minX=Integer.MAX_VALUE,maxX,minY=Integer.MAX_VALUE,maxY;
		public final void include(int x,int y){
			if(x<minX)
				minX=x;
			if(x>maxX)
				maxX=x;
			if(y<minY)
				minY=y;
			if(y>maxY)
				maxY=y;
		}
	}
