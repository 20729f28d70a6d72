/*
 * Node of PathData's doubly linked list that holds one x,y coordinate.
 */
package com.selrara.fiinote.g.c.c.path;

public class PathPoint {
	public PathPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public transient PathPoint next,prev;
	public float x, y;
}
