/*
 * Node with a child list; drawable with more than one child or a drawable tail.
 */
package com.selrara.fiinote.g.c.c.path;

public final class StrokeGroup extends StrokeNode {
	public int count;
	public StrokeNode head;
	public StrokeNode tail;
	@Override
	public final boolean isDrawable()
	{
		return count>1||(tail!=null&&tail.isDrawable());
	}
}
